/*
 * Stand-in for the LiteSuits ORM library (com.litesuits.orm): a small object store over Android's
 * SQLiteDatabase with only the parts this app calls.
 */
package com.litesuits.orm.db.assit;

/** A query on the table of one entity class, with an optional WHERE clause. */
public class QueryBuilder<T> {

    private final Class<T> clazz;
    private final WhereBuilder whereBuilder = new WhereBuilder();

    public QueryBuilder(Class<T> clazz) {
        this.clazz = clazz;
    }

    public QueryBuilder<T> where(String where, Object... whereArgs) {
        whereBuilder.where(where, whereArgs);
        return this;
    }

    public Class<T> getQueryClass() {
        return clazz;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }
}
