package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayList;

/**
 * UHF类(RFID)
 */
public interface IUHF {

    /**
     * Bank codes are the two-bit memory bank numbers, matching the binary 01, 10, 11 that
     * setFilter lists for EPC, TID and user. Pass them as the bank argument of readData,
     * writeData, blockWriteData and eraseData. Per blockWriteData, the reserved bank cannot be
     * block-written. Interface fields are implicitly public static final compile-time constants,
     * so callers inline these values, and changing one means recompiling every caller.
     */
    int Bank_RESERVED = 0x0;
    /**
     * For this and the other banks, startAddress and length count 16-bit words. Reading 6 words
     * returns 12 bytes.
     */
    int Bank_EPC = 0x1;
    int Bank_TID = 0x2;
    /**
     * In EPC+TID+USER inventory, the user window comes from setEPCAndTIDUserMode, also in words:
     * length 4 covers 8 bytes.
     */
    int Bank_USER = 0x3;

    /**
     * LockMode values share the range 0x10 to 0x40 with the LockBank values. lockMem and
     * uhfGBTagLock take both as plain ints, so swapped arguments compile and run without any type
     * error. For example, LockMode_PLOCK and LockBank_EPC are both 0x30. Keep each value in its
     * documented parameter position.
     */
    int LockMode_LOCK = 0x10;
    int LockMode_OPEN = 0x20;
    /**
     * PLOCK and POPEN are the permanent forms. Under the Gen2 lock command, a permanent setting
     * cannot later be changed on the tag. Keep them distinct from LOCK and OPEN in any mapping,
     * and never let one fall back to the other.
     */
    int LockMode_PLOCK = 0x30;//永久锁
    int LockMode_POPEN = 0x40;//永久解锁

    /**
     * LockBank values step by 0x10 from kill to user. They are not interchangeable with the Bank
     * codes: Bank_EPC is 1 while LockBank_EPC is 0x30. Kill and access get separate values here,
     * while both passwords sit in the single reserved bank above. The list given to
     * generateLockCode holds these LockBank values.
     */
    int LockBank_KILL = 0x10;
    int LockBank_ACCESS = 0x20;
    int LockBank_EPC = 0x30;
    int LockBank_TID = 0x40;
    /**
     * USER at 0x50 has no LockMode twin, so only the values from 0x10 to 0x40 can be confused
     * between the two groups.
     */
    int LockBank_USER = 0x50;

    /**
     * 初始化模块
     *
     * @param type In RU型号是CPU ID<br>
     *             RRU9816 type=“STD09816_ZJ”,<br>
     *             RRU9828 type=“RRU9828_ZJ”<br>
     *             <p>
     *             HT82模块：<br>
     *             HT82: 大陆模块 type=null<br>
     *             HT82N: 北京模块 type=“BJ”<br>
     *             HT82N: 日本模块 type=“JP58M2”<br>
     *             <br>
     *             In MC型号：<br>
     *             R2000-UHFn为原R2000-UFHn  type=“R2000-UHFn”<br>
     *             R2000-UFHm为原R2000-UFHm  type=“R2000-UHFm”<br>
     * @return ture：初始化成功或已经初始化成功；false：初始化失败
     * @description: initialize device
     */
    boolean init(String type);

    /**
     * 释放模块
     */
    boolean free();

    /**
     * 获取模块固件版本号
     *
     * @return 版本号 失败返回null
     */
    String getVersion();

    /**
     * 获取功率
     *
     * @return >0：当前功率值 <0：获取失败
     */
    int getPower();

    /**
     * 设置功率
     *
     * @param power 功率值
     * @return true：设置成功 false:设置失败
     */
    boolean setPower(int power);

