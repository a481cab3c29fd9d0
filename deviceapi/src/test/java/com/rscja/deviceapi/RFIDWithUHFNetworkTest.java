/*
 * Drives each job of RFIDWithUHFNetwork against a ReaderStub started on a free loopback port.
 * Every test gets a fresh stub built from ../stubs/tags.txt and a fresh link: connect starts the
 * stub and calls init, and disconnect calls free and then stops the stub. Results are checked two
 * ways, through the SDK's getters and directly in the stub's stored settings, tag banks and
 * firmware count. The static helpers readerIn and inventory are also used by UHFProtocolParseTest
 * and RFIDWithUHFUARTTest, so a change to their signatures reaches those classes too.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHF;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
 * The SDK's jobs through RFIDWithUHFNetwork, against the reader stand-in on a free loopback port.
 */
public class RFIDWithUHFNetworkTest {
    private static final String PWD = "00000000";
    private final RFIDWithUHFNetwork uhf = RFIDWithUHFNetwork.getInstance();
    private ReaderStub reader;
    private int port;
    /**
     * EPCs of the first two tags in the stub's file order. Filtered calls below pick the second
     * tag by passing epc2 at bit 32 with length 96.
     */
    private String epc1, epc2;
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void connect() throws IOException {
        reader = new ReaderStub("../stubs/tags.txt");
        // Port 0 lets the system pick a free port. start returns the port it got, and init
        // connects to that port.
        port = reader.start(0);
        epc1 = reader.tags().get(0).epc();
        epc2 = reader.tags().get(1).epc();
        assertTrue(uhf.init("127.0.0.1", port));
    }

    @After
    public void disconnect() throws IOException {
        uhf.free();
        reader.stop();
    }

    /** A stand-in in dir with these tags and this temperature (hundredths of a degree). */
    static ReaderStub readerIn(File dir, List<String> tags, int temperature) throws IOException {
        // Copies the shared reader.properties and replaces only the first temperature= value, so
        // every other stub setting keeps its default. For example, -500 hundredths gives a reading
        // of -5 degrees.
        String readings = new String(Files.readAllBytes(Paths.get("../stubs/reader.properties")), StandardCharsets.UTF_8);
        Files.write(new File(dir, "reader.properties").toPath(),
                readings.replaceFirst("temperature=\\d+", "temperature=" + temperature).getBytes(StandardCharsets.UTF_8));
        // Each string becomes one line of tags.txt. The stub built from that path takes
        // reader.properties from the same folder, as the callers' temperature checks show.
        Files.write(new File(dir, "tags.txt").toPath(), tags, StandardCharsets.UTF_8);
        return new ReaderStub(new File(dir, "tags.txt").getPath());
    }

    /** Reads tags pushed by a running inventory until all of count came or 3 s passed. */
    static Set<String> inventory(IUHF uhf, int count, int tidHexLength) {
        Set<String> epcs = new HashSet<String>();
        // The 3 s deadline keeps a missing tag from hanging the test. A missing tag then shows up
        // as a wrong set in the caller's assertEquals.
        long end = System.currentTimeMillis() + 3000;
        // Polls without sleeping, since readTagFromBuffer gives null while no read is waiting.
        // Repeated reads of one tag during a continuous inventory land in the same Set entry, so
        // count means distinct EPCs.
        while (epcs.size() < count && System.currentTimeMillis() < end) {
            UHFTAGInfo tag = uhf.readTagFromBuffer();
            if (tag != null) {
                // Every stub tag is reported on antenna "1" at "-60.00". tidHexLength is 24 in
                // EPC+TID mode (12 bytes) and 0 when the tags come without a TID.
                assertEquals("1", tag.getAnt());
                assertEquals("-60.00", tag.getRssi());
                assertEquals(tidHexLength, tag.getTid().length());
                epcs.add(tag.getEPC());
            }
        }
        return epcs;
    }

