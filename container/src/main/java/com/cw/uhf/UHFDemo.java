/*
 * Builds the main window and owns the link to the reader. connect() checks the IP and port fields,
 * opens the shared uhfReader and stores its version, and disconnect() stops any inventory and
 * frees the reader. setConnected keeps the bar's buttons and the pages' buttons in step with the
 * link, and the inventory page's start and stop turn the other page buttons off and on. The three
 * pages share the content pane, and showContainer hides every page except the one it shows. The
 * language choice swaps the static bundle rs and relabels the bar and every page.
 */
package com.cw.uhf;

import com.cw.uhf.container.BaseContainer;
import com.cw.uhf.container.ConfigContainer;
import com.cw.uhf.container.InventoryContainer;
import com.cw.uhf.container.UHFInfoContainer;
import com.cw.uhf.util.StringUtils;
import com.rscja.deviceapi.RFIDWithUHFNetwork;

import java.awt.EventQueue;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 主窗口: the reader's IP and port with Connect and Disconnect, one button per page (inventory,
 * config, info) and the language choice above the pages.
 */
public class UHFDemo extends JFrame {
    /** The strings of the current language; Chinese until English is chosen. */
    public static ResourceBundle rs = ResourceBundle.getBundle("strings", Locale.CHINESE);
    /**
     * One reader object serves the whole program; BaseContainer and the tests reach it through
     * this static field.
     */
    public static RFIDWithUHFNetwork uhfReader = RFIDWithUHFNetwork.getInstance();
    /** The connected reader's version, "" while none is connected. */
    public static String mVersion = "";

    private JLabel labelIP;
    private JLabel labelPort;
    private JTextField textFieldIP;
    private JTextField textFieldPort;
    private JButton buttonConnect;
    private JButton buttonDisconnect;
    private JButton buttonInventory;
    private JButton buttonConfig;
    private JButton buttonInfo;
    private JLabel labelLanguage;
    private JComboBox comboBoxLanguage;
    private InventoryContainer inventoryContainer;
    private ConfigContainer configContainer;
    private UHFInfoContainer infoContainer;
    private BaseContainer[] containers;
    /**
     * True between a successful connect() and the next disconnect(); disconnect() reads it so that
     * it frees only a reader that was opened.
     */
    private boolean connected;