    /**
     * 获取频率
     *
     * @return <br>
     * [0xFF UHF]未获取到功率值<br>
     * 0x01 中国 920-925MHz <br>
     * 0x02 中国 840-845MHz<br>
     * 0x03 美国 902-928MHz<br>
     * 0x04 欧洲 865-868MHz<br>
     * 0x06 全频段 902-928MHz<br>
     * 0x07 康威 917-927MHz<br>
     * 0x08 弘源微 865-868MHz<br>
     * 0x09 香港 920-925MHz<br>
     * 0x0A 国标7 0 4.5-920.625MHz叠加866-868M 均分为26个跳频点<br>
     * 0x0B 国标3 840-845MHz<br>
     * 0x0C 日本 916.7-920.5MHz<br>
     * 0x0D 中国 920.125-924.375MHz<br>
     * 0x0E 中国香港 866-868MHz<br>
     * 0x0F 中国 920-925MHz<br>
     * 0x10 印度 865-867MHz<br>
     * 0x11 skg 916.5-919.5MHz 等间距20个频点<br>
     * 0x12 skg 917.5-919.5MHz 等间距10个频点<br>
     * 0x13 skg 862.9-865.5MHz 等间距26个频点<br>
     * 0x14 韩国 910.6-913.4MHz<br>
     * 0x15 韩国 910.2-914.8MHz<br>
     * 0x16 印尼 923.125-925.250MHz<br>
     * 0x17 自定义频率 863-873MHz 注：驱动闭源,SDK里面未集成相关指令<br>
     * 0x18 巴西 902.25MHz - 927.75MHz <br>
     */
    int getFrequencyMode();

    /**
     * 设置频率
     *
     * @param frequencyMode <br>
     *                      0x01 中国 920-925MHz <br>
     *                      0x02 中国 840-845MHz<br>
     *                      0x03 美国 902-928MHz<br>
     *                      0x04 欧洲 865-868MHz<br>
     *                      0x06 全频段 902-928MHz<br>
     *                      0x07 康威 917-927MHz<br>
     *                      0x08 弘源微 865-868MHz<br>
     *                      0x09 香港 920-925MHz<br>
     *                      0x0A 国标7 0 4.5-920.625MHz叠加866-868M 均分为26个跳频点<br>
     *                      0x0B 国标3 840-845MHz<br>
     *                      0x0C 日本 916.7-920.5MHz<br>
     *                      0x0D 中国 920.125-924.375MHz<br>
     *                      0x0E 中国香港 866-868MHz<br>
     *                      0x0F 中国 920-925MHz<br>
     *                      0x10 印度 865-867MHz<br>
     *                      0x11 skg 916.5-919.5MHz 等间距20个频点<br>
     *                      0x12 skg 917.5-919.5MHz 等间距10个频点<br>
     *                      0x13 skg 862.9-865.5MHz 等间距26个频点<br>
     *                      0x14 韩国 910.6-913.4MHz<br>
     *                      0x15 韩国 910.2-914.8MHz<br>
     *                      0x16 印尼 923.125-925.250MHz<br>
     *                      0x17 自定义频率 863-873MHz  注：驱动闭源,SDK里面未集成相关指令<br>
     *                      0x18 巴西 902.25MHz - 927.75MHz<br>
     * @return true：设置成功 false:设置失败
     */
    boolean setFrequencyMode(byte frequencyMode);


    /**
     * 开始连续盘存标签<br>
     * 可以使用接口{@link #readTagFromBuffer()}获取盘存到的数据
     *
     * @return true：成功 false:失败
     */
    boolean startInventoryTag();

    /**
     * 读取盘存到的标签数据
     *
     * @return 标签信息对象,无则返回null。<br>
     * 如<br>
     * 盘存模式=“1”:startInventoryTag前调用setProtocol(0)，将返回EPC <br>
     * 盘存模式=“3”:startInventoryTag前调用setProtocol(1)，将返回EPC+TID <br>
     * 盘存模式=“4”:startInventoryTag前调用setProtocol(2)，将返回EPC+USER+TID
     * @description: 读取标签数据
     */
    UHFTAGInfo readTagFromBuffer();

    /**
     * 停止标签盘存
     *
     * @return true：成功 false:失败
     */
    boolean stopInventory();


