/*
 * Collects shared string and numeric constants (request and reply action names, key names, and
 * codes for memory banks, data types, lock types, parameters, regions and sessions) together with
 * static conversion helpers. The helpers turn bytes into lowercase hex text and back, encode and
 * decode text in UTF-8, US-ASCII or GBK, and pack an int into four bytes or read one back. The
 * only mutable state is the two public static fields at the top, which every caller in the process
 * shares. No method depends on another, so the helpers can be called in any order.
 */
package com.talrovik.rfidservice.sdk;

import java.io.UnsupportedEncodingException;

/**
 * Every member is static, so callers never need an instance.
 */
public class DataUtils {
    /**
     * The 16 slots start at 0 and are public and writable, so all code sees the same array; any
     * index outside 0 to 15 throws ArrayIndexOutOfBoundsException.
     */
    public static int[] Ant = new int[16];
    public static boolean isMultiAntennas = false ;//是否支持多天线
	/**
	 * Many request names pair with a REPLY_ name that differs only in the action/reply segment,
	 * for example action.readtag and reply.readtag.
	 */
	public static final String ACTION_READ_TAG = "com.talrovik.rfid.action.readtag";
	public static final String ACTION_WRITE_TAG = "com.talrovik.rfid.action.writetag";
	public static final String ACTION_LOCK_TAG = "com.talrovik.rfid.action.locktag";
	public static final String ACTION_REFRESH_MODULE = "com.talrovik.rfid.action.refreshmodule";
	public static final String ACTION_START_SERVICE = "com.talrovik.rfid.action.startservice";
	/**
	 * This is the same text as Android's standard shutdown broadcast action, unlike the
	 * com.talrovik.rfid names around it.
	 */
	public static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";
	
	public static final String ACTION_GET_INFO = "com.talrovik.rfid.action.info";
	public static final String ACTION_INVENTORY_TAG = "com.talrovik.rfid.action.inventorytag";
	public static final String ACTION_INVENTORY_TAG_STOP = "com.talrovik.rfid.action.inventorytagstop";
	public static final String ACTION_SET_BEEP = "com.talrovik.rfid.action.setbeep";
	public static final String ACTION_SET_PARAMETERS = "com.talrovik.rfid.action.setparameters";
	public static final String ACTION_GET_PARAMETERS = "com.talrovik.rfid.action.getparameters";
	public static final String ACTION_CONNECT = "com.talrovik.rfid.action.connect";
	public static final String ACTION_DISCONNECT = "com.talrovik.rfid.action.disconnect";
	public static final String ACTION_SET_RSSI_RANGE = "com.talrovik.rfid.action.setrssirange";
	public static final String ACTION_GET_RSSI_RANGE = "com.talrovik.rfid.action.getrssirange";
	public static final String ACTION_GET_POWER_RANGE = "com.talrovik.rfid.action.getpowerrange";
	/**
	 * Uses the android.intent.action prefix rather than the com.talrovik.rfid one, so receivers must
	 * register this exact string.
	 */
	public static final String ACTION_GET_HANDLEVEL = "android.intent.action.getHandLevel";       


    public static final String ACTION_SET_ANTENNAS_ENABLE = "com.talrovik.rfid.action.setantennasenable";
    public static final String ACTION_CHECK_ANTENNAS_ENABLE = "com.talrovik.rfid.action.checkantennasenable";

