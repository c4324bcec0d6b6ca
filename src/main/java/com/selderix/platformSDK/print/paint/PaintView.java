package com.selderix.platformSDK.print.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

/**
 * Draws text items (PrintContentBean) row by row across the printer's line: an item aligned 3 (left) or 4 (centre)
 * shares its row with the items after it, up to and including the next one aligned 0, 1 or 2 (2 is right).
 */
public class PaintView {
    private static PaintView instance;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PaintView() {
    }

    public static synchronized PaintView getInstance(Context context) {
        if (instance == null) {
            instance = new PaintView();
        }
        return instance;
    }

    /** The text size in dots of a font size level: 24 for level 1 (or less), 8 more for each level above. */
    public static int textSize(int level) {
        return 16 + 8 * Math.max(1, level);
    }

    /** The height the bean's text takes at its size and weight. */
    public synchronized int getTextHeight(PrintContentBean bean) {
        Paint.FontMetricsInt fm = setUp(bean);
        return fm.descent - fm.ascent;
    }

    public synchronized void draw(Canvas canvas, List<PrintContentBean> beans) {
        int y = 0, rowHeight = 0;
        for (PrintContentBean bean : beans) {
            Paint.FontMetricsInt fm = setUp(bean);
            int align = bean.getAlign();
            float width = paint.measureText(bean.getContent());
            float x = align == 1 || align == 4 ? (canvas.getWidth() - width) / 2 : align == 2 ? canvas.getWidth() - width : 0;
            canvas.drawText(bean.getContent(), x, y - fm.ascent, paint);
            rowHeight = Math.max(rowHeight, fm.descent - fm.ascent);
            if (align != 3 && align != 4) {
                y += rowHeight;
                rowHeight = 0;
            }
        }
    }

    private Paint.FontMetricsInt setUp(PrintContentBean bean) {
        paint.setTextSize(textSize(bean.getFontSize()));
        paint.setFakeBoldText(bean.isBold());
        return paint.getFontMetricsInt();
    }
}
