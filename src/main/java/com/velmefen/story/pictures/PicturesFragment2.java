/*
 * Lists image files from the statuses folder in a three-column grid of selectable items, with menu
 * actions to save, lock or select them. onCreateView starts a background load that scans the
 * folder on a worker thread. Back on the UI thread, it copies the result into the static pictures
 * list, builds the adapter and sets up the grid. The menu actions read the selected paths from
 * that adapter, so they do nothing until the load has finished. Locking hands the paths to another
 * activity under request code 215, and an OK result from it resets the selection.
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
import com.velmefen.story.gallery.PictureAdapter;
import com.utils.common.AppUtils;
import com.util.save.SaveCallback;
import com.util.save.SavePicturesTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class PicturesFragment2 extends Fragment {

    /**
     * Static: one list shared by all instances. It is cleared in onCreateView and filled when a
     * background load finishes.
     */
    public static ArrayList<Picture> pictures = new ArrayList<>();
    /**
     * Static handle to the latest instance whose view was created; it is set in onCreateView and
     * never cleared here.
     */
    public static PicturesFragment2 instance;
    private RecyclerView recyclerView;
    private PictureAdapter adapter;
    private String storiesPath;
    /**
     * Application context taken in onCreate, which runs before onCreateView, so it is set before
     * the load builds the grid, shows toasts or queries the package manager.
     */
    Context context;
    TextView emptyView;

    /**
     * Hides the message when the shared list holds at least one picture and shows the no-pictures
     * text otherwise, so it must run after the list is filled.
     */
    private void updateEmptyView() {
        if (pictures.size() > 0)
            emptyView.setVisibility(View.GONE);
        else {
            emptyView.setText("You don't have any picture stories in your whatsapp");
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sends the selected paths to whichever activity handles the custom action, with the paths
     * under EXTRA_STREAM, a pictures type extra and doCut set to false. Request code 215 is the
     * one onActivityResult checks. Any exception from the start, such as no activity handling the
     * action, shows the locker error dialog on the downloads activity instead.
     */
    private void lockStories(ArrayList<String> selectedPhotos) {
        Intent i;
        i = new Intent("ACTION_LOCK_GOLD_SHARE_ACTIVITY");
        i.putExtra("doCut", false);
        i.putExtra("type", "insta_pics");
        i.putStringArrayListExtra(Intent.EXTRA_STREAM, selectedPhotos);
        try {
            startActivityForResult(i, 215);
        }catch (Exception e){
            DialogUtils.showLockerError(DownloadsActivity.instance);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pictures, container, false);
        instance = this;
        // The list is static and shared by every instance, so it is cleared here until this
        // view's load fills it.
        pictures.clear();

        emptyView = view.findViewById(R.id.tvLoading);

        // Folder scanned by the load, rebuilt from the external storage root each time a view is
        // created.
        storiesPath = Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/";

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(5));


        // The scan runs in doInBackground and the list, adapter and grid are updated in
        // onPostExecute, so file access stays off the UI thread and views are touched only on it.
        new AsyncTask<Void, Void, Void>() {

            // What this load finds; it reaches the shared list only on the UI thread, so a load
            // that is still running when the view is recreated adds nothing twice.
            final ArrayList<Picture> found = new ArrayList<>();

            protected Void loadFiles(Void... params) {
                File files_path = new File(storiesPath);
                // listFiles returns null when the path is not a readable directory, which both
                // null checks below handle by leaving the result empty. The suffix test is case
                // sensitive, so a name ending in .JPG is skipped.
                File[] files_list = files_path.listFiles(new FileFilter() {
                    public boolean accept(File f) {
                        String name = f.getName();
                        return ((name.endsWith(".jpg")) || (name.endsWith(".png")) || (name.endsWith(".gif")));
                    }
                });


                if (files_list != null) {
                    // Sorts oldest first by modification time using Long.compareTo rather than
                    // subtraction; for example, times 100, 300, 200 sort to 100, 200, 300, and the
                    // reverse in showResults then gives 300, 200, 100.
                    Arrays.sort(files_list, new Comparator<File>() {
                        @Override
                        public int compare(File object1, File object2) {
                            return compareByModified(object1, object2);
                        }

                        public int compareByModified(File object1, File object2) {
                            return Long.valueOf(object1.lastModified()).compareTo(object2.lastModified());
                        }
                    });
                }

                if (files_list != null)
                    for (File file : files_list)
                        found.add(new Picture(file.getAbsolutePath()));
                return null;
            }

            protected void showResults(Void v) {
                // Clearing again before adding means only this load's files end up in the shared
                // list, even if the list was changed while the scan ran.
                pictures.clear();
                pictures.addAll(found);

                // Newest first
                if (!pictures.isEmpty()) {
                    Collections.reverse(pictures);
                }



                // A fresh adapter is built over the shared list on every load, and selection mode
                // starts at once so the menu actions can read selected paths.
                adapter = new PictureAdapter(getActivity(), pictures, true);
                adapter.startSelectionMode(-1, 0);

                // Three columns, built with the application context stored in onCreate.
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, (3));
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setHasFixedSize(true);

                recyclerView.setAdapter(adapter);
                updateEmptyView();
                super.onPostExecute(v);
            }

            @Override
            protected Void doInBackground(Void... params) {
                return loadFiles(params);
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


        // Only a successful result for request 215 resets the selection by leaving and re-entering
        // selection mode; the picture list is not rescanned here.
        if (requestCode == 215 && resultCode == Activity.RESULT_OK) {
           
                adapter.exitSelectionMode();
                adapter.startSelectionMode(-1, 0);
                updateEmptyView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requests the options menu so that onCreateOptionsMenu adds the save, lock and select-all
        // items.
        setHasOptionsMenu(true);
        context = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Activity activity = PicturesFragment2.this.getActivity();
        activity.getMenuInflater().inflate(R.menu.view_recents, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing can be selected before loading has built the adapter.
        if (adapter == null) {
            return super.onOptionsItemSelected(item);
        }

        // Each handled item breaks out to the super call at the end, except the empty-lock case,
        // which returns true after its toast.
        switch (item.getItemId()) {
            case R.id.item_download:
                ArrayList<String> selectedPhotos = adapter.getSelectedPaths();
                if (!selectedPhotos.isEmpty()) {
                    // Saving runs in its own task with the selected paths; its callback shows
                    // either the saved-folder message or a long error toast.
                    SavePicturesTask asyncTask =
                            new SavePicturesTask(getActivity(), selectedPhotos, new SaveCallback() {
                                @Override
                                public void onSaved() {
                                    AppUtils.showMessage(getActivity(),
                                            "Story Pictures(s) are saved in StoryPictures folder in gallery.");
                                }

                                @Override
                                public void onError(String msg) {
                                    Toast.makeText(getActivity(), "Error, Try again", Toast.LENGTH_LONG).show();
                                }

                            });
                    asyncTask.execute();
                } else {
                    Toast.makeText(getActivity(), "Please select atLeast one picture story", Toast.LENGTH_SHORT).show();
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
                // Delegates to the adapter; a later save or lock reads whatever the adapter then
                // reports as selected.
                adapter.selectAll();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // These lifecycle overrides only pass through to the superclass.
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
