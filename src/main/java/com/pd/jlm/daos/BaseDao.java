package com.pd.jlm.daos;

import android.content.Context;

/**
 * @description: "dao" base class.
 * <p>
 * Dao stands for "data access object".
 */
public abstract class BaseDao {

    protected DBSQLiteHelper dbHelper;

    public BaseDao(Context context) {
        // Each DAO builds its own helper, and every helper opens the same database file.
        dbHelper = new DBSQLiteHelper(context);
    }
}
