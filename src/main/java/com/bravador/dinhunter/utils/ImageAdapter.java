/*
 * The screenshot gallery's adapter over one folder: update re-reads the folder's files, sorted by
 * name, and each item shows its picture. An empty folder still shows one item, the no-photos text,
 * while isEmpty stays true so that a tap on it opens nothing.
 */
package com.bravador.dinhunter.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravador.dinhunter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private final Context context;
    private final File directory;
    private final List<File> pictures = new ArrayList<>();

    public ImageAdapter(Context context, File directory) {
        this.context = context;
        this.directory = directory;
    }

    public void update() {
        pictures.clear();
        final File[] files = directory.listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            pictures.addAll(Arrays.asList(files));
        }
    }

    @Override
    public boolean isEmpty() {
        return pictures.isEmpty();
    }

    @Override
    public int getCount() {
        return Math.max(pictures.size(), 1);
    }

    @Override
    public Object getItem(int position) {
        return pictures.isEmpty() ? null : pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (pictures.isEmpty()) {
            final TextView text = new TextView(context);
            text.setText(R.string.noPhotos);
            return text;
        }
        final ImageView image = new ImageView(context);
        image.setLayoutParams(new Gallery.LayoutParams(
                Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(BitmapFactory.decodeFile(pictures.get(position).getPath()));
        return image;
    }
}
