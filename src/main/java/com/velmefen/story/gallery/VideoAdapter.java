/*
 * Adds play and long-press callbacks to the shared selection grid and shows each file as a decoded
 * video thumbnail. It also removes items from the list it shares with the base class.
 */
package com.velmefen.story.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.util.ArrayList;

/** The grid of videos: each shows a thumbnail; a tap plays it and a long press offers actions. */
public class VideoAdapter extends SelectionAdapter {

    public interface OnVideoClickListener {
        void playVideo(int position);
    }

    public interface OnVideoLongClickListener {
        void onVideoLongClick(int position);
    }

    private OnVideoClickListener clickListener;
    private OnVideoLongClickListener longClickListener;

    public VideoAdapter(Context context, ArrayList<Picture> videos) {
        super(context, videos);
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        clickListener = listener;
    }

    public void setOnVideoLongClickListener(OnVideoLongClickListener listener) {
        longClickListener = listener;
    }

    public void removeItem(int position) {
        // Removes the item from the list shared with the caller and tells the grid which single
        // position went away.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void removeItems(ArrayList<Picture> videos) {
        // removeAll matches by equals, which Picture leaves to identity, so only the same objects
        // as in this list are removed.
        items.removeAll(videos);
        notifyDataSetChanged();
    }

    @Override
    Bitmap image(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    @Override
    void onTap(int position) {
        // With no listener set, a tap outside selection mode does nothing.
        if (clickListener != null) {
            clickListener.playVideo(position);
        }
    }

    @Override
    void onLongPress(int position) {
        if (longClickListener != null) {
            longClickListener.onVideoLongClick(position);
        }
    }
}
