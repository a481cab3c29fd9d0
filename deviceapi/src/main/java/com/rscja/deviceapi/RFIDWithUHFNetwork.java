/*
 * Drives a UHF RFID reader reached over TCP by wrapping DeviceAPI native calls in a singleton that
 * covers connection, radio settings, inventory and tag memory operations. A caller gets the
 * instance with getInstance and connects with init, which stores the port in config and sets the
 * power flag that getVersion checks. The caller then configures the reader, or runs an inventory
 * with startInventoryTag, repeated readTagFromBuffer calls and stopInventory, or reads, writes,
 * erases, locks and kills single tags. Tag operations turn hex strings into char arrays and check
 * the optional filter, whose bit count must be covered by the filter data's bytes; a native return
 * of 0 means success. Many native replies are char arrays with a status code at element 0, a
 * length at element 1 and the payload from element 2, and the uhfdata buffer is state reused
 * across readTagFromBuffer calls.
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
 * The protected constructor and getInstance keep one shared object; the IUHF methods it overrides
 * (lock code, block permalock, Gen2 settings) use the same DeviceAPI call pattern as the rest.
 */
public class RFIDWithUHFNetwork extends Device implements  IUHF{
    private static final String TAG = StringUtility.TAG +  "UHFNetwork";
    /**
     * Copied from StringUtility.DEBUG when the instance is built; when true, uhfGBTagLock,
     * uhfBlockPermalock, setGen2 and getGen2 print their full parameter sets.
     */
    private boolean DEBUG = StringUtility.DEBUG;
    /**
     * Lazily created by getInstance and never reset, so every caller shares the same connection
     * state and receive buffer.
     */
    private static RFIDWithUHFNetwork single = null;
    /**
     * Holds the port: setPort and both init overloads write it, and init(host) reads it back as
     * the default.
     */
    protected DeviceConfiguration config;
    /**
     * Receive buffer for readTagFromBuffer, reused on each call instead of being allocated; that
     * method is synchronized and clears it first, so one call's bytes are parsed before the next
     * call overwrites them. inventorySingleTag declares its own local of the same name and does
     * not touch this field.
     */
    private char[] uhfdata = new char[512];

    /**
     * Only the config object is built here; no connection is opened until init is called.
     */
    protected RFIDWithUHFNetwork(){
        config = new DeviceConfiguration("");
    }

    /**
     * Most hardware calls go through this accessor, so a subclass can return a different
     * DeviceAPI; lockMem, uhfGBTagLock, the filtered killTag and the update methods call
     * DeviceAPI.getInstance() directly and bypass it.
     */
    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    /**
     * 对象实例.
     *
     * @return single UHF对象
     */
    public static synchronized RFIDWithUHFNetwork getInstance() {
        // The first call creates the instance and later calls return the same object; the nested
        // check repeats the null test under the class lock.
        if (single == null) {
            synchronized (RFIDWithUHFNetwork.class) {
                if (single == null) {
                    single = new RFIDWithUHFNetwork();
                }
            }
        }
        return single;
    }

    /**
     * Only records the port; an existing connection is not changed until init runs again.
     */
    public synchronized void setPort(int port) {
        this.config.setPort(port);
    }
    public synchronized boolean init(String host){

        // Uses whatever port config currently holds, for example the one given to an earlier
        // setPort or init call.
        return init(host, this.config.getPort());
    }

    public synchronized boolean init(String host, int port) {
        this.config.setPort(port);
        // The port is stored before connecting, so it is kept even when the connection fails. A
        // result of 0 or more counts as connected; a negative result returns false without setting
        // the power flag.
        int result = getDeviceAPI().UHFTCPConnect(host, port);
        System.out.println("init host=" + host + ", port="+ port + ">>result=" + result );
        if (result > -1){
            // Marks the reader as powered, so getVersion, which checks isPowerOn, will query the
            // hardware.
            setPowerOn(true);
            return true;
        }else {
            return false;
        }
    }

    /**
     * 释放RFID资源.
     *
     * @return true or false
     */
    public synchronized boolean free() {
        // Returns true whatever the close call reports, and leaves the power flag set by init
        // unchanged.
        getDeviceAPI().UHFTCPClose();
        return true;
    }
    /**
     * 获取RFID硬件版本.
     *
     * @return 硬件版本
     */
    public synchronized String getVersion() {
        // Without a successful init the power flag is off and no hardware query is made.
        if (!isPowerOn()) {
            return null;
        }
        char[] result = getDeviceAPI().UHFGetHwType();
        // Reply layout: element 0 is the status, element 1 the payload length, and the payload
        // starts at element 2. For {0, 3, 'A', 'B', 'C'} the copy covers indices 2 to 5 and yields
        // "ABC".
        if (result != null && result[0] == 0) {
            char[] arrs = Arrays.copyOfRange(result, 2, result[1] + 2);
            return new String(arrs);
        }
        System.out.println("getHardwareType() err:" + (result == null ? null : result[0]));
        return null;
    }

    /**
     * 获取射频输出功率.
     *
     * @return 射频功率
     */
    public synchronized int getPower() {
        // Element 0 is the status and element 1 the power, returned as its char code; -1 marks a
        // null reply or a nonzero status, and a char value cannot be negative.
        char[] result = getDeviceAPI().UHFGetPower();
        if (result != null && result[0] == 0) {
            return result[1];
        } else {
            System.out.println("getPower() err :" + (result == null ? null : (int) result[0]));
            return -1;
        }
    }

    /**
     * 设置射频输出功率.
     *
     * @param power 功率
     * @return true or false
     */
    public synchronized boolean setPower(int power) {
        // The int is narrowed to char, so only its low 16 bits reach the native call.
        int result = getDeviceAPI().UHFSetPower((char) power);
        if (result == 0) {
            return true;
        }else{
            System.out.println("setPower() err :" + result);
            return false;
        }
    }

    /**
     * 获取频率
     *
     * @return 数据 ，低字节表示频率等级
     */
    public synchronized int getFrequencyMode() {
        // Same reply shape as getPower: status at element 0, the mode at element 1, and -1 on
        // failure.
        char[] result = getDeviceAPI().UHFGetFrequency_Ex();
        if (result != null && result[0] == 0) {
            return result[1];
        }else{
            System.out.println("getFrequencyMode() err :" + (result == null ? null : (int) result[0]));
            return -1;
        }
    }

    /**
     * 设置频率(多国扩展)
     *
     * @param freMode 0x08(0~7) (0多国  2中国2代  3美 4韩国 5中国3代 6 欧洲 7日本 8单国)
     * @return true or false
     */
    public synchronized boolean setFrequencyMode(byte freMode) {
        // A byte is sign-extended when cast to char, so (byte) -1 becomes 0xFFFF; the documented
        // modes 0 to 8 pass through unchanged.
        int result = getDeviceAPI().UHFSetFrequency_EX((char) freMode);
        if (result == 0) {
            return true;
        }else{
            System.out.println("setFrequencyMode() err :" + result);
            return false;
        }
    }

    /**
     * 开始实时盘存
     *
     * @return true or false
     */
    public synchronized boolean startInventoryTag() {
        // Defaults: read mode 0 (initial mode only), an initial Q of 0, and tidLen 6.
        return startInventoryTag(0, 0, 6);
    }

