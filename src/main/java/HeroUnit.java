import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * A fighter of the battle. (SKELETON: battle helper fills in.)
 */
class HeroUnit {
    GameCanvas canvas;
    int heroId = 0;
    int action = 0;
    int level = 1;
    int force;
    int wisdom;
    int command;
    int forceBonus;
    int wisdomBonus;
    int commandBonus;
    int initialHp = 100;
    int maxHp = 100;
    int maxAnger = 100;
    int angerCost = 50;
    int cooldownMax = 8;
    int skillCooldown = 0;
    /** 0 hp, 1 anger */
    int[] vitals = new int[2];
    int[] modelIds = new int[1];
    /** Damage number slots: value, x, y, z, kind; five floats a slot. */
    float[] damageTexts = new float[5 * 4];
    int[] damageTimers = new int[4];
    Node effectNode;
    Transform effectTransform = new Transform();
    boolean effectVisible = false;
    Transform transform = new Transform();
    float[] matrix = new float[16];

    HeroUnit(GameCanvas canvas) {
        this.canvas = canvas;
    }

    void loadHero(int heroId) {
    }

    void loadStats(int heroId) {
    }

    void loadActions(short[][] actionFrames, short[][] cameraFrames, short[] timing) {
    }

    void prepare() {
    }

    void refresh() {
    }

    void reset() {
    }

    void setAction(int action) {
        this.action = action;
    }

    void setPosition(float x, float y, float z) {
    }
}
