/*
 * Drives the saved videos page and VideoPlayerActivity. open fills the saved folder and shows the
 * page. A long press opens an action list whose entries the tests pick by index, and custom
 * dialogs are answered by button id. The menu has a default group and an edit group, and editing
 * reports which one shows. Deletes and vault moves are checked against the files, the grid count
 * and the empty message.
 */
package com.velmefen.story.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.VideoView;

import com.velmefen.story.saver.free.R;
import com.velmefen.story.saver.free.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;

/** The jobs of the saved videos page (2) and of the player. */
public class VideoAlbumFragmentTest extends StoryTestBase {

    /**
     * The third page of the pager.
     */
    private static final int ALBUM = 2;

    private File video;
    private RecyclerView grid;

    /** Opens the album on the given saved videos; video is the one shown first. */
    private void open(String... names) throws Exception {
        for (String name : names) {
            // All files get the same modified time, so the tests do not depend on any one order.
            file(saved, name, 1000);
        }
        grid = start(ALBUM);
        if (names.length > 0) {
            // The first listed file is read from the page rather than assumed, so every later
            // check on video follows the actual order.
            video = new File(VideoAlbumFragment.instance.videos.get(0).path);
        }
    }

    /**
     * Actions by index are 0 share, 1 repost, 2 delete, 3 hide and 4 select multiple; the long
     * press is always on position 0, which is video.
     */
    private void longPressAndChoose(int action) {
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        // The action list is an alert dialog, and clickOnItem picks one of its entries.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        idle();
    }

    /** Presses the confirm (delete, or move) button of the latest custom dialog, or its other one. */
    private static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** Enters edit mode and checks that, with nothing selected, the item shows the hint. */
    private void editWithNoneSelected(int item, String hint) {
        menu(R.id.item_edit);
        menu(item);
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
    }

    /** Whether the edited menu group shows; the default group shows exactly when it does not. */
    private static boolean editing() {
        Menu menu = VideoAlbumFragment.instance.optionsMenu;
        // Throws if both groups show or neither does, then reports whether the edit group shows.
        assertEquals(menu.findItem(R.id.item_edit).isVisible(), !menu.findItem(R.id.item_cancel).isVisible());
        return menu.findItem(R.id.item_cancel).isVisible();
    }

