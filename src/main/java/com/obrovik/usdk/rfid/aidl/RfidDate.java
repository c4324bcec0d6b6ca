/*
 * Carries the reader module's settings as public byte fields for IRfidCallback.refreshSetting.
 * btMajor and btMinor have no setters, so they are assigned directly.
 */
package com.obrovik.usdk.rfid.aidl;

/** Settings read from the reader module, handed to IRfidCallback.refreshSetting. */
public class RfidDate {
    public byte btMajor;
    public byte btMinor;
    public byte[] btAryOutputPower;
    public byte btMonzaStatus;
    public byte blnMonzaStore;
    public byte btWorkAntenna;
    public byte btRegion;
    public byte btFrequencyStart;
    public byte btFrequencyEnd;
    public byte btPlusMinus;
    public byte btTemperature;

    /**
     * Returns the stored array itself, so changes the caller makes to it change this object.
     */
    public byte[] getbtAryOutputPower() {
        return btAryOutputPower;
    }

    /**
     * Stores the caller's array without copying it, so later changes to that array show up here.
     */
    public void setbtAryOutputPower(byte[] btAryOutputPower) {
        this.btAryOutputPower = btAryOutputPower;
    }

    public void setbtMonzaStatus(byte btMonzaStatus) {
        this.btMonzaStatus = btMonzaStatus;
    }

    public void setBlnMonzaStore(byte blnMonzaStore) {
        this.blnMonzaStore = blnMonzaStore;
    }

    public void setbtWorkAntenna(byte btWorkAntenna) {
        this.btWorkAntenna = btWorkAntenna;
    }

    public void setbtRegion(byte btRegion) {
        this.btRegion = btRegion;
    }

    public void setbtFrequencyStart(byte btFrequencyStart) {
        this.btFrequencyStart = btFrequencyStart;
    }

    public void setbtFrequencyEnd(byte btFrequencyEnd) {
        this.btFrequencyEnd = btFrequencyEnd;
    }

    public void setbtPlusMinus(byte btPlusMinus) {
        this.btPlusMinus = btPlusMinus;
    }

    public void setbtTemperature(byte btTemperature) {
        this.btTemperature = btTemperature;
    }
}