	//reply
	public static final String REPLY_READ_TAG = "com.talrovik.rfid.reply.readtag";
	public static final String REPLY_WRITE_TAG = "com.talrovik.rfid.reply.writetag";
	public static final String REPLY_LOCK_TAG = "com.talrovik.rfid.reply.locktag";
	public static final String REPLY_REFRESH_MODULE = "com.talrovik.rfid.reply.refreshmodule";
	public static final String REPLY_SERVICE_START = "com.talrovik.rfid.reply.servicestart";
	public static final String REPLY_INVENTORY_TAG_END = "com.talrovik.rfid.reply.inventorytagend";
	public static final String REPLY_ERROR = "com.talrovik.rfid.reply.error";
	public static final String REPLY_GET_INFO = "com.talrovik.rfid.reply.info";
	public static final String REPLY_INVENTORY_TAG = "com.talrovik.rfid.reply.inventorytag";
	public static final String REPLY_SET_BEEP = "com.talrovik.rfid.reply.setbeep";
	public static final String REPLY_SET_PARAMETERS = "com.talrovik.rfid.reply.setparameters";
	public static final String REPLY_GET_PARAMETERS = "com.talrovik.rfid.reply.getparameters";
	public static final String REPLY_CONNECT = "com.talrovik.rfid.reply.connect";
	public static final String REPLY_DISCONNECT = "com.talrovik.rfid.reply.disconnect";
	public static final String REPLY_SET_RSSI_RANGE = "com.talrovik.rfid.reply.setrssirange";
	public static final String REPLY_GET_RSSI_RANGE = "com.talrovik.rfid.reply.getrssirange";
	public static final String REPLY_GET_POWER_RANGE = "com.talrovik.rfid.reply.getpowerrange";
	/**
	 * Like ACTION_GET_HANDLEVEL, this name uses the android.intent.action prefix, and its suffix
	 * (returnHandLevel) does not mirror the request's suffix.
	 */
	public static final String REPLY_GET_HANDLEVEL = "android.intent.action.returnHandLevel"; 


    public static final String REPLY_SET_ANTENNAS_ENABLE = "com.talrovik.rfid.reply.setantennasenable";

    public static final String REPLY_CHECK_ANTENNAS_ENABLE = "com.talrovik.rfid.reply.checkantennasenable";
	/**
	 * Keys match case-sensitively, so "epc", "tagEPC" and "epcTid" are three separate keys.
	 */
	public static final String KEY_MEM_BANK = "memBank";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_COUNT = "count";
	public static final String KEY_TAG_DATA = "tagData";
	public static final String KEY_EPC = "epc";
	public static final String KEY_IS_SUCCESS = "isSuccess";
	public static final String KEY_ANT_ENABLE = "antEnable";
	public static final String KEY_ON_OFF = "on_off";
	public static final String KEY_PARA_KEY = "paraKey";
	public static final String KEY_PARA_VALUE = "paraValue";
	public static final String KEY_TAG_EPC = "tagEPC";
	public static final String KEY_TID = "tid";
	public static final String KEY_UID = "uid";
	public static final String KEY_PC = "pc";
	public static final String KEY_RSSI = "rssi";
	public static final String KEY_RSSI_MIN = "rssiMin";
	public static final String KEY_RSSI_MAX = "rssiMax";
	public static final String KEY_POWER_MIN = "powerMin";
	public static final String KEY_POWER_MAX = "powerMax";
	public static final String KEY_LOCK_TYPE = "lockType";
	public static final String KEY_BANK = "bank";
	public static final String KEY_BLOCK_COUNT = "blockCount";
	public static final String KEY_EPC_TID = "epcTid";
	public static final String KEY_FREQ = "freq";
	public static final String KEY_GET_INFO = "info";
	public static final String KEY_HANDLERLEVEL = "handlevel";
	
