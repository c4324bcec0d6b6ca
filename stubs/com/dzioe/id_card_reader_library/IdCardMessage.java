// Stand-in for the NFC ID-card reading library's card data: the fields of the card read, kept as the properties
// file of the card on the reader (the `idcard` setting) names them.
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
        return card.getProperty("idType");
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
        return card.getProperty("birthDate");
    }

    public String getAddress() {
        return card.getProperty("address");
    }

    public String getIdnum() {
        return card.getProperty("idnum");
    }

    public String getSigningOrganization() {
        return card.getProperty("signingOrganization");
    }

    public String getBeginTime() {
        return card.getProperty("beginTime");
    }

    public String getEndTime() {
        return card.getProperty("endTime");
    }

    public String getPicture() {
        return card.getProperty("picture");
    }
}
