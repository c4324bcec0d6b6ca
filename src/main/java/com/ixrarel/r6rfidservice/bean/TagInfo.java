/*
 * Holds one tag's TID and data as two immutable strings and carries them through a Parcel. The
 * Parcel constructor reads the two strings in the same order that writeToParcel writes them.
 */
package com.ixrarel.r6rfidservice.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tag read by readTags: its TID and the data read from it.
 */
public class TagInfo implements Parcelable {
    private final String tid;
    private final String data;

    public TagInfo(String tid, String data) {
        this.tid = tid;
        this.data = data;
    }

    /**
     * Reads tid and then data, the order writeToParcel uses. Swapping either side would exchange
     * the two fields.
     */
    protected TagInfo(Parcel in) {
        tid = in.readString();
        data = in.readString();
    }

    public String getTid() {
        return tid;
    }

    public String getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tid);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets a Parcel rebuild TagInfo objects, and arrays of them, on the receiving side.
     */
    public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel in) {
            return new TagInfo(in);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };
}
