/*
 * Runs a continuous UHF tag inventory and shows its results in a table and three counters. The
 * start button asks the shared reader to begin; on success, a background thread polls the reader's
 * buffer. Each tag read is merged by EPC on the event thread, and the poller then blocks until the
 * labels and table are redrawn. Stopping, by the button or by hiding the panel, clears
 * loopReadFlag, which ends the polling loop and stops the reader, then re-enables the filter
 * buttons and notifies the listener. loopReadFlag is shared by the event thread, which writes it,
 * and the polling thread, which reads it on every pass.
 */
package com.cw.uhf.container;

import com.cw.uhf.UHFDemo;
import com.cw.uhf.model.InventoryTableModel;
import com.cw.uhf.util.NumberTool;
import com.cw.uhf.util.StringUtils;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 盘点
 */
public class InventoryContainer extends BaseContainer {
    /**
     * True while an inventory is running. The button's text is kept in step with it, because the
     * click handler decides between start and stop by that text.
     */
    private boolean loopReadFlag;
    private JLabel totalLabel;
    private JLabel numberLabel;
    private JLabel timeLabel;
    private JButton buttonStart;
    private JButton buttonClear;

    private JScrollBar jScrollBar;
    private JTable jTable;
    private InventoryTableModel inventoryTableModel;
    /**
     * Holds one entry per distinct EPC, in first-seen order. The table model is built on this same
     * list, and its size is the tag count shown.
     */
    private List<UHFTAGInfo> uhftagInfoList = new ArrayList<UHFTAGInfo>();
    private JLabel labelTagCount;
    private JLabel labelTotalCount;
    private JLabel labelTime;

    /**
     * Counts every read, repeats included, so it is never below the list size.
     */
    private int totalCount;
    private float totalTime;
    private long startReadTime;

    private MouseAdapter mouseAdapter = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Guards the handler so that a click on a disabled button does nothing.
            if (!e.getComponent().isEnabled()) {
                return;
            }

