package com.utils.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;

import java.io.File;

public class AppUtils {

    /** The app's labels use the default font. */
    public static Typeface typeface = Typeface.DEFAULT;

    /** Shows the message in a dialog. */
    public static void showMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Tells the media store that the file is gone: a scan of a missing file drops its entry. */
    public static void notifyMediaDeleted(Context context, File file, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }
}
