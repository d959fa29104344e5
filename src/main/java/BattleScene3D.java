import javax.microedition.m3g.Background;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * The opening cut-scene of scene 35. (SKELETON: battle helper fills in.)
 */
final class BattleScene3D {
    GameCanvas canvas;
    HeroUnit hero;
    FoeUnit foe;
    GameCamera camera;
    Background background = new Background();
    short[][][] actionTable;
    int frame = 0;
    float lockX;
    float lockY;
    float lockZ;
    Node speedLines;
    Node speedLinesA;
    Node speedLinesB;
    Node sky;
    Node explosion;
    Node weaponEffect;
    Transform explosionTransform = new Transform();
    Transform skyTransform = new Transform();
    float[] skyMatrix = new float[16];

    BattleScene3D(GameCanvas canvas, HeroUnit hero, FoeUnit foe) {
        this.canvas = canvas;
        this.hero = hero;
        this.foe = foe;
    }

    void update() {
    }
}