            if (e.getComponent() == buttonStart) {
                // The action is chosen by comparing the button text with the localized start
                // string. For this reason updateLanguageUI must set the text from loopReadFlag and
                // not reset it.
                if (buttonStart.getText().equals(UHFDemo.rs.getString("start"))) {
                    // If the reader refuses to start, no state changes and only an error dialog is
                    // shown.
                    if (UHFDemo.uhfReader.startInventoryTag()) {
                        if (inventoryListener != null) {
                            inventoryListener.onStart();
                        }

                        setFilterBtnsEnabled(false);
                        buttonStart.setText(UHFDemo.rs.getString("stop"));
                        // The flag must be true before read() starts the thread, or the loop would
                        // exit at once. startReadTime is set here, so elapsed time counts from
                        // this click.
                        loopReadFlag = true;
                        startReadTime = System.currentTimeMillis();
                        read();
                    } else {
                        JOptionPane.showMessageDialog(InventoryContainer.this, UHFDemo.rs.getString("msg_start_inventory_fail"), UHFDemo.rs.getString("inventory"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    stopInventory();
                }
            } else if (e.getComponent() == buttonClear) {
                clear();
            }
        }
    };

    public InventoryContainer() {
        init();
    }

    private void init() {
        setBackground(UIManager.getColor("Button.highlight"));
        setBounds(12, 102, 1060, 690);
        setLayout(null);

        JPanel panel_1 = new JPanel();
        panel_1.setBounds(0, 81, 1060, 562);
        panel_1.setLayout(null);
        this.add(panel_1);

        // The model is given the same list instance, so rows added to uhftagInfoList appear at the
        // next table refresh.
        inventoryTableModel = new InventoryTableModel(uhftagInfoList);
        jTable = new JTable(inventoryTableModel);
        jTable.setFillsViewportHeight(true);
        jTable.getTableHeader().setFont(new Font("楷体", Font.BOLD, 14));
        jTable.setFont(new Font("楷体", Font.BOLD, 13));
        jTable.setBackground(UIManager.getColor("List.background"));
        jTable.setBounds(0, 27, 776, 320);
        jTable.setShowGrid(false);
        jTable.setRowHeight(jTable.getRowHeight() + 12);
        // Columns are found by header name, and index 5 is used below, so the model must expose at
        // least six columns.
        jTable.getColumn(jTable.getColumnName(1)).setPreferredWidth(200);
        jTable.getColumn(jTable.getColumnName(2)).setPreferredWidth(200);

        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        jTable.getColumn(jTable.getColumnName(0)).setCellRenderer(renderer);
        jTable.getColumn(jTable.getColumnName(3)).setCellRenderer(renderer);
        jTable.getColumn(jTable.getColumnName(4)).setCellRenderer(renderer);
        jTable.getColumn(jTable.getColumnName(5)).setCellRenderer(renderer);

        JScrollPane scrollPane = new JScrollPane(jTable);
        scrollPane.setBounds(0, 0, 1060, 560);
        panel_1.add(scrollPane);
        jScrollBar = scrollPane.getVerticalScrollBar();

        JPanel panel_2 = new JPanel();
        panel_2.setBackground(UIManager.getColor("OptionPane.questionDialog.titlePane.background"));
        panel_2.setBounds(0, 641, 1060, 49);
        panel_2.setLayout(null);
        this.add(panel_2);
        numberLabel = new JLabel("标签数：");
        numberLabel.setFont(new Font("Dialog", Font.BOLD, 13));
        numberLabel.setBounds(12, 12, 80, 25);
        panel_2.add(numberLabel);
        labelTagCount = new JLabel("0");
        labelTagCount.setFont(new Font("Dialog", Font.BOLD, 18));
        labelTagCount.setBounds(95, 12, 90, 25);
        panel_2.add(labelTagCount);

        totalLabel = new JLabel("次数：");
        totalLabel.setFont(new Font("Dialog", Font.BOLD, 13));
        totalLabel.setBounds(195, 12, 80, 25);
        panel_2.add(totalLabel);
        labelTotalCount = new JLabel("0");
        labelTotalCount.setFont(new Font("Dialog", Font.BOLD, 18));
        labelTotalCount.setBounds(280, 12, 100, 25);
        panel_2.add(labelTotalCount);

        timeLabel = new JLabel("时间：");
        timeLabel.setFont(new Font("Dialog", Font.BOLD, 13));
        timeLabel.setBounds(390, 12, 60, 25);
        panel_2.add(timeLabel);
        labelTime = new JLabel("0 s");
        labelTime.setFont(new Font("Dialog", Font.BOLD, 18));
        labelTime.setBounds(455, 12, 110, 25);
        panel_2.add(labelTime);

        buttonStart = new JButton("开始");
        // Both buttons stay disabled until setBtnsEnabled(true) is called.
        buttonStart.setEnabled(false);
        buttonStart.setBounds(580, 7, 90, 35);
        buttonStart.addMouseListener(mouseAdapter);
        panel_2.add(buttonStart);
        buttonClear = new JButton("清空");
        buttonClear.setEnabled(false);
        buttonClear.setBounds(690, 7, 90, 35);
        buttonClear.addMouseListener(mouseAdapter);
        panel_2.add(buttonClear);
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        // Hiding the panel always calls stopInventory. When nothing is running, this still resets
        // the button text, re-enables the filter buttons and fires onStop.
        if (!aFlag) {
            stopInventory();
        }
    }

    /**
     * Also switches the inherited filter buttons, buttonSet and buttonReset.
     */
    public void setBtnsEnabled(boolean enabled) {
        buttonStart.setEnabled(enabled);
        buttonClear.setEnabled(enabled);
        setFilterBtnsEnabled(enabled);
    }

    private void setFilterBtnsEnabled(boolean enabled) {
        buttonSet.setEnabled(enabled);
        buttonReset.setEnabled(enabled);
    }

    @Override
    public void updateLanguageUI() {
        super.updateLanguageUI();
        numberLabel.setText(UHFDemo.rs.getString("numberOfTags"));
        totalLabel.setText(UHFDemo.rs.getString("times"));
        timeLabel.setText(UHFDemo.rs.getString("time"));
        // Keeps the start or stop label matched to the running state after a language switch.
        if (loopReadFlag) {
            buttonStart.setText(UHFDemo.rs.getString("stop"));
        } else {
            buttonStart.setText(UHFDemo.rs.getString("start"));
        }
        buttonClear.setText(UHFDemo.rs.getString("clear"));
    }

    /**
     * Each pass reads at most one tag from the buffer. A null result skips the merge but still
     * updates the elapsed time and the display. For example, reads of A, A, B give a list size of
     * 2 and a totalCount of 3.
     */
    private void read() {
        new Thread() {
            @Override
            public void run() {
                while (loopReadFlag) {
                    final UHFTAGInfo uhfTagInfo = UHFDemo.uhfReader.readTagFromBuffer();
                    if (uhfTagInfo != null) {
                        // A tag is added to the list only the first time its EPC is seen, while
                        // every read, repeat or not, adds one to totalCount and to that EPC's
                        // count in the model. The table and Clear use these too, so they change
                        // on the event thread only.
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                int index = checkIsExist(uhftagInfoList, uhfTagInfo.getEPC());
                                if (index < 0) {
                                    uhftagInfoList.add(uhfTagInfo);
                                }
                                totalCount++;
                                inventoryTableModel.putTagCount(uhfTagInfo.getEPC());
                            }
                        });
                    }

                    // For example, 2500 ms since the start gives 2.5 seconds.
                    totalTime = (System.currentTimeMillis() - startReadTime) / 1000f;
                    // The merge runnable was queued with invokeLater before this call, and the
                    // event queue runs tasks in order. So when this blocking refresh runs, the
                    // labels already include the read just taken.
                    invokeAndWaitUpdateDataUI();
                }
            }
        }.start();
    }

    private void updateDataUI() {
        labelTagCount.setText(String.valueOf(uhftagInfoList.size()));
        labelTotalCount.setText(String.valueOf(totalCount));
        labelTime.setText(NumberTool.getPointDouble(1, totalTime) + " s");
        jTable.updateUI();
    }

    /**
     * 是否开始盘点
     */
    public boolean isStartInventory() {
        return loopReadFlag;
    }

    /**
     * A single runnable is reused for every refresh, so no new object is created on each pass.
     */
    private Runnable updateUIRunnable = new Runnable() {
        @Override
        public void run() {
            updateDataUI();
        }
    };

    private void invokeAndWaitUpdateDataUI() {
        // Both exceptions are printed, and the caller's loop goes on to its next pass.
        try {
            EventQueue.invokeAndWait(updateUIRunnable);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止盘点
     */
    public void stopInventory() {
        // The reader is told to stop only when an inventory is running.
        if (loopReadFlag) {
            loopReadFlag = false;
            UHFDemo.uhfReader.stopInventory();
        }
        buttonStart.setText(UHFDemo.rs.getString("start"));
        if (inventoryListener != null) {
            inventoryListener.onStop();
        }
        setFilterBtnsEnabled(true);
    }

    /**
     * 清除列表数据
     */
    private void clear() {
        // This runs on the event thread, where the merge runnables also run, so it never
        // interleaves with a merge. startReadTime is not reset, so during a running inventory the
        // next pass again computes the time from the original start.
        inventoryTableModel.clear();
        uhftagInfoList.clear();
        totalCount = 0;
        totalTime = 0;

        updateDataUI();
    }

    /**
     * onStart fires only after the reader has started. onStop fires on every stopInventory call.
     */
    public interface InventoryListener {
        void onStart();

        void onStop();
    }

    private InventoryListener inventoryListener;

    public void setInventoryListener(InventoryListener inventoryListener) {
        this.inventoryListener = inventoryListener;
    }

    /**
     * 判断标签列表中是否存在
     */
    public int checkIsExist(List<UHFTAGInfo> uhfTagInfoList, String strEPC) {
        // An empty EPC is never treated as present, so each such read is added as a new row.
        int existFlag = -1;
        if (StringUtils.isEmpty(strEPC)) {
            return existFlag;
        }
        return binarySerach(uhfTagInfoList, strEPC);
    }

    /**
     * 从列表两端向中间查找
     */
    private int binarySerach(List<UHFTAGInfo> array, String src) {
        // The search is linear from both ends toward the middle, not a binary search. For a size
        // of 5 it checks indexes 0 and 4, then 1 and 3, then 2, and returns the first index that
        // matches.
        if (array == null) {
            return -1;
        }
        int left = 0;
        int right = array.size() - 1;
        while (left <= right) {
            if (compareString(array.get(left).getEPC(), src)) {
                return left;
            }
            // When both ends meet at the middle element, it is compared only once.
            if (left != right) {
                if (compareString(array.get(right).getEPC(), src)) {
                    return right;
                }
            }
            left++;
            right--;
        }
        return -1;
    }

    /**
     * 比较字符串
     */
    private boolean compareString(String str1, String str2) {
        // Empty strings never match. Length and hash mismatches end the check early, before the
        // exact case-sensitive character comparison.
        if (StringUtils.isEmpty(str1) || StringUtils.isEmpty(str2)) {
            return false;
        }
        if (str1.length() != str2.length()) {
            return false;
        }
        if (str1.hashCode() != str2.hashCode()) {
            return false;
        }
        char v1[] = str1.toCharArray();
        char v2[] = str2.toCharArray();
        int n = v1.length;
        for (int i = 0; i < n; i++) {
            if (v1[i] != v2[i]) {
                return false;
            }
        }
        return true;
    }
}
