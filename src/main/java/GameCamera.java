import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

/**
 * A camera with its transform kept as a matrix. (SKELETON: battle helper fills in.)
 */
final class GameCamera extends Camera {
    /** tan of half the vertical field of view */
    static float focal = 0.5F;
    Transform transform = new Transform();
    float[] matrix = new float[16];

    GameCamera(GameCanvas canvas) {
    }

    void init(float[] position, int width, int height, int unused) {
    }
}
