package com.pd.jlm.daos;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.impl.CascadeSQLiteImpl;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.List;

/**
 * @description: LiteOrm Helper for app.
 * <p>
 * LiteOrm operation DataBase with SQLite.
 */
public class PluginDBManager {
    public static PluginDBManager instance;
    private LiteOrm liteOrm;
    /**
     * This file is separate from download_plugins.db, which DBSQLiteHelper uses.
     */
    private static final String DB_NAME = "liteorm.db";

    private PluginDBManager(Context context) {
        liteOrm = CascadeSQLiteImpl.newSingleInstance(context, DB_NAME);
        liteOrm.setDebugged(false);
    }

    /**
     * @param context
     * @return
     */
    public static PluginDBManager getInstance(Context context) {
        // Only the first call's context builds the manager. Contexts passed in later calls are
        // ignored.
        if (instance == null) {
            instance = new PluginDBManager(context);
        }
        return instance;
    }

    /**
     * Insert an entity object to database.
     *
     * @param entity
     */
    public <T> void insertEntity(T entity) {
        liteOrm.cascade().save(entity);
    }

    /**
     * Insert an collection object to database.
     *
     * @param list
     */
    public <T> void insertCollection(List<T> list) {
        liteOrm.cascade().save(list);
    }

    /**
     * Query all entity objects from database.
     *
     * @param cla
     * @return
     */
    public <T> List<T> getQueryAll(Class<T> cla) {
        return liteOrm.cascade().query(cla);
    }

    /**
     * Query some entity objects accordding where clause.
     *
     * @param cla
     * @param where
     * @param condition
     * @return
     */
    public <T> List<T> getQueryByWhere(Class<T> cla, String where, String[] condition) {
        // "=?" is appended to the column name, so where must be one column and condition must hold
        // one value. For example, "product_id" with {"x"} becomes product_id=? bound to x.
        return liteOrm.query(new QueryBuilder<T>(cla).where(where + "=?", condition));
    }

    /**
     * Delete some entity objects accordding where clause.
     *
     * @param cla
     * @param where
     * @param condition
     */
    public <T> void deleteWhere(Class<T> cla, String where, String[] condition) {
        // This uses the same single-column equality as getQueryByWhere. Unlike deleteAll, it does
        // not go through cascade().
        liteOrm.delete(cla, WhereBuilder.create().where(where + "=?", condition));
    }

    /**
     * Delete all entity objects from database.
     *
     * @param cla
     */
    public <T> void deleteAll(Class<T> cla) {
        liteOrm.cascade().deleteAll(cla);
    }

    /**
     * Update an entity object.
     *
     * @param t
     */
    public <T> void update(T t) {
        // On a constraint conflict, Replace removes the existing row and writes this one.
        liteOrm.cascade().update(t, ConflictAlgorithm.Replace);
    }

    /**
     * Update some entity objects.
     *
     * @param dataList
     */
    public <T> void updateALL(List<T> dataList) {
        liteOrm.cascade().update(dataList);
    }
}
