/*
 * Pairs an index with an onoff flag.
 */
package com.pd.plugin.jlm.entity;

/**
 * 测试开关.
 */
public class TestOnOffResult {
	public int index;
	public boolean onoff;
}
