/*
 * Runs a TCP server on the loopback address. A background thread accepts one socket at a time and
 * passes it to serve, which splits the incoming bytes into frames with readFrame. It dispatches
 * each command byte through handle and writes the reply with send. Settings are kept as raw byte
 * arrays keyed by name, and each SET command stores its data, minus any skipped leading bytes, for
 * the matching GET to return. Each read of a tag, whether from a single inventory or from the
 * pushing inventory thread, also records the tag for the next "get tags data" reply and adds its
 * EPC to the flash list if that EPC is not there yet. The inventory thread holds the same monitor
 * as handle and send, so it and the command replies never write to the socket at once. A soft
 * reset reloads the tags file and the default settings only after its reply has gone out, and then
 * closes the link.
 */
package uhfstub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the UHF reader device; it is not part of the product. It listens on 127.0.0.1 and
 * answers the reader's frames (A5 5A, total length, command, data, XOR check, 0D 0A; a reply puts
 * a status byte before its data) from a map of settings and the tags of a tags file. There is no
 * radio: every tag of the file is in the field until it is killed.
 * <p>
 * Run: {@code java -cp stubs/target/classes uhfstub.ReaderStub [port] [tags file]}. The readings a
 * device has of its own (version, temperature, battery, barcode) come from reader.properties next
 * to the tags file.
 */
public class ReaderStub {
    static final int VERSION = 0x01, TEMPERATURE = 0x02, SOFT_RESET = 0x03, SET_IP = 0x04, GET_IP = 0x05;
    static final int SET_POWER = 0x10, GET_POWER = 0x11, SET_REGION = 0x12, GET_REGION = 0x13;
    static final int SET_PROTOCOL = 0x14, GET_PROTOCOL = 0x15, SET_RF_LINK = 0x16, GET_RF_LINK = 0x17;
    static final int SET_FRE_HOP = 0x18, SET_FAST_ID = 0x19, SET_TAG_FOCUS = 0x1A;
    static final int SET_EPC_MODE = 0x1B, GET_EPC_MODE = 0x1C, SET_GEN2 = 0x1D, GET_GEN2 = 0x1E;
    static final int SET_PWM = 0x1F, GET_PWM = 0x20, SET_QT = 0x21, GET_QT = 0x22, SET_CW = 0x23, GET_CW = 0x24;
    static final int SET_BEEP = 0x25, GET_BEEP = 0x26, SET_R6_WORKMODE = 0x27;
    static final int START_INVENTORY = 0x30, STOP_INVENTORY = 0x31, INVENTORY_SINGLE = 0x32, GET_TAGS_DATA = 0x33, TAG = 0x34;
    static final int READ = 0x40, WRITE = 0x41, BLOCK_WRITE = 0x42, ERASE = 0x43, LOCK = 0x44, KILL = 0x45;
    static final int GB_LOCK = 0x46, BLOCK_PERMALOCK = 0x47, SET_FILTER = 0x48;
    static final int JUMP_BOOT = 0x50, START_UPDATE = 0x51, UPDATING = 0x52, STOP_UPDATE = 0x53;
    static final int FLASH_DELETE_ALL = 0x60, FLASH_COUNT = 0x61, FLASH_GET_TAG = 0x62, SCANNER = 0xE4;

    static final int OK = 0, FAIL = 1, NO_TAG = 2, PASSWORD = 3, OVERRUN = 4, UNKNOWN = 5;

    /** One tag: its four memory banks (reserved, EPC, TID, USER) and the locks put on them. */
    public static class Tag {
        final byte[][] banks = new byte[4][];
        /** Lock of the kill password, access password, EPC, TID and USER, in that order. */
        final boolean[] locked = new boolean[5];
        final byte[][] permalock = new byte[4][];
        boolean killed;

        Tag(byte[] epc, byte[] tid, byte[] user) {
            banks[0] = new byte[8];
            banks[1] = new byte[4 + epc.length];
            banks[1][2] = (byte) ((epc.length / 2) << 3);
            System.arraycopy(epc, 0, banks[1], 4, epc.length);
            banks[2] = tid;
            banks[3] = user;
        }

        public String epc() {
            return hex(epcBytes());
        }

        byte[] pc() {
            return Arrays.copyOfRange(banks[1], 2, 4);
        }

        byte[] epcBytes() {
            int words = (banks[1][2] & 0xFF) >> 3;
            return Arrays.copyOfRange(banks[1], 4, Math.min(banks[1].length, 4 + words * 2));
        }

