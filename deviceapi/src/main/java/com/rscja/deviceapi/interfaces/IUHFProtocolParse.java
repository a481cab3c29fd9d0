/*
 * Declares the UHF reader command codec, where most operations come as a pair: one method builds
 * the byte array to send and another turns the reply bytes into a boolean, number, string, byte
 * array or tag list. Building and parsing are kept apart, so whatever carries the bytes sits
 * outside this interface. Each reply has to be handed to the parse method that matches the command
 * that was sent. Helpers for the scanner module's beep, barcode and battery commands share the
 * same contract.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: UHF协议解析类
 */
public interface IUHFProtocolParse {
    /**
     * 解析蜂鸣数据
     *
     * @param data
     * @return
     */
    boolean parseBeepData(byte[] data);

    /**
     * 解析条码数据
     *
     * @param data
     * @return
     */
    byte[] parseBarcodeData(byte[] data);

    /**
     * 解析电池电量数据
     *
     * @param data
     * @return
     */
    int parseBatteryData(byte[] data);

    /**
     * 解析写变数据
     *
     * @param data
     * @return
     */
    boolean parseWriteData(byte[] data);

    /**
     * 解析读变数据
     *
     * @param data
     * @return
     */
    String parseReadData(byte[] data);

    /**
     * 解析Lock数据
     *
     * @param data
     * @return
     */
    boolean parseLockData(byte[] data);

    /**
     * 解析Kill数据
     *
     * @param data
     * @return
     */
    boolean parseKillData(byte[] data);

    /**
     * 解析读标签数据
     *
     * @param data
     * @return
     */
    UHFTAGInfo parseInventorySingleTagData(byte[] data);

    /**
     * 解析setProtocol命令返回数据
     *
     * @param data
     * @return
     */
    boolean parseSetProtocolData(byte[] data);

    /**
     * 解析getProtocol命令返回数据
     *
     * @param data
     * @return
     */
    int parseGetProtocolData(byte[] data);

    /**
     * 获取开启连续盘存发送的命令数据
     *
     * @return
     */
    byte[] getStartInventoryTagSendData();
    /**
     * 解析开启连续盘存返回的数据
     *
     * @param data
     * @return
     */
    boolean parseStartInventoryTagData(byte[] data);

    /**
     * 获取单次盘存发送的命令数据
     *
     * @return
     */
    byte[] getInventorySingleTagSendData();

    /**
     * 获取停止盘存发送的命令数据
     *
     * @return
     */
    byte[] getStopInventorySendData();
    /**
     * 获取读取标签数据发送的命令
     * @return
     */
    byte[] getReadTagSendData();
    /**
     * 解析读取标签数据
     *
     * @param data
     * @return
     */
    List<UHFTAGInfo> parseReadTagData_EPC(byte[] data);

    /**
     * 解析读取标签数据
     *
     * @param data
     * @return
     */
    List<UHFTAGInfo> parseReadTagDataEPC_TID_USER(byte[] data);

    /**
     * 解析停止盘存数据
     *
     * @param data
     * @return
     */
    boolean parseStopInventoryData(byte[] data);

    /**
     * 获取功率数据
     *
     * @return
     */
    byte[] getPowerSendData();
    /**
     * 设置功率数据
     *
     * @return
     */
    byte[] setPowerSendData(int power);

    /**
     * 解析功率数据
     *
     * @param data
     * @return
     */
    boolean parseSetPowerData(byte[] data);

    /**
     * 解析功率数据
     *
     * @param data
     * @return
     */
    int parseGetPowerData(byte[] data);

    /**
     * 获取版本号数据
     *
     * @return
     */
    byte[] getVersionSendData();

    /**
     * 解析版本号数据
     *
     * @param data
     * @return
     */
    String parseVersionData(byte[] data);
    /**
     * 获取频率数据
     *
     * @return
     */
    byte[] getFrequencyModeSendData();
    /**
     * 设置频率数据
     *
     * @return
     */
    byte[] setFrequencyModeSendData(int frequency);
    /**
     * 解析频率数据
     *
     * @param data
     * @return
     */
    byte parseGetFrequencyModeData(byte[] data);
    /**
     * 解析频率数据
     *
     * @param data
     * @return
     */
    boolean parseSetFrequencyModeData(byte[] data);


    //////////////////扫描模块Begin///////////////

    /**
     * 控制扫描模块蜂鸣
     *
     * @param success 扫描成功的时候蜂鸣
     * @return
     */
    byte[] getBeepSendData(boolean success);

    /**
     * 通过扫描模块扫描商品条码
     *
     * @return
     */
    byte[] getScanBarcodeSendData();

    /**
     * 获取扫描模块电池电量数据
     *
     * @return
     */
    byte[] getBatterySendData();

    //////////////////扫描模块End///////////////

    byte[] getWriteSendData(String password, int bank, int startAddr, int length, String dataStr, int isSingle, int match, int massageFlag, String epc);

    /**
     * Takes the same arguments, in the same order, as the filtering IUHF.readData, and its reply
     * is read with parseReadData.
     */
    byte[] getReadSendData(String accessPassword, int bank, int startAddress, int length, String epcOrTID, int matching, int filterStart, int filterLen);

    /**
     * The lock code is a String, such as the value generateLockCode returns, and the reply is read
     * with parseLockData.
     */
    byte[] getLockSendData(String accessPassword, int lockBank, int lockType, int isSingle, String epcOrTid, String LockCode);

    /**
     * Mirrors IUHF.generateLockCode, so the lock code can be derived without building or sending a
     * command.
     */
    String generateLockCode(ArrayList<Integer> list, int lockMode);

