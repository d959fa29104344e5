/* Stand-in for the JSR-184 (M3G) API: fog settings (kept, never drawn). */
package javax.microedition.m3g;

/** Fog settings: colour, mode and linear distances (default linear, black, 0 to 1). */
public class Fog extends Object3D {
    public static final int EXPONENTIAL = 80;
    public static final int LINEAR = 81;

    private int color;
    private int mode = LINEAR;
    private float near;
    private float far = 1;

    public void setColor(int rgb) {
        this.color = rgb & 0xFFFFFF;
    }

    public int getColor() {
        return this.color;
    }

    /**
     * Any value is kept; M3G throws IllegalArgumentException for other modes.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    public void setLinear(float near, float far) {
        this.near = near;
        this.far = far;
    }

    public float getNearDistance() {
        return this.near;
    }

    public float getFarDistance() {
        return this.far;
    }

    Object3D copy() {
        Fog fog = new Fog();
        fog.color = this.color;
        fog.mode = this.mode;
        fog.setLinear(this.near, this.far);
        return fog;
    }
}
