import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas, whose loop thread runs the game.
 */
public final class Sanguo extends MIDlet {
    GameCanvas canvas = null;

    protected void startApp() {
        // startApp runs again after a pause; the canvas is made only once, so the game goes on
        // where it was.
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Clearing running lets the canvas's loop end; stop closes the current track.
        this.canvas.running = false;
        this.canvas.soundPlayer.stop();
    }

    /** 退出游戏 */
    void exit() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