    /**
     * 获取Lock锁命令验证码
     *
     * @param list     锁定那些Bank区，对应上面的LockBank_
     * @param lockMode 锁定方式， 101100 锁定   <br>
     *                 1 密码可读写，<br>
     *                 2 密码可读不可写，<br>
     *                 3 密码不可读写，<br>
     *                 4 访问区可读写，<br>
     *                 5 访问区可读不可写，<br>
     *                 6 访问区不可读写
     * @return 命令验证码
     * @description:获取Lock锁命令验证码
     */
    String generateLockCode(ArrayList<Integer> list, int lockMode);

    /**
     * lock命令默认掩码：0x0022b4e2
     *
     * @param accessPassword 访问密码(后的返回值可由generateLockCode方法获得)
     * @param lockBank       锁定那些Bank区，对应上面的LockBank_
     * @param lockMode       锁定方式，对应上面的LockMode_
     * @param isSingle       是否单标签锁,true：锁定标签 false:锁定所有标签
     * @param epcOrTid       标签参数,epcOrTid和isSingle二选一有其一就行,
     *                       不需要选标签参数,epcOrTid为null
     *                       或者isSingle=false,如果需要标签参数
     *                       epcOrTid传值且isSingle=true
     * @param lockCode       命令验证码(为null时为不需要验证码)<br>
     *                       如果是输入的lockCode,请确保lockMode正确,
     *                       否则默认使用lockMode生成lockCode
     * @return true:成功 false:失败
     */
    boolean lockMem(String accessPassword, int lockBank, int lockMode, int isSingle, String epcOrTid, String lockCode);

    /**
     * 使用默认掩增对标签进行BANK区域锁,Access 为锁用户区，EPC 为锁 EPC 寸和 PC
     *
     * @param accessPassword 访问密码
     * @param mask="201680"  默认：<br>
     *                       D15 Kill密码读写 D11 TID读写 D9 EPC读写 <br>
     *                       D8 EPC永久写 D7 User读写 <br>
     *                       D6 User永久写、<br>
     *                       D5 EPC长度属性 D4 EPC值 D5置位D4清0为泛标响应
     * @return: true：成功 false:失败
     * @description: 使用默认掩增对标签进行BANK区域锁
     */
    boolean lockMem(String accessPassword, String mask);

    /**
     * 对盘存到的单个标签进行锁管理操作
     *
     * @param lockCode       锁密码
     * @param lockMem        锁Bank区
     * @param lockType       锁类型
     * @param lockArea       锁Bank指定块
     * @return: true：成功 false:失败
     * @description: 对盘存到的单个标签进行锁管理操作
     */
    boolean uhfGBTagLock(String lockCode, int lockMem, int lockType, int lockArea);

    /**
     * 锁定USER区至永久不可读写、锁定Kill密码至可读写5秒。ACCESS密码为0
     *
     * @param accessPassword 访问密码
     * @param lockBank       要锁的BANK区
     * @param lockType       {@link #LockMode_LOCK} / {@link #LockMode_OPEN} / {@link #LockMode_PLOCK} / {@link #LockMode_POPEN}
     * @param lockArea       要锁的数据区 kill - {@link #LockBank_KILL} ; Access - {@link #LockBank_ACCESS} ; epc - {@link #LockBank_EPC} ; tid - {@link #LockBank_TID}; user - {@link #LockBank_USER}
     * @param isSingle       是否单标签锁,true：锁定标签 false:锁定所有标签
     * @param epcOrTid       标签参数,epcOrTid和isSingle二选一有其一就行,
     *                       不需要选标签参数,epcOrTid为null
     *                       或者isSingle=false,如果需要标签参数
     *                       epcOrTid传值且isSingle=true
     * @param startAddr      Bank区开始块
     * @param dataLen        参与锁的Bank区块数
     * @return: true：成功 false:失败
     * @description: 指定BANK区锁，Access 为锁用户区，EPC 为锁 EPC 寸和 PC
     */
    boolean uhfGBTagLock(String accessPassword, int lockBank, int lockType, int lockArea, String epcOrTid, int isSingle, int startAddr, int dataLen);

    /**
     * 盘存单个标签
     *
     * @return 标签信息对象 null：没有盘存到标签或者盘存操作过程中分析出错
     */
    UHFTAGInfo inventorySingleTag();

