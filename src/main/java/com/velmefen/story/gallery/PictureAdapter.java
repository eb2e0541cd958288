package com.velmefen.story.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

/** The grid of status pictures. */
public class PictureAdapter extends SelectionAdapter {

    public PictureAdapter(Context context, ArrayList<Picture> pictures, boolean unused) {
        super(context, pictures);
    }

    @Override
    Bitmap image(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A grid cell is a fraction of the screen, so a quarter of the size is enough.
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(path, options);
    }
}
