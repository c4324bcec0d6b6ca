package com.selderix.platformSDK.print.paint;

/**
 * One text item drawn by PaintView: its content, weight, font size level and alignment (0 left, 1 centre, 2 right;
 * 3 left and 4 centre share their row with the items that follow, up to one aligned 0-2).
 */
public class PrintContentBean {
    private String content;
    private boolean bold;
    private int fontSize;
    private int align;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }
}
