/*
 * Static helpers for the activities' dialogs: a package check, a prompt to get the vault app, a
 * locker error notice, and a custom delete confirmation that hands the choice to a callback. Each
 * method builds and shows its dialog at once, so it needs a live activity.
 */
package com.velmefen.story.saver.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

public class DialogUtils {

    /** Told when the user confirms. */
    public interface ConfirmCallback {
        void onConfirm();
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not on the device,
            // and the catch turns that into false.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The vault app is missing: offers to install it from the app store. */
    public static void showLockerInstallPrompt(final Activity activity) {
        // The Cancel button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                .setTitle("Locker not installed")
                .setMessage("Hiding needs the Calculator Vault app. Install it now?")
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A market: URI opens the app store's page for the package given by id.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=calc.vault.gold")));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** The locker could not be opened. */
    public static void showLockerError(Activity activity) {
        new AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                .setTitle("Locker error")
                .setMessage("The locker could not be opened. Please update the Calculator Vault app and try again.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Asks to confirm a delete; the delete button calls the callback. */
    public static void showDeleteConfirmation(Activity activity, final ConfirmCallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_delete, null);
        dialog.setContentView(v);
        v.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before running the callback, so the callback's work, such as
                // finishing the activity, starts with the dialog already gone.
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        v.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the callback is never called.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