    @Test
    public void connectsAndReadsVersions() {
        // The first value comes from the stub over the link; the second comes from the SDK's
        // VersionInfo class.
        assertEquals("SIM-UHF V1.2.0", uhf.getVersion());
        assertEquals("ver20190726", VersionInfo.getVersion());
    }

    @Test
    public void radioSettingsAreStoredInTheReader() {
        assertTrue(uhf.setPower(20));
        assertEquals(20, uhf.getPower());
        assertTrue(uhf.setFrequencyMode((byte) 4));
        assertEquals(4, uhf.getFrequencyMode());
        assertTrue(uhf.setProtocol(1));
        assertEquals(1, uhf.getProtocol());
        assertTrue(uhf.setRFLink(2));
        assertEquals(2, uhf.getRFLink());
        assertTrue(uhf.setFreHop(915.25f));
        // The last three bytes 0x0D F7 32 make 915250. UHFProtocolParseTest expects the same five
        // bytes from setJumpFrequencySendData(915250), so 915.25f reaches the reader as 915250.
        assertArrayEquals(new byte[]{1, 0, 0x0D, (byte) 0xF7, 0x32}, reader.setting("freHop"));
        assertTrue(uhf.setFastID(true));
        // Settings that have no getter are checked in the stub's stored bytes instead.
        assertArrayEquals(new byte[]{1}, reader.setting("fastId"));
        assertTrue(uhf.setTagFocus(true));
        assertArrayEquals(new byte[]{1}, reader.setting("tagFocus"));
        assertTrue(uhf.setCW(1));
        assertEquals(1, uhf.getCW());
        assertTrue(uhf.setGen2(0, 1, 2, 3, 4, 0, 15, 1, 2, 0, 1, 2, 3, 4));
        // getGen2 returns the 14 values as chars, in the order setGen2 takes them.
        assertArrayEquals(new char[]{0, 1, 2, 3, 4, 0, 15, 1, 2, 0, 1, 2, 3, 4}, uhf.getGen2());
        assertTrue(uhf.setPwm(500, 200));
        assertArrayEquals(new int[]{500, 200}, uhf.getPwm());
        assertTrue(uhf.setQTPara(true));
        // After setQTPara(true) both values read back as 1. With no link the same call gives {0,
        // 0}, as the last test checks.
        assertArrayEquals(new int[]{1, 1}, uhf.getQTPara());
        assertTrue(uhf.setEPCAndTIDUserMode(0, 4));
        // The first byte changes with the mode: 2, then 1, then 0. The other two bytes carry the 0
        // and 4 passed in, and are 0 in the other modes.
        assertArrayEquals(new byte[]{2, 0, 4}, reader.setting("epcMode"));
        assertTrue(uhf.setEPCAndTIDMode());
        assertArrayEquals(new byte[]{1, 0, 0}, reader.setting("epcMode"));
        assertTrue(uhf.setEPCMode());
        assertArrayEquals(new byte[]{0, 0, 0}, reader.setting("epcMode"));
    }

    @Test
    public void readerSettingsAndSoftReset() throws IOException {
        assertTrue(uhf.setBeep(0));
        // Index 1 of getBeep holds the beep state: 0 here, and 1 again after the reset below.
        assertEquals(0, uhf.getBeep()[1]);
        assertTrue(uhf.setIPAndPort("127.0.0.1", "8200"));
        assertArrayEquals(new String[]{"127.0.0.1", "8200"}, uhf.getIPAndPort());
        // 32 comes from the default reader.properties. The stub is then rebuilt in a temporary
        // folder with -500 hundredths, so a negative reading can be checked as -5.
        assertEquals(32, uhf.getTemperature());
        // The new stub runs on a new port, so init must be called again.
        uhf.free();
        reader.stop();
        reader = readerIn(dir.getRoot(), Files.readAllLines(Paths.get("../stubs/tags.txt")), -500);
        port = reader.start(0);
        assertTrue(uhf.init("127.0.0.1", port));
        assertEquals(-5, uhf.getTemperature());
        assertTrue(uhf.setPower(12));
        // After the soft reset the old link is gone, so init runs once more on the same port.
        assertTrue(uhf.resetUHFSoft());
        // the reader restarts with its defaults and drops the link
        assertTrue(uhf.init("127.0.0.1", port));
        // 30 and 1 are the stub's defaults, which shows that setPower(12) above was undone by the
        // reset.
        assertEquals(30, uhf.getPower());
        assertEquals(1, uhf.getBeep()[1]);
    }

