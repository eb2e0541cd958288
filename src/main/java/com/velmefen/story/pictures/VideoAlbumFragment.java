/*
 * Lists saved story videos from a StoryVideos folder under the public Movies directory in a
 * two-column grid, and lets the user play, share, repost, delete or hide them. onCreateView starts
 * a background scan whose result fills the videos list and builds the VideoAdapter. The adapter's
 * tap and long-press callbacks then drive playback and a per-item action dialog. The videos list,
 * selectedPosition, editMode, cutMode and the options menu are shared by the dialogs, the menu
 * handlers, the back-key listener and the two delete tasks. Entering selection mode swaps the
 * default menu group for the edit group; cancel, the back key, a finished hide and a multi-delete
 * swap them back.
 */
package com.velmefen.story.pictures;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velmefen.story.saver.free.DialogUtils;
import com.velmefen.story.saver.free.DownloadsActivity;
import com.velmefen.story.saver.free.R;
import com.velmefen.story.saver.free.VideoPlayerActivity;
import com.velmefen.story.gallery.GridSpacingItemDecoration;
import com.velmefen.story.gallery.Picture;
import com.velmefen.story.gallery.VideoAdapter;
import com.utils.common.AppUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements both adapter listener interfaces, so the adapter can call playVideo on a tap and
 * onVideoLongClick on a long press once onPostExecute registers this fragment.
 */
public class VideoAlbumFragment extends Fragment implements VideoAdapter.OnVideoClickListener, VideoAdapter.OnVideoLongClickListener {

    /**
     * Handed to the VideoAdapter constructor after loading. Positions reported by the adapter are
     * used as indexes into this list, so its order must match what the grid shows.
     */
    ArrayList<Picture> videos = new ArrayList<Picture>();
    private VideoAdapter adapter;
    private RecyclerView recyclerView;

    TextView emptyView;
    Context appContext;
    /**
     * Set by playVideo and onVideoLongClick. It is read later by single delete,
     * refreshSelectedItem and the fallback removal in onActivityResult.
     */
    int selectedPosition;
    /**
     * Static, and overwritten in onCreate each time a fragment of this class is created, so it
     * refers to the most recently created one.
     */
    public static VideoAlbumFragment instance;
    /**
     * Null until onCreateOptionsMenu has run. Every menu-group swap in this class goes through it.
     */
    Menu optionsMenu;
    /**
     * editMode is true while the adapter is in selection mode, and onCreateOptionsMenu uses it to
     * pick the visible group. cutMode records whether the last hide choice was a move, which
     * onActivityResult needs once the locker activity returns.
     */
    private boolean editMode, cutMode;

    /**
     * Called after loading and after each deletion or completed hide, so the message appears only
     * when the list has become empty.
     */
    private void updateEmptyView() {
        if (videos.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setText("You don't have any saved story videos");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses the delete-dialog layout and relabels its buttons. Both buttons send the same
     * implicit intent with the given paths and differ only in the doCut extra. If no activity
     * handles the action, startActivityForResult throws; the exception is caught and an error is
     * shown, and the dialog is dismissed either way.
     */
    private void showHideOptionsDialog(final ArrayList<String> paths) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete, null);

        TextView headerLabel = (TextView) v.findViewById(R.id.textView1);
        headerLabel.setTypeface(AppUtils.typeface);
        headerLabel.setText("HIDE OPTIONS");
        TextView messageLabel = (TextView) v.findViewById(R.id.tv_dialogText);
        messageLabel.setTypeface(AppUtils.typeface);
        messageLabel.setText("choose option for your selected video(s)");

        dialog.setContentView(v);
        ((TextView) v.findViewById(R.id.tvDelete)).setText("MOVE");
        ((TextView) v.findViewById(R.id.tvCancel)).setText("KEEP A COPY");

        v.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before launching, because onActivityResult reads it to decide whether the
                // moved videos leave the list.
                cutMode = true;

                Intent i = new Intent("ACTION_LOCK_GOLD_SHARE_ACTIVITY");
                i.putExtra("doCut", true);
                i.putExtra("type", "insta_vids");
                i.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    // Request code 216 is the only code onActivityResult acts on.
                    startActivityForResult(i, 216);
                } catch (Exception e) {
                    DialogUtils.showLockerError(DownloadsActivity.instance);
                }
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A copy leaves the files in place, so onActivityResult keeps their entries.
                cutMode = false;

