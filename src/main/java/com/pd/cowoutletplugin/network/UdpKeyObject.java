/*
 * Registry key for UDP listeners. Two keys are equal when their device IPs match (two nulls count
 * as a match) and their ports are equal; hashCode uses the same two fields.
 */
package com.pd.cowoutletplugin.network;

public class UdpKeyObject {

    public String deviceIp;
    public int port;

    @Override
    public boolean equals(Object o) {
        boolean flag = false;
        if (o instanceof UdpKeyObject) {
            UdpKeyObject ko = (UdpKeyObject) o;
            if ((ko.deviceIp == null ? this.deviceIp == null : ko.deviceIp.equals(this.deviceIp)) && ko.port == this.port) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public int hashCode() {
        // Example: a null IP with port 8 hashes to 8.
        return 31 * (deviceIp == null ? 0 : deviceIp.hashCode()) + port;
    }

    @Override
    public String toString() {
        return "UdpKeyObject [deviceIp=" + deviceIp + ", port=" + port + "]";
    }
}
