/*
 * Identifies a UDP controller by device IP and port; equals treats two null IPs as equal, and
 * hashCode uses the same two fields.
 */
package com.pd.plugin.jlm.network;

public class UdpKeyObject {

    public String deviceIp;
    public int port;

    @Override
    public boolean equals(Object o) {
        boolean flag = false;
        if (o instanceof UdpKeyObject) {
            UdpKeyObject ko = (UdpKeyObject) o;
            // A null deviceIp matches only another null deviceIp.
            if ((ko.deviceIp == null ? this.deviceIp == null : ko.deviceIp.equals(this.deviceIp))
                    && ko.port == this.port) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public int hashCode() {
        // Example: deviceIp null and port 5000 give 0*31+5000 = 5000.
        int result = deviceIp != null ? deviceIp.hashCode() : 0;
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        return "UdpKeyObject [deviceIp=" + deviceIp + ", port=" + port + "]";
    }


}
