/*
 * Runs the program end to end. Each test starts a ReaderStub on a free port with the tags from the
 * file, opens a real UHFDemo and works it only through its fields, typing, selecting and clicking
 * on the Swing event thread. Private components are reached by name through reflection, and
 * message() finds, reads and closes the message boxes the program opens. Results are checked in
 * the window, in the reader's stored settings and in UHFDemo's static fields. Those static fields
 * outlive a single test, so each test leaves rs in Chinese and closes the window, which
 * disconnects.
 */
package com.cw.uhf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uhfstub.ReaderStub;

/**
 * The program's jobs, clicked through the real window against the reader stand-in (needs a
 * display: run under xvfb-run).
 */
public class UHFDemoTest {
    private ReaderStub reader;
    private int port;
    private UHFDemo demo;
    private Object inventory, config, info;

    @Before
    public void open() throws Exception {
        reader = new ReaderStub("../stubs/tags.txt");
        // Port 0 lets the ReaderStub pick a free port, which it returns; connect() types that port
        // into the window.
        port = reader.start(0);
        // The window is built and shown on the event thread, the same way main does it.
        demo = onEdt(new Callable<UHFDemo>() {
            public UHFDemo call() {
                UHFDemo d = new UHFDemo();
                d.setVisible(true);
                return d;
            }
        });
        // The page objects are fetched once; the helpers below look up their parts by field name.
        inventory = get(demo, "inventoryContainer");
        config = get(demo, "configContainer");
        info = get(demo, "infoContainer");
    }