	/**
	 * This numbering (EPC 1, TID 2, USER 3) differs from the MEMBANK_ set below (USER 0, TID 1,
	 * EPC 2), so the same number names different banks: 1 is EPC here but TID there.
	 */
	public static final int BANK_RESERVED = 0;//MEMBANK
	public static final int BANK_EPC = 1;
	public static final int BANK_TID = 2;
	public static final int BANK_USER = 3;
	/**
	 * The four codes correspond to the four text forms the helpers below handle: hex, US-ASCII,
	 * GBK and UTF-8.
	 */
	public static final int DATA_TYPE_HEX = 0;
	public static final int DATA_TYPE_ASCII = 1;
	public static final int DATA_TYPE_GBK = 2;
	public static final int DATA_TYPE_UTF8 = 3;
	/**
	 * Sits at -1, below the lock codes 0 to 3, so it cannot be mistaken for a lock type.
	 */
	public static final int LOCK_ERR = -1;
	public static final int LOCK_TYPE_LOCK = 0;
	public static final int LOCK_TYPE_UNLOCK = 1;
	public static final int LOCK_TYPE_PERMANENT_LOCK = 2;
	public static final int LOCK_TYPE_PERMANENT_UNLOCK = 3;
	public static final int MEMBANK_USER = 0;
	public static final int MEMBANK_TID = 1;
	public static final int MEMBANK_EPC = 2;
	public static final int MEMBANK_ACCESS_PWD = 3;
	public static final int MEMBANK_KILL_PWD = 4;

	public static final int PARA_POWER = 0;
	public static final int PARA_REGION = 1;
	public static final int PARA_SESSION = 2;
	public static final int PARA_QVALUE = 3;
	public static final int PARA_ENABLE_TID = 4;
	/**
	 * Sits at -1, outside the 0 to 6 range of the parameter ids, so it never collides with one.
	 */
	public static final int PARA_READ_ERR = -1;
	public static final int PARA_TEMPERATURE = 5;
	public static final int PARA_HANDLERBETTERY = 6;

	/**
	 * The region ids run contiguously from 0 to 6.
	 */
	public static final int REG_CHINA = 0;
	public static final int REG_NORTH_AMERICAN = 1;
	public static final int REG_JAPAN = 2;
	public static final int REG_KOREA = 3;
	public static final int REG_EUROPE = 4;
	public static final int REG_INDIA = 5;
	public static final int REG_FULL_BAND = 6;
	
	public static final int SESSION0 = 0;
	public static final int SESSION1 = 1;
	public static final int SESSION2 = 2;
	public static final int SESSION3 = 3;
	
	/**
	 * These compare as exact strings: several end in a space and JAPAN and KOREA join two ranges
	 * with "&&", so trimming or reformatting them breaks equality.
	 */
	public static final String FREQ_POINT_NULL = "NULL";
	public static final String FREQ_POINT_CHINA = "920.5 - 924.5";
	public static final String FREQ_POINT_EUROPE = "865.6 - 867.6 ";
	public static final String FREQ_POINT_JAPAN = "916.7 - 920.9 && 916.7 - 923.5 ";
	public static final String FREQ_POINT_KOREA = "917 - 920.8  && 917 - 923.5 ";
	public static final String FREQ_POINT_NORTH_AMERICA = "902 - 928 ";
	public static final String FREQ_POINT_INDIA = "865 - 867";

    /**
     * Converts only the first len bytes. It returns null for a null or empty array, or when len
     * exceeds the length; a len of 0 or below gives "". Example: {0x0A, (byte)0xFF} with len 2
     * gives "0aff".
     */
    public static String bytesToHexString(byte[] srcBytes, int len) {
        StringBuilder retBuilder = new StringBuilder("");
        if (srcBytes == null || srcBytes.length <= 0 || srcBytes.length < len) {
        	return null;
        }

        for (int i = 0; i < len; i++) {
            // The mask turns a negative byte such as -1 into 255, so toHexString yields "ff" and
            // not "ffffffff".
            int intTmp = srcBytes[i] & 0xff;
            String hexTmp = Integer.toHexString(intTmp);
            // Here 0x0A gives "a", which is padded to "0a" so that every byte takes exactly two
            // characters.
            if (hexTmp.length() < 2) {
            	retBuilder.append(0);
            }           
            retBuilder.append(hexTmp);
        }
        return retBuilder.toString();
    }
	