                Intent i = new Intent("ACTION_LOCK_GOLD_SHARE_ACTIVITY");
                i.putExtra("doCut", false);
                i.putExtra("type", "insta_vids");
                i.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    startActivityForResult(i, 216);
                } catch (Exception e) {
                    DialogUtils.showLockerError(DownloadsActivity.instance);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Limits ACTION_SEND to the com.whatsapp package and passes a file URI built from the path. If
     * that package is absent, startActivity throws ActivityNotFoundException and a message is
     * shown instead.
     */
    private void shareToWhatsApp(String videoPath) {
        Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.setType("video/*");
        whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(whatsappIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            AppUtils.showMessage(getActivity(), "Whatsapp have not been installed.");
        }
    }

    /**
     * The switch below maps each item's index in the actions array to its action, for example 2
     * for Delete and 4 for Select Multiple. position is final so the listener can read it after
     * the dialog returns.
     */
    private void showActionDialog(final int position) {
        CharSequence[] actions = new CharSequence[]{"Share", "Repost", "Delete", "Hide into locker", "Select Multiple"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setTitle("Take Action");
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        Uri videoUri = Uri.fromFile(new File(videos.get(position).path));
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        startActivity(Intent.createChooser(shareIntent, "Share video using"));
                        break;
                    case 1:
                        shareToWhatsApp(videos.get(position).path);
                        break;
                    case 2:
                        // The task receives selectedPosition, which onVideoLongClick set to this
                        // same position before opening the dialog.
                        DialogUtils.showDeleteConfirmation(DownloadsActivity.instance, new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                new DeleteVideoTask(selectedPosition).execute();
                            }
                        });
                        break;
                    case 3:
                        // Wraps the one path in a list, so single and multi-select hiding both go
                        // through showHideOptionsDialog.
                        ArrayList<String> videoPaths = new ArrayList<String>();
                        videoPaths.add(videos.get(position).path);
                        // The hide options are offered only when the locker package is installed;
                        // otherwise the user is prompted to install it.
                        if (DialogUtils.isPackageInstalled("calc.vault.gold", appContext.getPackageManager())) {
                            showHideOptionsDialog(videoPaths);
                        } else {
                            DialogUtils.showLockerInstallPrompt(DownloadsActivity.instance);
                        }
                        break;
                    case 4:
                        // Enters selection mode with the long-pressed item passed in as the
                        // starting position. This mirrors the edit menu item, which passes -1
                        // instead.
                        optionsMenu.setGroupVisible(R.id.defaultMenu, false);
                        optionsMenu.setGroupVisible(R.id.editedMenu, true);

                        editMode = true;
                        adapter.startSelectionMode(position, 0);
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.frag_videos, container, false);

        emptyView = (TextView) v.findViewById(R.id.tvLoading);
        emptyView.setTypeface(AppUtils.typeface);

        // Final so the anonymous task can read it. It is computed once per view creation, on the
        // UI thread.
        final String videosPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/StoryVideos";

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(5));

        // The view is returned before this task finishes, so the grid stays empty and no adapter
        // exists until onPostExecute runs.
        AsyncTask<Void, Void, Void> loadVideos = new AsyncTask<Void, Void, Void>() {

            // What this load finds, filled on the background thread. It replaces the field list
            // only in onPostExecute, so no UI reads a list while it is being filled and a
            // recreated view lists each video once.
            final ArrayList<Picture> found = new ArrayList<Picture>();

            @Override
            protected Void doInBackground(Void... params) {
                File mediaStorageDir = new File(videosPath);
                // Creating a missing folder means the first run lists nothing rather than failing.
                if (!mediaStorageDir.exists())
                    mediaStorageDir.mkdirs();
                // listFiles returns null when the path is not a readable directory. That case
                // leaves found empty, so the empty message appears.
                if (mediaStorageDir.listFiles() != null) {
                    for (File f : mediaStorageDir.listFiles(new FileFilter() {

                        // The suffix match is case-sensitive, so a name ending in .MP4 is skipped.
                        public boolean accept(File file) {
                            String name = file.getName();
                            return name.endsWith(".mp4") || name.endsWith(".mkv");
                        }
                    })) {
                        found.add(new Picture(f.getAbsolutePath()));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // A fragment that has left its activity has no grid to fill.
                if (getActivity() == null) {
                    return;
                }
                videos.clear();
                videos.addAll(found);
                if (!videos.isEmpty()) {
                    // Reverses the directory listing order. For example, a listing of a, b, c is
                    // shown as c, b, a.
                    Collections.reverse(videos);
                }
                // A new adapter is built on each load, so both listeners must be attached again
                // right after it.
                adapter = new VideoAdapter(getActivity(), videos);
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
                adapter.setOnVideoClickListener(VideoAlbumFragment.this);
                adapter.setOnVideoLongClickListener(VideoAlbumFragment.this);

                updateEmptyView();
            }
        };
        loadVideos.execute();

        return v;
    }

    /**
     * Removes the entry at selectedPosition through the adapter. It does nothing while loading has
     * not yet produced an adapter.
     */
    public void refreshSelectedItem() {
        if (adapter != null) {
            adapter.removeItem(selectedPosition);
        }
    }

    @Override
    public void playVideo(int position) {
        // Recorded so later actions on the item played last know its index.
        selectedPosition = position;
        String videoPath = videos.get(position).path;
        Intent videoIntent = new Intent(getActivity(), VideoPlayerActivity.class);
        videoIntent.putExtra("videoPath", videoPath);
        // The index is passed alongside the path, so the player receives the grid position of the
        // video.
        videoIntent.putExtra("index", position);
        startActivity(videoIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the hide intent is handled. A cancelled result leaves
        // selection mode and the menu as they were.
        if (requestCode == 216 && resultCode == Activity.RESULT_OK) {
            // When something is selected, a move drops those entries. When nothing is selected,
            // the hide came from the single-item action dialog, so the long-pressed entry at
            // selectedPosition is dropped instead. A copy keeps the list as it is.
            if (cutMode) {
                ArrayList<Picture> selectedItems = adapter.getSelectedItems();
                if (selectedItems.size() > 0) {
                    videos.removeAll(selectedItems);
                } else {
                    videos.remove(selectedPosition);
                }
            }

            editMode = false;
            optionsMenu.setGroupVisible(R.id.defaultMenu, true);
            optionsMenu.setGroupVisible(R.id.editedMenu, false);

            // Runs for both move and copy, so the user always leaves selection mode after a
            // completed hide.
            adapter.exitSelectionMode();
            updateEmptyView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity is usable here because a fragment is attached to its activity before
        // onCreate is called.
        instance = this;
        setHasOptionsMenu(true);
        appContext = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.view_album, menu);
        optionsMenu = menu;
        // Choosing the group from editMode keeps selection mode visible when the menu is created
        // again while editing.
        if (!editMode) {
            menu.setGroupVisible(R.id.defaultMenu, true);
            menu.setGroupVisible(R.id.editedMenu, false);
        } else {
            menu.setGroupVisible(R.id.defaultMenu, false);
            menu.setGroupVisible(R.id.editedMenu, true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Cases that find an empty list or an empty selection show a toast and return true. All other
     * cases break and return whatever the superclass returns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_edit:
                // Refuses to enter selection mode when there are no videos.
                if (videos.size() < 1) {
                    Toast.makeText(getActivity(), "There is no items to edit", Toast.LENGTH_SHORT).show();
                    return true;
                }
                optionsMenu.setGroupVisible(R.id.defaultMenu, false);
                optionsMenu.setGroupVisible(R.id.editedMenu, true);

                editMode = true;
                adapter.startSelectionMode(-1, 0);
                break;
            case R.id.item_cancel:
                editMode = false;
                optionsMenu.setGroupVisible(R.id.defaultMenu, true);
                optionsMenu.setGroupVisible(R.id.editedMenu, false);

                adapter.exitSelectionMode();
                break;
            case R.id.item_selectall:
                adapter.selectAll();
                break;
            case R.id.item_delete:
                // Final so the confirmation callback can hand this same selection to the task.
                final ArrayList<Picture> selected = adapter.getSelectedItems();
                if (selected.size() < 1) {
                    Toast.makeText(appContext, "No items selected to delete", Toast.LENGTH_SHORT).show();
                    return true;
                }
                DialogUtils.showDeleteConfirmation(DownloadsActivity.instance, new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        new DeleteVideosTask(selected).execute();

                    }
                });
                break;
            case R.id.item_share:
                ArrayList<String> sharedItems = adapter.getSelectedPaths();
                if (sharedItems.size() < 1) {
                    Toast.makeText(appContext, "Select atLeast one item to share", Toast.LENGTH_SHORT).show();
                    return true;
                }
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Status videos share");
                sharingIntent.setType("video/*");
                // Each selected path becomes a file URI, sent together in one ACTION_SEND_MULTIPLE
                // intent.
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (String videoPath : sharedItems) {
                    uris.add(Uri.fromFile(new File(videoPath)));
                }
                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // The chooser title counts the URIs; for example, three selected paths give "Share
                // 3 videos using..".
                startActivity(Intent.createChooser(sharingIntent, "Share " + uris.size() + " videos using.."));
                break;
            case R.id.item_hide:
                // An empty selection stops here with a toast, before the package check.
                ArrayList<String> videoPaths = adapter.getSelectedPaths();
                if (videoPaths.isEmpty()) {
                    Toast.makeText(appContext, "Please select some items to lock", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (DialogUtils.isPackageInstalled("calc.vault.gold", appContext.getPackageManager())) {
                    showHideOptionsDialog(videoPaths);
                } else {
                    DialogUtils.showLockerInstallPrompt(DownloadsActivity.instance);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onVideoLongClick(int position) {
        // Stored before the dialog opens, because the delete and hide paths read selectedPosition
        // rather than the dialog's own argument.
        selectedPosition = position;
        showActionDialog(position);
    }

    /**
     * Deletes each selected file on a background thread while a horizontal progress dialog counts
     * attempts. It then removes only the entries whose files were deleted, leaves selection mode
     * and restores the default menu.
     */
    class DeleteVideosTask extends AsyncTask<Void, Integer, Void> {

        ProgressDialog progressDialog;
        ArrayList<Picture> videosToDelete;
        /**
         * Filled on the background thread and read only in onPostExecute, which runs after
         * doInBackground has returned.
         */
        final ArrayList<Picture> deleted = new ArrayList<Picture>();

        public DeleteVideosTask(ArrayList<Picture> selected) {
            videosToDelete = selected;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Counts attempts, not successes. For example, with three selected and one failure,
            // the bar reaches 3 of 3 while deleted holds two entries.
            int progress = 0;
            for (Picture video : videosToDelete) {
                File file = new File(video.path);
                if (file.delete()) {
                    // An entry leaves the list only when its file was really deleted. A file that
                    // fails to delete stays listed, but it is still counted toward progress.
                    deleted.add(video);
                    // Tells the media store that the file is gone.
                    AppUtils.notifyMediaDeleted(appContext, file, "video/*");
                }
                progress++;
                publishProgress(progress);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void file) {
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // editMode is cleared before the adapter leaves selection mode, matching the other
                // exit paths.
                editMode = false;
                // The list is changed here, on the UI thread, and only by the deleted videos.
                adapter.removeItems(deleted);
                updateEmptyView();
                adapter.exitSelectionMode();

                optionsMenu.setGroupVisible(R.id.defaultMenu, true);
                optionsMenu.setGroupVisible(R.id.editedMenu, false);
            } catch (Exception e) {
            }
            super.onPostExecute(file);
        }

        @Override
        protected void onProgressUpdate(Integer... integers) {
            // progressDialog is never null here, because onPreExecute creates it before
            // doInBackground starts.
            progressDialog.setProgress(integers[0]);

            super.onProgressUpdate(integers);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is attached to the activity held in DownloadsActivity.instance rather
            // than to this fragment's activity.
            progressDialog = new ProgressDialog(DownloadsActivity.instance);
            progressDialog.setTitle("Deleting");
            progressDialog.setMessage("Deleting videos...");

            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            progressDialog.show();

            // The maximum equals the number of selected videos, so the last published value fills
            // the bar.
            progressDialog.setMax(videosToDelete.size());
            super.onPreExecute();
        }
    }

    /**
     * Deletes one video by its list index. Its entry leaves the grid only when the file was
     * deleted.
     */
    class DeleteVideoTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        int position;
        boolean deleted;

        public DeleteVideoTask(int position) {
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Reads the entry from the shared list on the background thread, using the index
            // captured when the task was created.
            Picture video = videos.get(position);
            deleted = new File(video.path).delete();
            if (deleted) {
                // Tells the media store about the deletion only when the file was actually
                // removed.
                AppUtils.notifyMediaDeleted(getActivity(), new File(video.path), "video/*");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void file) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (adapter != null && deleted) {
                    // Guarded because the adapter is only created once loading finishes, and a
                    // video whose file could not be deleted stays listed.
                    adapter.removeItem(position);
                }
                updateEmptyView();
            } catch (Exception e) {
            }
            super.onPostExecute(file);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("deleting..");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            progressDialog.show();
            // The maximum is 1, for the single file being deleted.
            progressDialog.setMax(1);
            super.onPreExecute();
        }
    }

    @Override
    public void onResume() {

        // Making the root view focusable and focusing it lets the key listener below receive the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each back press once, not on both its down and
                // up events.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // In selection mode, back exits selection and returns true to consume the key.
                    // Otherwise false lets the activity handle back as usual.
                    if (editMode) {
                        editMode = false;

                        optionsMenu.setGroupVisible(R.id.defaultMenu, true);
                        optionsMenu.setGroupVisible(R.id.editedMenu, false);

                        adapter.exitSelectionMode();
                        return true;
                    }
                }
                return false;
            }
        });

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
