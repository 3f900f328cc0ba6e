/*
 * Packs a timer entry into a 58-byte block in the field order given by the class comment. The int
 * and short fields use the DataHelper conversions ending in F, and the mark uses
 * StringUtils.string2Bytes. Fields are written at offsets 0, 8, 12, 14, 18, 22 and 54, each after
 * the previous one through a running index. Values are read only through the getters, so the
 * encoded block reflects the current field values.
 */
package com.pd.cowoutletplugin.protocol;

import com.pd.plugin.jlm.util.DataHelper;
import com.pd.cowoutletplugin.util.StringUtils;

/**
 * RESERVE:long carry 8 RESET:int number 4 RESET:short onoff 2 RESET:int week 4
 * RESET: int lasttime 4 RESET:char mark[32] 32 RESET:int disable 4 TOTAL LENGTH
 * : 58
 *
 * */
public class CmdSetTimerEntity {
	private long carry;
	private int number;
	private short onoff;
	private int week;
	private int lasttime;
	private String mark;
	private int disable;

	/**
	 * 8 + 4 + 2 + 4 + 4 + 32 + 4 = 58, matching the layout in the class comment.
	 */
	public static final int SIZE = 58;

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

	public byte[] getBytes() {
		byte[] bytes = new byte[SIZE];
		int index = 0;
		byte[] carryb = DataHelper.longToBytes(this.getCarry());
		System.arraycopy(carryb, 0, bytes, index, 8);
		index += 8;

		byte[] numberb = DataHelper.intToBytesF(this.getNumber());
		System.arraycopy(numberb, 0, bytes, index, 4);
		index += 4;

		byte[] onoffb = DataHelper.shortToBytesF(this.getOnoff());
		System.arraycopy(onoffb, 0, bytes, index, 2);
		index += 2;

		byte[] weekb = DataHelper.intToBytesF(this.getWeek());
		System.arraycopy(weekb, 0, bytes, index, 4);
		index += 4;

		byte[] lasttimeb = DataHelper.intToBytesF(this.getLasttime());
		System.arraycopy(lasttimeb, 0, bytes, index, 4);
		index += 4;

		byte[] markb = StringUtils.string2Bytes(this.getMark());
		// string2Bytes must return at least 32 bytes or the copy throws; only the first 32 bytes
		// are used.
		System.arraycopy(markb, 0, bytes, index, 32);
		index += 32;

		byte[] disableb = DataHelper.intToBytesF(this.getDisable());
		System.arraycopy(disableb, 0, bytes, index, 4);

		return bytes;
	}

	@Override
	public String toString() {
		return "CmdSetTimerEntity [carry=" + carry + ", number=" + number
				+ ", onoff=" + onoff + ", week=" + week + ", lasttime="
				+ lasttime + ", mark=" + mark + ", disable=" + disable + "]";
	}

}
