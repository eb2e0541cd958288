/*
 * Gives each test fresh statuses and saved folders, a helper that makes files with set modified
 * times, and a way to open the start activity on one page and get its grid. Background tasks run
 * inline by default; hold swaps in a queue so a test can choose when loads finish. Every UI helper
 * ends with idle, so posted main-thread work has run before the test checks anything.
 */
package com.velmefen.story.pictures;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velmefen.story.saver.free.DownloadsActivity;
import com.velmefen.story.saver.free.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Starts DownloadsActivity on the files that a test puts in the statuses and saved folders. */
@RunWith(RobolectricTestRunner.class)
public abstract class StoryTestBase {

    File statuses;
    File saved;
    DownloadsActivity activity;
    ActivityController<DownloadsActivity> controller;
    /**
     * Work queued by hold and run in order by runHeld.
     */
    private final ArrayList<Runnable> held = new ArrayList<>();

    @Before
    public void setUpFolders() {
        // Inline execution runs each background task on the calling thread as soon as it is
        // submitted.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        statuses = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
        // The same folder that SaveVideosTask writes to and the saved videos page lists.
        saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "StoryVideos");
        statuses.mkdirs();
        saved.mkdirs();
    }

    static File file(File folder, String name, long modified) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each file's content is its own name, so no file is empty and a copy has bytes to
            // transfer.
            out.write(name.getBytes());
        }
        // Set after writing, since writing would change the modified time again.
        file.setLastModified(modified);
        return file;
    }

    /** Opens the start on the given page and returns that page's grid. */
    RecyclerView start(int page) {
        controller = Robolectric.buildActivity(DownloadsActivity.class).setup();
        activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(page, false);
        idle();
        // Child 0 of the pager is the tab strip and the pages follow it, so page n is child n + 1.
        return (RecyclerView) pager.getChildAt(page + 1).findViewById(R.id.recycler_view);
    }

    /** Holds the background work that starts from now on, until runHeld(). */
    void hold() {
        // Each Runnable handed to the executor is added to held instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    void runHeld() {
        for (Runnable work : held) {
            work.run();
        }
        // Runs the main-thread results, such as onPostExecute, that the held work posted.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(RecyclerView grid, int position) {
        // Needs a bound cell at the position; findViewHolderForAdapterPosition gives null
        // otherwise.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static TextView emptyView(RecyclerView grid) {
        // The empty message sits beside the grid in the same parent view.
        return ((View) grid.getParent()).findViewById(R.id.tvLoading);
    }

    static boolean marked(RecyclerView grid, int position) {
        View mark = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.selectedMark);
        return mark.getVisibility() == View.VISIBLE;
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    static CharSequence alertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    /** The vault answers the lock request with RESULT_OK. */
    void lockSucceeded(Intent request) {
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();
    }

    static void installVault() {
        PackageInfo vault = new PackageInfo();
        vault.packageName = "calc.vault.gold";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vault);
    }
}
