/*
 * Static helpers that pack and unpack device protocol fields: 2-bit-per-channel on/off words for
 * 16 channels, 7-bit week masks, 8-byte MAC addresses and fixed-offset records for connection,
 * config, timer and server bodies. Parsers read bytes at fixed offsets through DataHelper and
 * StringUtils and fill entity objects, while builders write entity fields into fixed-size arrays.
 * analyzeCmdRConfig hands bytes 12 to 97 to analyzeCsConnect, and analyzeCmdRTimer splits a buffer
 * into eight CsTimerEntity slots.
 */
package com.pd.cowoutletplugin.protocol;

import com.pd.plugin.jlm.util.DataHelper;
import com.pd.cowoutletplugin.util.StringUtils;

public class ProtocolBodyUtils {
	/**
	 * 构建回路开关状态，总开状态
	 * @param index 设置的回路索引index,取值[0,15]
	 * @param status 需要设置的状态值
	 * @return 存储最终开关状态(2进制)的10进制数，如：100011100010110
	 */
	public static int buildOnOffBody(int index, int status){
		int result = 0;
		// Channel i takes bits 2i and 2i+1; e.g. index 2, status 0 clears bits 4-5 of 0xFFFFFFFF,
		// giving 0xFFFFFFCF. status is added unmasked, so it must be 0 to 3, and an index outside
		// 0..15 yields all 3s.
		for(int i = 0; i < 16; ++i){
			if(i == index){
				result += ((status) << (i * 2));
			} else{
				result += (3 << (i * 2));
			}
		}
		return result;
	}
	
	/**
	 * 根据各回路的状态构建开关状态，未给出的回路填3
	 * @param statusArr 各回路的状态，每个回路占2位
	 * @return 存储最终开关状态(2进制)的10进制数，如：100011100010110
	 */
	public static int buildOnOffBody(int[] statusArr){
		int result = 0;
		int len = statusArr.length;
		// Arrays shorter than 16 are filled with 3; entries past the sixteenth are ignored.
		for(int i = 0; i < 16; ++i){
			if(i < len){
				result += (statusArr[i] << (i * 2));
			}else{
				result += (3 << (i * 2));
			}
		}
		return result;
	}
	
	/**
	 * 从int数据中读取开关状态
	 * @param data 用int数据来存储的开关状态
	 * @return	返回每一对开关的状态
	 */
	public static int[] analyzeOnOffBody(int data){
		int[] states = new int[16];
		for(int i = 0; i < 16; ++i){
			// The mask keeps only two bits, so the sign carried by >> does not affect the result.
			int s = ((data >> (i * 2)) & 3);
			states[i] = s;
		}
		return states;
	}
	
	/**
	 * 只获取开关的开、关状态 true 开，false 关
	 * @param onoff
	 * @return
	 */
	public static boolean[] analyzeOnOff16Stat(int onoff){
		// One bit per channel over the low 16 bits, not the 2-bit layout of analyzeOnOffBody.
		boolean[] states = new boolean[16];
		for(int i = 0; i < 16; ++i){
			states[i] = false;
			states[i] = (onoff >> i & 0x01) > 0;
		}
		return states;
	}
	
	/**
	 * 将状态数组按位合并成一个int整型数据，第i个状态左移i位
	 * @param statusArr
	 * @return
	 */
	public static int buildCmdStatus(int[] statusArr){
		// Bit i takes statusArr[i], so entries should be 0 or 1; e.g. {1,0,1} gives 5.
		int size = statusArr.length;
		int result = 0;
		for(int i = 0; i < size; ++i){
			result += statusArr[i] << i;
		}
		return result;
	}
	
	/**
	 * 获取ONOFF中的定时器个数
	 * @param onoff
	 * @return
	 */
	public static int analyzeTimerCount(int onoff){
		// The count is the signed byte at position 2 of the array DataHelper.intToBytes builds
		// from onoff.
		byte[] onoffBytes = DataHelper.intToBytes(onoff);
		return onoffBytes[2];
	}
	
