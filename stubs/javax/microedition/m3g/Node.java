/* Stand-in for the JSR-184 (M3G) API: a scene-graph node. */
package javax.microedition.m3g;

/** A scene-graph node: a transform, a rendering-enable flag and at most one parent. */
public abstract class Node extends Transformable {
    boolean renderingEnabled = true;
    Group parent;

    public void setRenderingEnable(boolean enable) {
        this.renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return this.renderingEnabled;
    }

    public Node getParent() {
        return this.parent;
    }

    /** Copies this node's transform and rendering flag into node; returns node. */
    Node copyInto(Node node) {
        System.arraycopy(this.translation, 0, node.translation, 0, 3);
        System.arraycopy(this.scale, 0, node.scale, 0, 3);
        node.orientation.set(this.orientation);
        node.transform.set(this.transform);
        node.renderingEnabled = this.renderingEnabled;
        return node;
    }
}
