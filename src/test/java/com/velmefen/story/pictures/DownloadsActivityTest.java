/*
 * Tests the start activity's pager, and how its pages behave when their background loads finish
 * late, using hold and runHeld from the base class.
 */
package com.velmefen.story.pictures;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.velmefen.story.saver.free.R;

import org.junit.Test;

import java.util.ArrayList;

/** The start; run alone, it is the README's start command. */
public class DownloadsActivityTest extends StoryTestBase {

    @Test
    public void opensOnThreePagesWithTheStatusPictures() throws Exception {
        file(statuses, "a.jpg", 1000);
        file(statuses, "b.png", 2000);
        RecyclerView grid = start(0);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Status Pictures", pager.getAdapter().getPageTitle(0));
        // The tab strip and all three pages, kept alive.
        assertEquals(4, pager.getChildCount());
        assertEquals(2, grid.getChildCount());
    }

    /** Each page's view is made again while its first load still runs. */
    @Test
    public void aRecreatedPageListsEachFileOnce() throws Exception {
        file(statuses, "a.jpg", 1000);
        file(statuses, "b.mp4", 1000);
        file(saved, "c.mp4", 1000);
        // From here the pages' file loads are queued instead of run, so the detach and attach
        // below happen before any list is filled.
        hold();
        start(0);
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Iterates a copy so the loop does not walk a list that the transactions may change.
        for (Fragment page : new ArrayList<>(fragments.getFragments())) {
            fragments.beginTransaction().detach(page).commitNow();
            fragments.beginTransaction().attach(page).commitNow();
        }
        runHeld();
        // One file fits each page: a.jpg the pictures, b.mp4 the status videos, c.mp4 the saved
        // videos. A count above 1 means a file was listed twice.
        assertEquals(1, PicturesFragment2.pictures.size());
        assertEquals(1, VideosFragment.instance.videoStories.size());
        assertEquals(1, VideoAlbumFragment.instance.videos.size());
    }

    @Test
    public void leavingBeforeTheFilesLoadIsNoCrash() throws Exception {
        file(statuses, "b.mp4", 1000);
        file(saved, "c.mp4", 1000);
        hold();
        start(0);
        // The activity is destroyed while loads are still queued; the test passes if delivering
        // their results throws nothing.
        controller.pause().stop().destroy();
        runHeld();
    }
}
