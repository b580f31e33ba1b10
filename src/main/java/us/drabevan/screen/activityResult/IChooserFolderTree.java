/*
 * Single operation that opens a folder-tree picker.
 */
package us.drabevan.screen.activityResult;

public interface IChooserFolderTree {
    void showChooser();
}
