import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * The stage scenery: terrain, the fighters' shadow and the hit effect. (SKELETON: battle helper fills in.)
 */
final class RenderData {
    static Transform effectTransform = new Transform();
    Group terrain;
    Node shadow;
    Node effect;
    Transform leftShadowTransform = new Transform();
    Transform rightShadowTransform = new Transform();
}
