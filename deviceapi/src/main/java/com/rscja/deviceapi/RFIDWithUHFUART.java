/*
 * Drives a UHF RFID reader module over a serial UART by turning each Java call into a DeviceAPI
 * call and parsing the char arrays it returns. Most replies put a status in element 0 (0 means
 * success), often a payload length in element 1, and the payload after that. One shared instance
 * comes from getInstance. init connects and sets the power flag that getVersion checks. Continuous
 * reading is a sequence: startInventoryTag, then repeated readTagFromBuffer calls, then
 * stopInventory. Tag read, write, erase, lock and kill calls take an optional filter (bank, bit
 * pointer, bit count, hex data); a zero count replaces the filter data with "00".
 */
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.utility.StringUtility;
import com.rscja.utility.SystemOut;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The state kept between calls is the UART name in config and the uhfdata receive buffer. Many
 * methods are synchronized on this instance so their DeviceAPI calls do not interleave.
 */
public class RFIDWithUHFUART extends Device implements IUHF {
	private static final String TAG = StringUtility.TAG+"UHF";
	/**
	 * Created lazily by getInstance and returned on every later call.
	 */
	private static RFIDWithUHFUART single = null;
	private boolean DEBUG = StringUtility.DEBUG;
	protected DeviceConfiguration config;
	/**
	 * Receive buffer reused by readTagFromBuffer for each frame. That method is synchronized, so
	 * concurrent readers cannot overwrite each other's data.
	 */
	private char[] uhfdata = new char[512];

	protected RFIDWithUHFUART() {
		// Starts with an empty UART name; setUart or init replaces it before any connection is
		// made.
		config = new DeviceConfiguration("");
	}

	protected DeviceAPI getDeviceAPI() {
		return DeviceAPI.getInstance();
	}

	/**
	 * The method is already synchronized, so the inner check under the class lock only repeats the
	 * same test. The first call creates the instance and every call returns that same object.
	 */
	public static synchronized RFIDWithUHFUART getInstance() {
		if (single == null) {
			synchronized (RFIDWithUHFUART.class) {
				if (single == null) {
					single = new RFIDWithUHFUART();
				}
			}
		}

		return single;
	}

	public synchronized void setUart(String uart) {
		config.setUart(uart);
	}

	@Override
	public synchronized boolean init(String uart) {
		// The UART name is stored first because the open call reads it back from config.
		config.setUart(uart);
		int result;
		result = getDeviceAPI().UHFOpenAndConnect_Ex(
				config.getUart());
		System.out.println("init uart=" + uart + "  result=" + result);
		// Any result of 0 or more counts as connected and sets the power flag that getVersion
		// requires. A negative result returns false and leaves the flag as it was.
		if (result > -1) {
			setPowerOn(true);
			return true;
		} else
			return false;
	}

	@Override
	public synchronized boolean free() {
		// The result of the close call is ignored, so this method reports true in every case.
		getDeviceAPI().UHFCloseAndDisconnect();
		return true;
	}

	// Get module's hardware firmware version. 
	@Override
	public synchronized String  getVersion() {
		// Before a successful init the module is not queried at all and null comes back.
		if (!isPowerOn())
			return null;
		char result[] = getDeviceAPI().UHFGetHwType();
		if (result != null && result[0] == 0x00) {
			// Element 1 is the payload length and the payload starts at index 2. For example, {0,
			// 3, 'V', '1', 'A'} yields "V1A".
			char[] data = Arrays.copyOfRange(result, 2, result[1]+2);
			return new String(data);
		} else {
			System.out.println("getHardwareType() err:" + (result == null ? null : result[0]));
			return null;
		}
		
	}

	// The user obtains the RF power setting value
	@Override
	public synchronized int getPower() {
		char[] result = getDeviceAPI().UHFGetPower();

		if (result != null && result[0] == 0x00) {
			// The power value is element 1 of the reply widened to int. -1 signals a failed or
			// null reply.
			return result[1];
		} else {
			System.out.println("getPower() err :" + (result == null ? null : (int) result[0]));
			return -1;
		}
	}

	// RF power setting
	@Override
	public synchronized boolean setPower(int power) {
		// The int is narrowed to a 16-bit char, so only its low 16 bits reach the module.
		int result = getDeviceAPI().UHFSetPower((char) power);
		if (result == 0)
			return true;
		else 
			System.out.println("setPower() err :" + result);
		return false;
	}

	// Obtained RF frequency mode
	@Override
	public synchronized int getFrequencyMode() {
		char[] result = getDeviceAPI().UHFGetFrequency_Ex();
		if (result != null && result[0] == 0x00) {
			// Element 1 is returned as the mode number; -1 means failure.
			return result[1];
		} else {
			System.out.println("getFrequencyMode() err :" + (result == null ? null : (int) result[0]));
			return -1;
		}

	}

	//The RF frequency mode setting 
	@Override
	public synchronized boolean setFrequencyMode(byte freMode) {

		// The byte is cast to char. A negative byte sign-extends to a large char value, not its
		// unsigned 0–255 value.
		int result = getDeviceAPI().UHFSetFrequency_EX((char)freMode);
		if (result == 0)
			return true;
		else 
			System.out.println("setFrequencyMode() err :" + result);
		return false;
	}

	// Turn on continuous inventory mode
	@Override
	public synchronized boolean startInventoryTag() {
		// Uses the defaults flagAnti 0, initQ 0 and tidLen 6.
		return startInventoryTag(0,0,6);
	}

	public synchronized  boolean startInventoryTag(int flagAnti, int initQ, int tidLen){
		// Each int is narrowed to char before the call. Only a 0 result counts as started.
		int result = getDeviceAPI().UHFInventory_EX_cnt((char)flagAnti, (char)initQ, (char)tidLen);
		if (result == 0)
			return true;
		else 
			System.out.println("startInventory() err :" + result);
		return false;
	}

	// Get data from buffer and parse data

