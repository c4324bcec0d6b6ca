/*
 * Pins the conversions in DataUtils: hex text to and from bytes, text in GBK, UTF-8 and ASCII, and
 * four-byte ints, including what each does on empty, short and malformed input.
 */
package com.talrovik.rfidservice.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DataUtilsTest {
    private static final byte[] BYTES = {0x0a, (byte) 0xff, 0x7f, (byte) 0x80};

    @Test
    public void hexIsTwoLowerCaseDigitsPerByte() {
        assertEquals("0aff7f80", DataUtils.byteToHexStr(BYTES));
        assertEquals("", DataUtils.byteToHexStr(new byte[0]));
        assertEquals("0aff", DataUtils.bytesToHexString(BYTES, 2));
        assertEquals("", DataUtils.bytesToHexString(BYTES, 0));
        // Asking for more bytes than the array holds gives null, and an empty array gives null
        // even for a length of 0.
        assertNull(DataUtils.bytesToHexString(BYTES, 5));
        assertNull(DataUtils.bytesToHexString(new byte[0], 0));
        assertArrayEquals(BYTES, DataUtils.hexStrToByte("0AfF7f80"));
        // An odd trailing digit is dropped: "abc" becomes the single byte 0xab.
        assertArrayEquals(new byte[]{(byte) 0xab}, DataUtils.hexStrToByte("abc"));
        assertArrayEquals(new byte[0], DataUtils.hexStrToByte(""));
    }

    @Test
    public void hexThatIsNotHexIsRefused() {
        assertThrows(NumberFormatException.class, () -> DataUtils.hexStrToByte("0g"));
        // Sign characters count as malformed, though Integer.parseInt with radix 16 would take
        // them.
        assertThrows(NumberFormatException.class, () -> DataUtils.hexStrToByte("-1"));
        assertThrows(NumberFormatException.class, () -> DataUtils.hexStrToByte("+f"));
    }

    @Test
    public void textEncodings() {
        byte[] gbk = {(byte) 0xb1, (byte) 0xea, (byte) 0xc7, (byte) 0xa9};
        byte[] utf8 = {(byte) 0xe6, (byte) 0xa0, (byte) 0x87, (byte) 0xe7, (byte) 0xad, (byte) 0xbe};
        assertArrayEquals(gbk, DataUtils.gbkStrToByte("标签"));
        assertEquals("标签", DataUtils.byteToGBKStr(gbk));
        assertArrayEquals(utf8, DataUtils.utfStrToByte("标签"));
        assertEquals("标签", DataUtils.byteToUTFStr(utf8));
        // A character ASCII can't hold comes out as '?'.
        assertArrayEquals(new byte[]{'R', 'F', '?'}, DataUtils.asciiStrToByte("RF标"));
        assertEquals("RF", DataUtils.byteToASCIIStr(new byte[]{'R', 'F'}));
        assertNull(DataUtils.byteToGBKStr(null));
        assertNull(DataUtils.utfStrToByte(null));
    }

    @Test
    public void intsReadLowByteFirstAndWriteHighByteFirst() {
        // Reading starts at the offset and takes four bytes, lowest first: 78 56 34 12 gives
        // 0x12345678.
        assertEquals(0x12345678, DataUtils.bytesToInt(new byte[]{0, 0x78, 0x56, 0x34, 0x12}, 1));
        assertEquals(-1, DataUtils.bytesToInt(new byte[]{-1, -1, -1, -1}, 0));
        assertEquals(0x80, DataUtils.bytesToInt(new byte[]{(byte) 0x80, 0, 0, 0}, 0));
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, DataUtils.intToByteArray(0x12345678));
        // Writing puts the highest byte first, so a round trip swaps the order: 0x12345678 reads
        // back as 0x78563412.
        assertEquals(0x78563412, DataUtils.bytesToInt(DataUtils.intToByteArray(0x12345678), 0));
        // Offset 1 in a four-byte array needs a fifth byte, so the read runs off the end.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> DataUtils.bytesToInt(new byte[4], 1));
    }
}
