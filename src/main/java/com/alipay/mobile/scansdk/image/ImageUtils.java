/*
 * Builds downscaled, upright thumbnails from an image file or file descriptor, and maps a point
 * from a rotated source frame into preview coordinates. Both thumbnail builders take the same
 * path. They read the EXIF orientation as 0, 90, 180 or 270 degrees and decode the bounds only.
 * They then pick a power-of-two or multiple-of-eight sample size from MAX_LONG_SIDE, decode the
 * pixels, and rotate them upright with rotateBitmap. The returned ThumbBitmap keeps the size
 * before sampling next to the final pixel size, so callers can scale results back to the source
 * image.
 */
package com.alipay.mobile.scansdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Build;

import com.alipay.mobile.bqcscanservice.Logger;

import java.io.File;
import java.io.FileDescriptor;

public class ImageUtils {

    private static final String LOG_TAG = "ImageUtils_SCAN";
    /**
     * Target long side in pixels; computeInitialSampleSize picks the subsampling factor against
     * it.
     */
    private static final int MAX_LONG_SIDE = 1500;

    /**
     * Result of a thumbnail build: width and height are those of the final rotated bitmap,
     * originalWidth and originalHeight are the bounds before sampling and rotation, and sampleSize
     * is the inSampleSize used to decode.
     */
    public static class ThumbBitmap {
        public int width;
        public int height;
        public int originalWidth;
        public int originalHeight;
        public Bitmap bitmap;
        public int rotation;
        public int sampleSize;
    }

