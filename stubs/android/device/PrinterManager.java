// Stand-in for the device's thermal receipt printer (android.device.PrinterManager), 384 dots a line. It keeps the
// printer's state (open, paper loaded, gray level 0 lightest to 4 darkest), reports its status (0 ready, 240 out of
// paper, -1 not open) and prints each page it is given as a PNG in the folder of the `printer.out` setting (default
// target/printer): a dot is burnt where the page is dark, in a shade set by the gray level.
// PrinterManager.setPaper(false) is the physical event of the paper running out.
package android.device;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PrinterManager {
    public static final int WIDTH = 384;
    private static boolean open, paper = true;
    private static int gray = 3;

    public static void setPaper(boolean loaded) {
        paper = loaded;
    }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public int getStatus() {
        return !open ? -1 : paper ? 0 : 240;
    }

    public void setGrayLevel(int level) {
        gray = Math.max(0, Math.min(4, level));
    }

    /** Prints the page and answers the status; a page is printed only when the printer is ready. */
    public int printPage(Bitmap page) throws IOException {
        int status = getStatus();
        if (status != 0) {
            return status;
        }
        int w = page.getWidth(), h = page.getHeight();
        int[] dots = new int[w * h];
        page.getPixels(dots, 0, w, 0, 0, w, h);
        int ink = 50 * (4 - gray);
        for (int i = 0; i < dots.length; i++) {
            int c = dots[i];
            boolean dark = Color.alpha(c) > 127 && Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 128000;
            dots[i] = dark ? Color.rgb(ink, ink, ink) : Color.WHITE;
        }
        File dir = new File(System.getProperty("printer.out", "target/printer"));
        dir.mkdirs();
        String[] printed = dir.list();
        File file = new File(dir, String.format("page-%03d.png", (printed == null ? 0 : printed.length) + 1));
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(dots, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return 0;
    }
}
