import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

/**
 * The 3D battle stage. (SKELETON: battle helper fills in.)
 */
final class Stage3D {
    static World world;
    static Group[] models = new Group[10];
    GameCamera camera;
    RenderData scenery = new RenderData();

    Stage3D(GameCanvas canvas) {
    }

    void loadModels() {
    }

    void initCameras() {
    }

    void setMap(int index) {
    }

    static Node loadNode(String name, int userId) {
        return null;
    }

    static void setTexture(Node node, String image, int index, int a, int b, boolean c, boolean d, boolean e, boolean f) {
    }
}
