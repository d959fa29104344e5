import javax.microedition.m3g.Background;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * The opening cut-scene of scene 35 (the canvas draws it). actionTable (action.txt) has a table
 * per actor (hero, foe, camera) of rows {first frame, last frame, dx, dy, dz, action}: over those
 * frames the actor moves by (dx, dy, dz) a frame and plays the action (0 for the camera); row 0
 * also holds the actor's start x, y, z at 6..8.
 */
final class BattleScene3D {
    /** the frame at which the cut-scene ends */
    private static final int LAST_FRAME = 68;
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

    /** Advances a frame; the main menu (16) follows the last frame or any key. */
    void update() {
        this.canvas.textPanel.frameCount++;
        this.frame++;
        // The hero, foe and camera are moved in this order every frame, each by its own table.
        this.move(this.actionTable[0], this.hero.matrix, this.hero.transform, this.hero);
        this.move(this.actionTable[1], this.foe.matrix, this.foe.transform, this.foe);
        // The camera has no action to play, so null makes move skip setAction.
        this.move(this.actionTable[2], this.camera.matrix, this.camera.transform, null);
        // Testing 0xffff checks every key bit, so any key skips the rest of the cut-scene.
        if (this.frame >= LAST_FRAME || KeyState.isDown(0xffff)) {
            GameCanvas.switchScene(16, false);
        }
    }

    /**
     * Every row whose frame range holds the current frame is applied, so overlapping rows add
     * their steps together. Translation sits at 3, 7 and 11 of the row-major matrix, and transform
     * is set again from it after each step.
     */
    private void move(short[][] rows, float[] matrix, Transform transform, HeroUnit unit) {
        for (int i = 0; i < rows.length; i++) {
            short[] row = rows[i];
            // Both ends are inclusive. Because frame is raised before this runs, the first update
            // plays frame 1. Example: a row {5, 10, 2, 0, 0, a} moves x by 2 on six frames, 12 in
            // all.
            if (this.frame >= row[0] && this.frame <= row[1]) {
                matrix[3] += row[2];
                matrix[7] += row[3];
                matrix[11] += row[4];
                transform.set(matrix);
                if (unit != null) {
                    unit.setAction(row[5]);
                }
            }
        }
    }
}