	@Override
	public synchronized UHFTAGInfo readTagFromBuffer() {
		
		// Zeroing the whole buffer keeps bytes from a longer earlier frame from being read as part
		// of this one.
		for (int k =0; k<uhfdata.length; k++)
		{
			uhfdata[k] = 0;
		}
		
		// The frame is copied into uhfdata. A return of -1 or a nonzero status byte makes the
		// method return null.
		int r = getDeviceAPI().UHFGetReceived_EX2(uhfdata);
		
		if (r != -1 && uhfdata[0] == 0) {

			UHFTAGInfo info = new UHFTAGInfo();
			// Layout: [2] is the UII length, then the UII from index 3 (2 PC chars followed by the
			// EPC), then a TID length char, then TID (and any USER) data, then 2 RSSI chars and 2
			// antenna chars. With uhfdata[2] = 14, uiiEnd is 17, the TID length sits at [17] and
			// the TID starts at 18.
			int uiiIndex = 3;
			int uiiEnd = uiiIndex+uhfdata[2];
			int tidIndex = uiiEnd+1;
			int tidEnd = tidIndex+uhfdata[uiiEnd];
			int rssiIndex =0;
			int rssiEnd = 0;
			int antIndex = 0;
			int antEnd = 0;
			// A TID section longer than 4 chars is treated as present. Otherwise TID is set empty
			// and RSSI starts right after the TID length char.
			if (tidEnd-tidIndex > 4)//有tid
			{
				
				int tidLen = 12;
				
				char[] tid = Arrays.copyOfRange(uhfdata, tidIndex, tidEnd);//增加tid长度的判断，如果tid长度大于12，则剩下的就是user长度，user的数据就要从tid数据里分离出来
				// The first 12 chars are always the TID and any extra chars are USER data. For
				// example, a 20-char section gives a 12-char TID and 8 chars of USER data.
				if(tid.length>12){
					char[] user = Arrays.copyOfRange(tid, 12, tid.length);
					info.setUser(StringUtility.chars2HexString(user, user.length));
				}
				
				info.setTid(StringUtility.chars2HexString(tid, 12));
				
				
				// RSSI follows directly after the TID/USER section, and the antenna number follows
				// RSSI.
				rssiIndex=tidEnd;
				rssiEnd=rssiIndex+2;
				antIndex = rssiEnd;
				antEnd = antIndex + 2;

			}
			else
			{
				info.setTid("");
				
				// The +1 skips the TID length char.
				rssiIndex=uiiEnd+1;
				rssiEnd=rssiIndex+2;
				antIndex = rssiEnd;
				antEnd = antIndex + 2;
				
			}

			char[] ant_data = Arrays.copyOfRange(uhfdata, antIndex, antEnd);
			char[] rssi = Arrays.copyOfRange(uhfdata, rssiIndex, rssiEnd);
			char[] pc = Arrays.copyOfRange(uhfdata, uiiIndex, uiiIndex+2);
			char[] epc = Arrays.copyOfRange(uhfdata, uiiIndex+2, uiiEnd);

			// The antenna number is little-endian: ant_data[0] is the low byte. For example,
			// {0x02, 0x00} gives "2".
			String strAnt = ((((ant_data[1] & 0xFF) << 8) | (ant_data[0] & 0xFF)) + "");
			String strRssi = StringUtility.chars2HexString(rssi, rssi.length);
			String hexPC = StringUtility.chars2HexString(pc, pc.length);
			String hexEPC = StringUtility.chars2HexString(epc, epc.length);

			// The two RSSI chars are read as one hex number and subtracted from 0xFFFF, in tenths
			// of a dB. For example, "FC18" = 64536 gives (65535 − 64536) / 10 = 99.9, reported as
			// "-99.90".
			float dBm = ((0xFFFF - Integer.parseInt(strRssi, 16)) / 10.0f);
			

			String strdBm = "N/A";

			// Only magnitudes strictly between 0 and 200 are reported; anything else stays "N/A".
			if (dBm < 200 && dBm > 0) {
				DecimalFormat fnum = new DecimalFormat("##0.00");
				strdBm = "-" + fnum.format(dBm);
			}
			
			info.setAnt(strAnt);
			info.setRssi(strdBm);
			info.setPc(hexPC);
			info.setEPC(hexEPC);
			return info;
		} else {
			return null;
		}

	}

	// Stop command
	@Override
	public synchronized boolean stopInventory() {
		// Ends the continuous inventory begun by startInventoryTag. Only a 0 result counts as
		// success.
		int result = getDeviceAPI().UHFStopGet();

		if (result == 0)
			return true;
		else 
			System.out.println("stopInventory() err :" + result);
		return false;
	}

	@Override
	public String generateLockCode(ArrayList<Integer> lockBank, int lockMode) {
		// A null or empty bank list, or a negative mode, returns null. A nonnegative mode outside
		// the four lock constants throws IllegalArgumentException instead.
		if(lockBank==null || lockBank.size()==0 || lockMode < 0 ){
			return null;
		}else{
			switch (lockMode) {
			case LockMode_LOCK:
			case LockMode_OPEN:
			case LockMode_PLOCK:
			case LockMode_POPEN:
				break;
			default:
				throw new IllegalArgumentException("lockMode error");
			}
			// The lock code itself is computed by UHFProtocolParse from the banks and the mode.
			return UHFProtocolParse.getInstance().generateLockCode(lockBank,lockMode);
		}
		
	}
	
	// Locking a tag
	@Override
	public synchronized boolean lockMem(String accessPwd, String lockCode) {
		char[] bAccessPwd = StringUtility.hexString2Chars(accessPwd);
		char[] bEpc = new char[1];

		char[] bLockData = StringUtility.hexString2Chars(lockCode);
		// Delegates to the filtered overload with filter bank EPC, pointer 0 and count 0. The
		// empty filter string is replaced there by "00".
		boolean result = lockMem(accessPwd, Bank_EPC, 0, 0, "", lockCode);

		if (result)
			return true;
		else 
			System.out.println("lockMem() err :" + result);
		return false;
	}

