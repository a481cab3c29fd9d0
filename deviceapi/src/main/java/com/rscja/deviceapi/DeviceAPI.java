/*
 * Connects to the reader over TCP or a serial port and turns each call into one request frame and
 * its parsed reply. Opening a link starts a daemon thread that splits the incoming bytes into
 * checked frames and sorts them into two queues: pushed tag frames for the inventory poll, and all
 * other frames for command(). command() clears the reply queue, writes its frame and waits for the
 * first reply with the same command code. Each connect first closes the previous link, and the
 * link methods and command() share the instance lock, so only one command is in flight at a time.
 * The ...SendData and ...RecvData members use only the static codec and read no link state.
 */
package com.rscja.deviceapi;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;
import com.fazecast.jSerialComm.SerialPortTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Driver layer of the UHF reader: one link (TCP or a serial port) and one frame codec.
 * <p>
 * A frame is A5 5A, the total frame length (2 bytes, high first), the command, the data, a check
 * byte (XOR of the bytes from the length through the data) and 0D 0A. A reply frame carries the
 * command, then a status byte (0 = success), then its data. While inventory runs, the reader
 * pushes one TAG frame per tag read.
 * <p>
 * The direct members send a command on the open link and return its reply; the ...SendData
 * members return {0, n, frame} for a caller that carries the bytes itself, and the ...RecvData
 * members parse the reply frame that caller received. Results hold the status in [0]; a failure
 * (no link, time-out, bad frame, error status) gives a non-zero [0] or a negative int.
 */
public class DeviceAPI {
    /**
     * Command codes sit at index 4 of every frame, and a reply repeats the code of its request;
     * command() and reply() pair request and reply by this byte alone.
     */
    private static final int CMD_VERSION = 0x01, CMD_TEMPERATURE = 0x02, CMD_SOFT_RESET = 0x03;
    private static final int CMD_SET_IP = 0x04, CMD_GET_IP = 0x05;
    private static final int CMD_SET_POWER = 0x10, CMD_GET_POWER = 0x11, CMD_SET_REGION = 0x12, CMD_GET_REGION = 0x13;
    private static final int CMD_SET_PROTOCOL = 0x14, CMD_GET_PROTOCOL = 0x15, CMD_SET_RF_LINK = 0x16, CMD_GET_RF_LINK = 0x17;
    private static final int CMD_SET_FRE_HOP = 0x18, CMD_SET_FAST_ID = 0x19, CMD_SET_TAG_FOCUS = 0x1A;
    private static final int CMD_SET_EPC_MODE = 0x1B, CMD_GET_EPC_MODE = 0x1C, CMD_SET_GEN2 = 0x1D, CMD_GET_GEN2 = 0x1E;
    private static final int CMD_SET_PWM = 0x1F, CMD_GET_PWM = 0x20, CMD_SET_QT = 0x21, CMD_GET_QT = 0x22;
    private static final int CMD_SET_CW = 0x23, CMD_GET_CW = 0x24, CMD_SET_BEEP = 0x25, CMD_GET_BEEP = 0x26;
    private static final int CMD_SET_R6_WORKMODE = 0x27;
    private static final int CMD_START_INVENTORY = 0x30, CMD_STOP_INVENTORY = 0x31, CMD_INVENTORY_SINGLE = 0x32;
    private static final int CMD_GET_TAGS_DATA = 0x33, CMD_TAG = 0x34;
    private static final int CMD_READ = 0x40, CMD_WRITE = 0x41, CMD_BLOCK_WRITE = 0x42, CMD_ERASE = 0x43;
    private static final int CMD_LOCK = 0x44, CMD_KILL = 0x45, CMD_GB_LOCK = 0x46, CMD_BLOCK_PERMALOCK = 0x47;
    private static final int CMD_SET_FILTER = 0x48;
    private static final int CMD_JUMP_BOOT = 0x50, CMD_START_UPDATE = 0x51, CMD_UPDATING = 0x52, CMD_STOP_UPDATE = 0x53;
    private static final int CMD_FLASH_DELETE_ALL = 0x60, CMD_FLASH_COUNT = 0x61, CMD_FLASH_GET_TAG = 0x62;
    /** Scanner-module command; its first data byte is the sub-command (1 battery, 2 barcode, 3 beep). */
    private static final int CMD_SCANNER = 0xE4;

    /** Status of a command that got no valid reply. */
    private static final byte NO_REPLY = (byte) 0xFF;
    /**
     * Bounds both the TCP connect and the whole wait of command() for its reply; a reply later
     * than this is dropped when the next command clears the queue.
     */
    private static final int REPLY_TIMEOUT_MS = 2000;
    /**
     * How long one UHFGetReceived_EX2 call waits for a pushed tag before it reports none.
     */
    private static final int TAG_WAIT_MS = 100;
    /**
     * Serial read time-out; it sets how soon the reader thread notices that close() has released
     * its port.
     */
    private static final int SERIAL_POLL_MS = 100;

    /**
     * Shared instance made on the first getInstance call.
     */
    private static DeviceAPI single;

