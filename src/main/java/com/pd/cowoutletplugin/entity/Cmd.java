/*
 * Command codes numbered 0 to 12, exposed as a byte through num().
 */
package com.pd.cowoutletplugin.entity;

public  enum Cmd {

	undefine(0), onoff(1), status(2), rconfig(3), bound(4), time(5), rtimer(6), timer(
			7), server(8), init(9), update_url(10), update_status(11), test(12);

	private int value;

	private Cmd(int value) { //必须是private的，否则编译错误
		this.value = value;
	}

	public byte num() {
		return (byte) value;
	}

    /**
     * Overwrites the value on the shared enum constant, so every user of it sees the change.
     */
    public Cmd setNum(byte cmd) {
        this.value = cmd;
        return this;
    }
}
