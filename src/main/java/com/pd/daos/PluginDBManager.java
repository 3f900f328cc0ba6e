/*
 * Wraps one LiteOrm database, liteorm.db, behind a lazily created singleton and exposes generic
 * save, query, delete and update calls. Most calls go through the cascade view, so related
 * entities are saved, updated or deleted together with the root object. The field-based query and
 * delete use the plain view instead.
 */
package com.pd.daos;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.impl.CascadeSQLiteImpl;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.List;

public class PluginDBManager {

    private static final String DB_NAME = "liteorm.db";
    public static PluginDBManager instance;
    private LiteOrm liteOrm;

    private PluginDBManager(Context context) {
        liteOrm = CascadeSQLiteImpl.newSingleInstance(context, DB_NAME);
        liteOrm.setDebugged(false);
    }

    public static PluginDBManager getInstance(Context context) {
        // The context passed on the first call is the one kept, and contexts passed on later calls
        // are ignored.
        if (instance == null) {
            instance = new PluginDBManager(context);
        }
        return instance;
    }

    /**
     * 插入数据
     */
    public <T> void insertEntity(T t) {
        liteOrm.cascade().save(t);
    }

    /**
     * 插入集合
     */
    public <T> void insertCollection(List<T> list) {
        liteOrm.cascade().save(list);
    }

    /**
     * 根据类查找所有的数据
     */
    public <T> List<T> getQueryAll(Class<T> cla) {
        return liteOrm.cascade().query(cla);
    }

    /**
     * 根据条件查找数据
     */
    public <T> List<T> getQueryByWhere(Class<T> cla, String field, String[] values) {
        // field is placed into the SQL as "field=?", so it must be a column name, and values are
        // bound to the placeholder.
        return liteOrm.query(new QueryBuilder<T>(cla).where(field + "=?", values));
    }

    /**
     * 根据条件删除相应的数据
     */
    public <T> void deleteWhere(Class<T> cla, String field, String[] values) {
        liteOrm.delete(cla, WhereBuilder.create().where(field + "=?", values));
    }

    /**
     * 删除某个对象的数据
     */
    public <T> void deleteAll(Class<T> cla) {
        liteOrm.cascade().deleteAll(cla);
    }

    /**
     * 更新
     */
    public <T> void update(T t) {
        // A row that conflicts on a unique constraint is replaced instead of making the update
        // fail.
        liteOrm.cascade().update(t, ConflictAlgorithm.Replace);
    }

    /**
     * update all
     */
    public <T> void updateALL(List<T> list) {
        liteOrm.cascade().update(list);
    }
}
