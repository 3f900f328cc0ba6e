package com.pd.jlm.daos;

import android.content.Context;

/**
 * @description: "Dao" subclass.
 * <p>
 * Dao stands for "data access object".
 */
public class PluginDao extends BaseDao {

    /**
     * Adds nothing to BaseDao. Each instance opens its own helper.
     */
    public PluginDao(Context context) {
        super(context);
    }
}
