package sora.plugin.dcloud.talrovik_rfid;

public final class R {

    //--------------------- Constructors ---------------------

    private R() {
    }

}
