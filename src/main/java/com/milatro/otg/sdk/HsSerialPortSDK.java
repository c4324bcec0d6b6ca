/*
 * Drives a card reader over a serial port: init opens the port through SerialPort, keeps its two
 * streams and probes the device with a SAM query, and close releases it. Every exchange sends a
 * frame that starts with the bytes AA AA AA 96 69 and a two-byte length. The reply is collected by
 * send2Recv, send2RecvM1 or send2RecvNFC, which read the header, then the length, then the rest
 * within one timeout. The isConn and isRead flags are shared by all of them: isConn gates each
 * exchange and close clears it first, while isRead marks an exchange in progress so an overlapping
 * call gets null. The public methods for ID cards, M1 blocks, NFC records and contact-card APDUs
 * build their frames, pick fixed offsets out of the reply and turn them into small status codes,
 * and init must succeed before any of them.
 */
package com.milatro.otg.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.example.libdecodewlt.RAW2BMP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class HsSerialPortSDK {
	/**
	 * The open port; null until init succeeds and again after close.
	 */
	private SerialPort sp = null;
	/**
	 * True from a successful port open until close; every send routine returns null while it is
	 * false, and their loops check it after each sleep and return null once close clears it.
	 */
	private boolean isConn = false;
	/**
	 * Set for the span of one exchange; a second exchange started meanwhile returns null without
	 * touching the port, and close waits on it before closing.
	 */
	private boolean isRead = false;
	private Context context = null;
	/**
	 * Static, so each new instance overwrites the value seen by every other instance.
	 */
	static String filepath = "";
    private FileInputStream mInputStream;
    private FileOutputStream mOutputStream;
	/**
	 * Port, baud rate and flags are stored only after the port opened, so Authenticate and
	 * NotAuthenticate can call init again with them; m_baud stays -1 until then.
	 */
	String m_Port;
	int m_baud;
	int m_flag;
	/**
	 * Stores the context and path only; the port stays closed until init.
	 */
	public HsSerialPortSDK(Context context,String path) throws Exception {
		this.context = context;
		filepath = path;
		m_baud=-1;
	}

	/**
	 * Returns 0 when already connected or when the device answers the SAM query with a non-empty
	 * number, 1 when the port cannot be opened or neither stream exists, and 2 when the SAM read
	 * gives an empty string, in which case the port is closed again.
	 */
	public int init(String port, int baudRate, int flags) {
		if (this.isConn) {
			return 0;
		}
		try {
			this.sp = new SerialPort(new File(port), baudRate, flags);
		} catch (SecurityException e) {
			return 1;
		} catch (IOException e) {
			return 1;
		}
		mInputStream = (FileInputStream) sp.getInputStream();
		mOutputStream = (FileOutputStream) sp.getOutputStream();
		if (mInputStream == null && mOutputStream == null) {
			return 1;
		}
		// Set before GetSAM because send2Recv refuses to send while isConn is false; if the SAM
		// read fails, close() resets it and closes the port.
		this.isConn = true;
		m_Port=port;
		m_baud=baudRate;
		m_flag=flags;
		if (GetSAM().length() > 0) {
			HSLOG.ADDLog("连接成功");
			return 0;
		}
		// Clearing isConn here makes a later Authenticate retry init with the stored settings.
		close();
		return 2;
	}

	/**
	 * Clears isConn first so an exchange still in its loops sees it after its next sleep and
	 * returns null. It then polls isRead up to 40 times at 100 ms, about 4 s; if an exchange is
	 * still marked it returns 1 without closing the port, otherwise it closes and drops the port
	 * and returns 0, also when no port was open.
	 */
	public int close() {
		this.isConn = false;

		// 等待最后一条指令接收完毕
		int i = 0;
		while ((i < 40) && isRead) {
			SystemClock.sleep(100);
			i++;
		}
		if (isRead) {
			return 1;
		}
		if (this.sp != null) {
			this.sp.close();
			this.sp = null;
		}
		HSLOG.ADDLog("断开成功");
		return 0;
	}

	/**
	 * Sends the SAM command with an 800 ms timeout and formats the reply only when byte 9 is 0x90;
	 * a null reply makes res[9] throw, which is caught, so any failure yields an empty string.
	 */
	public String GetSAM() {
		String str = "";
		try {
			byte[] res = send2Recv(Hs_Cmd.cmd_SAM, 800);
			if (res[9] == (byte) 0x90) {
				str = AnalyzeSAM(res);
			}
		} catch (Exception e) {
			return str;
		}
		return str;
	}

	/**
	 * If not connected, tries init with the stored settings and returns 3 whatever init gave, so
	 * the caller must call again. Otherwise it powers the antenna without checking that reply,
	 * then returns 1 or 2 from the find step, 4 when find succeeded but select failed, and 0 when
	 * both succeeded.
	 */
	public int Authenticate(long timeout) {
		if (!this.isConn) {
			init(m_Port, m_baud, m_flag);
			return 3;
		}
		send2Recv(Hs_Cmd.cmd_AntennaPowerOn, 100);
		byte status;
		status = startFindIDCard(timeout);
		if (status == 0) {
			status = selectIDCard(timeout);
			if (status != 0) {
				return 4;
			}
		}
		return status;
	}

	/**
	 * Same sequence as Authenticate, but the find and select results are discarded, so a connected
	 * reader always yields 0.
	 */
	public int NotAuthenticate(long timeout) {
		if (!this.isConn) {
			init(m_Port, m_baud, m_flag);
			return 3;
		}
		send2Recv(Hs_Cmd.cmd_AntennaPowerOn, 100);
		startFindIDCard(timeout);
		selectIDCard(timeout);
		return 0;
	}

	/**
	 * Returns 3 when not connected, 6 when byte 9 of the read reply is not 0x90, -1 on any
	 * exception (a null reply included, since indexing it throws), else 0. The reply holds status
	 * at 9, 256 text bytes from 16, 1024 bytes for setwltdata from 272 and 1024 for setFpDate from
	 * 1296, ending at 2320 inside the 4096-byte buffer.
	 */
	public int Read_Card(HSIDCardInfo info, long timeout) {
		if (!this.isConn) {
			return 0x03;
		}
		try {
			int i = 0;
			byte[] text = new byte[256];
			byte[] fpData = new byte[1024];
			byte[] wltData = new byte[1024];
			byte[] bytes = send2Recv(Hs_Cmd.cmd_read_ftp, timeout);
			if (bytes[9] == (byte) 0x90) {
				System.arraycopy(bytes, 16, text, 0, 256);
				System.arraycopy(bytes, 16 + 256, wltData, 0, 1024);
				System.arraycopy(bytes, 16 + 256 + 1024, fpData, 0, 1024);
				info.setwltdata(wltData);
				info.setFpDate(fpData);
				Utility.PersonInfoUtoG(text, info);
			} else {
				return 6;
			}
			// info already holds the text and both blocks here, so a failure of this second
			// exchange returns -1 with info partly set.
			bytes = send2Recv(Hs_Cmd.cmd_UID, timeout);
			// Byte 6 is the low byte of the reply length; the UID is taken only when it is 12, and
			// otherwise the method still returns 0 with no UID set.
			if (bytes[6] == (byte) 0xC) {
				String uid = "";
				// Bytes 10 to 17 become 16 upper-case hex digits, two per byte; for example 0x0A
				// then 0xFF give "0AFF".
				for (i = 10; i < 18; ++i) {
					uid += String.format("%02X", new Object[] { bytes[i] });
				}
				info.setUID(uid);
			}
		} catch (Exception e) {
			return -1;
		}
		return 0;
	}

	/**
	 * Decodes wltData into a 38556-byte BGR buffer through RAW2BMP, then passes that buffer, bmp
	 * and filename to BGR2BMP; the second step runs even when decoding fails, and the decoder's
	 * result is returned.
	 */
	public int unpack(byte[] wltData, byte[] bmp,String filename) {
		byte[] bgr = new byte[38556];
		int result = RAW2BMP.HS_RAW2BMP(wltData, bgr, 602);
		RAW2BMP.BGR2BMP(bgr, bmp,filename);
		return result;
	}

	/**
	 * Returns 1 for no reply, 2 unless bytes 7 and 8 are 0 and byte 9 is 0x9F (-97 as a signed
	 * byte), and 0 otherwise.
	 */
	private byte startFindIDCard(long timeout) {
		byte[] bytes = send2Recv(Hs_Cmd.cmd_find, timeout);
		if (bytes == null) {
			return 1;
		}
		if (bytes[7] != 0 || bytes[8] != 0 || bytes[9] != -97) {
			return 2;
		}
		return 0;
	}

	/**
	 * The frame is the header, length 0x0003 (frame[5] keeps its default 0), command bytes 0x20
	 * 0x02 and check byte 0x21, the XOR of the length and command bytes: 0x00 ^ 0x03 ^ 0x20 ^ 0x02
	 * = 0x21. Success needs bytes 7 and 8 zero and status 0x90 or 0x81; no reply gives 1, any
	 * other reply 2.
	 */
	private byte selectIDCard(long timeout) {
		byte[] bytes = null;
		byte[] frame = new byte[10];
		frame[0] = -86;
		frame[1] = -86;
		frame[2] = -86;
		frame[3] = -106;
		frame[4] = 105;
		frame[6] = 3;
		frame[7] = 32;
		frame[8] = 2;
		frame[9] = 33;
		bytes = send2Recv(frame, timeout);
		if (bytes == null) {
			return 1;
		}
		if ((bytes[7] != 0) || (bytes[8] != 0)) {
			return 2;
		}
		byte status = bytes[9];
		if ((status == (byte) 0x90) || (status == (byte) 0x81)) {
			return 0;
		}
		return 2;
	}

	/**
	 * Formats reply bytes 10 and 12 as two-digit numbers and the 4-byte groups at offsets 14, 18
	 * and 22 as ten-digit numbers. Bytes 10 and 12 are formatted as signed, so 0x80 or more prints
	 * with a minus sign. GetSAM checks byte 9 before calling, so from there only the length check
	 * and the formatting run.
	 */
	private String AnalyzeSAM(byte[] reply) {
		if (reply.length < 10) {
			return "";
		}
		if (reply[9] != (byte) 0x90) {
			return "设备SAM号读取错误";
		}
		byte[] part1 = new byte[4];
		byte[] part2 = new byte[4];
		byte[] part3 = new byte[4];
		System.arraycopy(reply, 14, part1, 0, 4);
		System.arraycopy(reply, 18, part2, 0, 4);
		System.arraycopy(reply, 22, part3, 0, 4);
		return String.format("%02d.%02d-%010d-%010d-%010d",
				new Object[] { Byte.valueOf(reply[10]), Byte.valueOf(reply[12]),
						Long.valueOf(getLong(part1)), Long.valueOf(getLong(part2)),
						Long.valueOf(getLong(part3)) });
	}

	/**
	 * Builds an unsigned little-endian value: byte i is masked with 0xFF, which stops sign
	 * extension, and shifted left by 8*i. For {0x01, 0x02, 0x00, 0x00} it gives 0x0201 = 513; four
	 * bytes give at most 4294967295, which fits the ten digits of %010d.
	 */
	private static long getLong(byte[] bytes) {
		long l = 0L;
		int i = 0;
		int j = bytes.length;
		while (i < j) {
			l |= (long) (bytes[i] & 0xFF) << i * 8;
			++i;
		}
		return l;
	}

	/**
	 * Returns the whole 4096-byte buffer, not a trimmed copy, so callers read fixed offsets and
	 * bytes past the frame are zero. Gives null when not connected, busy, on a bad header or
	 * length, when the frame is still short at the timeout, or on any exception; isRead is cleared
	 * on every path except the busy one, where it belongs to the other exchange.
	 */
	private byte[] send2Recv(byte[] frame, long timeout) {
		int received = 0;
		if (!this.isConn) {
			isRead = false;
			return null;
		}
		if (isRead) {
			return null;
		}
		isRead = true;
		byte[] reply = new byte[4096];
		byte chunk[] = new byte[4096];
		try {
			// One read drops whatever is already buffered, so a stale reply is not taken as the
			// answer to this frame.
			if (mInputStream.available() > 0)
				mInputStream.read(chunk);

			mOutputStream.write(frame);
			HSLOG.ADDLog("下发：", frame, frame.length);

			long start = System.currentTimeMillis();
			int bytesRead = 0;
			int expected = 0;
			// The first loop only waits for more than 7 bytes, enough for the header and both
			// length bytes; it checks available() without sleeping while nothing has arrived. One
			// start time bounds both loops together.
			while (System.currentTimeMillis() - start < timeout) {
				if (mInputStream.available() > 0) {
					bytesRead = mInputStream.read(chunk);
					System.arraycopy(chunk, 0, reply, received, bytesRead);
					received += bytesRead;
					if (received > 7) {
						break;
					}
					Thread.sleep(50);
					if (!this.isConn) {
						isRead = false;
						return null;
					}
				}
			}
			// bytesRead stays 0 only if nothing arrived before the timeout. isRead is cleared
			// first so that close, which waits on it, shuts the port at once instead of waiting 4
			// s and returning 1; the zero buffer then fails the header check and null is returned.
			if (bytesRead == 0) {
				isRead = false;
				close();
			}
			if ((reply[0] != -86) || (reply[1] != -86) || (reply[2] != -86) || (reply[3] != -106)
					|| (reply[4] != 105)) {
				HSLOG.ADDLog("接收：", reply, received);
				isRead = false;
				return null;
			}
			// Big-endian count of the bytes after the length field, so the frame is this value
			// plus 7. For bytes 0x01, 0x04 the value is 260, the frame 267 bytes, and with 10
			// bytes already received 257 remain.
			expected = ((reply[5] & 0xFF) << 8) + (reply[6] & 0xFF);
			// Values below 4 are rejected, and the upper bound keeps the whole frame within the
			// 4096-byte buffer.
			if (expected < 4 || expected + 7 > reply.length) {
				HSLOG.ADDLog("接收：", reply, received);
				isRead = false;
				return null;
			}
			// expected becomes the number of bytes still to read; it can already be zero or negative
			// when the first reads got the whole frame.
			expected = expected + 7 - received;
			while ((expected > 0) && (System.currentTimeMillis() - start < timeout)) {
				if (mInputStream.available() > 0) {
					bytesRead = mInputStream.read(chunk);
					System.arraycopy(chunk, 0, reply, received, bytesRead);
					expected = expected - bytesRead;
					received = received + bytesRead;
					Thread.sleep(50);
					if (!this.isConn) {
						isRead = false;
						return null;
					}
				}
			}
			if (expected > 0) {
				HSLOG.ADDLog("接收：", reply, received);
				isRead = false;
				return null;
			}
		} catch (NullPointerException e) {
			isRead = false;
			HSLOG.ADDLog("接收：", null, received);
			return null;
		} catch (Exception e) {
			isRead = false;
			HSLOG.ADDLog("接收：", null, received);
			return null;
		}
		HSLOG.ADDLog("接收：", reply, received);
		isRead = false;
		return reply;
	}

	/**
	 * Works like send2Recv but writes only the first length bytes of frame, uses 1024-byte buffers
	 * and sleeps 50 ms on every pass of the second loop. A silent device does not close the port
	 * here: the zero buffer fails the header check and null comes back, and exceptions are not
	 * logged.
	 */
	private byte[] send2RecvM1(byte[] frame, long timeout, int length) {
		int received = 0;
		if (!isConn) {
			isRead = false;
			return null;
		}
		if (isRead) {
			return null;
		}
		isRead = true;
		byte[] reply = new byte[1024];
		byte chunk[] = new byte[1024];
		// length must not exceed frame.length; M1Send passes size + 8, which fits its 64-byte
		// frame for payloads up to 56 bytes.
		byte[] toSend=new byte[length];
		HSLOG.ADDLog("下发：", frame, frame.length);
		System.arraycopy(frame, 0, toSend, 0, length);
		try
		{
			if(mInputStream.available() > 0)
				mInputStream.read(chunk);
			
			mOutputStream.write(toSend);
						
			long start = System.currentTimeMillis();
			int bytesRead = 0;
			int expected = 0;
			while (System.currentTimeMillis() - start < timeout)
			{
				if (mInputStream.available() > 0)
				{
					bytesRead = mInputStream.read(chunk);
					System.arraycopy(chunk, 0, reply, received, bytesRead);
					received += bytesRead;
					if(received > 7)
					{
						break;
					}
					Thread.sleep(50);
					if(!isConn){
						isRead = false;
						return null;
					}
				}
			}
			if ((reply[0] != -86) || (reply[1] != -86) || (reply[2] != -86) || (reply[3] != -106) || (reply[4] != 105))
			{
				HSLOG.ADDLog("接收：", reply, received);
				isRead = false;
				return null;
			}
			expected = (reply[5] << 8) + reply[6];
			if(expected < 4 || expected + 7 > reply.length)
			{
				HSLOG.ADDLog("接收：", reply, received);
				isRead = false;
				return null;
			}
			expected = expected + 7 - received;
			while ((expected > 0) && (System.currentTimeMillis() - start < timeout))
			{
				if (mInputStream.available() > 0)
				{
					bytesRead = mInputStream.read(chunk);
					System.arraycopy(chunk, 0, reply, received, bytesRead);
					expected = expected - bytesRead;
					received += bytesRead;
					if(expected <= 0)
					{
						break;
					}
				}
				Thread.sleep(50);
				if(!isConn){
					isRead = false;
					return null;
				}
			}
			if (expected > 0)
			{
				HSLOG.ADDLog("接收：", reply, received);
				isRead = false;
				return null;
			}
		}
		catch (NullPointerException e)
		{
			isRead = false;
			return null;
		}
		catch (Exception e)
		{
			isRead = false;
			return null;
		}
		HSLOG.ADDLog("接收：", reply, received);
		isRead = false;
		return reply;
	}

	/**
	 * reply receives the payload bytes of the answer, so reply[3] onward are frame bytes 10
	 * onward. Status is 3 when not connected, and 2 without a reply or 4 for a bad length as
	 * M1Send gives them.
	 */
	public int M1_Request(byte mode, byte[] uid, byte[] atqa)
	{
		int status = 3;
		if (!isConn)
		{
			return 3;
		}
		byte[] payload = new byte[64];

		byte[] reply = new byte[1024];
		// Mode 0 sends 0 as the third byte; every other mode value sends 1. For mode 0 the frame
		// after the header is 00 04 00 61 00 with check byte 0x65.
		if(mode == 0)
		{
			payload[0] = 0;
			payload[1] = 97;
			payload[2] = 0;
		}
		else
		{
			payload[0] = 0;
			payload[1] = 97;
			payload[2] = 1;
		}
		status = M1Send(payload, 3, reply);
		if(status == 1)
		{
			// A reply starting 0, 0, -15 is reported as 1. Otherwise 4 reply bytes go into
			// uid and 2 into atqa, so those arrays need at least 4 and
			// 2 bytes; four zero bytes give 4.
			if ((reply[0] == 0) && (reply[1] == 0) && (reply[2] == -15))
			{
				status = 1;
			}
			else
			{
				System.arraycopy(reply, 3, uid, 0, 4);
				if((uid[0] == 0) && (uid[1] == 0) && (uid[2] == 0) && (uid[3] == 0))
				{
					status = 4;
				}
				else
				{
					status = 0;
					System.arraycopy(reply, 7, atqa, 0, 2);
				}
			}
		}
		return status;
	}

	/**
	 * Payload is 0, 98, keyType, four uid bytes, block and six key bytes, 14 in all, so uid needs
	 * 4 bytes and key 6. On a reply not starting 00 00 F1, the four reply bytes from 3 overwrite
	 * uid and the result is 4 if they are all zero, else 0.
	 */
	public int M1_Auth(byte keyType, byte[] uid, byte block, byte[] key)
	{
		int status = 3;
		if (!isConn)
		{
			return 3;
		}
		byte[] payload = new byte[64];

		byte[] reply = new byte[1024];
		payload[0] = 0;
		payload[1] = 98;
		payload[2] = keyType;
		System.arraycopy(uid, 0, payload, 3, 4);
		payload[7] = block;
		System.arraycopy(key, 0, payload, 8, 6);
		
		status = M1Send(payload, 14, reply);		
		if(status == 1)
		{
			if ((reply[0] == 0) && (reply[1] == 0) && (reply[2] == -15))
			{
				status = 1;
			}
			else
			{
				status = 0;
				System.arraycopy(reply, 3, uid, 0, 4);
				if((uid[0] == 0) && (uid[1] == 0) && (uid[2] == 0) && (uid[3] == 0))
				{
					status = 4;
				}
			}
		}
		return status;
	}
	/**
	 * Same 14-byte layout as M1_Auth with command byte 99; on success 16 bytes from reply offset 7
	 * go into data, which needs at least 16 bytes, and uid is overwritten as in M1_Auth.
	 */
	public int M1_Read(byte keyType, byte[] uid, byte block, byte[] key, byte[] data)
	{
		int status=3;
		if (!isConn)
		{
			return 3;
		}
		byte[] payload = new byte[64];
	
		byte[] reply = new byte[1024];				
		payload[0] = 0;
		payload[1] = 99;
		payload[2] = keyType;
		System.arraycopy(uid, 0, payload, 3, 4);
		payload[7] = block;
		System.arraycopy(key, 0, payload, 8, 6);
		
		status = M1Send(payload, 14, reply);		
		if(status == 1)
		{
			if ((reply[0] == 0) && (reply[1] == 0) && (reply[2] == -15))
			{
				status = 1;
			}
			else
			{
				System.arraycopy(reply, 3, uid, 0, 4);
				if((uid[0] == 0) && (uid[1] == 0) && (uid[2] == 0) && (uid[3] == 0))
				{
					status = 4;
				}
				else
				{
					status = 0;
					System.arraycopy(reply, 7, data, 0, 16);
				}
			}
		}
		return status;
	}

	/**
	 * Command byte 100 with the 16 bytes of data appended at offset 14 gives a 30-byte payload;
	 * result codes match M1_Auth.
	 */
	public int M1_Write(byte keyType, byte[] uid, byte block, byte[] key, byte[] data)
	{
		int status=3;
		if (!isConn)
		{
			return 3;
		}
		byte[] payload = new byte[64];
		byte[] reply = new byte[1024];				
		payload[0] = 0;
		payload[1] = 100;
		payload[2] = keyType;
		System.arraycopy(uid, 0, payload, 3, 4);
		payload[7] = block;
		System.arraycopy(key, 0, payload, 8, 6);
		System.arraycopy(data, 0, payload, 14, 16);
		
		status = M1Send(payload, 30, reply);		
		if(status == 1)
		{
			if ((reply[0] == 0) && (reply[1] == 0) && (reply[2] == -15))
			{
				status = 1;
			}
			else
			{
				status = 0;
				System.arraycopy(reply, 3, uid, 0, 4);
				if((uid[0] == 0) && (uid[1] == 0) && (uid[2] == 0) && (uid[3] == 0))
				{
					status = 4;
				}
			}
		}
		return status;
	}
	
	/**
	 * Puts operation at offset 14 after the M1_Auth layout with command byte 100; value is written
	 * to only in mode 5, and only when the result is 0.
	 */
	public int M1_Vaule(byte keyType, byte[] uid, byte block, byte[] key, byte operation, byte[] value)
	{
		int status=3;
		if (!isConn)
		{
			return 3;
		}
		byte[] payload = new byte[64];
		byte[] reply = new byte[1024];				
		payload[0] = 0;
		payload[1] = 100;
		payload[2] = keyType;
		System.arraycopy(uid, 0, payload, 3, 4);
		payload[7] = block;
		System.arraycopy(key, 0, payload, 8, 6);
		payload[14] = operation;
		// Mode 3 sends one value byte (16 bytes), mode 5 sends none (15 bytes) and gets 4 bytes
		// back into value, and any other mode sends a 4-byte value (19 bytes).
		if(operation == 3)
		{
			payload[15] = value[0];
			status = M1Send(payload, 16, reply);
		}
		else if(operation == 5)
		{
			status = M1Send(payload, 15, reply);
		}
		else
		{
			System.arraycopy(value, 0, payload, 15, 4);
			status = M1Send(payload, 19, reply);				
		}
		
		if(status == 1)
		{
			if ((reply[0] == 0) && (reply[1] == 0) && (reply[2] == -15))
			{
				status = 1;
			}
			else
			{
				System.arraycopy(reply, 3, uid, 0, 4);
				if((uid[0] == 0) && (uid[1] == 0) && (uid[2] == 0) && (uid[3] == 0))
				{
					status = 4;
				}
				else
				{
					status = 0;
					if (operation == 5)
					{						
						System.arraycopy(reply, 7, value, 0, 4);
					}
			
				}
			}
		}
		return status;
	}
	
	/**
	 * Wraps size payload bytes into a frame: header, length high byte 0, low byte size + 1,
	 * payload, then a check byte that XORs frame bytes 5 through size + 6. For size 14 the length
	 * byte is 15, the check lands at frame[21], and 22 bytes are sent with a 3000 ms timeout.
	 */
	public int M1Send(byte[] payload, int size,byte[] OUTdata)
	{
		byte[] frame = new byte[64];
		byte[] header = {-86,-86,-86,-106,105};
		System.arraycopy(header, 0, frame, 0, 5);
		frame[5] = 0;
		frame[6] = (byte)(size+1);
		System.arraycopy(payload, 0, frame, 7, size);
        int check=0;
        for (int j = 0; j < size+2; j++)
        {
            check ^= frame[j+5];
        }
        frame[size+ 7] = (byte)check;
        byte[] reply = new byte[1024];
        int result=0;		
        byte[] PC_RF_RecvDATA = send2RecvM1(frame, 3000, size+8);
        if (PC_RF_RecvDATA == null)
        {
            return 2;
        }
        if (PC_RF_RecvDATA.length < 8)
        {
            return 4;
        }
        System.arraycopy(PC_RF_RecvDATA, 0, reply, 0, PC_RF_RecvDATA.length);
        // Length field of the reply; replyLen + 7 > 8 requires at least 2, and with replyLen 10
        // the later copy takes the nine bytes at 7 to 15.
        int replyLen = reply[5] * 256 + reply[6];
        // Copies the reply payload without its check byte into OUTdata. Here 1 means
        // success, 2 no reply, 4 a bad length; the M1 callers turn 1 into 0.
        if((replyLen+7) > 8 && replyLen - 1 <= OUTdata.length && replyLen + 6 <= reply.length)
        {
        	result = 1;
        	System.arraycopy(reply, 7, OUTdata, 0, replyLen - 1);
        }
        else
        {
            return 4;
        }
        return result;
	}
	
	/**
     * 读CPU卡的卡号（标签 5A）及标签 5F24 后的 3 字节数据。
     * 
     * @param IDCARDdata
     *            存放卡号。
     * @param Fpdata
     *            存放标签 5F24 后的 3 字节数据。
     * @param IDCard_len
     *            存放卡号长度。
     * @return 0 成功，4 未读到卡号，其它为错误码。
     */
	public int GetFisCardID(byte[] IDCARDdata, byte[] Fpdata, byte[] IDCard_len)
    {
		if (!isConn)
		{
			return 3;
		}
        int status =1;
        int datalen = 0;
        byte cosReply[] = new byte[1024];
        byte outlen[] = new byte[2];
        byte TPCTL_CHECK_COS[] = new byte[] { 0,81};
        byte TPCTL_CHECK_APP[] = new byte[] { 0,82,19,0,-92,4,0,14,49,80,65,89,46,83,89,83,46,68,68,70,48,49 };
        byte TPCTL_ReadBinT1[] = new byte[] { 0,82,5,0,-78,1,12,0 };
        byte TPCTL_ReadBinT2[] = new byte[] { 0,82,13,0,-92,4,0,8,-96,0,0,3,51,1,1,1 };
        byte TPCTL_ReadBinT3[] = new byte[] { 0,82,5,0,-78,1,20,0 };
        
        // A result of 0 or below from any command step is passed back unchanged, so the caller can
        // also see NFCSend's -1 or -2.
        datalen = NFCSend(TPCTL_CHECK_COS, TPCTL_CHECK_COS.length, cosReply, outlen);
        if (datalen <= 0)
        {
            return datalen;
        }
        try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace();}
        byte appReply[] = new byte[1024];
        datalen = NFCSend(TPCTL_CHECK_APP, TPCTL_CHECK_APP.length, appReply, outlen);
        if (datalen <= 0)
        {          
            return datalen;
        }
        // A short reply to the second command gives -1, while short replies to the next two give
        // 4.
        if (datalen <= 10)
        {
            return -1;
        }
        try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace();}
        byte binT1Reply[] = new byte[1024];
		datalen = NFCSend(TPCTL_ReadBinT1, TPCTL_ReadBinT1.length, binT1Reply, outlen);
        if (datalen <= 0)
        {          
            return datalen;
        }
        if (datalen <= 10)
        {
            return 4;
        }
        try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace();}
        byte binT2Reply[] = new byte[1024];
        datalen = NFCSend(TPCTL_ReadBinT2, TPCTL_ReadBinT2.length, binT2Reply, outlen);
        if (datalen <= 0)
        {          
            return datalen;
        }
        if (datalen <= 10)
        {
            return 4;
        }
        try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace();}
        // Flag_ZJQ holds the accepted number length, found counts hits of either kind, and record
        // walks 1 to 7.
        byte Flag_ZJQ = 0;
		int found = 0;
		int record = 1;
		byte[] recbuf2 = new byte[1024];
		while(record <= 7)
    	{

    		// Byte 5 of the read command carries the record number, so each pass reads the next
    		// record; 300 ms pauses separate every command.
    		TPCTL_ReadBinT3[5] = (byte)record;
    		record++;        	
    		datalen = NFCSend(TPCTL_ReadBinT3, TPCTL_ReadBinT3.length, recbuf2, outlen);
    		if (datalen > 0)
    		{
    			// outlen holds the reply's two length bytes; capping at 1023 keeps recbuf2[i + 1]
    			// inside the buffer. With a length value of 32 the first 32 bytes are scanned.
    			int scanLen = Math.min(Utility.BYTE2INT(outlen, 0, 2), recbuf2.length - 1);
    			for (int i = 0; i < scanLen; ++i)
    			{
    				if (recbuf2[i] == (byte)'Z')
    				{
    					if(Flag_ZJQ == 0)
    					{
    						// The byte after 'Z' is the number length; a byte of 0x80 or more is
    						// negative and rejected. For 'Z' at index 4 followed by 8, bytes 6 to
    						// 13 go into IDCARDdata and IDCard_len[0] becomes 8.
    						Flag_ZJQ = recbuf2[i+1];
    						if((Flag_ZJQ <= 0) || (Flag_ZJQ >= 40) || (i + 2 + Flag_ZJQ > recbuf2.length) || (Flag_ZJQ > IDCARDdata.length))
    						{
    							// Resetting to 0 lets a later 'Z' in this or a later record be
    							// tried; only the first accepted one is kept.
    							Flag_ZJQ = 0;
    							continue;
    						}
    						IDCard_len[0] = Flag_ZJQ;
    						System.arraycopy(recbuf2, i + 2, IDCARDdata, 0, Flag_ZJQ);
    						found += 1;
    					}
    				}
    				else if (recbuf2[i] == (byte)'_')
    				{
    					// i + 6 bounds the copy of the three bytes at i + 3; each match overwrites
    					// Fpdata and counts again, so two such matches alone also end the loop.
    					if (recbuf2[i+1] == (byte)'$' && i + 6 <= recbuf2.length)
    					{
    						System.arraycopy(recbuf2, i + 3, Fpdata, 0, 3);
    						found += 1;
    					}
    				}
    			}
    		}
    		try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace();}
    		if(found == 2)
    		{ 
    			break;
    		}
    	}
    	// The result depends only on whether a number was found; Fpdata may be unset even when 0
    	// is returned.
    	if(Flag_ZJQ > 0)
    	{
    		status = 0;
    	}
    	else
    	{
    		status = 4;
    	}
    	
        return status;
    }
	
	/**
	 * Frames payload exactly as M1Send does but through send2RecvNFC. Returns -1 without a reply,
	 * -2 when the length is 0, exceeds the reply or OUTdata, or outlen is shorter than 2, and
	 * otherwise the payload length, with the two raw length bytes copied into outlen.
	 */
	public int NFCSend(byte[] payload,int size,byte[] OUTdata,byte[] outlen)
	{
		byte[] frame = new byte[64];
		byte[] header = {-86,-86,-86,-106,105};
		System.arraycopy(header, 0, frame, 0, 5);
		frame[5] = 0;
		frame[6] = (byte)(size+1);
		System.arraycopy(payload, 0, frame, 7, size);
        int check=0;
        for (int j = 0; j < size+2; j++)
        {
            check ^= frame[j+5];
        }
        frame[size+ 7] = (byte)check;
      
        int result=-1;		
        byte[] PC_RF_RecvDATA = send2RecvNFC(frame, 3000, size+8);
        if (PC_RF_RecvDATA == null)
        {
            return result;
        }
        int replyLen = Utility.BYTE2INT(PC_RF_RecvDATA, 5, 2);
        if(replyLen > 0 && replyLen + 6 <= PC_RF_RecvDATA.length && replyLen - 1 <= OUTdata.length && outlen.length >= 2)
        {
        	result = replyLen-1;
        	System.arraycopy(PC_RF_RecvDATA, 5, outlen, 0, 2);
        	System.arraycopy(PC_RF_RecvDATA, 7, OUTdata, 0, result);
        }
        else
        {
            return -2;
        }
        return result;
	}
	
	/**
	 * Like send2Recv but reads only when bytes are available, sleeps 10 ms per pass in both loops,
	 * takes the length through Utility.BYTE2INT, and rejects a frame whose check does not XOR to
	 * zero. Exceptions go to Log.e rather than HSLOG, and a silent device does not close the port.
	 */
	private byte[] send2RecvNFC(byte[] frame, long timeout, int length) {
		int received = 0;
		if (!isConn) {
			isRead = false;
			return null;
		}
		if (isRead) {
			return null;
		}
		isRead = true;
		byte[] reply = new byte[4096];
		byte chunk[] = new byte[4096];
		byte[] toSend=new byte[length];
		System.arraycopy(frame, 0, toSend, 0, length);
		HSLOG.ADDLog("下发：", frame, frame.length);
		try {
			if (mInputStream.available() > 0)
				mInputStream.read(chunk);

			mOutputStream.write(toSend);

			long start = System.currentTimeMillis();
			int bytesRead = 0;
			int expected = 0;
			while (System.currentTimeMillis() - start < timeout) {
					// read() is called only when bytes are there, so the timeout holds.
					bytesRead = mInputStream.available() > 0 ? mInputStream.read(chunk) : 0;
					System.arraycopy(chunk, 0, reply, received, bytesRead);
					received += bytesRead;
					if (received > 7) {
						break;
					}
					if (!isConn) {
						isRead = false;
						return null;
					}				
					Thread.sleep(10);
			}
			if ((reply[0] != -86) || (reply[1] != -86) || (reply[2] != -86) || (reply[3] != -106)
					|| (reply[4] != 105)) {
				isRead = false;
				HSLOG.ADDLog("接收：", reply, received);
				return null;
			}
			expected = Utility.BYTE2INT(reply, 5, 2);
			if (expected < 4 || expected + 7 > reply.length) {
				isRead = false;
				HSLOG.ADDLog("接收：", reply, received);
				return null;
			}
			// len keeps the frame's length value for the check below, since expected is reused as
			// a countdown.
			int len = expected;
			
			expected = expected + 7 - received;
			while ((expected > 0) && (System.currentTimeMillis() - start < timeout)) {
				bytesRead = mInputStream.available() > 0 ? mInputStream.read(chunk) : 0;
				if (bytesRead > 0) {					
					System.arraycopy(chunk, 0, reply, received, bytesRead);
					expected = expected - bytesRead;
					received += bytesRead;
				}
				Thread.sleep(10);
				if (!isConn) {
					isRead = false;
					return null;
				}
			}
			if (expected > 0) {
				isRead = false;
				HSLOG.ADDLog("接收：", reply, received);
				return null;
			}
			else
			{
				HSLOG.ADDLog("接收：", reply, received);
				
				// 校验：长度字段到帧尾异或结果应为 0
				byte yihuo = 0;
				// Covers the two length bytes and len further bytes, ending at the check byte; for
				// len 5 that is bytes 5 to 11.
				for (int j = 0; j < len + 2; j++)
		        {
		            yihuo ^= reply[j + 5];
		        }
				
				if(yihuo != 0)
				{
					isRead = false;	
					return null;
				}
			}				
			
		} catch (NullPointerException e) {		
			Log.e("MilaTro", "Serial port read error");
			isRead = false;
			return null;
		} catch (Exception e) {
			isRead = false;
			Log.e("MilaTro", "Serial port send error");
			return null;
		}		
		isRead = false;
		return reply;
	}
	
	/**
	 * Closes the port when the object is collected while still connected; errors are only printed.
	 */
	@Override
	protected void finalize() {
		try {
			super.finalize();
			if (this.isConn) {
				close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public void PowerOn()
	{
		set53CGPIOEnabled(true);
	}
	
	public void PowerDown()
	{
		set53CGPIOEnabled(false);
	}
	/**
	 * Writes "1" to both sysfs nodes to switch on and "0" to both to switch off, in the same order
	 * each time.
	 */
	private void set53CGPIOEnabled(boolean flag) {
        if (flag) {
        	setPogoNode("/sys/devices/soc/soc:sectrl/ugp_ctrl/gp_pogo_5v_ctrl/enable", "1");
        	setPogoNode("/sys/devices/soc/soc:sectrl/ugp_ctrl/gp_otg_en_ctrl/enable", "1");
        } else {
        	setPogoNode("/sys/devices/soc/soc:sectrl/ugp_ctrl/gp_pogo_5v_ctrl/enable", "0");
        	setPogoNode("/sys/devices/soc/soc:sectrl/ugp_ctrl/gp_otg_en_ctrl/enable", "0");
        }
    }

	/**
	 * Failures to open or write the node are printed and not thrown, so callers get no sign of
	 * them; the stream is closed in finally.
	 */
	private void setPogoNode(String path,String value) 
	{
		FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(value.getBytes());
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
	}
	
	/**
	 * Sends a fixed 11-byte frame with length 4 and command 0x30 0x01, byte 9 then replaced by th;
	 * success means a reply whose length value, read by Utility.BYTE2INT from bytes 5 and 6, is
	 * over 10.
	 */
	public boolean SIM_DefaultReset(int th)
	{
		boolean success = false;

		try {
			byte data[] = new byte[11];
			data[0] = (byte) 0xAA;
			data[1] = (byte) 0xAA;
			data[2] = (byte) 0xAA;
			data[3] = (byte) 0x96;
			data[4] = (byte) 0x69;
			data[6] = 0x04;
			data[7] = 0x30;
			data[8] = 0x01;
			data[9] = 0x01;
			data[10] = 0x35;
			
			data[9] = (byte)th;
			byte[] recvdata = send2Recv(data, 1500);
			if(null == recvdata)
			{
				return false;
			}			
			else
			{
				if(Utility.BYTE2INT(recvdata, 5, 2) > 10)
				{					
					success = true;
				}
			}
		} catch (Exception e)
		{
			return false;
		}
		return success;
	}
	
	/**
	 * Success means byte 7 of the reply is 2; no reply or an exception gives false.
	 */
	public boolean SIM_AutoReset()
	{
		boolean success = false;

		try {
			byte[] recvdata = send2Recv(Hs_Cmd.SIM_AutoReset, 1500);
			if(null == recvdata)
			{
				return false;
			}			
			else
			{
				if(recvdata[7] == 2)
				{					
					success = true;
				}
			}
		} catch (Exception e)
		{
			return false;
		}
		return success;
	}
	
	/**
	 * Sends a 12-byte frame with length 5 and command byte 0x33; success means byte 7 of the reply
	 * is 2.
	 */
	public boolean SIM_Reset(int th,int vol,int fre)
	{
		boolean success = false;

		try {
			byte data[] = new byte[12];
			data[0] = (byte) 0xAA;
			data[1] = (byte) 0xAA;
			data[2] = (byte) 0xAA;
			data[3] = (byte) 0x96;
			data[4] = (byte) 0x69;
			data[6] = 0x05;
			data[7] = 0x33;
			data[8] = 0x01;
			data[9] = 0x01;
			data[10] = 0x11;
			data[11] = 0x35;
			
			data[9] = (byte)fre;
			// vol fills the high nibble and th the low one when both are 0 to 15; vol 1 and th 1
			// give 0x11. fre replaces byte 9.
			data[10] = (byte)(vol*16+th);
			byte[] recvdata = send2Recv(data, 1500);
			if(null == recvdata)
			{
				return false;
			}			
			else
			{
				if(recvdata[7] == 2)
				{					
					success = true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return success;
	}
	
	/**
	 * Frame is header, two length bytes, 0x32, 0x01, the APDU and 0x35, apdu.length + 10 bytes in
	 * all; the length value apdu.length + 3 counts everything after the length field. A 5-byte
	 * APDU gives a 15-byte frame with length 8.
	 */
	public byte[] SIM_APDU(byte[] apdu,long extime)
	{
		byte[] file = new byte[apdu.length + 10];
		file[0] = (byte) 0xAA;
		file[1] = (byte) 0xAA;
		file[2] = (byte) 0xAA;
		file[3] = (byte) 0x96;
		file[4] = (byte) 0x69;
		
		byte v[] = Utility.intToBytes(apdu.length + 3);
		file[5] = v[1];
		file[6] = v[0];
		file[7] = 0x32;
		file[8] = 0x01;

		System.arraycopy(apdu, 0, file, 9, apdu.length);
		file[apdu.length + 9] = 0x35;

		byte[] res = send2Recv(file, extime);
		if(res == null)
		{
			return null;
		}
		// Returns the reply bytes from 7 onward minus one trailing byte, so a length value of 3
		// gives two bytes; null when there is no reply, the length value is 0, or it runs past the
		// buffer.
		int len = Utility.BYTE2INT(res, 5, 2) - 1;
		if(len < 0 || len + 7 > res.length)
		{
			return null;
		}
		byte[] apduret = new byte[len];
		System.arraycopy(res, 7, apduret, 0, len);
		return apduret;
	}
}