        public String bank(int bank) {
            return hex(banks[bank]);
        }

        public boolean isKilled() {
            return killed;
        }

        boolean bankLocked(int bank) {
            boolean byLock = bank == 0 ? locked[0] || locked[1] : locked[bank + 1];
            return byLock || permalock[bank] != null;
        }
    }

    private final File tagsFile;
    private final Properties readings = new Properties();
    private final Map<String, byte[]> settings = new HashMap<String, byte[]>();
    private List<Tag> tags;
    /** The filter set by SET_FILTER: bank, start bit, bit count, data. A bit count of 0 lifts it. */
    private int filterBank, filterPtr, filterCnt;
    private byte[] filterData = new byte[0];
    private final Map<String, Tag> readSinceAsk = new LinkedHashMap<String, Tag>();
    private final List<byte[]> flash = new ArrayList<byte[]>();
    private String update = "idle";
    private int firmwareBytes;
    private volatile boolean inventory;
    private ServerSocket server;
    private Socket client;
    private OutputStream out;

    public ReaderStub(String tagsPath) throws IOException {
        tagsFile = new File(tagsPath);
        File props = new File(tagsFile.getAbsoluteFile().getParentFile(), "reader.properties");
        InputStream in = new FileInputStream(props);
        try {
            readings.load(in);
        } finally {
            in.close();
        }
        reset();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        ReaderStub stub = new ReaderStub(args.length > 1 ? args[1] : "stubs/tags.txt");
        System.out.println("reader stand-in on 127.0.0.1:" + stub.start(port) + ", tags " + stub.tags().size());
    }

    /** Loads the tags and the default settings, as a reader does when it starts. */
    final synchronized void reset() throws IOException {
        tags = new ArrayList<Tag>();
        for (String line : Files.readAllLines(tagsFile.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) {
                continue;
            }
            tags.add(new Tag(bytes(f[0]), bytes(f[1]), f.length > 2 ? bytes(f[2]) : new byte[0]));
        }
        settings.clear();
        settings.put("power", new byte[]{30});
        settings.put("region", new byte[]{1});
        settings.put("protocol", new byte[]{3});
        settings.put("rfLink", new byte[]{1});
        settings.put("epcMode", new byte[]{0, 0, 0});
        settings.put("gen2", new byte[14]);
        settings.put("pwm", new byte[]{0x03, (byte) 0xE8, 0, 0});
        settings.put("qt", new byte[]{0});
        settings.put("cw", new byte[]{0});
        settings.put("beep", new byte[]{1});
        int port = server == null ? 8888 : server.getLocalPort();
        settings.put("ip", new byte[]{127, 0, 0, 1, (byte) (port >> 8), (byte) port});
        filterCnt = 0;
        readSinceAsk.clear();
        flash.clear();
        update = "idle";
        inventory = false;
    }

