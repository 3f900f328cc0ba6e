/*
 * Encodes one stored timer entry into a fixed 55-byte body and decodes it back. The body holds a
 * use flag, a week byte, a 4-byte on/off word, an index byte, an 8-byte begin, a 4-byte lasttime,
 * a 4-byte next_run_time and a 32-byte UTF-8 mark. The week byte and the on/off word can also be
 * handled as arrays, converted through ProtocolBodyUtils, with channel states mapped to OnOffState
 * by ordinal.
 */
package com.pd.plugin.jlm.protocol;

import com.pd.plugin.jlm.util.DataHelper;

import java.io.UnsupportedEncodingException;

public class CsTimerEntity {
	private boolean use;
	private byte week;
	private int onoff;
	private byte index;
	private long begin;
	private int lasttime;
	private int next_run_time;
	private String mark;
	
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

	@Deprecated
	public int getOnoff() {
		return onoff;
	}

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

	public void setBytes(byte[] bytes, int index) {
		// The buffer must hold index + 55 bytes; here index is the start offset, not the index
		// field that is set from byte 6.
		if (bytes == null || bytes.length < index + SIZE) {
			throw new ArrayIndexOutOfBoundsException("data length=" + bytes.length + ", index=" + index + ", SIZE="
					+ SIZE);
		}
		// Bytes are signed, so only 1 to 127 read as true, while 0x80 to 0xFF are negative and
		// read as false.
		this.setUse(bytes[index] > 0 ? true:false);
		this.setWeek(bytes[index + 1]);
		this.setOnoff(DataHelper.bytesToInt(bytes, index + 2));
		this.setIndex(bytes[index + 6]);
		this.setBegin(DataHelper.byteToSmallLong(bytes, index + 7));
		this.setLasttime(DataHelper.bytesToInt(bytes, index + 15));
		this.setNext_run_time(DataHelper.bytesToInt(bytes, index + 19));

		// The mark starts as an empty string, so a failed decode still stores a non-null mark.
		String mark = "";
		try {
			mark = new String(bytes, index + 23, 32, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		this.setMark(mark);
	}

	public byte[] getBytes() {
		byte hexBody[] = new byte[SIZE];
		// true is written as 1 and false as 0.
		hexBody[0] = (byte) (use ? 1 : 0);
		hexBody[1] = week;
		System.arraycopy(DataHelper.intToBytes(onoff), 0, hexBody, 2, 4);
		hexBody[6] = index;
		System.arraycopy(DataHelper.longToShortBytes(begin), 0, hexBody, 7, 8);
		System.arraycopy(DataHelper.intToBytes(lasttime), 0, hexBody, 15, 4);
		System.arraycopy(DataHelper.intToBytes(next_run_time), 0, hexBody, 19, 4);

		try {
			// mark must not be null here, because nothing substitutes an empty string as setBytes
			// does and the NullPointerException is not caught.
			System.arraycopy(mark.getBytes("UTF-8"), 0, hexBody, 23, mark.getBytes("UTF-8").length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return hexBody;
	}

	public static final int SIZE = 55;

	/**
	 * The short onoff widens to int and goes through the deprecated setOnoff(int); each setter
	 * only assigns its field, so the order of the calls does not matter.
	 */
	public CsTimerEntity(boolean use, byte week, short onoff, byte index, long begin, int lasttime, int next_run_time,
			String mark) {
		super();
		this.setBegin(begin);
		this.setIndex(index);
		this.setLasttime(lasttime);
		this.setMark(mark);
		this.setNext_run_time(next_run_time);
		this.setOnoff(onoff);
		this.setUse(use);
		this.setWeek(week);
	}

	public CsTimerEntity() {
		super();
	}
	
	public void setWeek(boolean[] weekStatus) {
		setWeek(ProtocolBodyUtils.buildWeek(weekStatus));
	}
	
	public boolean[] getWeekStatus() {
		return ProtocolBodyUtils.analyzeWeekStatus(this.week);
	}
	
	public void setOnoff(int index, OnOffState state) {
		// Replaces the whole on/off word with one built from this channel alone, so earlier states
		// of other channels are not kept.
		this.onoff = ProtocolBodyUtils.buildOnOffBody(index, state.ordinal());
	}
	
	public void setOnoff(OnOffState[] states) {
		int len = states.length;
		int[] statusArr = new int[len];
		for (int i = 0; i < len; i++) {
			// Each state becomes its ordinal (OFF 0, ON 1, REVERSE 2, HOLD 3) before the word is
			// built; a null element throws NullPointerException.
			statusArr[i] = states[i].ordinal();
		}
		this.onoff = ProtocolBodyUtils.buildOnOffBody(statusArr);
	}
	
	public OnOffState[] getOnoffStates() {
		// The result has as many states as analyzeOnOffBody returns values, and each value must be
		// 0 to 3 or the lookup in OnOffState.values() throws.
		int[] statusArr = ProtocolBodyUtils.analyzeOnOffBody(this.onoff);
		int len = statusArr.length;
		OnOffState[] states = new OnOffState[len];
		for (int i = 0; i < len; i++) {
			states[i] = OnOffState.values()[statusArr[i]];
		}
		return states;
	}

	@Override
	public String toString() {
		return "CsTimerEntity [use=" + use + ", week=" + week + ", onoff=" + onoff + ", index=" + index + ", begin="
				+ begin + ", lasttime=" + lasttime + ", next_run_time=" + next_run_time + ", mark=" + mark + "]";
	}
}
