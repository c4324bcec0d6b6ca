// Stand-in for the UHF reader SDK's tag record: what the reader reports of one tag it saw.
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {
    private final String epc;

    public UHFTAGInfo(String epc) {
        this.epc = epc;
    }

    public String getEPC() {
        return epc;
    }
}
