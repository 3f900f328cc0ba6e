/*
 * Holds four one-byte device status values (lock, door, timer count and round timer count) and
 * copies them to and from a 4-byte body in that order.
 */
package com.pd.plugin.jlm.protocol;

import java.io.Serializable;

public class CmdStatusEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private byte lock_status;
	private byte door_status;
	private byte timerCount;
	private byte roundTimerCount;
	/**
	 * The stored byte widens to int with sign extension, so 0xFF reads back as -1; the other
	 * getters below behave the same way.
	 */
	public int getLock_status() {
		return lock_status;
	}
	public void setLock_status(byte lock_status) {
		this.lock_status = lock_status;
	}
	public int getDoor_status() {
		return door_status;
	}
	
	public void setDoor_status(byte door_status) {
		this.door_status = door_status;
	}
	
	public int getTimerCount() {
		return timerCount;
	}
	public void setTimerCount(byte timerCount) {
		this.timerCount = timerCount;
	}
	
	public int getRoundTimerCount() {
		return roundTimerCount;
	}
	public void setRoundTimerCount(byte roundTimerCount) {
		this.roundTimerCount = roundTimerCount;
	}
	public void setBytes(byte[] bytes, int index) {
		// The buffer must hold index + 4 bytes, so with index 2 its length must be at least 6.
		if(bytes == null || bytes.length < index + SIZE){
			throw new ArrayIndexOutOfBoundsException("data length=" + bytes.length
					+ ", index=" + index + ", SIZE=" + SIZE);
		}
		setLock_status(bytes[index]);
		setDoor_status(bytes[index + 1]);
		setTimerCount(bytes[index + 2]);
		setRoundTimerCount(bytes[index + 3]);
	}


	/**
	 * Writes the four bytes at offsets 0 to 3, the same order setBytes reads them, so the two
	 * methods round-trip.
	 */
	public byte[] getBytes() {
		byte[] bytes = new byte[SIZE];
		bytes[0] = lock_status;
		bytes[1] = door_status;
		bytes[2] = timerCount;
		bytes[3] = roundTimerCount;
		return bytes;
	}
	
	public final static int SIZE = 4;
}