    /**
     * 读取标签数据
     *
     * @param accessPassword 访问密码
     * @param bank           {@link #Bank_RESERVED},{@link #Bank_EPC},{@link #Bank_TID},{@link #Bank_USER}
     * @param startAddress   开始地址，16进制字符 (取值范围需根据具体bank判断，大于0)
     * @param length         读取数据长度，以字为单位，1 字=2 字节 (取值范围需根据具体bank判断，大于0)
     * @return 返回结果失败返回null
     */
    String readData(String accessPassword, int bank, int startAddress, int length);

    /**
     * 读取标签数据
     *
     * @param accessPassword 访问密码
     * @param bank           {@link #Bank_RESERVED},{@link #Bank_EPC},{@link #Bank_TID},{@link #Bank_USER}
     * @param startAddress   开始地址，16进制字符 (取值范围需根据具体bank判断，大于0)
     * @param length         读取数据长度，以字为单位，1 字=2 字节 (取值范围需根据具体bank判断，大于0)
     * @param epcOrTID       标签参数
     * @param matching       匹配参数
     * @param filterStart    过滤数据区域起始地址,取值范围0 - 247
     * @param filterLen      过滤数据区域长度,取值范围0 - 248
     * @return
     */
    String readData(String accessPassword, int bank, int startAddress, int length, String epcOrTID, int matching, int filterStart, int filterLen);

    /**
     * 给标签EPC区域写数据
     *
     * @param accessPassword 访问密码
     * @param bank           {@link #Bank_RESERVED},{@link #Bank_EPC},{@link #Bank_TID},{@link #Bank_USER}
     * @param startAddress   开始地址，16进制字符 (取值范围需根据具体bank判断，大于0)
     * @param length         读取数据长度，以字为单位，1 字=2 字节(取值范围需根据具体bank判断，大于0)
     * @param data           写入的数据
     * @return: true：成功 false:失败
     * @description: 给标签EPC区域写数据
     */
    boolean writeData(String accessPassword, int bank, int startAddress, int length, String data);

    /**
     * 给标签EPC区域写数据
     *
     * @param accessPassword 访问密码
     * @param bank           {@link #Bank_RESERVED},{@link #Bank_EPC},{@link #Bank_TID},{@link #Bank_USER}
     * @param startAddress   开始地址，16进制字符 (取值范围需根据具体bank判断，大于0)
     * @param length         读取数据长度，以字为单位，1 字=2 字节(取值范围需根据具体bank判断，大于0)
     * @param data           写入的数据
     * @param matching       匹配参数
     * @param filterStart    过滤数据区域起始地址
     * @param filterLen
     * @param epcOrTid       标签参数
     * @return: true：成功 false:失败
     */
    boolean writeData(String accessPassword, int bank, int startAddress, int length, String data, int matching, int filterStart, int filterLen, String epcOrTid);

    /**
     * 块写入标签数据
     *
     * @param accessPassword 访问密码
     * @param bank           {@link #Bank_RESERVED},{@link #Bank_EPC},{@link #Bank_TID},{@link #Bank_USER}
     * @param startAddress   开始地址，16进制字符 (取值范围需根据具体bank判断，大于0)
     * @param length         读取数据长度，以字为单位，1 字=2 字节 (取值范围需根据具体bank判断)
     * @param data           写入的数据
     * @param matching       匹配参数
     * @param filterStart    过滤数据区域起始地址
     * @param filterLen
     * @param epcOrTid       标签参数
     * @return: true：操作成功 false:失败
     * @description: 块写入标签数据
     */
    boolean blockWriteData(String accessPassword, int bank, int startAddress, int length, String data, int matching, int filterStart, int filterLen, String epcOrTid);

    /**
     * 块写入标签数据,Reserved Bank区的数据不能块写
     *
     * @param accessPassword 访问密码
     * @param bank           {@link #Bank_RESERVED},{@link #Bank_EPC},{@link #Bank_TID},{@link #Bank_USER}
     * @param startAddress   开始地址，16进制字符 (取值范围需根据具体bank判断，大于0)
     * @param length         读取数据长度，以字为单位，1 字=2 字节 (取值范围需根据具体bank判断，大于0)
     * @param data           写入的数据
     * @return: true：操作成功 false:失败
     * @description: 块写入标签数据
     */
    boolean blockWriteData(String accessPassword, int bank, int startAddress, int length, String data);

