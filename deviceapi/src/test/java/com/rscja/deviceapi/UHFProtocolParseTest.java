/*
 * Exercises UHFProtocolParse in pairs. A ...SendData method builds a command frame, send carries
 * it to a ReaderStub over the test's own socket and returns the reply with the same command byte,
 * and the matching parse method turns that reply into a boolean, number, string, byte array or tag
 * list. Results are cross-checked against the stub's stored settings, tag banks and counters. Each
 * test gets a new stub and a socket with a 3 s read timeout. Some tests build frames directly with
 * DeviceAPI.frame, to feed the parsers input made by hand.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHF;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uhfstub.ReaderStub;

/**
 * UHFProtocolParse as its caller uses it: the test carries each frame to the reader stand-in over
 * a socket of its own and hands the reply frame to the parser.
 */
public class UHFProtocolParseTest {
    private static final String PWD = "00000000";
    private final UHFProtocolParse parse = UHFProtocolParse.getInstance();
    private ReaderStub reader;
    private Socket socket;
    /**
     * Filled in connect in the stub's tag order, so epcs.get(i) and reader.tags().get(i) name the
     * same tag.
     */
    private List<String> epcs = new ArrayList<String>();
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void connect() throws IOException {
        reader = new ReaderStub("../stubs/tags.txt");
        socket = new Socket("127.0.0.1", reader.start(0));
        // A reply that never comes ends in a SocketTimeoutException after 3 s, rather than a hung
        // test.
        socket.setSoTimeout(3000);
        for (ReaderStub.Tag tag : reader.tags()) {
            epcs.add(tag.epc());
        }
    }

    @After
    public void disconnect() throws IOException {
        socket.close();
        reader.stop();
    }

