package com.alipay.mobile.scansdk.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import host.UniAppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final UniAppHost.Host host;

    public ImageUtilsTest() throws Exception {
        host = new UniAppHost.Host();
    }

    private ImageUtils.ThumbBitmap thumb(String method, String path) throws Exception {
        return (ImageUtils.ThumbBitmap) host.call("com.alipay.mobile.scansdk.image.ImageUtils." + method + "(\"" + path + "\")");
    }

    private String image(int width, int height) throws Exception {
        File file = folder.newFile(width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void createThumbFromFileTurnsTheImageUpright() throws Exception {
        // stored 1600x80 with its left half red and EXIF orientation 6: sample size 2, then turned 90 degrees
        ImageUtils.ThumbBitmap thumb = thumb("createThumbFromFile", "examples/library/rotated.png");
        assertEquals("90 2 40x800 of 1600x80", thumb.rotation + " " + thumb.sampleSize + " " + thumb.width + "x" + thumb.height
                + " of " + thumb.originalWidth + "x" + thumb.originalHeight);
        assertEquals(220, Color.red(thumb.bitmap.getPixel(20, 10)));
        assertEquals(220, Color.blue(thumb.bitmap.getPixel(20, 790)));
        assertEquals(0, thumb("createThumbFromFile", "examples/library/upright.png").rotation);
        assertNull(thumb("createThumbFromFile", "examples/library/missing.png"));
        assertNull(thumb("createThumbFromFile", "examples/library.calls"));
    }

    @Test
    public void createThumbFromFdDecodesAtTheSampleSize() throws Exception {
        ImageUtils.ThumbBitmap thumb = thumb("createThumbFromFd", "examples/library/rotated.png");
        assertEquals("2 800x40", thumb.sampleSize + " " + thumb.width + "x" + thumb.height);
        assertNull(thumb("createThumbFromFd", "examples/library.calls"));
        assertNull(ImageUtils.createThumbFromFd(null));
    }

    @Test
    public void theSampleSizeFollowsTheLongSide() throws Exception {
        assertEquals(1, thumb("createThumbFromFile", image(1400, 2)).sampleSize);
        // a narrow image counts as ratio 1, however tall
        assertEquals(2, thumb("createThumbFromFile", image(2, 3000)).sampleSize);
        assertEquals(16, thumb("createThumbFromFile", image(15000, 2)).sampleSize);
    }

    @Test
    public void mapPointTurnsAndScalesIntoThePreview() throws Exception {
        String call = "com.alipay.mobile.scansdk.image.ImageUtils.mapPoint";
        assertEquals(new Point(500, 1000), host.call(call + "(1000, 0, 1000, 500, 90, 500, 1000)"));
        assertEquals(new Point(250, 0), host.call(call + "(500, 0, 1000, 500, 0, 500, 250)"));
    }
}
