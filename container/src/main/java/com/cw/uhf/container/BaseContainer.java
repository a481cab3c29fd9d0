/*
 * Gives the pages their common base. Unless a page reports itself private, the constructor builds
 * a row that sets or lifts the reader's tag filter, and both buttons of that row share one mouse
 * listener. Set reads the four fields, checks that the data is hex and calls uhfReader.setFilter;
 * Reset calls setFilter with a zero length for the chosen bank. Results are reported in a message
 * box titled with the filter string, and updateLanguageUI relabels the row from UHFDemo.rs.
 */
package com.cw.uhf.container;

import com.cw.uhf.UHFDemo;
import com.cw.uhf.util.StringUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The panel every page extends. A page that is not private gets the inventory filter row across
 * its top 80 px: bank, start bit, bit count and hex data, with Set and Reset.
 */
public class BaseContainer extends JPanel {
    /**
     * These are protected so pages can reach them; they start disabled, and they stay null on a
     * private page.
     */
    protected JButton buttonSet;
    protected JButton buttonReset;
    private JLabel bankLabel;
    private JLabel startLabel;
    private JLabel lengthLabel;
    private JLabel dataLabel;
    private JComboBox comboBoxBank;
    private JTextField textFieldStart;
    private JTextField textFieldLength;
    private JTextField textFieldData;

    /**
     * As on the main window's bar, a disabled button still reaches its mouse listeners, so the
     * enabled check comes before any action.
     */
    private MouseAdapter filterMouseAdapter = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (!e.getComponent().isEnabled()) {
                return;
            }
            if (e.getComponent() == buttonSet) {
                setFilter();
            } else if (e.getComponent() == buttonReset) {
                resetFilter();
            }
        }
    };

    public BaseContainer() {
        // isPrivate() is called from this constructor, before a subclass has set its own fields,
        // so an override must return a value that does not depend on them.
        if (!isPrivate()) {
            initFilter();
        }
    }

    private void initFilter() {
        JPanel panel = new JPanel();
        panel.setBackground(UIManager.getColor("Label.disabledShadow"));
        panel.setBounds(0, 0, 1060, 80);
        panel.setLayout(null);
        add(panel);

        bankLabel = new JLabel("过滤区：");
        bankLabel.setBounds(12, 25, 70, 25);
        panel.add(bankLabel);
        comboBoxBank = new JComboBox(new DefaultComboBoxModel(new String[]{"EPC", "TID", "USER"}));
        comboBoxBank.setBounds(82, 20, 90, 34);
        panel.add(comboBoxBank);

        startLabel = new JLabel("起始地址(bit)：");
        startLabel.setBounds(185, 25, 110, 25);
        panel.add(startLabel);
        // The defaults, start 32 and length 0, are held as text; only setFilter turns them into
        // numbers.
        textFieldStart = new JTextField("32");
        textFieldStart.setBounds(295, 20, 60, 34);
        panel.add(textFieldStart);

        lengthLabel = new JLabel("长度(bit)：");
        lengthLabel.setBounds(368, 25, 90, 25);
        panel.add(lengthLabel);
        textFieldLength = new JTextField("0");
        textFieldLength.setBounds(458, 20, 60, 34);
        panel.add(textFieldLength);

        dataLabel = new JLabel("数据：");
        dataLabel.setBounds(530, 25, 60, 25);
        panel.add(dataLabel);
        textFieldData = new JTextField();
        textFieldData.setBounds(590, 20, 250, 34);
        panel.add(textFieldData);

        buttonSet = new JButton("设置");
        // Both buttons start disabled, so something outside this class has to enable them before a
        // filter can be set.
        buttonSet.setEnabled(false);
        buttonSet.setBounds(852, 20, 95, 35);
        buttonSet.addMouseListener(filterMouseAdapter);
        panel.add(buttonSet);
        buttonReset = new JButton("重置");
        buttonReset.setEnabled(false);
        buttonReset.setBounds(955, 20, 95, 35);
        buttonReset.addMouseListener(filterMouseAdapter);
        panel.add(buttonReset);
    }

    /** Bank 1 (EPC), 2 (TID) or 3 (USER), from the start bit, over the bit count. */
    private void setFilter() {
        // getSelectedIndex counts from 0 while bank codes start at 1, hence the +1.
        int bank = comboBoxBank.getSelectedIndex() + 1;
        // A field that is not a number becomes -1 and is passed on as it is; the reader's answer
        // then decides success or failure.
        int ptr = StringUtils.toInt(textFieldStart.getText(), -1);
        int cnt = StringUtils.toInt(textFieldLength.getText(), -1);
        String data = textFieldData.getText().trim();
        // Allows hex digits of either case, spaces and the empty string; "XYZ" fails, for example.
        boolean hex = data.matches("[0-9A-Fa-f ]*");
        // && short-circuits, so setFilter is sent only for data that passed the hex check;
        // otherwise the fail message shows.
        if (hex && UHFDemo.uhfReader.setFilter(bank, ptr, cnt, data)) {
            setMessage(UHFDemo.rs.getString("msg_set_filter_succ"));
        } else {
            setMessage(UHFDemo.rs.getString("msg_set_filter_fail"));
        }
    }

    /** A filter of length 0 lifts it. */
    private void resetFilter() {
        // The bank still comes from the combo, but start, length and data are fixed to 0, 0 and
        // empty, whatever the fields hold.
        if (UHFDemo.uhfReader.setFilter(comboBoxBank.getSelectedIndex() + 1, 0, 0, "")) {
            setMessage(UHFDemo.rs.getString("msg_reset_filter_succ"));
        } else {
            setMessage(UHFDemo.rs.getString("msg_reset_filter_fail"));
        }
    }

    public void updateLanguageUI() {
        // buttonSet is null only when initFilter never ran, that is on a private page, where the
        // row's labels do not exist either.
        if (buttonSet != null) {
            bankLabel.setText(UHFDemo.rs.getString("filterBank"));
            startLabel.setText(UHFDemo.rs.getString("startBit"));
            lengthLabel.setText(UHFDemo.rs.getString("bitCount"));
            dataLabel.setText(UHFDemo.rs.getString("data"));
            buttonSet.setText(UHFDemo.rs.getString("set"));
            buttonReset.setText(UHFDemo.rs.getString("reset"));
        }
    }

    /** Shows a message of this page. */
    public void setMessage(String message) {
        // The title is always the filter string, whichever page shows the message.
        JOptionPane.showMessageDialog(this, message, UHFDemo.rs.getString("filter"), JOptionPane.INFORMATION_MESSAGE);
    }

    /** A private page has no filter row. */
    protected boolean isPrivate() {
        return false;
    }
}
