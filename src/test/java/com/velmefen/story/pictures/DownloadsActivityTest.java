package com.velmefen.story.pictures;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.velmefen.story.saver.free.R;

import org.junit.Test;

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
}
