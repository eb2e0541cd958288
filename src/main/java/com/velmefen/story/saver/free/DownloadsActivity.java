/*
 * Sets up a pager with three fragments, one per entry of TITLES, and publishes this activity in a
 * static field for the fragments.
 */
package com.velmefen.story.saver.free;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.velmefen.story.pictures.PicturesFragment2;
import com.velmefen.story.pictures.VideoAlbumFragment;
import com.velmefen.story.pictures.VideosFragment;

/** The start: status pictures, status videos and saved videos, as three pages. */
public class DownloadsActivity extends FragmentActivity {

    /** The fragments show their dialogs on it. */
    public static DownloadsActivity instance;

    private static final String[] TITLES = {"Status Pictures", "Status Videos", "Saved Videos"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView and the pager, so the field already holds this activity when
        // the pages are created; a later onCreate replaces it.
        instance = this;
        setContentView(R.layout.activity_downloads);

        ViewPager pager = findViewById(R.id.pager);
        // All three pages stay alive, so a selection survives a swipe to another page.
        pager.setOffscreenPageLimit(2);
        // FragmentPagerAdapter calls getItem only when the manager has no fragment for a position,
        // and reuses that fragment afterwards.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new PicturesFragment2();
                    case 1:
                        return new VideosFragment();
                    // getCount is 3, so the default branch serves position 2, the saved videos
                    // page.
                    default:
                        return new VideoAlbumFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Positions stay below getCount, which is this same array's length, so the index
                // is in range.
                return TITLES[position];
            }
        });
    }
}