    /** Sends a frame and returns the reply frame to it, passing over tags the reader pushes. */
    private byte[] send(byte[] frame) throws IOException {
        socket.getOutputStream().write(frame);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            // Skips bytes until the header A5 5A. The two bytes after the header are the frame
            // length, big-endian, and the length counts the header too.
            while (in.readUnsignedByte() != 0xA5 || in.readUnsignedByte() != 0x5A) {
                // up to the next frame
            }
            int len = in.readUnsignedShort();
            // The header and length are put back so the parser sees the whole frame, and len - 4
            // bytes remain to be read. For example, a length of 0x0010 gives a 16-byte array with
            // 12 bytes read after the header.
            byte[] reply = new byte[len];
            reply[0] = (byte) 0xA5;
            reply[1] = 0x5A;
            reply[2] = (byte) (len >> 8);
            reply[3] = (byte) len;
            in.readFully(reply, 4, len - 4);
            // Byte 4, the first byte after the length, must match the sent frame's byte 4. Replies
            // with another value there, such as tags the reader pushes during inventory, are
            // dropped and the next frame is read.
            if (reply[4] == frame[4]) {
                return reply;
            }
        }
    }

    private Set<String> epcsOf(List<UHFTAGInfo> tags) {
        Set<String> r = new HashSet<String>();
        for (UHFTAGInfo tag : tags) {
            r.add(tag.getEPC());
        }
        return r;
    }

    @Test
    public void settingsFramesSetAndGetTheReadersSettings() throws IOException {
        // Each assertion chains three calls: build the frame, send it, then parse the reply.
        assertTrue(parse.parseSetPowerData(send(parse.setPowerSendData(20))));
        assertEquals(20, parse.parseGetPowerData(send(parse.getPowerSendData())));
        assertTrue(parse.parseSetFrequencyModeData(send(parse.setFrequencyModeSendData(4))));
        assertEquals(4, parse.parseGetFrequencyModeData(send(parse.getFrequencyModeSendData())));
        assertTrue(parse.parseSetProtocolData(send(parse.setProtocolSendData(2))));
        assertEquals(2, parse.parseGetProtocolData(send(parse.getProtocolSendData())));
        assertEquals("SIM-UHF V1.2.0", parse.parseVersionData(send(parse.getVersionSendData())));
        assertEquals(32, parse.parseTemperatureData(send(parse.getTemperatureSendData())));
        assertTrue(parse.parseSetCWData(send(parse.setCWSendData((char) 1))));
        assertEquals(1, parse.parseGetCWData(send(parse.getCWSendData())));
        assertTrue(parse.parseSetGen2Data(send(parse.setGen2SendData((char) 0, (char) 1, (char) 2, (char) 3, (char) 4,
                (char) 0, (char) 15, (char) 1, (char) 2, (char) 0, (char) 1, (char) 2, (char) 3, (char) 4))));
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 0, 15, 1, 2, 0, 1, 2, 3, 4}, parse.parseGetGen2Data(send(parse.getGen2SendData())));
        // The frequency goes in as the int 915250. The stub stores it as 0x0D F7 32 after the
        // bytes 1 and 0, the same bytes RFIDWithUHFNetworkTest expects from setFreHop(915.25f).
        assertTrue(parse.parseSetJumpFrequencyData(send(parse.setJumpFrequencySendData(915250))));
        assertArrayEquals(new byte[]{1, 0, 0x0D, (byte) 0xF7, 0x32}, reader.setting("freHop"));
        // Bit 32 for 96 bits is the EPC of the second tag, so single inventory reports only that
        // tag. The length of 0 below lifts the filter, and the first tag answers again.
        assertTrue(parse.parseSetFilterData(send(parse.setFilterSendData((char) IUHF.Bank_EPC, 32, 96, epcs.get(1)))));
        assertEquals(epcs.get(1), parse.parseInventorySingleTagData(send(parse.getInventorySingleTagSendData())).getEPC());
        assertTrue(parse.parseSetFilterData(send(parse.setFilterSendData((char) IUHF.Bank_EPC, 0, 0, "00"))));
        assertEquals(epcs.get(0), parse.parseInventorySingleTagData(send(parse.getInventorySingleTagSendData())).getEPC());

        assertTrue(parse.parseSetEPCAndTIDUserModeData(send(parse.setEPCAndTIDUserModeSendData(0, 4))));
        // Reads back {2, 0, 4}: the mode byte, then the 0 and 4 passed as user start and length.
        assertArrayEquals(new byte[]{2, 0, 4}, parse.parseGetEPCTIDModeData(send(parse.getEPCTIDModeSendData((char) 0, (char) 0))));
        assertTrue(parse.parseSetEPCAndTIDModeData(send(parse.setEPCAndTIDModeSendData())));
        assertArrayEquals(new byte[]{1, 0, 0}, reader.setting("epcMode"));
        assertTrue(parse.parseSetEPCModeData(send(parse.setEPCModeSendData())));
        assertArrayEquals(new byte[]{0, 0, 0}, reader.setting("epcMode"));
    }

    @Test
    public void inventoryFramesReportTheTagsInBothForms() throws IOException {
        assertTrue(parse.parseSetEPCAndTIDUserModeData(send(parse.setEPCAndTIDUserModeSendData(0, 4))));
        // a PC word whose second byte is not 0
        assertTrue(parse.parseWriteData(send(parse.getWriteSendData(PWD, 0, 0, 0, "", IUHF.Bank_EPC, 1, 1, "3130"))));
        UHFTAGInfo single = parse.parseInventorySingleTagData(send(parse.getInventorySingleTagSendData()));
        assertEquals("3130", single.getPc());
        assertEquals(epcs.get(0), single.getEPC());
        assertEquals(reader.tags().get(0).bank(IUHF.Bank_TID), single.getTid());
        assertEquals("-60.00", single.getRssi());

        assertTrue(parse.parseSetEPCModeData(send(parse.setEPCModeSendData())));
        // Starting and then stopping at once leaves the reads of that round in the stub.
        // getReadTagSendData fetches them all in one reply.
        assertTrue(parse.parseStartInventoryTagData(send(parse.getStartInventoryTagSendData())));
        assertTrue(parse.parseStopInventoryData(send(parse.getStopInventorySendData())));
        assertEquals(new HashSet<String>(epcs), epcsOf(parse.parseReadTagData_EPC(send(parse.getReadTagSendData()))));
        // the reads were handed out
        assertNull(parse.parseReadTagData_EPC(send(parse.getReadTagSendData())));

        assertTrue(parse.parseSetEPCAndTIDUserModeData(send(parse.setEPCAndTIDUserModeSendData(0, 4))));
        assertTrue(parse.parseStartInventoryTagData(send(parse.getStartInventoryTagSendData())));
        assertTrue(parse.parseStopInventoryData(send(parse.getStopInventorySendData())));
        List<UHFTAGInfo> tags = parse.parseReadTagDataEPC_TID_USER(send(parse.getReadTagSendData()));
        assertEquals(new HashSet<String>(epcs), epcsOf(tags));
        for (UHFTAGInfo tag : tags) {
            int i = epcs.indexOf(tag.getEPC());
            assertEquals(reader.tags().get(i).bank(IUHF.Bank_TID), tag.getTid());
            assertEquals("-60.00", tag.getRssi());
            // Only the second tag is checked for user data, since its user bank is known to be
            // 1122334455667788.
            if (i == 1) {
                assertEquals("1122334455667788", tag.getUser());
            }
        }
    }

    @Test
    public void tagFramesActOnTheTagMemory() throws IOException {
        String epc2 = epcs.get(1);
        // All four calls aim at epc2's tag. Its user bank 1122334455667788 becomes CAFEBABE at
        // words 0-1, then F00D at word 2, then 0000 at word 0, giving 0000BABEF00D7788.
        assertTrue(parse.parseWriteData(send(parse.getWriteSendData(PWD, IUHF.Bank_EPC, 32, 96, epc2, IUHF.Bank_USER, 0, 2, "CAFEBABE"))));
        assertTrue(parse.parseBlockWriteData(send(parse.blockWriteDataSendData(PWD, (char) IUHF.Bank_EPC, 32, 96, epc2,
                (char) IUHF.Bank_USER, 2, (char) 1, "F00D"))));
        assertTrue(parse.parseBlockEraseDataData(send(parse.blockEraseDataSendData(PWD, (char) IUHF.Bank_EPC, 32, 96, epc2,
                (char) IUHF.Bank_USER, 0, (char) 1))));
        assertEquals("0000BABEF00D7788", parse.parseReadData(send(parse.getReadSendData(PWD, IUHF.Bank_EPC, 32, 96, epc2, IUHF.Bank_USER, 0, 4))));
        // a write to the EPC bank changes what inventory reports
        assertTrue(parse.parseWriteData(send(parse.getWriteSendData(PWD, 0, 0, 0, "", IUHF.Bank_EPC, 2, 1, "AAAA"))));
        // The EPC starts at word 2, so the first 4 hex digits of the first tag's EPC become AAAA
        // and the rest stays as it was.
        assertEquals("AAAA" + epcs.get(0).substring(4), parse.parseInventorySingleTagData(send(parse.getInventorySingleTagSendData())).getEPC());

        // Writes reserved words 0-3 of epc2's tag: 01020304 as kill password and 11223344 as
        // access password, both used below.
        assertTrue(parse.parseWriteData(send(parse.getWriteSendData(PWD, IUHF.Bank_EPC, 32, 96, epc2, IUHF.Bank_RESERVED, 0, 4, "0102030411223344"))));
        String userLock = parse.generateLockCode(new ArrayList<Integer>(Arrays.asList(IUHF.LockBank_USER)), IUHF.LockMode_LOCK);
        // With an access password other than PWD, the lock needs 11223344. After the lock, user
        // writes fail with PWD.
        assertFalse(parse.parseLockData(send(parse.getLockSendData(PWD, IUHF.Bank_EPC, 32, 96, epc2, userLock))));
        assertTrue(parse.parseLockData(send(parse.getLockSendData("11223344", IUHF.Bank_EPC, 32, 96, epc2, userLock))));
        assertFalse(parse.parseWriteData(send(parse.getWriteSendData(PWD, IUHF.Bank_EPC, 32, 96, epc2, IUHF.Bank_USER, 0, 1, "0000"))));
        assertTrue(parse.parseWriteData(send(parse.getWriteSendData("11223344", IUHF.Bank_EPC, 32, 96, epc2, IUHF.Bank_USER, 0, 1, "0000"))));
        // After this GB lock call with arguments 4, 1 and 0, a TID read with PWD returns null.
        assertTrue(parse.parseGBTagLockData(send(parse.GBTagLockSendData("11223344", (char) IUHF.Bank_EPC, 32, 96, epc2, (char) 4, (char) 1, (char) 0))));
        assertNull(parse.parseReadData(send(parse.getReadSendData(PWD, IUHF.Bank_EPC, 32, 96, epc2, IUHF.Bank_TID, 0, 6))));

        assertFalse(parse.parseKillData(send(parse.getKillSendData("04030201", IUHF.Bank_EPC, 32, 96, epc2))));
        // The kill needs the password written to reserved words 0-1 above.
        assertTrue(parse.parseKillData(send(parse.getKillSendData("01020304", IUHF.Bank_EPC, 32, 96, epc2))));
        assertTrue(reader.tags().get(1).isKilled());
    }

    @Test
    public void generateLockCodeCoversTheBanksAndModes() {
        ArrayList<Integer> all = new ArrayList<Integer>(Arrays.asList(IUHF.LockBank_KILL, IUHF.LockBank_ACCESS,
                IUHF.LockBank_EPC, IUHF.LockBank_TID, IUHF.LockBank_USER));
        // Expected codes are six hex digits, here for all five banks in each mode. USER alone with
        // POPEN gives 000C01.
        assertEquals("0AAAAA", parse.generateLockCode(all, IUHF.LockMode_LOCK));
        assertEquals("0AA800", parse.generateLockCode(all, IUHF.LockMode_OPEN));
        assertEquals("0FFFFF", parse.generateLockCode(all, IUHF.LockMode_PLOCK));
        assertEquals("000C01", parse.generateLockCode(new ArrayList<Integer>(Arrays.asList(IUHF.LockBank_USER)), IUHF.LockMode_POPEN));
        // An empty bank list, or an unknown mode value such as 0x50, throws
        // IllegalArgumentException instead of returning a code.
        try {
            parse.generateLockCode(new ArrayList<Integer>(), IUHF.LockMode_LOCK);
            fail("no bank");
        } catch (IllegalArgumentException expected) {
        }
        try {
            parse.generateLockCode(all, 0x50);
            fail("no such mode");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void scannerFramesAnswerBeepBarcodeAndBattery() throws IOException {
        assertTrue(parse.parseBeepData(send(parse.getBeepSendData(false))));
        assertArrayEquals(new byte[]{0}, reader.setting("beep"));
        // The barcode and battery values are fixed in the stub, and the barcode comes back as the
        // bytes of its text.
        assertEquals("6901234567892", new String(parse.parseBarcodeData(send(parse.getScanBarcodeSendData()))));
        assertEquals(87, parse.parseBatteryData(send(parse.getBatterySendData())));
    }

    @Test
    public void flashFramesKeepCountHandOutAndDeleteTheTagsRead() throws IOException {
        // The flash count starts at 0, is 3 after one inventory round, and drops by one for each
        // tag handed out.
        assertEquals(0, parse.parseBtGetAllTagNumFromFlashData(send(parse.btGetAllTagNumFromFlashSendData())));
        assertTrue(parse.parseStartInventoryTagData(send(parse.getStartInventoryTagSendData())));
        assertTrue(parse.parseStopInventoryData(send(parse.getStopInventorySendData())));
        assertEquals(3, parse.parseBtGetAllTagNumFromFlashData(send(parse.btGetAllTagNumFromFlashSendData())));
        byte[] first = parse.parseBtGetTagDataFromFlashData(send(parse.btGetTagDataFromFlashSendData()));
        // A tag from flash comes as raw EPC bytes, so it is turned into upper-case hex to compare
        // with epcs.
        assertTrue(epcs.contains(com.rscja.utility.StringUtility.bytes2HexString(first)));
        assertEquals(2, parse.parseBtGetAllTagNumFromFlashData(send(parse.btGetAllTagNumFromFlashSendData())));
        assertTrue(parse.parseBtDeleteAllTagToFlashData(send(parse.btDeleteAllTagToFlashSendData())));
        // After deleting all, there is no tag to hand out, so the parser gives null.
        assertNull(parse.parseBtGetTagDataFromFlashData(send(parse.btGetTagDataFromFlashSendData())));

        assertTrue(parse.parseSetR6WorkModeData(send(parse.setR6WorkmodeSendData((char) 1))));
        assertArrayEquals(new byte[]{1}, reader.setting("r6WorkMode"));
    }

    @Test
    public void firmwareUpdateFramesRunInOrder() throws IOException {
        // Start update fails until the jump to boot. The stub then counts 128 + 10 = 138 firmware
        // bytes taken.
        assertFalse(parse.parseUHFStartUpdateData(send(parse.uhfStartUpdateSendData())));
        assertTrue(parse.parseUHFJump2BootData(send(parse.uhfJump2BootSendData((char) 1))));
        assertTrue(parse.parseUHFStartUpdateData(send(parse.uhfStartUpdateSendData())));
        assertTrue(parse.parseUHFUpdatingData(send(parse.uhfUpdatingSendData(new byte[128]))));
        assertTrue(parse.parseUHFUpdatingData(send(parse.uhfUpdatingSendData(new byte[10]))));
        assertTrue(parse.parseUHFStopUpdateData(send(parse.UHFStopUpdateSendData())));
        assertEquals(138, reader.firmwareBytes());
    }

    @Test
    public void parsersRejectEmptyInputAndReportAnErrorStatus() throws IOException {
        try {
            // An empty array is rejected with an exception, not with a false result.
            parse.parseWriteData(new byte[0]);
            fail("empty input");
        } catch (IllegalArgumentException expected) {
        }
        // 16 bits of 0000 at the start of the EPC match no tag, so parseReadData gives null for
        // this reply.
        byte[] noTag = send(parse.getReadSendData(PWD, IUHF.Bank_EPC, 32, 16, "0000", IUHF.Bank_TID, 0, 6));
        assertNull(parse.parseReadData(noTag));
        // a reply to another command, or a damaged one, is no answer
        assertEquals(-1, parse.parseGetPowerData(send(parse.getProtocolSendData())));
        byte[] power = send(parse.getPowerSendData());
        // Flips the low bit of the third byte from the end, so the reply is damaged.
        power[power.length - 3] ^= 1;
        assertEquals(-1, parse.parseGetPowerData(power));
        // A start-inventory frame built by hand with the data byte 1 parses as a failure.
        assertFalse(parse.parseStartInventoryTagData(DeviceAPI.frame(0x30, (byte) 1)));
    }

    @Test
    public void tagsDataOfManyTagsComesWhole() throws IOException {
        // 130 tags in one reply: reads, count 0x82, then length and EPC per tag
        byte[] data = new byte[4 + 130 * 3];
        // 130 is above 127, so the count byte data[3] is -126 as a Java byte, and only an unsigned
        // read gives 130 tags.
        data[2] = (byte) 130;
        data[3] = (byte) 130;
        for (int i = 0; i < 130; i++) {
            // Each tag is a length of 2, then the 2 EPC bytes i and 0.
            data[4 + i * 3] = 2;
            data[5 + i * 3] = (byte) i;
        }
        assertEquals(130, parse.parseReadTagData_EPC(DeviceAPI.frame(0x33, data)).size());

        // 20 tags in EPC+TID mode are more than one reply holds; the rest come on the next asks
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            // Each line holds a 24-hex-digit EPC and a 24-hex-digit TID split by a space. The last
            // 4 digits number the tag, so all 20 lines differ.
            tags.add(String.format("E2801160600002054E7C%04X E28011606000020549CD%04X", i, i));
        }
        socket.close();
        reader.stop();
        // readerIn rebuilds the stub in a temporary folder. The reading of -5 below confirms the
        // stub read that folder's reader.properties.
        reader = RFIDWithUHFNetworkTest.readerIn(dir.getRoot(), tags, -500);
        socket = new Socket("127.0.0.1", reader.start(0));
        socket.setSoTimeout(3000);
        assertEquals(-5, parse.parseTemperatureData(send(parse.getTemperatureSendData())));
        assertTrue(parse.parseSetEPCAndTIDModeData(send(parse.setEPCAndTIDModeSendData())));
        assertTrue(parse.parseStartInventoryTagData(send(parse.getStartInventoryTagSendData())));
        assertTrue(parse.parseStopInventoryData(send(parse.getStopInventorySendData())));
        Set<String> read = new HashSet<String>();
        List<UHFTAGInfo> some;
        // Asks again until the parser returns null, which it does once every read has been handed
        // out.
        while ((some = parse.parseReadTagDataEPC_TID_USER(send(parse.getReadTagSendData()))) != null) {
            read.addAll(epcsOf(some));
        }
        assertEquals(20, read.size());
    }
}