    /**
     * 擦除标签数据
     *
     * @param accessPassword 访问密码
     * @param bank           {@link #Bank_RESERVED},{@link #Bank_EPC},{@link #Bank_TID},{@link #Bank_USER}
     * @param startAddress   开始地址，16进制字符 (取值范围需根据具体bank判断，大于0)
     * @param length         读取数据长度，以字为单位，1 字=2 字节(取值范围需根据具体bank判断，大于0)
     * @param matching       写入匹配方式 必须为 0
     * @param filterStart    过滤数据区域起始地址(取值范围需根据具体bank判断，大于0)
     * @param filterLen      过滤数据区域长度
     * @param epcOrTid       过滤数据区域长度
     * @return: true：操作成功 false:失败
     * @description: 擦除标签数据
     */
    boolean eraseData(String accessPassword, int bank, int startAddress, int length, String epcOrTid, int matching, int filterStart, int filterLen);

    /**
     * 擦除标签数据
     *
     * @param accessPassword 访问密码
     * @param bank           {@link #Bank_RESERVED},{@link #Bank_EPC},{@link #Bank_TID},{@link #Bank_USER}}
     * @param startAddress   开始地址，16进制字符
     * @param length         读取数据长度，以字为单位，1 字=2 字节
     * @return: true：操作成功 false:失败
     * @description: 擦除标签数据
     */
    boolean eraseData(String accessPassword, int bank, int startAddress, int length);

    /**
     * 单次生效的标签过滤。设置之后，后续 UHF 对应操作，均在该过滤条件下执行，设置参数 全为 0 即取消该过滤条件
     *
     * @param Bank    存储区 EPC 01，TID 10，User 11
     * @param offset  起始位
     * @param bitsize 位宽
     * @param str     过滤条件 十六进制字符串
     * @return: true：操作成功 false:失败
     * @description:设置标签过滤
     */
    boolean setFilter(int Bank, int offset, int bitsize, String str);

    /**
     * Kill 标签
     *
     * @param killPassword kill 密码
     * @return: true：成功 false:失败
     * @description: 销毁标签卡 输入正确的 KILL PWD 即可销毁标签
     */
    boolean killTag(String killPassword);

    /**
     * Kill 标签
     *
     * @param killPassword kill 密码
     * @param matching     过滤类型
     * @param filterStart  过滤数据区域起始地址
     * @param filterLen    要过滤的数据长度(单位为bit),如果过滤epc,则为epc码的位数
     * @param epcOrTid     标签参数
     * @return: true：成功 false:失败
     * @description: Kill 标签 执行标签销毁指令
     */
    boolean killTag(String killPassword, int matching, int filterStart, int filterLen, String epcOrTid);

    /**
     * 设置协议
     *
     * @param protocol <br>
     *                 ISO18000-6B:    0 <br>
     *                 GB/T 29768:     1 <br>
     *                 GJB 7377.1:     2 <br>
     *                 ISO18000-6C:    3 <br>
     *                 NXP ICODE:      4 <br>
     *                 立芯:           5 <br>
     *                 厦门市复兴:      6 <br>
     * @return: true: 设置成功 false:失败
     */
    boolean setProtocol(int protocol);

    /**
     * 获取协议
     *
     * @return: >0:当前协议 <0：获取失败
     * description:获取协议
     */
    int getProtocol();

    /**
     * 频率跳线
     *
     * @param freq 频率
     * @return 是否成功
     */
    boolean setFreHop(float freq);


    /**
     * 设置rfLink
     *
     * @param rfLink 0: DSB_ASK/FM0/40KHz<br>
     *               1: PR_ASK/Miller4/250KHz<br>
     *               2: PR_ASK/Miller4/300KHz<br>
     *               3: DSB_ASK/Miller4/250KHz<br>
     *               4: DSB_ASK/Miller4/300KHz<br>
     *               5: PR_ASK/Miller2/250KHz<br>
     *               6: PR_ASK/Miller2/300KHz<br>
     *               7: DSB_ASK/Miller2/250KHz<br>
     *               8: DSB_ASK/Miller2/300KHz<br>
     * @return
     */
    boolean setRFLink(int rfLink);

