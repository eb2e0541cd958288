package com.util.save;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Copies the given files into a folder of the public external storage, makes the copies known to
 * the gallery, then tells the callback. SavePicturesTask and SaveVideosTask name the folder.
 */
class SaveFilesTask extends AsyncTask<Void, Void, String> {

    private final Activity activity;
    private final ArrayList<String> paths;
    private final SaveCallback callback;
    private final File folder;

    SaveFilesTask(Activity activity, ArrayList<String> paths, SaveCallback callback, String type, String folderName) {
        this.activity = activity;
        this.paths = paths;
        this.callback = callback;
        this.folder = new File(Environment.getExternalStoragePublicDirectory(type), folderName);
    }

    /** Returns null when every file was copied, else the reason of the first failure. */
    @Override
    protected String doInBackground(Void... params) {
        folder.mkdirs();
        String[] copies = new String[paths.size()];
        for (int i = 0; i < copies.length; i++) {
            File source = new File(paths.get(i));
            File copy = new File(folder, source.getName());
            try (FileChannel in = new FileInputStream(source).getChannel();
                 FileChannel out = new FileOutputStream(copy).getChannel()) {
                in.transferTo(0, in.size(), out);
            } catch (IOException e) {
                return e.getMessage();
            }
            copies[i] = copy.getAbsolutePath();
        }
        MediaScannerConnection.scanFile(activity.getApplicationContext(), copies, null, null);
        return null;
    }

    @Override
    protected void onPostExecute(String error) {
        if (error == null) {
            callback.onSaved();
        } else {
            callback.onError(error);
        }
    }
}
