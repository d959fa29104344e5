/* Stand-in for the JSR-184 (M3G) API: a mesh node (no geometry is kept). */
package javax.microedition.m3g;

/** A mesh node: one appearance per submesh; the geometry is not kept. */
public class Mesh extends Node {
    /** One appearance per submesh; the loader sets the array. */
    Appearance[] appearances;

    /** For the loader, which sets the appearances. */
    Mesh() {
    }

    public Appearance getAppearance(int index) {
        return this.appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        this.appearances[index] = appearance;
    }

    public int getSubmeshCount() {
        return this.appearances.length;
    }

    Object3D copy() {
        Mesh mesh = (Mesh) this.copyInto(new Mesh());
        mesh.appearances = new Appearance[this.appearances.length];
        System.arraycopy(this.appearances, 0, mesh.appearances, 0, this.appearances.length);
        return mesh;
    }

    Object3D[] references() {
        return this.appearances;
    }
}
