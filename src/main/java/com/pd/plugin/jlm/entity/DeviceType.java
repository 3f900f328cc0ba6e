/*
 * Device kinds with numeric codes. num returns each code as a short, so phone gives 100.
 */
package com.pd.plugin.jlm.entity;

public enum DeviceType {
    undefine(0),
    socket(1),
    curtain(2),
    microwave(3),
    phone(100);

    private int value;
    DeviceType(int value) { this.value = value; }
    public short num() { return (short)value; }
    
}