    /**
     * 开始实时盘存
     *
     * @param flagAnti 读卡模式 0：只使用初始读卡模式 1：使用按设定的循环读卡模式 2：使用新型读卡模式 3：使用反向标签EPC功能
     * @param initQ    Q 的初始值[0,15]
     * @param tidLen   数据区地址(须为偶数)[1,32]
     * @return true or false
     */

    public synchronized boolean startInventoryTag(int flagAnti, int initQ, int tidLen) {
        // All three arguments are narrowed to char; only a native return of 0 counts as started.
        int result = getDeviceAPI().UHFInventory_EX_cnt((char) flagAnti, (char) initQ, (char) tidLen);
        if (result == 0) {
            return true;
        }else{
            System.out.println("startInventory() err :" + result);
            return false;
        }
    }

    /**
     * 从buffer中读取标签数据.
     *
     * @return UHF TAG 对象
     */
    public synchronized UHFTAGInfo readTagFromBuffer() {
        // Zeroing the whole buffer keeps bytes left by a longer earlier tag from being read as
        // part of a shorter one.
        for (int k = 0 ; k < uhfdata.length ; k ++){
            uhfdata[k] = '\0';
        }
        int r = getDeviceAPI().UHFGetReceived_EX2(uhfdata);
        // A -1 return or a nonzero status byte means no tag record is available, and null is
        // returned, so pollers during an inventory should expect null often.
        if (r == -1 || uhfdata[0] != 0) {
            return null;
        } else {
            // 数据格式: [0]状态 [2]UII长度 [3..]PC+EPC, 其后为TID长度、TID(+USER)、RSSI(2字节)、天线(2字节)
            UHFTAGInfo info = new UHFTAGInfo();
            // Offsets follow the record layout. With uhfdata[2] = 14 (2 PC bytes plus 12 EPC
            // bytes), the UII spans indices 3 to 16 and uiiEnd is 17, which holds the TID length;
            // the TID starts at 18, and a TID length of 20 gives tidEnd 38.
            int uiiIndex = 3;
            int uiiEnd = 3 + uhfdata[2];
            int tidIndex = uiiEnd + 1;
            int tidEnd = tidIndex + uhfdata[uiiEnd];
            int rssiIndex = 0;
            int rssiEnd = 0;
            int antIndex = 0;
            int antEnd = 0;
            // A TID section longer than 4 bytes is split: its first 12 bytes become the TID and
            // any bytes beyond become USER data. With a length of 20 the TID is bytes 0 to 11 and
            // USER is the remaining 8; RSSI then begins at tidEnd.
            if (tidEnd - tidIndex > 4) {
                int tidLen = 12;
                char[] tid = Arrays.copyOfRange(uhfdata, tidIndex, tidEnd);
                if (tid.length > tidLen) {
                    char[] user = Arrays.copyOfRange(tid, tidLen, tid.length);
                    info.setUser(StringUtility.chars2HexString(user, user.length));
                }
                // The length given is 12, so only the TID bytes are rendered even when USER bytes
                // follow in the same array.
                info.setTid(StringUtility.chars2HexString(tid, tidLen));

                rssiIndex = tidEnd;
                rssiEnd = rssiIndex + 2;
                antIndex = rssiEnd;
                antEnd = antIndex + 2;
            } else {
                // With no TID section, RSSI starts directly after the TID length byte at uiiEnd,
                // and the TID is set to an empty string rather than left unset.
                info.setTid("");
                rssiIndex = uiiEnd + 1;
                rssiEnd = rssiIndex + 2;
                antIndex = rssiEnd;
                antEnd = antIndex + 2;
            }
            // Antenna and RSSI are two bytes each, with the antenna right after the RSSI.
            char[] ant_data = Arrays.copyOfRange(uhfdata, antIndex, antEnd);
            char[] rssi = Arrays.copyOfRange(uhfdata, rssiIndex, rssiEnd);
            // The first two UII bytes are the PC word and the rest up to uiiEnd is the EPC, so a
            // UII length of 2 gives an empty EPC.
            char[] pc = Arrays.copyOfRange(uhfdata, uiiIndex, uiiIndex + 2);
            char[] epc = Arrays.copyOfRange(uhfdata, uiiIndex + 2, uiiEnd);

            // The antenna number is little-endian, with the second byte as the high byte: {0x02,
            // 0x00} gives "2" and {0x00, 0x01} gives "256".
            String strAnt = (Integer.toString((ant_data[1] & 0xFF) << 8 | (ant_data[0] & 0xFF)));
            String strRssi = StringUtility.chars2HexString(rssi, rssi.length);
            String hexPC = StringUtility.chars2HexString(pc, pc.length);
            String hexEPC = StringUtility.chars2HexString(epc, epc.length);

            // The RSSI hex string is read as a 16-bit number and measured down from 65535 in
            // tenths. If it renders as FC18 (64536), dBm is (65535 - 64536) / 10 = 99.9 and the
            // stored text is "-99.90"; FFFF gives 0, which falls outside the open range 0 to 200
            // and is stored as "N/A".
            float dBm = ((65535 - (Integer.parseInt(strRssi, 16))) / 10.0F);
            String strdBm = "N/A";
            if (dBm < 200 && dBm > 0) {
                DecimalFormat fnum = new DecimalFormat("##0.00");
                strdBm = "-" + fnum.format(dBm);
            }
            info.setAnt(strAnt);
            // The formatted text, not the number, is stored, so callers see strings such as
            // "-99.90" or "N/A".
            info.setRssi(strdBm);
            info.setPc(hexPC);
            info.setEPC(hexEPC);

            return info;
        }

    }

    /**
     * 停止实时盘存
     *
     * @return true or false
     */
    public synchronized boolean stopInventory() {
        // Ends the inventory begun by startInventoryTag; nonzero results are printed and reported
        // as false.
        int result = getDeviceAPI().UHFStopGet();
        if (result == 0) {
            return true;
        }else{
            System.out.println("stopInventory() err :" + result);
            return false;
        }
    }

    @Override
    public String generateLockCode(ArrayList<Integer> lockBank, int lockMode) {
        // A null or empty bank list or a negative mode gives null, and a non-negative mode that is
        // none of the four LockMode constants throws IllegalArgumentException; only valid input
        // reaches UHFProtocolParse, which builds the code.
        if(lockBank == null || lockBank.size() == 0 || lockMode < 0){
            return null;
        }
        switch (lockMode){
            case LockMode_LOCK:
            case LockMode_OPEN:
            case LockMode_PLOCK:
            case LockMode_POPEN:
                break;
            default:
                throw new IllegalArgumentException("lockMode error");
        }
        return UHFProtocolParse.getInstance().generateLockCode(lockBank,lockMode);
    }

    /**
     * 锁定标签RFU区、ACCESS密码区、KILL密码区
     *
     * @param accessPwd 访问密码(8个HEX字符)
     * @return true or false
     */
    public synchronized boolean lockMem(String accessPwd, String lockCode) {
        char[] bAccessPwd = StringUtility.hexString2Chars(accessPwd);
        char[] bEpc = new char[1];
        char[] bLockData = StringUtility.hexString2Chars(lockCode);
        // Delegates with an EPC filter bank, pointer 0 and count 0; because the count is 0, the
        // full overload replaces the empty filter data with "00" before any length check.
        boolean result = lockMem(accessPwd, Bank_EPC,0, 0, "", lockCode);
        if (result) {
            return true;
        }else{
            System.out.println("lockMem() err :" + result);
            return false;
        }
    }

