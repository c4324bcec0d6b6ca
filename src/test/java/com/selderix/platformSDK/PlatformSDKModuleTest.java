/*
 * Tests PlatformSDKModule's device serial, scanner parameters and printing. PrinterManager writes
 * each printed page as an image file into the folder named by printer.out. setUp sets that
 * property to a per-test temporary folder, and tearDown clears it. print() runs startPrint, checks
 * the success reply and decodes the newest page, so tests can measure heights, ink columns,
 * colours and barcodes. NATIVE graphics mode makes Robolectric draw real pixels, which these
 * checks read.
 */
package com.selderix.platformSDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import host.UniAppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformSDKModuleTest {
    @Rule
    public TemporaryFolder out = new TemporaryFolder();
    private UniAppHost.Host host;

    @Before
    public void setUp() throws Exception {
        System.setProperty("printer.out", out.getRoot().getPath());
        // Paper is present unless the paper-out test turns it off.
        PrinterManager.setPaper(true);
        host = new UniAppHost.Host();
    }

    @After
    public void tearDown() {
        System.clearProperty("printer.out");
    }

    private Object lastCallback() {
        return host.fired.get(host.fired.size() - 1).data;
    }

    /**
     * Page names are sorted, and print() and the gray test rely on that name order matching print
     * order.
     */
    private String[] pages() {
        String[] names = out.getRoot().list();
        Arrays.sort(names);
        return names;
    }

    /**
     * Wraps items in a printData array. It fails at once unless the reply is code 00, then returns
     * the last page in name order.
     */
    private Bitmap print(String items) throws Exception {
        host.call("PlatformSDKModule.startPrint({\"printData\": [" + items + "]}, callback)");
        assertEquals("{\"code\":\"00\",\"retMsg\":\"打印成功\"}", JSON.toJSONString(lastCallback()));
        String[] pages = pages();
        return BitmapFactory.decodeFile(new File(out.getRoot(), pages[pages.length - 1]).getPath());
    }

    /** {leftmost, rightmost} printed column, or {-1, -1} on a blank page. */
    private static int[] inkColumns(Bitmap page) {
        // Scans every column from left to right. The first column with a non-white pixel sets
        // left, and each later one moves right. For example, ink at x = 10 to 50 gives {10, 50}.
        int left = -1, right = -1;
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                if (page.getPixel(x, y) != Color.WHITE) {
                    left = left < 0 ? x : left;
                    right = x;
                }
            }
        }
        return new int[]{left, right};
    }

    /**
     * getPixels with stride = width fills the array row by row, so this is the top-left-most ink.
     * Throws NoSuchElementException on a blank page.
     */
    private static int firstInk(Bitmap page) {
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        return Arrays.stream(pixels).filter(c -> c != Color.WHITE).findFirst().getAsInt();
    }

    /**
     * Decodes every barcode on the page into "FORMAT text" strings, so tests compare sets in any
     * order. decodeMultiple throws NotFoundException if the page has none.
     */
    private static Set<String> codes(Bitmap page) throws Exception {
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(page.getWidth(), page.getHeight(), pixels)));
        Set<String> codes = new HashSet<>();
        for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(image)) {
            codes.add(result.getBarcodeFormat() + " " + result.getText());
        }
        return codes;
    }

    @Test
    public void getSNNumberAnswersTheDeviceSerial() throws Exception {
        ShadowSystemProperties.override("ro.serialno", "SN-TEST-7");
        host.call("PlatformSDKModule.getSNNumber(callback)");
        assertEquals("{\"设备编号\":\"SN-TEST-7\"}", JSON.toJSONString(lastCallback()));
    }

    @Test
    public void scannerModesDecodingAndParametersReadBack() throws Exception {
        host.call("PlatformSDKModule.setScanMode(0, 1)");
        host.call("PlatformSDKModule.startScan()");
        host.call("PlatformSDKModule.getScanParameterInts([1, 2, 3], callback)");
        // Results come back in the order of the ids asked, as the swapped [41, 40] read shows.
        assertArrayEquals(new int[]{0, 1, 1}, (int[]) lastCallback());
        host.call("PlatformSDKModule.stopScan()");
        host.call("PlatformSDKModule.setScanMode(7, 0)");
        host.call("PlatformSDKModule.getScanParameterInts([1, 2, 3], callback)");
        assertArrayEquals(new int[]{1, 0, 0}, (int[]) lastCallback());

        host.call("PlatformSDKModule.setScanParameterInts([40, 41], [5, 6], callback)");
        assertEquals(0, lastCallback());
        host.call("PlatformSDKModule.getScanParameterInts([41, 40], callback)");
        assertArrayEquals(new int[]{6, 5}, (int[]) lastCallback());
        host.call("PlatformSDKModule.setScanParameterString([50], [\"PRE-\"], callback)");
        assertEquals(0, lastCallback());
        host.call("PlatformSDKModule.getScanParameterString([50], callback)");
        assertArrayEquals(new String[]{"PRE-"}, (String[]) lastCallback());
        // values that don't pair up with the ids are refused
        host.call("PlatformSDKModule.setScanParameterString([51, 52], [\"x\"], callback)");
        assertEquals(-1, lastCallback());
    }

    @Test
    public void startPrintPrintsTextCodesImagesAndFeedOnOnePage() throws Exception {
        // imageType 0 takes the image as Base64 data, and imageType 1 takes it as a file path.
        String b64 = android.util.Base64.encodeToString(java.nio.file.Files.readAllBytes(new File("examples/platform/logo.png").toPath()), android.util.Base64.NO_WRAP);
        Bitmap page = print("{\"type\": 0, \"text\": \"TITLE\", \"fontSize\": 2, \"fontBold\": true, \"align\": 1},"
                + "{\"type\": 1, \"barcode\": \"6901234567892\", \"align\": 1},"
                + "{\"type\": 2, \"barcode\": \"hello qr\", \"height\": 160, \"offset\": 100, \"measure\": 2},"
                + "{\"type\": 3, \"imageType\": 0, \"imageData\": \"" + b64 + "\", \"height\": 48},"
                + "{\"type\": 3, \"imageType\": 1, \"imageData\": \"examples/platform/logo.png\", \"height\": 96},"
                + "{\"type\": 4, \"feedLineCount\": 2}");
        assertEquals(1, pages().length);
        assertEquals(new HashSet<>(Arrays.asList("CODE_128 6901234567892", "QR_CODE hello qr")), codes(page));
        // Lone prints measure one row of each kind. A type-4 item without feedLineCount prints one
        // feed line.
        int title = print("{\"type\": 0, \"text\": \"TITLE\", \"fontSize\": 2}").getHeight();
        int feed = print("{\"type\": 4}").getHeight();
        // text, barcode 100, QR 160, the images at their heights, two feed lines
        assertEquals(title + 100 + 160 + 48 + 96 + 2 * feed, page.getHeight());
    }

    @Test
    public void startPrintLaysTextOutByAlignAndCarriesTheFontSize() throws Exception {
        int[] left = inkColumns(print("{\"type\": 0, \"text\": \"abc\"}"));
        int[] centre = inkColumns(print("{\"type\": 0, \"text\": \"abc\", \"align\": 1}"));
        int[] right = inkColumns(print("{\"type\": 0, \"text\": \"abc\", \"align\": 2}"));
        // On the 384-pixel-wide page, align 0 starts within 4 px of the left edge and align 2 ends
        // past 379. Align 1 centres the text, so left + right lands within 6 of 384. Align 3 puts
        // leftText at the left edge and rightText at the right.
        assertTrue(left[0] < 4 && right[1] > 379 && Math.abs(centre[0] + centre[1] - 384) < 6);
        int[] columns = inkColumns(print("{\"type\": 0, \"align\": 3, \"leftText\": \"a\", \"rightText\": \"b\"}"));
        assertTrue(columns[0] < 4 && columns[1] > 379);

        // B has no fontSize and takes A's size 3, so the two lines measure twice one. An explicit
        // lineHeight of 50 sets B's row instead.
        int big = print("{\"type\": 0, \"text\": \"A\", \"fontSize\": 3}").getHeight();
        assertEquals(2 * big, print("{\"type\": 0, \"text\": \"A\", \"fontSize\": 3}, {\"type\": 0, \"text\": \"B\"}").getHeight());
        assertEquals(big + 50, print("{\"type\": 0, \"text\": \"A\", \"fontSize\": 3}, {\"type\": 0, \"text\": \"B\", \"lineHeight\": 50}").getHeight());
    }

    @Test
    public void startPrintAnswersEmptyMissingAndPaperOut() throws Exception {
        // An empty printData and a missing printData get different messages. A fontSize given as
        // the string "2" gives code -1. Without paper the reply uses retCode 240 rather than code,
        // and no page is written.
        host.call("PlatformSDKModule.startPrint({\"printData\": []}, callback)");
        assertEquals("printData字段为空", ((com.alibaba.fastjson.JSONObject) lastCallback()).getString("retMsg"));
        host.call("PlatformSDKModule.startPrint({}, callback)");
        assertEquals("打印数据为空", ((com.alibaba.fastjson.JSONObject) lastCallback()).getString("retMsg"));
        host.call("PlatformSDKModule.startPrint({\"printData\": [{\"text\": \"x\", \"fontSize\": \"2\"}]}, callback)");
        assertEquals("{\"code\":\"-1\",\"retMsg\":\"打印出错\"}", JSON.toJSONString(lastCallback()));
        PrinterManager.setPaper(false);
        host.call("PlatformSDKModule.startPrint({\"printData\": [{\"text\": \"x\"}]}, callback)");
        assertEquals("{\"retCode\":\"240\",\"retMsg\":\"打印机缺纸\"}", JSON.toJSONString(lastCallback()));
        assertEquals(0, pages().length);
    }

    @Test
    public void startPrintPaintViewDrawsOneBitmapOfTheSummedHeight() throws Exception {
        int big = print("{\"type\": 0, \"text\": \"A\", \"fontSize\": 2}").getHeight();
        int small = print("{\"type\": 0, \"text\": \"A\", \"fontSize\": 1}").getHeight();
        host.call("PlatformSDKModule.startPrintPaintView({\"printData\": [{\"type\": 0, \"text\": \"A\", \"fontSize\": 2},"
                + "{\"type\": 0, \"align\": 3, \"leftText\": \"L\", \"rightText\": \"R\"}, {\"type\": 1, \"barcode\": \"1\"}]}, callback)");
        // Unlike startPrint, this reply uses retCode 0.
        assertEquals("{\"retCode\":\"0\",\"retMsg\":\"打印成功\"}", JSON.toJSONString(lastCallback()));
        String[] pages = pages();
        Bitmap page = BitmapFactory.decodeFile(new File(out.getRoot(), pages[pages.length - 1]).getPath());
        assertEquals(big + 2 * small, page.getHeight());
        // the two columns share one row: nothing is printed below it
        int[] lastRows = new int[page.getWidth() * small];
        // The window starts at y = big + small, just below the title and the two-column row.
        page.getPixels(lastRows, 0, page.getWidth(), 0, big + small, page.getWidth(), small);
        assertTrue(Arrays.stream(lastRows).allMatch(c -> c == Color.WHITE));
    }

    @Test
    public void testPagesPrintAndTheGrayLevelSetsTheInk() throws Exception {
        // At gray 4 the test page's first ink is black, and it carries the two fixed codes. At
        // gray 0 the paint-view test page's first ink is rgb(200, 200, 200).
        host.call("PlatformSDKModule.setPrinterGray(4)");
        host.call("PlatformSDKModule.startPrintTest(callback)");
        assertEquals("{\"retCode\":\"0\",\"retMsg\":\"打印成功\"}", JSON.toJSONString(lastCallback()));
        Bitmap dark = BitmapFactory.decodeFile(new File(out.getRoot(), pages()[0]).getPath());
        assertEquals(new HashSet<>(Arrays.asList("CODE_128 70050020020", "QR_CODE 222222222222222222222")), codes(dark));
        host.call("PlatformSDKModule.setPrinterGray(0)");
        host.call("PlatformSDKModule.startPrintPaintViewTest(callback)");
        assertEquals("{\"retCode\":\"0\",\"retMsg\":\"打印成功\"}", JSON.toJSONString(lastCallback()));
        Bitmap light = BitmapFactory.decodeFile(new File(out.getRoot(), pages()[1]).getPath());
        assertEquals(Color.rgb(200, 200, 200), firstInk(light));
        assertEquals(Color.BLACK, firstInk(dark));
    }
}
