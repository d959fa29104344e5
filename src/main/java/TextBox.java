/*
 * Word-wraps character arrays by measured width and draws the lines that fit. setText and
 * setBounds both rewrap, storing each line as a paragraph index, a start and a length into the
 * shared paragraph arrays. draw walks those lines from firstLine downward until the height is
 * used.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped into a rectangle. Each paragraph starts a new line; lines that do not fit the height
 * are left out, starting from the first line given to setBounds.
 */
final class TextBox {
    /** 文字颜色 */
    int color = 0xffffff;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** 行间距 */
    private int lineGap;
    /** 四周留白 */
    private int margin;
    private int x;
    private int y;
    private int width;
    private int height;
    /** 第一行显示的行号 */
    private int firstLine;
    private char[][] paragraphs = new char[0][];
    /** 折行后的各行 {段号, 起点, 长度} */
    private Vector lines = new Vector();

    TextBox(int lineGap, int margin) {
        this.lineGap = lineGap;
        this.margin = margin;
    }

    void setBounds(int x, int y, int width, int height, int firstLine) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.firstLine = firstLine;
        this.wrap();
    }

    void setText(char[] text) {
        this.setText(new char[][]{text});
    }

    void setText(char[][] paragraphs) {
        this.paragraphs = paragraphs;
        this.wrap();
    }

    /** 折行后的行数 */
    int lineCount() {
        return this.lines.size();
    }

    private void wrap() {
        this.lines.removeAllElements();
        // Margins come off both sides; a 100-pixel box with margin 4 leaves 92 pixels for text.
        int room = this.width - 2 * this.margin;
        for (int p = 0; p < this.paragraphs.length; p++) {
            char[] text = this.paragraphs[p];
            int start = 0;
            do {
                int end = start;
                // The end == start test always takes one character, so a character wider than the
                // room still gets its own line and the loop advances.
                while (end < text.length && text[end] != '\n'
                        && (end == start || this.font.charsWidth(text, start, end - start + 1) <= room)) {
                    end++;
                }
                // An empty paragraph, or a blank line between two newlines, adds a line of length
                // 0.
                this.lines.addElement(new int[]{p, start, end - start});
                // The newline is skipped rather than drawn; a newline at the very end adds no
                // extra line.
                start = end < text.length && text[end] == '\n' ? end + 1 : end;
            } while (start < text.length);
        }
    }

    void draw(Graphics g) {
        g.setFont(this.font);
        g.setColor(this.color);
        int lineHeight = this.font.getHeight() + this.lineGap;
        int top = this.y + this.margin;
        // The bottom test adds lineGap back, so the last line needs only its font height to fit,
        // not the gap below it.
        for (int i = this.firstLine; i < this.lines.size() && top + lineHeight <= this.y + this.height + this.lineGap; i++) {
            int[] line = (int[]) this.lines.elementAt(i);
            g.drawChars(this.paragraphs[line[0]], line[1], line[2], this.x + this.margin, top, 0);
            top += lineHeight;
        }
    }
}
