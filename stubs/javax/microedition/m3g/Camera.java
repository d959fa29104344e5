/* Stand-in for the JSR-184 (M3G) API: a camera node with a perspective projection. */
package javax.microedition.m3g;

/** A camera node; keeps its perspective parameters. */
public class Camera extends Node {
    public static final int PERSPECTIVE = 50;

    /** fovy, aspect ratio, near, far. */
    private final float[] projection = new float[4];

    /**
     * Unchecked here; M3G rejects any non-positive argument.
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        this.projection[0] = fovy;
        this.projection[1] = aspectRatio;
        this.projection[2] = near;
        this.projection[3] = far;
    }

    /** Copies fovy, aspect ratio, near and far into params; returns PERSPECTIVE. */
    public int getProjection(float[] params) {
        System.arraycopy(this.projection, 0, params, 0, 4);
        return PERSPECTIVE;
    }

    Object3D copy() {
        Camera camera = (Camera) this.copyInto(new Camera());
        System.arraycopy(this.projection, 0, camera.projection, 0, 4);
        return camera;
    }
}
