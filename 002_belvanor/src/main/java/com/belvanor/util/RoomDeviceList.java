/*
 * Pairs one BACnet bridge device with a list of BLMDevice objects and exposes both through
 * getters.
 */
package com.belvanor.util;

import com.belvanor.device.BLMDevice;

import java.util.List;

import javax.baja.bacnet.BBacnetDevice;

public class RoomDeviceList {
    
    private BBacnetDevice bridge;
    private List<BLMDevice> devices;

    /**
     * The list reference is kept as passed, so any later change the caller makes to it shows
     * through getDevices.
     */
    public RoomDeviceList(BBacnetDevice bridge, List<BLMDevice> devices) {
        this.bridge = bridge;
        this.devices = devices;
    }
    
    public BBacnetDevice getBridge() {
        return bridge;
    }
    
    public List<BLMDevice> getDevices() {
        return devices;
    }

}
