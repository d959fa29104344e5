/*
 * Loads PNG images and UTF-8 text lines, draws glyph strips, outlined strings and whole or partial
 * images through Graphics.drawRegion, and returns random ints. The only state is one shared
 * Random, so the helpers can be called in any order.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers for images, text resources, drawing and random numbers.
 */
final class ImageLoader {
    private static final Random RANDOM = new Random();

    /** 加载图片 /name.png，失败时返回 null */
    static Image load(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    /** 0 到 max-1 的随机数 */
    static int random(int max) {
        // nextInt rejects max <= 0; random(5) gives 0..4, the extra damage in HeroUnit.hit.
        return RANDOM.nextInt(max);
    }

    /** min 到 max-1 的随机数 */
    static int random(int max, int min) {
        // Needs max > min; random(10, 3) gives 3..9.
        return min + RANDOM.nextInt(max - min);
    }

    /** 读取 UTF-8 文本的各行（去掉行尾的 \r） */
    static String[] readLines(InputStream in) {
        Vector lines = new Vector();
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // The whole stream is buffered before decoding, so a multi-byte UTF-8 character split
            // between two 1024-byte reads still decodes whole.
            while ((n = in.read(buffer)) > 0) {
                data.write(buffer, 0, n);
            }
            in.close();
            String text = new String(data.toByteArray(), "UTF-8");
            int start = 0;
            // A final '\n' adds no empty last line, because start then equals the length; "a\n\nb"
            // keeps its empty middle line, and empty text gives an empty array.
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end);
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                lines.addElement(line);
                start = end + 1;
            }
        } catch (IOException e) {
        }
        // On an IOException the array comes back empty, because lines are split only after the
        // whole stream has been read and decoded.
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Draws glyphs cut from a strip of equal cells (glyphWidth x glyphHeight each), one after the other
     * with gap pixels between them.
     */
    static void drawGlyphs(Graphics g, Image strip, byte[] glyphs, int glyphWidth, int glyphHeight, int x, int y, int gap) {
        for (int i = 0; i < glyphs.length; i++) {
            // The glyph value picks the cell: glyph 3 with width 10 and gap 2 is cut from x 30 and
            // drawn at x + i * 12.
            g.drawRegion(strip, glyphs[i] * glyphWidth, 0, glyphWidth, glyphHeight, 0, x + i * (glyphWidth + gap), y, 0);
        }
    }

    /** 描边文字：先用描边色画四周，再用文字色画中间 */
    static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int outlineColor, int color) {
        // The four one-pixel offsets form the outline, and the last draw covers their middle.
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
    }

    /** 整张图片按变换绘制 */
    static void drawTransformed(Graphics g, Image image, int x, int y, int transform, int anchor) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
