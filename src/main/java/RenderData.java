import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * The stage scenery: terrain, the fighters' shadow (drawn once per fighter with its transform)
 * and the hit spark, which is drawn with effectTransform while its rendering is enabled.
 */
final class RenderData {
    /**
     * This is static, so one transform serves the spark for every RenderData.
     */
    static Transform effectTransform = new Transform();
    Group terrain;
    Node shadow;
    Node effect;
    /**
     * The single shadow node is drawn twice, so each fighter keeps its own transform.
     */
    Transform leftShadowTransform = new Transform();
    Transform rightShadowTransform = new Transform();
}
