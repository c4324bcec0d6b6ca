// Stand-in for the NFC ID-card reading library's card data: the fields of the card read, under the keys of the
// properties file of the card on the reader (the `idcard` setting, shared with the serial ID-card reader stand-in).
package com.dzioe.id_card_reader_library;

import java.util.Properties;

public class IdCardMessage {
    private final Properties card;

    public IdCardMessage(Properties card) {
        this.card = card;
    }

    public String getClassify() {
        return card.getProperty("classify");
    }

    public String getIdType() {
        return card.getProperty("certType");
    }

    public String getName() {
        return card.getProperty("name");
    }

    public String getSex() {
        return card.getProperty("sex");
    }

    public String getNation() {
        return card.getProperty("nation");
    }

    public String getBirthDate() {
        return card.getProperty("birth");
    }

    public String getAddress() {
        return card.getProperty("address");
    }

    public String getIdnum() {
        return card.getProperty("id");
    }

    public String getSigningOrganization() {
        return card.getProperty("issuer");
    }

    public String getBeginTime() {
        return card.getProperty("start");
    }

    public String getEndTime() {
        return card.getProperty("end");
    }

    public String getPicture() {
        return card.getProperty("picture");
    }
}
