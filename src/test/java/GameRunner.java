import java.io.File;
import java.io.FileWriter;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the Sanguo MIDlet in MicroEmulator without a window (its display paints the
 * canvas on every repaint) and presses keys on the canvas as the emulator would.
 */
final class GameRunner {
    static Sanguo midlet;
    static GameCanvas canvas;

    /** Starts the MIDlet once per test JVM, with the given MIDlet attributes ("Name: value" lines). */
    static GameCanvas start(String attributes) throws Exception {
        // Only the first call starts the emulator. Attributes passed later are ignored, since the
        // MIDlet runs once per JVM.
        if (canvas == null) {
            File jad = File.createTempFile("sanguo", ".jad");
            jad.deleteOnExit();
            FileWriter out = new FileWriter(jad);
            out.write("MIDlet-1: Sanguo, , Sanguo\n" + attributes);
            out.close();
            Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", jad.getPath(), "Sanguo"});
            midlet = (Sanguo) MIDletBridge.getCurrentMIDlet();
            canvas = midlet.canvas;
        }
        return canvas;
    }

    static GameCanvas start() throws Exception {
        return start("");
    }

    /** Starts the game and brings it through loading, the music prompt and the opening to the main menu. */
    static GameCanvas toMenu() throws Exception {
        start();
        // Skipped when the main menu is already current, as after an earlier test.
        if (GameCanvas.lastScenes[0] != 16) {
            waitScene(7, 10000);
            press(-5);
            waitScene(35, 15000);
            press(-5);
            waitScene(16, 15000);
        }
        return canvas;
    }

    /**
     * Presses a key and holds it until the game has acted on it (the scene cleared the keys) or for
     * half a second, then releases it.
     */
    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        // Maps the key code to its bit: soft keys below -5 as they are, -5 as '5', and -1 to -4 as
        // '2', '8', '4', '6'. For example, -3 gives "2846".charAt(2), which is '4'.
        int bit = KeyState.bit(keyCode < -5 ? keyCode : keyCode == -5 ? 53 : keyCode < 0 ? "2846".charAt(-keyCode - 1) : keyCode);
        long end = System.currentTimeMillis() + 500;
        // The 500 ms cap keeps a key that no scene clears from hanging the test.
        while (KeyState.isDown(bit) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        canvas.keyReleased(keyCode);
        // One frame and 20 ms more, so the game sees the release before the next press.
        Thread.sleep(GameCanvas.frameInterval + 20);
    }

    /** Waits until the scene is current, up to the given milliseconds; true when it is. */
    static boolean waitScene(int scene, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // A pending nextScene means the switch is not done yet, so the wait goes on.
        while ((GameCanvas.lastScenes[0] != scene || GameCanvas.nextScene != -1) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return GameCanvas.lastScenes[0] == scene;
    }
}
