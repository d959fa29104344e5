/* Stand-in for the JSR-184 (M3G) renderer: binds and releases the target, draws nothing. */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** The renderer singleton. It only checks that a target is bound; nothing is drawn. */
public class Graphics3D {
    private static final Graphics3D INSTANCE = new Graphics3D();

    private Graphics target;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        return INSTANCE;
    }

    /** Binds an lcdui Graphics; IllegalStateException if a target is bound already. */
    public void bindTarget(Object target) {
        if (this.target != null) {
            throw new IllegalStateException("target already bound");
        }
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        this.target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    public void resetLights() {
    }

    public void clear(Background background) {
        this.checkTarget();
    }

    public void render(World world) {
        this.checkTarget();
    }

    public void render(Node node, Transform transform) {
        this.checkTarget();
    }

    /** Drawing needs a bound target (IllegalStateException). */
    private void checkTarget() {
        if (this.target == null) {
            throw new IllegalStateException("no target bound");
        }
    }
}
