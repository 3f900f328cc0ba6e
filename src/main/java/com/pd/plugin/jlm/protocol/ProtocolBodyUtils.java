/*
 * Packs and unpacks fields of protocol message bodies with stateless static methods. Outlet on/off
 * states use 2-bit slots in an int, and weekday sets use the low 7 bits of a byte. A MAC string is
 * zero-padded to 8 bytes. Wi-Fi settings, timers and server address are read from or written to
 * fixed byte offsets. The build and analyze pairs share one bit layout, so a value built by one
 * decodes with the other.
 */
package com.pd.plugin.jlm.protocol;

import com.pd.plugin.jlm.util.DataHelper;
import com.pd.cowoutletplugin.util.StringUtils;

/**
 * 协议内容工具
 */
public class ProtocolBodyUtils
{
    /**
     * 组装开关机标帜
     * 
     * @param index
     * @param status
     * @return
     */
    public static int buildOnOffBody(int index, int status)
    {
        // Slot i holds bits 2i and 2i+1, and slots never overlap, so adding acts as OR while
        // status stays in 0..3. For index 0 and status 1, slot 0 is 01 and the rest are 11, giving
        // 0xFFFFFFFD, a negative int because slot 15 fills the sign bits.
        int result = 0;
        // 每路占2位，非指定路填0x3
        for (int i = 0; i < 16; i++)
        {
            if (i == index)
            {
                result += (status << (i * 2));
            }
            else
            {
                result += (0x3 << (i * 2));
            }

        }
        return result;
    }

    /**
     * 组装开关机标帜
     * 
     * @param statusArr
     * @return
     */
    public static int buildOnOffBody(int[] statusArr)
    {
        int result = 0;
        // 每路占2位，超出数组长度的路填0x3
        int len = statusArr.length;
        for (int i = 0; i < 16; i++)
        {
            if (i < len)
            {
                // Entries past the 16th are ignored, and an empty array gives all slots 0x3, that
                // is -1.
                result += (statusArr[i] << (i * 2));
            }
            else
            {
                result += (0x3 << (i * 2));
            }

        }
        return result;
    }

    public static int[] analyzeOnOffBody(int data)
    {
        int[] states = new int[16];
        for (int i = 0; i < 16; i++)
        {
            // The shift runs before the mask, so sign extension never leaks in; 0xFFFFFFFD decodes
            // to {1, 3, 3, ...}.
            int s = (data >> (i * 2) & 0x3);
            states[i] = s;
        }
        return states;
    }

    /**
     * boolean 枪支状态0-15枪
     * 
     * @param onoff
     * @return
     */
    public static boolean[] analyzeOnOff16Stat(int onoff)
    {
        // Unlike the 2-bit layout, each of the 16 states here is a single bit, with bit i giving
        // state i.
        boolean[] states = new boolean[16];
        for (int i = 0; i < 16; i++)
        {
            states[i] = false;
            // 0-15
            states[i] = (((onoff >> i) & 0x1) > 0);

        }
        return states;
    }

    public static int buildCmdStatus(int[] statusArr)
    {
        int size = statusArr.length;
        int result = 0;
        for (int i = 0; i < size; i++)
        {
            // Entry i lands on bit i, so entries are meant to be 0 or 1; {1, 0, 1} gives 5. Beyond
            // 32 entries the shift wraps, because Java masks int shift counts to 5 bits.
            int s = (statusArr[i] << i);
            result += s;
        }
        return result;
    }

    /**
     * 解析定时器的数量
     * 
     * @param onoff
     * @return
     */
    public static int analyzeTimerCount(int onoff)
    {
        byte[] datas = DataHelper.intToBytes(onoff);
        // Returns element 2 of the array from DataHelper.intToBytes as a signed byte, so values
        // above 127 come back negative.
        return datas[2];
    }

