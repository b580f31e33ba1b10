/*
 * Deletes a file or a whole directory tree as a background job and returns whether the final
 * delete of the given path succeeded; a path that does not exist yields false.
 */
package us.drabevan.screen.coroutineTasks;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import unnamed.UiTaskListener;

public final class DeleteEmptyFileTask implements UiTaskListener<Boolean> {

    private final File file;

    public DeleteEmptyFileTask(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        this.file = file;
    }

    @Override
    public void onPreExecuteOnUI() {
    }

    /**
     * Depth first: children are removed before their parent, because a directory can only be
     * deleted once empty. Child results are ignored; only this path's own delete is returned.
     */
    private boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                Intrinsics.checkNotNullExpressionValue(child, "child");
                deleteRecursive(child);
            }
        }

        return file.delete();
    }

    @Override
    public Boolean onDoingJob() {
        Boolean result;
        if (file.exists()) {
            if (file.isDirectory() && file.listFiles() != null) {
                result = Boolean.valueOf(deleteRecursive(file));
            } else {
                result = Boolean.valueOf(file.delete());
            }
        } else {
            result = Boolean.FALSE;
        }

        return result;
    }

    @Override
    public void onPostExecuteOnUI(Boolean result) {
        // Unboxes the result, so it must not be null, then forwards to the empty primitive
        // overload.
        onPostExecuteOnUI(result.booleanValue());
    }

    public void onPostExecuteOnUI(boolean result) {
    }


}
