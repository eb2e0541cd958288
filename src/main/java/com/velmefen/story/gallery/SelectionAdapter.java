/*
 * Keeps the item list, the set of selected items and a selection-mode flag. The holder sends each
 * tap either to onTap or to toggling, and each long press to onLongPress; subclasses override both
 * hooks. Every selection change calls a notify method, so the marks drawn in onBindViewHolder
 * follow the set. The list is shared with the subclasses, which remove from it directly.
 */
package com.velmefen.story.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velmefen.story.saver.free.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * What PictureAdapter and VideoAdapter share: a grid of files, each shown by its image and a mark
 * that shows while it is selected. In selection mode a tap toggles the item.
 */
abstract class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.Holder> {

    final Context context;
    final ArrayList<Picture> items;
    /**
     * Picture defines no equals or hashCode, so membership is by object identity: two Picture
     * objects with the same path count as different items.
     */
    private final HashSet<Picture> selected = new HashSet<>();
    boolean selectionMode;

    SelectionAdapter(Context context, ArrayList<Picture> items) {
        this.context = context;
        this.items = items;
    }

    /** The image that stands for the file at this path. */
    abstract Bitmap image(String path);

    /** A tap outside selection mode. */
    void onTap(int position) {
    }

    /** A long press. */
    void onLongPress(int position) {
    }

    /** Enters selection mode with the item at position selected, or none with -1. */
    public void startSelectionMode(int position, int unused) {
        selectionMode = true;
        if (position >= 0) {
            selected.add(items.get(position));
        }
        // Rebinds every cell so each mark matches the mode and the set.
        notifyDataSetChanged();
    }

    public void exitSelectionMode() {
        selectionMode = false;
        // Clearing here means the next entry into selection mode starts with nothing selected
        // apart from the item passed to it.
        selected.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        selected.addAll(items);
        notifyDataSetChanged();
    }

    public ArrayList<Picture> getSelectedItems() {
        // Walks items rather than the set, so the result keeps grid order. For example, selecting
        // item 2 and then item 0 returns item 0 followed by item 2.
        ArrayList<Picture> result = new ArrayList<>();
        for (Picture item : items) {
            if (selected.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (Picture item : getSelectedItems()) {
            paths.add(item.path);
        }
        return paths;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Picture item = items.get(position);
        holder.image.setImageBitmap(image(item.path));
        holder.selectedMark.setVisibility(selected.contains(item) ? View.VISIBLE : View.GONE);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final ImageView image;
        final View selectedMark;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            selectedMark = itemView.findViewById(R.id.selectedMark);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (!selectionMode) {
                onTap(position);
                return;
            }
            Picture item = items.get(position);
            // remove returns false when the item was not selected, and only then is it added, so
            // one tap flips its state.
            if (!selected.remove(item)) {
                selected.add(item);
            }
            notifyItemChanged(position);
        }

        @Override
        public boolean onLongClick(View v) {
            onLongPress(getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
