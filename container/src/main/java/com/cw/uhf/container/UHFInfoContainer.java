/*
 * Shows a single label with the reader's version text. updateLanguageUI fills the localized
 * version pattern with UHFDemo.mVersion and passes the result through setMessage, which other
 * callers can also use to replace the label text. The panel answers true to the base class's
 * isPrivate check.
 */
package com.cw.uhf.container;

import com.cw.uhf.UHFDemo;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * 读写器信息
 */
public class UHFInfoContainer extends BaseContainer {
    private JLabel labelInfo;

    public UHFInfoContainer() {
        init();
    }

    private void init() {
        setBackground(UIManager.getColor("Button.highlight"));
        setBounds(12, 86, 1060, 690);
        setLayout(null);

        labelInfo = new JLabel("Version:");
        labelInfo.setFont(new Font("Dialog", Font.BOLD, 18));
        labelInfo.setBounds(114, 203, 500, 25);
        this.add(labelInfo);
    }

    @Override
    public void updateLanguageUI() {
        super.updateLanguageUI();
        setMessage(String.format(UHFDemo.rs.getString("version"), UHFDemo.mVersion));
    }

    @Override
    public void setMessage(String message) {
        labelInfo.setText(message);
    }

    @Override
    protected boolean isPrivate() {
        return true;
    }
}
