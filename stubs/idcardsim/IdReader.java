// Stand-in for the ID-card reader module behind the serial port (android_serialport_api.SerialPort) and the card on
// it. It answers the frames HsSerialPortSDK sends (AA AA AA 96 69, two-byte length, payload, check byte) with frames
// of the same form, from its state: powered while both GPIO enable nodes under gpio.root read 1; answering only at
// 115200 baud, each reply after the time the request and the reply take on the line; the antenna, the card found and
// selected, a SIM in slot 1. Replies start with status bytes: 00 00 9F card found, 00 00 90 done, 00 00 80 / 41 / F1
// not (no card, nothing selected, a type-A command refused); SIM replies start with 02 (card active) or are 01 alone.
// The card comes from a properties file (the `idcard` setting, default stubs/idcard.properties): an ID card's fields
// (certType blank, I or J, and the fields its layout below names; uid: its 8-byte chip UID in hex), m1: the 4-byte UID
// of a MIFARE chip, pan and expiry (YYMMDD): a bank chip. MIFARE blocks and the SIM's 256 data bytes are kept as
// written. lay(file) and take() are the physical events: a card laid on the reader, the card taken off.
package idcardsim;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;

import rfidsim.TagField;

import static rfidsim.TagField.hex;

public final class IdReader {
    public static final int BAUD = 115200;
    /** The text block's layouts: card type (character 124), then name:characters for each field. */
    private static final String[] LAYOUTS = {
        "  name:15 sex:1 nation:2 birth:8 address:35 id:18 issuer:15 start:8 end:8",
        "I name:60 sex:1 id:15 nationCode:3 chineseName:15 start:8 end:8 birth:8 certVer:2 issuer:4",
        "J name:15 sex:1 -:2 birth:8 address:35 id:18 issuer:15 start:8 end:8 passNo:9 issues:2"};
    /** The reader's SAM number: version 05.01, then three little-endian numbers. */
    private static final byte[] SAM = hex("050001000525350139300000B168DE3A");
    private static final byte[] SIM_ATR = join(hex("3B0A"), "STAND-IN01".getBytes(StandardCharsets.US_ASCII));
    private static final byte[] ATS = {0x05, 0x78, (byte) 0x80, 0x70, 0x02};
    private static final String PSE = "315041592E5359532E4444463031", AID = "A000000333010101";
    private static final byte[] OK = {0, 0, (byte) 0x90}, REFUSED = {0, 0, (byte) 0xF1};

    private static Properties card;
    private static boolean loaded, antenna, found, selected, simOn;
    private static byte[] blocks;
    private static final byte[] sim = new byte[256];
    private static String df = "";