    @Test
    public void continuousInventoryReportsEveryTagUntilStopped() {
        assertTrue(uhf.setEPCAndTIDMode());
        // EPC+TID mode was set just before, so each pushed read carries a 24-hex-digit TID.
        assertTrue(uhf.startInventoryTag());
        Set<String> epcs = inventory(uhf, 3, 24);
        assertTrue(uhf.stopInventory());
        // The third tag's EPC is taken from the stub, because only the first two are kept in
        // fields.
        assertEquals(new HashSet<String>(Arrays.asList(epc1, epc2, reader.tags().get(2).epc())), epcs);
    }

    @Test
    public void singleInventoryReadsOneTagWithItsUserMemory() {
        assertTrue(uhf.setEPCAndTIDUserMode(0, 4));
        // In the EPC bank, bit 32 for 96 bits is the EPC itself, after the CRC and PC words. So
        // only the tag whose EPC is epc2 answers.
        assertTrue(uhf.setFilter(IUHF.Bank_EPC, 32, 96, epc2));
        UHFTAGInfo tag = uhf.inventorySingleTag();
        assertEquals(epc2, tag.getEPC());
        assertEquals(reader.tags().get(1).bank(IUHF.Bank_TID), tag.getTid());
        // Mode (0, 4) reads 4 user words from word 0, which is 16 hex digits. "1122334455667788"
        // is that tag's user bank in the stub.
        assertEquals("1122334455667788", tag.getUser());
        assertEquals("3000", tag.getPc());
        assertEquals("1", tag.getAnt());
        assertEquals("-60.00", tag.getRssi());
    }

    @Test
    public void tagMemoryReadWriteAndEraseActOnTheChosenTag() {
        // Unfiltered calls act on whichever tag answers, and the bank check below shows it is the
        // first tag. Lengths are in 16-bit words, so 2 words take 8 hex digits.
        assertTrue(uhf.writeData(PWD, IUHF.Bank_RESERVED, 0, 2, "12345678"));
        assertTrue(uhf.blockWriteData(PWD, IUHF.Bank_RESERVED, 2, 2, "AABBCCDD"));
        assertEquals("12345678AABBCCDD", uhf.readData(PWD, IUHF.Bank_RESERVED, 0, 4));
        assertTrue(uhf.eraseData(PWD, IUHF.Bank_RESERVED, 0, 2));
        // Erasing words 0 and 1 zeroes them and leaves words 2 and 3 as blockWriteData wrote them.
        assertEquals("00000000AABBCCDD", reader.tags().get(0).bank(IUHF.Bank_RESERVED));

        // The filter arguments aim each call at epc2's tag, whose user bank starts as
        // 1122334455667788. Writing CAFEBABE over words 0-1, then F00D at word 2, then erasing
        // word 0 gives 0000BABEF00D7788.
        assertTrue(uhf.writeData(PWD, IUHF.Bank_EPC, 32, 96, epc2, IUHF.Bank_USER, 0, 2, "CAFEBABE"));
        assertTrue(uhf.blockWriteData(PWD, IUHF.Bank_EPC, 32, 96, epc2, IUHF.Bank_USER, 2, 1, "F00D"));
        assertTrue(uhf.eraseData(PWD, IUHF.Bank_EPC, 32, 96, epc2, IUHF.Bank_USER, 0, 1));
        // A length of 0 returns the bank from the start word to its end, here all 4 words.
        assertEquals("0000BABEF00D7788", uhf.readData(PWD, IUHF.Bank_EPC, 32, 96, epc2, IUHF.Bank_USER, 0, 0));
        // past the end of the bank
        assertNull(uhf.readData(PWD, IUHF.Bank_EPC, 32, 96, epc2, IUHF.Bank_USER, 2, 4));
    }