    /**
     * Set only after a connect succeeds; closing it makes the reader thread's blocked read throw,
     * which ends that thread.
     */
    private Socket socket;
    /**
     * Volatile because the reader thread compares it with its own port on every serial time-out,
     * while close() clears it from the calling thread.
     */
    private volatile SerialPort serialPort;
    /**
     * Null whenever no link is open; command() tests it to return at once instead of writing.
     */
    private OutputStream out;
    /**
     * Thread of the current link; close() joins it only for serial links.
     */
    private Thread reader;
    /**
     * Both queues are replaced on each open, and the starting queues let inventory calls clear and
     * poll before any link exists.
     */
    private BlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
    /**
     * Unbounded; pushed tags wait here until UHFGetReceived_EX2 takes them or the next inventory
     * start clears them.
     */
    private BlockingQueue<byte[]> tags = new LinkedBlockingQueue<byte[]>();

    /**
     * Synchronized on the class so two first callers cannot create two instances.
     */
    public static synchronized DeviceAPI getInstance() {
        if (single == null) {
            single = new DeviceAPI();
        }
        return single;
    }

    // ---------------------------------------------------------------- link

    synchronized int UHFTCPConnect(String host, int port) {
        // Any earlier link, TCP or serial, is torn down first, so one instance drives one link.
        close();
        try {
            Socket s = new Socket();
            // The connect time-out is REPLY_TIMEOUT_MS; socket is assigned only after connect
            // returns, so on failure the field stays null.
            s.connect(new InetSocketAddress(host, port), REPLY_TIMEOUT_MS);
            socket = s;
            // Starts the frame reader on the socket's streams; from here command() can write.
            open(s.getInputStream(), s.getOutputStream());
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException: a port outside 0..65535
            return -1;
        }
    }

    synchronized void UHFTCPClose() {
        close();
    }

    synchronized int UHFOpenAndConnect_Ex(String uart) {
        // Closes the current link first; the reader of an old serial link is joined before the new
        // port is opened.
        close();
        final SerialPort port;
        try {
            port = SerialPort.getCommPort(uart);
        } catch (SerialPortInvalidPortException e) {
            return -1;
        }
        // The port name also builds the DeviceConfiguration that supplies the baud rate; the line
        // format is 8 data bits, one stop bit, no parity.
        port.setComPortParameters(new DeviceConfiguration(uart).getBaudrate(), 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        // Semi-blocking: a read returns once any byte arrives, and otherwise throws a time-out
        // after SERIAL_POLL_MS, which the wrapper below catches to check for close.
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, SERIAL_POLL_MS, 0);
        // On failure serialPort stays unset, so a later close() has no thread to join.
        if (!port.openPort()) {
            return -1;
        }
        // Published before the wrapper stream reads it; the wrapper keeps reading only while this
        // field still names its own port.
        serialPort = port;
        final InputStream raw = port.getInputStream();
        // A port closed under a blocked read crashes the native library, so the read wakes up
        // every SERIAL_POLL_MS and ends once close() has let go of the port.
        open(new InputStream() {
            @Override
            public int read() throws IOException {
                while (true) {
                    try {
                        return raw.read();
                    } catch (SerialPortTimeoutException e) {
                        // close() nulls serialPort before joining, so the wrapper sees a different
                        // value here and reports end of stream; readFrame then returns null and
                        // the thread ends.
                        if (serialPort != port) {
                            return -1;
                        }
                    }
                }
            }
        }, port.getOutputStream());
        return 0;
    }

    synchronized void UHFCloseAndDisconnect() {
        close();
    }

