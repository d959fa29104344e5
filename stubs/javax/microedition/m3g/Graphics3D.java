/* Stand-in for the JSR-184 (M3G) renderer: binds and releases the target, clears the viewport, renders nothing. */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** The renderer singleton. A clear fills the viewport with the background's colour; rendering draws nothing. */
public class Graphics3D {
    private static final Graphics3D INSTANCE = new Graphics3D();

    private Graphics target;
    /** x, y, width, height */
    private final int[] viewport = new int[4];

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
        this.viewport[0] = x;
        this.viewport[1] = y;
        this.viewport[2] = width;
        this.viewport[3] = height;
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    public void resetLights() {
    }

    /** Fills the viewport with the background's colour (black without one); the target's own colour stays. */
    public void clear(Background background) {
        this.checkTarget();
        int color = this.target.getColor();
        this.target.setColor(background == null ? 0 : background.getColor());
        this.target.fillRect(this.viewport[0], this.viewport[1], this.viewport[2], this.viewport[3]);
        this.target.setColor(color);
    }

    /**
     * Nothing is drawn; M3G also throws IllegalStateException for a world without an active
     * camera.
     */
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
