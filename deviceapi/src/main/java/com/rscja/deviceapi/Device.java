package com.rscja.deviceapi;

/**
 * Base of the readers: whether the module has been powered on (connected) by init.
 */
public class Device {
    private boolean powerOn;

    /**
     * Only subclasses change the state; callers can only read it.
     */
    protected void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }

    public boolean isPowerOn() {
        return powerOn;
    }
}
