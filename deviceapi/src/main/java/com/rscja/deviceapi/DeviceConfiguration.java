/*
 * Holds serial connection settings: a UART name, a baud rate and a port number, each readable and
 * replaceable through setters after construction.
 */
package com.rscja.deviceapi;

/**
 * 框架配置类
 */
public class DeviceConfiguration {

    /**
     * Neither constructor sets this, so it stays 0 until setPort is called.
     */
    private int port;

    /**
     * @description: 串口
     */
    private String uart;
    /**
     * @description: 波特率
     */
    private int baudrate;

    /**
     * Uses 115200 as the baud rate when none is given.
     */
    public DeviceConfiguration(String uart) {

        this.uart = uart;
        this.baudrate = 115200;
    }

    public DeviceConfiguration(String uart, int baudrate) {

        this.uart = uart;
        this.baudrate = baudrate;
    }

    public void setUart(String uart) {
        this.uart = uart;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    public String getUart() {
        return this.uart;
    }

    public int getBaudrate() {
        return this.baudrate;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