    /** Starts the thread that reads the link's frames: TAG frames to tags, the rest to replies. */
    private void open(final InputStream in, OutputStream o) {
        // open is only called from the synchronized connect methods, and command() takes the same
        // lock, so command() cannot see a half-built link.
        out = o;
        // The thread captures these locals, not the fields, so a reader still running for a
        // previous link cannot feed frames into the new link's queues.
        final BlockingQueue<byte[]> linkReplies = replies = new LinkedBlockingQueue<byte[]>();
        final BlockingQueue<byte[]> linkTags = tags = new LinkedBlockingQueue<byte[]>();
        reader = new Thread("uhf-link") {
            @Override
            public void run() {
                try {
                    byte[] f;
                    // Loops until readFrame reports end of stream; a frame that fails check is
                    // skipped, and scanning resumes after the bytes already taken.
                    while ((f = readFrame(in)) != null) {
                        if (check(f, f.length)) {
                            ((f[4] & 0xFF) == CMD_TAG ? linkTags : linkReplies).add(f);
                        }
                    }
                } catch (IOException e) {
                    // the link is closed
                }
            }
        };
        // Daemon, so an open link does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    private void close() {
        // Cleared first so any command() from here on fails at once.
        out = null;
        try {
            if (socket != null) {
                // Closing the socket makes the reader's blocked read throw IOException and end;
                // that thread is not joined.
                socket.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        // The port is kept in a local because the field must be nulled before the join: the
        // wrapper stream ends only once serialPort no longer names its port.
        SerialPort port = serialPort;
        socket = null;
        serialPort = null;
        if (port != null) {
            try {
                // Waits for the reader thread to stop using the port before the native close; it
                // stops at its next read time-out.
                reader.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the port is still closed below.
                Thread.currentThread().interrupt();
            }
            port.closePort();
        }
    }

    /**
     * Finds the next A5 5A, reads the two length bytes, then fills an array of that length; the
     * frame it returns has not been checked yet.
     */
    private static byte[] readFrame(InputStream in) throws IOException {
        int b, prev = 0;
        // prev holds the byte before b, so A5 A5 5A still syncs on its last two bytes; end of
        // stream leaves b at -1.
        while ((b = in.read()) >= 0 && !(prev == 0xA5 && b == 0x5A)) {
            prev = b;
        }
        int hi = in.read(), lo = in.read();
        // End of stream during the search or at the low length byte returns null, which ends the
        // reader.
        if (b < 0 || lo < 0) {
            return null;
        }
        // A length field below 8 still gets 8 bytes, so index 4 and the trailer reads in check
        // stay in range. check then rejects the frame, since the field no longer equals the array
        // length; for example, a field of 0x0005 gives an 8-byte array that is dropped.
        byte[] f = new byte[Math.max(hi << 8 | lo, 8)];
        f[0] = (byte) 0xA5;
        f[1] = 0x5A;
        f[2] = (byte) hi;
        f[3] = (byte) lo;
        // A read may return fewer bytes than asked for, so this loops until the array is full.
        for (int n = 4; n < f.length; ) {
            int r = in.read(f, n, f.length - n);
            if (r < 0) {
                return null;
            }
            n += r;
        }
        return f;
    }

    /** Sends a command and waits for the reply of the same command: {status, data...}, or null. */
    private synchronized byte[] command(int cmd, byte... data) {
        if (out == null) {
            return null;
        }
        try {
            // Drops leftover or late replies before the request goes out; clearing after the write
            // could throw away this command's own reply.
            replies.clear();
            out.write(frame(cmd, data));
            out.flush();
            // One deadline for the whole wait, so frames of other commands do not restart the 2000
            // ms.
            long end = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
            byte[] f;
            // poll returns null once the time left is used up, which ends the loop.
            while ((f = replies.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if ((f[4] & 0xFF) == cmd) {
                    // Strips the header, length and command in front and the check byte and CR LF
                    // behind; a 10-byte reply frame gives its bytes at indexes 5 and 6, status
                    // first.
                    return Arrays.copyOfRange(f, 5, f.length - 3);
                }
            }
        } catch (IOException e) {
            // A failed write tears the link down, so later calls fail fast on out == null.
            close();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    // ---------------------------------------------------------------- codec

    static byte[] frame(int cmd, byte... data) {
        // Framing takes 8 bytes: header 2, length 2, command 1, check 1 and CR LF 2.
        int len = data.length + 8;
        byte[] f = new byte[len];
        f[0] = (byte) 0xA5;
        f[1] = 0x5A;
        f[2] = (byte) (len >> 8);
        f[3] = (byte) len;
        f[4] = (byte) cmd;
        System.arraycopy(data, 0, f, 5, data.length);
        // The check is computed after the length and command are in place because it covers them.
        f[len - 3] = xor(f, len);
        f[len - 2] = 0x0D;
        f[len - 1] = 0x0A;
        return f;
    }

    /**
     * XOR over indexes 2 to len-4: the length bytes, command and data, but not the header or
     * trailer.
     */
    private static byte xor(byte[] f, int len) {
        byte chk = 0;
        for (int i = 2; i < len - 3; i++) {
            chk ^= f[i];
        }
        return chk;
    }

    /**
     * len may be shorter than the array, as in a caller's receive buffer, but the length field
     * must equal len exactly.
     */
    private static boolean check(byte[] f, int len) {
        return f != null && len >= 8 && len <= f.length && (f[0] & 0xFF) == 0xA5 && f[1] == 0x5A
                && ((f[2] & 0xFF) << 8 | (f[3] & 0xFF)) == len && f[len - 3] == xor(f, len)
                && f[len - 2] == 0x0D && f[len - 1] == 0x0A;
    }

    /** A reply frame received by the caller of a ...SendData member: {status, data...}, or null. */
    private static byte[] reply(byte[] in, int len, int cmd) {
        // A valid frame of another command counts as no reply.
        if (!check(in, len) || (in[4] & 0xFF) != cmd) {
            return null;
        }
        return Arrays.copyOfRange(in, 5, len - 3);
    }

    /** {0, n, frame}: what the ...SendData members hand to UHFProtocolParse.getSendData. */
    private static byte[] envelope(int cmd, byte... data) {
        // Example: CMD_GET_POWER gives {0, 8, A5 5A 00 08 11 19 0D 0A}; n is the frame length cast
        // to a byte.
        return withLen(concat(new byte[]{0}, frame(cmd, data)));
    }

    /** {status, data...} as {status, n, data...}; no reply gives {NO_REPLY}. */
    private static byte[] withLen(byte[] r) {
        if (r == null) {
            return new byte[]{NO_REPLY};
        }
        // Example: {0, 1E, 05} becomes {0, 2, 1E, 05}, and a status-only {0} becomes {0, 0}.
        byte[] t = new byte[r.length + 1];
        t[0] = r[0];
        t[1] = (byte) (r.length - 1);
        System.arraycopy(r, 1, t, 2, r.length - 1);
        return t;
    }

    private static int status(byte[] r) {
        // The status is read unsigned as 0..255, which keeps -1 free to mean no reply.
        return r == null ? -1 : r[0] & 0xFF;
    }

    private static char[] chars(byte[] r) {
        if (r == null) {
            // No reply shows as the one-element {0xFF}.
            return new char[]{(char) (NO_REPLY & 0xFF)};
        }
        char[] c = new char[r.length];
        for (int i = 0; i < r.length; i++) {
            // Each byte is widened unsigned, so 0xFF becomes 255, not a sign-extended char.
            c[i] = (char) (r[i] & 0xFF);
        }
        return c;
    }

    private static byte[] bytes(char[] c) {
        byte[] b = new byte[c.length];
        for (int i = 0; i < c.length; i++) {
            // Keeps only the low 8 bits of each char.
            b[i] = (byte) c[i];
        }
        return b;
    }

    private static byte[] word(int v) {
        // Low 16 bits, high byte first: 300 gives 01 2C.
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.write(p, 0, p.length);
        }
        return b.toByteArray();
    }

    /** Data of a tag command: password, filter bank, start bit, bit count, filter data, then rest. */
    private static byte[] tagData(byte[] pwd, int filterBank, int filterPtr, int filterCnt, byte[] filterData, byte[] rest) {
        // The bit count is rounded up to whole bytes, and shorter data is zero-padded while longer
        // data is cut; 96 bits give 12 bytes, 0 bits give none.
        byte[] filter = Arrays.copyOf(filterData, (filterCnt + 7) / 8);
        // The password is forced to exactly 4 bytes in the same way.
        return concat(Arrays.copyOf(pwd, 4), new byte[]{(byte) filterBank}, word(filterPtr), word(filterCnt), filter, rest);
    }

    private static byte[] area(int bank, int ptr, int cnt) {
        return concat(new byte[]{(byte) bank}, word(ptr), word(cnt));
    }

    private static byte[] filter(int save, int bank, int ptr, int cnt, byte[] data) {
        // Same byte rounding of the filter bits as in tagData, with the save flag and bank in
        // front.
        return concat(new byte[]{(byte) save, (byte) bank}, word(ptr), word(cnt), Arrays.copyOf(data, (cnt + 7) / 8));
    }

    private static byte[] hop(int count, int[] freqs) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The count byte is the argument as given, followed by one 4-byte big-endian value per
        // entry of freqs.
        b.write(count);
        for (int f : freqs) {
            b.write(f >> 24);
            b.write(f >> 16);
            b.write(f >> 8);
            b.write(f);
        }
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- reader settings

    char[] UHFGetHwType() {
        // This and the other withLen-wrapped getters answer {status, n, data}; the bare chars
        // getters answer {status, data}, and no reply gives {0xFF} in both.
        return chars(withLen(command(CMD_VERSION)));
    }

    char[] UHFGetPower() {
        return chars(command(CMD_GET_POWER));
    }

    int UHFSetPower(char power) {
        // Sends 1 in the position where UHFSetPowerSendData puts its save argument.
        return status(command(CMD_SET_POWER, (byte) 1, (byte) power));
    }

    char[] UHFGetFrequency_Ex() {
        return chars(command(CMD_GET_REGION));
    }

    int UHFSetFrequency_EX(char mode) {
        // Same layout as UHFSetRegionSendData, with 1 in its save position.
        return status(command(CMD_SET_REGION, (byte) 1, (byte) mode));
    }

    int UHFSetProtocolType(int protocol) {
        return status(command(CMD_SET_PROTOCOL, (byte) protocol));
    }

    char[] UHFGetProtocolType() {
        return chars(withLen(command(CMD_GET_PROTOCOL)));
    }

    int R2000_FreHopSet(int value) {
        // A one-entry list: count 1, then the value as four big-endian bytes; 915250 gives 01 00
        // 0D F7 32.
        return status(command(CMD_SET_FRE_HOP, hop(1, new int[]{value})));
    }

    int UHFSetRFLink(char mode) {
        return status(command(CMD_SET_RF_LINK, (byte) mode));
    }

    byte[] UHFGetRFLink() {
        byte[] r = command(CMD_GET_RF_LINK);
        // {status, data} as received, or {0xFF} when there is no reply.
        return r == null ? new byte[]{NO_REPLY} : r;
    }

    int UHFSetFastID(char on) {
        return status(command(CMD_SET_FAST_ID, (byte) on));
    }

    int UHFSetTagFocus(char on) {
        return status(command(CMD_SET_TAG_FOCUS, (byte) on));
    }

    int UHFSetEPCUserMode(char mode, int userPtr, int userLen, int save) {
        // Wire order is save, mode, user start, user length, the same as UHFSetEPCTIDModeSendData;
        // the ints keep only their low byte.
        return status(command(CMD_SET_EPC_MODE, (byte) save, (byte) mode, (byte) userPtr, (byte) userLen));
    }

    char[] GetTemperature() {
        return chars(command(CMD_TEMPERATURE));
    }

    int SetGen2(char target, char action, char t, char q, char startQ, char minQ, char maxQ, char dr, char coding, char p, char sel, char session, char g, char linkFrequency) {
        // The 14 values go out one byte each, in this order.
        return status(command(CMD_SET_GEN2, bytes(new char[]{target, action, t, q, startQ, minQ, maxQ, dr, coding, p, sel, session, g, linkFrequency})));
    }

    char[] GetGen2() {
        return chars(withLen(command(CMD_GET_GEN2)));
    }

    int UHFSetPwm(int workTime, int waitTime) {
        // Two 16-bit big-endian values; 500 and 100 give 01 F4 00 64.
        return status(command(CMD_SET_PWM, concat(word(workTime), word(waitTime))));
    }

    /** {status, work time ms, wait time ms}. */
    int[] UHFGetPwm() {
        byte[] r = command(CMD_GET_PWM);
        // No reply gives {-1} and an error status gives {status}; only success returns three
        // elements.
        if (r == null || r[0] != 0) {
            return new int[]{status(r)};
        }
        // Rebuilds the two big-endian words; data 01 F4 00 64 gives {0, 500, 100}.
        return new int[]{0, (r[1] & 0xFF) << 8 | (r[2] & 0xFF), (r[3] & 0xFF) << 8 | (r[4] & 0xFF)};
    }

    int SetQTPara(char on) {
        return status(command(CMD_SET_QT, (byte) on));
    }

    char[] GetQTPara() {
        return chars(command(CMD_GET_QT));
    }

    char[] UHFGetCW() {
        return chars(command(CMD_GET_CW));
    }

    int UHFSetCW(char flag) {
        return status(command(CMD_SET_CW, (byte) flag));
    }

    int UHFSetReaderBeep(char mode) {
        return status(command(CMD_SET_BEEP, (byte) mode));
    }

    char[] UHFGetReaderBeep() {
        return chars(command(CMD_GET_BEEP));
    }

    int UHFTCPSetIp(char[] ip, char[] port) {
        // The ip and port bytes are sent back to back with no separator, each char cut to its low
        // byte.
        return status(command(CMD_SET_IP, concat(bytes(ip), bytes(port))));
    }

    char[] UHFGetIp() {
        return chars(withLen(command(CMD_GET_IP)));
    }

    int UHFSetSoftReset() {
        return status(command(CMD_SOFT_RESET));
    }

    // ---------------------------------------------------------------- inventory

    int UHFInventory_EX_cnt(char flagAnti, char initQ, char tidLen) {
        // Drops tags queued from an earlier run before asking the reader to start pushing.
        tags.clear();
        return status(command(CMD_START_INVENTORY, (byte) flagAnti, (byte) initQ, (byte) tidLen));
    }

    /** Takes the next pushed tag into buf as {status, n, tag record}; -1 when none came. */
    int UHFGetReceived_EX2(char[] buf) {
        byte[] f;
        try {
            // Waits at most TAG_WAIT_MS for a tag.
            f = tags.poll(TAG_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        if (f == null) {
            return -1;
        }
        // A tag frame's data lies between index 5 and the check byte, status first, and gains its
        // length byte like the other answers.
        char[] c = chars(withLen(Arrays.copyOfRange(f, 5, f.length - 3)));
        // Copies only what fits but returns the full length, so a result larger than buf.length
        // means the record was cut.
        System.arraycopy(c, 0, buf, 0, Math.min(c.length, buf.length));
        return c.length;
    }

    int UHFStopGet() {
        return status(command(CMD_STOP_INVENTORY));
    }

    char[] UHFInventorySingleEPCTIDUSER() {
        return chars(withLen(command(CMD_INVENTORY_SINGLE)));
    }

    // ---------------------------------------------------------------- tag memory, lock, kill

    char[] UHFReadData_Ex2(char[] pwd, char filterBank, int filterPtr, int filterCnt, char[] filterData, char bank, int ptr, int cnt) {
        // Data: 4-byte password, filter bank, filter start and bit count as words, the filter
        // bytes, then the bank, start and count of the area to read.
        return chars(withLen(command(CMD_READ, tagData(bytes(pwd), filterBank, filterPtr, filterCnt, bytes(filterData), area(bank, ptr, cnt)))));
    }

    int UHFWriteData_Ex2(char[] pwd, char filterBank, int filterPtr, int filterCnt, char[] filterData, char bank, int ptr, char cnt, char[] data) {
        // cnt goes out as a 16-bit word, followed by the data bytes unchanged; their number is not
        // tied to cnt here.
        return status(command(CMD_WRITE, tagData(bytes(pwd), filterBank, filterPtr, filterCnt, bytes(filterData), concat(area(bank, ptr, cnt), bytes(data)))));
    }

    int UHFBlockWriteData(char[] pwd, char filterBank, int filterPtr, int filterCnt, char[] filterData, char bank, int ptr, int cnt, char[] data) {
        return status(command(CMD_BLOCK_WRITE, tagData(bytes(pwd), filterBank, filterPtr, filterCnt, bytes(filterData), concat(area(bank, ptr, cnt), bytes(data)))));
    }

    int UHFEraseDataEx(char[] pwd, char filterBank, int filterPtr, char filterCnt, char[] filterData, char bank, int ptr, int cnt) {
        return status(command(CMD_ERASE, tagData(bytes(pwd), filterBank, filterPtr, filterCnt, bytes(filterData), area(bank, ptr, cnt))));
    }

    int UHFLockMemEx(char[] pwd, char filterBank, int filterPtr, int filterCnt, char[] filterData, char[] lockCode) {
        return status(command(CMD_LOCK, tagData(bytes(pwd), filterBank, filterPtr, filterCnt, bytes(filterData), bytes(lockCode))));
    }

    int UHFGBTagLock(char[] pwd, char filterBank, int filterPtr, int filterCnt, char[] filterData, int memory, int config, int action) {
        return status(command(CMD_GB_LOCK, tagData(bytes(pwd), filterBank, filterPtr, filterCnt, bytes(filterData), new byte[]{(byte) memory, (byte) config, (byte) action})));
    }

    char[] UHFKillTagSingle(char[] killPwd) {
        // Fixed filter of bank 1, start 0 and count 0, so no filter bytes follow the kill
        // password.
        return chars(command(CMD_KILL, tagData(bytes(killPwd), 1, 0, 0, new byte[0], new byte[0])));
    }

    int UHFKillTagEx(char[] pwd, char filterBank, int filterPtr, char filterCnt, char[] filterData) {
        return status(command(CMD_KILL, tagData(bytes(pwd), filterBank, filterPtr, filterCnt, bytes(filterData), new byte[0])));
    }

    /** readLock 1 permalocks the blocks of mask; readLock 0 answers {status, n, mask}. */
    char[] UHFBlockPermalock_Ex(char[] pwd, char filterBank, int filterStart, int filterLen, char[] filterData, char readLock, char bank, int ptr, char range, byte[] mask) {
        // mask is cut or zero-padded to range * 2 bytes, so range 3 sends 6 bytes; with readLock 0
        // no mask goes out.
        byte[] lock = concat(new byte[]{(byte) readLock, (byte) bank}, word(ptr), new byte[]{(byte) range},
                readLock == 1 ? Arrays.copyOf(mask, range * 2) : new byte[0]);
        return chars(withLen(command(CMD_BLOCK_PERMALOCK, tagData(bytes(pwd), filterBank, filterStart, filterLen, bytes(filterData), lock))));
    }

    int UHFSetFilter_Ex(char save, char bank, int ptr, int cnt, char[] data) {
        return status(command(CMD_SET_FILTER, filter(save, bank, ptr, cnt, bytes(data))));
    }

    // ---------------------------------------------------------------- firmware update

    int UHFJump2Boot() {
        // Sends 1 as the flag that UHFJump2BootSendData takes as an argument.
        return status(command(CMD_JUMP_BOOT, (byte) 1));
    }

    int UHFStartUpdate() {
        return status(command(CMD_START_UPDATE));
    }

    int UHFUpdating(byte[] block) {
        // The block goes out as given, inside a single frame.
        return status(command(CMD_UPDATING, block));
    }

    int UHFStopUpdate() {
        return status(command(CMD_STOP_UPDATE));
    }

    // ---------------------------------------------------------------- frames for UHFProtocolParse

    byte[] UHFInventorySendData() {
        // Fixed data 0, 0, 6 in the positions that UHFInventory_EX_cnt fills from flagAnti, initQ
        // and tidLen.
        return envelope(CMD_START_INVENTORY, (byte) 0, (byte) 0, (byte) 6);
    }

    byte[] UHFInventorySingleSendData() {
        return envelope(CMD_INVENTORY_SINGLE);
    }

    byte[] UHFStopInventorySendData() {
        return envelope(CMD_STOP_INVENTORY);
    }

    byte[] UHFGetTagsDataSendData() {
        return envelope(CMD_GET_TAGS_DATA);
    }

    byte[] UHFReadDataSendData(byte[] pwd, char filterBank, int filterPtr, int filterCnt, byte[] filterData, char bank, int ptr, char cnt) {
        // Same layout as UHFReadData_Ex2, but the byte arrays go in directly; tagData still fits
        // them to 4 bytes and to the filter bit count.
        return envelope(CMD_READ, tagData(pwd, filterBank, filterPtr, filterCnt, filterData, area(bank, ptr, cnt)));
    }

    byte[] UHFWriteDataSendData(byte[] pwd, char filterBank, int filterPtr, int filterCnt, byte[] filterData, char bank, int ptr, char cnt, byte[] data) {
        return envelope(CMD_WRITE, tagData(pwd, filterBank, filterPtr, filterCnt, filterData, concat(area(bank, ptr, cnt), data)));
    }

    byte[] UHFBlockWriteDataSendData(byte[] pwd, char filterBank, int filterPtr, int filterCnt, byte[] filterData, char bank, int ptr, char cnt, byte[] data) {
        return envelope(CMD_BLOCK_WRITE, tagData(pwd, filterBank, filterPtr, filterCnt, filterData, concat(area(bank, ptr, cnt), data)));
    }

    byte[] UHFBlockEraseDataSendData(byte[] pwd, char filterBank, int filterPtr, int filterCnt, byte[] filterData, char bank, int ptr, char cnt) {
        return envelope(CMD_ERASE, tagData(pwd, filterBank, filterPtr, filterCnt, filterData, area(bank, ptr, cnt)));
    }

    byte[] UHFLockTagSendData(byte[] pwd, char filterBank, int filterPtr, int filterCnt, byte[] filterData, byte[] lockCode) {
        return envelope(CMD_LOCK, tagData(pwd, filterBank, filterPtr, filterCnt, filterData, lockCode));
    }

    byte[] UHFKillTagSendData(byte[] pwd, char filterBank, int filterPtr, int filterCnt, byte[] filterData) {
        return envelope(CMD_KILL, tagData(pwd, filterBank, filterPtr, filterCnt, filterData, new byte[0]));
    }

    byte[] UHFGBTagLockSendData(byte[] pwd, char filterBank, int filterPtr, int filterCnt, byte[] filterData, char memory, char config, char action) {
        return envelope(CMD_GB_LOCK, tagData(pwd, filterBank, filterPtr, filterCnt, filterData, new byte[]{(byte) memory, (byte) config, (byte) action}));
    }

    byte[] UHFSetFilterSendData(char save, char bank, int ptr, int len, byte[] data) {
        return envelope(CMD_SET_FILTER, filter(save, bank, ptr, len, data));
    }

    byte[] UHFGetPowerSendData() {
        return envelope(CMD_GET_POWER);
    }

    byte[] UHFSetPowerSendData(char save, char power) {
        return envelope(CMD_SET_POWER, (byte) save, (byte) power);
    }

    byte[] UHFGetRegionSendData() {
        return envelope(CMD_GET_REGION);
    }

    byte[] UHFSetRegionSendData(char save, char region) {
        return envelope(CMD_SET_REGION, (byte) save, (byte) region);
    }

    byte[] UHFGetProtocolTypeSendData() {
        return envelope(CMD_GET_PROTOCOL);
    }

    byte[] UHFSetProtocolTypeSendData(char protocol) {
        return envelope(CMD_SET_PROTOCOL, (byte) protocol);
    }

    byte[] UHFGetSoftwareVersionSendData() {
        return envelope(CMD_VERSION);
    }

    byte[] UHFGetTemperatureSendData() {
        return envelope(CMD_TEMPERATURE);
    }

    byte[] UHFSetEPCTIDModeSendData(char save, char mode, char userAddr, char userLen) {
        return envelope(CMD_SET_EPC_MODE, (byte) save, (byte) mode, (byte) userAddr, (byte) userLen);
    }

    byte[] UHFGetEPCTIDModeSendData(char rev1, char rev2) {
        // rev1 and rev2 go out as the command's two data bytes.
        return envelope(CMD_GET_EPC_MODE, (byte) rev1, (byte) rev2);
    }

    byte[] UHFSetGen2SendData(char target, char action, char t, char q, char startQ, char minQ, char maxQ, char dr, char coding, char p, char sel, char session, char g, char linkFreq) {
        return envelope(CMD_SET_GEN2, bytes(new char[]{target, action, t, q, startQ, minQ, maxQ, dr, coding, p, sel, session, g, linkFreq}));
    }

    byte[] UHFGetGen2SendData() {
        return envelope(CMD_GET_GEN2);
    }

    byte[] UHFSetCWSendData(char flag) {
        return envelope(CMD_SET_CW, (byte) flag);
    }

    byte[] UHFGetCWSendData() {
        return envelope(CMD_GET_CW);
    }

    byte[] UHFSetJumpFrequencySendData(char count, int[] freqs) {
        // count is sent as given and is not checked against freqs.length.
        return envelope(CMD_SET_FRE_HOP, hop(count, freqs));
    }

    byte[] UHTSetR6WorkmodeSendData(char mode) {
        return envelope(CMD_SET_R6_WORKMODE, (byte) mode);
    }

    byte[] UHFJump2BootSendData(char flag) {
        return envelope(CMD_JUMP_BOOT, (byte) flag);
    }

    byte[] UHFStartUpdateSendData() {
        return envelope(CMD_START_UPDATE);
    }

    byte[] UHFUpdatingSendData(byte[] block) {
        return envelope(CMD_UPDATING, block);
    }

    byte[] UHFStopUpdateSendData() {
        return envelope(CMD_STOP_UPDATE);
    }

    byte[] UHFBTDeleteAllTagToFlashSendData() {
        return envelope(CMD_FLASH_DELETE_ALL);
    }

    byte[] UHFBTGetAllTagNumFromFlashSendData() {
        return envelope(CMD_FLASH_COUNT);
    }

    byte[] UHFBTGetTagDataFromFlashSendData() {
        return envelope(CMD_FLASH_GET_TAG);
    }

    // ---------------------------------------------------------------- replies for UHFProtocolParse

    int UHFWriteDataRecvData(byte[] in, int len) {
        // Each int RecvData member checks the frame in in[0..len) and its command code; a bad
        // frame or another command gives -1, and otherwise the status byte.
        return status(reply(in, len, CMD_WRITE));
    }

    int UHFBlockWriteDataRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_BLOCK_WRITE));
    }

    int UHFBlockEraseDataRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_ERASE));
    }

