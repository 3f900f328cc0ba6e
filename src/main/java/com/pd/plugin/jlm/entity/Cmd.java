/*
 * Protocol command codes; num returns each code as a byte, and set_ap_password is 20. setNum
 * rewrites the value held by the shared enum constant, so every user of that constant sees the
 * change.
 */
package com.pd.plugin.jlm.entity;

/**
 * 控制指令.
 */
public enum Cmd {
    undefine(0),
    control(1),
    status(2),
    rconfig(3),
    bound(4),
    time(5),//同步时间
    rtimer(6),//定时查询
    timer(7),//设置定时
    server(8),//设置网络.
    init(9),
    update_url(10),
    update_status(11),
    test(12),
    set_ap_password(20)//设置ap密码
    ;
    private int value;
    Cmd(int value) { this.value = value; }
    public byte num() { return (byte)value; }
    public Cmd setNum(byte num) {
        value = num;
        return this;
    }
    
}
