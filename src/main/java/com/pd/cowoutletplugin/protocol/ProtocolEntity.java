/*
 * Models one packet of a binary device protocol: a 25-byte header, an optional body and a trailing
 * one-byte sum checksum. The header holds the length, serial, version, source type, command, flag
 * bits, two 8-byte MAC fields and a 2-byte check code. setBytes fills the fields from received
 * bytes, and getBytes lays them back out at the same offsets. To build a packet, set the header
 * fields, then the body (which also sets len), then compute countCheckSum over getBytes() and
 * store it with setChecksum before calling getBytes again for sending. The main method runs that
 * sequence to build and print sample packets.
 */
package com.pd.cowoutletplugin.protocol;

import com.pd.cowoutletplugin.entity.Cmd;
import com.pd.plugin.jlm.util.DataHelper;
import com.pd.plugin.jlm.protocol.OnOffState;

import java.io.Serializable;
import java.util.Arrays;
import java.util.zip.DataFormatException;

public class ProtocolEntity implements Serializable {

    /**
     * Written into the type byte at offset 4 to mark the sender; every sample packet in main uses
     * TYPE_APP.
     */
    public static final byte TYPE_APP = (byte) 0xFF;// 命令来源：APP
    public static final byte TYPE_DEVICE = (byte) 0x03;// 命令来源：DEVICE

    /**
     * 25 header bytes (offsets 0-24) plus the final checksum byte, so a packet with an n-byte body
     * is n + 26 bytes long.
     */
    public static final short SIZE = 26;//包头与校验和的长度,不含包体
    public static final String CHECKCODE = "D5AC";//固定为 D5AC

    /**
     * Sets the size of the array getBytes allocates, so it has to equal body length plus SIZE;
     * both setBody overloads keep it that way.
     */
    private short len;//包裹总长度
    private byte sn;//流水
    private byte version;//版本
    private byte type;
    private byte cmd;
    private byte flag;//标识 1位：需要应答，2位：错误标记，3位：作废标记，4位：绑定标记
    private String srcMac;//发送方MAC
    private String destMac;//目标MAC
    /**
     * Defaults to CHECKCODE, so outgoing packets carry the expected marker unless it is
     * overwritten; setBytes replaces it with the received value.
     */
    private String checkCode = CHECKCODE;//数据格式标识符
    private byte[] body;//数据
    private byte checksum;//和校验
    private String deviceIp;//设备的IP地址

    private boolean outTime = false;


    public boolean isOutTime() {
        return outTime;
    }

