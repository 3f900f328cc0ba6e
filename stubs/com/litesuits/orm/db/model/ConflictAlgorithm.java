/*
 * Stand-in for the LiteSuits ORM library (com.litesuits.orm): a small object store over Android's
 * SQLiteDatabase with only the parts this app calls.
 */
package com.litesuits.orm.db.model;

import android.database.sqlite.SQLiteDatabase;

/** What SQLite does when a write hits a constraint. */
public enum ConflictAlgorithm {
    None(SQLiteDatabase.CONFLICT_NONE),
    Rollback(SQLiteDatabase.CONFLICT_ROLLBACK),
    Abort(SQLiteDatabase.CONFLICT_ABORT),
    Fail(SQLiteDatabase.CONFLICT_FAIL),
    Ignore(SQLiteDatabase.CONFLICT_IGNORE),
    Replace(SQLiteDatabase.CONFLICT_REPLACE);

    private final int sqliteValue;

    ConflictAlgorithm(int sqliteValue) {
        this.sqliteValue = sqliteValue;
    }

    public int getSqliteValue() {
        return sqliteValue;
    }
}
