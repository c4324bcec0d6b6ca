// Stand-in for the NFC ID-card reading library's (com.dzioe.id_card_reader_library, served by no registry) listener
// for the outcome of one card read.
package com.dzioe.id_card_reader_library;

public interface OnReadIDCardListener {
    void onReadCardSuccess(IdCardMessage idCardMessage);

    void onReadCardError(int errorCode, String errorMsg);
}
