/*
 * Models one packet of the module-to-module protocol and converts it both ways between fields and
 * a byte array. An outgoing packet is built in a set order: the header setters, then setBody
 * (which fixes len), then setChecksum(countCheckSum(getBytes())), after which getBytes gives the
 * bytes to send. An incoming packet goes through setBytes. That method reads the fixed 25-byte
 * header at set offsets, then checks the check code and the checksum. When either check fails, no
 * body is taken, so callers treat a null body as a rejected packet. The flag getters each read one
 * bit of the flag byte, and main prints sample packets.
 */
package com.pd.plugin.jlm.protocol;

import com.pd.plugin.jlm.entity.Cmd;
import com.pd.plugin.jlm.util.DataHelper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.zip.DataFormatException;

/**
 * 模块间传输协议，用于协议指令的封装、解析
 */
public class ProtocolEntity implements Serializable {

    public static final byte TYPE_APP = (byte)0xff;                      // 手机
    public static final byte TYPE_DEVICE = (byte)0x04;                   // 设备
    /**
     * Length of a packet with an empty body: 25 header bytes plus the trailing checksum byte. len
     * is therefore always the body length plus 26.
     */
    public static final short SIZE = (short)26;

    /**
     * getBytes writes this into bytes 23-24. setBytes rejects any received packet whose two bytes
     * there don't match it.
     */
    public static final String CHECKCODE = "D5AC";   //  checkCode的数据为HEX格式的字符串

    /**
     * getBytes sizes its array from this value. setBody sets it, so it should not be set by hand
     * before building a packet.
     */
    private short len;                  // 数据包长度  长2
    private byte sn;                    // 包序号      长1
    private byte version;               // 协议版本号   长1
    private byte type;                  // 源类型       长1
    private byte cmd;                   // 指令命令     长1
    private byte flag;                  // 标识位       长1
    private String srcMac;              // 源mac地址    长8
    private String destMac;             // 目的mac地址  长8
    private String checkCode = CHECKCODE; // checkCode的数据为HEX格式的字符串   长2
    private byte[] body;                // 数据主体     长n
    private byte checksum;              // 校验和       长1

    /**
     * getBytes writes neither this nor outTime, so both only travel with the object, not in the
     * packet bytes.
     */
    private String deviceIp;            // 设备ip地址
    private boolean outTime=false;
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

    public void setLen(short value) {
        len = value;
    }

    public byte getSn() {
        return sn;
    }

    public ProtocolEntity setSn(byte sn) {
        this.sn = sn;
        return this;
    }

    public byte getVersion() {
        return version;
    }

    public ProtocolEntity setVersion(byte version) {
        this.version = version;
        return this;
    }

    public byte getType() {
        return type;
    }

    public ProtocolEntity setType(byte b) {
        type = b;
        return this;
    }

    public byte getCmd() {
        return cmd;
    }

    /**
     * Stores the command's num() byte; the byte overload below is the one used when parsing.
     */
    public ProtocolEntity setCmd(Cmd cmd) {
        this.cmd = cmd.num();
        return this;
    }

    public void setCmd(byte b) {
        cmd = b;
    }

    public byte getFlag() {
        return flag;
    }

    public ProtocolEntity setFlag(byte flags) {
        this.flag = flags;
        return this;
    }


    public String getSrcMac() {
        return srcMac;
    }

    public ProtocolEntity setSrcMac(String srcMac) {
        this.srcMac = srcMac;
        return this;
    }

    public String getDestMac() {
        return destMac;
    }

