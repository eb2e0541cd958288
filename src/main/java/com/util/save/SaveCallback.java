package com.util.save;

/** Told, on the UI thread, how saving the selected files ended. */
public interface SaveCallback {

    void onSaved();

    void onError(String msg);
}