    /**
     * 获取当前设置的rf link
     *
     * @return 0: DSB_ASK/FM0/40KHz<br>
     * 1: PR_ASK/Miller4/250KHz<br>
     * 2: PR_ASK/Miller4/300KHz<br>
     * 3: DSB_ASK/Miller4/250KHz<br>
     * 4: DSB_ASK/Miller4/300KHz<br>
     * 5: PR_ASK/Miller2/250KHz<br>
     * 6: PR_ASK/Miller2/300KHz<br>
     * 7: DSB_ASK/Miller2/250KHz<br>
     * 8: DSB_ASK/Miller2/300KHz
     */
    int getRFLink();


    /**
     * 设置快速盘存速度，此设置只针对EPC协议(Gen2)
     *
     * @param flag true：打开快速盘存指令 false：关闭快速盘存指令
     * @return
     */
    boolean setFastID(boolean flag);

    /**
     * 设置标签密集模式
     *
     * @param flag true：使用停顿算法 false：不使用停顿算法
     * @description: 设置标签密集模式
     */
    boolean setTagFocus(boolean flag);

    /**
     * 设置盘存方式为EPC
     */
    boolean setEPCMode();

    /**
     * 设置盘存方式为EPC+TID
     */
    boolean setEPCAndTIDMode();

    /**
     * 设置盘存方式为EPC+TID+USER
     */
    boolean setEPCAndTIDUserMode(int startAddress, int length);

    /**
     * 获取EPC+TID+USER的开始地址和长度<br>
     * 注意:返回值为16进制，开始地址从0开始，长度以字为单位，1字=2字节
     *
     * @return [0]:表示开始地址（userOffset)(16进制数表示)<br>
     * [1]:表示地址长度(userLength)(16进制数表示)<br>
     */
    byte[] getEPCAndTIDUserMode();

    /**
     * 获取温度
     *
     * @return: >=-100：当前温度 <-100: 失败
     * description: 获取温度
     */
    int getTemperature();

    /**
     * 对不满足永久锁任一条件的情况的标签进行判断<br>
     * 1)，标签尚未对该地址数据块进行永久锁。因此，本锁定操作可行。<br>
     * 2)，标签对该地址数据块该块已函数在永久锁。因此，本锁定操作无效。不会改变当前锁定状态。<br>
     * 3)，不满足条件(1)或条件(2)
     *
     * @param accessPassword "00000000"
     * @param startAddress   开始地址
     * @param dataLen        字节数（单位：双字节）
     * @param filterArea     匹配区域 "00"=RFU 01 = EPC 10 = TID 11 = User
     * @param epcOrTid                                                                     UII、TID Value
     * @param filterStart    起始地址
     * @param filterLen      长度（单位：bit）
     * @param isFastID       "00"= 不使用集总 "01"= 使用集总
     */
    boolean uhfBlockPermalock(String accessPassword, int startAddress, int dataLen, int filterArea, String epcOrTid, int filterStart, int filterLen, int isFastID, int Ptr, byte[] outData);

