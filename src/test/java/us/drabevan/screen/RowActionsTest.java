/*
 * Exercises the actions on a saved recording from its row on the main screen: playing, opening
 * with another app, sharing, renaming, deleting one or several, and moving a card's video to
 * internal storage. Each test seeds the media store through Videos with three one-second
 * recordings a minute apart, launches the main screen and waits until all three are listed. It
 * then works a row's buttons, its more menu or the action bar. Results are checked on the list's
 * visible names, on the files behind the media store rows, and on started intents, dialogs and
 * toasts.
 */
package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static us.drabevan.screen.Videos.T0;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.MediaProvider;
import us.drabevan.screen.holders.MyViewHolder;

/**
 * Jobs 13 to 18: the actions on a recording, from its row on the main screen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class RowActionsTest {

    /**
     * Set by mainWithThreeVideos. first is the oldest recording, so it is the bottom row.
     */
    private Uri first;
    private Uri second;
    private Uri third;

    /**
     * The main screen with three recordings; the newest, "third.mp4", is the top row.
     */
    private MainActivity mainWithThreeVideos() {
        // Each time is a minute later than the last, and the newest is listed first. Rows 0, 1 and
        // 2 therefore hold third, second and first.
        first = Videos.putRecording("first", 1, "160x120", T0);
        second = Videos.putRecording("second", 1, "160x120", T0 + 60_000);
        third = Videos.putRecording("third", 1, "160x120", T0 + 120_000);
        MainActivity activity = AppRun.launchMain();
        // Waits rather than asserting at once because the list fills after the activity starts.
        // containsAll leaves checking the order to each test.
        AppRun.waitUntil("the recordings are listed",
                () -> names(activity).containsAll(List.of("third.mp4", "second.mp4", "first.mp4")));
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.screen_recycler_view);
    }

    private static MyViewHolder row(MainActivity activity, int position) {
        // Null when no view holder is bound at that adapter position.
        return (MyViewHolder) list(activity).findViewHolderForAdapterPosition(position);
    }

    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text_video_name);
            // Skips children without a shown name view. The result holds only rows that show a
            // video name, in on-screen order.
            if (name != null && name.isShown()) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static PopupMenu openMore(MainActivity activity, int position) {
        row(activity, position).getMore().performClick();
        // The popup returned is the latest one shown, which is the more menu the click just
        // opened.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static AlertDialog latestDialog() {
        // Idles first so that a dialog opened by the last click has been shown.
        AppRun.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent chooserTarget() {
        // Takes the activity the app started next and checks that it is a chooser. The intent the
        // chooser wraps is what the tests inspect.
        Intent chooser = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The file of the recording of that name in the media store.
     */
    private static File recording(String name) {
        // Matches on display name within the recordings' relative path and reads the DATA column,
        // which holds the file path. A name with no match fails the test.
        try (Cursor cursor = AppRun.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.DISPLAY_NAME + " = ? AND "
                        + MediaStore.MediaColumns.RELATIVE_PATH + " = ?", new String[]{name, Videos.RECORDINGS}, null)) {
            assertTrue("no recording " + name, cursor.moveToFirst());
            return new File(cursor.getString(0));
        }
    }

    @Test
    public void playOpensThePlayerOnTheVideo() {
        MainActivity activity = mainWithThreeVideos();

        // Row 1 is "second", so the player must open on that recording's URI.
        row(activity, 1).getButtonPlay().performClick();

        Activity player = AppRun.start(shadowOf(AppRun.app()).getNextStartedActivity()).get();
        assertTrue(player instanceof VideoPlayerActivity);
        // The player runs without an action bar.
        assertNull(((VideoPlayerActivity) player).getSupportActionBar());
        PlayerView view = player.findViewById(R.id.playerView);
        assertEquals(second, view.getPlayer().getCurrentMediaItem().localConfiguration.uri);
        AppRun.waitUntil("the video plays", () -> view.getPlayer().isPlaying());
    }

    @Test
    public void thePlayerPlaysOnWhenTheUserComesBackToIt() {
        MainActivity activity = mainWithThreeVideos();
        row(activity, 1).getButtonPlay().performClick();
        AppRun.start(shadowOf(AppRun.app()).getNextStartedActivity());
        PlayerView view = AppRun.controller.get().findViewById(R.id.playerView);
        AppRun.waitUntil("the video plays", () -> view.getPlayer().isPlaying());

        // Sends the player to the background and brings it back. Playback must go on without
        // another tap.
        AppRun.controller.pause().stop();
        AppRun.idle();
        AppRun.controller.restart().resume();
        AppRun.waitUntil("the video plays again", () -> view.getPlayer().isPlaying());
    }

    @Test
    public void openWithStartsAPlayerChooserForTheVideo() {
        MainActivity activity = mainWithThreeVideos();

        // Row 2 is the oldest, "first". Its more menu's open-with item is invoked directly.
        openMore(activity, 2).getMenu().performIdentifierAction(R.id.action_open_with, 0);

        Intent view = chooserTarget();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(first, view.getData());
        assertEquals("video/*", view.getType());
        // The view intent must grant read permission on the content URI so the chosen app can open
        // it.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareStartsAChooserForTheVideo() {
        MainActivity activity = mainWithThreeVideos();

        row(activity, 0).getButtonShare().performClick();

        Intent send = chooserTarget();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(third, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Searches the view tree depth first and returns the first EditText found, or null if there is
     * none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void renameChangesTheNameInTheListAndOnStorage() {
        MainActivity activity = mainWithThreeVideos();
        // Taken before renaming so the old path can be checked afterwards.
        File file = Videos.file(second);

        row(activity, 1).getButtonRename().performClick();
        AlertDialog dialog = latestDialog();
        EditText name = editText(dialog.getWindow().getDecorView());
        assertEquals("second", name.getText().toString());
        name.setText("holiday");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();

        assertFalse(dialog.isShowing());
        assertEquals(List.of("third.mp4", "holiday.mp4", "first.mp4"), names(activity));
        // The file stays in its folder under the new name with the .mp4 extension, and the list
        // keeps its order.
        assertEquals(new File(file.getParentFile(), "holiday.mp4"), Videos.file(second));
        assertTrue(Videos.file(second).exists());
        assertFalse(file.exists());
    }

    @Test
    public void renameRefusesEmptyInvalidAndUnchangedNames() {
        MainActivity activity = mainWithThreeVideos();

        // Opened from the more menu rather than the row's rename button. The field starts with
        // "third", the name without its extension.
        openMore(activity, 0).getMenu().performIdentifierAction(R.id.action_rename, 0);
        AlertDialog dialog = latestDialog();
        EditText name = editText(dialog.getWindow().getDecorView());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // typed characters that a file name cannot hold, and a leading space, are dropped
        name.append("?");
        // Appending "?" leaves "third" unchanged.
        assertEquals("third", name.getText().toString());
        name.setText("");
        assertFalse(ok.isEnabled());
        // On an empty field a typed space is dropped as well, leaving "".
        name.append(" ");
        assertEquals("", name.getText().toString());
        // a pasted name is checked as a whole
        name.setText("a:b");
        assertFalse(ok.isEnabled());
        name.setText("   ");
        assertFalse(ok.isEnabled());
        // The 41-character text is cut to its first 35 characters, "a name longer than thirty-five
        // char". That is a valid name, so OK is enabled.
        name.setText("a name longer than thirty-five characters");
        assertEquals("a name longer than thirty-five char", name.getText().toString());
        assertTrue(ok.isEnabled());

        // Confirming the unchanged name only shows a toast. The dialog stays open and the file is
        // kept.
        name.setText("third");
        ok.performClick();
        assertEquals(activity.getString(R.string.nothing_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(Videos.file(third).exists());
    }

    @Test
    public void deleteRemovesTheVideoAfterConfirmation() {
        MainActivity activity = mainWithThreeVideos();
        File file = Videos.file(second);

        row(activity, 1).getButtonDelete().performClick();
        // The file stays until the confirmation dialog's positive button is tapped.
        assertTrue(file.exists());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Only "second" disappears; the remaining rows keep their order.
        AppRun.waitUntil("the row is gone", () -> names(activity).equals(List.of("third.mp4", "first.mp4")));
        assertFalse(file.exists());
        assertEquals(activity.getString(R.string.video_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordingOfAnEarlierInstallIsDeletedOnceTheUserAllowsIt() {
        MainActivity activity = mainWithThreeVideos();
        File file = Videos.file(second);
        // the app was removed and installed again: its earlier recordings are no longer its own
        MediaProvider media = (MediaProvider) ShadowContentResolver.getProvider(second);
        media.packageRemoved(activity.getPackageName());

        row(activity, 1).getButtonDelete().performClick();
        // Deleting a row the app no longer owns makes it ask the system through an intent sender.
        // The file stays until that request is answered.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil("the system asks the user", () -> shadowOf(activity).getLastIntentSenderRequest() != null);
        assertTrue(file.exists());

        // Makes the provider allow the request, then delivers RESULT_OK for its request code as
        // the system would.
        media.allowAsked();
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, null);

        AppRun.waitUntil("the row is gone", () -> names(activity).equals(List.of("third.mp4", "first.mp4")));
        assertFalse(file.exists());
    }

    @Test
    public void multiSelectDeletesTwoAtOnce() {
        MainActivity activity = mainWithThreeVideos();
        File firstFile = Videos.file(first);
        File thirdFile = Videos.file(third);

        // The long click on row 0 starts selection with third. Clicks on rows 1 and 2 add second
        // and first, and the second click on row 1 removes second again. That leaves two selected,
        // which the action bar title shows as "2".
        row(activity, 0).getContainer().performLongClick();
        row(activity, 1).getContainer().performClick();
        row(activity, 2).getContainer().performClick();
        row(activity, 1).getContainer().performClick();
        assertEquals("2", activity.getSupportActionBar().getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // After the confirmed delete only "second" remains, and the title goes back to the app
        // name.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppRun.waitUntil("two rows are gone", () -> names(activity).equals(List.of("second.mp4")));
        assertFalse(firstFile.exists());
        assertFalse(thirdFile.exists());
        assertTrue(Videos.file(second).exists());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void moveToInternalStorageMovesAVideoOfTheCardsFolder() {
        // a device whose external storage is a removable card; the videos are saved to a folder on
        // it chosen through the system's picker
        ShadowEnvironment.setExternalStorageRemovable(AppRun.app().getExternalCacheDir(), true);
        File folder = Videos.folder("Card");
        // Dated after the other three, so the card's video becomes the top row.
        File onCard = Videos.putInFolder(folder, "card.mp4", 1, "160x120", T0 + 180_000);
        Videos.storeInFolder(folder);
        MainActivity activity = mainWithThreeVideos();
        AppRun.waitUntil("the card's video is listed", () -> names(activity).contains("card.mp4"));
        // The top row shows the SD card mark for a video on removable storage.
        assertEquals(View.VISIBLE, row(activity, 0).getImageVideoSd().getVisibility());

        PopupMenu more = openMore(activity, 0);
        assertTrue(more.getMenu().findItem(R.id.action_move_to_internal).isVisible());
        more.getMenu().performIdentifierAction(R.id.action_move_to_internal, 0);

        // Waits for the "moved" toast. Then the card file must be gone and a recording of the same
        // name must exist under the recordings path.
        AppRun.waitUntil("the moved toast", () ->
                activity.getString(R.string.moved).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(onCard.exists());
        assertTrue(recording("card.mp4").exists());
        // The moved video keeps its date, so it stays first, now without the card mark.
        assertEquals(List.of("card.mp4", "third.mp4", "second.mp4", "first.mp4"), names(activity));
        assertEquals(View.GONE, row(activity, 0).getImageVideoSd().getVisibility());
        // an internal video is not offered the move
        assertFalse(openMore(activity, 1).getMenu().findItem(R.id.action_move_to_internal).isVisible());
    }
}