    /** A card laid on the reader, described by a properties file. */
    public static synchronized void lay(String file) {
        card = new Properties();
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            card.load(r);
        } catch (IOException e) {
            throw new IllegalStateException("card file " + file + ": " + e.getMessage(), e);
        }
        loaded = true;
        found = selected = false;
        blocks = new byte[1024];
        byte[] uid = hex(card.getProperty("m1", "00000000"));
        System.arraycopy(uid, 0, blocks, 0, 4);
        blocks[4] = (byte) (uid[0] ^ uid[1] ^ uid[2] ^ uid[3]);
        blocks[5] = 0x08;
        blocks[6] = 0x04;
        for (int t = 48; t < 1024; t += 64) {
            System.arraycopy(hex("FFFFFFFFFFFFFF078069FFFFFFFFFFFF"), 0, blocks, t, 16);
        }
    }

    /** The card taken off the reader. */
    public static synchronized void take() {
        card = null;
        loaded = true;
        found = selected = false;
    }

    /** Holds the far ends of a port's two pipes and answers each frame on a thread of its own. */
    public static void wire(File tx, File rx, int baud) {
        Thread t = new Thread(() -> {
            try (DataInputStream in = new DataInputStream(new FileInputStream(tx));
                    OutputStream out = new FileOutputStream(rx)) {
                for (byte[] f = frame(in); f != null; f = frame(in)) {
                    byte[] reply = null;
                    try {
                        reply = baud == BAUD ? answer(f) : null;
                    } catch (RuntimeException e) {
                        // a frame the reader does not understand gets no answer
                    }
                    if (reply != null) {
                        Thread.sleep((f.length + reply.length) * 10_000L / baud);
                        out.write(reply);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the port was closed
            }
        }, "id-card reader");
        t.setDaemon(true);
        t.start();
    }

    private static byte[] frame(DataInputStream in) throws IOException {
        long head = 0;
        while (head != 0xAAAAAA9669L) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            head = (head << 8 | b) & 0xFFFFFFFFFFL;
        }
        int length = in.readUnsignedShort();
        byte[] f = new byte[7 + length];
        System.arraycopy(hex("AAAAAA9669"), 0, f, 0, 5);
        f[5] = (byte) (length >> 8);
        f[6] = (byte) length;
        in.readFully(f, 7, length);
        return f;
    }

    static synchronized byte[] answer(byte[] f) {
        if (!powered()) {
            antenna = found = selected = simOn = false;
            return null;
        }
        if (!loaded) {
            lay(System.getProperty("idcard", "stubs/idcard.properties"));
        }
        if (f[7] == 0) {
            return reply(typeA(f));
        }
        boolean idCard = antenna && card != null && card.containsKey("id");
        switch ((f[7] & 0xFF) << 8 | (f[8] & 0xFF)) {
            case 0x12FF:
                return reply(OK, SAM);
            case 0x1001:
                antenna = true;
                return reply(OK);
            case 0x2001:
                found = idCard;
                selected = false;
                return reply(status(found ? 0x9F : 0x80));
            case 0x2002:
                selected = found && idCard;
                return reply(status(selected ? 0x90 : 0x80));
            case 0x2003:
                return selected && card.containsKey("uid") ? reply(OK, hex(card.getProperty("uid"))) : reply(status(0x80));
            case 0x3010:
                return selected && idCard ? reply(OK, hex("010004000400"), text(), data(1), data(2)) : reply(status(0x41));
            case 0x3001:
                return reply(simReset(f[9]));
            case 0x3101:
                return reply(simReset(1));
            case 0x3301:
                return reply(simReset(f[10] & 0x0F));
            case 0x3201:
                return reply(simOn ? join(new byte[] {2}, simApdu(Arrays.copyOfRange(f, 9, f.length - 1))) : new byte[] {1});
            default:
                return null;
        }
    }

    private static boolean powered() {
        String nodes = System.getProperty("gpio.root", "") + "/sys/devices/soc/soc:sectrl/ugp_ctrl/";
        try {
            for (String node : new String[] {"gp_pogo_5v_ctrl", "gp_otg_en_ctrl"}) {
                if (!new String(Files.readAllBytes(Paths.get(nodes + node + "/enable"))).trim().equals("1")) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The card's 256-byte text block: its layout's fields, UCS-2 little-endian, padded with spaces. */
    private static byte[] text() {
        String type = card.getProperty("certType", "").trim();
        String layout = LAYOUTS[type.equals("I") ? 1 : type.equals("J") ? 2 : 0];
        StringBuilder s = new StringBuilder();
        for (String field : layout.substring(2).split(" ")) {
            String[] nw = field.split(":");
            String value = card.getProperty(nw[0], "") + " ".repeat(Integer.parseInt(nw[1]));
            s.append(value, 0, Integer.parseInt(nw[1]));
        }
        s.append(" ".repeat(124 - s.length())).append(layout.charAt(0)).append("   ");
        return s.toString().getBytes(StandardCharsets.UTF_16LE);
    }

    /** The card's photo (1) or fingerprint (2) data: 1024 bytes, the same for the same card. */
    private static byte[] data(int kind) {
        byte[] d = new byte[1024];
        new Random(card.getProperty("id").hashCode() * 31L + kind).nextBytes(d);
        return d;
    }

    /** MIFARE and CPU-card frames: 00, command, parameters, check byte. */
    private static byte[] typeA(byte[] f) {
        int cmd = f[8] & 0xFF;
        if (cmd == 0x51 || cmd == 0x52) {
            if (!antenna || card == null || !card.containsKey("pan")) {
                return REFUSED;
            }
            if (cmd == 0x51) {
                df = "";
                return join(OK, ATS);
            }
            return join(OK, cpuApdu(Arrays.copyOfRange(f, 10, 10 + (f[9] & 0xFF))));
        }
        if (!antenna || card == null || !card.containsKey("m1")) {
            return REFUSED;
        }
        byte[] uid = hex(card.getProperty("m1"));
        if (cmd == 0x61) {
            return join(OK, uid, new byte[] {4, 0});
        }
        int block = f[14] & 0xFF, trailer = (block | 3) * 16, n = f.length - 8;
        byte[] key = Arrays.copyOfRange(blocks, trailer + ((f[9] & 1) == 1 ? 10 : 0), trailer + ((f[9] & 1) == 1 ? 16 : 6));
        if (block >= 64 || !Arrays.equals(uid, Arrays.copyOfRange(f, 10, 14))
                || !Arrays.equals(key, Arrays.copyOfRange(f, 15, 21))) {
            return REFUSED;
        }
        if (cmd == 0x63) {
            return join(OK, uid, Arrays.copyOfRange(blocks, block * 16, block * 16 + 16));
        }
        if (cmd == 0x64 && n == 30 && block > 0) {
            System.arraycopy(f, 21, blocks, block * 16, 16);
            return join(OK, uid);
        }
        if (cmd != 0x64 || n == 30 || block == 0 || (block & 3) == 3) {
            return cmd == 0x62 ? join(OK, uid) : REFUSED;
        }
        int op = f[21], value = n == 19 ? (f[22] & 0xFF) | (f[23] & 0xFF) << 8 | (f[24] & 0xFF) << 16 | f[25] << 24 : 0;
        Integer now = value(block);
        if (op == 1) {
            setValue(block, value, block);
        } else if (now == null) {
            return REFUSED;
        } else if (op == 2 || op == 4) {
            setValue(block, op == 2 ? now + value : now - value, block);
        } else if (op == 3 && (f[22] & 0xFF) > 0 && (f[22] & 0xFF) < 64 && (f[22] & 3) != 3) {
            setValue(f[22] & 0xFF, now, f[22] & 0xFF);
        } else if (op != 5) {
            return REFUSED;
        }
        return op == 5 ? join(OK, uid, Arrays.copyOfRange(blocks, block * 16, block * 16 + 4)) : join(OK, uid);
    }

    /** The value a MIFARE value block holds (value, its inverse, value, then the address bytes), or null. */
    private static Integer value(int block) {
        byte[] b = Arrays.copyOfRange(blocks, block * 16, block * 16 + 16);
        for (int i = 0; i < 4; i++) {
            if (b[i] != b[i + 8] || b[i] != (byte) ~b[i + 4]) {
                return null;
            }
        }
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | b[3] << 24;
    }

    private static void setValue(int block, int value, int address) {
        for (int i = 0; i < 4; i++) {
            byte v = (byte) (value >> (8 * i));
            blocks[block * 16 + i] = blocks[block * 16 + 8 + i] = v;
            blocks[block * 16 + 4 + i] = (byte) ~v;
            blocks[block * 16 + 12 + i] = (byte) (i % 2 == 0 ? address : ~address);
        }
    }

    /** The bank chip: SELECT by name (the payment directory, the application), READ RECORD. */
    private static byte[] cpuApdu(byte[] a) {
        if ((a[1] & 0xFF) == 0xA4 && a[2] == 4) {
            String name = TagField.hexOf(a, 5, a[4]);
            if (!name.equals(PSE) && !name.equals(AID)) {
                return hex("6A82");
            }
            df = name;
            byte[] proprietary = tlv("A5", name.equals(PSE) ? hex("880101") : new byte[0]);
            return join(tlv("6F", join(tlv("84", hex(name)), proprietary)), hex("9000"));
        }
        if ((a[1] & 0xFF) == 0xB2 && a[2] == 1) {
            int sfi = (a[3] & 0xFF) >> 3;
            if (df.equals(PSE) && sfi == 1) {
                return join(tlv("70", tlv("61", tlv("4F", hex(AID)))), hex("9000"));
            }
            if (df.equals(AID) && sfi == 2) {
                String pan = card.getProperty("pan");
                byte[] record = join(tlv("5A", hex(pan.length() % 2 == 0 ? pan : pan + "F")),
                        tlv("5F24", hex(card.getProperty("expiry"))));
                return join(tlv("70", record), hex("9000"));
            }
        }
        return (a[1] & 0xFF) == 0xB2 ? hex("6A83") : hex("6D00");
    }

    private static byte[] simReset(int slot) {
        simOn = slot == 1;
        return simOn ? join(new byte[] {2}, SIM_ATR) : new byte[] {1};
    }

    /** The SIM: READ BINARY and UPDATE BINARY over its 256 data bytes, GET CHALLENGE. */
    private static byte[] simApdu(byte[] a) {
        int ins = a.length < 5 ? 0 : a[1] & 0xFF, offset = a.length < 5 ? 0 : (a[2] & 0xFF) << 8 | (a[3] & 0xFF);
        int n = a.length < 5 ? 0 : a[4] == 0 && ins != 0xD6 ? 256 : a[4] & 0xFF;
        if (ins == 0x84) {
            byte[] challenge = new byte[n];
            new Random().nextBytes(challenge);
            return join(challenge, hex("9000"));
        }
        if (ins != 0xB0 && ins != 0xD6) {
            return hex("6D00");
        }
        if (offset + n > sim.length || ins == 0xD6 && a.length < 5 + n) {
            return hex("6B00");
        }
        if (ins == 0xD6) {
            System.arraycopy(a, 5, sim, offset, n);
            return hex("9000");
        }
        return join(Arrays.copyOfRange(sim, offset, offset + n), hex("9000"));
    }

    private static byte[] status(int sw3) {
        return new byte[] {0, 0, (byte) sw3};
    }

    /** A reply frame: header, length (payload + check byte), payload, XOR of the length and payload bytes. */
    private static byte[] reply(byte[]... parts) {
        byte[] payload = join(parts);
        byte[] length = {(byte) ((payload.length + 1) >> 8), (byte) (payload.length + 1)};
        byte[] f = join(hex("AAAAAA9669"), length, payload, new byte[1]);
        for (int i = 5; i < f.length - 1; i++) {
            f[f.length - 1] ^= f[i];
        }
        return f;
    }

    private static byte[] tlv(String tag, byte[] value) {
        return join(hex(tag), new byte[] {(byte) value.length}, value);
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
