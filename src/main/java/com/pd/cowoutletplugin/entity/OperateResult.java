package com.pd.cowoutletplugin.entity;

/**
 * Public fields for an operation code, its int result and a success flag.
 */
public class OperateResult {
    public int operate;
    public int result;

    public boolean success;
}
