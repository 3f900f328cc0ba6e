/*
 * Packs a timer into a fixed 58-byte body using the F-suffixed DataHelper converters. Its fields
 * are wider than in CmdSetTimer: an 8-byte carry, a 4-byte number, a 2-byte on/off, a 4-byte week,
 * a 4-byte lasttime, a 32-byte mark and a 4-byte disable. The class has no setters or constructor,
 * so getBytes encodes whatever values the fields hold.
 */
package com.pd.plugin.jlm.protocol;

import com.pd.plugin.jlm.util.DataHelper;
import com.pd.cowoutletplugin.util.StringUtils;

public class CmdSetTimerEntity {
    private long carry;
    private int number;
    private short onoff;
    private int week;
    private int lasttime;
    private String mark;
    private int disable;

    
	public long getCarry() {
		return carry;
	}

	public int getNumber() {
		return number;
	}

	public short getOnoff() {
		return onoff;
	}

	public int getWeek() {
		return week;
	}

	public int getLasttime() {
		return lasttime;
	}

	public String getMark() {
		return mark;
	}

	public int getDisable() {
		return disable;
	}
	
	public byte[] getBytes(){
		byte[] timer_arr = new byte[SIZE];
		byte[] carry_byte = DataHelper.longToBytes(getCarry());
		System.arraycopy(carry_byte, 0, timer_arr, 0, 8);
		byte[] number_byte = DataHelper.intToBytesF(getNumber());
		System.arraycopy(number_byte, 0, timer_arr, 8, 4);
		byte[] onoff_byte = DataHelper.shortToBytesF(getOnoff());
		System.arraycopy(onoff_byte, 0, timer_arr, 12, 2);
		byte[] weeks = DataHelper.intToBytesF(getWeek());
		System.arraycopy(weeks, 0, timer_arr, 14, 4);
		int lastTime = getLasttime();
		byte[] lasttime_byte = DataHelper.intToBytesF(lastTime);
		System.arraycopy(lasttime_byte, 0, timer_arr, 18, 4);
		byte[] mark_byte = StringUtils.string2Bytes(getMark());
		// Exactly 32 bytes are copied, so string2Bytes must return at least 32 bytes or arraycopy
		// throws IndexOutOfBoundsException.
		System.arraycopy(mark_byte, 0, timer_arr, 22, 32);
		byte[] disable_byte = DataHelper.intToBytesF(getDisable());
		System.arraycopy(disable_byte, 0, timer_arr, 54, 4);
		return timer_arr;
	}
	
	@Override
	public String toString() {
		return "CmdSetTimerEntity [carry=" + carry + ", number=" + number
				+ ", onoff=" + onoff + ", week=" + week + ", lasttime="
				+ lasttime + ", mark=" + mark + ", disable=" + disable + "]";
	}

	/**
	 * 8 + 4 + 2 + 4 + 4 + 32 + 4 = 58.
	 */
	public static final int SIZE = 58;

}
