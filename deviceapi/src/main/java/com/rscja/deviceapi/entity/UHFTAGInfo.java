/*
 * Carries what one inventory or read reports for a single tag. Each value is a String with a plain
 * getter and setter and no checks, so a field left unset reads back as null. EPC, TID, USER and PC
 * come as hex; RSSI and antenna come as text.
 */
package com.rscja.deviceapi.entity;

/**
 * 标签信息: EPC, TID, USER, PC, RSSI and antenna, as hex or text.
 */
public class UHFTAGInfo {
    private String epc;
    private String tid;
    private String user;
    private String pc;
    /**
     * Kept as text with two decimals, such as "-60.00" in the tests, and not as a number.
     */
    private String rssi;
    private String ant;

    public String getEPC() {
        return epc;
    }

    public void setEPC(String epc) {
        this.epc = epc;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getAnt() {
        return ant;
    }

    public void setAnt(String ant) {
        this.ant = ant;
    }
}
