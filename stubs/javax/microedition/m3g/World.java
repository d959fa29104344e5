/* Stand-in for the JSR-184 (M3G) API: the top-level group of a scene. */
package javax.microedition.m3g;

/** The scene's top group, with its active camera and background. */
public class World extends Group {
    private Camera camera;
    private Background background;

    /**
     * Stores null too, where M3G throws NullPointerException.
     */
    public void setActiveCamera(Camera camera) {
        this.camera = camera;
    }

    public Camera getActiveCamera() {
        return this.camera;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Background getBackground() {
        return this.background;
    }

    Object3D copy() {
        World world = (World) this.copyChildren(new World());
        world.camera = this.camera;
        world.background = this.background;
        return world;
    }

    Object3D[] references() {
        Object3D[] children = super.references();
        Object3D[] all = new Object3D[children.length + 2];
        System.arraycopy(children, 0, all, 2, children.length);
        all[0] = this.camera;
        all[1] = this.background;
        return all;
    }
}
