/*
 * Backs the inventory table. Rows are read straight from the tag list it was given, and a separate
 * map counts reads per EPC through putTagCount. Column names are looked up in UHFDemo.rs on every
 * call, so the headers follow the current language.
 */
package com.cw.uhf.model;

import com.cw.uhf.UHFDemo;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * 盘点列表: one row per tag of the given list, with the number of times its EPC was read.
 */
public class InventoryTableModel extends AbstractTableModel {
    private static final String[] COLUMNS = {"number", "epc", "tid", "count", "rssi", "ant"};
    /**
     * The list is held, not copied, so the row count follows whatever its owner adds to or removes
     * from it.
     */
    private final List<UHFTAGInfo> tagList;
    /**
     * Keyed by EPC, so tags that share an EPC share one count.
     */
    private final Map<String, Integer> tagCounts = new HashMap<String, Integer>();

    public InventoryTableModel(List<UHFTAGInfo> tagList) {
        this.tagList = tagList;
    }

    @Override
    public int getRowCount() {
        return tagList.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return UHFDemo.rs.getString(COLUMNS[column]);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        UHFTAGInfo tag = tagList.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // Row numbers start at 1.
                return rowIndex + 1;
            case 1:
                return tag.getEPC();
            case 2:
                return tag.getTid();
            case 3:
                // Gives null for an EPC never passed to putTagCount.
                return tagCounts.get(tag.getEPC());
            case 4:
                return tag.getRssi();
            default:
                // Column 5, the antenna.
                return tag.getAnt();
        }
    }

    /** One more read of the tag with this EPC. */
    public void putTagCount(String epc) {
        // The first read of an EPC stores 1, the next one 2, and so on.
        Integer count = tagCounts.get(epc);
        tagCounts.put(epc, count == null ? 1 : count + 1);
    }

    public void clear() {
        // Drops the counts only; the tag list belongs to its owner.
        tagCounts.clear();
    }
}
