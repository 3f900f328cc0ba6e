package com.pd.plugin.jlm.entity;

/**
 * 操作结果.
 */
public class OperateResult {
    /** 错误码 */
    public int result;
    /** 操作 */
    public int operate;
    /** 是否成功 */
    public boolean success;
}
