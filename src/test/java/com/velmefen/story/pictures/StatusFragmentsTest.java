/*
 * Drives the status pictures page and the status videos page through the StoryTestBase helpers.
 * file puts a status with a chosen modified time, start opens a page, and tap and menu act on it.
 * Robolectric shadows report toasts, dialogs, scans and started activities. checkSave, checkLock
 * and checkSelectAll run the same steps on either page, each with its own extension, folder and
 * texts.
 */
package com.velmefen.story.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velmefen.story.gallery.Picture;
import com.velmefen.story.saver.free.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The jobs of the status pictures page (0) and the status videos page (1). */
public class StatusFragmentsTest extends StoryTestBase {

    /**
     * Page indexes within the pager.
     */
    private static final int PICTURES = 0, VIDEOS = 1;

    @Test
    public void picturesGridListsPicturesNewestFirst() throws Exception {
        file(statuses, "old.jpg", 1000);
        file(statuses, "new.png", 3000);
        file(statuses, "mid.gif", 2000);
        file(statuses, "clip.mp4", 4000);
        // The .mp4 and .txt files are the newest but are not pictures, so they must be left out.
        file(statuses, "note.txt", 5000);
        RecyclerView grid = start(PICTURES);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        ArrayList<String> names = new ArrayList<>();
        for (Picture picture : PicturesFragment2.pictures) {
            names.add(new File(picture.path).getName());
        }
        // Sorted by modified time, newest first: 3000, 2000, 1000.
        assertEquals(Arrays.asList("new.png", "mid.gif", "old.jpg"), names);
        assertEquals(View.GONE, emptyView(grid).getVisibility());
    }

    @Test
    public void videosGridListsVideosInTwoColumns() throws Exception {
        file(statuses, "a.mp4", 1000);
        file(statuses, "b.mkv", 2000);
        file(statuses, "c.jpg", 3000);
        RecyclerView grid = start(VIDEOS);
        // Two columns here against three on the pictures page; c.jpg is not counted.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void menuBeforeTheFilesLoadIsNoCrash() throws Exception {
        file(statuses, "a.jpg", 1000);
        file(statuses, "b.mp4", 1000);
        // Loads are held, so every menu item below acts on an empty page.
        hold();
        for (int page : new int[]{PICTURES, VIDEOS}) {
            start(page);
            menu(R.id.item_download);
            menu(R.id.item_hide);
            menu(R.id.item_selectall);
        }
        // Before loading, none of the three items shows even its empty-selection hint.
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void emptyFolderShowsTheEmptyMessage() {
        assertEquals("You don't have any picture stories in your whatsapp", emptyView(start(PICTURES)).getText());
        // start builds a new activity each time, so both pages are checked on an empty statuses
        // folder.
        assertEquals("You don't have any video stories in your whatsapp", emptyView(start(VIDEOS)).getText());
    }

    @Test
    public void picturesSaveCopiesTheSelected() throws Exception {
        checkSave(PICTURES, ".jpg", Environment.DIRECTORY_PICTURES + "/StoryPictures",
                "Please select atLeast one picture story", "Story Pictures(s) are saved in StoryPictures folder in gallery.", "Error, Try again");
    }

    @Test
    public void videosSaveCopiesTheSelected() throws Exception {
        checkSave(VIDEOS, ".mp4", Environment.DIRECTORY_MOVIES + "/StoryVideos",
                "Please select atLeast one video story", "Story video(s) are saved in StoryVideos folder in gallery.", "Error, try again");
    }

    private void checkSave(int page, String extension, String folder, String hint, String message, String error)
            throws Exception {
        // Three statuses; taps on positions 0 and 2 select two of them.
        file(statuses, "a" + extension, 1000);
        file(statuses, "b" + extension, 2000);
        file(statuses, "c" + extension, 3000);
        RecyclerView grid = start(page);

        menu(R.id.item_download);
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // No scan was saved, so nothing was copied.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        tap(grid, 0);
        tap(grid, 2);
        assertTrue(marked(grid, 0));
        // The untapped middle cell stays unmarked.
        assertFalse(marked(grid, 1));
        menu(R.id.item_download);
        // Success is reported in an alert dialog, not a toast.
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertCopied(folder, 2);

        // Statuses that are gone can't be copied.
        for (File status : statuses.listFiles()) {
            // With the sources gone, opening them fails, the copy task returns the error message,
            // and the page shows its error toast. The two pages capitalise that toast differently.
            status.delete();
        }
        menu(R.id.item_download);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picturesLockSendsTheSelectedToTheVault() throws Exception {
        checkLock(PICTURES, ".jpg", "insta_pics");
    }

    @Test
    public void videosLockSendsTheSelectedToTheVault() throws Exception {
        checkLock(VIDEOS, ".mp4", "insta_vids");
    }

    private void checkLock(int page, String extension, String type) throws Exception {
        File status = file(statuses, "a" + extension, 1000);
        RecyclerView grid = start(page);
        // With nothing selected, a toast asks for a selection.
        menu(R.id.item_hide);
        assertEquals("Please select some items to lock", ShadowToast.getTextOfLatestToast());

        tap(grid, 0);
        menu(R.id.item_hide);
        // The vault package is not installed yet, so the install prompt from DialogUtils shows.
        assertEquals("Locker not installed", alertTitle());

        installVault();
        menu(R.id.item_hide);
        Intent lock = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("ACTION_LOCK_GOLD_SHARE_ACTIVITY", lock.getAction());
        // doCut is false, so the page asks for a copy; the default of true would fail this check
        // if the extra were missing.
        assertFalse(lock.getBooleanExtra("doCut", true));
        assertEquals(type, lock.getStringExtra("type"));
        assertEquals(Arrays.asList(status.getAbsolutePath()), lock.getStringArrayListExtra(Intent.EXTRA_STREAM));
        lockSucceeded(lock);
        // RESULT_OK from the vault clears the selection.
        assertFalse(marked(grid, 0));

        tap(grid, 0);
        // From here, starting an activity that no app handles throws, so the lock request fails
        // and the locker error dialog shows.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu(R.id.item_hide);
        assertEquals("Locker error", alertTitle());
    }

    @Test
    public void picturesSelectAllSavesEvery() throws Exception {
        checkSelectAll(PICTURES, ".png", Environment.DIRECTORY_PICTURES + "/StoryPictures");
    }

    @Test
    public void videosSelectAllSavesEvery() throws Exception {
        checkSelectAll(VIDEOS, ".mkv", Environment.DIRECTORY_MOVIES + "/StoryVideos");
    }

    private void checkSelectAll(int page, String extension, String folder) throws Exception {
        file(statuses, "a" + extension, 1000);
        file(statuses, "b" + extension, 2000);
        RecyclerView grid = start(page);
        menu(R.id.item_selectall);
        // Select all marks every cell, and the save then copies both files.
        assertTrue(marked(grid, 0) && marked(grid, 1));
        menu(R.id.item_download);
        assertCopied(folder, 2);
    }

    /** The given number of copies stand in the folder and were made known to the gallery. */
    private static void assertCopied(String folder, int count) {
        // An empty type gives the public storage root, so folder is read relative to it.
        File target = new File(Environment.getExternalStoragePublicDirectory(""), folder);
        // Counts every path scanned during the test, so earlier scans in the same test add to it.
        assertEquals(count, ShadowMediaScannerConnection.getSavedPaths().size());
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            assertEquals(target, new File(path).getParentFile());
            assertTrue(new File(path).exists());
        }
    }
}
