/*
 * Stand-in for the LiteSuits ORM library (com.litesuits.orm): a small object store over Android's
 * SQLiteDatabase with only the parts this app calls.
 */
package com.litesuits.orm;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.Collection;
import java.util.List;

/** The ORM entry point. Entities are stored in tables named by @Table, one column per field. */
public abstract class LiteOrm {

    protected boolean debugged;

    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    /** The interface that also writes, reads and deletes the entities an object maps to. */
    public abstract LiteOrm cascade();

    public abstract long save(Object entity);

    public abstract <T> int save(Collection<T> collection);

    public abstract <T> List<T> query(Class<T> clazz);

    public abstract <T> List<T> query(QueryBuilder<T> builder);

    public abstract int update(Object entity, ConflictAlgorithm conflictAlgorithm);

    public abstract <T> int update(Collection<T> collection);

    public abstract <T> int deleteAll(Class<T> clazz);

    public abstract <T> int delete(Class<T> clazz, WhereBuilder where);
}
