/* Stand-in for the JSR-184 (M3G) API: a node holding child nodes. */
package javax.microedition.m3g;

import java.util.Vector;

/** A node with ordered children; a node belongs to one group at a time. */
public class Group extends Node {
    private final Vector children = new Vector();

    /** Adds the child; it must not belong to another group (IllegalArgumentException). */
    public void addChild(Node child) {
        // Unlike M3G, adding this group, an ancestor or a World is not rejected here.
        if (child.parent != this) {
            if (child.parent != null) {
                throw new IllegalArgumentException("node has another parent");
            }
            child.parent = this;
            this.children.addElement(child);
        }
    }

    public void removeChild(Node child) {
        if (this.children.removeElement(child)) {
            child.parent = null;
        }
    }

    public int getChildCount() {
        return this.children.size();
    }

    public Node getChild(int index) {
        return (Node) this.children.elementAt(index);
    }

    Object3D copy() {
        return this.copyChildren(new Group());
    }

    /** Copies this group's fields into group and duplicates the children into it; returns group. */
    Group copyChildren(Group group) {
        this.copyInto(group);
        for (int i = 0; i < this.children.size(); i++) {
            group.addChild((Node) this.getChild(i).duplicate());
        }
        return group;
    }

    Object3D[] references() {
        Object3D[] children = new Object3D[this.children.size()];
        this.children.copyInto(children);
        return children;
    }
}
