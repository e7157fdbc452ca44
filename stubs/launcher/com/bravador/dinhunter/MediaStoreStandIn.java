/*
 * Stand-in for the device's MediaStore, registered by the host: an inserted image is a file at its
 * RELATIVE_PATH (a public directory, then a folder) and DISPLAY_NAME, which openFile writes.
 */
package com.bravador.dinhunter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each inserted item's file in a map keyed by its Uri, with ids counted from the map's size
 * plus one.
 */
public class MediaStoreStandIn extends ContentProvider {

    private final Map<Uri, File> files = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] path = values.getAsString(MediaStore.Images.Media.RELATIVE_PATH).split("/", 2);
        File directory = new File(Environment.getExternalStoragePublicDirectory(path[0]), path.length > 1 ? path[1] : "");
        directory.mkdirs();
        Uri item = ContentUris.withAppendedId(uri, files.size() + 1);
        files.put(item, new File(directory, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)));
        return item;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return files.containsKey(uri) ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = files.remove(uri);
        return file != null && file.delete() ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns null, where the real MediaStore answers a query with a cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }
}
