/*
 * Stand-in for the LiteSuits ORM library (com.litesuits.orm): a small object store over Android's
 * SQLiteDatabase with only the parts this app calls.
 */
package com.litesuits.orm.db.assit;

/** A WHERE clause with "?" placeholders and the values bound to them. */
public class WhereBuilder {

    private String where;
    private Object[] whereArgs;

    public static WhereBuilder create() {
        return new WhereBuilder();
    }

    public WhereBuilder where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public String getWhere() {
        return where;
    }

    public String[] getArgs() {
        if (whereArgs == null) {
            return null;
        }
        String[] args = new String[whereArgs.length];
        for (int i = 0; i < whereArgs.length; i++) {
            args[i] = whereArgs[i] == null ? null : String.valueOf(whereArgs[i]);
        }
        return args;
    }
}