	public static byte[] buildMacBytes(String mac){
		// Pads to 16 hex digits, matching the 8 bytes analyzeMac reads; e.g. "AA:BB:CC:DD:EE:FF"
		// becomes "0000AABBCCDDEEFF".
		String smac = mac.replace(":", "");
		int len = smac.length();
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < 16 - len; ++i){
			sb.append("0");
		}
		return DataHelper.hexStringToByteArray(sb.append(smac).toString());
	}
	
	public static String analyzeMac(byte[] data, int index){
		// Reads 8 bytes at index; an all-zero address keeps all 16 zeros because no non-zero digit
		// is found. A MAC has 12 digits, so at most the 4 zeros of padding are dropped.
		byte[] macArr = new byte[8];
		System.arraycopy(data, index, macArr, 0, macArr.length);
		String macHex = DataHelper.byteArrayToHexString(macArr);
		for(int i = 0; i < macHex.length();++i){//去除16位mac地址前的无效'0'
			if(macHex.charAt(i) != '0'){
				// E.g. "00000ABBCCDDEEFF" finds i = 5, but Math.min keeps from 4, giving
				// "0ABBCCDDEEFF".
				macHex = macHex.substring(Math.min(i, 4));
				break;
			}
		}
		return macHex;
	}
	/**
	 * 根据周期的状态，构建周期状态
	 * @param weekStatus
	 * @return
	 */
	public static byte buildWeek(boolean[] weekStatus){
		byte temp = 0;
		// E.g. only days 0 and 6 set gives 1 + 64 = 65; weekStatus needs at least 7 entries.
		for(int i = 0; i < 7; ++i){
			temp += (weekStatus[i] ? 1 : 0) << i;
		}
		return temp;
	}
	
	/**
	 * 解析周期的状态，返回每天的状态
	 * @param week 存储周期的状态
	 * @return
	 */
	public static boolean[] analyzeWeekStatus(byte week){
		boolean[] weekStatus = new boolean[7];
		for(int i = 0; i < 7; ++i){
			// Only bits 0 to 6 are read, so the sign bit copied in by the shift is never used.
			weekStatus[i] = ((week & 1) > 0);
			week = (byte) (week >> 1);
		}
		return weekStatus;
	}
	
	public static CsConnectEntity analyzeCsConnect(byte[] data){
		CsConnectEntity csConn = new CsConnectEntity();
		// Connection body: bytes 0-5 are settings, 6-37 SSID, 38-69 password, then four 4-byte
		// ints at 70, 74, 78 and 82, for 86 bytes.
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
		CsConnectEntity entity = new CsConnectEntity(save, mode, enath_mode, enencrypt_mode, 
				channel, index_key, ssid, passwd, ip, mask, gw, dns);
		return entity;
	}
	
	
	public static CmdRConfigEntity analyzeCmdRConfig(byte[] data){
		CmdRConfigEntity entity = new CmdRConfigEntity();
		// Config body: onoff at 0, addr 4-11, connection 12-97, server at 98, port at 102, 8-byte
		// time at 106, arg 114-121, so data needs at least 122 bytes.
		int onoff = DataHelper.bytesToInt(data, 0);
		entity.setOnoff(onoff);
		int addrLen = 8;
		String addr = StringUtils.byte2String(data, 4, addrLen);
		entity.setAddr(addr);
		int connLen = 86;
		byte[] connData = new byte[connLen];
		System.arraycopy(data, 12, connData, 0, connLen);
		CsConnectEntity conn = analyzeCsConnect(connData);
		entity.setConn(conn);
		int server = DataHelper.bytesToInt(data, 98);
		entity.setRemote_server(server);
		int port = DataHelper.bytesToInt(data, 102);
		entity.setRemote_port(port);
		long stime = DataHelper.byteToLong(data, 106);
		entity.setSystem_time(stime);
		int argLen = 8;
		String arg = StringUtils.byte2String(data, 114, argLen);
		entity.setArg(arg);
		return entity;
	}
	
	public static CsTimerEntity analyzeCmdTimerEntity(byte[] data){
		CsTimerEntity entity = new CsTimerEntity();
		entity.setBytes(data, 0);
		return entity;
	}
	
	public static CsTimerEntity[] analyzeCmdRTimer(byte[] data){
		// Eight 55-byte slots, so data needs at least 440 bytes; slot i starts at i*55, e.g. slot
		// 3 at 165.
		int size = 8;
		CsTimerEntity[] array = new CsTimerEntity[size];
		for(int i = 0; i < size; ++i){
			byte[] tempData = new byte[CsTimerEntity.SIZE];
			int srcPos = i * CsTimerEntity.SIZE;
			System.arraycopy(data, srcPos, tempData, 0, CsTimerEntity.SIZE);
			array[i] = analyzeCmdTimerEntity(tempData);
		}
		return array;
	}
	
	public static byte[] buildCmdSetTimerEntity(CmdSetTimerEntity entity){
		// Layout: carry 0-7, number 8-11, onoff 12-13, week 14-17, lasttime 18-21, mark 22-53,
		// disable 54-57; StringUtils.string2Bytes must return at least 32 bytes.
		byte[] data = new byte[58];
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
	
	public static byte[] buildCmdSetServer(CmdSetServer entity){
		// A 4-byte ip followed by a 2-byte port.
		byte[] data = new byte[6]; 
		byte[] ipData = DataHelper.intToBytesF(entity.getIp());
		System.arraycopy(ipData, 0, data, 0, 4);
		System.arraycopy(DataHelper.shortToBytesF(entity.getPort()), 0, data, 4, 2);
		return data;
	}
	
	public static int getOnOffStatus(int index, int data){
		// E.g. index 1 with data 0b1100 gives 3.
		return  ((data >> (index * 2)) & 3);
	}
	public static int setOnOffStatus(int index, int status){
		// Returns status at bits 2*index with all other bits zero; e.g. index 3, status 1 gives
		// 64.
		int onoff =( status << (index * 2));
		byte[] onoffBytes = DataHelper.intToByteArray(onoff);
		DataHelper.reorderBytes(onoffBytes);
		return onoff;
	}
}
