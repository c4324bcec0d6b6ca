/*
 * Carries one tag report as seven immutable strings and three ints, and flattens it to a Parcel.
 * The Parcel constructor hands its reads straight to the main constructor, so its ten reads must
 * match the ten writes in writeToParcel one for one: pc, epc, tid, user, rssi, ant, reserved, then
 * remain, index, count.
 */
package com.ixrarel.r6rfidservice.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tag as the reader reports it: PC, EPC, TID and USER data (hex, empty when not read), RSSI in dBm, the
 * antenna, the reserved bank, and the buffer figures (tags remaining after this one, its index, how often it was
 * seen).
 */
public class UHFTAGInfo implements Parcelable {
    private final String pc;
    private final String epc;
    private final String tid;
    private final String user;
    private final String rssi;
    private final String ant;
    private final String reserved;
    private final int remain;
    private final int index;
    private final int count;

    public UHFTAGInfo(String pc, String epc, String tid, String user, String rssi, String ant, String reserved,
                      int remain, int index, int count) {
        this.pc = pc;
        this.epc = epc;
        this.tid = tid;
        this.user = user;
        this.rssi = rssi;
        this.ant = ant;
        this.reserved = reserved;
        this.remain = remain;
        this.index = index;
        this.count = count;
    }

    protected UHFTAGInfo(Parcel in) {
        // Java evaluates arguments left to right, so the reads run in parameter order. A new field
        // needs its read here at the same position as its write.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readInt(), in.readInt(), in.readInt());
    }

    public String getPc() {
        return pc;
    }

    public String getEPC() {
        return epc;
    }

    public String getTid() {
        return tid;
    }

    public String getUser() {
        return user;
    }

    public String getRssi() {
        return rssi;
    }

    public String getAnt() {
        return ant;
    }

    public String getReserved() {
        return reserved;
    }

    public int getRemain() {
        return remain;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    /**
     * Strings are written first and ints last. A change here needs the same change in the Parcel
     * constructor, or every later field is read into the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pc);
        dest.writeString(epc);
        dest.writeString(tid);
        dest.writeString(user);
        dest.writeString(rssi);
        dest.writeString(ant);
        dest.writeString(reserved);
        dest.writeInt(remain);
        dest.writeInt(index);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets a Parcel rebuild UHFTAGInfo objects, and arrays of them, when the report crosses a
     * process boundary.
     */
    public static final Creator<UHFTAGInfo> CREATOR = new Creator<UHFTAGInfo>() {
        @Override
        public UHFTAGInfo createFromParcel(Parcel in) {
            return new UHFTAGInfo(in);
        }

        @Override
        public UHFTAGInfo[] newArray(int size) {
            return new UHFTAGInfo[size];
        }
    };
}
