/*
 * Lists video files from the same statuses folder in a two-column grid, with the same save, lock
 * and select-all menu actions as the picture screen. onCreateView starts a background load that
 * creates the folder if it is missing and collects .mp4 and .mkv files. Back on the UI thread, it
 * replaces this instance's list, builds the adapter and sets up the grid. The menu actions read
 * selected paths from that adapter, so they do nothing until the load has finished. Locking uses
 * request code 216, and an OK result resets the selection.
 */
package com.velmefen.story.pictures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.velmefen.story.gallery.GridSpacingItemDecoration;
import com.velmefen.story.gallery.Picture;
import com.velmefen.story.gallery.VideoAdapter;
import com.utils.common.AppUtils;
import com.util.save.SaveCallback;
import com.util.save.SaveVideosTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

public class VideosFragment extends Fragment {

    /**
     * Static handle set in onCreate, so it points at the most recently created instance.
     */
    public static VideosFragment instance;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    /**
     * Per-instance list, unlike the static picture list; the loader fills it and
     * updateEmptyView reads its size.
     */
    ArrayList<Picture> videoStories = new ArrayList<>();
    Context context;
    TextView emptyView;

    /**
     * Shows the no-videos text when this instance's list is empty and hides it otherwise; it runs
     * after each load and after a successful lock.
     */
    private void updateEmptyView() {
        if (videoStories.size() > 0)
            emptyView.setVisibility(View.GONE);
        else {
            emptyView.setText("You don't have any video stories in your whatsapp");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same hand-off as for pictures but with the videos type extra and request code 216, which
     * onActivityResult checks; any failure to start shows the locker error dialog.
     */
    private void lockStories(ArrayList<String> selectedVideos) {
        Intent i;
        i = new Intent("ACTION_LOCK_GOLD_SHARE_ACTIVITY");
        i.putExtra("doCut", false);
        i.putExtra("type", "insta_vids");
        i.putStringArrayListExtra(Intent.EXTRA_STREAM, selectedVideos);
        try {
            startActivityForResult(i, 216);
        }catch (Exception e){
            DialogUtils.showLockerError(DownloadsActivity.instance);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_videos, container, false);
        emptyView = view.findViewById(R.id.tvLoading);
        emptyView.setTypeface(AppUtils.typeface);
        // Final so the anonymous task can read it; here the path is a local, not a field.
        final String storiesPath = Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/";

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(5));

        new AsyncTask<Void, Void, Void>() {

            // What this load finds; it replaces the list on the UI thread, so a recreated view
            // lists each video once.
            final ArrayList<Picture> found = new ArrayList<>();

            protected Void loadVideos(Void... params) {
                File files_path = new File(storiesPath);
                // A missing folder is created first; if that fails, listFiles returns null and the
                // list stays empty.
                if (!files_path.exists()) {
                    files_path.mkdirs();
                }
                // The unfiltered listFiles only tests that the directory can be read, and the
                // second call applies the suffix filter. No date sort is done here, so the later
                // reverse flips whatever order listFiles returned, which Java does not define.
                if (files_path.listFiles() != null) {
                    File[] files = files_path.listFiles(new FileFilter() {
                        public boolean accept(File f) {
                            String name = f.getName();
                            return (name.endsWith(".mp4") || name.endsWith(".mkv"));
                        }
                    });
                    for (File file : files) {
                        found.add(new Picture(file.getAbsolutePath()));
                    }
                }
                return null;
            }

            protected void showResults(Void v) {
                super.onPostExecute(v);
                // A fragment that has left its activity has no grid to fill.
                if (getActivity() == null) {
                    return;
                }
                videoStories.clear();
                videoStories.addAll(found);

                if (!videoStories.isEmpty()) { Collections.reverse(videoStories); }

                    // A new adapter over this instance's list, with selection mode started at once
                    // so the menu can read selected paths. The two-column layout takes the
                    // activity's application context, not the stored field.
                    adapter = new VideoAdapter(getActivity(), videoStories);
                    adapter.startSelectionMode(-1, 0);
                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(adapter);
                updateEmptyView();
            }

            @Override
            protected Void doInBackground(Void... params) {
                return loadVideos(params);
            }

            @Override
            protected void onPostExecute(Void v) {
                showResults(v);
            }
        }.execute();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result for request 216 resets the selection by leaving and re-entering
        // selection mode; the video list is not rescanned.
        if (requestCode == 216 && resultCode == Activity.RESULT_OK) {
                adapter.exitSelectionMode();
                adapter.startSelectionMode(-1, 0);
                updateEmptyView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set in onCreate, so it is assigned before any view exists.
        instance = this;
        setHasOptionsMenu(true);
        // getActivity is attached during onCreate, so the application context stored here serves
        // the toasts and the package check later.
        context = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Activity activity = getActivity();
        activity.getMenuInflater().inflate(R.menu.view_recents, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing can be selected before loading has built the adapter.
        if (adapter == null) {
            return super.onOptionsItemSelected(item);
        }

        // Same branches as the picture screen: handled items fall through to the super call, and
        // an empty lock selection returns true after its toast.
        switch (item.getItemId()) {
            case R.id.item_download:
                ArrayList<String> selectedVideos = adapter.getSelectedPaths();
                if (!selectedVideos.isEmpty()) {
                    // Saving runs in a separate task with the selected paths; its callback shows
                    // either the saved-folder message or a short error toast.
                    SaveVideosTask asyncTask =
                            new SaveVideosTask(getActivity(), selectedVideos, new SaveCallback() {
                                @Override
                                public void onSaved() {
                                    AppUtils.showMessage(getActivity(),
                                            "Story video(s) are saved in StoryVideos folder in gallery.");
                                }

                                @Override
                                public void onError(String msg) {
                                    Toast.makeText(getActivity(), "Error, try again", Toast.LENGTH_SHORT).show();
                                }

                            });
                    asyncTask.execute();
                } else {
                    Toast.makeText(getActivity(), "Please select atLeast one video story", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.item_hide:
                // With a selection, the paths go to lockStories only if the package checked by
                // name is installed; otherwise the install prompt is shown.
                ArrayList<String> selectedPaths = adapter.getSelectedPaths();
                if (selectedPaths.isEmpty()) {
                    Toast.makeText(context, "Please select some items to lock", Toast.LENGTH_SHORT).show();
                    return true;
                }else {
                    // Locking needs the vault app to be installed
                    if(!DialogUtils.isPackageInstalled("calc.vault.gold", context.getPackageManager())){
                        DialogUtils.showLockerInstallPrompt(DownloadsActivity.instance);
                    }else
                    lockStories(selectedPaths);
                }
                break;

            case R.id.item_selectall:
                adapter.selectAll();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        // These lifecycle overrides add nothing beyond the superclass calls.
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
