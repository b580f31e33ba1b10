package us.drabevan.screen

import android.view.View
import us.drabevan.screen.models.RecordVideoBase

/**
 * Hides the no-records TextView when the given list is not empty
 */
internal fun MainActivity.updateNoRecordsVisibility(videos: List<RecordVideoBase>) {
    // An empty list makes the view visible.
    if (videos.isNotEmpty()) {
        binding.tvNoRecords.visibility = View.GONE
    } else {
        binding.tvNoRecords.visibility = View.VISIBLE
    }
}