    /** Listens on 127.0.0.1 (port 0 takes a free one) and serves one link at a time. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        settings.get("ip")[4] = (byte) (server.getLocalPort() >> 8);
        settings.get("ip")[5] = (byte) server.getLocalPort();
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        serve(server.accept());
                    } catch (IOException e) {
                        // the link closed; wait for the next one
                    }
                }
            }
        }, "reader-stand-in");
        t.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        if (client != null) {
            client.close();
        }
    }

    public synchronized byte[] setting(String name) {
        return settings.get(name);
    }

    public synchronized List<Tag> tags() {
        return new ArrayList<Tag>(tags);
    }

    public synchronized int firmwareBytes() {
        return firmwareBytes;
    }

    private void serve(Socket s) throws IOException {
        client = s;
        InputStream in = s.getInputStream();
        synchronized (this) {
            out = s.getOutputStream();
        }
        try {
            byte[] f;
            while ((f = readFrame(in)) != null) {
                int cmd = f[4] & 0xFF;
                byte[] reply;
                try {
                    reply = handle(cmd, Arrays.copyOfRange(f, 5, f.length - 3));
                } catch (RuntimeException e) {
                    reply = status(FAIL); // a frame too short for its command
                }
                send(cmd, reply);
                if (cmd == SOFT_RESET) {
                    reset();
                    break;
                }
            }
        } finally {
            inventory = false;
            s.close();
        }
    }

    static byte[] readFrame(InputStream in) throws IOException {
        int b, prev = 0;
        while ((b = in.read()) >= 0 && !(prev == 0xA5 && b == 0x5A)) {
            prev = b;
        }
        if (b < 0) {
            return null;
        }
        byte[] head = new byte[2];
        if (!readFully(in, head, 0)) {
            return null;
        }
        int len = (head[0] & 0xFF) << 8 | (head[1] & 0xFF);
        byte[] f = new byte[Math.max(len, 8)];
        f[0] = (byte) 0xA5;
        f[1] = 0x5A;
        f[2] = head[0];
        f[3] = head[1];
        return readFully(in, f, 4) ? f : null;
    }

    private static boolean readFully(InputStream in, byte[] b, int from) throws IOException {
        for (int n = from; n < b.length; ) {
            int r = in.read(b, n, b.length - n);
            if (r < 0) {
                return false;
            }
            n += r;
        }
        return true;
    }

    /** Sends a reply: the command, the status in reply[0], then the data. */
    private synchronized void send(int cmd, byte[] reply) throws IOException {
        int len = reply.length + 8;
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0xA5);
        f.write(0x5A);
        f.write(len >> 8);
        f.write(len);
        f.write(cmd);
        f.write(reply);
        byte chk = 0;
        byte[] b = f.toByteArray();
        for (int i = 2; i < b.length; i++) {
            chk ^= b[i];
        }
        f.write(chk);
        f.write(0x0D);
        f.write(0x0A);
        out.write(f.toByteArray());
        out.flush();
    }

    private static byte[] status(int status, byte... data) {
        byte[] r = new byte[data.length + 1];
        r[0] = (byte) status;
        System.arraycopy(data, 0, r, 1, data.length);
        return r;
    }

    private byte[] set(String name, byte[] data, int skip) {
        settings.put(name, Arrays.copyOfRange(data, skip, data.length));
        return status(OK);
    }

    synchronized byte[] handle(int cmd, byte[] d) throws IOException {
        switch (cmd) {
            case VERSION: return status(OK, readings.getProperty("version").getBytes(StandardCharsets.UTF_8));
            case TEMPERATURE: return status(OK, word(Integer.parseInt(readings.getProperty("temperature"))));
            case SOFT_RESET: return status(OK);
            case SET_IP: return set("ip", d, 0);
            case SET_POWER: return set("power", d, 1);
            case SET_REGION: return set("region", d, 1);
            case SET_PROTOCOL: return set("protocol", d, 0);
            case SET_RF_LINK: return set("rfLink", d, 0);
            case SET_FRE_HOP: return set("freHop", d, 0);
            case SET_FAST_ID: return set("fastId", d, 0);
            case SET_TAG_FOCUS: return set("tagFocus", d, 0);
            case SET_EPC_MODE: return set("epcMode", d, 1);
            case SET_GEN2: return set("gen2", d, 0);
            case SET_PWM: return set("pwm", d, 0);
            case SET_QT: return set("qt", d, 0);
            case SET_CW: return set("cw", d, 0);
            case SET_BEEP: return set("beep", d, 0);
            case SET_R6_WORKMODE: return set("r6WorkMode", d, 0);
            case GET_IP: return status(OK, settings.get("ip"));
            case GET_POWER: return status(OK, settings.get("power"));
            case GET_REGION: return status(OK, settings.get("region"));
            case GET_PROTOCOL: return status(OK, settings.get("protocol"));
            case GET_RF_LINK: return status(OK, settings.get("rfLink"));
            case GET_EPC_MODE: return status(OK, settings.get("epcMode"));
            case GET_GEN2: return status(OK, settings.get("gen2"));
            case GET_PWM: return status(OK, settings.get("pwm"));
            case GET_QT: return status(OK, settings.get("qt"));
            case GET_CW: return status(OK, settings.get("cw"));
            case GET_BEEP: return status(OK, settings.get("beep"));
            case SET_FILTER:
                filterBank = d[1];
                filterPtr = u16(d, 2);
                filterCnt = u16(d, 4);
                filterData = Arrays.copyOfRange(d, 6, d.length);
                return status(OK);
            case START_INVENTORY: startInventory(); return status(OK);
            case STOP_INVENTORY: inventory = false; return status(OK);
            case INVENTORY_SINGLE: {
                List<Tag> seen = field(null, 0);
                return seen.isEmpty() ? status(NO_TAG) : status(OK, read(seen.get(0)));
            }
            case GET_TAGS_DATA: return tagsData();
            case SCANNER: return scanner(d);
            case FLASH_DELETE_ALL: flash.clear(); return status(OK);
            case FLASH_COUNT: return status(OK, word(flash.size()));
            case FLASH_GET_TAG: return flash.isEmpty() ? status(NO_TAG) : status(OK, flash.remove(0));
            case JUMP_BOOT: update = "boot"; return status(OK);
            case START_UPDATE: return step("boot", "updating");
            case UPDATING:
                if (update.equals("updating")) {
                    firmwareBytes += d.length;
                }
                return step("updating", "updating");
            case STOP_UPDATE: return step("updating", "idle");
            default:
                return cmd >= READ && cmd <= BLOCK_PERMALOCK ? tagOperation(cmd, d) : status(UNKNOWN);
        }
    }

    private byte[] step(String from, String to) {
        if (!update.equals(from)) {
            return status(FAIL);
        }
        if (to.equals("updating") && from.equals("boot")) {
            firmwareBytes = 0;
        }
        update = to;
        return status(OK);
    }

    private byte[] scanner(byte[] d) {
        switch (d[0]) {
            case 1: return status(OK, (byte) 1, (byte) Integer.parseInt(readings.getProperty("battery")));
            case 2: return status(OK, concat(new byte[]{2}, readings.getProperty("barcode").getBytes(StandardCharsets.US_ASCII)));
            case 3: set("beep", d, 1); return status(OK, (byte) 3);
            default: return status(UNKNOWN);
        }
    }

    /** Pushes one TAG frame for every tag in the field, round after round, until stopped. */
    private void startInventory() {
        inventory = true;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    while (inventory) {
                        synchronized (ReaderStub.this) {
                            for (Tag tag : field(null, 0)) {
                                if (inventory) {
                                    send(TAG, status(OK, read(tag)));
                                }
                            }
                        }
                        Thread.sleep(50);
                    }
                } catch (Exception e) {
                    inventory = false;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * What the reader reports of a tag it reads, as the EPC/TID mode asks: UII length, PC, EPC,
     * TID(+USER) length, TID(+USER), RSSI (high, low) and antenna 1 (low, high). The read is kept
     * for "get tags data" and in the flash.
     */
    private byte[] read(Tag tag) {
        readSinceAsk.put(tag.epc(), tag);
        boolean inFlash = false;
        for (byte[] e : flash) {
            inFlash |= Arrays.equals(e, tag.epcBytes());
        }
        if (!inFlash) {
            flash.add(tag.epcBytes());
        }
        byte[] uii = concat(tag.pc(), tag.epcBytes());
        byte[] tidUser = tidUser(tag);
        return concat(new byte[]{(byte) uii.length}, uii, new byte[]{(byte) tidUser.length}, tidUser, rssi(), new byte[]{1, 0});
    }

    private byte[] tidUser(Tag tag) {
        byte[] mode = settings.get("epcMode");
        if (mode[0] == 0) {
            return new byte[0];
        }
        byte[] tid = Arrays.copyOf(tag.banks[2], 12);
        if (mode[0] == 1) {
            return tid;
        }
        int from = Math.min(mode[1] * 2, tag.banks[3].length);
        return concat(tid, Arrays.copyOfRange(tag.banks[3], from, Math.min(from + mode[2] * 2, tag.banks[3].length)));
    }

    /** Signal strength falls with the power setting: power 30 gives -60.0 dBm, sent as 0xFFFF - 600. */
    private byte[] rssi() {
        return word(0xFFFF - (900 - settings.get("power")[0] * 10));
    }

    /**
     * The tags read since the last ask, each once: reads (2 bytes), count, then a length and a
     * record per tag. In EPC mode a record is the EPC; otherwise PC, EPC, TID(+USER) and RSSI.
     * One reply holds no more than 255 data bytes; the tags not sent stay for the next ask.
     */
    private byte[] tagsData() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int count = 0;
        for (Iterator<Tag> it = readSinceAsk.values().iterator(); it.hasNext(); ) {
            Tag tag = it.next();
            byte[] rec = settings.get("epcMode")[0] == 0 ? tag.epcBytes() : concat(tag.pc(), tag.epcBytes(), tidUser(tag), rssi());
            if (3 + b.size() + 1 + rec.length > 255) {
                break;
            }
            b.write(rec.length);
            b.write(rec, 0, rec.length);
            it.remove();
            count++;
        }
        return status(OK, concat(new byte[]{0, (byte) count, (byte) count}, b.toByteArray()));
    }

    /** Tags in the field that pass the reader's filter and the command's own filter. */
    private List<Tag> field(byte[] d, int at) {
        List<Tag> r = new ArrayList<Tag>();
        for (Tag tag : tags) {
            boolean own = d == null || matches(tag, d[at], u16(d, at + 1), u16(d, at + 3), Arrays.copyOfRange(d, at + 5, d.length));
            if (!tag.killed && own && matches(tag, filterBank, filterPtr, filterCnt, filterData)) {
                r.add(tag);
            }
        }
        return r;
    }

    private static boolean matches(Tag tag, int bank, int ptr, int cnt, byte[] data) {
        byte[] mem = tag.banks[bank & 3];
        for (int i = 0; i < cnt; i++) {
            int bit = ptr + i;
            if (bit / 8 >= mem.length || i / 8 >= data.length) {
                return false;
            }
            if (((mem[bit / 8] >> (7 - bit % 8)) & 1) != ((data[i / 8] >> (7 - i % 8)) & 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Read, write, erase, lock, kill and permalock: password (4), filter bank, start bit (2), bit
     * count (2), filter data, then what the command needs. They act on the first tag that matches.
     */
    private byte[] tagOperation(int cmd, byte[] d) {
        byte[] pwd = Arrays.copyOf(d, 4);
        int cnt = u16(d, 7);
        int at = 9 + (cnt + 7) / 8;
        List<Tag> seen = field(Arrays.copyOf(d, at), 4);
        if (seen.isEmpty()) {
            return status(NO_TAG);
        }
        Tag tag = seen.get(0);
        boolean access = Arrays.equals(pwd, Arrays.copyOfRange(tag.banks[0], 4, 8));
        int bank = cmd == KILL ? 0 : d[at] & 3;
        switch (cmd) {
            case READ:
            case WRITE:
            case BLOCK_WRITE:
            case ERASE: {
                if (tag.bankLocked(bank) && !access) {
                    return status(PASSWORD);
                }
                byte[] mem = tag.banks[bank];
                int from = u16(d, at + 1) * 2;
                int n = u16(d, at + 3) * 2;
                if (cmd == READ && n == 0) {
                    from = 0;
                    n = mem.length;
                }
                if (from + n > mem.length || (cmd == WRITE || cmd == BLOCK_WRITE) && d.length < at + 5 + n) {
                    return status(OVERRUN);
                }
                if (cmd == READ) {
                    return status(OK, Arrays.copyOfRange(mem, from, from + n));
                }
                byte[] src = cmd == ERASE ? new byte[n] : Arrays.copyOfRange(d, at + 5, at + 5 + n);
                System.arraycopy(src, 0, mem, from, n);
                return status(OK);
            }
            case LOCK: {
                if (!access) {
                    return status(PASSWORD);
                }
                int code = (d[at] & 0x0F) << 16 | (d[at + 1] & 0xFF) << 8 | (d[at + 2] & 0xFF);
                for (int i = 0; i < 5; i++) {
                    int shift = 8 - 2 * i;
                    if ((code >> (shift + 11) & 1) == 1) {
                        tag.locked[i] = (code >> (shift + 1) & 1) == 1;
                    }
                }
                return status(OK);
            }
            case GB_LOCK: {
                if (!access) {
                    return status(PASSWORD);
                }
                // memory 1 (kill) and 2 (access) are in the reserved bank; 3, 4, 5 are EPC, TID, USER
                int memory = d[at];
                tag.locked[Math.min(Math.max(memory - 1, 0), 4)] = d[at + 1] != 0;
                return status(OK);
            }
            case BLOCK_PERMALOCK: {
                if (!access) {
                    return status(PASSWORD);
                }
                int lockBank = d[at + 1] & 3;
                int range = d[at + 4] & 0xFF;
                if (d[at] == 0) {
                    byte[] mask = tag.permalock[lockBank];
                    return status(OK, mask == null ? new byte[range * 2] : Arrays.copyOf(mask, range * 2));
                }
                tag.permalock[lockBank] = Arrays.copyOfRange(d, at + 5, d.length);
                return status(OK);
            }
            default: { // KILL: the password is the kill password, which must not be zero
                byte[] kill = Arrays.copyOf(tag.banks[0], 4);
                if (Arrays.equals(kill, new byte[4]) || !Arrays.equals(kill, pwd)) {
                    return status(PASSWORD);
                }
                tag.killed = true;
                return status(OK);
            }
        }
    }

    private static int u16(byte[] d, int at) {
        return (d[at] & 0xFF) << 8 | (d[at + 1] & 0xFF);
    }

    private static byte[] word(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.write(p, 0, p.length);
        }
        return b.toByteArray();
    }

    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