    int UHFLockTagRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_LOCK));
    }

    int UHFKillTagRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_KILL));
    }

    int UHFGBTagLockRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_GB_LOCK));
    }

    int UHFSetFilterRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_SET_FILTER));
    }

    int UHFSetPowerRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_SET_POWER));
    }

    int UHFSetRegionRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_SET_REGION));
    }

    int UHFSetProtocolTypeRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_SET_PROTOCOL));
    }

    int UHFSetEPCTIDModeRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_SET_EPC_MODE));
    }

    int UHFSetGen2RecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_SET_GEN2));
    }

    int UHFSetCWRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_SET_CW));
    }

    int UHFSetJumpFrequencyRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_SET_FRE_HOP));
    }

    int UHFInventoryRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_START_INVENTORY));
    }

    int UHFStopInventoryRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_STOP_INVENTORY));
    }

    int UHTSetR6WorkmodeRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_SET_R6_WORKMODE));
    }

    int UHFJump2BootRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_JUMP_BOOT));
    }

    int UHFStartUpdateRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_START_UPDATE));
    }

    int UHFUpdatingRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_UPDATING));
    }

    int UHFStopUpdateRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_STOP_UPDATE));
    }

    int UHFBTDeleteAllTagToFlashRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_FLASH_DELETE_ALL));
    }

    /** The number of tags kept in the flash, -1 on failure. */
    int UHFBTGetAllTagNumFromFlashRecvData(byte[] in, int len) {
        byte[] r = reply(in, len, CMD_FLASH_COUNT);
        // The count is the 16-bit big-endian word after the status; 00 2A gives 42.
        return r == null || r[0] != 0 ? -1 : (r[1] & 0xFF) << 8 | (r[2] & 0xFF);
    }

    byte[] UHFBTGetTagDataFromFlashRecvData(byte[] in, int len) {
        return withLen(reply(in, len, CMD_FLASH_GET_TAG));
    }

    int UHFBTSetBeepRecvData(byte[] in, int len) {
        return status(reply(in, len, CMD_SCANNER));
    }

    /** The barcode the scanner read, or null. */
    byte[] UHFBTOpen2DRecvData(byte[] in, int len) {
        byte[] r = reply(in, len, CMD_SCANNER);
        // r[1] is the scanner sub-command byte, so the barcode starts at r[2]; an error status or
        // bad frame gives null.
        return r == null || r[0] != 0 ? null : Arrays.copyOfRange(r, 2, r.length);
    }

    /** The battery level in percent, -1 on failure. */
    int UHFBTGetPowerValueRecvData(byte[] in, int len) {
        byte[] r = reply(in, len, CMD_SCANNER);
        // The percent byte follows the status and sub-command bytes.
        return r == null || r[0] != 0 ? -1 : r[2] & 0xFF;
    }

    byte[] UHFReadDataRecvData(byte[] in, int len) {
        return withLen(reply(in, len, CMD_READ));
    }

    byte[] UHFGetPowerRecvData(byte[] in, int len) {
        return withLen(reply(in, len, CMD_GET_POWER));
    }

    byte[] UHFGetRegionRecvData(byte[] in, int len) {
        return withLen(reply(in, len, CMD_GET_REGION));
    }

    byte[] UHFGetProtocolTypeRecvData(byte[] in, int len) {
        return withLen(reply(in, len, CMD_GET_PROTOCOL));
    }

    byte[] UHFGetCWRecvData(byte[] in, int len) {
        return withLen(reply(in, len, CMD_GET_CW));
    }

    /** {status, high, low} of the temperature in hundredths of a degree. */
    byte[] UHFGetTemperatureRecvData(byte[] in, int len) {
        byte[] r = reply(in, len, CMD_TEMPERATURE);
        // Returned as {status, data} without the n byte, unlike the other getters.
        return r == null ? new byte[]{NO_REPLY} : r;
    }

    byte[] UHFGetSoftwareVersionRecvData(byte[] in, int len) {
        return withLen(reply(in, len, CMD_VERSION));
    }

    byte[] UHFGetGen2RecvData(byte[] in, int len) {
        return withLen(reply(in, len, CMD_GET_GEN2));
    }

    byte[] UHFGetEPCTIDModeRecvData(byte[] in, int len) {
        return withLen(reply(in, len, CMD_GET_EPC_MODE));
    }

    /**
     * {status, n, record}: the reader's tag record (UII length, PC+EPC, TID length, TID(+USER),
     * RSSI, antenna) as PC+EPC, TID(+USER) and RSSI.
     */
    byte[] UHFInventorySingleRecvData(byte[] in, int len) {
        byte[] r = reply(in, len, CMD_INVENTORY_SINGLE);
        if (r == null || r[0] != 0) {
            // Failures keep the {status, n, data} or {0xFF} shape.
            return withLen(r);
        }
        // Example: uii 14 and tid 12 take PC+EPC from r[2..16), skip the TID length at r[16], and
        // take r[17..31), which is 12 TID bytes plus 2 RSSI bytes; the antenna byte after them is
        // dropped.
        int uii = r[1] & 0xFF;
        int tid = r[2 + uii] & 0xFF;
        return withLen(concat(new byte[]{0}, Arrays.copyOfRange(r, 2, 2 + uii), Arrays.copyOfRange(r, 3 + uii, 5 + uii + tid)));
    }

    /**
     * {status, n, reads (2), count, then length and record per tag}, with two spare bytes after
     * it that parseReadTagDataEPC_TID_USER asks for.
     */
    byte[] UHFGetTagsDataRecvData(byte[] in, int len) {
        byte[] r = withLen(reply(in, len, CMD_GET_TAGS_DATA));
        // Arrays.copyOf appends two zero bytes; a failed reply becomes {0xFF, 0, 0}.
        return Arrays.copyOf(r, r.length + 2);
    }
}
