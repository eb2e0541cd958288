/*
 * Points the shared copy task at StoryPictures under the public pictures directory; executing it
 * copies, gallery-scans and reports to the callback.
 */
package com.util.save;

import android.app.Activity;
import android.os.Environment;

import java.util.ArrayList;

/** Saves the selected status pictures into Pictures/StoryPictures. */
public class SavePicturesTask extends SaveFilesTask {

    public SavePicturesTask(Activity activity, ArrayList<String> paths, SaveCallback callback) {
        super(activity, paths, callback, Environment.DIRECTORY_PICTURES, "StoryPictures");
    }
}
