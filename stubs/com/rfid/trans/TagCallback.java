// Stand-in for the reader module library's tag listener (com.rfid.trans): what ReaderHelp reports during a read.
package com.rfid.trans;

public interface TagCallback {
    void tagCallback(ReadTag tag);

    void StopReadCallBack();
}