    /**
     * One listener serves all five buttons of the bar and picks the action by which component was
     * clicked.
     */
    private MouseAdapter mouseAdapter = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Mouse listeners still get clicks on a disabled button, so the enabled state is
            // checked here to make setEnabled(false) take effect.
            if (!e.getComponent().isEnabled()) {
                return;
            }
            if (e.getComponent() == buttonConnect) {
                connect();
            } else if (e.getComponent() == buttonDisconnect) {
                disconnect();
            } else if (e.getComponent() == buttonInventory) {
                showContainer(inventoryContainer);
            } else if (e.getComponent() == buttonConfig) {
                showContainer(configContainer);
            } else if (e.getComponent() == buttonInfo) {
                showContainer(infoContainer);
            }
        }
    };

    /**
     * Builds the window on the Swing event thread, where all of the code below runs.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new UHFDemo().setVisible(true);
            }
        });
    }

    public UHFDemo() {
        // The window is 1100 by 830 pixels, with its top-left corner at 100, 30 on the screen.
        setBounds(100, 30, 1100, 830);
        // This only disposes the window; the windowClosing listener below still runs disconnect()
        // before that.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // With a null layout every component appears only where its own setBounds call places it.
        getContentPane().setLayout(null);

        JPanel panel = new JPanel();
        panel.setLayout(null);
        panel.setBounds(12, 6, 1060, 76);
        getContentPane().add(panel);

        // These first texts are replaced from rs by updateLanguageUI at the end of the
        // constructor, all except labelIP's.
        labelIP = new JLabel("IP：");
        labelIP.setBounds(0, 5, 60, 30);
        panel.add(labelIP);
        textFieldIP = new JTextField("127.0.0.1");
        textFieldIP.setBounds(60, 5, 160, 30);
        panel.add(textFieldIP);
        labelPort = new JLabel("端口：");
        labelPort.setBounds(235, 5, 60, 30);
        panel.add(labelPort);
        textFieldPort = new JTextField("8888");
        textFieldPort.setBounds(295, 5, 80, 30);
        panel.add(textFieldPort);
        buttonConnect = new JButton("连接");
        buttonConnect.setBounds(390, 5, 110, 30);
        panel.add(buttonConnect);
        buttonDisconnect = new JButton("断开");
        buttonDisconnect.setBounds(510, 5, 130, 30);
        panel.add(buttonDisconnect);
        labelLanguage = new JLabel("语言：");
        labelLanguage.setBounds(820, 5, 90, 30);
        panel.add(labelLanguage);
        comboBoxLanguage = new JComboBox(new DefaultComboBoxModel(new String[]{"中文", "English"}));
        comboBoxLanguage.setBounds(910, 5, 150, 30);
        panel.add(comboBoxLanguage);

        buttonInventory = new JButton("盘点");
        buttonInventory.setBounds(0, 42, 150, 30);
        panel.add(buttonInventory);
        buttonConfig = new JButton("配置");
        buttonConfig.setBounds(160, 42, 150, 30);
        panel.add(buttonConfig);
        buttonInfo = new JButton("信息");
        buttonInfo.setBounds(320, 42, 150, 30);
        panel.add(buttonInfo);
        for (JButton button : new JButton[]{buttonConnect, buttonDisconnect, buttonInventory, buttonConfig, buttonInfo}) {
            button.addMouseListener(mouseAdapter);
        }

        inventoryContainer = new InventoryContainer();
        configContainer = new ConfigContainer();
        infoContainer = new UHFInfoContainer();
        // The order of this array is the order that showContainer and updateLanguageUI walk the
        // pages.
        containers = new BaseContainer[]{inventoryContainer, configContainer, infoContainer};
        for (BaseContainer container : containers) {
            getContentPane().add(container);
        }
        // Inventory is the first page shown; the other two stay hidden until their buttons are
        // clicked.
        configContainer.setVisible(false);
        infoContainer.setVisible(false);

        // While inventory runs, the page buttons and Connect are locked, so the reading page stays
        // on screen.
        inventoryContainer.setInventoryListener(new InventoryContainer.InventoryListener() {
            @Override
            public void onStart() {
                setSwitchEnabled(false);
            }

            @Override
            public void onStop() {
                setSwitchEnabled(true);
            }
        });
        configContainer.addResetSoftListener(new ConfigContainer.ResetSoftListener() {
            @Override
            public void onResetSucc() {
                // the reader restarts and drops the link
                disconnect();
            }

            // After a failed reset the link is left as it is.
            @Override
            public void onResetFail() {
            }
        });
        comboBoxLanguage.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // JComboBox also fires DESELECTED for the old item; reacting only to SELECTED
                // reloads the bundle once per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Index 0 is Chinese and index 1 is English; rs is static, so every page that
                    // reads it afterwards gets the new language.
                    rs = ResourceBundle.getBundle("strings", comboBoxLanguage.getSelectedIndex() == 0 ? Locale.CHINESE : Locale.ENGLISH);
                    updateLanguageUI();
                }
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Stops any running inventory and frees the reader before the window goes away.
                disconnect();
            }
        });
        // This must come after the pages exist, because it sets their buttons; it puts everything
        // in the disconnected state before the labels get their texts.
        setConnected(false);
        updateLanguageUI();
    }

    /**
     * The checks run in order and the first failure wins: an empty IP is reported even when the
     * port is bad too. The reader is opened only once every field has passed. A port that is not a
     * number becomes -1 through toInt and fails the range check, so "port" gives
     * msg_port_is_incorrect, while "" is caught earlier as msg_port_cannot_be_null.
     */
    private void connect() {
        String ip = textFieldIP.getText().trim();
        String port = textFieldPort.getText().trim();
        int portNumber = StringUtils.toInt(port, -1);
        String error = null;
        if (StringUtils.isEmpty(ip)) {
            error = "msg_ip_cannot_be_null";
        } else if (!StringUtils.isIPAddress(ip)) {
            error = "msg_ip_is_incorrect";
        } else if (StringUtils.isEmpty(port)) {
            error = "msg_port_cannot_be_null";
        } else if (portNumber < 0 || portNumber > 65535) {
            error = "msg_port_is_incorrect";
        } else if (!uhfReader.init(ip, portNumber)) {
            error = "msg_connect_fail";
        }
        if (error != null) {
            // error holds a bundle key and is looked up only here, so the message appears in the
            // current language; the link state stays as it was.
            JOptionPane.showMessageDialog(this, rs.getString(error), rs.getString("connect"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The version is read before setConnected, which relabels the info page.
        mVersion = uhfReader.getVersion();
        setConnected(true);
    }

    /**
     * Called by the Disconnect button, by a successful soft reset and by window closing, whether
     * or not a reader is connected.
     */
    private void disconnect() {
        // Inventory is stopped first, before the link it reads from is freed.
        inventoryContainer.stopInventory();
        // free() is called only for a link that was opened; closing the window before any connect
        // does not call it.
        if (connected) {
            uhfReader.free();
        }
        mVersion = "";
        setConnected(false);
    }

    /**
     * The one place that changes the link state: Connect and Disconnect are always kept opposite,
     * and the pages' buttons follow the link.
     */
    private void setConnected(boolean connected) {
        this.connected = connected;
        buttonConnect.setEnabled(!connected);
        buttonDisconnect.setEnabled(connected);
        inventoryContainer.setBtnsEnabled(connected);
        configContainer.setBtnsEnabled(connected);
        // Refreshes the info page after mVersion has changed.
        infoContainer.updateLanguageUI();
    }

    /** While inventory runs, no connecting and no other page. */
    private void setSwitchEnabled(boolean enabled) {
        // Re-enabling after inventory must not turn Connect back on while a reader is connected;
        // Disconnect is not touched here and stays usable during inventory.
        buttonConnect.setEnabled(enabled && !connected);
        buttonInventory.setEnabled(enabled);
        buttonConfig.setEnabled(enabled);
        buttonInfo.setEnabled(enabled);
    }

    /**
     * Hides every page except the chosen one, then shows it; clicking the page already shown
     * leaves it shown.
     */
    private void showContainer(BaseContainer shown) {
        for (BaseContainer container : containers) {
            if (container != shown) {
                container.setVisible(false);
            }
        }
        shown.setVisible(true);
    }

    /**
     * Reads every text from rs, so it runs at start and after each language change; each page then
     * relabels its own parts.
     */
    private void updateLanguageUI() {
        setTitle(rs.getString("title"));
        labelPort.setText(rs.getString("port"));
        buttonConnect.setText(rs.getString("connect"));
        buttonDisconnect.setText(rs.getString("disconnect"));
        labelLanguage.setText(rs.getString("language"));
        buttonInventory.setText(rs.getString("inventory"));
        buttonConfig.setText(rs.getString("config"));
        buttonInfo.setText(rs.getString("info"));
        for (BaseContainer container : containers) {
            container.updateLanguageUI();
        }
    }
}
