/*
 * Runs the reader jobs through RFIDWithUHFUART on a pseudo-terminal that socat links to a
 * ReaderStub's TCP port, so the serial path runs without hardware. The test needs socat on the
 * PATH and a writable /tmp. It reuses RFIDWithUHFNetworkTest.inventory, which takes any IUHF.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.interfaces.IUHF;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import uhfstub.ReaderStub;

/**
 * RFIDWithUHFUART over a serial port: socat joins a pty to the reader stand-in's TCP port.
 */
public class RFIDWithUHFUARTTest {
    @Test
    public void serialReaderDoesTheSameJobs() throws Exception {
        ReaderStub reader = new ReaderStub("../stubs/tags.txt");
        int port = reader.start(0);
        // The link name carries the port, so stubs on different ports do not share a path.
        File tty = new File("/tmp/ttyUHF-" + port);
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + tty, "tcp:127.0.0.1:" + port).start();
        RFIDWithUHFUART uhf = RFIDWithUHFUART.getInstance();
        try {
            // socat creates the link only after it starts, so this waits up to 50 times 100 ms, 5
            // s in all, for the link to appear.
            for (int i = 0; i < 50 && !tty.exists(); i++) {
                Thread.sleep(100);
            }
            assertFalse(uhf.init("/tmp/ttyNOSUCH"));
            assertTrue(uhf.init(tty.getPath()));
            assertEquals("SIM-UHF V1.2.0", uhf.getVersion());
            assertTrue(uhf.setPower(20));
            assertEquals(20, uhf.getPower());
            assertTrue(uhf.setIPAndPort("127.0.0.1", "8200"));
            assertEquals("8200", uhf.getIPAndPort()[1]);
            assertFalse(uhf.writeData("00000000", IUHF.Bank_USER, 0, 1, "ABCD"));
            // Word 0 of the second tag's user bank, 4 hex digits.
            assertEquals("1122", uhf.readData("00000000", IUHF.Bank_EPC, 32, 96, reader.tags().get(1).epc(), IUHF.Bank_USER, 0, 1));
            assertTrue(uhf.setEPCAndTIDMode());
            assertTrue(uhf.setPower(30));
            assertTrue(uhf.startInventoryTag());
            HashSet<String> epcs = new HashSet<String>(RFIDWithUHFNetworkTest.inventory(uhf, 3, 24));
            assertTrue(uhf.stopInventory());
            assertEquals(new HashSet<String>(Arrays.asList(reader.tags().get(0).epc(), reader.tags().get(1).epc(),
                    reader.tags().get(2).epc())), epcs);
        } finally {
            uhf.free();
            socat.destroy();
            reader.stop();
        }
    }
}
