/*
 * Holds one timer entry and converts it to and from a 51-byte block. The block holds an 8-byte
 * carry, a 1-byte number, a 4-byte on/off word, a 1-byte week mask, a 4-byte last time, a 32-byte
 * UTF-8 mark and a 1-byte disable flag. The on/off word is packed and unpacked through
 * ProtocolBodyUtils, so setOnOff and getOnOffStates map between that word and per-channel
 * OnOffState values. setBytes and getBytes follow the same order with a running index; setBytes
 * does not check the array length, so a short array throws ArrayIndexOutOfBoundsException.
 */
package com.pd.cowoutletplugin.protocol;

import com.pd.plugin.jlm.util.DataHelper;
import com.pd.plugin.jlm.protocol.OnOffState;

public class CmdSetTimer {
    private long carry;
    private byte number;
    private int onoff;
    private byte week;
    private int lasttime;
    private String mark;
    private byte disable;

    /**
     * 8 + 1 + 4 + 1 + 4 + 32 + 1 = 51 bytes; the mark starts at offset 18 and the disable byte
     * sits at offset 50.
     */
    public static final int SIZE = 8 + 1 + 4 + 1 + 4 + 32 + 1;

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

    public void setOnOff(int index, OnOffState state) {
        // The ordinal of state is what goes into the body, so reordering the OnOffState constants
        // changes the encoded bits.
        this.onoff = ProtocolBodyUtils.buildOnOffBody(index, state.ordinal());
    }

    /**
     * Decodes the on/off value into the states of its 16 channels.
     */
    public OnOffState[] getOnOffStates() {
        OnOffState[] states = new OnOffState[16];
        int[] onoffStates = ProtocolBodyUtils.analyzeOnOffBody(this.getOnoff());
        for (int i = 0; i < 16; i++) {
            // Each decoded value is used as an OnOffState ordinal; a value outside 0 to
            // values().length - 1 throws.
            states[i] = OnOffState.values()[onoffStates[i]];
        }
        return states;
    }

    public void setBytes(byte[] data, int index) {
        this.setCarry(DataHelper.byteToSmallLong(data, index));
        index += 8;
        this.setNumber(data[index]);
        ++index;
        this.setOnoff(DataHelper.bytesToInt(data, index));
        index += 4;
        this.setWeek(data[index]);
        ++index;
        this.setLasttime(DataHelper.bytesToInt(data, index));
        index += 4;
        try {
            // trim drops the zero padding after the text, so a mark written as "mark" reads back
            // as "mark" rather than as 32 characters.
            this.setMark(new String(data, index, 32, "UTF-8").trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        index += 32;
        this.setDisable(data[index]);
    }

    public byte[] getBytes() {
        byte[] bytes = new byte[SIZE];
        int index = 0;
        System.arraycopy(DataHelper.longToBytes(this.getCarry()), 0, bytes,
                index, 8);
        index += 8;
        bytes[index] = this.getNumber();
        ++index;
        System.arraycopy(DataHelper.intToBytes(this.getOnoff()), 0, bytes,
                index, 4);
        index += 4;
        bytes[index] = this.getWeek();
        ++index;
        System.arraycopy(DataHelper.intToBytes(this.getLasttime()), 0, bytes,
                index, 4);
        index += 4;
        try {
            // Mark bytes are copied at their own length and the rest of the 32-byte field stays
            // zero; mark must be non-null and at most 32 bytes in UTF-8.
            System.arraycopy(this.getMark().getBytes("UTF-8"), 0, bytes, index,
                    this.getMark().getBytes("UTF-8").length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        index += 32;
        bytes[index] = this.getDisable();
        return bytes;
    }

    @Override
    public String toString() {
        // getOnOffStates is decoded twice here, once for channel 0, shown as AC, and once for
        // channel 1, shown as USB.
        return "CmdSetTimer [carry=" + carry + ", number=" + number + ", onff="
                + onoff + "(AC=" + this.getOnOffStates()[0] + ", USB="
                + this.getOnOffStates()[1] + "), week=" + week + ", lasttime="
                + lasttime + ", mark=" + mark + ", disable=" + disable;
    }

    /**
     * Builds a sample timer with carry 3600, number 0xff, channel 0 on, week days 0, 2 and 6 set,
     * and last time 1 * 60 * 60 * 1000 = 3,600,000. It then prints the hex encoding and the text
     * form.
     */
    public static void main(String[] args) {
        CmdSetTimer timer = new CmdSetTimer();
        timer.setCarry(3600);
        timer.setNumber((byte) 0xff);
        timer.setOnOff(0, OnOffState.ON);
        boolean[] weekArr = new boolean[7];
        weekArr[0] = true;
        weekArr[2] = true;
        weekArr[6] = true;
        timer.setWeek(ProtocolBodyUtils.buildWeek(weekArr));
        timer.setLasttime(1 * 60 * 60 * 1000);
        timer.setMark("mark");
        timer.setDisable((byte) 0);

        System.out.println(DataHelper.byteArrayToHexString(timer.getBytes()));
        System.out.println(timer.toString());
    }
}