    public static final ThumbBitmap createThumbFromFd(FileDescriptor fd) {
        if (fd == null) {
            return null;
        }
        
        int rotation = 0;
        // The FileDescriptor constructor of ExifInterface needs API 24, so on older devices
        // rotation stays 0 and the image is returned unrotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                ExifInterface exifInterface = new ExifInterface(fd);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotation = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotation = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotation = 270;
                }
            } catch (Exception ignored) {
            }
        }

        
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight without allocating pixels; the
            // sample size is chosen from them before the second pass.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            int w = options.outWidth;
            int h = options.outHeight;
            options.inSampleSize = computeInitialSampleSize(options, MAX_LONG_SIDE);
            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true;

            Bitmap decodeFile = BitmapFactory.decodeFileDescriptor(
                    fd, null, options);
            if (decodeFile == null) {
                Logger.d(LOG_TAG, "createThumbBitmapFromFd: decodeFile=null");
                return null;
            }
            Bitmap.Config type = decodeFile.getConfig();
            Logger.d(LOG_TAG, "createThumbBitmapFromFd, Width= ", w, ", Height=", h, ", rotation=",
                    rotation, ",longSide=", MAX_LONG_SIDE, ", type=", type.name());
            if (decodeFile != null) {
                ThumbBitmap thumbBitmap = new ThumbBitmap();
                thumbBitmap.bitmap = decodeFile;
                thumbBitmap.rotation = rotation;
                thumbBitmap.sampleSize = options.inSampleSize;
                // rotateBitmap recycles the decoded bitmap and swaps in the rotated one, so width
                // and height are read afterwards and come out swapped for 90 or 270 degrees.
                thumbBitmap = rotateBitmap(thumbBitmap);
                thumbBitmap.originalHeight = h;
                thumbBitmap.originalWidth = w;
                thumbBitmap.height = thumbBitmap.bitmap.getHeight();
                thumbBitmap.width = thumbBitmap.bitmap.getWidth();
                return thumbBitmap;
            }
        } catch (Throwable t) {
            // Any decode or rotation failure, including out-of-memory, ends here and the method
            // returns null.
            Logger.e(LOG_TAG, "createThumbnail error:", t.getMessage());
        }
        
        return null;
    }

    public static final ThumbBitmap createThumbFromFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }

        // 获取图片角度
        int rotation = 0;
        // A missing or unreadable EXIF header leaves rotation at 0.
        try {
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        } catch (Exception ignored) {
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode; outWidth and outHeight drive the sample size and are kept as the
        // original size.
        BitmapFactory.decodeFile(file.getPath(), options);
        int w = options.outWidth;
        int h = options.outHeight;
        int rectBig = MAX_LONG_SIDE;
        options.inSampleSize = computeInitialSampleSize(options, rectBig);
        options.inJustDecodeBounds = false;
        options.inInputShareable = true;
        options.inPurgeable = true;
        Bitmap decodeFile = null;
        try {
            decodeFile = BitmapFactory.decodeFile(file.getPath(), options);
            if (decodeFile == null) {
                Logger.d(LOG_TAG, "createThumbBitmapFromFile: decodeFile=null");
                return null;
            }
            Bitmap.Config type = decodeFile.getConfig();
            Logger.d(LOG_TAG, "createThumbBitmapFromFile, Width=", w, ", Height=", h, ", rotation=", rotation, ",longSide=", rectBig, ", type=",
                    type.name());
        } catch (Throwable e) {
            Logger.d(LOG_TAG, "createThumbBitmapFromFile", e.getLocalizedMessage());
        }
        if (decodeFile != null) {
            ThumbBitmap thumbBitmap = new ThumbBitmap();
            thumbBitmap.bitmap = decodeFile;
            thumbBitmap.rotation = rotation;
            thumbBitmap.sampleSize = options.inSampleSize;
            thumbBitmap = rotateBitmap(thumbBitmap);
            thumbBitmap.originalHeight = h;
            thumbBitmap.originalWidth = w;
            thumbBitmap.height = thumbBitmap.bitmap.getHeight();
            thumbBitmap.width = thumbBitmap.bitmap.getWidth();
            return thumbBitmap;
        }
        return null;
    }

    /**
     * Rotates about the bitmap centre with filtering and recycles the source bitmap, so callers
     * must not touch the old bitmap afterwards. Rotation 0 returns the input unchanged, and a null
     * result from createBitmap makes the whole result null.
     */
    private static ThumbBitmap rotateBitmap(ThumbBitmap thumbBitmap) {
        if (thumbBitmap == null || thumbBitmap.rotation == 0) {
            return thumbBitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(thumbBitmap.rotation, thumbBitmap.bitmap.getWidth() / 2, thumbBitmap.bitmap.getHeight() / 2);
        Bitmap bitmap = Bitmap.createBitmap(thumbBitmap.bitmap, 0, 0, thumbBitmap.bitmap.getWidth(), thumbBitmap.bitmap.getHeight(), matrix, true);

        thumbBitmap.bitmap.recycle();
        if (bitmap != null) {
            thumbBitmap.bitmap = bitmap;
        } else {
            thumbBitmap = null;
        }

        return thumbBitmap;
    }

    /**
     * Picks inSampleSize from the larger of outWidth and outHeight against rect, and images whose
     * long side is below rect decode at full size. For a ratio up to 8 it returns the smallest
     * power of two greater than the ratio; above 8 it rounds the ratio up to a multiple of 8.
     * Example with rect 1500: 4000x3000 gives ratio 4000/1500 = 2, k goes 1, 2, 4, so the decoded
     * width is 1000; a ratio of 10 gives (10+7)/8*8 = 16.
     */
    private static final int computeInitialSampleSize(BitmapFactory.Options options, int rect) {
        int maxSize = options.outWidth;
        int w = options.outWidth;
        int h = options.outHeight;
        Logger.d(LOG_TAG, "computeInitialSampleSize w=", w, ",h=", h);

        if (w < h) {
            maxSize = h;
        }
        if (maxSize < rect) {
            return 1;
        }

        int ratio = w <= rect ? 1 : maxSize / rect;

        int k;
        if (ratio <= 8) {
            k = 1;

            while (k <= ratio) {
                k <<= 1;
            }
        } else {
            k = (ratio + 7) / 8 * 8;
        }

        return k;
    }

    /**
     * Maps (x, y) from a source frame of oldWidth by oldHeight, rotated by rotateDegree, onto the
     * preview: move the source centre to the origin, rotate, scale, then shift to the preview
     * centre. For 90 or 270 degrees the source axes are swapped when computing the scales.
     * Example: source 1000x500, 90 degrees, preview 500x1000 gives scale 1 on both axes, and
     * (1000, 250) becomes (500, 0), then (0, 500), then (250, 1000).
     */
    public static final Point mapPoint(int x, int y, int oldWidth, int oldHeight, int rotateDegree, int previewWidth, int previewHeight) {
        float scaleX;
        float scaleY;
        if (rotateDegree == 90 || rotateDegree == 270) {
            scaleX = 1.0f * previewWidth / oldHeight;
            scaleY = 1.0f * previewHeight / oldWidth;
        } else {
            scaleX = 1.0f * previewWidth / oldWidth;
            scaleY = 1.0f * previewHeight / oldHeight;
        }

        Matrix matrix = new Matrix();
        // Integer division truncates, so for an odd width or height the centre sits half a pixel
        // off.
        matrix.postTranslate(-oldWidth / 2, -oldHeight / 2);
        matrix.postRotate(rotateDegree);
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(previewWidth / 2, previewHeight / 2);
        float[] points = new float[]{
                x,
                y
        };
        matrix.mapPoints(points);

        Point point = new Point();
        // The cast truncates toward zero rather than rounding.
        point.x = (int) points[0];
        point.y = (int) points[1];
        return point;
    }
}
