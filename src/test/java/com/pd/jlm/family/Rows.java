/*
 * Serves a system content provider, such as the address book or the gallery, from an in-memory
 * SQLite table named "rows". Tests register it with at() and seed it with add(), then read it back
 * with count() and file(). onCreate must have run before at() creates the table, and
 * Robolectric.setupContentProvider runs it. insert adds any column it has not seen yet, so writers
 * may use columns that at() never declared. call turns a media-scan path into a new row and
 * returns that row's URI. openFile serves either the row's _data file or a file named after its
 * _id in a cache directory private to this instance.
 */
package com.pd.jlm.family;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

/**
 * A system content provider for a run (the address book, the gallery): one SQLite table of the
 * columns the app reads; an item URI ending in a number is its _id row.
 */
public class Rows extends ContentProvider {

    /**
     * An in-memory database, so a provider's rows last only as long as the instance that holds
     * them.
     */
    private SQLiteDatabase db;
    /**
     * Holds the files of rows that have no _data path; identityHashCode keeps two providers in one
     * run from sharing this directory.
     */
    private File dir;

    /** Registers a provider under the authority with a table of these columns and _id. */
    static Rows at(String authority, String... columns) {
        Rows rows = Robolectric.setupContentProvider(Rows.class, authority);
        // The column names are joined with " TEXT, " and one more " TEXT" is appended, so columns
        // (a, b) become "a TEXT, b TEXT" after the _id key.
        rows.db.execSQL("CREATE TABLE rows (_id INTEGER PRIMARY KEY, " + TextUtils.join(" TEXT, ", columns) + " TEXT)");
        return rows;
    }

    Rows add(ContentValues values) {
        // Returns this so that seeding calls can be chained.
        db.insert("rows", null, values);
        return this;
    }

    int count() {
        return (int) android.database.DatabaseUtils.queryNumEntries(db, "rows");
    }

    /** The file that holds an item's content: its _data path, if it has one. */
    File file(long id) {
        // Uses the row's non-null _data path when it has one; otherwise it falls back to the file
        // named by the id in dir, so id 1 without _data gives dir/1.
        try (Cursor c = db.rawQuery("SELECT * FROM rows WHERE _id = ?", new String[] {String.valueOf(id)})) {
            int data = c.getColumnIndex("_data");
            if (c.moveToFirst() && data >= 0 && c.getString(data) != null) {
                return new File(c.getString(data));
            }
        }
        return new File(dir, String.valueOf(id));
    }

    /** The media scanner's call: a file becomes an item, whose URI is returned. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ContentValues v = new ContentValues();
        v.put("_data", arg);
        Bundle out = new Bundle();
        // The path becomes the _data of a new row inserted under the media authority's
        // external/file URI, and the reply carries the URI ending in the new row id.
        out.putParcelable(Intent.EXTRA_STREAM, insert(Uri.parse("content://" + MediaStore.AUTHORITY + "/external/file"), v));
        return out;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        dir = new File(getContext().getCacheDir(), "rows" + System.identityHashCode(this));
        dir.mkdirs();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // A URI whose last segment is all digits and comes with no selection is read as an item
        // URI, so ".../2" queries _id = 2 and gives an empty cursor when no such row exists.
        if (selection == null && TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            selection = "_id = ?";
            args = new String[] {uri.getLastPathSegment()};
        }
        return db.query("rows", projection, selection, args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Each key is checked against the columns of an empty query, and a missing column is added
        // without a type, which SQLite accepts.
        for (String key : values.keySet()) {
            Cursor c = db.rawQuery("SELECT * FROM rows LIMIT 0", null);
            if (c.getColumnIndex(key) < 0) {
                db.execSQL("ALTER TABLE rows ADD COLUMN " + key);
            }
            c.close();
        }
        // The new row id is appended to the given URI, so the first insert into an empty table
        // returns ".../1".
        return ContentUris.withAppendedId(uri, db.insert("rows", null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The trailing id picks the file through file(), and the mode string such as "r" or "w" is
        // converted to ParcelFileDescriptor flags.
        return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The URI is ignored, and the selection applies to the whole table.
        return db.delete("rows", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The URI is ignored here as well, and the selection picks the rows to update.
        return db.update("rows", values, selection, args);
    }
}