    @After
    public void close() throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                // Sending WINDOW_CLOSING runs the window's own close path, which disconnects the
                // reader, before the ReaderStub is stopped.
                demo.dispatchEvent(new java.awt.event.WindowEvent(demo, java.awt.event.WindowEvent.WINDOW_CLOSING));
                return null;
            }
        });
        reader.stop();
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        // FutureTask carries the result, or a thrown exception wrapped in ExecutionException, back
        // from the event thread.
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object owner, String name) throws Exception {
        // Walks up the class chain because many fields are declared in a superclass; buttonSet of
        // the inventory page, for example, is declared in BaseContainer.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Works for buttons and labels only; any other field fails with a ClassCastException.
     */
    private static String text(Object owner, String name) throws Exception {
        Object c = get(owner, name);
        return c instanceof AbstractButton ? ((AbstractButton) c).getText() : ((JLabel) c).getText();
    }

    private static void type(Object owner, String name, final String text) throws Exception {
        // The text is set on the event thread, and invokeAndWait returns only after it is in the
        // field.
        final JTextField field = get(owner, name);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.setText(text);
            }
        });
    }

    private static void select(Object owner, String name, final int index) throws Exception {
        // setSelectedIndex fires the item listeners, so selecting a language here relabels the
        // window just as a user's choice would.
        final JComboBox box = get(owner, name);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                box.setSelectedIndex(index);
            }
        });
    }

    /**
     * Clicks as a user does: the panels listen for MOUSE_CLICKED. Returns once it was handled,
     * along with what the click left on the event queue.
     */
    private static void click(Object owner, String name) throws Exception {
        final Component c = get(owner, name);
        // The click is posted with invokeLater rather than run with invokeAndWait. A handler that
        // opens a modal message box does not return until the box is closed, and only message(),
        // called after click returns, closes it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
            }
        });
        // Two empty tasks are used. The first runs once the click has been handled or has opened a
        // box, whose own event loop still runs queued tasks. The second waits for the tasks the
        // click itself queued.
        for (int i = 0; i < 2; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /** The message of the dialog now open, which is then closed. */
    private static String message() throws Exception {
        // Polls up to 100 times at 50 ms, five seconds in all, for a showing dialog.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = find(w);
                    // Disposing the box lets the program's showMessageDialog call return, so its
                    // handler carries on.
                    w.dispose();
                    return pane.getMessage().toString();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message");
    }

    private static JOptionPane find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane) {
                return (JOptionPane) child;
            }
            // Searches depth first through nested containers, because the option pane sits inside
            // the dialog's root pane.
            if (child instanceof Container && find((Container) child) != null) {
                return find((Container) child);
            }
        }
        return null;
    }

    private static String rs(String key) {
        // Expected texts come from the same bundle the program uses, so the checks hold in either
        // language.
        return UHFDemo.rs.getString(key);
    }

    private void connect() throws Exception {
        type(demo, "textFieldPort", String.valueOf(port));
        click(demo, "buttonConnect");
    }

    private JTable table() throws Exception {
        return get(inventory, "jTable");
    }

    /** Waits until the table shows this many rows, the last read this many times. */
    private void waitForRows(final int rows, final int count) throws Exception {
        Callable<Boolean> shown = new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Read on the event thread; column 3 of the last row holds that tag's read count.
                return table().getRowCount() == rows && (Integer) table().getValueAt(rows - 1, 3) >= count;
            }
        };
        // Gives up after five seconds without failing; the asserts that follow report a miss.
        for (int i = 0; i < 100 && !onEdt(shown); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void startOpensTheWindowWithTheBarsAndTheInventoryPage() throws Exception {
        assertTrue(demo.isShowing());
        assertEquals("127.0.0.1", ((JTextField) get(demo, "textFieldIP")).getText());
        assertEquals("连接", text(demo, "buttonConnect"));
        assertFalse(((Component) get(demo, "buttonDisconnect")).isEnabled());
        assertEquals("盘点", text(demo, "buttonInventory"));
        assertEquals("配置", text(demo, "buttonConfig"));
        assertEquals("信息", text(demo, "buttonInfo"));
        assertEquals(2, ((JComboBox) get(demo, "comboBoxLanguage")).getItemCount());
        assertTrue(((Component) inventory).isVisible());
        assertFalse(((Component) config).isVisible());
        assertFalse(((Component) get(inventory, "buttonStart")).isEnabled());
    }

    @Test
    public void connectChecksTheFieldsAndDisconnectFreesTheReader() throws Exception {
        // Each bad field gets its own message, in the order connect() checks them.
        type(demo, "textFieldIP", "");
        click(demo, "buttonConnect");
        assertEquals(rs("msg_ip_cannot_be_null"), message());
        // 300 lies outside 0 to 255, so isIPAddress rejects the address.
        type(demo, "textFieldIP", "127.0.0.300");
        click(demo, "buttonConnect");
        assertEquals(rs("msg_ip_is_incorrect"), message());
        type(demo, "textFieldIP", "127.0.0.1");
        type(demo, "textFieldPort", "");
        click(demo, "buttonConnect");
        assertEquals(rs("msg_port_cannot_be_null"), message());
        // Takes a port that was free and closes it again, so nothing listens there and the connect
        // fails.
        ServerSocket free = new ServerSocket(0);
        type(demo, "textFieldPort", String.valueOf(free.getLocalPort()));
        free.close();
        click(demo, "buttonConnect");
        assertEquals(rs("msg_connect_fail"), message());

        connect();
        assertFalse(((Component) get(demo, "buttonConnect")).isEnabled());
        assertTrue(((Component) get(inventory, "buttonStart")).isEnabled());
        // mVersion holds the version the ReaderStub reports.
        assertEquals("SIM-UHF V1.2.0", UHFDemo.mVersion);
        click(demo, "buttonDisconnect");
        assertTrue(((Component) get(demo, "buttonConnect")).isEnabled());
        assertFalse(((Component) get(inventory, "buttonStart")).isEnabled());
        // The freed reader answers getPower with -1.
        assertEquals(-1, UHFDemo.uhfReader.getPower());
    }

    @Test
    public void inventoryListsTheTagsWithRisingCountsUntilStoppedAndCleared() throws Exception {
        connect();
        click(inventory, "buttonStart");
        assertEquals(rs("stop"), text(inventory, "buttonStart"));
        // While inventory runs, the page buttons are locked.
        assertFalse(((Component) get(demo, "buttonConfig")).isEnabled());
        // First waits for all three tags, with the last one read at least three times. Then it
        // waits until the last count is three past the first row's recorded count, so reading has
        // clearly gone on before it stops.
        waitForRows(3, 3);
        int first = (Integer) table().getValueAt(0, 3);
        waitForRows(3, first + 3);
        // Start and stop are the same button, and its text switches between the start and stop
        // strings.
        click(inventory, "buttonStart");
        assertEquals(rs("start"), text(inventory, "buttonStart"));
        assertTrue(((Component) get(demo, "buttonConfig")).isEnabled());
        assertEquals(3, table().getRowCount());
        assertEquals(reader.tags().get(0).epc(), table().getValueAt(0, 1));
        assertTrue((Integer) table().getValueAt(0, 3) > first);
        // The tag label counts rows, the total label counts reads, and the time label ends in
        // seconds.
        assertEquals("3", text(inventory, "labelTagCount"));
        assertTrue(Integer.parseInt(text(inventory, "labelTotalCount")) >= 9);
        assertTrue(text(inventory, "labelTime").endsWith(" s"));

        // Clear empties the table and sets the total back to 0.
        click(inventory, "buttonClear");
        assertEquals(0, table().getRowCount());
        assertEquals("0", text(inventory, "labelTotalCount"));

        // Reads change the list and the counts on the event thread only, not under a task of it,
        // such as a Clear, while the reading thread goes on: from one shown count to the end of
        // the task queued when it was shown, the count stays.
        final JLabel total = get(inventory, "labelTotalCount");
        final AtomicInteger checks = new AtomicInteger(), changed = new AtomicInteger();
        // On each change of the total label, a task is queued behind it on the event thread. That
        // task sleeps 100 ms and then compares the page's totalCount field with the number that
        // was shown.
        PropertyChangeListener afterEachShownRead = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                final int shown = Integer.parseInt((String) e.getNewValue());
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(100);
                            if ((Integer) get(inventory, "totalCount") != shown) {
                                changed.incrementAndGet();
                            }
                        } catch (Exception e) {
                            throw new AssertionError(e);
                        }
                        checks.incrementAndGet();
                    }
                });
            }
        };
        total.addPropertyChangeListener("text", afterEachShownRead);
        click(inventory, "buttonStart");
        // Waits up to five seconds for five such checks while reading runs.
        for (int i = 0; i < 100 && checks.get() < 5; i++) {
            Thread.sleep(50);
        }
        // The listener is removed before stopping, so no check is queued after reading ends.
        total.removePropertyChangeListener(afterEachShownRead);
        click(inventory, "buttonStart");
        assertTrue(checks.get() >= 5);
        assertEquals(0, changed.get());
    }

    @Test
    public void filterRowLimitsInventoryToMatchingTagsUntilReset() throws Exception {
        connect();
        String epc2 = reader.tags().get(1).epc();
        // Filters on the default EPC bank, from the default start bit 32 over 96 bits, with the
        // second tag's EPC as data.
        type(inventory, "textFieldLength", "96");
        type(inventory, "textFieldData", epc2);
        click(inventory, "buttonSet");
        assertEquals(rs("msg_set_filter_succ"), message());
        click(inventory, "buttonStart");
        waitForRows(1, 3);
        // Leaves extra time in which a tag that slipped past the filter would show up as a second
        // row.
        Thread.sleep(300);
        click(inventory, "buttonStart");
        assertEquals(1, table().getRowCount());
        assertEquals(epc2, table().getValueAt(0, 1));

        // XYZ is not hex, so Set fails without reaching the reader.
        type(inventory, "textFieldData", "XYZ");
        click(inventory, "buttonSet");
        assertEquals(rs("msg_set_filter_fail"), message());
        click(inventory, "buttonReset");
        assertEquals(rs("msg_reset_filter_succ"), message());
        // Clear comes before restarting, so the three rows below come from reads without a filter.
        click(inventory, "buttonClear");
        click(inventory, "buttonStart");
        waitForRows(3, 1);
        click(inventory, "buttonStart");
        assertEquals(3, table().getRowCount());
    }

    /**
     * Connects first, since setConnected is what enables the config buttons, then shows the config
     * page in place of inventory.
     */
    private void showConfig() throws Exception {
        connect();
        click(demo, "buttonConfig");
        assertTrue(((Component) config).isVisible());
        assertFalse(((Component) inventory).isVisible());
    }

    @Test
    public void powerIsSetInTheReaderAndReadBack() throws Exception {
        showConfig();
        // Index 0 of the power list is refused with a message asking for a power first.
        select(config, "comboBoxPower", 0);
        click(config, "btnSetPower");
        assertEquals(rs("msg_please_select_the_power_first"), message());
        // Index 16 is stored in the reader as power 20.
        select(config, "comboBoxPower", 16);
        click(config, "btnSetPower");
        assertEquals(rs("msg_set_power_succ"), message());
        assertArrayEquals(new byte[]{20}, reader.setting("power"));
        // The list is moved off that entry first, so Get has to put 20 back.
        select(config, "comboBoxPower", 0);
        click(config, "btnGetPower");
        assertEquals("20", ((JComboBox) get(config, "comboBoxPower")).getSelectedItem());
    }

    @Test
    public void frequencyBandIsSetInTheReaderAndReadBack() throws Exception {
        showConfig();
        // Index 4 is stored as region code 4 and reads back as the USA entry.
        select(config, "comboBoxFre", 4);
        click(config, "btnSetFre");
        assertEquals(rs("msg_set_frequency_succ"), message());
        assertArrayEquals(new byte[]{4}, reader.setting("region"));
        select(config, "comboBoxFre", 0);
        click(config, "btnGetFre");
        assertEquals(rs("USA"), ((JComboBox) get(config, "comboBoxFre")).getSelectedItem());
    }

    @Test
    public void protocolIsSetInTheReaderAndReadBack() throws Exception {
        showConfig();
        // the reader starts in ISO18000-6C, code 3
        assertEquals("ISO18000-6C", ((JComboBox) get(config, "comboBoxProtocol")).getSelectedItem());
        // Index 1 is stored as protocol code 0 and reads back as ISO18000-6B.
        select(config, "comboBoxProtocol", 1);
        click(config, "btnSetProtocol");
        assertEquals(rs("msg_set_protocol_succ"), message());
        assertArrayEquals(new byte[]{0}, reader.setting("protocol"));
        select(config, "comboBoxProtocol", 0);
        click(config, "btnGetProtocol");
        assertEquals(rs("msg_get_protocol_succ"), message());
        assertEquals("ISO18000-6B", ((JComboBox) get(config, "comboBoxProtocol")).getSelectedItem());
    }

    @Test
    public void beepIsOpenedAndClosedInTheReader() throws Exception {
        showConfig();
        ((AbstractButton) get(config, "rdbtnClose")).setSelected(true);
        // The radio button selected just above is what Set sends, and Close is stored as 0.
        click(config, "btnSetBeep");
        assertEquals(rs("msg_close_beep_succ"), message());
        assertArrayEquals(new byte[]{0}, reader.setting("beep"));
        ((AbstractButton) get(config, "rdbtnOpen")).setSelected(true);
        // Open was selected just above, so Close being selected after Get shows the value came
        // from the reader.
        click(config, "btnGetBeep");
        assertTrue(((AbstractButton) get(config, "rdbtnClose")).isSelected());
        // Set now sends the Close that Get reselected.
        click(config, "btnSetBeep");
        assertEquals(rs("msg_close_beep_succ"), message());
    }

    @Test
    public void ipAndPortAreCheckedSetAndReadBack() throws Exception {
        showConfig();
        // The page reports an empty IP and, next, a port that is not a number.
        type(config, "textFieldIP", "");
        click(config, "btnSetIPAndPort");
        assertEquals(rs("msg_ip_cannot_be_null"), message());
        type(config, "textFieldIP", "127.0.0.1");
        type(config, "textFieldPort", "port");
        click(config, "btnSetIPAndPort");
        assertEquals(rs("msg_port_is_incorrect"), message());
        type(config, "textFieldPort", "8200");
        click(config, "btnSetIPAndPort");
        assertEquals(rs("msg_set_ip_port_succ"), message());
        // The four IP bytes come first, then port 8200, which is 0x2008, high byte first.
        assertArrayEquals(new byte[]{127, 0, 0, 1, 0x20, 0x08}, reader.setting("ip"));
        // The port field is emptied so that Get must fill it from the reader.
        type(config, "textFieldPort", "");
        click(config, "btnGetIPAndPort");
        assertEquals(rs("msg_get_ip_port_succ"), message());
        assertEquals("8200", ((JTextField) get(config, "textFieldPort")).getText());
    }

    @Test
    public void softResetRestartsTheReaderAndTheWindowDisconnects() throws Exception {
        showConfig();
        // Power is first set to 20, so reading 30 after the reset shows the reset changed the
        // stored power.
        select(config, "comboBoxPower", 16);
        click(config, "btnSetPower");
        message();
        click(config, "btnResetSoft");
        assertEquals(rs("msg_reset_succ"), message());
        assertArrayEquals(new byte[]{30}, reader.setting("power"));
        // A successful reset makes the window disconnect, so Connect is back on and the config
        // buttons are off.
        assertTrue(((Component) get(demo, "buttonConnect")).isEnabled());
        assertFalse(((Component) get(config, "btnSetPower")).isEnabled());
    }

    @Test
    public void infoShowsTheReadersVersion() throws Exception {
        connect();
        // The info label is the version string formatted with the version read at connect.
        click(demo, "buttonInfo");
        assertTrue(((Component) info).isVisible());
        assertEquals(String.format(rs("version"), "SIM-UHF V1.2.0"), text(info, "labelInfo"));
    }

    @Test
    public void languageChoiceRelabelsEveryPanel() throws Exception {
        connect();
        // Index 1 picks English.
        select(demo, "comboBoxLanguage", 1);
        try {
            assertEquals("UHF Reader", demo.getTitle());
            assertEquals("Disconnect", text(demo, "buttonDisconnect"));
            assertEquals("Start", text(inventory, "buttonStart"));
            assertEquals("Set", text(inventory, "buttonSet"));
            assertEquals("Power:", text(config, "powerLabel"));
            assertEquals("USA (902~928MHz)", ((JComboBox) get(config, "comboBoxFre")).getItemAt(4));
            assertEquals("Version: SIM-UHF V1.2.0", text(info, "labelInfo"));
        } finally {
            select(demo, "comboBoxLanguage", 0);
        }
        // Switching back relabels the pages again.
        assertEquals("开始", text(inventory, "buttonStart"));
        assertEquals("输出功率：", text(config, "powerLabel"));
    }
}