    /**
     * 生成mac数据
     * 
     * @param mac
     * @return
     */
    public static byte[] buildMacBytes(String mac)
    {
        // Colons are dropped and the hex digits are left-padded with '0' to 16.
        // "AC:CF:23:66:86:F4" becomes "0000ACCF236686F4", which is 8 bytes. Input already 16
        // digits or longer gets no padding.
        String smac = mac.replace(":", "");
        int len = smac.length();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16 - len; i++)
        {
            sb.append("0");
        }
        //转换为8只字节
        return DataHelper.hexStringToByteArray(sb.append(smac).toString());
    }

    /**
     * 解析mac
     * 
     * @param data
     * @param index 哪端 起始位
     * @return
     */
    public static String analyzeMac(byte[] data, int index)
    {
        byte[] macArr = new byte[8];
        // Reads the 8 bytes starting at index, so data needs at least index + 8 bytes.
        System.arraycopy(data, index, macArr, 0, 8);
        String macHex = DataHelper.byteArrayToHexString(macArr);
        //查过0,将后面字符串返回.
        // Only the padding goes: a MAC has 12 digits, so at most 4 leading zeros are dropped and
        // "00000CCF236686F4" gives "0CCF236686F4". A phone id longer than 12 digits loses all of
        // its leading zeros; all zeros stay as they are.
        for (int i = 0; i < macHex.length(); i++)
        {
            if (macHex.charAt(i) != '0')
            {
                //获得后面的长度
                macHex = macHex.substring(Math.min(i, 4));
                break;
            }
        }
        return macHex;
    }

    /**
     * 组装周
     * 
     * @param weekStatus
     * @return
     */
    public static byte buildWeek(boolean[] weekStatus)
    {
        byte temp = (byte) 0x00;
        for (int i = 0; i < 7; i++)
        {
            // Day i sets bit i and bit 7 stays 0; {true, false, true, false, false, false, false}
            // gives 5. weekStatus needs at least 7 entries.
            temp += ((weekStatus[i] ? 1 : 0) << i);
        }
        return temp;
    }

    public static boolean[] analyzeWeekStatus(byte week)
    {
        boolean[] weekStatus = new boolean[7];
        for (int i = 0; i < 7; i++)
        {
            weekStatus[i] = (week & 0x1) > 0;
            // Only 7 iterations run, so bit 7 of the byte is never read.
            week >>= 1;
        }
        return weekStatus;
    }

    public static CsConnectEntity analyzeCsConnect(byte[] data)
    {
        CsConnectEntity entity = new CsConnectEntity();
        
        // Offsets 0-5 hold single-byte settings, SSID is 32 bytes at 6, password is 32 bytes at
        // 38, and IP, mask, gateway and DNS are 4-byte ints at 70, 74, 78 and 82. Data must
        // therefore hold at least 86 bytes.
        byte save = data[0];
        byte mode = data[1];
        byte enath_mode = data[2];
        byte enencrypt_mode = data[3];
        byte channel = data[4];
        byte index_key = data[5];
        byte[] ssidData = new byte[32];
        System.arraycopy(data, 6, ssidData, 0, 32);
        String ssid = StringUtils.byte2String(ssidData);
        byte[] pwdData = new byte[32];
        System.arraycopy(data, 38, pwdData, 0, 32);
        String passwd = StringUtils.byte2String(pwdData);
        int ip = DataHelper.bytesToInt(data, 70);
        int mask = DataHelper.bytesToInt(data, 74);
        int gw = DataHelper.bytesToInt(data, 78);
        int dns = DataHelper.bytesToInt(data, 82);
        entity = new CsConnectEntity(save, mode, enath_mode, enencrypt_mode, channel, index_key, ssid, passwd, ip, mask, gw, dns);
        return entity;
    }

    /**
     * 获取定时结构数据
     * 
     * @param data
     * @return
     */
    public static CsTimerEntity analyzeCmdTimerEntity(byte[] data)
    {
        CsTimerEntity entity = new CsTimerEntity();
        entity.setBytes(data, 0);
        return entity;
    }

    /**
     * 获取8个定时回调的数组
     * 
     * @param data
     * @return
     */
    public static CsTimerEntity[] analyzeCmdRTimer(byte[] data)
    {
        // The reply holds 8 timer records back to back. Each is copied into its own array so
        // analyzeCmdTimerEntity can parse it from offset 0, and data needs 8 * CsTimerEntity.SIZE
        // bytes.
        int size = 8;
        CsTimerEntity[] array = new CsTimerEntity[size];
        for (int i = 0; i < size; i++)
        {
            byte[] tempData = new byte[CsTimerEntity.SIZE];
            System.arraycopy(data, i * CsTimerEntity.SIZE, tempData, 0, CsTimerEntity.SIZE);
            CsTimerEntity entity = analyzeCmdTimerEntity(tempData);
            array[i] = entity;
        }
        return array;
    }

    /**
     * 设置定时器
     */
    public static byte[] buildCmdSetTimerEntity(CmdSetTimerEntity entity)
    {
        // Field layout: carry 0-7, number 8-11, onoff 12-13, week 14-17, lasttime 18-21, mark
        // 22-53, disable 54-57. The mark bytes must be at least 32 long, or System.arraycopy
        // throws.
        byte[] data = new byte[CmdSetTimerEntity.SIZE];
        byte[] carryData = DataHelper.longToBytes(entity.getCarry());
        System.arraycopy(carryData, 0, data, 0, 8);
        byte[] numberData = DataHelper.intToBytesF(entity.getNumber());
        System.arraycopy(numberData, 0, data, 8, 4);
        System.arraycopy(DataHelper.shortToBytesF(entity.getOnoff()), 0, data, 12, 2);
        System.arraycopy(DataHelper.intToBytesF(entity.getWeek()), 0, data, 14, 4);
        System.arraycopy(DataHelper.intToBytesF(entity.getLasttime()), 0, data, 18, 4);
        System.arraycopy(StringUtils.string2Bytes(entity.getMark()), 0, data, 22, 32);
        System.arraycopy(DataHelper.intToBytesF(entity.getDisable()), 0, data, 54, 4);
        return data;
    }

    public static byte[] buildCmdSetServer(CmdSetServer entity)
    {
        // The IP takes bytes 0-3 and the port bytes 4-5.
        byte[] data = new byte[CmdSetServer.SIZE];
        byte[] ipData = DataHelper.intToBytesF(entity.getIp());
        System.arraycopy(ipData, 0, data, 0, 4);
        System.arraycopy(DataHelper.shortToBytesF(entity.getPort()), 0, data, 4, 2);
        return data;
    }

    /**
     * 获取状态
     * 
     * @param index
     * @param data
     * @return
     */
    public static int getOnOffStatus(int index, int data)
    {
        // Multiplication binds tighter than the shift, so this reads slot index; index 1 of
        // 0xFFFFFFFD gives 3.
        return (data >> index * 2) & 0x3;
    }

    /**
     * 设置状态
     * 
     * @param index
     * @param status
     * @return
     */
    public static int setOnOffStatus(int index, int status)
    {
        // Only the given slot is set and every other slot is 0, unlike buildOnOffBody, which fills
        // the others with 0x3. Index 2 with status 1 gives 0x10.
        int dd = status << index * 2;
        byte[] s = DataHelper.intToByteArray(dd);
        DataHelper.reorderBytes(s);
        return dd;
    }
}
