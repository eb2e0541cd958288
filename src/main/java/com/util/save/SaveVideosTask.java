package com.util.save;

import android.app.Activity;
import android.os.Environment;

import java.util.ArrayList;

/** Saves the selected status videos into Movies/StoryVideos, the folder of the saved videos page. */
public class SaveVideosTask extends SaveFilesTask {

    public SaveVideosTask(Activity activity, ArrayList<String> paths, SaveCallback callback) {
        super(activity, paths, callback, Environment.DIRECTORY_MOVIES, "StoryVideos");
    }
}
