/*
 * Stand-in for the LiteSuits ORM library (com.litesuits.orm): a small object store over Android's
 * SQLiteDatabase with only the parts this app calls.
 */
package com.litesuits.orm.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.litesuits.orm.log.OrmLog;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cascading implementation: an entity is stored with the entities its @Mapping fields refer to.
 * A OneToMany or ManyToOne relation between tables A (one) and B (many) is kept in the mapping
 * table "mapping_A_B" (one_id, many_id). Every value goes into the SQL as a parameter.
 */
public class CascadeSQLiteImpl extends LiteOrm {

    private static final String TAG = "LiteOrm";
    private static final Map<String, CascadeSQLiteImpl> INSTANCES = new HashMap<String, CascadeSQLiteImpl>();

    private final SQLiteDatabase db;
    private final Set<String> checkedTables = new HashSet<String>();

    private CascadeSQLiteImpl(Context context, String dbName) {
        db = context.getApplicationContext() != null
                ? context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)
                : context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    /** One instance per database file. */
    public static synchronized LiteOrm newSingleInstance(Context context, String dbName) {
        // In LiteOrm, newSingleInstance is declared on LiteOrm and gives a non-cascading instance;
        // here it returns this cascading class.
        String file = context.getDatabasePath(dbName).getPath();
        CascadeSQLiteImpl orm = INSTANCES.get(file);
        if (orm == null) {
            orm = new CascadeSQLiteImpl(context, dbName);
            INSTANCES.put(file, orm);
        }
        return orm;
    }

    @Override
    public LiteOrm cascade() {
        return this;
    }

    // ------------------------------------------------------------------ entity description

    private static String tableOf(Class<?> clazz) {
        Table t = clazz.getAnnotation(Table.class);
        return t != null ? t.value() : clazz.getSimpleName();
    }

    private static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Field primaryKeyOf(Class<?> clazz) {
        for (Field f : fieldsOf(clazz)) {
            if (f.getAnnotation(PrimaryKey.class) != null) {
                return f;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey field");
    }

    private static String columnOf(Field f) {
        Column c = f.getAnnotation(Column.class);
        return c != null ? c.value() : f.getName();
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    /** The plain columns (not the primary key, not mappings) of a class. */
    private static List<Field> columnsOf(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : fieldsOf(clazz)) {
            if (f.getAnnotation(PrimaryKey.class) == null && f.getAnnotation(Mapping.class) == null
                    && sqlType(f.getType()) != null) {
                list.add(f);
            }
        }
        return list;
    }

    private static List<Field> mappingsOf(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : fieldsOf(clazz)) {
            if (f.getAnnotation(Mapping.class) != null) {
                list.add(f);
            }
        }
        return list;
    }

    /** The entity class a mapping field refers to: the field type, its array component, or its collection element. */
    private static Class<?> targetOf(Field f) {
        Class<?> type = f.getType();
        if (type.isArray()) {
            return type.getComponentType();
        }
        if (Collection.class.isAssignableFrom(type)) {
            Type g = f.getGenericType();
            if (g instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) g).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
            throw new IllegalArgumentException("mapping collection without element type: " + f);
        }
        return type;
    }

    private static String mappingTable(String oneTable, String manyTable) {
        return "mapping_" + oneTable + "_" + manyTable;
    }