    public ProtocolEntity setDestMac(String desMac) {
        this.destMac = desMac;
        return this;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public ProtocolEntity setCheckCode(String checkCode) {
        this.checkCode = checkCode;
        return this;
    }

    /**
     * Takes the body from index up to the checksum, the last byte of data.
     */
    public void setBody(byte[] data, int index) {
        // Everything from index up to the second-to-last byte is the body. For example, a 30-byte
        // packet parsed from 0 has its body start at 25, giving 30 - 25 - 1 = 4 bytes. setBytes
        // guarantees at least SIZE bytes, so the length is never negative, and a 26-byte packet
        // gives an empty body. len is then recomputed as data.length - index, replacing the value
        // read from the header.
        body = new byte[data.length - index - 1];
        System.arraycopy(data, index, body, 0, body.length);
        if (body != null) {
            len = (short) (body.length + SIZE);
        } else {
            len = SIZE;
        }
    }

    /**
     * A null body still sets len to SIZE, so this must be called even for body-less commands
     * before getBytes. Without it, getBytes would size its array from the default len of 0. A body
     * over 32741 bytes wraps the short len to a negative value.
     */
    public ProtocolEntity setBody(byte[] body) {
        this.body = body;
        if (body != null) {
            len = (short) (body.length + SIZE);
        } else {
            len = SIZE;
        }
        return this;
    }

    public byte[] getBody() {
        return body;
    }

    public byte getChecksum() {
        return checksum;
    }

    /**
     * The value is stored as given and never recomputed here. After any field changes, a fresh
     * countCheckSum is needed.
     */
    public ProtocolEntity setChecksum(byte checksum) {
        this.checksum = checksum;
        return this;
    }

    /**
     * Parses a packet that starts at index in data. Data shorter than index + SIZE throws at once.
     * A len mismatch is only logged and parsing goes on. A bad check code or checksum prints a
     * stack trace instead of throwing, so the caller must test getBody() for null; on a fresh
     * entity the body then stays null.
     */
    public void setBytes(byte[] data, int index) {
        if (data == null || data.length < index + SIZE) {
            throw new ArrayIndexOutOfBoundsException(
                    "data length=" + (data == null ? "NULL" : data.length) + ", index=" + index + ", SIZE=" + SIZE);
        }
        setLen(DataHelper.bytesToShort(data, index));
        // This is only a warning: parsing continues, and setBody later overwrites len with
        // data.length - index.
        if (len != data.length - index) {
            System.err.println("data size not martch! Len=" + len + ", data.len=" + data.length + ",Data=" + DataHelper.byteArrayToHexString(data));
        }

        setSn(data[(index + 2)]);
        setVersion(data[(index + 3)]);
        setType(data[(index + 4)]);
        setCmd(data[(index + 5)]);
        setFlag(data[(index + 6)]);

        // Each MAC takes 8 bytes: the source at offsets 7-14, the destination at 15-22.
        setSrcMac(ProtocolBodyUtils.analyzeMac(data, index + 7));
        setDestMac(ProtocolBodyUtils.analyzeMac(data, index + 15));

        // The two check-code bytes become hex text so they can be compared with CHECKCODE ignoring
        // letter case.
        setCheckCode(DataHelper.byteArrayToHexString(data, index + 23, 2));
        if (!checkCode.equalsIgnoreCase(CHECKCODE)) {
            // The exception is thrown and caught right here, so it only prints. Body and checksum
            // are left untouched.
            try {
                throw new DataFormatException("CheckCode not martch! CHECKCODE=" + CHECKCODE + ", recv CheckCode=" + checkCode);
            } catch (DataFormatException e) {
                e.printStackTrace();
            }
        } else {
            setBody(data, index + 25);

            // The sum covers the packet only, from index on.
            byte[] checkSumResult = checkSum(Arrays.copyOfRange(data, index, data.length));
            // Slot 0 is 1 only on a match, and only then is the received checksum byte stored.
            if (checkSumResult[0] > 0) {
                setChecksum(data[(data.length - 1)]);
            } else {
                // A corrupted packet keeps no body, as with a wrong check code, and is not posted.
                body = null;
                try {
                    throw new DataFormatException("check sum not martch! CheckSum=" + Integer.toHexString(checkSumResult[1]) + ", count CheckSum==" + checkSumResult[2]);
                } catch (DataFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the fields at the same offsets setBytes reads: len at 0-1, sn, version, type, cmd and
     * flag at 2-6, the MACs at 7 and 15, the check code at 23, the body from 25, and the checksum
     * in the last byte. The array length comes from len, so the body must still be the one passed
     * to the last setBody.
     */
    public byte[] getBytes() {
        byte[] data = new byte[len];
        System.arraycopy(DataHelper.shortToBytesF(len), 0, data, 0, 2);
        data[2] = sn;
        data[3] = version;
        data[4] = type;
        data[5] = cmd;
        data[6] = flag;
        System.arraycopy(ProtocolBodyUtils.buildMacBytes(srcMac), 0, data, 7, 8);
        System.arraycopy(ProtocolBodyUtils.buildMacBytes(destMac), 0, data, 15, 8);
        System.arraycopy(DataHelper.hexStringToByteArray(checkCode), 0, data, 23, 2);
        if (body != null) {
            System.arraycopy(this.body, 0, data, 25, this.body.length);
        }

        if (this.len == 0) {
            throw new NullPointerException("The package length is 0, please set the package Length firstly!");
        }
        // The stored checksum goes last. When this output is fed to countCheckSum, that byte is
        // left out, so a stale or zero value there does no harm.
        data[(data.length - 1)] = this.checksum;
        return data;
    }

    /**
     * Sums every byte except the last as unsigned values and keeps the low 8 bits. Leaving out the
     * last byte lets it run on getBytes() output before the checksum is set. Example: bytes 01 FF
     * 02 followed by any checksum byte give 1 + 255 + 2 = 258, and 258 % 256 = 2. An empty or
     * one-byte array gives 0.
     */
    public static byte countCheckSum(byte[] data) {
        int check = 0;
        int len = data.length - 1;
        for (int i = 0; i < len; i++) {
            // The & 0xFF keeps bytes above 0x7F positive; without it, 0xFF would add -1 instead of
            // 255.
            check += (data[i] & 0xFF);
        }
        return (byte) (check % 256);
    }

    // 返回值: [0] 是否匹配(1/0), [1] 收到的校验和, [2] 计算出的校验和
    public byte[] checkSum(byte[] data) {
        byte[] result = new byte[3];

        int len = data.length;
        result[1] = data[(len - 1)];

        int check = 0;
        for (int i = 0; i < len - 1; i++) {
            check += (data[i] & 0xFF);
        }
        result[2] = (byte) (check % 256);
        result[0] = (byte) (result[1] == result[2] ? 1 : 0);

        return result;
    }

    /**
     * Reads bit 0 of flag. The builders all set flag to 1, which is only this bit.
     */
    public boolean getFlagIsNeedAnswer() {
        return ((flag & 0x01) > 0);
    }

    /**
     * Shift binds tighter than &, so this reads (flag >> 1) & 1, and the mask removes any sign
     * extension. UDPServer drops packets with this bit set.
     */
    public boolean getFlagIsError() {
        return ((flag >> 1 & 0x01) > 0);
    }

    /**
     * Reads bit 2; UDPServer also drops packets with this bit set.
     */
    public boolean getFlagIsUsed() {
        return ((flag >> 2 & 0x01) > 0);
    }

    /**
     * Reads bit 3; UDPServer reports it as the locked state of a scanned device.
     */
    public boolean getFlagIsBound() {
        return ((flag >> 3 & 0x01) > 0);
    }

    /**
     * The checksum is masked with 0xff so it prints as an unsigned hex value, for example ff
     * rather than ffffffff for -1.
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
                ", checksum='" + Integer.toHexString(checksum & 0xff) + '\'' +
                '}';
    }

    /**
     * Every branch follows the same order: the header setters, setBody (null for body-less
     * commands), countCheckSum on a first getBytes, then a second getBytes for the printed bytes.
     */
    public static void main(String[] args) {
        // The switch is on a constant, so only the control branch runs.
        switch (Cmd.control) {
            case status: {//设备状态读取
                ProtocolEntity entity = new ProtocolEntity();
                entity.setSn((byte) 1);
                entity.setVersion((byte) 5);
                entity.setType(TYPE_APP);
                entity.setCmd(Cmd.status);
                entity.setFlag((byte) 1);
                entity.setSrcMac("8613812345678");
                entity.setDestMac("ACCF236686F4");
                entity.setCheckCode(CHECKCODE);
                entity.setBody(null);
                // This first getBytes exists only to feed the sum; the checksum already inside it
                // is ignored.
                entity.setChecksum(countCheckSum(entity.getBytes()));

                System.out.println(DataHelper.byteArrayToHexString(entity.getBytes()));
                System.out.println(entity.toString());

                break;
            }
            case rconfig: {//读取设备参数
                ProtocolEntity entity = new ProtocolEntity();
                entity.setSn((byte) 1);
                entity.setVersion((byte) 5);
                entity.setType(TYPE_APP);
                entity.setCmd(Cmd.rconfig);
                entity.setFlag((byte) 1);
                entity.setSrcMac("8613812345678");
                entity.setDestMac("ACCF236686F4");
                entity.setCheckCode(CHECKCODE);
                entity.setBody(null);
                entity.setChecksum(countCheckSum(entity.getBytes()));
                System.out.println(DataHelper.byteArrayToHexString(entity.getBytes()));
                System.out.println(entity.toString());
                break;
            }
            case bound: {//绑定
                ProtocolEntity entity = new ProtocolEntity();
                entity.setSn((byte) 1);
                entity.setVersion((byte) 5);
                entity.setType(TYPE_APP);
                entity.setCmd(Cmd.bound);
                entity.setFlag((byte) 1);
                entity.setSrcMac("8613812345678");
                entity.setDestMac("ACCF236686F4");
                entity.setCheckCode(CHECKCODE);
                // The body uses buildMacBytes, the same encoding as the two address fields.
                entity.setBody(ProtocolBodyUtils.buildMacBytes("8613812345678"));
                entity.setChecksum(countCheckSum(entity.getBytes()));
                System.out.println(DataHelper.byteArrayToHexString(entity.getBytes()));
                System.out.println(entity.toString());
                break;
            }
            case init: {//恢复出厂设置
                ProtocolEntity entity = new ProtocolEntity();
                entity.setSn((byte) 1);
                entity.setVersion((byte) 5);
                entity.setType(TYPE_APP);
                entity.setCmd(Cmd.init);
                entity.setFlag((byte) 1);
                entity.setSrcMac("8613812345678");
                entity.setDestMac("ACCF236686F4");
                entity.setCheckCode(CHECKCODE);
                entity.setBody(null);
                entity.setChecksum(countCheckSum(entity.getBytes()));
                System.out.println(DataHelper.byteArrayToHexString(entity.getBytes()));
                System.out.println(entity.toString());
                break;
            }
            case server: {//申明本机服务器地址
                ProtocolEntity entity = new ProtocolEntity();
                entity.setSn((byte) 1);
                entity.setVersion((byte) 5);
                entity.setType(TYPE_APP);
                entity.setCmd(Cmd.server);
                entity.setFlag((byte) 1);
                entity.setSrcMac("8613812345678");
                entity.setDestMac("ACCF236686F4");
                entity.setCheckCode(CHECKCODE);

                CmdSetServer setServer = new CmdSetServer();
                setServer.setIp("203.0.113.10");
                setServer.setPort((short) 8995);

                System.out.println(setServer.toString());

                entity.setBody(setServer.getBytes());
                entity.setChecksum(countCheckSum(entity.getBytes()));
                System.out.println(DataHelper.byteArrayToHexString(entity.getBytes()));
                System.out.println(entity.toString());
                break;
            }
            case timer: {//修改定时器信息
                ProtocolEntity entity = new ProtocolEntity();
                entity.setSn((byte) 1);
                entity.setVersion((byte) 5);
                entity.setType(TYPE_APP);
                entity.setCmd(Cmd.timer);
                entity.setFlag((byte) 1);
                entity.setSrcMac("8613812345678");
                entity.setDestMac("ACCF236686F4");
                entity.setCheckCode(CHECKCODE);

                CmdSetTimer setTimer = new CmdSetTimer();
                setTimer.setCarry(3600L);
                setTimer.setNumber((byte) -1);
                setTimer.setOnOff(0, OnOffState.ON);
                // Days 0, 2 and 6 of the seven-entry array are set before buildWeek packs them.
                boolean[] weeks = new boolean[7];
                weeks[0] = true;
                weeks[2] = true;
                weeks[6] = true;
                setTimer.setWeek(ProtocolBodyUtils.buildWeek(weeks));
                setTimer.setLasttime(3600 * 1000);
                setTimer.setMark("mark");
                setTimer.setDisable((byte) 0);
                System.out.println(setTimer.toString());

                entity.setBody(setTimer.getBytes());
                entity.setChecksum(countCheckSum(entity.getBytes()));
                System.out.println(DataHelper.byteArrayToHexString(entity.getBytes()));
                System.out.println(entity.toString());
                break;
            }
            case rtimer: {//读取定时器
                ProtocolEntity entity = new ProtocolEntity();
                entity.setSn((byte) 1);
                entity.setVersion((byte) 5);
                entity.setType(TYPE_APP);
                entity.setCmd(Cmd.rtimer);
                entity.setFlag((byte) 1);
                entity.setSrcMac("8613812345678");
                entity.setDestMac("ACCF236686F4");
                entity.setCheckCode(CHECKCODE);
                entity.setBody(null);
                entity.setChecksum(countCheckSum(entity.getBytes()));
                System.out.println(DataHelper.byteArrayToHexString(entity.getBytes()));
                System.out.println(entity.toString());
                break;
            }
            case time: {//发送系统时间
                ProtocolEntity entity = new ProtocolEntity();
                entity.setSn((byte) 1);
                entity.setVersion((byte) 5);
                entity.setType(TYPE_APP);
                entity.setCmd(Cmd.time);
                entity.setFlag((byte) 1);
                entity.setSrcMac("8613812345678");
                entity.setDestMac("ACCF236686F4");
                entity.setCheckCode(CHECKCODE);

                // The body is the current time in milliseconds, encoded by DataHelper.longToBytes.
                entity.setBody(DataHelper.longToBytes(System.currentTimeMillis()));
                entity.setChecksum(countCheckSum(entity.getBytes()));

                System.out.println(DataHelper.byteArrayToHexString(entity.getBytes()));
                System.out.println(entity.toString());

                break;
            }
            case control: {//控制设备开关
                ProtocolEntity entity = new ProtocolEntity();
                entity.setSn((byte) 1);
                entity.setVersion((byte) 5);
                entity.setType(TYPE_APP);
                entity.setCmd(Cmd.control);
                entity.setFlag((byte) 1);
                entity.setSrcMac("8613812345679");
                entity.setDestMac("ACCF236686F4");
                entity.setCheckCode(CHECKCODE);

                // Two switch states, both 2, are packed into one int by buildOnOffBody, then
                // turned into the body bytes.
                int[] onoffs = new int[2];
                onoffs[0] = 2;
                onoffs[1] = 2;
                int onoff = ProtocolBodyUtils.buildOnOffBody(onoffs);
                System.out.println("onoff=" + onoff);
                entity.setBody(DataHelper.intToBytes(onoff));
                entity.setChecksum(countCheckSum(entity.getBytes()));
                System.out.println(DataHelper.byteArrayToHexString(entity.getBytes()));
                System.out.println(entity.toString());

                break;
            }
            case update_url: {//申请升级URL
                ProtocolEntity entity = new ProtocolEntity();
                entity.setSn((byte) 1);
                entity.setVersion((byte) 5);
                entity.setType(TYPE_APP);
                entity.setCmd(Cmd.update_url);
                entity.setFlag((byte) 1);
                entity.setSrcMac("8613812345678");
                entity.setDestMac("ACCF236686F4");
                entity.setCheckCode(CHECKCODE);

                CmdUpdateUrl updateUrl = new CmdUpdateUrl();
                updateUrl.setUrl("http://firmware.example/LPT200S2W_UPGRADE_V1.0.07-VENDOR_1.4-1M_20150807.bin");

                entity.setBody(updateUrl.getBytes());
                entity.setChecksum(countCheckSum(entity.getBytes()));
                System.out.println(DataHelper.byteArrayToHexString(entity.getBytes()));
                System.out.println(entity.toString());
                break;
            }
            case update_status: {//申请升级状态
                ProtocolEntity entity = new ProtocolEntity();
                entity.setSn((byte) 1);
                entity.setVersion((byte) 5);
                entity.setType(TYPE_APP);
                entity.setCmd(Cmd.update_status);
                entity.setFlag((byte) 1);
                entity.setSrcMac("8613812345678");
                entity.setDestMac("ACCF236686F4");
                entity.setCheckCode(CHECKCODE);

                entity.setBody(null);
                entity.setChecksum(countCheckSum(entity.getBytes()));
                System.out.println(DataHelper.byteArrayToHexString(entity.getBytes()));
                System.out.println(entity.toString());
                break;
            }
            case test: {//测试功能
                ProtocolEntity entity = new ProtocolEntity();
                entity.setSn((byte) 1);
                entity.setVersion((byte) 5);
                entity.setType(TYPE_APP);
                entity.setCmd(Cmd.test);
                entity.setFlag((byte) 1);
                entity.setSrcMac("8613812345678");
                entity.setDestMac("ACCF236686F4");
                entity.setCheckCode(CHECKCODE);
                entity.setBody(null);
                entity.setChecksum(countCheckSum(entity.getBytes()));
                System.out.println(DataHelper.byteArrayToHexString(entity.getBytes()));
                System.out.println(entity.toString());
                break;
            }
            default:
                break;
        }
    }
}
