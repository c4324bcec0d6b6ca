package com.milatro.otg.sdk;

import java.nio.charset.StandardCharsets;

/** Byte helpers and the decoding of the card's text block. */
public class Utility {
    /** Nation names by their two-digit code (01 to 56). */
    private static final String[] NATIONS = ("汉,蒙古,回,藏,维吾尔,苗,彝,壮,布依,朝鲜,满,侗,瑶,白,土家,哈尼,哈萨克,傣,黎,傈僳,佤,畲,"
            + "高山,拉祜,水,东乡,纳西,景颇,柯尔克孜,土,达斡尔,仫佬,羌,布朗,撒拉,毛南,仡佬,锡伯,阿昌,普米,塔吉克,怒,乌孜别克,"
            + "俄罗斯,鄂温克,德昂,保安,裕固,京,塔塔尔,独龙,鄂伦春,赫哲,门巴,珞巴,基诺").split(",");

    /**
     * Decodes the card's 256-byte text block (UCS-2 little-endian, 128 characters, fixed-width fields padded with
     * spaces) into info. Character 124 tells the card type: 'I' a foreigner's permanent residence card, 'J' a Hong
     * Kong, Macao or Taiwan residence permit, anything else the resident ID card.
     */
    public static void PersonInfoUtoG(byte[] text, HSIDCardInfo info) {
        String s = new String(text, 0, 256, StandardCharsets.UTF_16LE);
        char type = s.charAt(124);
        info.certType = String.valueOf(type).trim();
        if (type == 'I') {
            info.PeopleName = field(s, 0, 60);
            info.Sex = sex(field(s, 60, 1));
            info.IDCard = field(s, 61, 15);
            info.strNationCode = field(s, 76, 3);
            info.strChineseName = field(s, 79, 15);
            info.StrartDate = field(s, 94, 8);
            info.EndDate = field(s, 102, 8);
            info.BirthDay = field(s, 110, 8);
            info.strCertVer = field(s, 118, 2);
            info.Department = field(s, 120, 4);
            return;
        }
        info.PeopleName = field(s, 0, 15);
        info.Sex = sex(field(s, 15, 1));
        info.BirthDay = field(s, 18, 8);
        info.Addr = field(s, 26, 35);
        info.IDCard = field(s, 61, 18);
        info.Department = field(s, 79, 15);
        info.StrartDate = field(s, 94, 8);
        info.EndDate = field(s, 102, 8);
        if (type == 'J') {
            info.PassCheckID = field(s, 110, 9);
            info.issuesNum = field(s, 119, 2);
        } else {
            String code = field(s, 16, 2);
            int n = code.matches("\\d+") ? Integer.parseInt(code) : 0;
            info.People = n >= 1 && n <= NATIONS.length ? NATIONS[n - 1] : code;
        }
    }

    private static String field(String s, int start, int length) {
        return s.substring(start, start + length).replace('\0', ' ').trim();
    }

    private static String sex(String code) {
        return "1".equals(code) ? "男" : "2".equals(code) ? "女" : code;
    }

    /** The unsigned big-endian number in length bytes from offset. */
    public static int BYTE2INT(byte[] b, int offset, int length) {
        int n = 0;
        for (int i = 0; i < length; i++) {
            n = n << 8 | (b[offset + i] & 0xFF);
        }
        return n;
    }

    /** The four bytes of n, lowest first. */
    public static byte[] intToBytes(int n) {
        return new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)};
    }
}