    private void checkTable(Class<?> clazz) {
        String table = tableOf(clazz);
        if (checkedTables.contains(table)) {
            return;
        }
        Field pk = primaryKeyOf(clazz);
        PrimaryKey pkA = pk.getAnnotation(PrimaryKey.class);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (")
                .append(columnOf(pk)).append(' ').append(sqlType(pk.getType())).append(" PRIMARY KEY");
        if (pkA.value() == AssignType.AUTO_INCREMENT) {
            sql.append(" AUTOINCREMENT");
        }
        List<Field> columns = columnsOf(clazz);
        for (Field f : columns) {
            sql.append(", ").append(columnOf(f)).append(' ').append(sqlType(f.getType()));
        }
        sql.append(')');
        execSQL(sql.toString());
        // columns added to the class after the table was made
        Set<String> existing = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                existing.add(c.getString(c.getColumnIndex("name")));
            }
        } finally {
            c.close();
        }
        for (Field f : columns) {
            if (!existing.contains(columnOf(f))) {
                execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnOf(f) + " " + sqlType(f.getType()));
            }
        }
        checkedTables.add(table);
        for (Field f : mappingsOf(clazz)) {
            String one;
            String many;
            if (f.getAnnotation(Mapping.class).value() == Mapping.Relation.OneToMany) {
                one = table;
                many = tableOf(targetOf(f));
            } else {
                one = tableOf(targetOf(f));
                many = table;
            }
            execSQL("CREATE TABLE IF NOT EXISTS " + mappingTable(one, many)
                    + " (one_id INTEGER, many_id INTEGER, UNIQUE(one_id, many_id))");
        }
    }

    private void execSQL(String sql) {
        if (debugged) {
            OrmLog.d(TAG, sql);
        }
        db.execSQL(sql);
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static long idOf(Object entity) {
        Object v = get(primaryKeyOf(entity.getClass()), entity);
        return v == null ? 0 : ((Number) v).longValue();
    }

    private static void setId(Object entity, long id) {
        Field pk = primaryKeyOf(entity.getClass());
        Class<?> t = pk.getType();
        if (t == int.class || t == Integer.class) {
            set(pk, entity, (int) id);
        } else {
            set(pk, entity, id);
        }
    }

    private static void putValue(ContentValues cv, String column, Object v) {
        if (v == null) {
            cv.putNull(column);
        } else if (v instanceof Boolean) {
            cv.put(column, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            cv.put(column, ((Number) v).longValue());
        } else if (v instanceof Float || v instanceof Double) {
            cv.put(column, ((Number) v).doubleValue());
        } else if (v instanceof byte[]) {
            cv.put(column, (byte[]) v);
        } else {
            cv.put(column, String.valueOf(v));
        }
    }

    private static Object readValue(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) {
            if (t.isPrimitive()) {
                return t == boolean.class ? Boolean.FALSE : t == char.class ? Character.valueOf('\0')
                        : defaultOf(t);
            }
            return null;
        }
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            return s.isEmpty() ? '\0' : s.charAt(0);
        }
        if (t == byte[].class) return c.getBlob(i);
        return c.getString(i);
    }

    private static Object defaultOf(Class<?> t) {
        if (t == boolean.class) return false;
        if (t == char.class) return '\0';
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        if (t == int.class) return 0;
        return null;
    }

    /** A new entity: the no-argument constructor, else the shortest one given default values. */
    private static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<?> best = null;
            for (Constructor<?> c : clazz.getDeclaredConstructors()) {
                if (best == null || c.getParameterTypes().length < best.getParameterTypes().length) {
                    best = c;
                }
            }
            best.setAccessible(true);
            Class<?>[] types = best.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = defaultOf(types[i]);
            }
            return clazz.cast(best.newInstance(args));
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + clazz.getName(), e);
        }
    }

    // ------------------------------------------------------------------ save

    private long saveOne(Object entity, int conflict, Map<Object, Long> saved) {
        Long done = saved.get(entity);
        if (done != null) {
            return done;
        }
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        String table = tableOf(clazz);
        Field pk = primaryKeyOf(clazz);
        ContentValues cv = new ContentValues();
        long id = idOf(entity);
        if (id != 0 || pk.getAnnotation(PrimaryKey.class).value() == AssignType.BY_MYSELF) {
            putValue(cv, columnOf(pk), get(pk, entity));
        }
        for (Field f : columnsOf(clazz)) {
            putValue(cv, columnOf(f), get(f, entity));
        }
        long rowId = db.insertWithOnConflict(table, null, cv, conflict);
        if (rowId == -1) {
            return -1;
        }
        if (id == 0) {
            id = rowId;
            setId(entity, id);
        }
        saved.put(entity, id);
        // the entities this one maps to
        for (Field f : mappingsOf(clazz)) {
            Object value = get(f, entity);
            Class<?> target = targetOf(f);
            checkTable(target);
            if (f.getAnnotation(Mapping.class).value() == Mapping.Relation.OneToMany) {
                String mt = mappingTable(table, tableOf(target));
                db.delete(mt, "one_id=?", new String[]{String.valueOf(id)});
                for (Object child : elementsOf(value)) {
                    long childId = saveOne(child, conflict, saved);
                    insertMapping(mt, id, childId);
                }
            } else if (value != null) {
                String mt = mappingTable(tableOf(target), table);
                db.delete(mt, "many_id=?", new String[]{String.valueOf(id)});
                long parentId = saveOne(value, conflict, saved);
                insertMapping(mt, parentId, id);
            }
        }
        return id;
    }

    private void insertMapping(String mt, long oneId, long manyId) {
        ContentValues cv = new ContentValues();
        cv.put("one_id", oneId);
        cv.put("many_id", manyId);
        db.insertWithOnConflict(mt, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private static List<Object> elementsOf(Object value) {
        List<Object> list = new ArrayList<Object>();
        if (value == null) {
            return list;
        }
        if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                Object o = Array.get(value, i);
                if (o != null) {
                    list.add(o);
                }
            }
        } else if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                if (o != null) {
                    list.add(o);
                }
            }
        }
        return list;
    }

    private long saveInTransaction(Object entity, int conflict) {
        db.beginTransaction();
        try {
            long id = saveOne(entity, conflict, new IdentityHashMap<Object, Long>());
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized long save(Object entity) {
        return saveInTransaction(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized <T> int save(Collection<T> collection) {
        int n = 0;
        for (T t : collection) {
            if (save(t) != -1) {
                n++;
            }
        }
        return n;
    }

    @Override
    public synchronized int update(Object entity, ConflictAlgorithm conflictAlgorithm) {
        // The entity is inserted with the chosen conflict algorithm, so a row that does not exist
        // yet is created and counted as 1. LiteOrm's update runs an UPDATE on the primary key and
        // leaves absent rows alone.
        return saveInTransaction(entity, conflictAlgorithm.getSqliteValue()) == -1 ? 0 : 1;
    }

    @Override
    public synchronized <T> int update(Collection<T> collection) {
        int n = 0;
        for (T t : collection) {
            n += update(t, ConflictAlgorithm.Replace);
        }
        return n;
    }

    // ------------------------------------------------------------------ query

    private <T> List<T> queryWhere(Class<T> clazz, String where, String[] args, Map<String, Object> loaded) {
        checkTable(clazz);
        String table = tableOf(clazz);
        List<T> result = new ArrayList<T>();
        Field pk = primaryKeyOf(clazz);
        List<Field> columns = columnsOf(clazz);
        Cursor c = db.query(table, null, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex(columnOf(pk)));
                String key = table + "#" + id;
                Object cached = loaded.get(key);
                if (cached != null) {
                    result.add(clazz.cast(cached));
                    continue;
                }
                T entity = newInstance(clazz);
                setId(entity, id);
                for (Field f : columns) {
                    int i = c.getColumnIndex(columnOf(f));
                    if (i >= 0) {
                        set(f, entity, readValue(c, i, f.getType()));
                    }
                }
                loaded.put(key, entity);
                result.add(entity);
            }
        } finally {
            c.close();
        }
        for (T entity : result) {
            fillMappings(entity, loaded);
        }
        return result;
    }

    private final Set<Object> filling = java.util.Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    private void fillMappings(Object entity, Map<String, Object> loaded) {
        if (!filling.add(entity)) {
            return;
        }
        Class<?> clazz = entity.getClass();
        String table = tableOf(clazz);
        String id = String.valueOf(idOf(entity));
        for (Field f : mappingsOf(clazz)) {
            Class<?> target = targetOf(f);
            checkTable(target);
            String targetTable = tableOf(target);
            String targetPk = columnOf(primaryKeyOf(target));
            if (f.getAnnotation(Mapping.class).value() == Mapping.Relation.OneToMany) {
                List<?> children = queryWhere(target, targetPk + " IN (SELECT many_id FROM "
                        + mappingTable(table, targetTable) + " WHERE one_id=?)", new String[]{id}, loaded);
                if (f.getType().isArray()) {
                    Object arr = Array.newInstance(target, children.size());
                    for (int i = 0; i < children.size(); i++) {
                        Array.set(arr, i, children.get(i));
                    }
                    set(f, entity, arr);
                } else if (f.getType().isAssignableFrom(ArrayList.class)) {
                    set(f, entity, new ArrayList<Object>(children));
                } else {
                    set(f, entity, new HashSet<Object>(children));
                }
            } else {
                List<?> parents = queryWhere(target, targetPk + " IN (SELECT one_id FROM "
                        + mappingTable(targetTable, table) + " WHERE many_id=?)", new String[]{id}, loaded);
                set(f, entity, parents.isEmpty() ? null : parents.get(0));
            }
        }
        filling.remove(entity);
    }

    @Override
    public synchronized <T> List<T> query(Class<T> clazz) {
        return queryWhere(clazz, null, null, new HashMap<String, Object>());
    }

    @Override
    public synchronized <T> List<T> query(QueryBuilder<T> builder) {
        WhereBuilder w = builder.getWhereBuilder();
        return queryWhere(builder.getQueryClass(), w.getWhere(), w.getArgs(), new HashMap<String, Object>());
    }

    // ------------------------------------------------------------------ delete

    /** Deletes the rows that match, the entities they own (OneToMany) and their mapping rows. */
    private int deleteWhere(Class<?> clazz, String where, String[] args) {
        checkTable(clazz);
        String table = tableOf(clazz);
        String pk = columnOf(primaryKeyOf(clazz));
        List<String> ids = new ArrayList<String>();
        Cursor c = db.query(table, new String[]{pk}, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                ids.add(String.valueOf(c.getLong(0)));
            }
        } finally {
            c.close();
        }
        for (String id : ids) {
            for (Field f : mappingsOf(clazz)) {
                Class<?> target = targetOf(f);
                checkTable(target);
                String targetTable = tableOf(target);
                if (f.getAnnotation(Mapping.class).value() == Mapping.Relation.OneToMany) {
                    String mt = mappingTable(table, targetTable);
                    deleteWhere(target, columnOf(primaryKeyOf(target)) + " IN (SELECT many_id FROM "
                            + mt + " WHERE one_id=?)", new String[]{id});
                    db.delete(mt, "one_id=?", new String[]{id});
                } else {
                    db.delete(mappingTable(targetTable, table), "many_id=?", new String[]{id});
                }
            }
            db.delete(table, pk + "=?", new String[]{id});
        }
        return ids.size();
    }

    @Override
    public synchronized <T> int deleteAll(Class<T> clazz) {
        db.beginTransaction();
        try {
            int n = deleteWhere(clazz, null, null);
            db.setTransactionSuccessful();
            return n;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized <T> int delete(Class<T> clazz, WhereBuilder where) {
        db.beginTransaction();
        try {
            int n = deleteWhere(clazz, where.getWhere(), where.getArgs());
            db.setTransactionSuccessful();
            return n;
        } finally {
            db.endTransaction();
        }
    }
}