    /**
     * 设置 gen2 参数<br>
     * 后期使用setProtocol设置了协议gen2参数需要重新设置
     *
     * @param MaxSession_Set                                  设置最大会话，[0:S0 ,1: S1,2: S2,3: S3]
     * @param Gen2Target_Set                                  设置逆向链路速率，[0:A -> B,1: A -> AB,2: B -> A,3: B -> BA]
     * @param Gen2Algorithm_Set                               设置盘存算法
     * @param Gen2Tari                                        设置前向链路[0,6.25us;1,12.5us;2,25us]
     * @param QueryTarget                                     设置标签是否停留在 AB（[0]停留在A态;[1]停留在B态）
     * @param Gen2Q                                           时隙量 Gen2Q
     * @param QueryRepeate                                    设置 QUERY 重复次数
     * @param Sub_FREQUENCY_RANGE_LOWERLIMIT                  起始频点，与 byte6 配合使用 例：起始频点为 920.000Mhz 则 Byte5=0x38,byte6=0x03（96）
     * @param Sub_FREQUENCY_RANGE_UPPERLIMIT                  截止频点，与 byte8 配合使用 例：截止频点为 924.000Mhz 则 Byte5=0xe0,byte6=0x03（96）
     * @param QueryDR                                         设置 gen2 协议逆向链路 GEN2_DR [0,64/3；1,8]
     * @param QueryM                                          设置 gen2 协议逆向链路编码方式 GEN2_M[0:FM0;1:M2;2:M4;3:M8]
     * @param QueryTRExt                                      设置 gen2 协议逆向链路制式 [0:基本型,1:扩展型]
     * @param DivideRatio                                     设置 gen2 协议分频系数 [0,64/3；1,8]
     * @param PowerAutoAdjust                                 设置自动功率调节(默认0x02 提高灵敏度)
     * @return
     */
    boolean setGen2(int MaxSession_Set, int Gen2Target_Set, int Gen2Algorithm_Set, int Gen2Tari, int QueryTarget, int Gen2Q, int QueryRepeate, int Sub_FREQUENCY_RANGE_LOWERLIMIT, int Sub_FREQUENCY_RANGE_UPPERLIMIT,
            int QueryDR, int QueryM, int QueryTRExt, int DivideRatio, int PowerAutoAdjust);

    /**
     * 获取 gen2 参数
     *
     * @return 成功的话返回值第四、五个字节是起始频率的值，第六、七个字节是截止频率的值。失败返回null
     */
    char[] getGen2();

    /**
     * 设置 pwm
     *
     * @param setType 0改变低电平值 1改变高电平值
     * @param change  Duty 占空比(0-100) 或 PWON 有效电平(0,1)
     * @return
     */
    boolean setPwm(int setType, int change);

    /**
     * 获取pwm
     * [0] Duty 占空比(0-100) [1] PWON 有效电平(0,1)
     *
     * @return [0]:为占空比 [1]:为0或1; 未获取到值返回null
     */
    int[] getPwm();

    /**
     * 设置钳位模式
     *
     * @param bool
     * @return
     */
    boolean setQTPara(boolean bool);

    /**
     * 获取钳位模式
     *
     * @return [0]: 1为钳位模式: 0为非钳位模式 非0x03回复结果,为直接返回; 未获取到值返回null
     */
    int[] getQTPara();

    /**
     * 设置连续波
     *
     * @param cw 1使能有效 0使能不生效
     * @return
     */
    boolean setCW(int cw);

    /**
     * 获取连续波
     *
     * @return 1表示使能有效 2表示使能不生效 -1表示获取的协议状态不是EPC协议，请切换协议
     */
    int getCW();

    /**
     * 设置哔哔器
     *
     * @param onoff
     * @return
     */
    boolean setBeep(int onoff);

    /**
     * 获取哔哔器
     *
     * @return 第一个值为外部UART哔哔器的状态，第二个值为内部HID设置的哔哔器状态(0不发声 1发声)
     */
    char[] getBeep();


    /**
     * 跳转至bootloader
     *
     * @return
     */
    boolean uhfJump2Boot();

    /**
     * 固件升级跳转并启动
     *
     * @return
     */
    boolean uhfStartUpdate();

    /**
     * 升级uhf固件
     *
     * @param bytes 固件包数据
     * @return
     */
    boolean uhfUpdating(byte[] bytes);

    /**
     * 升级完成后跳转至app
     *
     * @return
     */
    boolean uhfStopUpdate();


    /**
     * @param IP_Address "192.168.20.62" / "255.255.255.255"
     * @param port       "4000"  / "0000"  / "FFFF"
     * @return
     */
    boolean setIPAndPort(String IP_Address, String port);


    /**
     * @return [0]value1 @[1]value2<br>
     * For example: 192.168.10.10   8000
     */
    String[] getIPAndPort();

    /**
     * 单独对uhf模块重置
     *
     * @return
     */
    boolean resetUHFSoft();
}
