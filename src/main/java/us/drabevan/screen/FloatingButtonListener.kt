package us.drabevan.screen

/**
 * No-op listener for callers that need one but ignore the result.
 */
class FloatingButtonListener : PostExecuteListener() {

    override fun onPostExecute(result: Int) {
        // Nothing to do
    }

}