    @Test
    public void filterLimitsInventoryUntilLifted() {
        String tid3 = reader.tags().get(2).bank(IUHF.Bank_TID);
        // Bit 0 for 96 bits covers the whole 24-hex-digit TID of the third tag, so only that tag
        // passes the filter.
        assertTrue(uhf.setFilter(IUHF.Bank_TID, 0, 96, tid3));
        assertTrue(uhf.startInventoryTag(0, 0, 6));
        // count is 2 though only one tag can pass, so the helper waits the full 3 s and shows that
        // no second tag comes. The TID length is 0 because this inventory reports no TID.
        Set<String> one = inventory(uhf, 2, 0);
        assertTrue(uhf.stopInventory());
        assertEquals(new HashSet<String>(Arrays.asList(reader.tags().get(2).epc())), one);

        // 16 bits of 0000 at the start of the EPC match no stub tag, so every read that goes
        // through the filter returns null.
        assertTrue(uhf.setFilter(IUHF.Bank_EPC, 32, 16, "0000"));
        assertNull(uhf.inventorySingleTag());
        assertNull(uhf.readData(PWD, IUHF.Bank_TID, 0, 6));
        // A length of 0 with empty data lifts the filter, and the first tag answers again.
        assertTrue(uhf.setFilter(IUHF.Bank_EPC, 0, 0, ""));
        assertEquals(epc1, uhf.inventorySingleTag().getEPC());
    }

    @Test
    public void lockedBankNeedsTheAccessPassword() {
        // Reserved words 2-3 hold the access password, so the first tag's access password is now
        // 11112222.
        assertTrue(uhf.writeData(PWD, IUHF.Bank_RESERVED, 2, 2, "11112222"));
        String code = uhf.generateLockCode(new ArrayList<Integer>(Arrays.asList(IUHF.LockBank_EPC)), IUHF.LockMode_LOCK);
        assertEquals("008020", code);
        // The tag's access password is no longer PWD, so the lock only goes through with 11112222.
        assertFalse(uhf.lockMem(PWD, code));
        assertTrue(uhf.lockMem("11112222", code));
        // Once the EPC bank is locked, writes to it need the access password.
        assertFalse(uhf.writeData(PWD, IUHF.Bank_EPC, 0, 1, "ABCD"));
        assertTrue(uhf.writeData("11112222", IUHF.Bank_EPC, 0, 1, "ABCD"));
        String open = uhf.generateLockCode(new ArrayList<Integer>(Arrays.asList(IUHF.LockBank_EPC)), IUHF.LockMode_OPEN);
        // Opening with a filter on epc1 acts on the same first tag, and after it PWD writes work
        // again.
        assertTrue(uhf.lockMem("11112222", IUHF.Bank_EPC, 32, 96, epc1, open));
        assertTrue(uhf.writeData(PWD, IUHF.Bank_EPC, 0, 1, "1234"));

        // epc2's tag still has PWD as its access password, so the wrong password fails and PWD
        // passes.
        assertFalse(uhf.uhfGBTagLock("11111111", IUHF.Bank_EPC, 32, 96, epc2, 5, 1, 0));
        assertTrue(uhf.uhfGBTagLock(PWD, IUHF.Bank_EPC, 32, 96, epc2, 5, 1, 0));
        assertFalse(uhf.writeData("11111111", IUHF.Bank_EPC, 32, 96, epc2, IUHF.Bank_USER, 0, 1, "0000"));
        // Without a filter, this call reaches the first tag, whose access password is 11112222.
        assertTrue(uhf.uhfGBTagLock("11112222", 5, 0, 0));

        byte[] mask = {(byte) 0x80, 0x34, 0x56, 0x78};
        // A 1 after the filter writes mask for the given bank, start and range. A 0 with the same
        // arguments fills read with the stored mask.
        assertTrue(uhf.uhfBlockPermalock(PWD, IUHF.Bank_EPC, 32, 96, epc2, 1, IUHF.Bank_USER, 0, 2, mask));
        byte[] read = new byte[4];
        assertTrue(uhf.uhfBlockPermalock(PWD, IUHF.Bank_EPC, 32, 96, epc2, 0, IUHF.Bank_USER, 0, 2, read));
        assertArrayEquals(mask, read);
        assertFalse(uhf.writeData("11111111", IUHF.Bank_EPC, 32, 96, epc2, IUHF.Bank_USER, 0, 1, "0000"));
    }