    public void setOutTime(boolean outTime) {
        this.outTime = outTime;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public short getLen() {
        return len;
    }

    public void setLen(short len) {
        this.len = len;
    }

    public byte getSn() {
        return sn;
    }

    public void setSn(byte sn) {
        this.sn = sn;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getCmd() {
        return cmd;
    }

    /**
     * Stores the command's byte code from num(), the same byte setBytes reads back at offset 5.
     */
    public void setCmd(Cmd cmd) {
        this.cmd = cmd.num();
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flags) {
        this.flag = flags;
    }

    public String getSrcMac() {
        return srcMac;
    }

    public void setSrcMac(String srcMac) {
        this.srcMac = srcMac;
    }

    public String getDestMac() {
        return destMac;
    }

    public void setDestMac(String desMac) {
        this.destMac = desMac;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    /**
     * index is where the body starts; the body runs to the byte before the array's last, the
     * checksum. For example, 30 bytes with index 25 give 4 body bytes copied from offsets 25-28.
     */
    public void setBody(byte[] data, int index) {
        // The minus one leaves out the trailing checksum byte; an index beyond data.length - 1
        // gives a negative size and a NegativeArraySizeException.
        this.body = new byte[data.length - index - 1];
        System.arraycopy(data, index, this.body, 0, this.body.length);
        if (body != null) {
            // len is recomputed from the body actually copied, which makes the total equal the
            // array length when parsing from index 0.
            this.len = (short) (getBody().length + SIZE);
        } else {
            this.len = SIZE;
        }
    }

    /**
     * Sets the body and recomputes len: a null body gives a header-only packet of SIZE bytes, and
     * a 4-byte body gives len 30. Because len is a short, a body longer than 32741 bytes wraps the
     * length negative.
     */
    public void setBody(byte[] body) {
        this.body = body;
        if (body != null) {
            this.len = (short) (body.length + SIZE);
        } else {
            this.len = SIZE;
        }
    }

    public byte[] getBody() {
        return this.body;
    }

    public byte getChecksum() {
        return checksum;
    }

    public void setChecksum(byte checksum) {
        this.checksum = checksum;
    }

    /**
     * Parses a packet starting at index and needs at least SIZE bytes from there. Length, check
     * code and checksum mismatches are only printed, never thrown. On a check code or checksum
     * mismatch the body is left null, and callers use a null body to reject the packet.
     */
    public void setBytes(byte[] data, int index) {
        // Requires at least SIZE bytes from index on; shorter input goes to the exception branch
        // at the end.
        if (data != null && data.length >= index + SIZE) {
            // The length field takes the two bytes at index and index + 1.
            this.setLen(DataHelper.bytesToShort(data, index));
            // A mismatch between the declared length and the bytes present is only logged and
            // parsing continues; when the check code matches, setBody later replaces len with the
            // size derived from the array.
            if (this.len != data.length - index) {
                System.err.println("data size not martch! Len=" + len + ", data.len=" + data.length + ",Data=" +
                        DataHelper.byteArrayToHexString(data));
            }
            this.setSn(data[index + 2]);
            this.setVersion(data[index + 3]);
            this.setType(data[index + 4]);
            this.setCmd(data[index + 5]);
            this.setFlag(data[index + 6]);
            // Each MAC field spans 8 bytes, at offsets 7-14 and 15-22, matching the 8 bytes
            // getBytes copies from buildMacBytes.
            this.setSrcMac(ProtocolBodyUtils.analyzeMac(data, index + 7));
            this.setDestMac(ProtocolBodyUtils.analyzeMac(data, index + 15));
            // The two marker bytes at offsets 23-24 become a hex string so they can be compared
            // with CHECKCODE regardless of letter case.
            this.setCheckCode(DataHelper.byteArrayToHexString(data, index + 23, 2));
            if (!checkCode.equalsIgnoreCase(CHECKCODE)) {
                try {
                    // The exception is thrown only to be caught and printed at once; the method
                    // then returns normally without reading body or checksum.
                    throw new DataFormatException("CheckCode not martch! CHECKCODE="
                            + CHECKCODE + ", recv CheckCode=" + checkCode);
                } catch (DataFormatException e) {
                    e.printStackTrace();
                }
            } else {
                // The body starts right after the 25-byte header.
                this.setBody(data, index + 25);
                // The checksum is computed over the packet, from index to the array's end.
                byte checkSum[] = checkSum(Arrays.copyOfRange(data, index, data.length));
                // Element 0 is 1 only on a match, so only then is the received last byte kept as
                // the checksum.
                if (checkSum[0] > 0) {
                    this.setChecksum(data[data.length - 1]);
                } else {
                    // Clearing the body is the signal that the packet failed.
                    this.body = null;
                    try {
                        // Element 1 is the received checksum and element 2 the computed one.
                        throw new DataFormatException("check sum not martch! CheckSum=" + Integer.toHexString(checkSum[1])
                                + ", count CheckSum==" + checkSum[2]);
                    } catch (DataFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            throw new ArrayIndexOutOfBoundsException("data length=" + data.length + ", index=" + index + ", SIZE=" + SIZE);
        }
    }

    /**
     * 获取协议包数据
     */
    public byte[] getBytes() {
        // The array is sized from len, which setBody keeps equal to body length plus SIZE, so
        // setBody (even with null) must run before this.
        byte[] data = new byte[this.len];
        System.arraycopy(DataHelper.shortToBytesF(this.len), 0, data, 0, 2);//0x0000-0x0001
        data[2] = this.sn;
        data[3] = this.version;
        data[4] = this.type;
        data[5] = this.cmd;
        data[6] = this.flag;
        // Exactly 8 bytes of each buildMacBytes result are copied into its MAC field.
        System.arraycopy(ProtocolBodyUtils.buildMacBytes(this.srcMac), 0, data, 7, 8);
        System.arraycopy(ProtocolBodyUtils.buildMacBytes(this.destMac), 0, data, 15, 8);
        System.arraycopy(DataHelper.hexStringToByteArray(this.checkCode), 0, data, 23, 2);
        if (this.body != null) {
            // Body bytes fill offsets 25 to len - 2, leaving the last byte for the checksum.
            System.arraycopy(this.body, 0, data, 25, this.body.length);
        }
        // The checksum field defaults to 0, and countCheckSum skips the last byte, so calling
        // getBytes before setChecksum gives the right input for computing it.
        if (this.len == 0) {
            throw new NullPointerException("The package length is 0, please set the package Length firstly!");
        } else {
            //最后一个字节赋值校验和
            data[len - 1] = checksum;
        }
        return data;
    }

    /**
     * 获取和校验
     */
    public static byte countCheckSum(byte[] data) {
        // Adds every byte except the last as an unsigned value and keeps the low 8 bits. Example:
        // 0x01, 0xFF, 0x10 followed by any checksum byte sum to 1 + 255 + 16 = 272, and 272 % 256
        // = 16 gives 0x10. Because the last byte is skipped, this can run on getBytes() output
        // whose checksum slot is still unset; an empty array gives 0.
        int checkAll = 0;
        int len = data.length - 1;
        for (int i = 0; i < len; i++) {
            int temp = data[i] & 0xFF;
            checkAll = (checkAll + temp);
        }
        return (byte) (checkAll % 256);// 和校验
    }

    /**
     * 获取和校验
     *
     * @param data 数据
     * @return result[0]:校验结果, result[1]:包数据携带的校验码 result[2]:新计算出的校验码
     */
    public byte[] checkSum(byte[] data) {
        // Uses the same sum as countCheckSum over all but the last byte and compares it with that
        // last byte; it reads no instance fields. An empty array throws
        // ArrayIndexOutOfBoundsException on the next line.
        byte[] result = new byte[3];
        result[1] = data[data.length - 1];
        int checkAll = 0;
        for (int i = 0; i < data.length - 1; i++) {
            int temp = data[i] & 0xFF;
            checkAll = (checkAll + temp);
        }
        result[2] = (byte) (checkAll % 256);// 和校验
        // 1 means the carried checksum matches, 0 that it does not.
        result[0] = (byte) (result[1] == result[2] ? 1 : 0);
        return result;
    }

    /**
     * Flag bit 0 (0x01). For example, flag 0x09 makes this and getFlagIsBound true and the other
     * two false.
     */
    public boolean getFlagIsNeedAnswer() {
        return (flag & 0x01) > 0;
    }

    /**
     * Bit 1 (0x02). The byte is sign-extended before shifting, which leaves the low bits tested
     * here unchanged.
     */
    public boolean getFlagIsError() {
        return (flag >> 1 & 0x01) > 0;
    }

    /**
     * Bit 2 (0x04).
     */
    public boolean getFlagIsUsed() {
        return (flag >> 2 & 0x01) > 0;
    }

    /**
     * Bit 3 (0x08).
     */
    public boolean getFlagIsBound() {
        return (flag >> 3 & 0x01) > 0;
    }

    /**
     * Prints the body as hex or NULL and the checksum as unsigned hex, so a checksum byte of -16
     * shows as f0.
     */
    @Override
    public String toString() {
        return "HeaderL{" +
                "len=" + len +
                ", sn=" + sn +
                ", version=" + version +
                ", type=" + type +
                ", cmd=" + cmd +
                ", flags=" + flag +
                ", srcMac='" + srcMac + '\'' +
                ", desMac='" + destMac + '\'' +
                ", checkCode='" + checkCode + '\'' +
                ", body='" + (body == null ? "NULL" : DataHelper.byteArrayToHexString(body)) + '\'' +
                ", checksum='" + Integer.toHexString(checksum & 0xFF) + '\'' +
                '}';

    }

    /**
     * Builds and prints a sample packet; since cmd is fixed to Cmd.onoff, only that case runs.
     * Every case follows the same order: header fields, then setBody so len is right, then the
     * checksum computed from getBytes, then getBytes again for output.
     */
    public static void main(String[] args) {
        Cmd cmd = Cmd.onoff;

        switch (cmd) {
            case onoff: {
                ProtocolEntity protocol = new ProtocolEntity();
                protocol.setSn((byte) 1);
                protocol.setVersion((byte) 5);
                protocol.setType(TYPE_APP);
                protocol.setCmd(Cmd.onoff);
                protocol.setFlag((byte) 1);
                protocol.setSrcMac("8613812345679");
                protocol.setDestMac("ACCF236686F4");
                protocol.setCheckCode(ProtocolEntity.CHECKCODE);

                int[] onoff = new int[2];
                onoff[0] = 2;
                onoff[1] = 2;
                // buildOnOffBody folds the two per-position values into one int, which intToBytes
                // then turns into the body bytes.
                int bodyInt = ProtocolBodyUtils.buildOnOffBody(onoff);

                System.out.println("onoff=" + bodyInt);
                protocol.setBody(DataHelper.intToBytes(bodyInt));
                protocol.setChecksum(ProtocolEntity.countCheckSum(protocol.getBytes()));
                System.out.println(DataHelper.byteArrayToHexString(protocol.getBytes()));
                System.out.println(protocol.toString());
                break;
            }

            case status: {
                ProtocolEntity protocol = new ProtocolEntity();
                protocol.setSn((byte) 1);
                protocol.setVersion((byte) 5);
                protocol.setType(TYPE_APP);
                protocol.setCmd(Cmd.status);
                protocol.setFlag((byte) 0x01);
                protocol.setSrcMac("8613812345678");
                protocol.setDestMac("ACCF236686F4");
                protocol.setCheckCode(ProtocolEntity.CHECKCODE);
                // A null body gives a packet of exactly SIZE bytes, holding only the header and
                // the checksum.
                protocol.setBody(null);
                protocol.setChecksum(ProtocolEntity.countCheckSum(protocol.getBytes()));

                System.out.println(DataHelper.byteArrayToHexString(protocol.getBytes()));
                System.out.println(protocol.toString());
                break;
            }

            case rconfig: {
                ProtocolEntity protocol = new ProtocolEntity();
                protocol.setSn((byte) 1);
                protocol.setVersion((byte) 5);
                protocol.setType(TYPE_APP);
                protocol.setCmd(Cmd.rconfig);
                protocol.setFlag((byte) 0x01);
                protocol.setSrcMac("8613812345678");
                protocol.setDestMac("ACCF236686F4");
                protocol.setCheckCode(ProtocolEntity.CHECKCODE);
                protocol.setBody(null);
                protocol.setChecksum(ProtocolEntity.countCheckSum(protocol.getBytes()));

                System.out.println(DataHelper.byteArrayToHexString(protocol.getBytes()));
                System.out.println(protocol.toString());
                break;
            }

            case bound: {
                ProtocolEntity protocol = new ProtocolEntity();
                protocol.setSn((byte) 1);
                protocol.setVersion((byte) 5);
                protocol.setType(TYPE_APP);
                protocol.setCmd(Cmd.bound);
                protocol.setFlag((byte) 0x01);
                protocol.setSrcMac("8613812345678");
                protocol.setDestMac("ACCF236686F4");
                protocol.setCheckCode(ProtocolEntity.CHECKCODE);
                // The body here uses the same MAC encoding as the header fields.
                protocol.setBody(ProtocolBodyUtils.buildMacBytes("8613812345678"));
                protocol.setChecksum(ProtocolEntity.countCheckSum(protocol.getBytes()));

                System.out.println(DataHelper.byteArrayToHexString(protocol.getBytes()));
                System.out.println(protocol.toString());
                break;
            }

            case time: {
                ProtocolEntity protocol = new ProtocolEntity();
                protocol.setSn((byte) 1);
                protocol.setVersion((byte) 5);
                protocol.setType(TYPE_APP);
                protocol.setCmd(Cmd.time);
                protocol.setFlag((byte) 0x01);
                protocol.setSrcMac("8613812345678");
                protocol.setDestMac("ACCF236686F4");
                protocol.setCheckCode(ProtocolEntity.CHECKCODE);
                // The body carries the current time in milliseconds as converted by longToBytes.
                protocol.setBody(DataHelper.longToBytes(System.currentTimeMillis()));
                protocol.setChecksum(ProtocolEntity.countCheckSum(protocol.getBytes()));

                System.out.println(DataHelper.byteArrayToHexString(protocol.getBytes()));
                System.out.println(protocol.toString());
                break;
            }

            case rtimer: {
                ProtocolEntity protocol = new ProtocolEntity();
                protocol.setSn((byte) 1);
                protocol.setVersion((byte) 5);
                protocol.setType(TYPE_APP);
                protocol.setCmd(Cmd.rtimer);
                protocol.setFlag((byte) 0x01);
                protocol.setSrcMac("8613812345678");
                protocol.setDestMac("ACCF236686F4");
                protocol.setCheckCode(ProtocolEntity.CHECKCODE);
                protocol.setBody(null);
                protocol.setChecksum(ProtocolEntity.countCheckSum(protocol.getBytes()));

                System.out.println(DataHelper.byteArrayToHexString(protocol.getBytes()));
                System.out.println(protocol.toString());
                break;
            }

            case timer: {
                ProtocolEntity protocol = new ProtocolEntity();
                protocol.setSn((byte) 1);
                protocol.setVersion((byte) 5);
                protocol.setType(TYPE_APP);
                protocol.setCmd(Cmd.timer);
                protocol.setFlag((byte) 0x01);
                protocol.setSrcMac("8613812345678");
                protocol.setDestMac("ACCF236686F4");
                protocol.setCheckCode(ProtocolEntity.CHECKCODE);

                // CmdSetTimer serializes its own fields into the body through getBytes.
                CmdSetTimer setTimer = new CmdSetTimer();
                setTimer.setCarry(60*60);
                setTimer.setNumber((byte) -1);
                setTimer.setOnOff(0, OnOffState.ON);
                // buildWeek takes one boolean per entry of this seven-element array.
                boolean[] val = new boolean[7];
                val[0] = true;
                val[2] = true;
                val[6] = true;
                setTimer.setWeek((ProtocolBodyUtils.buildWeek(val)));
                setTimer.setLasttime(60*60*1000);
                setTimer.setMark("mark");
                setTimer.setDisable((byte) 0);
                System.out.println(setTimer.toString());

                protocol.setBody(setTimer.getBytes());

                protocol.setChecksum(ProtocolEntity.countCheckSum(protocol.getBytes()));

                System.out.println(DataHelper.byteArrayToHexString(protocol.getBytes()));
                System.out.println(protocol.toString());
                break;
            }

            case server: {
                ProtocolEntity protocol = new ProtocolEntity();
                protocol.setSn((byte) 1);
                protocol.setVersion((byte) 5);
                protocol.setType(TYPE_APP);
                protocol.setCmd(Cmd.server);
                protocol.setFlag((byte) 1);
                protocol.setSrcMac("8613812345678");
                protocol.setDestMac("ACCF236686F4");
                protocol.setCheckCode(ProtocolEntity.CHECKCODE);

                // CmdSetServer likewise supplies the body bytes from its address and port.
                CmdSetServer setServer = new CmdSetServer();
                setServer.setIp("203.0.113.10");
                setServer.setPort((short)8995);
                System.out.println(setServer.toString());

                protocol.setBody(setServer.getBytes());

                protocol.setChecksum(ProtocolEntity.countCheckSum(protocol.getBytes()));

                System.out.println(DataHelper.byteArrayToHexString(protocol.getBytes()));
                System.out.println(protocol.toString());
                break;
            }

            case init: {
                ProtocolEntity protocol = new ProtocolEntity();
                protocol.setSn((byte) 1);
                protocol.setVersion((byte) 5);
                protocol.setType(TYPE_APP);
                protocol.setCmd(Cmd.init);
                protocol.setFlag((byte) 0x01);
                protocol.setSrcMac("8613812345678");
                protocol.setDestMac("ACCF236686F4");
                protocol.setCheckCode(ProtocolEntity.CHECKCODE);
                protocol.setBody(null);
                protocol.setChecksum(ProtocolEntity.countCheckSum(protocol.getBytes()));

                System.out.println(DataHelper.byteArrayToHexString(protocol.getBytes()));
                System.out.println(protocol.toString());
                break;
            }

            case update_url: {
                ProtocolEntity protocol = new ProtocolEntity();
                protocol.setSn((byte) 1);
                protocol.setVersion((byte) 5);
                protocol.setType(TYPE_APP);
                protocol.setCmd(Cmd.update_url);
                protocol.setFlag((byte) 0x01);
                protocol.setSrcMac("8613812345678");
                protocol.setDestMac("ACCF236686F4");
                protocol.setCheckCode(ProtocolEntity.CHECKCODE);

                // CmdUpdateUrl does the same for a URL string.
                CmdUpdateUrl update = new CmdUpdateUrl();
                update.setUrl("http://update.example/firmware_upgrade.bin");

                protocol.setBody(update.getBytes());

                protocol.setChecksum(ProtocolEntity.countCheckSum(protocol.getBytes()));

                System.out.println(DataHelper.byteArrayToHexString(protocol.getBytes()));
                System.out.println(protocol.toString());
                break;
            }

            case update_status: {
                ProtocolEntity protocol = new ProtocolEntity();
                protocol.setSn((byte) 1);
                protocol.setVersion((byte) 5);
                protocol.setType(TYPE_APP);
                protocol.setCmd(Cmd.update_status);
                protocol.setFlag((byte) 0x01);
                protocol.setSrcMac("8613812345678");
                protocol.setDestMac("ACCF236686F4");
                protocol.setCheckCode(ProtocolEntity.CHECKCODE);
                protocol.setBody(null);
                protocol.setChecksum(ProtocolEntity.countCheckSum(protocol.getBytes()));

                System.out.println(DataHelper.byteArrayToHexString(protocol.getBytes()));
                System.out.println(protocol.toString());
                break;
            }

            case test: {
                ProtocolEntity protocol = new ProtocolEntity();
                protocol.setSn((byte) 1);
                protocol.setVersion((byte) 5);
                protocol.setType(TYPE_APP);
                protocol.setCmd(Cmd.test);
                protocol.setFlag((byte) 0x01);
                protocol.setSrcMac("8613812345678");
                protocol.setDestMac("ACCF236686F4");
                protocol.setCheckCode(ProtocolEntity.CHECKCODE);
                protocol.setBody(null);
                protocol.setChecksum(ProtocolEntity.countCheckSum(protocol.getBytes()));

                System.out.println(DataHelper.byteArrayToHexString(protocol.getBytes()));
                System.out.println(protocol.toString());
                break;
            }
        }
    }
}
