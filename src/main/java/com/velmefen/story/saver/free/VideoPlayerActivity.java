/*
 * Plays one video file from its path extra. Its delete action asks for confirmation, removes the
 * file, updates the saved videos page and closes.
 */
package com.velmefen.story.saver.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.VideoView;

import com.utils.common.AppUtils;
import com.velmefen.story.pictures.VideoAlbumFragment;

import java.io.File;

/** Plays the saved video given as "videoPath"; its Delete action deletes it. */
public class VideoPlayerActivity extends Activity {

    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        videoPath = getIntent().getStringExtra("videoPath");
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holds only this item, so onOptionsItemSelected does not check which one was
        // chosen.
        menu.add("Delete");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DialogUtils.showDeleteConfirmation(this, new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                File file = new File(videoPath);
                // The media store and the album are updated only when the delete succeeds; a file
                // that stays keeps its grid entry.
                if (file.delete()) {
                    AppUtils.notifyMediaDeleted(VideoPlayerActivity.this, file, "video/*");
                    VideoAlbumFragment.instance.refreshSelectedItem();
                }
                // Closes whether or not the delete worked.
                finish();
            }
        });
        return true;
    }
}
