// Stand-in for the photo decoder library (native code that no registry serves). It cannot decode the card's photo
// data: it draws a plain placeholder of the photo's size, 102 x 126 pixels, a grey oval on light blue, and writes
// it as a 24-bit BMP file.
package com.example.libdecodewlt;

import java.io.FileOutputStream;
import java.io.IOException;

public class RAW2BMP {
    private static final int W = 102, H = 126, ROW = (W * 3 + 3) & ~3;

    /** Fills bgr with the W x H picture, top row first; 1 when the card's photo data (1024 bytes) was given. */
    public static int HS_RAW2BMP(byte[] wlt, byte[] bgr, int key) {
        if (wlt == null || wlt.length < 1024 || bgr.length < W * H * 3) {
            return -1;
        }
        for (int y = 0, i = 0; y < H; y++) {
            for (int x = 0; x < W; x++, i += 3) {
                double dx = (x - W / 2.0) / 34, dy = (y - H / 2.0) / 46;
                boolean oval = dx * dx + dy * dy <= 1;
                bgr[i] = (byte) (oval ? 0x80 : 0xF0);
                bgr[i + 1] = (byte) (oval ? 0x80 : 0xE0);
                bgr[i + 2] = (byte) (oval ? 0x80 : 0xCC);
            }
        }
        return 1;
    }

    /** Wraps the picture in a BMP header into bmp (54 + ROW * H = 38862 bytes) and writes it to filename. */
    public static void BGR2BMP(byte[] bgr, byte[] bmp, String filename) {
        int size = 54 + ROW * H;
        int[] header = {0x4D42, 2, size, 4, 0, 4, 54, 4, 40, 4, W, 4, H, 4, 1, 2, 24, 2, 0, 4, ROW * H, 4};
        for (int h = 0, at = 0; h < header.length; at += header[h + 1], h += 2) {
            for (int b = 0; b < header[h + 1]; b++) {
                bmp[at + b] = (byte) (header[h] >> (8 * b));
            }
        }
        for (int y = 0; y < H; y++) {
            System.arraycopy(bgr, y * W * 3, bmp, 54 + (H - 1 - y) * ROW, W * 3);
        }
        try (FileOutputStream out = new FileOutputStream(filename)) {
            out.write(bmp, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