	/**
	 * Converts the whole array the same way as bytesToHexString: null gives null and an empty
	 * array gives "".
	 */
	public static String byteToHexStr(byte[] data) {
		if (data == null) {
			return null;
		}
        StringBuilder retdata = new StringBuilder("");

        for (int i = 0; i < data.length; i++) {
            int intTmp = data[i] & 0xff;
            String hexTmp = Integer.toHexString(intTmp);
            if (hexTmp.length() == 1) {
            	hexTmp = "0" + hexTmp;
            }
            
            retdata.append(hexTmp);
        }
        
        return retdata.toString().trim();
	}
	
	/**
	 * Reads the text as pairs of hex digits; with an odd length the last character is ignored, so
	 * "0af" gives {0x0A}.
	 */
	public static byte[] hexStrToByte(String str) {
        // 每两个字符对应一个字节
        if (str == null) {
        	return null;
        }

        byte[] byteArray = new byte[str.length() / 2];
        // 将每个位置字符对转换成整型，指定基数为16
        for (int i = 0; i < byteArray.length; i++) {
            String subStr = str.substring(2 * i, 2 * i + 2);
            // The "0x" prefix makes decode parse base 16, so "ff" becomes 255 and the cast wraps
            // it to -1. A pair that is not hex makes decode throw NumberFormatException, which
            // propagates to the caller.
            byteArray[i] = ((byte) Integer.decode("0x" + subStr).intValue());
        }
        
        return byteArray;
    }
	
	/**
	 * This decoder and the two below it return null for null input and "" if the charset name is
	 * rejected. Java guarantees UTF-8, so that fallback cannot trigger here.
	 */
	public static String byteToUTFStr(byte[] data) {
		if (data == null) {
			return null;
		}
		
		try {
			return new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * This encoder and the two below it return null for null input and an empty array if the
	 * charset is rejected.
	 */
	public static byte[] utfStrToByte(String str) {
		if (str == null) {
			return null;
		}
		
		byte[] data = new byte[0];
		
		try {
			data = str.getBytes("utf-8"); 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        return data;
    }
	
	/**
	 * Bytes above 0x7F are not valid US-ASCII, so they decode to the Unicode replacement character
	 * instead of throwing.
	 */
	public static String byteToASCIIStr(byte[] data) {
		if (data == null) {
			return null;
		}
		
		try {
			return new String(data, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Characters outside US-ASCII are encoded as '?', so the conversion loses data for non-ASCII
	 * text.
	 */
	public static byte[] asciiStrToByte(String str) {
		if (str == null) {
			return null;
		}
		
		byte[] data = new byte[0];
		
		try {
			data = str.getBytes("US-ASCII"); 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        return data;
    }
	
	/**
	 * Java does not guarantee GBK on every runtime, so the "" fallback can actually be returned
	 * here.
	 */
	public static String byteToGBKStr(byte[] data) {
		if (data == null) {
			return null;
		}
		
		try {
			return new String(data, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	public static byte[] gbkStrToByte(String str) {
		if (str == null) {
			return null;
		}
		
		byte[] data = new byte[0];
		
		try {
			data = str.getBytes("gbk"); 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        return data;
    }
	
	/**
	 * Reads four bytes little-endian, starting at offset, so offset + 3 must be inside the array.
	 * Each mask drops the sign extension that the shift applies to a negative byte. Example:
	 * {0x04, 0x03, 0x02, 0x01} at offset 0 gives 0x01020304.
	 */
	public static int bytesToInt(byte[] b, int offset) {
		return (((b[offset] & 0xff) | ((b[offset + 1] << 8) & 0xff00) 
				| ((b[offset + 2] << 16) & 0xff0000)) 
				| ((b[offset + 3] << 24) & 0xff000000));
	}
	
	/**
	 * Writes the int big-endian, most significant byte first. Example: 0x01020304 gives {0x01,
	 * 0x02, 0x03, 0x04}.
	 */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) ((value >> 24) & 0xFF),
				(byte) ((value >> 16) & 0xFF),
				(byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF) };
	}

}