	@Override
	public boolean lockMem(String accessPwd, int bank, int ptr, int cnt, String filterData, String lockCode) {
		if(StringUtility.isEmpty(accessPwd))return false;
		if(StringUtility.isEmpty(lockCode))return false;
		if(cnt>0){
			if(StringUtility.isEmpty(filterData))
				return false;
			// The filter bit count is rounded up to whole bytes, and the hex filter data (spaces
			// removed, two digits per byte) must cover them. For example, cnt 20 needs 3 bytes, so
			// at least 6 hex digits.
			int tempLen = (cnt/8)+((cnt%8)==0?0:1);
			int tempdataLen = filterData.replace(" ", "").length()/2;
			if(tempdataLen < tempLen)
				return false;
		}else{
			// With no filter bits, one zero byte is still sent as filter data.
			filterData = "00";
		}
		char[] bAccessPwd = StringUtility.hexString2Chars(accessPwd);
		char[] filter = StringUtility.hexString2Chars(filterData);
		char[] bLockData = StringUtility.hexString2Chars(lockCode);
		
		if(DeviceAPI.getInstance().UHFLockMemEx(bAccessPwd,(char) bank,ptr,cnt,filter,bLockData)==0)
		{
			return true;
		}
		else
			return	false;
	}

	@Override
	public boolean uhfGBTagLock(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData,
			int memory, int config, int action) {
		// accessPwd must be non-null and exactly 8 characters long, or the method returns false
		// before any conversion.
		if(accessPwd.length()!=8) {
			System.out.println("uhfGBTagLock==> accessPwd.length()!=8");
			return false;
		}
		if(filterCnt>0){
			if(StringUtility.isEmpty(filterData))
				return false;
			// Same rule as elsewhere: filterCnt bits rounded up to bytes must be covered by the
			// filter data's hex digit pairs.
			int tempLen = (filterCnt/8)+((filterCnt%8)==0?0:1);
			int tempdataLen = filterData.replace(" ", "").length()/2;
			if(tempdataLen < tempLen)
				return false;
		}else{
			filterData = "00";
		}
		char[] pszuAccessPwd = StringUtility.hexString2Chars(accessPwd);
		char uBank = (char)filterBank;
		char[] ufData = StringUtility.hexString2Chars(filterData);

		if (DEBUG) {
			StringBuilder sb = new StringBuilder();
			sb.append("uhfGBTagLock==>");
			sb.append("accessPwd:" + accessPwd);
			sb.append(",filterBank:" + uBank);
			sb.append(",filterPtr:" + filterPtr);
			sb.append(",filterCnt:" + filterCnt);
			sb.append(",filterdata:" + filterData);
			sb.append(",iMemory:" + memory);
			sb.append(",iConfig:" + config);
			sb.append(",iAction:" + action);
			System.out.println(sb.toString());
		}

		if (DeviceAPI.getInstance().UHFGBTagLock(pszuAccessPwd, uBank, filterPtr, filterCnt, ufData, memory, config,
				action) == 0) {
			return true;
		} else
			return false;
	}

	@Override
	public synchronized boolean uhfGBTagLock(String accessPwd, int memory, int config, int action){
		// Supplies the no-filter defaults (EPC bank, pointer 0, count 0, data "00").
		int _filterBank = Bank_EPC;
		int _filterPtr = 0;
		int _filterCnt = 0;
		String _filterData = "00";

		return uhfGBTagLock(accessPwd, _filterBank, _filterPtr, _filterCnt, _filterData, memory, config, action);
	}

	// Single inventory of tags

	@Override
	public synchronized UHFTAGInfo inventorySingleTag() {
		// This local array shadows the uhfdata field. It is exactly as long as the reply, which is
		// why the RSSI and antenna fields are bounds-checked below, unlike in readTagFromBuffer.
		char[] uhfdata = getDeviceAPI().UHFInventorySingleEPCTIDUSER();

		if (uhfdata != null && uhfdata[0] == 0x00) {

			System.out.println("data ="+StringUtility.chars2HexString(uhfdata, uhfdata.length));

			UHFTAGInfo info = new UHFTAGInfo();

			int uiiIndex = 3;
			int uiiEnd = uiiIndex+uhfdata[2];
			int tidIndex = uiiEnd+1;
			int tidEnd = tidIndex+uhfdata[uiiEnd];
			int rssiIndex =0;
			int rssiEnd = 0;
			int antIndex = 0;
			int antEnd = 0;
			// Same layout and TID test as readTagFromBuffer: more than 4 chars means a TID, and
			// chars beyond 12 are USER data.
			if (tidEnd-tidIndex > 4)//有tid
			{
					int tidLen = 12;
				
				char[] tid = Arrays.copyOfRange(uhfdata, tidIndex, tidEnd);//增加tid长度的判断，如果tid长度大于12，则剩下的就是user长度，user的数据就要从tid数据里分离出来
				if(tid.length>12){
					char[] user = Arrays.copyOfRange(tid, 12, tid.length);
					info.setUser(StringUtility.chars2HexString(user, user.length));
				}
				
				info.setTid(StringUtility.chars2HexString(tid, 12));
				
				// RSSI is taken only if 2 chars remain after the TID section, and the antenna only
				// if 2 more follow. Otherwise the indices stay 0.
				if(uhfdata.length>=tidEnd+2){
					rssiIndex=tidEnd;
					rssiEnd=rssiIndex+2;
					if(uhfdata.length>=rssiEnd+2){
						antIndex = rssiEnd;
						antEnd = antIndex + 2;
					}
				}


			}
			else//没有tid
			{
				info.setTid("");
				
				// The +1 skips the TID length char. The same length guards apply before RSSI and
				// antenna are taken.
				if(uhfdata.length>=uiiEnd+1+2){
					rssiIndex=uiiEnd+1;
					rssiEnd=rssiIndex+2;
					if(uhfdata.length>=rssiEnd+2){
						antIndex = rssiEnd;
						antEnd = antIndex + 2;
					}
				}
			}

			// With antEnd 0 this copies an empty array. It is read only when antEnd > 0, so a
			// missing antenna leaves the tag's antenna unset.
			char[] ant_data = Arrays.copyOfRange(uhfdata, antIndex, antEnd);
			String strRssi = "";
			if(rssiEnd>0){
				char[] rssi = Arrays.copyOfRange(uhfdata, rssiIndex, rssiEnd);
				strRssi = StringUtility.chars2HexString(rssi, rssi.length);
			}

			char[] pc = Arrays.copyOfRange(uhfdata, uiiIndex, uiiIndex+2);
			char[] epc = Arrays.copyOfRange(uhfdata, uiiIndex+2, uiiEnd);

			if(antEnd>0){
				String strAnt = ((((ant_data[1] & 0xFF) << 8) | (ant_data[0] & 0xFF)) + "");
				info.setAnt(strAnt);
			}
			String hexPC = StringUtility.chars2HexString(pc, pc.length);
			String hexEPC = StringUtility.chars2HexString(epc, epc.length);

			// without RSSI data the value stays "N/A"
			float dBm = strRssi.isEmpty() ? 0 : ((0xFFFF - Integer.parseInt(strRssi, 16)) / 10.0f);

			String strdBm = "N/A";

			if (dBm < 200 && dBm > 0) {
				DecimalFormat fnum = new DecimalFormat("##0.00");
				strdBm = "-" + fnum.format(dBm);
			}
			info.setRssi(strdBm);
			info.setPc(hexPC);
			info.setEPC(hexEPC);

			return info;
		} else {
			return null;
		}
	}

