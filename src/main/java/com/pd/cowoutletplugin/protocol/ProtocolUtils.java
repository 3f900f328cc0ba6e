/*
 * Static helpers that work on a raw packet laid out as in ProtocolEntity, with a 25-byte header, a
 * body and one trailing checksum byte.
 */
package com.pd.cowoutletplugin.protocol;

/***
 * 协议工具类
 *
 */
public class ProtocolUtils {

    public static byte[] assemblyProtocol(ProtocolEntity protocolEntity, byte[] body) {
        int buffSize = ProtocolEntity.SIZE + body.length;
        byte[] checkData = new byte[buffSize];

        return checkData;
    }

    /**
     * 从原始数据中取出包体部分
     *
     * @param data 原始协议数据
     * @return 包体数据
     */
    public static byte[] reverseBody(byte[] data) {
        // Copies data.length - 26 bytes starting at offset 25, which is the body without the
        // checksum; a 30-byte packet yields offsets 25-28. Input shorter than 26 bytes gives a
        // negative size and a NegativeArraySizeException.
        int buffLen = data.length;
        int bodyLen = buffLen - ProtocolEntity.SIZE;
        byte[] bodyData = new byte[bodyLen];
        System.arraycopy(data, 25, bodyData, 0, bodyLen);
        return bodyData;
    }

    public static ProtocolEntity reverseProtocol(byte[] data) {
        int buffLen = data.length;
        int bodyLen = buffLen - ProtocolEntity.SIZE;
        ProtocolEntity protocolEntity = new ProtocolEntity();
        return protocolEntity;
    }

    public static void main(String[] args) {
    }
}
