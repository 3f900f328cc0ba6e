/*
 * Serializes one timer command to and from a fixed 51-byte body: an 8-byte carry, a number byte, a
 * 4-byte on/off word, a week byte, a 4-byte lasttime, a 32-byte UTF-8 mark and a disable byte.
 * setBytes reads these fields at offsets from a start index in an existing buffer, and getBytes
 * writes them at the same offsets into a new array. The on/off word is built and read through
 * ProtocolBodyUtils, and each channel state maps to an OnOffState by its ordinal.
 */
package com.pd.plugin.jlm.protocol;

import com.pd.plugin.jlm.util.DataHelper;

public class CmdSetTimer {
    private long carry;
    private byte number;
    private int onoff;
    private byte week;
    private int lasttime;
    private String mark;
    private byte disable;

    public long getCarry() {
        return carry;
    }

    public void setCarry(long carry) {
        this.carry = carry;
    }

    public byte getNumber() {
        return number;
    }

    public void setNumber(byte number) {
        this.number = number;
    }

    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }

    public byte getWeek() {
        return week;
    }

    public void setWeek(byte week) {
        this.week = week;
    }

    public int getLasttime() {
        return lasttime;
    }

    public void setLasttime(int lasttime) {
        this.lasttime = lasttime;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public byte getDisable() {
        return disable;
    }

    public void setDisable(byte disable) {
        this.disable = disable;
    }

    public static int getSize() {
        return SIZE;
    }
    /**
     * Sets the on/off state of the channel at the given index.
     * @param index
     * @param state
     */
    public void setOnOff(int index, OnOffState state) {
        // Replaces the whole on/off word with one built from this channel alone, so states set
        // earlier for other channels are not kept.
        onoff = ProtocolBodyUtils.buildOnOffBody(index,state.ordinal());
    }
    /**
     * Returns the on/off states of all 16 channels.
     * @return
     */
    public OnOffState[] getOnOffStates() {
        // Each status value indexes OnOffState.values(), so it must be 0 to 3 (OFF, ON, REVERSE,
        // HOLD); any other value throws ArrayIndexOutOfBoundsException.
        OnOffState[] states = new OnOffState[16];
        int[] status = ProtocolBodyUtils.analyzeOnOffBody(getOnoff());
        for (int i = 0; i < 16; i++) {
            states[i] = OnOffState.values()[status[i]];
        }
        return states;
    }
    
    /**
     * No length check is made, so bytes must hold at least index + 51 entries; with index 10 the
     * disable byte is read from position 60.
     */
    public void setBytes(byte[] bytes, int index) {
        setCarry(DataHelper.byteToSmallLong(bytes, index));
        setNumber(bytes[index + 8]);

        setOnoff(DataHelper.bytesToInt(bytes, index + 9));
        setWeek(bytes[index + 13]);
        setLasttime(DataHelper.bytesToInt(bytes, index + 14));
        try {
            // trim() strips every char at or below space, which drops the zero bytes that pad a
            // short mark out to 32 bytes.
            setMark(new String(bytes, index+18, 32, "UTF-8").trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setDisable(bytes[index + 50]);

    }

    public byte[] getBytes() {
        // The new array starts zeroed, so mark bytes that are not written stay zero and read back
        // as padding.
        byte hexBody[] = new byte[SIZE];
        System.arraycopy(DataHelper.longToBytes(getCarry()), 0, hexBody, 0, 8);
        hexBody[8] = getNumber();
        System.arraycopy(DataHelper.intToBytes(getOnoff()), 0, hexBody, 9, 4);
        hexBody[13] = getWeek();
        System.arraycopy(DataHelper.intToBytes(getLasttime()), 0, hexBody, 14, 4);
        try {
            // A null mark throws NullPointerException here, which the catch swallows, and the mark
            // region stays zero.
            System.arraycopy(getMark().getBytes("UTF-8"), 0, hexBody, 18, getMark().getBytes("UTF-8").length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hexBody[50] = getDisable();
        return hexBody;
    }

    @Override
    public String toString() {
        // Channel 0 is labelled AC and channel 1 is labelled USB.
        return "CmdSetTimer [carry=" + carry + ", number=" + number
                + ", onff=" + onoff + "(AC=" + getOnOffStates()[0] + ", USB=" + getOnOffStates()[1] + "), week="
                + week + ", lasttime=" + lasttime + ", mark=" + mark
                + ", disable=" + disable;
    }

    public static void main(String[] args) {
        CmdSetTimer cst = new CmdSetTimer();
        cst.setCarry(3600);
        cst.setNumber((byte) (0xff));
        cst.setOnOff(0, OnOffState.ON);
        cst.setWeek(ProtocolBodyUtils.buildWeek(new boolean[]{true,false,true,false,false,false,true}));
        cst.setLasttime(3600 * 1000);
        cst.setMark("mark");
        cst.setDisable((byte) 0x00);

        System.out.println(DataHelper.byteArrayToHexString(cst.getBytes()));
        System.out.println(cst.toString());
    }

    /**
     * 8 + 1 + 4 + 1 + 4 + 32 + 1 = 51, so the last offset used is 50.
     */
    public static final int SIZE = 51;
}
