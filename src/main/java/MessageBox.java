/*
 * Lays wrapped text into a rounded box: setText wraps it once at the given width through a TextBox
 * with a 2-pixel line gap and a 4-pixel margin. draw then derives the box height from the line
 * count, shifts the top-left corner by the anchor and redraws the text there.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of wrapped text placed by an anchor point, optionally on a filled box.
 */
final class MessageBox {
    private TextBox text = new TextBox(2, 4);
    private int width;
    private int boxColor;

    /** 设置文字、宽度、底框颜色与文字颜色 */
    void setText(String message, int width, int boxColor, int textColor) {
        this.width = width;
        this.boxColor = boxColor;
        this.text.color = textColor;
        this.text.setText(message.toCharArray());
        this.text.setBounds(0, 0, width, 320, 0);
    }

    /** 按锚点绘制；boxed 时先画底框 */
    void draw(Graphics g, int x, int y, int anchor, boolean boxed) {
        // The height is the line count times the font height plus the 2-pixel gap, plus 6; e.g. 3
        // lines of a 14-pixel font give 3 * 16 + 6 = 54 pixels.
        int height = this.text.lineCount() * (Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() + 2) + 6;
        // HCENTER with width 200 at x 120 puts the left edge at 20; LEFT, or no horizontal flag,
        // keeps x.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= this.width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= this.width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        if (boxed) {
            g.setColor(this.boxColor);
            g.fillRoundRect(x, y, this.width, height, 5, 5);
        }
        this.text.setBounds(x, y, this.width, height, 0);
        this.text.draw(g);
    }
}
