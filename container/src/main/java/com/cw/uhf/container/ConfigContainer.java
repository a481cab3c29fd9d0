/*
 * Swing panel that reads and writes a UHF reader's settings through the shared uhfReader: output
 * power, frequency band, protocol, buzzer, network IP and port, plus a soft reset. init lays out
 * six fixed-position tiles, and all of their Set and Get buttons share one MouseAdapter that
 * dispatches on the clicked component to a set or get method, each reporting the result in a
 * dialog. The get methods take a showTips flag so that the batch read queued by setVisible fills
 * the controls without dialogs. getMode, getModeName and getModeIndex translate between localized
 * band names and reader mode codes, and soft-reset results are passed on to registered
 * ResetSoftListener objects.
 */
package com.cw.uhf.container;

import static com.cw.uhf.UHFDemo.rs;
import static com.cw.uhf.UHFDemo.uhfReader;

import com.cw.uhf.UHFDemo;
import com.cw.uhf.util.StringUtils;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class ConfigContainer extends BaseContainer {
	/**
	 * Create the panel.
	 */
	public ConfigContainer() {
		
		init();
		
	}
	

	/**
	 * Switches every Set, Get and reset button at once, for example while a connection is open or
	 * closed. buttonSet and buttonReset are not created here, so they are null-checked. The
	 * panel's own buttons are always built by init from the constructor, so they need no check.
	 */
	public void setBtnsEnabled(boolean enabled){
		if(buttonSet!=null)buttonSet.setEnabled(enabled);
		if(buttonReset!=null)buttonReset.setEnabled(enabled);
		btnSetPower.setEnabled(enabled);
		btnGetPower.setEnabled(enabled);
		btnSetFre.setEnabled(enabled);
		btnGetFre.setEnabled(enabled);
		btnSetProtocol.setEnabled(enabled);
		btnGetProtocol.setEnabled(enabled);
		btnSetBeep.setEnabled(enabled);
		btnGetBeep.setEnabled(enabled);
		btnSetIPAndPort.setEnabled(enabled);
		btnGetIPAndPort.setEnabled(enabled);
		btnResetSoft.setEnabled(enabled);
	}
	
	
	private JComboBox comboBoxPower;
	private JComboBox comboBoxFre;
	private JComboBox comboBoxProtocol;
	private JLabel powerLabel;
	private JLabel freLabel;
	private JLabel protocoLabel;
	private JLabel beepLabel;
	private JLabel labelLocalIP;
	private JRadioButton rdbtnOpen;
	private JRadioButton rdbtnClose;
	/**
	 * Index 0 is a blank placeholder, and dBm values 5 to 30 follow, so a value v sits at index v
	 * - 4 (20 is at 16). getPower depends on this list to turn a reader value back into a
	 * selection.
	 */
	private String[] powerStrings = { "", "5", "6", "7", "8", "9", "10", "11",
			"12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22",
			"23", "24", "25", "26", "27", "28", "29", "30" };
	/**
	 * Built from the resource bundle while field initializers run, before the constructor body, so
	 * UHFDemo.rs must already be loaded when the panel is created. getModeIndex looks up names in
	 * this array, so its strings must come from the same bundle that getModeName uses.
	 */
	private String[] freStrings = { "", UHFDemo.rs.getString("China1"),UHFDemo.rs.getString("China2"), UHFDemo.rs.getString("Europe"), UHFDemo.rs.getString("USA"),UHFDemo.rs.getString("Korea"),UHFDemo.rs.getString("Japan"),UHFDemo.rs.getString("New_Zealand")};

	/**
	 * Uses absolute positioning throughout: six 524x95 tiles in two columns (x 0 and 536) and
	 * three rows (y 0, 107, 214). The initial label texts are replaced by updateLanguageUI. Every
	 * Set and Get button starts disabled until setBtnsEnabled(true) is called.
	 */
	private void init() {
		setBackground(UIManager.getColor("Button.highlight"));
		
		setBounds(12, 102, 1060, 690);
		setLayout(null);

		JPanel panel = new JPanel();
		
		
		panel.setBackground(UIManager.getColor("Button.highlight"));
		
		
		panel.setBounds(0, 0, 1060, 690);
		panel.setLayout(null);
		add(panel);

		
		JPanel panel_1 = new JPanel();
		panel_1.setBackground(UIManager.getColor("Label.disabledShadow"));
		panel_1.setBounds(0, 0, 524, 95);
		panel.add(panel_1);
		panel_1.setLayout(null);
		
		powerLabel = new JLabel("输出功率：");
		powerLabel.setFont(UIManager.getFont("Label.font"));
		powerLabel.setBounds(12, 10, 80, 25);
		panel_1.add(powerLabel);
		
		comboBoxPower = new JComboBox();
		comboBoxPower.setBounds(87, 5, 352, 34);
		panel_1.add(comboBoxPower);
		// Selection starts at the blank entry, so setPower asks for a choice until one is made or
		// getPower fills it.
		comboBoxPower.setModel(new DefaultComboBoxModel(powerStrings));
		
		
		btnSetPower = new JButton("Set");
		btnSetPower.setEnabled(false);
		btnSetPower.setBounds(87, 51, 145, 35);
		panel_1.add(btnSetPower);
		// mouseAdapter is already assigned here, because field initializers run before the
		// constructor body calls init.
		btnSetPower.addMouseListener(mouseAdapter);
		
		btnGetPower = new JButton("Get");
		btnGetPower.setEnabled(false);
		btnGetPower.setBounds(294, 51, 145, 35);
		panel_1.add(btnGetPower);
		btnGetPower.addMouseListener(mouseAdapter);
		
		JLabel dbmJLabel = new JLabel("dbm");
		dbmJLabel.setBounds(457, 10, 48, 25);
		panel_1.add(dbmJLabel);
		JPanel panel_2 = new JPanel();
		panel_2.setBackground(UIManager.getColor("Label.disabledShadow"));
		panel_2.setLayout(null);
		panel_2.setBounds(536, 0, 524, 95);
		panel.add(panel_2);
		
		freLabel = new JLabel("频段：");
		freLabel.setBounds(12, 10, 80, 25);
		panel_2.add(freLabel);
		
		comboBoxFre = new JComboBox();
		comboBoxFre.setModel(new DefaultComboBoxModel(freStrings));
		comboBoxFre.setBounds(95, 5, 365, 34);
		panel_2.add(comboBoxFre);
		
		btnSetFre = new JButton("Set");
		btnSetFre.setEnabled(false);
		btnSetFre.setBounds(95, 51, 145, 35);
		panel_2.add(btnSetFre);
		btnSetFre.addMouseListener(mouseAdapter);
		
		btnGetFre = new JButton("Get");
		btnGetFre.setEnabled(false);
		btnGetFre.setBounds(296, 51, 145, 35);
		panel_2.add(btnGetFre);
		btnGetFre.addMouseListener(mouseAdapter);
		
		JPanel panel_3 = new JPanel();
		panel_3.setBackground(UIManager.getColor("Label.disabledShadow"));
		panel_3.setLayout(null);
		panel_3.setBounds(0, 107, 524, 95);
		panel.add(panel_3);
		
		protocoLabel = new JLabel("协议：");
		protocoLabel.setBounds(12, 10, 80, 25);
		panel_3.add(protocoLabel);
		
		comboBoxProtocol = new JComboBox();
		// The position of each protocol in this list is its reader code plus one. setProtocol and
		// getProtocol both rely on that offset, so reordering or inserting entries changes which
		// codes are sent and shown.
		comboBoxProtocol.setModel(new DefaultComboBoxModel(new String[] { "","ISO18000-6B","GB/T 29768","GJB 7377.1","ISO18000-6C"}));
		comboBoxProtocol.setBounds(87, 5, 350, 34);
		panel_3.add(comboBoxProtocol);
		
		btnSetProtocol = new JButton("Set");
		btnSetProtocol.setEnabled(false);
		btnSetProtocol.setBounds(87, 51, 145, 35);
		panel_3.add(btnSetProtocol);
		btnSetProtocol.addMouseListener(mouseAdapter);
		
		btnGetProtocol = new JButton("Get");
		btnGetProtocol.setEnabled(false);
		btnGetProtocol.setBounds(292, 51, 145, 35);
		panel_3.add(btnGetProtocol);
		btnGetProtocol.addMouseListener(mouseAdapter);
		
		JPanel panel_4 = new JPanel();
		panel_4.setBackground(UIManager.getColor("Label.disabledShadow"));
		panel_4.setLayout(null);
		panel_4.setBounds(536, 107, 524, 95);
		panel.add(panel_4);
		
		beepLabel = new JLabel("蜂鸣器：");
		beepLabel.setBounds(12, 10, 80, 25);
		panel_4.add(beepLabel);
		
		btnSetBeep = new JButton("Set");
		btnSetBeep.setEnabled(false);
		btnSetBeep.setBounds(95, 47, 145, 35);
		panel_4.add(btnSetBeep);
		btnSetBeep.addMouseListener(mouseAdapter);
		
		btnGetBeep = new JButton("Get");
		btnGetBeep.setEnabled(false);
		btnGetBeep.setBounds(298, 48, 145, 35);
		panel_4.add(btnGetBeep);
		btnGetBeep.addMouseListener(mouseAdapter);
		
		// Neither radio button is selected at first, so setBeep shows its "select first" message
		// until the user chooses one or getBeep sets one from the reader.
		ButtonGroup buttonGroup = new ButtonGroup();
		rdbtnOpen = new JRadioButton("Open");
		rdbtnOpen.setBackground(UIManager.getColor("#00ffffff"));
		rdbtnOpen.setBounds(95, 6, 145, 33);
		panel_4.add(rdbtnOpen);
		buttonGroup.add(rdbtnOpen);
		
		rdbtnClose = new JRadioButton("Close");
		rdbtnClose.setBackground(UIManager.getColor("#00ffffff"));
		rdbtnClose.setBounds(298, 6, 146, 33);
		panel_4.add(rdbtnClose);
		buttonGroup.add(rdbtnClose);
		
		JPanel panel_5 = new JPanel();
		panel_5.setLayout(null);
		panel_5.setBackground(UIManager.getColor("Button.select"));
		panel_5.setBounds(0, 214, 524, 95);
		panel.add(panel_5);
		
		labelLocalIP = new JLabel("本地IP：");
		labelLocalIP.setBounds(12, 10, 80, 25);
		panel_5.add(labelLocalIP);
		
		// Prefilled IP and port are only starting values for the fields. getIPAndPort replaces
		// them with the reader's values, or with empty text if the read fails.
		textFieldIP = new JTextField("192.168.99.200");
		textFieldIP.setBounds(87, 10, 145, 34);
		panel_5.add(textFieldIP);
		textFieldIP.setColumns(10);
		
		JLabel labelPort = new JLabel("Port：");
		labelPort.setBounds(292, 10, 60, 25);
		panel_5.add(labelPort);
		
		textFieldPort = new JTextField("8888");
		textFieldPort.setBounds(352, 10, 85, 34);
		panel_5.add(textFieldPort);
		textFieldPort.setColumns(10);
		
		btnSetIPAndPort = new JButton("Set");
		btnSetIPAndPort.setEnabled(false);
		btnSetIPAndPort.setBounds(87, 51, 145, 35);
		panel_5.add(btnSetIPAndPort);
		btnSetIPAndPort.addMouseListener(mouseAdapter);
		
		btnGetIPAndPort = new JButton("Get");
		btnGetIPAndPort.setEnabled(false);
		btnGetIPAndPort.setBounds(292, 51, 145, 35);
		panel_5.add(btnGetIPAndPort);
		btnGetIPAndPort.addMouseListener(mouseAdapter);
		
		panel_6 = new JPanel();
		panel_6.setBackground(UIManager.getColor("Button.select"));
		panel_6.setBounds(536, 214, 524, 95);
		panel.add(panel_6);
		panel_6.setLayout(null);
		
		btnResetSoft = new JButton("软件复位");
		btnResetSoft.setEnabled(false);
		btnResetSoft.setBounds(23, 25, 476, 45);
		panel_6.add(btnResetSoft);
		btnResetSoft.addMouseListener(mouseAdapter);

	}
	
	@Override
	public void updateLanguageUI() {
		super.updateLanguageUI();
		powerLabel.setText(rs.getString("power"));
		protocoLabel.setText(rs.getString("protocol"));
		freLabel.setText(rs.getString("frequency"));
		beepLabel.setText(rs.getString("beep"));
		labelLocalIP.setText(rs.getString("localIP"));
		freStrings = new String[] { "", UHFDemo.rs.getString("China1"),UHFDemo.rs.getString("China2"), UHFDemo.rs.getString("Europe"), UHFDemo.rs.getString("USA"),UHFDemo.rs.getString("Korea"),UHFDemo.rs.getString("Japan"),UHFDemo.rs.getString("New_Zealand")}; 
		comboBoxFre.setModel(new DefaultComboBoxModel(freStrings));
		
		btnResetSoft.setText(rs.getString("softReset"));
	}
	
	private JButton btnSetPower;
	private JButton btnGetPower;
	private JButton btnSetFre;
	private JButton btnGetFre;
	private JButton btnSetProtocol;
	private JButton btnGetProtocol;
	private JButton btnSetBeep;
	private JButton btnGetBeep;
	private JButton btnSetIPAndPort;
	private JButton btnGetIPAndPort;
	private JButton btnResetSoft;
	private JTextField textFieldIP;
	private JTextField textFieldPort;
	
	/**
	 * One listener serves every button and compares the event source with each field. Swing still
	 * delivers mouse events to disabled buttons, so the enabled check at the top is what stops a
	 * click on a disabled button from reaching the reader.
	 */
	private MouseAdapter mouseAdapter = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			if(!e.getComponent().isEnabled()) return;
			
			if (e.getComponent() == btnSetPower) {
				setPower();
			}else if (e.getComponent() == btnGetPower) {
				getPower(true);
			}else if (e.getComponent() == btnSetFre) {
				setFre();
			}else if (e.getComponent() == btnGetFre) {
				getFre(true);
			}else if(e.getComponent()==btnSetProtocol){
				setProtocol();
			}else if(e.getComponent()==btnGetProtocol){
				getProtocol(true);
			}else if(e.getComponent()==btnSetBeep){
				setBeep();
			}else if(e.getComponent()==btnGetBeep){
				getBeep(true);
			}else if(e.getComponent()==btnSetIPAndPort){
				setIPAndPort();
			}else if(e.getComponent()==btnGetIPAndPort){
				getIPAndPort(true);
			}else if(e.getComponent()==btnResetSoft){
				resetSoft();
			}
		}
	};
	
	/**
	 * Parses the selected text as an integer in dBm and sends it. The blank first entry is meant
	 * to be caught by the emptiness check, which shows the "select first" message without
	 * contacting the reader.
	 */
	private void setPower(){
		boolean res = false;
		String powerString = comboBoxPower.getSelectedItem().toString();
		if (StringUtils.isNotEmpty(powerString)) {
			res = uhfReader.setPower(Integer.valueOf(powerString));
			if (res) {
				JOptionPane.showConfirmDialog(ConfigContainer.this,
						rs.getString("msg_set_power_succ"),
						rs.getString("config"),
						JOptionPane.CLOSED_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showConfirmDialog(ConfigContainer.this,
						rs.getString("msg_set_power_fail"),
						rs.getString("config"),
						JOptionPane.CLOSED_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
			}
		} else {
			JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_please_select_the_power_first"),
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * A positive reading is matched as text against powerStrings. For example, 20 selects index
	 * 16. A positive value that is not in the list matches nothing and leaves the selection as it
	 * was, with no message. Zero or a negative value selects the blank entry and, if showTips is
	 * true, reports failure.
	 */
	private void getPower(boolean showTips){
		int power = uhfReader.getPower();
		if (power > 0) {
			for (int i = 0; i < powerStrings.length; i++) {
				if (String.valueOf(power).equals(powerStrings[i])) {
					comboBoxPower.setSelectedIndex(i);
					break;
				}
			}
		} else {
			comboBoxPower.setSelectedIndex(0);
			if(showTips) JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_get_power_fail"),
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * Turns the localized band name into a mode code with getMode and sends it as a byte. For
	 * example, the China1 name becomes 1.
	 */
	private void setFre(){
		boolean res = false;
		String freString = comboBoxFre.getSelectedItem().toString();
		if (StringUtils.isNotEmpty(freString)) {
			res = uhfReader.setFrequencyMode((byte)getMode(freString));
			if (res) {
				JOptionPane.showConfirmDialog(ConfigContainer.this,
						rs.getString("msg_set_frequency_succ"),
						rs.getString("config"),
						JOptionPane.CLOSED_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showConfirmDialog(ConfigContainer.this,
						rs.getString("msg_set_frequency_fail"),
						rs.getString("config"),
						JOptionPane.CLOSED_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
			}
		} else {
			JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_please_select_the_frequency_band_first"),
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * Chains mode code to name to combo index. For example, code 4 gives the USA name at
	 * freStrings index 4, and code 9 gives the New_Zealand name at index 7. A code whose name is
	 * not among the combo entries, such as 3, gives -1, which selects the blank item and, if tips
	 * are on, shows the failure dialog.
	 */
	private void getFre(boolean showTips){
		int fre = uhfReader.getFrequencyMode();
		int index = getModeIndex(fre);
		if (index>-1) {
			comboBoxFre.setSelectedIndex(index);
		} else {
			comboBoxFre.setSelectedIndex(0);
			if(showTips) JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_get_frequency_fail"),
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	// Maps a frequency band name to the reader's frequency mode code
	private int getMode(String modeName){
		// Names are compared with the current bundle strings, except for a few literal names that
		// have no bundle key. A name that matches nothing returns -1.
		if(modeName.equals(rs.getString("China1"))){
			return 1;
		}else if(modeName.equals(rs.getString("China2"))){
			return 0;
		}else if(modeName.equals(rs.getString("Europe"))){
			return 2;
		}else if(modeName.equals(rs.getString("USA"))){
			return 4;
		}else if(modeName.equals("Fixed_Frequency_915MHz")){
			return 3;
		}else if(modeName.equals(rs.getString("Korea"))){
			return 5;
		}else if(modeName.equals(rs.getString("Japan"))){
			return 6;
		}else if(modeName.equals("Morocco")){
			return 7;
		}else if(modeName.equals("South_Africa_915_919MHz")){
			return 8;
		}else if(modeName.equals(rs.getString("New_Zealand"))){
			return 9;
		}
		return -1;
	}
	
	// Maps the reader's frequency mode code to a frequency band name
	private String getModeName(int mode){
		// Codes with no case, for example 8 or any unknown value, return null. getModeIndex then
		// finds no entry and returns -1.
		switch (mode) {
		case 1:
			return rs.getString("China1");
		case 0:
			return rs.getString("China2");
		case 2:
			return rs.getString("Europe");
		case 3:
			return "Fixed_Frequency_915MHz";
		case 4:
			return rs.getString("USA");
		case 5:
			return rs.getString("Korea");
		case 6:
			return rs.getString("Japan");
		case 7:
			return "South_Africa_915_919MHz";
		case 9:
			return rs.getString("New_Zealand");
		default:
			break;
		}
		return null;
	}
	
	/**
	 * Linear search by equals on each array entry. A null name matches no entry, because
	 * equals(null) is false, so it returns -1 instead of throwing.
	 */
	private int getModeIndex(String modeName){
		for (int i=0; i<freStrings.length; i++) {
			if(freStrings[i].equals(modeName)){
				return i;
			}
		}
		return -1;
	}
	
	private int getModeIndex(int mode){
		return getModeIndex(getModeName(mode));
	}
	
	private void setProtocol(){
		boolean res=false;
		// The protocol code is the combo index minus one, because index 0 is the empty
		// placeholder. For example, "ISO18000-6B" at index 1 is sent as 0, and the empty entry
		// gives -1, which is rejected. Reordering the model list changes the codes that are sent.
		int protocol=comboBoxProtocol.getSelectedIndex()-1;
		if(protocol>=0){
			res=uhfReader.setProtocol(protocol);
			if(res){
				JOptionPane.showConfirmDialog(ConfigContainer.this,
						rs.getString("msg_set_protocol_succ"),
						rs.getString("config"),
						JOptionPane.CLOSED_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
			}else{
				JOptionPane.showConfirmDialog(ConfigContainer.this,
						rs.getString("msg_set_protocol_fail"),
						rs.getString("config"),
						JOptionPane.CLOSED_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
			}
		}else{
			JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_please_select_the_protocol_first"),
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	private void getProtocol(boolean showTips){
		// The reader code is shifted up by one to skip the blank entry. For example, 3 selects
		// index 4, "ISO18000-6C". A negative code means the read failed and selects the blank
		// item.
		int protocol=uhfReader.getProtocol();
		if(protocol>=0){
			comboBoxProtocol.setSelectedIndex(protocol+1);
			if(showTips) JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_get_protocol_succ"),
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}else{
			comboBoxProtocol.setSelectedIndex(0);
			if(showTips) JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_get_protocol_fail"),
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * The open or closed state is sent as 1 or 0. The success and failure messages are chosen per
	 * branch, so the user sees which state was requested.
	 */
	private void setBeep(){
		if(rdbtnOpen.isSelected()){
			boolean res = uhfReader.setBeep(1);
			if(res){
				JOptionPane.showConfirmDialog(ConfigContainer.this,
						rs.getString("msg_open_beep_succ"),
						rs.getString("config"),
						JOptionPane.CLOSED_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
			}else{
				JOptionPane.showConfirmDialog(ConfigContainer.this,
						rs.getString("msg_open_beep_fail"),
						rs.getString("config"),
						JOptionPane.CLOSED_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
			}
		}else if(rdbtnClose.isSelected()){
			boolean res = uhfReader.setBeep(0);
			if(res){
				JOptionPane.showConfirmDialog(ConfigContainer.this,
						rs.getString("msg_close_beep_succ"),
						rs.getString("config"),
						JOptionPane.CLOSED_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
			}else{
				JOptionPane.showConfirmDialog(ConfigContainer.this,
						rs.getString("msg_close_beep_fail"),
						rs.getString("config"),
						JOptionPane.CLOSED_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
			}
		}else{
			JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_please_select_the_Open_or_Close_option_first"),
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	private void getBeep(boolean showTips){
		//[00][arg]
		char[] res = uhfReader.getBeep();
		// A reply of at least two chars is required, with the first char 0x00 as the status. The
		// second char then gives the state: 0x00 selects Close and 0x01 selects Open. Any other
		// value, a short reply or null leaves both radio buttons unchanged and only shows a
		// message when tips are on.
		if(res!=null && res.length>=2 && res[0]==0x00){
			if(res[1]==0x00){
				rdbtnClose.setSelected(true);
			}else if(res[1]==0x01){
				rdbtnOpen.setSelected(true);
			}else{
				if(showTips) JOptionPane.showConfirmDialog(ConfigContainer.this,
						rs.getString("msg_get_buzzer_fail"),//argument error
						rs.getString("config"),
						JOptionPane.CLOSED_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
			}
		}else{
			if(showTips) JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_get_buzzer_fail"),//Failed to get buzzer
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * Checks run in order: IP not empty, IP well formed, port not empty, port in range. The first
	 * failure shows an error and returns before the reader is contacted.
	 */
	private void setIPAndPort(){
		String ip=textFieldIP.getText();
		String portString=textFieldPort.getText();
		if(StringUtils.isEmpty(ip)){
			JOptionPane.showMessageDialog(ConfigContainer.this, rs.getString("msg_ip_cannot_be_null"), rs.getString("config"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(!StringUtils.isIPAddress(ip)){
			JOptionPane.showMessageDialog(ConfigContainer.this, rs.getString("msg_ip_is_incorrect"), rs.getString("config"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(StringUtils.isEmpty(portString)){
			JOptionPane.showMessageDialog(ConfigContainer.this, rs.getString("msg_port_cannot_be_null"), rs.getString("config"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// toInt falls back to -1 when the text does not parse, so a port outside 0~65535 or no
		// number at all is rejected. The port is passed on as the original text, not as the parsed
		// number.
		int port=StringUtils.toInt(portString, -1);
		if(port<0 || port>65535){
			JOptionPane.showMessageDialog(ConfigContainer.this, rs.getString("msg_port_is_incorrect"), rs.getString("config"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		boolean res=uhfReader.setIPAndPort(ip, portString);
		if(res){
			JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_set_ip_port_succ"),//modified success
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}else{
			JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_set_ip_port_fail"),//Failed to modify
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	private void getIPAndPort(boolean showTips){
		String []ipAndPortArr=uhfReader.getIPAndPort();
		// A non-null reply is read as the IP at index 0 and the port at index 1. A null reply
		// clears both fields so that stale values are not left on screen.
		if(ipAndPortArr!=null){
			textFieldIP.setText(ipAndPortArr[0]);
			textFieldPort.setText(ipAndPortArr[1]);
			if(showTips) JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_get_ip_port_succ"),
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}else{
			textFieldIP.setText("");
			textFieldPort.setText("");
			if(showTips) JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_get_ip_port_fail"),
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	private void resetSoft(){
		boolean res = uhfReader.resetUHFSoft();
		if(res){
			// Listeners are notified before the modal dialog is shown, so they can react while the
			// dialog waits to be dismissed. Status 0 stands for success and 1 for failure in
			// onReset.
			onReset(0);
			JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_reset_succ"),
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}else{
			onReset(1);
			JOptionPane.showConfirmDialog(ConfigContainer.this,
					rs.getString("msg_reset_fail"),
					rs.getString("config"),
					JOptionPane.CLOSED_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * Reads all five settings in turn with tips off, so opening the panel does not open a series
	 * of dialogs. Each read that fails resets its own control to blank or empty instead.
	 */
	private Runnable getConfigRunnable=new Runnable() {
		@Override
		public void run() {
			getPower(false);
			getFre(false);
			getProtocol(false);
			getBeep(false);
			getIPAndPort(false);
		}
	};
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if(visible){
			// The reads fill Swing models, so they run on the event thread, but after this call,
			// so the panel is shown before the reader's replies come in.
			EventQueue.invokeLater(getConfigRunnable);//获取配置
		}
	}
	
	@Override
	protected boolean isPrivate() {
		return true;
	}
	
	/*软件复位回调------------begin*/
	private JPanel panel_6;
	/**
	 * The null check lets this run after clearResetSoftListener has set the list to null. A status
	 * other than 0 or 1 notifies no one.
	 */
	private void onReset(int status) {
		if(resetListeners!=null && !resetListeners.isEmpty()){
			for(ResetSoftListener listener:resetListeners){
				if(status==0){
					listener.onResetSucc();
				}else if(status == 1){
					listener.onResetFail();
				}
			}
		}
	}
	
	private List<ResetSoftListener> resetListeners=new ArrayList<ResetSoftListener>();
	
	public void addResetSoftListener(ResetSoftListener resetSoftListener){
		resetListeners.add(resetSoftListener);
	}
	
	public void removeResetSoftListener(ResetSoftListener resetSoftListener){
		resetListeners.remove(resetSoftListener);
	}
	
	/**
	 * After this call the list is null, not just empty.
	 */
	public void clearResetSoftListener(){
		resetListeners.clear();
		resetListeners=null;
	}
	
	public interface ResetSoftListener{
		public void onResetSucc();
		public void onResetFail();
	};
	
	/*软件复位回调------------end*/
}
