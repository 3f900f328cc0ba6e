/*
 * Creates the SQLite database holding a single plugin_info table: one row per plugin, with device,
 * firmware, logo and plugin text columns and an integer progress.
 */
package com.pd.jlm.daos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @description: SQLiteOpenHelper for app.
 */
public class DBSQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "download_plugins.db";
    /**
     * Raising this number makes the platform run onUpgrade on existing databases.
     */
    private static final int DB_VERSION = 1;

    public DBSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE plugin_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id CHAR, device_type CHAR, device_model CHAR, device_name CHAR, nns_firmware_ver TEXT, nns_firmware_url TEXT, online_logo_url CHAR, offline_logo_url CHAR, plugin_url CHAR, plugin_version CHAR, plugin_desc CHAR, plugin_entrance CHAR, other1 CHAR, other2 CHAR, other3 CHAR, progress INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops all stored rows and rebuilds the table, so this statement and the
        // one in onCreate must stay identical.
        db.execSQL("DROP TABLE IF EXISTS plugin_info");
        db.execSQL("CREATE TABLE plugin_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id CHAR, device_type CHAR, device_model CHAR, device_name CHAR, nns_firmware_ver TEXT, nns_firmware_url TEXT, online_logo_url CHAR, offline_logo_url CHAR, plugin_url CHAR, plugin_version CHAR, plugin_desc CHAR, plugin_entrance CHAR, other1 CHAR, other2 CHAR, other3 CHAR, progress INTEGER)");
    }
}
