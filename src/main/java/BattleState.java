/**
 * The fight of scene 30 and the pre-battle dialog of scene 33. (SKELETON: battle helper fills in.)
 */
final class BattleState {
    /**
     * Saved game data (SaveManager key "game"):
     * 0 coins, 1 activated (1 = full game paid), 2 score, 3 rank, 4 虎牢关 best record, 5 hero last chosen,
     * 6 camp 0's other heroes unlocked, 7 camp of the saved campaign + 1 (0 = none), 8 music volume,
     * 9..20 hero bought (9 + heroId), 21..25 settings[0..4], 26..37 achievements got (26 + line of cj.txt).
     */
    static int[] saveData = new int[38];
    /** Items bought before battle (scene 17): non-zero while active. */
    static int[] buffs = new int[4];
    static int[] flags = new int[8];
    static short[] timing = {1};

    GameCamera camera;
    int state = 0;
    int stateTimer = 0;

    BattleState(HeroUnit hero, FoeUnit foe, GameCamera camera, Stage3D stage, GameCanvas canvas) {
        this.reset(hero, foe, camera, stage);
    }

    void reset(HeroUnit hero, FoeUnit foe, GameCamera camera, Stage3D stage) {
        this.camera = camera;
    }

    void update() {
    }

    void updateDialog() {
    }
}
