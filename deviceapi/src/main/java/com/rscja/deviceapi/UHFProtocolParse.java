/*
 * Builds command frames for a UHF RFID reader and interprets the reader's replies. Most operations
 * come as a pair of methods. A send method checks its arguments, turns hex strings into bytes,
 * asks the DeviceAPI singleton to encode the frame, and unwraps the result with getSendData. The
 * matching parse method passes the received bytes to the DeviceAPI receive call for the same
 * operation. It then reduces the status code or payload to a boolean, number, string, byte array
 * or tag object. The beep, barcode and battery requests are exceptions: they are fixed hex frames
 * and do not go through DeviceAPI. Many DeviceAPI byte results share one layout, a status byte,
 * then a length byte, then the payload, and getSendData and several parsers strip that header.
 */
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFProtocolParse;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds no per-call state, so one shared instance from getInstance serves every caller. The
 * constructor is protected so a subclass can override hooks such as getDeviceAPI and PrintLog.
 */
public class UHFProtocolParse implements IUHFProtocolParse {

	/**
	 * Created on the first getInstance call and returned to every caller after that.
	 */
	private static UHFProtocolParse single = null;
	private String TAG = "DeviceAPI_UHF..Parse";
	private final boolean isDebug = false;

	/**
	 * Instances come from getInstance or from a subclass constructor.
	 */
	protected UHFProtocolParse() {
	}

	/**
	 * The method is synchronized, so concurrent first calls cannot create two instances, and every
	 * later call returns the same object.
	 */
	public static synchronized UHFProtocolParse getInstance() {
		if (single == null) {
			synchronized (UHFProtocolParse.class) {
				if (single == null) {
					single = new UHFProtocolParse();
				}
			}
		}
		return single;
	}

	/**
	 * Methods that call this hook follow a subclass override. Methods that call
	 * DeviceAPI.getInstance() directly, such as the write, read, lock, kill, protocol, power,
	 * single-inventory and stop-inventory methods, do not.
	 */
	protected DeviceAPI getDeviceAPI() {
		DeviceAPI deviceAPI = DeviceAPI.getInstance();
		return deviceAPI;
	}

	@Override
	public byte[] getBeepSendData(boolean isOpen) {
		String hexString = "";
		if (isOpen) {
			hexString = "A55A000AE40301EC0D0A";
			return StringUtility.hexString2Bytes(hexString);
		} else {
			hexString = "A55A000AE40300ED0D0A";
			return StringUtility.hexString2Bytes(hexString);
		}
	}

	@Override
	public boolean parseBeepData(byte[] inData) {
		if (inData == null)
			return false;
		int result = getDeviceAPI().UHFBTSetBeepRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] getScanBarcodeSendData() {
		String hexString = "A55A0009E402EF0D0A";
		return StringUtility.hexString2Bytes(hexString);
	}

	@Override
	public byte[] parseBarcodeData(byte[] inData) {
		if (inData == null)
			return null;
		byte[] barcode = getDeviceAPI().UHFBTOpen2DRecvData(inData, inData.length);
		return barcode;
	}

	@Override
	public byte[] getBatterySendData() {
		String hexString = "A55A0009E401EC0D0A";
		return StringUtility.hexString2Bytes(hexString);
	}

	@Override
	public int parseBatteryData(byte[] inData) {
		if (inData == null)
			return -1;
		return getDeviceAPI().UHFBTGetPowerValueRecvData(inData, inData.length);
	}

