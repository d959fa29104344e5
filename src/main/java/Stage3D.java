import java.io.IOException;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

/**
 * The 3D battle stage: the world of /stage.m3g, the fighters' models and the battle camera.
 * Models 0..4 are the player's (one per model kind, /r_N.m3g), 5..9 copies for the foe; a
 * fighter's model joins the world when HeroUnit.loadHero picks it.
 */
final class Stage3D {
    static World world;
    static Group[] models = new Group[10];
    GameCamera camera;
    RenderData scenery = new RenderData();

    Stage3D(GameCanvas canvas) {
    }

    void loadModels() {
        for (int i = 0; i < 5; i++) {
            models[i] = (Group) loadNode("r_" + i, 1);
            // A node has only one parent in M3G, so the foe gets its own copy and both fighters
            // can use the same kind at once.
            models[i + 5] = (Group) models[i].duplicate();
        }
        Object3D[] roots = load("stage");
        // User IDs in stage.m3g: 1 is the world, 10 the terrain, 20 the shadow and 30 the spark.
        world = (World) find(roots, 1);
        this.scenery.terrain = (Group) world.find(10);
        this.scenery.shadow = (Node) find(roots, 20);
        this.scenery.effect = (Node) find(roots, 30);
        // The spark stays hidden until a hit enables it.
        this.scenery.effect.setRenderingEnable(false);
    }

    void initCameras() {
        this.camera = new GameCamera(null);
        this.camera.init(new float[]{0.0F, 25.0F, 90.0F}, 240, 240, 1);
        world.addChild(this.camera);
        world.setActiveCamera(this.camera);
    }

    /** 地面贴图 dm_N */
    void setMap(int index) {
        // The ground uses dm_index.png on unit 0, repeating in s and t, with linear filtering, and
        // modulated by lighting.
        setTexture(this.scenery.terrain, "dm_" + index, 0, Image2D.RGB, 0, false, false, true, true);
    }

    /** The node with the user ID in /name.m3g. */
    static Node loadNode(String name, int userId) {
        return (Node) find(load(name), userId);
    }

    /**
     * Puts a texture of the image /image.png on the given texture unit of every submesh under
     * node. format is the Image2D format (Image2D.RGBA = 100, RGB = 99); size is not used; the
     * flags choose clamping in s and t (else repeat), linear filtering (else nearest) and
     * modulating with the lit colour (else replacing it).
     */
    static void setTexture(Node node, String image, int unit, int format, int size, boolean clampS, boolean clampT, boolean linear, boolean modulate) {
        // One Texture2D is shared by every submesh that putTexture reaches.
        Texture2D texture = new Texture2D(new Image2D(format, ImageLoader.load(image)));
        texture.setWrapping(clampS ? Texture2D.WRAP_CLAMP : Texture2D.WRAP_REPEAT, clampT ? Texture2D.WRAP_CLAMP : Texture2D.WRAP_REPEAT);
        int filter = linear ? Texture2D.FILTER_LINEAR : Texture2D.FILTER_NEAREST;
        texture.setFiltering(filter, filter);
        texture.setBlending(modulate ? Texture2D.FUNC_MODULATE : Texture2D.FUNC_REPLACE);
        putTexture(node, unit, texture);
    }

    private static void putTexture(Node node, int unit, Texture2D texture) {
        // Groups are walked depth first; nodes that are neither Group nor Mesh are left as they
        // are.
        if (node instanceof Group) {
            Group group = (Group) node;
            for (int i = 0; i < group.getChildCount(); i++) {
                putTexture(group.getChild(i), unit, texture);
            }
        } else if (node instanceof Mesh) {
            Mesh mesh = (Mesh) node;
            for (int i = 0; i < mesh.getSubmeshCount(); i++) {
                mesh.getAppearance(i).setTexture(unit, texture);
            }
        }
    }

    /** The root objects of /name.m3g; a missing or broken file is fatal. */
    private static Object3D[] load(String name) {
        try {
            return Loader.load("/" + name + ".m3g");
        } catch (IOException e) {
            // The IOException becomes an unchecked exception naming the file, so loading stops.
            throw new RuntimeException(name);
        }
    }

    /**
     * The first root holding the ID wins; the result is null when none does.
     */
    private static Object3D find(Object3D[] roots, int userId) {
        for (int i = 0; i < roots.length; i++) {
            // find looks at the root and at every object reachable from it.
            Object3D found = roots[i].find(userId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