	@Override
	public String readData(String accessPwd,int bank, int ptr,int cnt){
		// Only the password is checked here. The overload is then given the no-filter defaults
		// with filter data "00".
		if(StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd))
			return null;

		int filterBank = Bank_EPC;
		int filterPtr = 0;
		int filterCnt = 0;
		
		return readData(accessPwd, filterBank, filterPtr, filterCnt,"00", bank, ptr, cnt);
	}

	@Override
	public String readData(String accessPwd,int filterBank, int filterPtr, int filterCnt,String filterData,int bank, int ptr,int cnt){
		if(StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd))
			return null;
		// Filter data must be nonempty hex even when filterCnt is 0, although it is then replaced
		// by "00".
		if(StringUtility.isEmpty(filterData) || !StringUtility.isHexNumberRex(filterData))
			return null;
		if(filterCnt>0){
			if(StringUtility.isEmpty(filterData))
				return null;
			int tempLen = (filterCnt/8)+((filterCnt%8)==0?0:1);
			int tempdataLen = filterData.replace(" ", "").length()/2;
			if(tempdataLen < tempLen)
				return null;
		}else{
			filterData = "00";
			// Zero or negative counts are both sent as 0.
			filterCnt=0;
		}
		char[] pszuAccessPwd = StringUtility.hexString2Chars(accessPwd);
		char filter_bank = (char)filterBank;
		char[] filter_data = StringUtility.hexString2Chars(filterData);
		char uBank = (char) bank;
		char result[] = getDeviceAPI().UHFReadData_Ex2(
				pszuAccessPwd,
				filter_bank,
				filterPtr,
				filterCnt,
				filter_data,
				uBank,
				ptr,
				cnt);
		// The reply is not null-checked. Any nonzero status returns null.
		if (result[0] != 0x00) {
			System.out.println("readData() err :" + (int) result[0]);
			return null;
		}
		// Element 1 is the byte count read, and the bytes after it become the returned hex string.
		char[] data = Arrays.copyOfRange(result, 2, result[1]+2);
		String readData = StringUtility.chars2HexString(data,
				data.length);
		return readData;
		
	}

	@Override
	public boolean writeData(String accessPwd,int bank, int ptr,int cnt, String data){
		if(StringUtility.isEmpty(accessPwd) || StringUtility.isEmpty(data))
			return false;

		// Passes filter pointer 0x20 with count 0. The overload then resets the filter data to
		// "00" and the count to 0.
		int filter_bank = Bank_EPC;
		int filter_ptr = 0x20;
		int filter_cnt = 0;
		String filter_data = "00";
		
		boolean result = writeData(accessPwd,filter_bank,filter_ptr,filter_cnt,filter_data,bank,ptr,cnt,data);
		return result;
	}

	// Writing data

	@Override
	public boolean writeData(String accessPwd,int filterBank, int filterPtr, int filterCnt,String filterData,int bank, int ptr,int cnt, String writeData){
		// Both the password and the write data must be nonempty hex strings, or the call returns
		// false without contacting the module.
		if(StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd))
			return false;
		if(StringUtility.isEmpty(writeData) || !StringUtility.isHexNumberRex(writeData))
			return false;
		if(filterCnt>0){
			if(StringUtility.isEmpty(filterData))
				return false;
			int tempLen = (filterCnt/8)+((filterCnt%8)==0?0:1);
			int tempdataLen = filterData.replace(" ", "").length()/2;
			if(tempdataLen < tempLen)
				return false;
		}else{
			filterData = "00";
			filterCnt=0;
		}
		char[] pszuAccessPwd = StringUtility.hexString2Chars(accessPwd);
		char filter_bank = (char)filterBank;
		char[] filter_data = StringUtility.hexString2Chars(filterData);
		char uBank = (char)bank;
		// The word count is narrowed to char here, while blockWriteData passes it as an int.
		char uCnt = (char)cnt;
		char[] ufData_write = StringUtility.hexString2Chars(writeData);
		int result = getDeviceAPI().UHFWriteData_Ex2(pszuAccessPwd,filter_bank,filterPtr,filterCnt,filter_data,uBank,ptr,uCnt,ufData_write);
		if (result == 0)
			return true;
		else
			return false;
		
	}

	@Override
	public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData,
			int bank, int ptr, int cnt, String writeData) {
		// Same checks as writeData. Only the final DeviceAPI call differs.
		if(StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd))
			return false;
		if(StringUtility.isEmpty(writeData) || !StringUtility.isHexNumberRex(writeData))
			return false;
		if(filterCnt>0){
			if(StringUtility.isEmpty(filterData))
				return false;
			int tempLen = (filterCnt/8)+((filterCnt%8)==0?0:1);
			int tempdataLen = filterData.replace(" ", "").length()/2;
			if(tempdataLen < tempLen)
				return false;
		}else{
			filterData = "00";
			filterCnt=0;
		}
		char[] pszuAccessPwd = StringUtility.hexString2Chars(accessPwd);
		char filter_bank = (char)filterBank;
		char[] filter_data = StringUtility.hexString2Chars(filterData);
		char uBank = (char)bank;
		char[] ufData_write = StringUtility.hexString2Chars(writeData);
		int result = getDeviceAPI().UHFBlockWriteData(pszuAccessPwd,filter_bank,filterPtr,filterCnt,filter_data,uBank,ptr,cnt,ufData_write);
		if (result == 0)
			return true;
		else
			return false;
		
	}

	@Override
	public boolean blockWriteData(String accessPwd, int bank, int ptr,int cnt, String writeData) {
		// Calls the filtered overload with filter bank EPC, pointer 0, count 0 and data "00".
		return blockWriteData(accessPwd, Bank_EPC, 0, 0, "00", bank, ptr, cnt, writeData);
	}

	// erased an area of tag data

	@Override
	public boolean eraseData(String accessPwd,int filterBank, int filterPtr, int filterCnt,String filterData,int bank, int ptr,int cnt){
		if(StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd))
			return false;
		// Filter data must be valid hex even when no filter bits are given.
		if(StringUtility.isEmpty(filterData) || !StringUtility.isHexNumberRex(filterData))
			return false;
		if(filterCnt>0){
			if(StringUtility.isEmpty(filterData))
				return false;
			int tempLen = (filterCnt/8)+((filterCnt%8)==0?0:1);
			int tempdataLen = filterData.replace(" ", "").length()/2;
			if(tempdataLen < tempLen)
				return false;
		}else{
			filterData = "00";
			filterCnt=0;
		}
		char[] pszuAccessPwd = StringUtility.hexString2Chars(accessPwd);
		char filter_bank = (char)filterBank;
		// The filter bit count is narrowed to char for this call.
		char filter_cnt = (char)filterCnt;
		char[] filter_data = StringUtility.hexString2Chars(filterData);
		char uBank = (char) bank;
		int result = getDeviceAPI().UHFEraseDataEx(pszuAccessPwd,filter_bank,filterPtr,filter_cnt,filter_data,uBank,ptr,cnt);
		if (result == 0)
			return true;
		else
			System.out.println("eraseData() err :" + result);
		
		return false;		
	}

	@Override
	public boolean eraseData(String accessPwd,int bank, int ptr, int cnt){

		// Passes filter bank 48 with count 0 and data "00", so the overload sends count 0 and data
		// "00".
		return eraseData(accessPwd, 48, 0, 0, "00", bank, ptr, cnt);
	}

	// Set data filtering

	@Override
	public boolean setFilter(int bank, int ptr,int cnt, String data) {
		// save is never set to true, so flag 0 is always sent.
		boolean save = false;

		// Negative pointers or counts are rejected. A count of 0 sends a single "00" byte as data.
		if(cnt<0 || ptr<0)return false;

		if(cnt>0){
			if(StringUtility.isEmpty(data))
				return false;
			// For example, cnt 12 rounds up to 2 bytes and needs at least 4 hex digits of data.
			int len = (cnt/8)+((cnt%8)==0?0:1);
			int dataLen = data.replace(" ", "").length()/2;
			if(dataLen < len)
				return false;
		}else{
			data = "00";
		}
		
		int flag = save ? 1 : 0;

		char[] bData = StringUtility.hexString2Chars(data);
		int result = getDeviceAPI().UHFSetFilter_Ex(
				(char) flag, (char) bank, ptr, cnt, bData);
		if (result == 0)
			return true;
		else 
			System.out.println("setFilter() err :" + result);
		return false;
	}

	// Destroy tag

	@Override
	public synchronized boolean killTag(String killPwd) {
		// An empty kill password returns false. The reply is not null-checked, and only status 0
		// counts as success.
		if(StringUtility.isEmpty(killPwd))
			return false;

		char[] bKillPwd = StringUtility.hexString2Chars(killPwd);
		char[] result = getDeviceAPI().UHFKillTagSingle(
				bKillPwd);
		if (result[0] != 0x00) {
			System.out.println("killTag() err :" + (int) result[0]);
			return false;
		}
		return true;
	}

	//注销标签另外一个重载的接口
	@Override
	public boolean killTag(String accessPwd, int filterBank, int filterPtr, int filterCnt,
			String filterData) {
		// Only the password is checked for emptiness. The filter rules match the other filtered
		// calls, and the count is narrowed to char.
		if(StringUtility.isEmpty(accessPwd))
			return false;
		if(filterCnt>0){
			if(StringUtility.isEmpty(filterData))
				return false;
			int tempLen = (filterCnt/8)+((filterCnt%8)==0?0:1);
			int tempdataLen = filterData.replace(" ", "").length()/2;
			if(tempdataLen < tempLen)
				return false;
		}else{
			filterData = "00";
		}
		char[] bAccessPwd = StringUtility.hexString2Chars(accessPwd);
		char[] filter = StringUtility.hexString2Chars(filterData);

		if(DeviceAPI.getInstance().UHFKillTagEx(bAccessPwd,(char) filterBank,filterPtr,(char) filterCnt,filter)==0)
		{
			return	true;
		}
		else
			return	false;
	}

	// Set the protocol type

	@Override
	public synchronized boolean setProtocol(int protocol) {
		int result = getDeviceAPI().UHFSetProtocolType(
				protocol);
		if (result == 0)
			return true;
		else 
			System.out.println("setProtocol() err :" + result);
		return false;
	}

	// 获取协议
	@Override
	public synchronized int getProtocol() {
		// The protocol value is read from element 2, not element 1. The reply is not null-checked,
		// and -1 means failure.
		char[] result = getDeviceAPI().UHFGetProtocolType();
		if (result[0] == 0) {

			return result[2];
		}
		return -1;
	}

	// 设置锚定频率
	@Override
	public synchronized boolean setFreHop(float fre) {
		// The frequency is scaled by 1000 and truncated, not rounded. For example, 915.25 becomes
		// 915250.
		int ifre = (int) (fre * 1000);
		int result = getDeviceAPI().R2000_FreHopSet(ifre);
		if (result == 0)
			return true;
		else 
			System.out.println("setFreHop() err :" + result);
		
		return false;
	}

	@Override
	public synchronized boolean setRFLink(int mode) {
		int result = getDeviceAPI().UHFSetRFLink((char) mode);
		if (result == 0)
			return true;
		else 
			System.out.println("setRFLink() err :" + result);
		return false;
	}

	@Override
	public synchronized int getRFLink() {
		// The reply is a byte array, so a value above 127 in element 1 comes back as a negative
		// int.
		byte[] result = getDeviceAPI().UHFGetRFLink();

		if (result != null && result[0] == 0x00) {
			
			// A success reply with no payload byte also yields -1.
			return result.length>1?result[1]:-1;
			
		} else {
			System.out.println("getRFLink() err :" + (result == null ? null : result[0]));
		}
		

		return  -1;
	}

	// 设置Fast ID
	@Override
	public synchronized boolean setFastID(boolean enable) {
		// true is sent as 1 and false as 0.
		int result = getDeviceAPI().UHFSetFastID(
				(char) (enable ? 1 : 0));
		if (result == 0)
			return true;
		else 
			System.out.println("setFastID() err :" + result);
		return false;
	}

	// 设置选择标签模式

	@Override
	public synchronized boolean setTagFocus(boolean enable) {
		int result = getDeviceAPI().UHFSetTagFocus(
				(char) (enable ? 1 : 0));
		if (result == 0)
			return true;
		else 
			System.out.println("setTagFocus() err :" + result);
		return false;
	}

	// 设置EPC模式
	@Override
	public synchronized boolean setEPCMode() {
		long save = 0;
		// Sends mode code 0x00. setEPCAndTIDMode sends 0x01 and setEPCAndTIDUserMode sends 0x02
		// with the user pointer and length. The save value is always 0.
		int result = getDeviceAPI().UHFSetEPCUserMode((char) 0x00, 0,
				0, (int) save);
		if (result == 0)
			return true;
		else 
			System.out.println("setEPCUSERMode() err :" + result);
		return false;
	}

	// 设置EPC与TID模式

	@Override
	public synchronized boolean setEPCAndTIDMode() {
		long save = 0;
		int result = getDeviceAPI().UHFSetEPCUserMode((char) 0x01, 0,
				0, (int) save);
		if (result == 0)
			return true;
		else 
			System.out.println("setEPCAndTIDMode() err :" + result);
		return false;
	}

	// 设置EPC+TID+USER模式
	@Override
	public synchronized boolean setEPCAndTIDUserMode(int user_prt, int user_len) {
		long save = 0;
		// user_prt and user_len are passed unchanged. The two other mode setters send 0 for both.
		int result = getDeviceAPI().UHFSetEPCUserMode((char) 0x02,
				user_prt, user_len, (int) save);
		if (result == 0)
			return true;
		else 
			System.out.println("setEPCAndTIDUserMode() err :" + result);
		return false;
	}

	// 获取当前的EPC模式
	@Override
	public byte[] getEPCAndTIDUserMode() {
		return null;
	}

	// 获取模块温度

	@Override
	public synchronized int getTemperature() {
		char[] result = getDeviceAPI().GetTemperature();

		if (result != null && result[0] == 0x00) {
			// Chars 1 and 2 form a big-endian signed value in hundredths of a degree. Integer
			// division drops the fraction, so 0x0A28 = 2600 gives 26 and 0xFE0C = -500 gives -5.
			String hex = StringUtility.chars2HexString(new char[]{result[1],result[2]}, 2);
			return (short) Integer.parseInt(hex,16)/100;
		} else {
			// -1000 marks failure so that it cannot be mistaken for a real reading such as -1.
			return -1000;
		}
	}

	// 块 Permalock
	@Override
	public boolean uhfBlockPermalock(String accessPwd, int FilterBank, int FilterStartaddr, int FilterLen,
			String FilterData, int ReadLock, int uBank, int uPtr, int uRange, byte[] uMaskbuf) {
		// The password and filter data are converted without any emptiness or hex check. FilterLen
		// and uPtr are passed as ints, while uRange and the banks are narrowed to char.
		char[] bAccessPwd = StringUtility.hexString2Chars(accessPwd);
		char[] data = StringUtility.hexString2Chars(FilterData);
		
		if (DEBUG) {
			System.out.println("accessPwd=" + accessPwd + " FilterBank=" + FilterBank + " FilterStartaddr="
					+ FilterStartaddr + " FilterLen=" + FilterLen + " FilterData=" + FilterData + " ReadLock="
					+ ReadLock + " uBank=" + uBank + " uPtr=" + uPtr + " uMaskbuf=" + StringUtility.bytes2HexString(uMaskbuf));
		}
		
		char result[] = getDeviceAPI().UHFBlockPermalock_Ex(bAccessPwd,(char) FilterBank,FilterStartaddr,FilterLen,
				data,(char) ReadLock,(char) uBank,uPtr,(char) uRange,uMaskbuf);
		// Only a status of 0 counts as success. The reply is not null-checked.
		if (result[0] == 0x00) {
			if (ReadLock == 0) {
				// With ReadLock 0, the returned mask (2 bytes per uRange word) is written back into
				// uMaskbuf, as far as the caller's array holds.
				char[] resultData = Arrays.copyOfRange(result, 2, 2+result[1]);
				for (int i = 0; i < resultData.length && i < uMaskbuf.length; i++) {
					uMaskbuf[i] = (byte)resultData[i];
				}
			}
			return true;
		} else
			return false;
	}
	
	
	@Override
	public boolean  setGen2 (int target,int action,int t,int q,int startQ,int minQ,int maxQ,int dr,int coding,int p,int Sel,int Session,int g,int linkFrequency)
	{	
		if (DEBUG) {
			StringBuilder sb = new StringBuilder();
			sb.append("target=" + String.valueOf(target));
			sb.append(",action=" + String.valueOf(action));
			sb.append(",t=" + String.valueOf(t));
			sb.append(",q=" + String.valueOf(q));
			sb.append(",startQ=" + String.valueOf(startQ));
			sb.append(",minQ=" + String.valueOf(minQ));
			sb.append(",maxQ=" + String.valueOf(maxQ));
			sb.append(",dr=" + String.valueOf(dr));
			sb.append(",coding=" + String.valueOf(coding));
			sb.append(", p=" + String.valueOf(p));
			sb.append(",Sel=" + String.valueOf(Sel));
			sb.append(",Session=" + String.valueOf(Session));
			sb.append(",g=" + String.valueOf(g));
			sb.append(",linkFrequency=" + String.valueOf(linkFrequency));
		
			System.out.println(sb.toString());
		}

		// Every parameter is narrowed to char. Only a 0 result returns true.
		int result = getDeviceAPI().SetGen2(
				(char) target,
				(char) action,
				(char) t,
				(char) q,
				(char) startQ,
				(char) minQ,
				(char) maxQ,
				(char) dr,
				(char) coding,
				(char) p,
				(char) Sel,
				(char) Session,
				(char) g,
				(char) linkFrequency);

		if(result==0)
			return true;
		else
			return false;
	}
	
	@Override
	public char[] getGen2 ()
	{
		System.out.println("GetGen2()=========");
		char[] data = getDeviceAPI().GetGen2();
		// The reply is not null-checked. The debug dump assumes at least 16 elements.
		if (data[0] == 0x00) {

			if (DEBUG) {
				StringBuilder sb = new StringBuilder();
				sb.append("result data[0]=" + String.valueOf((int) data[0]));
				sb.append("leng data[1]=" + String.valueOf((int) data[1]));
				sb.append("target data[2]=" + String.valueOf((int) data[2]));
				sb.append(",action data[3]=" + String.valueOf((int) data[3]));
				sb.append(",t data[4]=" + String.valueOf((int) data[4]));
				sb.append(",q data[5]=" + String.valueOf((int) data[5]));
				sb.append(",startQ data[6]=" + String.valueOf((int) data[6]));
				sb.append(",minQ data[7]=" + String.valueOf((int) data[7]));
				sb.append(",maxQ data[8]=" + String.valueOf((int) data[8]));
				sb.append(",dr data[9]=" + String.valueOf((int) data[9]));
				sb.append(",coding data[10]=" + String.valueOf((int) data[10]));
				sb.append(", p data[11]=" + String.valueOf((int) data[11]));
				sb.append(",Sel data[12]=" + String.valueOf((int) data[12]));
				sb.append(",Session data[13]=" + String.valueOf((int) data[13]));
				sb.append(",g data[14]=" + String.valueOf((int) data[14]));
				sb.append(",linkFrequency data[15]=" + String.valueOf((int) data[15]));

				System.out.println(sb.toString());
			}

			// On success only the payload is returned: data[1] chars starting at index 2.
			return Arrays.copyOfRange(data, 2, 2+data[1]);
		} else {
			System.out.println("error=" + data[0]);
			// On failure the whole raw reply, status first, is returned instead of null.
			return data;
		}
	}
	
	//设置功耗
	@Override
	public synchronized boolean setPwm(int WorkTime ,int WaitTime)
	{
		int result = getDeviceAPI().UHFSetPwm(WorkTime,WaitTime);
		if (result == 0)
			return true;
		else 
			System.out.println("setPwm() err :" + result);
		return false;
	
		
	}
	
	//获取功耗模式
	@Override
	public synchronized int[] getPwm()
	{
		int[] result = getDeviceAPI().UHFGetPwm();

		
		// Elements 1 and 2 of the reply are returned as a two-element array. A failure or null
		// reply gives null.
		if (result != null && result[0] == 0x00) {
			
			int []res = Arrays.copyOfRange(result, 1, 3);
			return res;
			
		} else {
			System.out.println("getPwm() err :" + (result == null ? null : result[0]));
		}
		

		return  null;
	
	}
	
	@Override
	public synchronized boolean setQTPara(boolean enable)
	{
		int result = getDeviceAPI().SetQTPara((char)(enable?0x01:0x00));
		if (result == 0)
			return true;
		else 
			System.out.println("setQTPara() err :" + result);
		return false;
	
		
	}
	
	//获取QT模式
	@Override
	public synchronized int[] getQTPara()
	{
		char[] result = getDeviceAPI().GetQTPara();
		// ires starts as {0, 0}. On success it becomes {1, result[1]}, so ires[0] tells success
		// apart, and a failure still returns {0, 0} rather than null.
		int[] ires = new int[2];
		if (result != null && result[0] == 0x00) {
			
			ires[0]=1;
			ires[1]=result[1];
			return ires;
			
		} else {
			System.out.println("getQTPara() err :" + (result == null ? null : (int) result[0]));
		}
		

		return  ires;
	
	}
	
	@Override
	public synchronized boolean uhfJump2Boot(){
		// Each firmware-update call maps a 0 result to true and anything else to false.
		if(DeviceAPI.getInstance().UHFJump2Boot()==0)
		{
			return true;
		}else
		{
			return false;
		}
	}

	@Override
	public synchronized boolean uhfStartUpdate(){
		if(DeviceAPI.getInstance().UHFStartUpdate()==0)
		{
			return true;
		}else
		{
			return false;
		}
	}

	@Override
	public synchronized boolean uhfUpdating(byte[] buff){
		// Each call sends exactly 64 bytes. Shorter input is zero-padded (10 bytes gain 54 zeros)
		// and longer input is cut to its first 64 bytes, so larger images must be split by the
		// caller.
		byte[] data = new byte[64];
		if (buff.length<64) {
			for (int k = 0;k < buff.length;k++){
				data[k] = buff[k];
			}

		}else
		{
			for (int k = 0;k < 64;k++){
				data[k] = buff[k];
			}

		}
		if(DeviceAPI.getInstance().UHFUpdating(data)==0)
		{
			return true;
		}else
		{
			return false;
		}
	}

	@Override
	public synchronized boolean uhfStopUpdate(){
		if(DeviceAPI.getInstance().UHFStopUpdate()==0)
		{
			return true;
		}else{
			return false;
		}
	}
	
	
	@Override
	public synchronized int getCW(){
		char[] result = getDeviceAPI().UHFGetCW();
		// The reply is not null-checked. Element 1 is returned, or -1 on a nonzero status.
		if(result[0] == 0x00)
			return result[1];
		return -1;
	}
	

	@Override
	public boolean setCW(int flag){

		// flag is narrowed to char. Only a 0 result counts as success.
		if(getDeviceAPI().UHFSetCW((char)flag)==0)
			return true;
		else
			return false;
	}

	@Override
	public boolean setBeep(int mode){
		int res = getDeviceAPI().UHFSetReaderBeep((char) mode);
		if(res==0){
			return true;
		}
		return false;
	}

	@Override
	public char[] getBeep(){
		 // The raw reply is returned unparsed, status included.
		 return getDeviceAPI().UHFGetReaderBeep();
	}

	@Override
	public boolean setIPAndPort(String IP, String port){
		if(StringUtility.isEmpty(IP) || StringUtility.isEmpty(port)){
			return false;
		}
		// The address must have exactly four dot-separated parts. Each is parsed with
		// Integer.valueOf, which throws NumberFormatException on non-digits, and is then narrowed
		// to char without a range check.
		String[] ipStrings = IP.split("\\.");
		if(ipStrings.length!=4){
			return false;
		}
		char[] ipCharArr = new char[ipStrings.length];
		int ipInt = 0;
		for(int i = 0;i<ipStrings.length;i++){
			ipInt = Integer.valueOf(ipStrings[i]);
			ipCharArr[i] = (char)ipInt;
			System.out.println("setIPAndPort>>>ip char["+i+"]="+ipCharArr[i]+", hexString="+Integer.toHexString(ipInt));
		}
		// The port becomes a hex string left-padded to four digits and is split into high and low
		// bytes. For example, 8080 gives "1f90", so the bytes are 0x1F then 0x90.
		String hexPortString = Integer.toHexString(Integer.valueOf(port));
		while(hexPortString.length()<4){
			hexPortString= "0"+hexPortString;
		}
		SystemOut.println("setIPAndPort>>>port hexString="+hexPortString);
		char[] portCharArr = new char[2];
		int portHigh = Integer.parseInt(hexPortString.substring(0,2),16);
		int portLow = Integer.parseInt(hexPortString.substring(2,4),16);
		portCharArr[0]=(char)portHigh;
		portCharArr[1]=(char)portLow;

		int res = getDeviceAPI().UHFTCPSetIp(ipCharArr,portCharArr);
		if(res==0){
			return true;
		}
		return false;
	}

	@Override
	public String[] getIPAndPort(){
		char[] ipAndPortArr = getDeviceAPI().UHFGetIp();
		// A usable reply has status 0 and at least 8 chars: status, one further char, four address
		// octets, and two port bytes.
		if(ipAndPortArr == null || ipAndPortArr.length <8 || ipAndPortArr[0]!=0x00){
			SystemOut.println("getIPAndPort>>>fail");
			return null;
		}
		char[] ipArr = new char[4];
		// Chars 2–5 are the address octets, printed in decimal and joined with dots.
		System.arraycopy(ipAndPortArr,2,ipArr,0,4);
		StringBuilder ipStringBuilder = new StringBuilder();
		for(int i = 0;i<ipArr.length;i++){
			ipStringBuilder.append((int)ipArr[i]);
			if(i != ipArr.length-1){
				ipStringBuilder.append(".");
			}


		}
		char[] portArr = new char[2];
		System.arraycopy(ipAndPortArr,6,portArr,0,2);
		StringBuilder portStringBuilder = new StringBuilder();
		for(int i = 0;i<portArr.length;i++){
			// OR-ing with 256 and dropping the first digit gives each byte as two hex digits. For
			// example, 0x05 gives "105", then "05". The high byte comes first, so {0x1F, 0x90}
			// gives "1f90", which is port 8080.
			portStringBuilder.append(Integer.toHexString(portArr[i] | 256).substring(1));
		}

		String[] resultArr = new String[2];
		resultArr[0] = ipStringBuilder.toString();
		resultArr[1] = String.valueOf(Integer.parseInt(portStringBuilder.toString(),16));
		SystemOut.println("ip="+resultArr[0]+", port="+resultArr[1]);
		return resultArr;
	}

	@Override
	public boolean resetUHFSoft(){
		// Only a 0 result counts as a successful reset.
		int res = getDeviceAPI().UHFSetSoftReset();
		if(res==0){
			return true;
		}
		return false;
	}

}