    public boolean lockMem(String accessPwd, int bank, int ptr, int cnt, String filterData, String lockCode) {
        // Both the access password and the lock code must be non-empty; neither is checked for hex
        // here.
        if (StringUtility.isEmpty(accessPwd))
            return false;
        if (StringUtility.isEmpty(lockCode)) {
            return false;
        }
        if (cnt > 0) {
            if (StringUtility.isEmpty(filterData))
                return false;
            // The filter count is in bits and is rounded up to whole bytes: 20 bits need 2 + 1 = 3
            // bytes, so filterData must hold at least 6 hex characters once spaces are removed.
            int tempLen = cnt / 8 + ((cnt % 8 == 0) ? 0 : 1);
            int tempdataLen = filterData.replace(" ", "").length() / 2;
            if (tempdataLen < tempLen) {
                return false;
            }
        } else {
            // With no filter, a single zero byte is still sent, so the native call receives a
            // one-byte filter array.
            filterData = "00";
        }


        char[] bAccessPwd = StringUtility.hexString2Chars(accessPwd);
        char[] filter = StringUtility.hexString2Chars(filterData);
        char[] bLockData = StringUtility.hexString2Chars(lockCode);
        // The bank is narrowed to char; a native return of 0 is the only success.
        int iret = DeviceAPI.getInstance().UHFLockMemEx(bAccessPwd, (char) bank, ptr, cnt, filter, bLockData);
        if (iret == 0)
            return true;
        else
            return false;
    }

    public boolean uhfGBTagLock(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int memory, int config, int action) {
        // The password must be exactly 8 characters (4 bytes in hex); a null password throws
        // NullPointerException here, because length() is called before any null test.
        if (accessPwd.length() != 8) {
            System.out.println("uhfGBTagLock==> accessPwd.length()!=8");
            return false;
        }
        if (filterCnt > 0) {
            if (StringUtility.isEmpty(filterData))
                return false;
            // Same bits-to-bytes rounding as lockMem: 9 bits need 2 bytes, so at least 4 hex
            // characters of filter data.
            int tempLen = filterCnt / 8 + ((filterCnt % 8 == 0) ? 0 : 1);
            int tempdataLen = filterData.replace(" ", "").length() / 2;
            if (tempdataLen < tempLen) {
                return false;
            }
        } else {
            filterData = "00";
        }

        char[] pszuAccessPwd = StringUtility.hexString2Chars(accessPwd);
        char bank = (char) filterBank;
        char[] data = StringUtility.hexString2Chars(filterData);

        if (DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("uhfGBTagLock==>");
            sb.append("accessPwd:" + accessPwd);
            sb.append(",filterBank:" + bank);
            sb.append(",filterPtr:" + filterPtr);
            sb.append(",filterCnt:" + filterCnt);
            sb.append(",filterdata:" + filterData);
            sb.append(",iMemory:" + memory);
            sb.append(",iConfig:" + config);
            sb.append(",iAction:" + action);
            System.out.println(sb.toString());
        }

        // memory, config and action are passed as given; only a native return of 0 is success.
        int iret = DeviceAPI.getInstance().UHFGBTagLock(pszuAccessPwd, bank, filterPtr, filterCnt, data, memory, config, action);
        if (iret == 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 锁定标签RFU区、ACCESS密码区、KILL密码区
     *
     * @param accessPwd 访问密码(8个HEX字符)
     * @param memory    锁存储区 KILL:0X01 ACCESS:0X02
     * @param config    配置 NOLOCK: 0 PwdWriteDecide: 1 PernmWriteDecide: 2 AlwaysWriteDecide: 3 PwdReadWriteDecide: 8 PernmReadWriteDecide: 10 AlwaysReadWriteDecide: 11
     * @param action
     * @return true or false
     */
    public synchronized boolean uhfGBTagLock(String accessPwd, int memory, int config, int action) {

        // Defaults select no filter (EPC bank, pointer 0, count 0, data "00"), so the full
        // overload skips the filter-length check.
        int _filterBank = Bank_EPC;
        int _filterPtr = 0;
        int _filterCnt = 0;
        String _filterData = "00";

        return uhfGBTagLock(accessPwd, _filterBank, _filterPtr, _filterCnt, _filterData, memory, config, action);
    }
    /**
     * 单次盘存（读取区的数据和标签EPC）
     *
     * @return UHFTAGInfo
     */
    public synchronized UHFTAGInfo inventorySingleTag() {
        // This reply comes from the native call and its length varies, so the RSSI and antenna
        // fields below are read only when the array is long enough; this local shadows the shared
        // uhfdata field.
        char[] uhfdata = getDeviceAPI().UHFInventorySingleEPCTIDUSER();
        if (uhfdata == null || uhfdata[0] != 0) {
            return null;
        } else {
            // The raw reply is printed on every successful read, whatever DEBUG is set to.
            System.out.println("data =" + StringUtility.chars2HexString(uhfdata, uhfdata.length));
            UHFTAGInfo info = new UHFTAGInfo();
            int uiiIndex = 3;
            // Offsets are computed as in readTagFromBuffer: the UII starts at index 3, its length
            // is at index 2, and a TID length byte sits at uiiEnd.
            int uiiEnd = 3 + uhfdata[2];
            int tidIndex = uiiEnd + 1;
            int tidEnd = tidIndex + uhfdata[uiiEnd];
            int rssiIndex = 0;
            int rssiEnd = 0;
            int antIndex = 0;
            int antEnd = 0;
            if (tidEnd - tidIndex > 4) {
                int tidLen = 12;
                char[] tid = Arrays.copyOfRange(uhfdata, tidIndex, tidEnd);
                if (tid.length > tidLen) {
                    char[] user = Arrays.copyOfRange(tid, tidLen, tid.length);
                    info.setUser(StringUtility.chars2HexString(user, user.length));
                }
                info.setTid(StringUtility.chars2HexString(tid, tidLen));

                // Each two-byte field is taken only if the array reaches its end; otherwise its
                // indices stay 0. A reply ending right after the TID section leaves both RSSI and
                // antenna unset.
                if(uhfdata.length >= (tidEnd + 2)){
                    rssiIndex = tidEnd;
                    rssiEnd = rssiIndex + 2;
                    if(uhfdata.length >= (rssiEnd + 2)) {
                        antIndex = rssiEnd;
                        antEnd = antIndex + 2;
                    }
                }
            } else {
                info.setTid("");
                // Without a TID, RSSI starts after the TID length byte, so the array needs at
                // least uiiEnd + 3 elements.
                if(uhfdata.length >= (uiiEnd + 1 + 2)) {
                    rssiIndex = uiiEnd + 1;
                    rssiEnd = rssiIndex + 2;
                    if(uhfdata.length >= (rssiEnd + 2)) {
                        antIndex = rssiEnd;
                        antEnd = antIndex + 2;
                    }
                }
            }
            // When antEnd is still 0 this copies an empty range; ant_data is indexed below only
            // after antEnd > 0 is confirmed.
            char[] ant_data = Arrays.copyOfRange(uhfdata, antIndex, antEnd);
            String strRssi = "";
            String strAnt = "";
            if(rssiEnd > 0){
                char[] rssi = Arrays.copyOfRange(uhfdata, rssiIndex, rssiEnd);
                strRssi = StringUtility.chars2HexString(rssi, rssi.length);
            }
            char[] pc = Arrays.copyOfRange(uhfdata, uiiIndex, uiiIndex + 2);
            char[] epc = Arrays.copyOfRange(uhfdata ,uiiIndex + 2, uiiEnd);
            // The antenna is decoded little-endian as in readTagFromBuffer, and setAnt is not
            // called when no antenna bytes were present.
            if(antEnd > 0){
                strAnt = (Integer.toString((ant_data[1] & 0xFF) << 8 | (ant_data[0] & 0xFF)));
                info.setAnt(strAnt);
            }

            String hexPC = StringUtility.chars2HexString(pc, pc.length);
            String hexEPC = StringUtility.chars2HexString(epc, epc.length);

            // 无RSSI数据时按0处理，结果为"N/A"
            float dBm = strRssi.isEmpty() ? 0.0F : ((65535 - (Integer.parseInt(strRssi, 16))) / 10.0F);
            String strdBm = "N/A";
            if (dBm < 200 && dBm > 0) {
                DecimalFormat fnum = new DecimalFormat("##0.00");
                strdBm = "-" + fnum.format(dBm);
            }
            info.setRssi(strdBm);
            info.setPc(hexPC);
            info.setEPC(hexEPC);

            return info;
        }
    }
    /**
     * 读取指定区的数据 (需要事先设置过滤区)
     *
     * @param accessPwd 访问密码
     * @param bank      区（0~3）
     * @param ptr       其实地址（word为单位）
     * @param cnt       要读数据的长度（word为单位,若为0，读出整个区，忽略ptr）
     * @return 读取的数据
     */
    public String readData(String accessPwd, int bank, int ptr, int cnt) {
        // The password is checked here and again by the full overload; no filter is applied,
        // because the filter count is 0.
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return null;
        }
        int filterBank = Bank_EPC;
        int filterPtr = 0;
        int filterCnt = 0;
        return readData(accessPwd, filterBank, filterPtr, filterCnt, "00", bank, ptr, cnt);
    }

    /**
     * 读取指定区的数据
     *
     * @param accessPwd  访问密码
     * @param filterBank 指定标签的区
     * @param filterPtr  指定标签的起始地址（word为单位）
     * @param filterCnt  指定标签过滤数据的长度（必须为8的整数倍bit位，若为0，忽略filterPtr）
     * @param filterData 指定标签过滤的数据
     * @param bank       区（0~3）
     * @param ptr        其实地址（word为单位）
     * @param cnt        要读数据的长度（word为单位,若为0，读出整个区，忽略ptr）
     * @return 读取的数据, 字符如：”AA11”
     */
    public String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        // filterData must be non-empty hex even when no filter is used, although a count of 0
        // later replaces it with "00".
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return null;
        }
        if (StringUtility.isEmpty(filterData) || !StringUtility.isHexNumberRex(filterData)) {
            return null;
        }

