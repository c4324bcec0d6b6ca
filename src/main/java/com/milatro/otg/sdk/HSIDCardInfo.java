/*
 * Holds one decoded card. Its text fields are package-private so that Utility.PersonInfoUtoG can
 * write them directly, while the UID, photo and fingerprint bytes arrive through setters. Every
 * text field starts as an empty string, so a field that a card type's layout does not fill reads
 * as empty rather than null.
 */
package com.milatro.otg.sdk;

/**
 * One card as read: the text fields Utility.PersonInfoUtoG decodes (which of them are set depends on certType), the
 * chip's UID, and the photo (wlt) and fingerprint data as they come from the card.
 */
public class HSIDCardInfo {
    /**
     * Holds the trimmed type character. In PersonInfoUtoG, 'I' and 'J' select the other field
     * layouts.
     */
    String certType = "";
    String PeopleName = "";
    String Sex = "";
    String People = "";
    String BirthDay = "";
    String Addr = "";
    String IDCard = "";
    String Department = "";
    String StrartDate = "";
    String EndDate = "";
    String issuesNum = "";
    String PassCheckID = "";
    String strNationCode = "";
    String strChineseName = "";
    String strCertVer = "";
    /**
     * Stays empty until setUID runs, because the text decoding never touches it.
     */
    private String UID = "";
    /**
     * Unlike the text fields, the byte fields start null until setwltdata or setFpDate runs. The
     * setters store the array reference they are given.
     */
    private byte[] wltdata;
    private byte[] fpDate;

    public String getcertType() {
        return certType;
    }

    public String getPeopleName() {
        return PeopleName;
    }

    public String getSex() {
        return Sex;
    }

    public String getPeople() {
        return People;
    }

    public String getBirthDay() {
        return BirthDay;
    }

    public String getAddr() {
        return Addr;
    }

    public String getIDCard() {
        return IDCard;
    }

    public String getDepartment() {
        return Department;
    }

    public String getStrartDate() {
        return StrartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getissuesNum() {
        return issuesNum;
    }

    public String getPassCheckID() {
        return PassCheckID;
    }

    public String getstrNationCode() {
        return strNationCode;
    }

    public String getstrChineseName() {
        return strChineseName;
    }

    public String getstrCertVer() {
        return strCertVer;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String uid) {
        UID = uid;
    }

    public byte[] getwltdata() {
        return wltdata;
    }

    public void setwltdata(byte[] data) {
        wltdata = data;
    }

    public void setFpDate(byte[] data) {
        fpDate = data;
    }
}
