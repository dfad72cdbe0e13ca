/*
 * Gives Robolectric tests a media store provider, registered under MediaStore's authority by
 * install() and kept in memory as one list of rows for as long as that provider instance lives.
 * insert records a row and picks the file path, and the caller then writes the bytes through
 * openFile on the returned uri. query lists the rows back with each file's current size. Ids are
 * list positions plus one, so openFile and row uris rely on rows only ever being appended. update
 * and delete change nothing.
 */
package com.prironia.app.dtfix.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, which Robolectric doesn't have: files inserted into the audio or
 * video collection are written under external storage at their relative path and listed again
 * by query, all of a collection or the one row of a row's uri.
 */
public class MediaStoreHost extends ContentProvider {
    /**
     * Each row is a copy of the inserted values plus _ID, DATA (the file path), the final
     * DISPLAY_NAME and a "kind" key naming the collection; the row at index i has _ID i + 1.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    /**
     * Robolectric creates and registers a new provider on each call, so rows from an earlier
     * install are not carried over.
     */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String kind(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        // RELATIVE_PATH must be given: with "Music/" and the name "Song.mp3", the file is
        // <external storage>/Music/Song.mp3.
        File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        File file = new File(dir, name);
        // As on a device, a name already taken gets a number: "Song (1).mp3".
        int dot = name.lastIndexOf('.');
        // Only a file already on disk counts as taken, and insert creates none. Two inserts of
        // "Song.mp3" therefore both get the plain name unless the first file was written through
        // openFile in between; with Song.mp3 and Song (1).mp3 present, the loop stops at n = 2.
        for (int n = 1; file.exists(); n++) file = new File(dir, name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // Creates the folder only; the file appears when openFile opens it for writing, since a
        // mode such as "w" includes create.
        dir.mkdirs();
        row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put("kind", kind(uri));
        rows.add(row);
        // The returned id equals the new row's _ID: the third insert returns .../3.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Looks the row up by position, so id 3 gives rows.get(2); the row's collection is not
        // checked.
        File file = new File(rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.DATA));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The columns are fixed whatever projection is asked for. DURATION is always 0, and SIZE
        // is read from the file at query time, so a row written after insert shows its real
        // length.
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DURATION,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATA, MediaStore.Audio.AudioColumns.ARTIST};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Only the first selection argument is used, with its % wildcards removed, as a plain
        // substring of the path; the selection text is ignored. "%Music/%" keeps rows whose path
        // contains "Music/", and no arguments keeps every row.
        String part = args != null && args.length > 0 ? args[0].replace("%", "") : "";
        for (ContentValues row : rows) {
            File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
            if (!row.getAsString("kind").equals(kind(uri)) || !file.getPath().contains(part)) continue;
            // A row's own uri lists that row alone.
            if (uri.getPathSegments().size() > 3 && ContentUris.parseId(uri) != row.getAsLong(MediaStore.MediaColumns._ID)) continue;
            cursor.addRow(new Object[]{row.get(MediaStore.MediaColumns._ID), row.get(MediaStore.MediaColumns.DISPLAY_NAME), 0,
                    file.length(), file.getPath(), row.get(MediaStore.Audio.AudioColumns.ARTIST)});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Reports one row changed but stores nothing, so an update never shows in a later query.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