        if (filterCnt > 0) {
            if (StringUtility.isEmpty(filterData))
                return null;
            // Bits to bytes, rounding up: 16 bits need exactly 2 bytes and 17 need 3.
            int tempLen = filterCnt / 8 + ((filterCnt % 8 == 0) ? 0 : 1);
            int tempdataLen = filterData.replace(" ", "").length() / 2;
            if (tempdataLen < tempLen) {
                return null;
            }
        } else {
            // A zero or negative count is set to 0, with a one-byte "00" filter.
            filterData = "00";
            filterCnt=0;
        }
        char[] pszuAccessPwd = StringUtility.hexString2Chars(accessPwd);
        char filter_bank = (char) filterBank;
        char[] filter_data = StringUtility.hexString2Chars(filterData);
        char uBank = (char) bank;
        char[] result = getDeviceAPI().UHFReadData_Ex2(pszuAccessPwd, filter_bank, filterPtr, filterCnt, filter_data, uBank, ptr, cnt);
        // Reply layout: status at element 0, data length at element 1, data from element 2. For
        // {0, 2, 0xAA, 0x11} the copy covers indices 2 to 4 and gives "AA11".
        if (result[0] != 0) {
            System.out.println("readData() err :" + (int) result[0]);
            return null;
        }
        char[] data = Arrays.copyOfRange(result, 2, result[1] + 2);
        return StringUtility.chars2HexString(data, data.length);
    }
    /**
     * 写数据到标签指定区（需要事先设置过滤区）
     *
     * @param accessPwd 访问密码
     * @param bank      区（0~3）
     * @param ptr       其实地址（word为单位）
     * @param cnt       要写数据的长度（word为单位,若为0，读出整个区，忽略ptr）
     * @param data      要写数据
     * @return true or false
     */
    public boolean writeData(String accessPwd, int bank, int ptr, int cnt, String data) {
        // Only emptiness is checked here; the full overload rejects a non-hex password or data.
        if (StringUtility.isEmpty(accessPwd) || StringUtility.isEmpty(data)) {
            return false;
        }
        // 过滤区的默认设置
        int filter_bank = Bank_EPC;
        // The filter pointer is 0x20 while the count is 0; the full overload passes the pointer
        // through as is but replaces the filter data with "00".
        int filter_ptr = 0x20;
        int filter_cnt = 0;
        String filter_data = "00";
        boolean result = writeData(accessPwd, filter_bank, filter_ptr, filter_cnt, filter_data, bank, ptr, cnt, data);

        return result;
    }

    /**
     * 写数据到标签指定区
     *
     * @param accessPwd  访问密码
     * @param filterBank 指定标签的区
     * @param filterPtr  指定标签的起始地址（word为单位）
     * @param filterCnt  指定标签过滤数据的长度（必须为8的整数倍bit位，若为0，忽略filterPtr）
     * @param filterData 指定标签过滤的数据
     * @param bank       区（0~3）
     * @param ptr        其实地址（word为单位）
     * @param cnt        要写数据的长度（word为单位,若为0，读出整个区，忽略ptr）
     * @param writeData  要写数据
     * @return true or false
     */
    public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String writeData) {
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return false;
        }
        if (StringUtility.isEmpty(writeData) || !StringUtility.isHexNumberRex(writeData)) {
            return false;
        }
        if (filterCnt > 0) {
            if (StringUtility.isEmpty(filterData))
                return false;
            // Same rounding of the bit count to bytes as readData.
            int tempLen = filterCnt / 8 + ((filterCnt % 8 == 0) ? 0 : 1);
            int tempdataLen = filterData.replace(" ", "").length() / 2;
            if (tempdataLen < tempLen) {
                return false;
            }
        } else {
            filterData = "00";
            filterCnt=0;
        }
        char[] pszuAccessPwd = StringUtility.hexString2Chars(accessPwd);
        char filter_bank = (char) filterBank;
        char[] filter_data = StringUtility.hexString2Chars(filterData);
        char uBank = (char) bank;
        // The word count is narrowed to char for this call, while ptr and filterPtr stay int.
        char uCnt = (char)cnt;
        char[] ufData_write = StringUtility.hexString2Chars(writeData);
        // Only a return of 0 means the write succeeded; other codes are returned as false without
        // being printed.
        int result = getDeviceAPI().UHFWriteData_Ex2(pszuAccessPwd, filter_bank, filterPtr, filterCnt, filter_data, uBank, ptr, uCnt, ufData_write);
        if (result == 0) {
            return true;
        }else{
            return false;
        }
    }
    /**
     * 按块写数据到标签指定区
     *
     * @param accessPwd  访问密码
     * @param filterBank 指定标签的区
     * @param filterPtr  指定标签的起始地址（word为单位）
     * @param filterCnt  指定标签过滤数据的长度（必须为8的整数倍bit位，若为0，忽略filterPtr）
     * @param filterData 指定标签过滤的数据
     * @param bank       区（0~3）
     * @param ptr        其实地址（word为单位）
     * @param cnt        要写数据的长度（word为单位,若为0，读出整个区，忽略ptr）
     * @param writeData  要写数据
     * @return true or false
     */
    public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String writeData) {
        // The checks match writeData: a hex password and hex write data are required, and the
        // filter data must cover filterCnt bits.
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return false;
        }
        if (StringUtility.isEmpty(writeData) || !StringUtility.isHexNumberRex(writeData)) {
            return false;
        }
        if (filterCnt > 0) {
            if (StringUtility.isEmpty(filterData))
                return false;
            int tempLen = filterCnt / 8 + ((filterCnt % 8 == 0) ? 0 : 1);
            int tempdataLen = filterData.replace(" ", "").length() / 2;
            if (tempdataLen < tempLen) {
                return false;
            }
        } else {
            filterData = "00";
            filterCnt=0;
        }
        char[] pszuAccessPwd = StringUtility.hexString2Chars(accessPwd);
        char filter_bank = (char) filterBank;
        char[] filter_data = StringUtility.hexString2Chars(filterData);
        char uBank = (char) bank;
        char[] ufData_write = StringUtility.hexString2Chars(writeData);

        // Unlike writeData, the word count is passed as int here.
        int result = getDeviceAPI().UHFBlockWriteData(pszuAccessPwd, filter_bank, filterPtr, filterCnt, filter_data, uBank, ptr, cnt, ufData_write);


        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     按块写数据到标签指定区（使用默认过滤）
     *
     * @param accessPwd 访问密码
     * @param bank      区（0~3）
     * @param ptr       其实地址（word为单位）
     * @param cnt       要写数据的长度（word为单位,若为0，读出整个区，忽略ptr）
     * @param data      要写数据
     * @return true or false
     */
    public boolean blockWriteData(String accessPwd, int bank, int ptr, int cnt, String data){
        // No filter: EPC bank, pointer 0, count 0, data "00".
        return blockWriteData(accessPwd,Bank_EPC,0,0, "00",bank, ptr, cnt, data);
    }
    /**
     * 擦出标签数据（功能如writeData）
     *
     * @param accessPwd  访问密码
     * @param filterBank 指定标签的区
     * @param filterPtr  指定标签的起始地址（word为单位）
     * @param filterCnt  指定标签过滤数据的长度（必须为8的整数倍bit位，若为0，忽略filterPtr）
     * @param filterData 指定标签过滤的数据
     * @param bank       区（0~3）
     * @param ptr        其实地址（word为单位）
     * @param cnt        要写数据的长度（word为单位,若为0，读出整个区，忽略ptr）
     * @return true or false
     */
    public boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return false;
        }
        // As in readData, filterData must be valid hex even when the count is 0 and the data is
        // later replaced.
        if (StringUtility.isEmpty(filterData) || !StringUtility.isHexNumberRex(filterData)) {
            return false;
        }
        if (filterCnt > 0) {
            if (StringUtility.isEmpty(filterData))
                return false;
            int tempLen = filterCnt / 8 + ((filterCnt % 8 == 0) ? 0 : 1);
            int tempdataLen = filterData.replace(" ", "").length() / 2;
            if (tempdataLen < tempLen) {
                return false;
            }
        } else {
            filterData = "00";
            filterCnt=0;
        }
        char[] pszuAccessPwd = StringUtility.hexString2Chars(accessPwd);
        char filter_bank = (char) filterBank;
        // The filter count is narrowed to char for this call, whereas the read and write methods
        // pass it as int.
        char filter_cnt = (char)filterCnt;
        char[] filter_data = StringUtility.hexString2Chars(filterData);
        char uBank = (char) bank;

        int result = getDeviceAPI().UHFEraseDataEx(pszuAccessPwd, filter_bank, filterPtr, filter_cnt, filter_data, uBank, ptr, cnt);
        if (result == 0) {
            return true;
        } else {
            System.out.println("eraseData() err :" + result);
            return false;
        }
    }
    /**
     * 擦除标签数据（使用默认过滤）
     *
     * @param accessPwd 访问密码
     * @param bank      区（0~3）
     * @param ptr       其实地址（word为单位）
     * @param cnt       要写数据的长度（word为单位,若为0，读出整个区，忽略ptr）
     * @return true or false
     */
    public boolean eraseData(String accessPwd, int bank, int ptr, int cnt) {
        // Delegates with no filter; the full overload still requires a hex password.
        return eraseData(accessPwd, Bank_EPC, 0, 0, "00", bank, ptr, cnt);
    }
    /**
     * 设置过滤的数据
     *
     * @param bank 存储区 0:RESERVED， 1:EPC， 2:TID， 3:USER
     * @param ptr  起始地址（word为单位）
     * @param cnt  数据长度（必须为8的整数倍bit位，若为0，忽略filterPtr）
     * @param data 过滤数据
     * @return true or false
     */
    public boolean setFilter(int bank, int ptr, int cnt, String data) {
        // Negative pointers or counts are rejected before any other check.
        if (ptr < 0 || cnt < 0)
            return false;
        // save is fixed at false, so the flag sent to the reader is always 0.
        boolean save = false;
        if (cnt > 0) {
            if (StringUtility.isEmpty(data))
                return false;
            // Bits rounded up to bytes: 12 bits need 2 bytes, so at least 4 hex characters once
            // spaces are removed.
            int len = cnt / 8 + ((cnt % 8 == 0) ? 0 : 1);
            int dataLen = data.replace(" ", "").length() / 2;
            if (dataLen < len) {
                return false;
            }
        } else {
            data = "00";
        }
        int flag = 0;
        if (save) {
            flag = 1;
        }
        char[] bData = StringUtility.hexString2Chars(data);
        // bank is narrowed to char; ptr and cnt are passed as int.
        int result = getDeviceAPI().UHFSetFilter_Ex((char)flag, (char)bank, ptr, cnt, bData);
        if (result == 0) {
            return true;
        } else {
            System.out.println("setFilter() err :" + result);
            return false;
        }

    }
    /**
     * 根据KILL密码销毁标签
     * @param killPwd kill 密码
     * @return true or false
     */
    public synchronized boolean killTag(String killPwd) {
        // Only emptiness is checked; the password is converted from hex as given.
        if (StringUtility.isEmpty(killPwd))
            return false;

        char[] bKillPwd = StringUtility.hexString2Chars(killPwd);
        char[] result = getDeviceAPI().UHFKillTagSingle(bKillPwd);
        // The status is element 0 of the reply; a nonzero status is printed and gives false.
        if (result[0] != 0) {
            System.out.println("killTag() err :" + (int) result[0]);
            return false;
        }
        return true;
    }
    /**
     * 销毁指定标签
     * @param accessPwd 访问密码
     * @return true or false
     */
    public boolean killTag(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
        // Filter checks match lockMem: no filter means a one-byte "00" array, otherwise filterData
        // must cover filterCnt bits rounded up to bytes.
        if (StringUtility.isEmpty(accessPwd))
            return false;
        if (filterCnt > 0) {
            if (StringUtility.isEmpty(filterData))
                return false;
            int tempLen = filterCnt / 8 + ((filterCnt % 8 == 0) ? 0 : 1);
            int tempdataLen = filterData.replace(" ", "").length() / 2;
            if (tempdataLen < tempLen) {
                return false;
            }
        } else {
            filterData = "00";
        }

        char[] bAccessPwd = StringUtility.hexString2Chars(accessPwd);
        char[] filter = StringUtility.hexString2Chars(filterData);
        // Bank and count are narrowed to char; only a return of 0 is success.
        int iret = DeviceAPI.getInstance().UHFKillTagEx(bAccessPwd, (char) filterBank, filterPtr, (char) filterCnt, filter);
        if(iret==0)
            return true;
        else
            return false;
    }
    /**
     * 设置 RFID 读写器的协议类型联合
     *
     * @param protocol 0x01：4 代无源协议 0x02：ISO18000-6B 0x03：ISO18000-6C(GEN2) 0x08:NXP SL900A
     * @return true or false
     */
    public synchronized boolean setProtocol(int protocol) {
        int result = getDeviceAPI().UHFSetProtocolType(protocol);
        if (result == 0) {
            return true;
        }else{
            System.out.println("setProtocol() err :" + result);
            return false;
        }
    }

    /**
     * 获取RFID模块协议
     *
     * @return -1 表示获取协议失败
     */
    public synchronized int getProtocol() {
        char[] result = getDeviceAPI().UHFGetProtocolType();
        // On status 0 the protocol is read from element 2, not element 1 as in getPower; any
        // nonzero status gives -1.
        if (result[0] == 0) {
            return result[2];
        } else {
            return -1;
        }

    }

    /**
     * 设置跳频时间间隔
     *
     * @param fre 跳频间隔(例:2S则 fre = 2)
     * @return true or false
     */
    public synchronized boolean setFreHop(float fre) {
        // Seconds become milliseconds before the call: 2 gives 2000 and 0.5 gives 500, and
        // anything finer than a millisecond is dropped by the int cast.
        int ifre = (int) (fre * 1000L);
        int result = getDeviceAPI().R2000_FreHopSet(ifre);
        if (result == 0) {
            return true;
        }else {
            System.out.println("setFreHop() err :" + result);
            return false;
        }
    }
    /**
     * 设置电调制
     *
     * @param mode 0:密集 FAM0 (400KHz) 1:密集 FMO (250KHz) 2:FAM0(160KHz)
     * @return true or false
     */
    public synchronized boolean setRFLink(int mode) {
        int result = getDeviceAPI().UHFSetRFLink((char)mode);
        if (result == 0) {
            return true;
        }else{
            System.out.println("setRFLink() err :" + result);
            return false;
        }

    }
    /**
     * 获取电调制
     *
     * @return 0到2，同setRFLink，-1时为错误
     */
    public synchronized int getRFLink() {
        // This reply is a byte array, with the status at element 0 and the mode at element 1. A
        // null reply, a nonzero status or a reply with no element 1 all give -1.
        byte[] result = getDeviceAPI().UHFGetRFLink();
        if (result == null || result[0] != 0) {
            System.out.println("getRFLink() err :" + (result == null ? null : result[0]));
            return -1;
        }
        if(result.length>1){
            return result[1];
        }else{
            return -1;
        }
    }
    /**
     * 开启或关闭快速询查卡功能
     *
     * @param enable 0:关闭 1:开启
     * @return true or false
     */
    public synchronized boolean setFastID(boolean enable) {
        // true is sent as 1 and false as 0.
        int result = getDeviceAPI().UHFSetFastID((char)(enable?1:0));
        if (result == 0) {
            return true;
        }else{
            System.out.println("setFastID() err :" + result);
            return false;
        }


    }

    /**
     * 配置聚焦模式
     *
     * @param enable 0:正常模式 1:焦点模式
     * @return true or false
     */
    public synchronized boolean setTagFocus(boolean enable) {
        // Focus mode is sent as 1 for true and 0 for false; nonzero results are printed.
        int result = getDeviceAPI().UHFSetTagFocus((char)(enable?1:0));
        if (result == 0) {
            return true;
        }else {
            System.out.println("setTagFocus() err :" + result);
            return false;
        }
    }
    /**
     * 设置EPC模式
     *
     * @return true or false
     */
    public synchronized boolean setEPCMode() {
        int save = 0;
        // Mode 0 with USER start and length sent as 0; save is 0 in all three mode setters.
        int result = getDeviceAPI().UHFSetEPCUserMode((char)0,0, 0, save);
        if (result == 0) {
            return true;
        }else{
            System.out.println("setEPCUSERMode() err :" + result);
            return false;
        }

    }

    /**
     * 设置EPC+TID模式
     *
     * @return true or false
     */
    public synchronized boolean setEPCAndTIDMode() {
        int save = 0;
        // Mode 1, with USER start and length sent as 0.
        int result = getDeviceAPI().UHFSetEPCUserMode((char)1,0, 0, save);
        if (result == 0) {
            return true;
        }else{
            System.out.println("setEPCAndTIDMode() err :" + result);
            return false;
        }

    }

    /**
     * 设置EPC+TID+USER模式
     *
     * @param user_prt    用户区起始地址 单位word
     * @param user_len    用户区长度 单位word
     * @return true or false
     */
    public synchronized boolean setEPCAndTIDUserMode(int user_prt, int user_len) {
        int save = 0;
        // Mode 2 passes the USER start and length in words; save stays 0.
        int result = getDeviceAPI().UHFSetEPCUserMode((char)2,user_prt, user_len, save);
        if (result == 0) {
            return true;
        }else{
            System.out.println("setEPCAndTIDUserMode() err :" + result);
            return false;
        }

    }

    /**
     * 获取模块温度
     *
     * @return 模块当前温度（单位：摄氏度）
     */
    public synchronized int getTemperature() {
        // -1000 marks a failed read; the decoding below yields only -327 to 327, so -1000 cannot
        // be a reading.
        char[] result = getDeviceAPI().GetTemperature();
        if (result == null || result[0] != 0) {
            return -1000;
        } else {
            // Elements 1 and 2 form a big-endian signed 16-bit value in hundredths of a degree.
            // Integer division drops the fraction: 0x0A28 = 2600 gives 26, and 0xFE0C = -500 gives -5.
            String hex = StringUtility.chars2HexString(new char[]{result[1], result[2]}, 2);
            return (short) Integer.parseInt(hex, 16) / 100;
        }
    }

    @Override
    public boolean uhfBlockPermalock(String accessPwd, int FilterBank, int FilterStartaddr, int FilterLen, String FilterData, int ReadLock, int uBank, int uPtr, int uRange, byte[] uMaskbuf) {
        // Password and filter data are converted from hex without the emptiness or length checks
        // that the other tag methods make.
        char[] bAccessPwd = StringUtility.hexString2Chars(accessPwd);
        char[] data = StringUtility.hexString2Chars(FilterData);
        if(DEBUG){
            System.out.println("accessPwd=" + accessPwd + " FilterBank=" + FilterBank + " FilterStartaddr=" + FilterStartaddr + " FilterLen=" + FilterLen + " FilterData="
                    + FilterData + " ReadLock=" + ReadLock + " uBank=" + uBank + " uPtr=" + uPtr +" uMaskbuf=" + StringUtility.bytes2HexString(uMaskbuf));
        }

        // FilterBank, ReadLock, uBank and uRange are narrowed to char; the mask buffer is passed
        // as bytes.
        char[] result = getDeviceAPI().UHFBlockPermalock_Ex(bAccessPwd, (char)FilterBank, FilterStartaddr, FilterLen, data, (char)ReadLock, (char)uBank, uPtr, (char)uRange, uMaskbuf);
        if (result[0] == 0x00) {
            // With ReadLock 0, the returned mask (2 bytes per uRange word) is written back into
            // uMaskbuf, as far as the caller's array holds.
            if(ReadLock == 0){
                char[] resultData = Arrays.copyOfRange(result, 2, 2 + result[1]);
                for (int i = 0; i < resultData.length && i < uMaskbuf.length; i++) {
                    uMaskbuf[i] = (byte) resultData[i];
                }
            }
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean setGen2(int target, int action, int t, int q, int startQ, int minQ, int maxQ, int dr, int coding, int p, int Sel, int Session, int g, int linkFrequency) {
        if (DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("target=");
            sb.append(String.valueOf(target));
            sb.append(",action=");
            sb.append(String.valueOf(action));
            sb.append(",t=");
            sb.append(String.valueOf(t));
            sb.append(",q=");
            sb.append(String.valueOf(q));
            sb.append(",startQ=");
            sb.append(String.valueOf(startQ));
            sb.append(",minQ=");
            sb.append(String.valueOf(minQ));
            sb.append(",maxQ=");
            sb.append(String.valueOf(maxQ));
            sb.append(",dr=");
            sb.append(String.valueOf(dr));
            sb.append(",coding=");
            sb.append(String.valueOf(coding));
            sb.append(", p=");
            sb.append(String.valueOf(p));
            sb.append(",Sel=");
            sb.append(String.valueOf(Sel));
            sb.append(",Session=");
            sb.append(String.valueOf(Session));
            sb.append(",g=");
            sb.append(String.valueOf(g));
            sb.append(",linkFrequency=");
            sb.append(String.valueOf(linkFrequency));
            System.out.println(sb.toString());
        }

        // Every parameter is narrowed to char, so only the low 16 bits of each reach the native
        // call; only a return of 0 is success.
        int result = getDeviceAPI().SetGen2((char) target, (char) action, (char) t, (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) dr, (char) coding, (char) p, (char) Sel, (char) Session, (char) g, (char) linkFrequency);
        if (result == 0) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public char[] getGen2() {
        System.out.println("GetGen2()=========");
        char[] data = getDeviceAPI().GetGen2();
        if (data[0] == 0) {
            if (DEBUG) {
                StringBuilder sb = new StringBuilder();
                sb.append("result data[0]=");
                sb.append(String.valueOf((int) data[0]));
                sb.append("leng data[1]=");
                sb.append(String.valueOf((int) data[1]));
                sb.append("target data[2]=");
                sb.append(String.valueOf((int) data[2]));
                sb.append(",action data[3]=");
                sb.append(String.valueOf((int) data[3]));
                sb.append(",t data[4]=");
                sb.append(String.valueOf((int) data[4]));
                sb.append(",q data[5]=");
                sb.append(String.valueOf((int) data[5]));
                sb.append(",startQ data[6]=");
                sb.append(String.valueOf((int) data[6]));
                sb.append(",minQ data[7]=");
                sb.append(String.valueOf((int) data[7]));
                sb.append(",maxQ data[8]=");
                sb.append(String.valueOf((int) data[8]));
                sb.append(",dr data[9]=");
                sb.append(String.valueOf((int) data[9]));
                sb.append(",coding data[10]=");
                sb.append(String.valueOf((int) data[10]));
                sb.append(", p data[11]=");
                sb.append(String.valueOf((int) data[11]));
                sb.append(",Sel data[12]=");
                sb.append(String.valueOf((int) data[12]));
                sb.append(",Session data[13]=");
                sb.append(String.valueOf((int) data[13]));
                sb.append(",g data[14]=");
                sb.append(String.valueOf((int) data[14]));
                sb.append(",linkFrequency data[15]=");
                sb.append(String.valueOf((int) data[15]));
                System.out.println(sb.toString());
            }
            // On success, element 1 holds the payload length and the returned array starts at
            // target: with data[1] = 14 the copy covers indices 2 to 16, target through
            // linkFrequency as the debug log lists them. On failure the whole reply is returned,
            // with the error code at element 0.
            return Arrays.copyOfRange(data, 2, 2 + data[1]);
        }else{
            System.out.println("error=" + data[0]);
            return data;
        }
    }

    /**
     * 设置pwm.
     *
     * @param WorkTime 工作时间(ms)
     * @param WaitTime 等待时间(ms)
     * @return true or false
     */
    public synchronized boolean setPwm(int WorkTime,int WaitTime){
        // Both times are passed as int, in milliseconds; nonzero results are printed.
        int result = getDeviceAPI().UHFSetPwm(WorkTime, WaitTime);
        if (result == 0) {
            return true;
        }else{
            System.out.println("setPwm() err :" + result);
            return false;
        }

    }

    /**
     * 获取pwm。
     *
     * @return 数组 下标0工作时间，下标1等待时间
     */
    public synchronized int[] getPwm(){

        // The reply is {status, workTime, waitTime}; copying indices 1 to 3 returns {workTime,
        // waitTime}, and a null reply or nonzero status returns null.
        int[] result = getDeviceAPI().UHFGetPwm();
        if (result == null || result[0] != 0) {
            System.out.println("getPwm() err :" + (result == null ? null : result[0]));
            return null;
        } else {
            int[] res = Arrays.copyOfRange(result, 1, 3);
            return res;
        }
    }

    /**
     设置QT标签
     *
     * @param enable 开启关闭
     * @return true or false
     */
    public synchronized boolean setQTPara(boolean enable){
        int result = getDeviceAPI().SetQTPara((char)(enable?1:0));
        if (result == 0) {
            return true;
        }else{
            System.out.println("setQTPara() err :" + result);
            return false;
        }

    }

    /**
     * 获取QT标签
     *
     * @return  get_buffer[0]  状态
     *          get_buffer[1]  开启关闭
     */
    public synchronized int[] getQTPara(){

        // The returned pair uses its own convention, {0, 0} on failure and {1, value} on success,
        // so here element 0 is 1 for success, whereas in the raw status 0 means success.
        char[] result = getDeviceAPI().GetQTPara();
        int[] ires = new int[2];
        if (result == null || result[0] != 0) {
            System.out.println("getQTPara() err :" + (result == null ? null : (int) result[0]));
            return ires;
        } else {
            ires[0] = 1;
            ires[1] = result[1];
            return ires;
        }
    }

    /**
     升级 跳到bootloader
     *
     * @return true or false
     */
    public synchronized boolean uhfJump2Boot(){
        // Returns true only for a native result of 0; the call bypasses getDeviceAPI.
        int result = DeviceAPI.getInstance().UHFJump2Boot();
        if (result == 0) {
            return true;
        }else{
            return false;
        }
    }

    /**
     升级 初始化
     *
     * @return true or false
     */
    public synchronized boolean uhfStartUpdate(){
        int result = DeviceAPI.getInstance().UHFStartUpdate();
        if (result == 0) {
            return true;
        }else{
            return false;
        }
    }

    /**
     升级 灌进去
     *
     * @return true or false
     */
    public synchronized boolean uhfUpdating(byte[] buff){
        // The native call always gets exactly 64 bytes. A shorter buffer is copied and zero-padded
        // (10 bytes leave 54 zeros), while a longer one is cut to its first 64 bytes and the rest
        // is not sent; a null buffer throws NullPointerException.
        byte[] data = new byte[64];
        if (buff.length < 64) {
            for (int k = 0; k < buff.length; k++) {
                data[k] = buff[k];
            }
        } else {
            for (int k = 0; k < 64; k++) {
                data[k] = buff[k];
            }
        }
        int result = DeviceAPI.getInstance().UHFUpdating(data);
        if (result == 0) {
            return true;
        }else{
            return false;
        }
    }

    /**
     升级 结束
     *
     * @return true or false
     */
    public synchronized boolean uhfStopUpdate(){
        int result = DeviceAPI.getInstance().UHFStopUpdate();
        if (result == 0) {
            return true;
        }else{
            return false;
        }
    }
    /**
     * 获取功率放大器状态.
     *
     * @returns 返回0关闭，1打开，其他状态错误
     */
    public synchronized int getCW() {

        char[] result = getDeviceAPI().UHFGetCW();
        // The status is at element 0 and the state at element 1; any nonzero status gives -1.
        if(result[0] == 0){
            return result[1];
        }else{
            return -1;
        }
    }

    /**
     * 打开关闭功率放大器.
     *
     * @returns true or false
     */
    public boolean setCW(int flag) {
        // flag is narrowed to char; only 0 from the native call is success.
        int result = getDeviceAPI().UHFSetCW((char)flag);
        if(result == 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 返回模块EPC+TID 模式和用户区起始地址和长度，当前始终返回null.
     */
    public byte[] getEPCAndTIDUserMode() {

        return null;
    }

    /**
     * 设置蜂鸣器模式.
     *
     * @returns true or false
     */
    public boolean setBeep(int mode){

        // mode is narrowed to char; only 0 from the native call is success.
        int res = getDeviceAPI().UHFSetReaderBeep((char)mode);
        if(res == 0){

            return true;
        }else{
            return false;
        }

    }

    /**
     * 返回蜂鸣器工作模式.
     *
     * @returns 返回数组 [0]读取状态[1]蜂鸣器工作模式
     */
    public char[] getBeep() {

        // The raw reply is returned without checks, with the status at element 0 and the mode at
        // element 1, so callers must test the status themselves.
        return getDeviceAPI().UHFGetReaderBeep();

    }

    /**
     * 设置IP和Port.
     *
     * @returns true or false
     */
    public boolean setIPAndPort(String IP, String port){
        if(StringUtility.isEmpty(IP) || StringUtility.isEmpty(port)){
            return false;
        }
        // The address must have exactly four dot-separated parts; each part is parsed with
        // Integer.valueOf, which throws NumberFormatException on non-numeric text, and its value
        // is stored as one char.
        String[] ipStrings = IP.split("\\.");
        if(ipStrings.length != 4){
            return false;
        }
        char[] ipCharArr = new char[ipStrings.length];
        for(int i = 0; i < ipStrings.length; i++){
            int ipInt = Integer.valueOf(ipStrings[i]);
            ipCharArr[i] = (char)ipInt;
            System.out.println("setIPAndPort>>>ip char[" + i + "]=" + ipCharArr[i] + ", hexString=" + Integer.toHexString(ipInt));
        }
        // The port is written as four hex digits, padded on the left: 8080 is 1f90, giving a high
        // byte of 0x1f (31) and a low byte of 0x90 (144), and port 80 becomes 0050, with high byte
        // 0 and low byte 80.
        String hexPortString = Integer.toHexString(Integer.valueOf(port));
        while (hexPortString.length() < 4){
            hexPortString = "0" + hexPortString;
        }
        SystemOut.println("setIPAndPort>>>port hexString=" + hexPortString);
        char[] portCharArr = new char[2];
        int portHigh = Integer.parseInt(hexPortString.substring(0, 2), 16);
        int portLow = Integer.parseInt(hexPortString.substring(2, 4), 16);
        portCharArr[0] = (char) portHigh;//高字节
        portCharArr[1] = (char) portLow;//低字节
        // IP bytes go in dotted order and the port goes high byte first; only a return of 0 is
        // success.
        int res = getDeviceAPI().UHFTCPSetIp(ipCharArr, portCharArr);
        if(res == 0){

            return true;
        }else{
            return false;
        }
    }

    public String[] getIPAndPort(){
        char[] ipAndPortArr = getDeviceAPI().UHFGetIp();
        // A usable reply has at least 8 elements and status 0, with the IP bytes at indices 2 to 5
        // and the port at 6 and 7, high byte first.
        if(ipAndPortArr != null && ipAndPortArr.length >= 8 && ipAndPortArr[0] == 0x00){
            //获取IP
            char[] ipArr = new char[4];
            System.arraycopy(ipAndPortArr, 2, ipArr, 0, 4);
            StringBuilder ipStringBuilder = new StringBuilder();
            for(int i = 0; i < ipArr.length; i++){
                ipStringBuilder.append((int)ipArr[i]);
                if(i != ipArr.length - 1){
                    ipStringBuilder.append(".");
                }
            }
            //获取Port
            char[] portArr = new char[2];
            System.arraycopy(ipAndPortArr, 6, portArr, 0, 2);
            StringBuilder portStringBuilder = new StringBuilder();
            for(int i = 0; i < portArr.length; i++){
                // OR-ing with 256 forces a three-digit hex string whose first digit is then
                // dropped, leaving two digits with a leading zero: 0x05 becomes 105 then 05, and
                // 0x1f becomes 11f then 1f.
                portStringBuilder.append(Integer.toHexString(portArr[i] | 256).substring(1));
            }


            String[] resultArr = new String[2];
            resultArr[0] = ipStringBuilder.toString();
            // The joined digits are parsed as one hex number: 1f and 90 give 1f90, which is port
            // 8080.
            resultArr[1] = String.valueOf(Integer.parseInt(portStringBuilder.toString(), 16));
            SystemOut.println("ip=" + resultArr[0] + ", port=" + resultArr[1]);
            return resultArr;
        }else{
            SystemOut.println("getIPAndPort>>>fail");
        }
        // A null, short or failed reply returns null.
        return null;
    }

    /**
     * 软件复位.
     *
     * @returns 成功失败
     */
    public  boolean resetUHFSoft() {

        // Only a return of 0 counts as a successful reset.
        int res = getDeviceAPI().UHFSetSoftReset();
        if(res == 0){
            return true;
        }
        return false;
    }

}
