/*
 * Device type codes exposed as a short through num(); phone uses 100, the rest 0 to 3.
 */
package com.pd.cowoutletplugin.entity;

public enum  DeviceType {

	undefine(0), socket(1), curtain(2), microwave(3), phone(100);
	private int value;

	private DeviceType(int value) { //必须是private的，否则编译错误
		this.value = value;
	}

	public short num() {
		return (short) value;
	}

}
