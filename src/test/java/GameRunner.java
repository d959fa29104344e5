import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the Sanguo MIDlet in MicroEmulator without a window, paints its canvas the way
 * the emulator's display would, and presses keys on it.
 */
final class GameRunner {
    static Sanguo midlet;
    static GameCanvas canvas;
    static Graphics graphics;

    /** Starts the MIDlet once per test JVM and returns its canvas. */
    static GameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[]{"--usesystemclassloader", "Sanguo"});
            midlet = (Sanguo) MIDletBridge.getCurrentMIDlet();
            canvas = midlet.canvas;
            graphics = Image.createImage(240, 320).getGraphics();
        }
        return canvas;
    }

    /** Waits until the scene is current, up to the given milliseconds. */
    static boolean waitScene(int scene, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (GameCanvas.lastScenes[0] != scene && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return GameCanvas.lastScenes[0] == scene;
    }
}
