import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

/**
 * A camera whose position is kept in matrix (row-major, translation at 3, 7 and 11) and mirrored
 * in transform and in the node's own transform. It looks along its local -z.
 */
final class GameCamera extends Camera {
    /** 纵向视角（度） */
    private static final float FOVY = 50.0F;
    /** tan of half the vertical field of view of the battle camera */
    static float focal = 0.5F;
    Transform transform = new Transform();
    float[] matrix = new float[16];

    GameCamera(GameCanvas canvas) {
    }

    /** Places the camera at position with a perspective for a width x height viewport. */
    void init(float[] position, int width, int height, int near) {
        // The cast keeps the aspect ratio fractional. Near comes from the caller and far is 3000.
        this.setPerspective(FOVY, (float) width / height, near, 3000.0F);
        // This overwrites the default 0.5: tan(25°) ≈ 0.466 for a 50° field of view.
        focal = (float) Math.tan(Math.toRadians(FOVY / 2));
        // The matrix starts from transform, an identity in M3G. Only moveTo's translation ever
        // changes it, so the camera never turns.
        this.transform.get(this.matrix);
        this.moveTo(position[0], position[1], position[2]);
    }

    /** Moves the camera to (x, y, z) without turning it. */
    void moveTo(float x, float y, float z) {
        this.matrix[3] = x;
        this.matrix[7] = y;
        this.matrix[11] = z;
        this.transform.set(this.matrix);
        // setTransform copies the values into the node, so it has to be called again after every
        // change.
        this.setTransform(this.transform);
    }
}
