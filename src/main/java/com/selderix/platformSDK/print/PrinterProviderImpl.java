package com.selderix.platformSDK.print;

import android.content.Context;
import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.oned.Code128Writer;
import com.selderix.platformSDK.print.paint.PaintView;
import com.selderix.platformSDK.print.paint.PrintContentBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Queues the lines of a page (text, columns, barcodes, QR codes, images, paper feed) as strips of the printer's
 * line width, and hands the page to the printer on startPrint. The Bundle of each line gives its layout: align
 * (0 left, 1 centre, 2 right), font (a size level) or fontSize (dots), fontBold, fontName (a font file),
 * lineHeight (the least height of a text line), width and height, offset (dots from the left), expectedHeight
 * (a QR code's size), yoffset (dots above a QR code) and measure (a QR code's error
 * correction level: 0 L, 1 M, 2 Q, 3 H).
 */
public class PrinterProviderImpl {
    private static final int FEED_LINE = 32;
    private static PrinterProviderImpl instance;
    private final PrinterManager printer = new PrinterManager();
    private final List<Bitmap> lines = new ArrayList<>();

    private PrinterProviderImpl() {
    }

    public static synchronized PrinterProviderImpl getInstance(Context context) {
        if (instance == null) {
            instance = new PrinterProviderImpl();
        }
        return instance;
    }

    public void initPrint() {
        printer.open();
        lines.clear();
    }

    public int getStatus() {
        return printer.getStatus();
    }

    public void setGray(int gray) {
        printer.setGrayLevel(gray);
    }

    public void addText(Bundle bundle, String text) {
        addTexts(bundle, new String[]{text}, new int[]{bundle.getInt("align")});
    }

    public void addTextLeft_Right(Bundle bundle, String left, String right) {
        addTexts(bundle, new String[]{left, right}, new int[]{0, 2});
    }

    public void addTextLeft_Center_Right(Bundle bundle, String left, String center, String right) {
        addTexts(bundle, new String[]{left, center, right}, new int[]{0, 1, 2});
    }

    private void addTexts(Bundle bundle, String[] texts, int[] aligns) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(bundle.containsKey("fontSize") ? bundle.getInt("fontSize") : PaintView.textSize(bundle.getInt("font", 1)));
        paint.setFakeBoldText(bundle.getBoolean("fontBold"));
        if (bundle.getString("fontName") != null) {
            paint.setTypeface(Typeface.createFromFile(bundle.getString("fontName")));
        }
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        Bitmap line = newLine(Math.max(fm.descent - fm.ascent, bundle.getInt("lineHeight")));
        Canvas canvas = new Canvas(line);
        for (int i = 0; i < texts.length; i++) {
            canvas.drawText(texts[i], x(aligns[i], (int) paint.measureText(texts[i]), 0), -fm.ascent, paint);
        }
        lines.add(line);
    }

    /** A CODE 128 barcode of the given width and height. */
    public void addBarCode(Bundle bundle, String text) throws WriterException {
        BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, bundle.getInt("width"), bundle.getInt("height"));
        addImageLine(toBitmap(code), bundle.getInt("align"), bundle.getInt("offset"), 0);
    }

    /** A square QR code of expectedHeight dots (height when that is not given, else 100). */
    public void addQrCode(Bundle bundle, String text) throws WriterException {
        int size = bundle.getInt("expectedHeight", bundle.getInt("height", 100));
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.values()[bundle.getInt("measure")]));
        addImageLine(toBitmap(code), bundle.getInt("align"), bundle.getInt("offset"), bundle.getInt("yoffset"));
    }

    /** An image file's bytes, scaled to the given height (narrowed to the line when wider). */
    public void addImage(Bundle bundle, byte[] data) {
        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
        int offset = bundle.getInt("offset");
        float scale = Math.min(bundle.getInt("height", 100) / (float) image.getHeight(),
                (PrinterManager.WIDTH - offset) / (float) image.getWidth());
        addImageLine(Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                Math.max(1, Math.round(image.getHeight() * scale)), true), bundle.getInt("align"), offset, 0);
    }

    public void addBitmap(Bitmap bitmap, int offset) {
        addImageLine(bitmap, 0, offset, 0);
    }

    public void feedLine(int count) {
        lines.add(newLine(count * FEED_LINE));
    }

    /** The beans drawn by paintView on a strip of the line width and the given height. */
    public Bitmap drawPrintBitmap(List<PrintContentBean> beans, PaintView paintView, int height) {
        Bitmap bitmap = newLine(height);
        paintView.draw(new Canvas(bitmap), beans);
        return bitmap;
    }

    /** Prints the queued lines as one page and answers the printer's status code. */
    public int startPrint() throws IOException {
        if (lines.isEmpty()) {
            return printer.getStatus();
        }
        int height = 0;
        for (Bitmap line : lines) {
            height += line.getHeight();
        }
        Bitmap page = newLine(height);
        Canvas canvas = new Canvas(page);
        int y = 0;
        for (Bitmap line : lines) {
            canvas.drawBitmap(line, 0, y, null);
            y += line.getHeight();
        }
        lines.clear();
        return printer.printPage(page);
    }

    public void close() {
        printer.close();
    }

    private void addImageLine(Bitmap image, int align, int offset, int yoffset) {
        Bitmap line = newLine(image.getHeight() + yoffset);
        new Canvas(line).drawBitmap(image, x(align, image.getWidth(), offset), yoffset, null);
        lines.add(line);
    }

    private static int x(int align, int width, int offset) {
        return align == 1 ? (PrinterManager.WIDTH - width) / 2 : align == 2 ? PrinterManager.WIDTH - width : offset;
    }

    private static Bitmap newLine(int height) {
        Bitmap line = Bitmap.createBitmap(PrinterManager.WIDTH, height, Bitmap.Config.ARGB_8888);
        line.eraseColor(Color.WHITE);
        return line;
    }

    private static Bitmap toBitmap(BitMatrix code) {
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = code.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