    @Test
    public void gridListsSavedVideosInTwoColumns() throws Exception {
        // c.jpg is not a video, so there are two cells.
        open("a.mp4", "b.mkv", "c.jpg");
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, emptyView(grid).getVisibility());
    }

    @Test
    public void emptyAlbumShowsTheEmptyMessage() throws Exception {
        open();
        assertEquals("You don't have any saved story videos", emptyView(grid).getText());
        // The message is not only set but also shown.
        assertEquals(View.VISIBLE, emptyView(grid).getVisibility());
    }

    @Test
    public void tapPlaysTheVideo() throws Exception {
        open("a.mp4");
        tap(grid, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The tap starts the player by class name, and the player is then built from that same
        // intent.
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        VideoView view = player.findViewById(R.id.videoView);
        assertEquals(video.getAbsolutePath(), ((ShadowVideoView) shadowOf(view)).getVideoPath());
        // START means the player called start after setting the path.
        assertEquals(ShadowVideoView.START, ((ShadowVideoView) shadowOf(view)).getCurrentVideoState());
    }

    @Test
    public void longPressOffersFiveActionsAndSharesTheFile() throws Exception {
        open("a.mp4");
        longPressAndChoose(0);
        // The latest alert is still the action list, since sharing opens a chooser activity rather
        // than a dialog.
        assertEquals("Take Action", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(5, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        // The chooser intent carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void repostGoesToWhatsApp() throws Exception {
        open("a.mp4");
        longPressAndChoose(1);
        Intent repost = shadowOf(activity).getNextStartedActivity();
        // The repost is aimed at a single named package.
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals(Uri.fromFile(video), repost.getParcelableExtra(Intent.EXTRA_STREAM));

        // From here, starting an activity that no app handles throws, and the page answers with a
        // message dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        longPressAndChoose(1);
        assertEquals("Whatsapp have not been installed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void deleteRemovesTheFileAfterConfirmation() throws Exception {
        open("a.mp4", "b.mp4");
        longPressAndChoose(2);
        // Cancel leaves the file in place.
        dialogButton(R.id.rlCancel);
        assertTrue(video.exists());

        longPressAndChoose(2);
        dialogButton(R.id.rlDelete);
        assertFalse(video.exists());
        // One video remains, so the empty message stays hidden.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, emptyView(grid).getVisibility());

        // The second delete hits the remaining video at position 0 and empties the page.
        longPressAndChoose(2);
        dialogButton(R.id.rlDelete);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, emptyView(grid).getVisibility());
    }

    @Test
    public void hideMovesOrCopiesIntoTheVault() throws Exception {
        open("a.mp4", "b.mp4");
        longPressAndChoose(3);
        // Without the vault package, hide shows the install prompt.
        assertEquals("Locker not installed", alertTitle());

        installVault();
        longPressAndChoose(3);
        // The hide dialog's cancel button asks the vault for a copy with doCut false; a copy
        // leaves the grid at two items.
        dialogButton(R.id.rlCancel);
        Intent copy = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(copy.getBooleanExtra("doCut", true));
        lockSucceeded(copy);
        assertEquals(2, grid.getAdapter().getItemCount());

        longPressAndChoose(3);
        // The dialog's delete button asks for a move with doCut true, and after RESULT_OK the
        // moved video leaves the grid.
        dialogButton(R.id.rlDelete);
        Intent move = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(move.getBooleanExtra("doCut", false));
        assertEquals("insta_vids", move.getStringExtra("type"));
        assertEquals(Arrays.asList(video.getAbsolutePath()), move.getStringArrayListExtra(Intent.EXTRA_STREAM));
        lockSucceeded(move);
        assertEquals(1, grid.getAdapter().getItemCount());
        // The video left is the other one, not the one that was moved.
        assertFalse(VideoAlbumFragment.instance.videos.get(0).path.equals(video.getAbsolutePath()));
    }

    @Test
    public void selectMultipleEntersEditModeWithTheVideoSelected() throws Exception {
        open("a.mp4", "b.mp4");
        assertFalse(editing());
        // Choice 4 enters edit mode with only the long-pressed video marked.
        longPressAndChoose(4);
        assertTrue(editing());
        assertTrue(marked(grid, 0));
        assertFalse(marked(grid, 1));
    }

    @Test
    public void editOnAnEmptyGridShowsAHint() throws Exception {
        open();
        // With no items, edit only shows a hint and the menu stays in its default group.
        menu(R.id.item_edit);
        assertEquals("There is no items to edit", ShadowToast.getTextOfLatestToast());
        assertFalse(editing());
    }

    @Test
    public void cancelAndBackLeaveEditMode() throws Exception {
        open("a.mp4");
        menu(R.id.item_edit);
        tap(grid, 0);
        assertTrue(editing());
        // Cancel leaves edit mode and clears the marks.
        menu(R.id.item_cancel);
        assertFalse(editing());
        assertFalse(marked(grid, 0));

        menu(R.id.item_edit);
        // In edit mode, back leaves the mode and does not close the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(editing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void selectAllMarksEveryVideo() throws Exception {
        open("a.mp4", "b.mp4");
        menu(R.id.item_edit);
        menu(R.id.item_selectall);
        assertTrue(marked(grid, 0) && marked(grid, 1));
    }

    @Test
    public void deleteSelectedRemovesTheFiles() throws Exception {
        // editWithNoneSelected also enters edit mode, which the taps below rely on.
        open("a.mp4", "b.mp4", "c.mp4");
        editWithNoneSelected(R.id.item_delete, "No items selected to delete");

        tap(grid, 0);
        tap(grid, 1);
        menu(R.id.item_delete);
        dialogButton(R.id.rlDelete);
        assertFalse(video.exists());
        assertEquals(1, grid.getAdapter().getItemCount());
        // Only one file is left on disk as well as in the grid.
        assertEquals(1, saved.list().length);
        // A progress dialog was shown at some point during the delete; it is looked up among all
        // dialogs shown so far.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        // The page leaves edit mode after deleting.
        assertFalse(editing());
    }

    @Test
    public void shareSelectedSendsFileUris() throws Exception {
        open("a.mp4", "b.mp4");
        editWithNoneSelected(R.id.item_share, "Select atLeast one item to share");

        // Edit mode is still on from editWithNoneSelected, so select all marks both videos.
        menu(R.id.item_selectall);
        menu(R.id.item_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The first Uri is the first listed video, so the list keeps grid order.
        assertEquals(Uri.fromFile(video), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void hideSelectedMovesThemIntoTheVault() throws Exception {
        open("a.mp4", "b.mp4", "c.mp4");
        editWithNoneSelected(R.id.item_hide, "Please select some items to lock");

        installVault();
        tap(grid, 0);
        tap(grid, 2);
        menu(R.id.item_hide);
        // The move button sends both selected files in one request.
        dialogButton(R.id.rlDelete);
        Intent move = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(2, move.getStringArrayListExtra(Intent.EXTRA_STREAM).size());
        lockSucceeded(move);
        assertEquals(1, grid.getAdapter().getItemCount());
        // After the move, the one unselected video remains and edit mode ends.
        assertFalse(editing());
    }

    @Test
    public void aVideoWhoseFileStaysStaysListed() throws Exception {
        // A folder with a file in it, under a video's name, cannot be deleted.
        File stuck = new File(saved, "stuck.mp4");
        // mkdirs creates a directory with a video's name, which the page lists as a video.
        stuck.mkdirs();
        file(stuck, "part", 1000);
        open();
        longPressAndChoose(2);
        dialogButton(R.id.rlDelete);
        // File.delete fails on a directory that holds a file, so the entry stays.
        assertEquals(1, grid.getAdapter().getItemCount());

        menu(R.id.item_edit);
        menu(R.id.item_selectall);
        menu(R.id.item_delete);
        dialogButton(R.id.rlDelete);
        // The multiple delete also keeps the entry, but still leaves edit mode.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(editing());

        tap(grid, 0);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(player).clickMenuItem(0);
        dialogButton(R.id.rlDelete);
        // The player's delete fails too, so it does not refresh the page and the count stays at
        // one.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void playerDeleteRemovesTheVideoAndCloses() throws Exception {
        open("a.mp4", "b.mp4");
        tap(grid, 0);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Delete was added without an id, so its id is 0.
        shadowOf(player).clickMenuItem(0);
        dialogButton(R.id.rlDelete);
        assertFalse(video.exists());
        // The player's confirmed delete also refreshes the album behind it.
        assertEquals(1, grid.getAdapter().getItemCount());
        // The player closes after deleting.
        assertTrue(player.isFinishing());
    }
}
