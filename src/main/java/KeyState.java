import javax.microedition.lcdui.Canvas;

/**
 * Key bits of the game. A digit key d sets bit 1 << d, '*' 1024, '#' 2048, the left soft key 4096 and
 * the right soft key 8192. Presses go into a pending mask that update makes visible.
 */
final class KeyState {
    /** 按下但尚未生效的按键 */
    private static int pending = 0;
    /** 当前可见的按键 */
    private static int visible = 0;

    /** 按键码转换为按键位，未知按键为 0 */
    static int bit(int keyCode) {
        // KEY_NUM0..KEY_NUM9 are consecutive codes, so digit 7 gives 1 << 7 = 128 and the digits
        // take bits 0..9.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return 1 << (keyCode - Canvas.KEY_NUM0);
        }
        switch (keyCode) {
            case Canvas.KEY_STAR:
                return 1024;
            case Canvas.KEY_POUND:
                return 2048;
            case -6:
                return 4096;
            case -7:
                return 8192;
            default:
                return 0;
        }
    }

    static void press(int keyCode) {
        // An unknown code gives 0, here and in release, and leaves pending unchanged.
        pending |= bit(keyCode);
    }

    static void release(int keyCode) {
        pending &= ~bit(keyCode);
    }

    static void update() {
        // Presses between two updates appear together; a key pressed and released before an update
        // is never seen.
        visible = pending;
    }

    static boolean isDown(int mask) {
        return (visible & mask) != 0;
    }

    static void clear() {
        pending = 0;
        // Both masks drop, so a held key counts again only after a new press.
        visible = 0;
    }
}