	@Override
	public byte[] getWriteSendData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String writeData) {

		byte[] uAccessPwd = StringUtility.hexString2Bytes(accessPwd);
		byte[] ufilterData = null;
		if (uAccessPwd == null || uAccessPwd.length != 4) {
			throw new IllegalArgumentException("accessPwd illegal !");
		}
		if (bank < 0 || ptr < 0 || cnt < 0) {
			throw new IllegalArgumentException("bank or ptr or cnt error !");
		}
		byte[] uDatabuf = StringUtility.hexString2Bytes(writeData);
		// cnt is treated as a bit count and rounded up to whole bytes. Example: cnt 20 gives 2 + 1
		// = 3 bytes, so writeData needs at least six hex digits.
		int tempLen = cnt / 8 + (cnt % 8 == 0 ? 0 : 1);
		if (uDatabuf.length < tempLen) {
			throw new IllegalArgumentException("writeData cnt error!");
		}
		// A filterCnt of 0 means no filter. The bank is forced to EPC, the pointer to 0, and a
		// single zero byte is passed so DeviceAPI still gets a non-null array. Negative filter
		// values are only rejected in the other branch.
		if (filterCnt == 0) {
			filterData = "00";
			filterBank = IUHF.Bank_EPC;
			filterPtr = 0;
			ufilterData = new byte[1];
		} else {
			if (filterBank < 0 || filterPtr < 0 || filterCnt < 0) {
				throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
			}
			ufilterData = StringUtility.hexString2Bytes(filterData);
			if (ufilterData == null || ufilterData.length == 0) {
				throw new IllegalArgumentException("filterCnt error !");
			}
			// The filter bytes use the same rounding as the data. Example: filterCnt 96 needs 12
			// bytes, which is 24 hex digits.
			tempLen = filterCnt / 8 + (filterCnt % 8 == 0 ? 0 : 1);
			if (ufilterData.length < tempLen) {
				throw new IllegalArgumentException("filterCnt error 2!");
			}
		}

		// getSendData removes DeviceAPI's status and length bytes. It yields null if DeviceAPI
		// returned null or a non-zero status.
		byte[] sendData = DeviceAPI.getInstance().UHFWriteDataSendData(uAccessPwd, (char) filterBank, filterPtr, filterCnt, ufilterData, (char) bank, ptr, (char) cnt, uDatabuf);
		return getSendData(sendData);
	}

	@Override
	public boolean parseWriteData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException("inData is null!");
		}
		PrintLog(inData);
		int result = DeviceAPI.getInstance().UHFWriteDataRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] getReadSendData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
		byte[] uAccessPwd = StringUtility.hexString2Bytes(accessPwd);
		byte[] ufilterData = null;
		if (uAccessPwd == null || uAccessPwd.length != 4) {
			throw new IllegalArgumentException("accessPwd illegal !");
		}
		if (bank < 0 || ptr < 0 || cnt < 0) {
			throw new IllegalArgumentException("bank or ptr or cnt error !");
		}
		if (filterCnt == 0) {
			filterData = "00";
			filterBank = IUHF.Bank_EPC;
			filterPtr = 0;
			ufilterData = new byte[1];
		} else {
			if (filterBank < 0 || filterPtr < 0 || filterCnt < 0) {
				throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
			}
			ufilterData = StringUtility.hexString2Bytes(filterData);
			if (ufilterData == null || ufilterData.length == 0) {
				throw new IllegalArgumentException("filterData cannot be empty!");
			}
			int tempLen = filterCnt / 8 + (filterCnt % 8 == 0 ? 0 : 1);
			if (ufilterData.length < tempLen) {
				throw new IllegalArgumentException("filterCnt error !");
			}
		}
		byte[] sendData = DeviceAPI.getInstance().UHFReadDataSendData(uAccessPwd, (char) filterBank, filterPtr, filterCnt, ufilterData, (char) bank, ptr, (char) cnt);
		return getSendData(sendData);
	}

	@Override
	public String parseReadData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException("inData is null!");
		}
		byte[] data = DeviceAPI.getInstance().UHFReadDataRecvData(inData, inData.length);
		PrintLog(data);
		if (data != null && data[0] == 0) {
			int len = data[1] & 0xFF;
			PrintLog("len=" + len);
			// If the length byte exceeds what follows, Arrays.copyOfRange pads the copy with zero
			// bytes instead of failing.
			data = Arrays.copyOfRange(data, 2, 2 + len);
			return StringUtility.bytes2HexString2(data, data.length);
		} else {
			return null;
		}
	}

	@Override
	public byte[] getLockSendData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
		byte[] uAccessPwd = StringUtility.hexString2Bytes(accessPwd);
		byte[] ufilterData = null;
		byte[] bCode = StringUtility.hexString2Bytes(lockCode);
		if (uAccessPwd == null || uAccessPwd.length != 4) {
			throw new IllegalArgumentException("accessPwd illegal !");
		}
		if (bCode == null || bCode.length != 3) {
			throw new IllegalArgumentException("lockCode error !");
		}
		if (filterCnt == 0) {
			filterData = "00";
			filterBank = IUHF.Bank_EPC;
			filterPtr = 0;
			ufilterData = new byte[1];
		} else {
			if (filterBank < 0 || filterPtr < 0 || filterCnt < 0) {
				throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
			}
			ufilterData = StringUtility.hexString2Bytes(filterData);
			if (ufilterData == null || ufilterData.length == 0) {
				throw new IllegalArgumentException("ufilterData cannot be empty!");
			}
			int tempLen = filterCnt / 8 + (filterCnt % 8 == 0 ? 0 : 1);
			if (ufilterData.length < tempLen) {
				throw new IllegalArgumentException("filterCnt error !");
			}
		}
		byte[] sendData = DeviceAPI.getInstance().UHFLockTagSendData(uAccessPwd, (char) filterBank, filterPtr, filterCnt, ufilterData, bCode);
		return getSendData(sendData);
	}

	@Override
	public boolean parseLockData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException("inData is null!");
		}
		int result = DeviceAPI.getInstance().UHFLockTagRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public String generateLockCode(ArrayList<Integer> lockBank, int lockMode) {
		if (lockBank == null || lockBank.size() == 0)
			throw new IllegalArgumentException();
		// This switch only validates the mode; the bits themselves are chosen per bank below.
		switch (lockMode) {
		case IUHF.LockMode_LOCK:
		case IUHF.LockMode_OPEN:
		case IUHF.LockMode_PLOCK:
		case IUHF.LockMode_POPEN:
			break;
		default:
			throw new IllegalArgumentException();
		}
		int iCode = 0;
		// every bank sets its action bits for the mode plus its own mask bit
		for (Integer bank : lockBank) {
			// A bank value outside the five listed cases adds no bits and is skipped without an
			// error. A list of only such values yields 000000.
			switch (bank) {
			case IUHF.LockBank_KILL: {
				// LOCK sets the bank's upper action bit. PLOCK sets both action bits plus the
				// bank's lower mask bit. POPEN sets the lower action bit and that mask bit. OPEN
				// sets only the shared mask bit added after the switch. KILL bits example: PLOCK
				// gives 0x200 | 0x100 | 0x40000 | 0x80000 = 0xC0300.
				switch (lockMode) {
				case IUHF.LockMode_LOCK:
					iCode |= 0x200;
					break;
				case IUHF.LockMode_PLOCK:
					iCode |= 0x200;
					iCode |= 0x100;
					iCode |= 0x40000;
					break;
				case IUHF.LockMode_POPEN:
					iCode |= 0x100;
					iCode |= 0x40000;
					break;
				default:
					break;
				}
				iCode |= 0x80000;
				break;
			}
			case IUHF.LockBank_ACCESS: {
				switch (lockMode) {
				case IUHF.LockMode_LOCK:
					iCode |= 0x80;
					break;
				case IUHF.LockMode_PLOCK:
					iCode |= 0x80;
					iCode |= 0x40;
					iCode |= 0x10000;
					break;
				case IUHF.LockMode_POPEN:
					iCode |= 0x40;
					iCode |= 0x10000;
					break;
				default:
					break;
				}
				iCode |= 0x20000;
				break;
			}
			// Example: EPC with LOCK sets 0x20, then mask 0x8000, which gives 0x8020.
			case IUHF.LockBank_EPC: {
				switch (lockMode) {
				case IUHF.LockMode_LOCK:
					iCode |= 0x20;
					break;
				case IUHF.LockMode_PLOCK:
					iCode |= 0x20;
					iCode |= 0x10;
					iCode |= 0x4000;
					break;
				case IUHF.LockMode_POPEN:
					iCode |= 0x10;
					iCode |= 0x4000;
					break;
				default:
					break;
				}
				iCode |= 0x8000;
				break;
			}
			case IUHF.LockBank_TID: {
				switch (lockMode) {
				case IUHF.LockMode_LOCK:
					iCode |= 8;
					break;
				case IUHF.LockMode_PLOCK:
					iCode |= 8;
					iCode |= 4;
					iCode |= 0x1000;
					break;
				case IUHF.LockMode_POPEN:
					iCode |= 4;
					iCode |= 0x1000;
					break;
				default:
					break;
				}
				iCode |= 0x2000;
				break;
			}
			case IUHF.LockBank_USER: {
				switch (lockMode) {
				case IUHF.LockMode_LOCK:
					iCode |= 2;
					break;
				case IUHF.LockMode_PLOCK:
					iCode |= 2;
					iCode |= 1;
					iCode |= 0x400;
					break;
				case IUHF.LockMode_POPEN:
					iCode |= 1;
					iCode |= 0x400;
					break;
				default:
					break;
				}
				iCode |= 0x800;
				break;
			}
			}
		}
		// Every bit used is below 0x100000, so the hex text is at most five digits. Padding with
		// the leading part of "000000" makes it six. Example: 0x8020 becomes "8020", gets "00"
		// prepended, and is returned as "008020". 0xC0300 becomes "0C0300".
		String zero = "000000";
		String hexCode = Integer.toHexString(iCode).toUpperCase();
		return hexCode.length() == 6 ? hexCode : (zero.substring(hexCode.length())) + hexCode;
	}

	@Override
	public byte[] getKillSendData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
		byte[] uAccessPwd = StringUtility.hexString2Bytes(accessPwd);
		byte[] ufilterData = null;
		if (uAccessPwd == null || uAccessPwd.length != 4) {
			throw new IllegalArgumentException("accessPwd illegal !");
		}
		if (filterCnt == 0) {
			filterData = "00";
			filterBank = IUHF.Bank_EPC;
			filterPtr = 0;
			ufilterData = new byte[1];
		} else {
			if (filterBank < 0 || filterPtr < 0 || filterCnt < 0) {
				throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");
			}
			ufilterData = StringUtility.hexString2Bytes(filterData);
			if (ufilterData == null || ufilterData.length == 0) {
				throw new IllegalArgumentException("filterData cannot be empty!");
			}
			int tempLen = filterCnt / 8 + (filterCnt % 8 == 0 ? 0 : 1);
			if (ufilterData.length < tempLen) {
				throw new IllegalArgumentException("filterCnt error !");
			}
		}
		byte[] sendData = DeviceAPI.getInstance().UHFKillTagSendData(uAccessPwd, (char) filterBank, filterPtr, filterCnt, ufilterData);
		return getSendData(sendData);
	}

	@Override
	public boolean parseKillData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException("inData is null!");
		}
		int result = DeviceAPI.getInstance().UHFKillTagRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] getProtocolSendData() {
		byte[] sendData = DeviceAPI.getInstance().UHFGetProtocolTypeSendData();
		return getSendData(sendData);
	}

	@Override
	public int parseGetProtocolData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException("inData is null!");
		}
		byte[] result = DeviceAPI.getInstance().UHFGetProtocolTypeRecvData(inData, inData.length);
		if (result[0] == 0) {
			return result[2];
		} else {
			return -1;
		}
	}

	@Override
	public byte[] setProtocolSendData(int protocol) {
		byte[] sendData = DeviceAPI.getInstance().UHFSetProtocolTypeSendData((char) protocol);
		return getSendData(sendData);
	}

	@Override
	public boolean parseSetProtocolData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException("inData is null!");
		}
		int result = DeviceAPI.getInstance().UHFSetProtocolTypeRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] getPowerSendData() {
		byte[] sendData = DeviceAPI.getInstance().UHFGetPowerSendData();
		return getSendData(sendData);
	}

	@Override
	public int parseGetPowerData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		byte[] data = DeviceAPI.getInstance().UHFGetPowerRecvData(inData, inData.length);
		if (data != null && data.length > 2 && data[0] == 0) {
			return (data[2] & 0xFF);
		}
		return -1;
	}

	@Override
	public byte[] setPowerSendData(int power) {
		if (power < 1 || power > 30)
			throw new IllegalArgumentException();
		char saveFlag = 1;
		byte[] sendData = DeviceAPI.getInstance().UHFSetPowerSendData(saveFlag, (char) power);
		return getSendData(sendData);
	}

	@Override
	public boolean parseSetPowerData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = DeviceAPI.getInstance().UHFSetPowerRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] getInventorySingleTagSendData() {
		byte[] sendData = DeviceAPI.getInstance().UHFInventorySingleSendData();
		return getSendData(sendData);
	}

	@Override
	public UHFTAGInfo parseInventorySingleTagData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		byte[] data = DeviceAPI.getInstance().UHFInventorySingleRecvData(inData, inData.length);
		PrintLog(data);
		if (data != null && data.length > 1 && data[0] == 0) {
			int len = data[1] & 0xFF;
			if (len < 2) {
				return null;
			}
			data = Arrays.copyOfRange(data, 2, 2 + len);
			return parserUhfTagBuff_EPC_TID_USER(data);
		} else {
			return null;
		}
	}

	@Override
	public byte[] getStopInventorySendData() {
		byte[] sendData = DeviceAPI.getInstance().UHFStopInventorySendData();
		return getSendData(sendData);
	}

	@Override
	public boolean parseStopInventoryData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = DeviceAPI.getInstance().UHFStopInventoryRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] getReadTagSendData() {
		byte[] sendData = DeviceAPI.getInstance().UHFGetTagsDataSendData();
		return getSendData(sendData);
	}

	@Override
	public ArrayList<UHFTAGInfo> parseReadTagData_EPC(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		byte[] data = DeviceAPI.getInstance().UHFGetTagsDataRecvData(inData, inData.length);

		ArrayList<UHFTAGInfo> list = new ArrayList<UHFTAGInfo>();
		if (data != null && data.length > 5) {

			int count = data[4] & 0xFF;
			int begin = 6;
			int end = 5;
			for (int k = 0; k < count; k++) {

				UHFTAGInfo tag = new UHFTAGInfo();

				// A length byte or tag running past the array ends the loop, so only the tags
				// fully present are returned.
				if (end >= data.length) {
					break;
				}
				int tagLen = data[end] & 0xFF;
				end = begin + tagLen;
				if (end > data.length) {
					break;
				}
				String epc = StringUtility.bytes2HexString(data, begin, tagLen);
				tag.setEPC(epc);
				list.add(tag);
				// Skips the length byte of the next tag, which sits at end.
				begin = end + 1;
			}
		}
		// An empty result comes back as null, not as an empty list. Tags here carry only the EPC,
		// with no PC, TID or RSSI.
		if (list.size() > 0) {
			return list;
		} else {
			return null;
		}
	}

	@Override
	public ArrayList<UHFTAGInfo> parseReadTagDataEPC_TID_USER(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		byte[] data = DeviceAPI.getInstance().UHFGetTagsDataRecvData(inData, inData.length);

		if (data == null || data.length < 2) {
			return null;
		}
		PrintLog("parseReadTagDataEPC_TID_USER  data[0]" + data[0]);
		ArrayList<UHFTAGInfo> list = new ArrayList<UHFTAGInfo>();
		if (data[0] == 0) {
			// len is the end index of the payload inside data. Example: data[1] = 20 gives len 22,
			// so bytes 2 to 21 are kept.
			int len = 2 + (0x00FF & data[1]);
			PrintLog("parseReadTagDataEPC_TID_USER" + " len:" + len);
			// The array must also hold two bytes past len, or nothing is parsed and null is
			// returned.
			if (data.length < len + 2) {
				return null;
			}
			data = Arrays.copyOfRange(data, 2, len);
			PrintLog("parseReadTagDataEPC_TID_USER Data:");
			PrintLog(data, data.length);
			if (data.length < 3) {
				return null;
			}
			// Byte 2 is read as a signed value. Records start at byte 3, where the first length
			// byte sits.
			int count = data[2];
			int epc_lenIndex = 3;
			int epc_startIndex = 4;
			int epc_endIndex = 0;
			for (int k = 0; k < count; k++) {
				if (epc_lenIndex >= data.length) {
					break;
				}
				// A record's bytes start right after its length byte. Example: a length byte 14 at
				// index 3 covers bytes 4 to 17, and the next length byte is at index 18.
				epc_startIndex = epc_lenIndex + 1;
				epc_endIndex = epc_startIndex + (data[epc_lenIndex] & 0xFF);
				if (epc_endIndex > data.length) {
					break;
				}
				byte[] epcBuff = Arrays.copyOfRange(data, epc_startIndex, epc_endIndex);
				UHFTAGInfo info = null;
				// Records shorter than two bytes lack the PC word and are skipped rather than
				// passed to the parser, which would misread them.
				if (epcBuff.length >= 2) {
					info = parserUhfTagBuff_EPC_TID_USER(epcBuff);
				}
				if (info != null) {
					list.add(info);
				}
				// Unlike parseReadTagData_EPC, the next length byte follows directly on the
				// record, with no extra skip.
				epc_lenIndex = epc_endIndex;
				if (epc_lenIndex >= data.length)
					break;
			}
		}
		if (list.size() > 0) {
			return list;
		} else {
			return null;
		}
	}

	@Override
	public byte[] getStartInventoryTagSendData() {
		byte[] sendData = getDeviceAPI().UHFInventorySendData();
		return getSendData(sendData);
	}

	@Override
	public boolean parseStartInventoryTagData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		try {

			Thread.sleep(500);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		int result = getDeviceAPI().UHFInventoryRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] getVersionSendData() {
		byte[] sendData = getDeviceAPI().UHFGetSoftwareVersionSendData();
		return getSendData(sendData);
	}

	@Override
	public String parseVersionData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		byte[] version = getDeviceAPI().UHFGetSoftwareVersionRecvData(inData, inData.length);
		if (version != null && version[0] == 0) {
			byte[] arrs = Arrays.copyOfRange(version, 2, version[1] + 2);
			return new String(arrs);
		} else {
			return null;
		}
	}

	@Override
	public byte[] getFrequencyModeSendData() {
		byte[] sendData = getDeviceAPI().UHFGetRegionSendData();
		return getSendData(sendData);
	}

	@Override
	public byte[] setFrequencyModeSendData(int freMode) {
		char saveflag = 1;
		char region = (char) freMode;
		byte[] sendData = getDeviceAPI().UHFSetRegionSendData(saveflag, region);
		return getSendData(sendData);
	}

	@Override
	public byte parseGetFrequencyModeData(byte[] inData) {
		byte[] result = getDeviceAPI().UHFGetRegionRecvData(inData, inData.length);
		if (result != null && result[0] == 0) {
			return result[2];
		}
		return -1;
	}

	@Override
	public boolean parseSetFrequencyModeData(byte[] inData) {
		int result = getDeviceAPI().UHFSetRegionRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] getTemperatureSendData() {
		byte[] sendData = getDeviceAPI().UHFGetTemperatureSendData();
		return getSendData(sendData);
	}

	@Override
	public int parseTemperatureData(byte[] inData) {
		if (inData == null || inData.length == 0)
			throw new IllegalArgumentException();
		byte[] result = getDeviceAPI().UHFGetTemperatureRecvData(inData, inData.length);
		if (result != null && result[0] == 0) {
			String hex = StringUtility.bytes2HexString2(new byte[] { result[1], result[2] }, 2);
			// The two bytes are read big-endian and signed, and divided by 100 with integer
			// division. Example: 0x0A28 = 2600, which gives 26, and 0xFE0C = -500 gives -5.
			return (short) Integer.parseInt(hex, 16) / 100;
		}
		return -1000;
	}

	/**
	 * Splits one tag record into PC, EPC, optional TID, optional USER and RSSI, and sets each part
	 * on a new UHFTAGInfo. The EPC length comes from the PC word. A 12-byte TID is assumed when at
	 * least 12 bytes follow the EPC. The last two bytes of the record are taken as RSSI. Null or
	 * empty input throws.
	 */
	protected UHFTAGInfo parserUhfTagBuff_EPC_TID_USER(byte[] tagsBuff) {
		if (tagsBuff == null || tagsBuff.length == 0) {
			throw new IllegalArgumentException();
		}
		UHFTAGInfo info = null;
		info = new UHFTAGInfo();
		int len = tagsBuff.length;
		int pc = 0;
		byte[] pcBuff = Arrays.copyOfRange(tagsBuff, 0, 2);
		// The PC word arrives high byte first. Its top five bits (pc >> 11) give the EPC length in
		// 16-bit words, so the byte count is that value times 2. Example: bytes {0x30, 0x00} give
		// pc 0x3000, which gives 6 words and 12 bytes.
		pc = ((pcBuff[0] & 0xFF) << 8) | (pcBuff[1] & 0xFF);
		info.setPc(StringUtility.bytes2HexString2(pcBuff, pcBuff.length));
		int epclen = (pc >> 11) * 2;
		// If the PC word claims more EPC bytes than the record holds, Arrays.copyOfRange pads the
		// EPC with zero bytes.
		byte[] epc = Arrays.copyOfRange(tagsBuff, 2, epclen + 2);
		String strEPC = StringUtility.bytes2HexString2(epc, epc.length);
		info.setEPC(strEPC);
		int tidStart = -1;
		int tidEnd = -1;
		int userStart = -1;
		int userEnd = -1;
		int rssiStart = -1;
		int rssiEnd = -1;
		int uiiLen = epclen + 2;
		byte[] tidBuff = null;
		byte[] userBuff = null;
		byte[] rssi = null;
		byte[] ant_data = null;
		String strRssi = "";
		String strAnt = "";
		// Example with PC 0x3000, so uiiLen is 14. A 16-byte record has no TID, and its RSSI is
		// bytes 14 to 15. A 28-byte record has TID bytes 14 to 25 and RSSI bytes 26 to 27. A
		// 32-byte record also has USER bytes 26 to 29, with RSSI bytes 30 to 31.
		if (len >= uiiLen + 12) {
			tidStart = uiiLen;
			tidEnd = tidStart + 12;
			tidBuff = Arrays.copyOfRange(tagsBuff, tidStart, tidEnd);
			info.setTid(StringUtility.bytes2HexString2(tidBuff, tidBuff.length));

			// USER data is assumed only when at least four bytes follow the TID. With two or three
			// bytes, they are read as RSSI, and a third byte is ignored.
			if (len - 3 > tidEnd) {
				userStart = tidEnd;
				userEnd = len - 2;
				userBuff = Arrays.copyOfRange(tagsBuff, userStart, userEnd);
				info.setUser(StringUtility.bytes2HexString2(userBuff, userBuff.length));

				if (len >= userEnd + 2) {
					rssiStart = userEnd;
					rssiEnd = userEnd + 2;
					rssi = Arrays.copyOfRange(tagsBuff, rssiStart, rssiEnd);
				}
			} else {
				if (len >= tidEnd + 2) {
					rssiStart = tidEnd;
					rssiEnd = tidEnd + 2;
					rssi = Arrays.copyOfRange(tagsBuff, rssiStart, rssiEnd);
				}
			}
		} else {
			if (len >= uiiLen + 2) {
				rssiStart = uiiLen;
				rssiEnd = 2 + uiiLen;
				rssi = Arrays.copyOfRange(tagsBuff, rssiStart, rssiEnd);
			}
		}
		if (rssi != null) {
			strRssi = StringUtility.bytes2HexString2(rssi, rssi.length);
			// The raw value is subtracted from 0xFFFF and scaled by a tenth. Example: 0xFC18 =
			// 64536 gives 999 / 10 = 99.9, which is stored as "-99.90". A result of 0, from a raw
			// value of 0xFFFF, or of 200 or more is stored as "N/A".
			float dBm = (0x0000FFFF - Integer.parseInt(strRssi, 16)) / (float) 10;
			String strdBm = "N/A";
			if (dBm < 200 && dBm > 0) {
				// DecimalFormat uses the default locale's decimal separator, so the text can
				// contain a comma instead of a point.
				DecimalFormat fnum = new DecimalFormat("##0.00");

				strdBm = "-" + fnum.format(dBm);
			}
			info.setRssi(strdBm);
		}

		if (ant_data != null) {
			strAnt = (ant_data[0] & 0x000000FF) + "";
			info.setAnt(strAnt);
		}

		return info;
	}

	@Override
	public byte[] setEPCModeSendData() {
		char saveflag = 0;
		char mode = 0;// 0：表示EPC Bank，1：表示EPC+TID Bank
		char address = 0;// user存储区的起始地址
		char length = 0;// user存储区的长度
		byte[] sendData = getDeviceAPI().UHFSetEPCTIDModeSendData(saveflag, mode, address, length);
		return getSendData(sendData);
	}

	@Override
	public boolean parseSetEPCModeData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFSetEPCTIDModeRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] setEPCAndTIDModeSendData() {
		char saveflag = 0;
		char mode = 1;// 0：表示EPC Bank，1：表示EPC+TID Bank
		char address = 0;// user存储区的起始地址
		char length = 0;// user存储区的长度
		byte[] sendData = getDeviceAPI().UHFSetEPCTIDModeSendData(saveflag, mode, address, length);
		return getSendData(sendData);
	}

	@Override
	public boolean parseSetEPCAndTIDModeData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFSetEPCTIDModeRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] setEPCAndTIDUserModeSendData(int user_prt, int user_len) {
		char saveflag = 0;
		char mode = 2;// 0：表示EPC Bank，1：表示EPC+TID Bank，2：表示EPC+TID+USER Bank
		byte[] sendData = getDeviceAPI().UHFSetEPCTIDModeSendData(saveflag, mode, (char) user_prt, (char) user_len);
		return getSendData(sendData);
	}

	@Override
	public boolean parseSetEPCAndTIDUserModeData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFSetEPCTIDModeRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] setGen2SendData(char Target, char Action, char T, char Q_Q, char StartQ, char MinQ, char MaxQ, char D_D, char C_C, char P_P, char Sel, char Session, char G_G, char LF) {
		byte[] sendData = getDeviceAPI().UHFSetGen2SendData(Target, Action, T, Q_Q, StartQ, MinQ, MaxQ, D_D, C_C, P_P, Sel, Session, G_G, LF);
		return getSendData(sendData);
	}

	@Override
	public boolean parseSetGen2Data(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFSetGen2RecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] getGen2SendData() {
		byte[] sendData = getDeviceAPI().UHFGetGen2SendData();
		return getSendData(sendData);
	}

	@Override
	public byte[] parseGetGen2Data(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		byte[] data = getDeviceAPI().UHFGetGen2RecvData(inData, inData.length);
		if (data[0] == 0) {
			return Arrays.copyOfRange(data, 2, 2 + data[1]);
		} else {
			return null;
		}
	}

	@Override
	public byte[] blockWriteDataSendData(String pszuAccessPwd, char ufBank, int ufPtr, int ufCnt, String ufData, char uBank, int uPtr, char uCnt, String writeDatabuf) {
		if (!checkFilterData(ufData, ufPtr, ufCnt, ufBank)) {
			return null;
		}
		if (!checkPwd(pszuAccessPwd)) {
			return null;
		}
		if (!checkWriterData(uBank, uPtr, uCnt, writeDatabuf)) {
			return null;
		}
		byte[] pwd = StringUtility.hexString2Bytes(pszuAccessPwd);
		byte[] filterData = StringUtility.hexString2Bytes(ufData);
		byte[] data = StringUtility.hexString2Bytes(writeDatabuf);
		byte[] sendData = getDeviceAPI().UHFBlockWriteDataSendData(pwd, ufBank, ufPtr, ufCnt, filterData, uBank, uPtr, uCnt, data);
		return getSendData(sendData);
	}

	@Override
	public boolean parseBlockWriteData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFBlockWriteDataRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] blockEraseDataSendData(String pszuAccessPwd, char ufBank, int ufPtr, int ufCnt, String ufData, char uBank, int uPtr, char uCnt) {
		if (!checkFilterData(ufData, ufPtr, ufCnt, ufBank)) {
			return null;
		}
		if (!checkPwd(pszuAccessPwd)) {
			return null;
		}
		if (uBank < 0 || uPtr < 0 || uCnt < 0) {
			throw new IllegalArgumentException("bank or ptr or cnt error !");
		}
		byte[] pwd = StringUtility.hexString2Bytes(pszuAccessPwd);
		byte[] filterData = StringUtility.hexString2Bytes(ufData);
		byte[] sendData = getDeviceAPI().UHFBlockEraseDataSendData(pwd, ufBank, ufPtr, ufCnt, filterData, uBank, uPtr, uCnt);
		return getSendData(sendData);
	}

	@Override
	public boolean parseBlockEraseDataData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFBlockEraseDataRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] GBTagLockSendData(String pszuAccessPwd, char ufBank, int ufPtr, int ufCnt, String ufData, char jmemory, char jconfig, char jaction) {
		if (!checkFilterData(ufData, ufPtr, ufCnt, ufBank)) {
			return null;
		}
		if (!checkPwd(pszuAccessPwd)) {
			return null;
		}
		byte[] pwd = StringUtility.hexString2Bytes(pszuAccessPwd);
		byte[] filterData = StringUtility.hexString2Bytes(ufData);
		byte[] sendData = getDeviceAPI().UHFGBTagLockSendData(pwd, ufBank, ufPtr, ufCnt, filterData, jmemory, jconfig, jaction);
		return getSendData(sendData);
	}

	@Override
	public boolean parseGBTagLockData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFGBTagLockRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] setFilterSendData(char ufBank, int ufPtr, int datalen, String databuf) {
		if (!StringUtility.isHexNumberRex(databuf) || databuf.length() % 2 != 0) {
			throw new IllegalArgumentException("filterData not hex!");
		}
		// Example: databuf E200 decodes to two bytes, so a datalen of 96 is cut down to 16.
		byte[] fData = StringUtility.hexString2Bytes(databuf);
		// datalen counts bits, so it is capped at the bits the filter data holds.
		if (datalen > fData.length * 8)
			datalen = fData.length * 8;
		char saveflag = 0;
		byte[] sendData = getDeviceAPI().UHFSetFilterSendData(saveflag, ufBank, ufPtr, datalen, fData);
		return getSendData(sendData);
	}

	@Override
	public boolean parseSetFilterData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFSetFilterRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] setCWSendData(char flag) {
		byte[] sendData = getDeviceAPI().UHFSetCWSendData(flag);
		return getSendData(sendData);
	}

	@Override
	public boolean parseSetCWData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFSetCWRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] getCWSendData() {
		byte[] sendData = getDeviceAPI().UHFGetCWSendData();
		return getSendData(sendData);
	}

	@Override
	public int parseGetCWData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		byte[] data = getDeviceAPI().UHFGetCWRecvData(inData, inData.length);
		if (data != null && data[0] == 0) {
			return data[2];
		}
		return -1;
	}

	@Override
	public byte[] setJumpFrequencySendData(int Freqbuf) {
		char nums = 1;
		int[] freqbuf = { Freqbuf };
		byte[] sendData = getDeviceAPI().UHFSetJumpFrequencySendData(nums, freqbuf);
		return getSendData(sendData);
	}

	@Override
	public boolean parseSetJumpFrequencyData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFSetJumpFrequencyRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] btDeleteAllTagToFlashSendData() {
		byte[] sendData = getDeviceAPI().UHFBTDeleteAllTagToFlashSendData();
		return getSendData(sendData);
	}

	@Override
	public boolean parseBtDeleteAllTagToFlashData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFBTDeleteAllTagToFlashRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] btGetAllTagNumFromFlashSendData() {
		byte[] sendData = getDeviceAPI().UHFBTGetAllTagNumFromFlashSendData();
		return getSendData(sendData);
	}

	@Override
	public int parseBtGetAllTagNumFromFlashData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFBTGetAllTagNumFromFlashRecvData(inData, inData.length);
		return result;
	}

	@Override
	public byte[] btGetTagDataFromFlashSendData() {
		byte[] sendData = getDeviceAPI().UHFBTGetTagDataFromFlashSendData();
		return getSendData(sendData);
	}

	@Override
	public byte[] parseBtGetTagDataFromFlashData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		byte[] data = getDeviceAPI().UHFBTGetTagDataFromFlashRecvData(inData, inData.length);
		return getSendData(data);
	}

	@Override
	public byte[] setR6WorkmodeSendData(char flag) {
		byte[] sendData = getDeviceAPI().UHTSetR6WorkmodeSendData(flag);
		return getSendData(sendData);
	}

	@Override
	public boolean parseSetR6WorkModeData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHTSetR6WorkmodeRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] uhfJump2BootSendData(char flag) {
		byte[] sendData = getDeviceAPI().UHFJump2BootSendData(flag);
		return getSendData(sendData);
	}

	@Override
	public boolean parseUHFJump2BootData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFJump2BootRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] uhfStartUpdateSendData() {
		byte[] sendData = getDeviceAPI().UHFStartUpdateSendData();
		return getSendData(sendData);
	}

	@Override
	public boolean parseUHFStartUpdateData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFStartUpdateRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] uhfUpdatingSendData(byte[] buf) {
		if (buf == null || buf.length == 0) {
			throw new IllegalArgumentException();
		}
		byte[] sendData = getDeviceAPI().UHFUpdatingSendData(buf);
		return getSendData(sendData);
	}

	@Override
	public boolean parseUHFUpdatingData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFUpdatingRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] UHFStopUpdateSendData() {
		byte[] sendData = getDeviceAPI().UHFStopUpdateSendData();
		return getSendData(sendData);
	}

	@Override
	public boolean parseUHFStopUpdateData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		int result = getDeviceAPI().UHFStopUpdateRecvData(inData, inData.length);
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] getEPCTIDModeSendData(char rev1, char rev2) {
		byte[] sendData = getDeviceAPI().UHFGetEPCTIDModeSendData(rev1, rev2);
		return getSendData(sendData);
	}

	@Override
	public byte[] parseGetEPCTIDModeData(byte[] inData) {
		if (inData == null || inData.length == 0) {
			throw new IllegalArgumentException();
		}
		byte[] result = getDeviceAPI().UHFGetEPCTIDModeRecvData(inData, inData.length);
		return getSendData(result);
	}

	/**
	 * Expects a status byte, then an unsigned length byte, then the payload. On status 0, it
	 * returns exactly the length bytes after the header. Example: {0x00, 0x03, 0x0A, 0x0B, 0x0C}
	 * gives {0x0A, 0x0B, 0x0C}. A null input or a non-zero status gives null. An empty array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public byte[] getSendData(byte[] sendData) {
		if (sendData != null && sendData[0] == 0) {
			int len = sendData[1] & 0xFF;
			return Arrays.copyOfRange(sendData, 2, len + 2);
		} else {
			return null;
		}
	}

	/**
	 * Never returns false: each failed rule throws IllegalArgumentException. filterCnt is treated
	 * as bits. Example: filterCnt 12 needs two bytes, so filterData needs at least four hex
	 * digits.
	 */
	private boolean checkFilterData(String filterData, int filterPtr, int filterCnt, int filterBank) {
		if (filterBank < 0 || filterPtr < 0 || filterCnt < 0) {

			throw new IllegalArgumentException("filterBank or filterPtr or filterCnt error!");

		}
		if (!StringUtility.isHexNumberRex(filterData) || filterData.length() % 2 != 0) {
			throw new IllegalArgumentException("filterData not hex!");
		} else {
			int tempLen = filterCnt / 8 + (filterCnt % 8 == 0 ? 0 : 1);
			if (filterData.length() / 2 < tempLen) {
				throw new IllegalArgumentException("filterCnt error 2!");
			}
		}
		return true;
	}

	/**
	 * Requires exactly eight hex digits, the same four-byte password that getWriteSendData checks
	 * after decoding.
	 */
	private boolean checkPwd(String accessPwd) {
		if (!StringUtility.isHexNumberRex(accessPwd) || accessPwd.length() % 2 != 0) {
			throw new IllegalArgumentException("accessPwd not hex!");
		}
		if (accessPwd.length() != 8) {
			throw new IllegalArgumentException("accessPwd illegal !");

		}
		return true;
	}

	/**
	 * Uses the same bit-to-byte rounding as checkFilterData. Example: cnt 16 needs at least four
	 * hex digits of writeData.
	 */
	private boolean checkWriterData(int bank, int ptr, int cnt, String writeData) {
		if (bank < 0 || ptr < 0 || cnt < 0) {
			throw new IllegalArgumentException("bank or ptr or cnt error !");
		}

		if (!StringUtility.isHexNumberRex(writeData) || writeData.length() % 2 != 0) {
			throw new IllegalArgumentException("accessPwd not hex!");
		} else {
			int tempLen = cnt / 8 + (cnt % 8 == 0 ? 0 : 1);
			if (writeData.length() / 2 < tempLen) {
				throw new IllegalArgumentException("writeData cnt error!");
			}
		}

		return true;
	}

	/**
	 * The three PrintLog overloads have empty bodies here. Their calls have an effect only if a
	 * subclass overrides them.
	 */
	protected void PrintLog(String msg) {
	}

	protected void PrintLog(byte[] hex) {
	}

	protected void PrintLog(byte[] hex, int len) {
	}
}