    /**
     * The reply is read with parseKillData.
     */
    byte[] getKillSendData(String killPassWord, int isSingle, int matching, int filterStart, String EpcOrTid);

    /**
     * The reply to this command is read with parseGetProtocolData, and the reply to
     * setProtocolSendData with parseSetProtocolData.
     */
    byte[] getProtocolSendData();

    byte[] setProtocolSendData(int protocol);

    /**
     * Paired with parseTemperatureData, which returns the temperature as an int.
     */
    byte[] getTemperatureSendData();

    int parseTemperatureData(byte[] data);

    /**
     * Each inventory-mode builder here pairs with a parse method that returns success as a
     * boolean.
     */
    byte[] setEPCModeSendData();

    boolean parseSetEPCModeData(byte[] data);

    byte[] setEPCAndTIDModeSendData();

    boolean parseSetEPCAndTIDModeData(byte[] data);

    /**
     * Unlike the EPC and EPC+TID mode builders, this one needs the user-bank start address and
     * length.
     */
    byte[] setEPCAndTIDUserModeSendData(int userAddress, int userLength);

    boolean parseSetEPCAndTIDUserModeData(byte[] data);

    /**
     * Takes the fourteen Gen2 parameters of IUHF.setGen2 in the same order, but as char rather
     * than int, so callers narrow each value before passing it.
     */
    byte[] setGen2SendData(char mMaxSession_Set, char mGen2Target_Set, char mGen2Algorithm_Set, char mGen2Tari, char mQueryTarget, char mGen2Q, char mQueryRepeate, char mSub_FREQUENCY_RANGE_LOWERLIMIT,
                           char mSub_FREQUENCY_RANGE_UPPERLIMIT, char mQueryDR, char mQueryM, char mQueryTRExt, char mDivideRatio, char mPowerAutoAdjust);

    boolean parseSetGen2Data(byte[] data);

    byte[] getGen2SendData();

    /**
     * Returns raw bytes, while IUHF.getGen2 returns char[], so the caller converts between the
     * two.
     */
    byte[] parseGetGen2Data(byte[] data);

    /**
     * Unlike getWriteSendData, bank, isSingle and massageFlag are passed as char here, and the
     * reply is read with parseBlockWriteData.
     */
    byte[] blockWriteDataSendData(String password, char bank, int startAddr, int length, String dataStr, char isSingle, int match, char massageFlag, String epc);

    boolean parseBlockWriteData(byte[] data);

    /**
     * Has the same argument shape as blockWriteDataSendData, without the data string.
     */
    byte[] blockEraseDataSendData(String password, char bank, int startAddr, int length, String epc, char isSingle, int match, char massageFlag);

    boolean parseBlockEraseDataData(byte[] data);

    /**
     * startAddr and dataLen are char here, while IUHF.uhfGBTagLock takes them as int.
     */
    byte[] GBTagLockSendData(String password, char lockMem, int lockType, int lockArea, String epcOrTid, char isSingle, char startAddr, char dataLen);

    boolean parseGBTagLockData(byte[] data);

    /**
     * IUHF.setFilter describes the bank codes as EPC 01, TID 10 and User 11.
     */
    byte[] setFilterSendData(char Bank, int offset, int bitsize, String data);

    boolean parseSetFilterData(byte[] data);

    /**
     * The on/off flag is a single char, and the reply is read with parseSetCWData.
     */
    byte[] setCWSendData(char onoff);

    boolean parseSetCWData(byte[] data);


    byte[] getCWSendData();

    /**
     * Returns the continuous-wave state as an int.
     */
    int parseGetCWData(byte[] data);

    /**
     * Takes an int frequency, while IUHF.setFreHop takes a float.
     */
    byte[] setJumpFrequencySendData(int frequency);

    boolean parseSetJumpFrequencyData(byte[] data);

    /**
     * The three Flash pairs cover clearing the stored tags, counting them and fetching their data.
     */
    byte[] btDeleteAllTagToFlashSendData();

    boolean parseBtDeleteAllTagToFlashData(byte[] data);

    byte[] btGetAllTagNumFromFlashSendData();

    int parseBtGetAllTagNumFromFlashData(byte[] data);

    byte[] btGetTagDataFromFlashSendData();

    byte[] parseBtGetTagDataFromFlashData(byte[] data);

    /**
     * The work mode is passed as a single char.
     */
    byte[] setR6WorkmodeSendData(char workMode);

    boolean parseSetR6WorkModeData(byte[] data);

    /**
     * IUHF describes these steps as jumping to the bootloader, starting the update, sending the
     * firmware bytes, and returning to the app once the upgrade is done; each step has its own
     * parse method.
     */
    byte[] uhfJump2BootSendData(char mode);

    boolean parseUHFJump2BootData(byte[] data);

    byte[] uhfStartUpdateSendData();

    boolean parseUHFStartUpdateData(byte[] data);

    /**
     * Wraps the firmware bytes that IUHF.uhfUpdating receives.
     */
    byte[] uhfUpdatingSendData(byte[] bytes);

    boolean parseUHFUpdatingData(byte[] data);

    byte[] UHFStopUpdateSendData();

    boolean parseUHFStopUpdateData(byte[] data);

    /**
     * Takes option and mode as chars, and the reply goes to parseGetEPCTIDModeData.
     */
    byte[] getEPCTIDModeSendData(char option,char mode);

    /**
     * Returns the reply as raw bytes rather than as a decoded value.
     */
    byte[] parseGetEPCTIDModeData(byte[] data);
}