    @Test
    public void killTakesTheTagOutOfTheField() {
        // Fails while the first tag's reserved words 0-1 differ from 0A0B0C0D. After the write,
        // only the matching password kills the tag.
        assertFalse(uhf.killTag("0A0B0C0D"));
        assertTrue(uhf.writeData(PWD, IUHF.Bank_RESERVED, 0, 2, "0A0B0C0D"));
        assertFalse(uhf.killTag("01020304"));
        assertTrue(uhf.killTag("0A0B0C0D"));
        // The killed first tag no longer answers, so epc2's tag comes first.
        assertEquals(epc2, uhf.inventorySingleTag().getEPC());

        assertTrue(uhf.writeData(PWD, IUHF.Bank_EPC, 32, 96, epc2, IUHF.Bank_RESERVED, 0, 2, "55667788"));
        // A filtered kill using the password just written to epc2's reserved words 0-1. The stub
        // then marks that tag killed, and the third tag answers next.
        assertTrue(uhf.killTag("55667788", IUHF.Bank_EPC, 32, 96, epc2));
        assertTrue(reader.tags().get(1).isKilled());
        assertEquals(reader.tags().get(2).epc(), uhf.inventorySingleTag().getEPC());
    }

    @Test
    public void firmwareUpdateRunsItsStepsInOrder() {
        // Start update fails until the jump to boot has been made.
        assertFalse(uhf.uhfStartUpdate());
        assertTrue(uhf.uhfJump2Boot());
        assertTrue(uhf.uhfStartUpdate());
        assertTrue(uhf.uhfUpdating(new byte[40]));
        assertTrue(uhf.uhfUpdating(new byte[100]));
        assertTrue(uhf.uhfStopUpdate());
        assertEquals(128, reader.firmwareBytes());
        // Once the update has stopped, further chunks are refused.
        assertFalse(uhf.uhfUpdating(new byte[64]));
    }

    @Test
    public void withoutAReaderInitFailsAndGettersReturnFailureValues() throws IOException {
        uhf.free();
        // Opening and closing a server socket on port 0 yields a port with nothing listening, so
        // init is refused there.
        ServerSocket closed = new ServerSocket(0);
        int freePort = closed.getLocalPort();
        closed.close();
        assertFalse(uhf.init("127.0.0.1", freePort));
        // 70000 is above 65535, the largest TCP port, so init fails.
        assertFalse(uhf.init("127.0.0.1", 70000));
        // With no link, each getter below returns its failure value: -1 for numbers; null for
        // strings, arrays and tags; {0, 0} for getQTPara; and a temperature below -100.
        assertEquals(-1, uhf.getPower());
        assertEquals(-1, uhf.getFrequencyMode());
        assertEquals(-1, uhf.getProtocol());
        assertEquals(-1, uhf.getRFLink());
        assertTrue(uhf.getTemperature() < -100);
        assertEquals(-1, uhf.getCW());
        assertNull(uhf.getVersion());
        assertNull(uhf.getPwm());
        assertNull(uhf.getIPAndPort());
        assertNull(uhf.readData(PWD, IUHF.Bank_TID, 0, 6));
        assertNull(uhf.inventorySingleTag());
        assertNull(uhf.readTagFromBuffer());
        assertArrayEquals(new int[]{0, 0}, uhf.getQTPara());
        assertFalse(uhf.setPower(20));
        assertFalse(uhf.startInventoryTag());
    }
}
