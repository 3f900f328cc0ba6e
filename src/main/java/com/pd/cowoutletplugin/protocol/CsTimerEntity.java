/*
 * Holds one periodic timer record and converts it to and from a fixed 55-byte layout: a created
 * flag byte, a week mask byte, a 4-byte on/off word, an index byte, an 8-byte begin time, 4-byte
 * lasttime, 4-byte next_run_time and a 32-byte UTF-8 mark. setBytes reads these fields at an
 * offset in a buffer, and getBytes writes them at the same offsets into a new array. The week mask
 * and the on/off word are packed and unpacked through ProtocolBodyUtils, one bit per day and two
 * bits per channel.
 */
package com.pd.cowoutletplugin.protocol;

import com.pd.plugin.jlm.util.DataHelper;
import com.pd.plugin.jlm.protocol.OnOffState;

import java.io.UnsupportedEncodingException;

/**
 * 周期定时
 */
public class CsTimerEntity {
	/**
	 * Sum of the field widths used by setBytes and getBytes: 1+1+4+1+8+4+4+32 = 55.
	 */
	public static final int SIZE = 55;
	private boolean use;//是否是创建定时
	private byte week;//周期定时
	@SuppressWarnings("unused")
	private int onoff;//各个通道的开关状态
	private byte index;//定时索引
	private long begin;//开始时间
	private int lasttime;//开关状态持续的时间
	@SuppressWarnings("unused")
	private int next_run_time;
	private String mark;//定时备注

	public boolean getUse() {
		return use;
	}
	public void setUse(boolean use) {
		this.use = use;
	}
	public byte getWeek() {
		return week;
	}
	public void setWeek(byte week) {
		this.week = week;
	}
	@SuppressWarnings("unused")
	@Deprecated
	public int getOnoff() {
		return onoff;
	}
	@SuppressWarnings("unused")
	@Deprecated
	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}
	public byte getIndex() {
		return index;
	}
	public void setIndex(byte index) {
		this.index = index;
	}
	public long getBegin() {
		return begin;
	}
	public void setBegin(long begin) {
		this.begin = begin;
	}
	public int getLasttime() {
		return lasttime;
	}
	public void setLasttime(int lasttime) {
		this.lasttime = lasttime;
	}
	public int getNext_run_time() {
		return next_run_time;
	}
	public void setNext_run_time(int next_run_time) {
		this.next_run_time = next_run_time;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	@SuppressWarnings("unused")
	public void setBytes(byte[] data, int index) {
		// Checks the whole record fits before any field is read; e.g. a 60-byte buffer at index 10
		// is rejected because 10+55 = 65 > 60.
		if(data == null || data.length < index + SIZE) {
			throw new ArrayIndexOutOfBoundsException("data length=" + (data == null ? "null" : String.valueOf(data.length)) + ", index=" + index + ", SIZE=" + SIZE);
		}
		// Java bytes are signed, so only 1 to 127 count as created; a byte with the high bit set
		// reads as false.
		setUse(data[index] > 0);
		setWeek(data[index + 1]);
		setOnoff(DataHelper.bytesToInt(data, index + 2));
		setIndex(data[index + 6]);
		setBegin(DataHelper.byteToSmallLong(data, index + 7));
		setLasttime(DataHelper.bytesToInt(data, index + 15));
		setNext_run_time(DataHelper.bytesToInt(data, index + 19));
		// If decoding fails, the mark stays empty rather than null.
		String mark = "";
		try {
			// trim strips the zero padding that getBytes leaves after a short mark, since
			// String.trim removes characters up to U+0020.
			mark = new String(data, index + 23, 32, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		setMark(mark);
	}
	
	public byte[] getBytes() {
		byte[] data = new byte[SIZE];
		// The flag is always written as exactly 1 or 0.
		data[0] = (byte)(use ? 1 : 0);
		data[1] = week;
		System.arraycopy(DataHelper.intToBytes(onoff), 0, data, 2, 4);
		data[6] = index;
		System.arraycopy(DataHelper.longToShortBytes(begin), 0, data, 7, 8);
		System.arraycopy(DataHelper.intToBytes(lasttime), 0, data, 15, 4);
		System.arraycopy(DataHelper.intToBytes(next_run_time), 0, data, 19, 4);
		// The array starts zeroed, so a mark shorter than 32 bytes leaves zero padding; mark must
		// be non-null here or getBytes throws NullPointerException.
		try {
			// 备注字段最多占32个字节
			System.arraycopy(mark.getBytes("UTF-8"), 0, data, 23, Math.min(mark.getBytes("UTF-8").length, 32));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * onoff arrives as a short and is widened to the int field; the setters do not depend on each
	 * other, so their order does not matter.
	 */
	public CsTimerEntity(boolean use, byte week, short onoff, byte index,
			long begin, int lasttime, int next_run_time,
			String mark) {
		setBegin(begin);
		setIndex(index);
		setLasttime(lasttime);
		setMark(mark);
		setNext_run_time(next_run_time);
		setOnoff(onoff);
		setUse(use);
		setWeek(week);
	}
	/**
	 * Sets bit i for weekStatus[i]; the array needs at least 7 entries.
	 */
	public void setWeek(boolean[] weekStatus) {
		setWeek(ProtocolBodyUtils.buildWeek(weekStatus));
	}
	public boolean[] getWeekStatus() {
		return ProtocolBodyUtils.analyzeWeekStatus(week);
	}
	
	/**
	 * Only channel index gets the state's ordinal; the other 15 channels are written as 3, e.g.
	 * index 0 with ordinal 1 gives 0xFFFFFFFD.
	 */
	public void setOnoff(int index, OnOffState state) {
		this.onoff = ProtocolBodyUtils.buildOnOffBody(index, state.ordinal());
	}
	/**
	 * Channels beyond states.length are filled with 3, and states past the sixteenth are ignored.
	 */
	public void setOnoff(OnOffState[] states) {
		int len = states.length;
		int[] statusArr = new int[len];
		for(int i = 0; i < len; i++) {
			statusArr[i] = states[i].ordinal();
		}
		this.onoff = ProtocolBodyUtils.buildOnOffBody(statusArr);
	}
	/**
	 * Always returns 16 states; each 2-bit value (0 to 3) is used as an ordinal, so OnOffState
	 * needs a constant for every value that occurs.
	 */
	public OnOffState[] getOnoffStates() {
		int[] statusArr = ProtocolBodyUtils.analyzeOnOffBody(onoff);
		int len = statusArr.length;
		OnOffState[] states = new OnOffState[len];
		for(int i = 0; i < len; i++) {
			states[i] = OnOffState.values()[statusArr[i]];
		}
		return states;
	}

	/**
	 * Leaves mark null, so set a mark before calling getBytes.
	 */
	public CsTimerEntity() {
	}

	@Override
	public String toString() {
		return "CsTimerEntity [use=" + use + ", week=" + week + ", onoff="
				+ onoff + ", index=" + index + ", begin=" + begin
				+ ", lasttime=" + lasttime + ", next_run_time=" + next_run_time
				+ ", mark=" + mark + "]";
	}

	
}
