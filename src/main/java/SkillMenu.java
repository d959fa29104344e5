import javax.microedition.lcdui.Graphics;

/**
 * Formation screen (scene 11) and the enemies of each round and step. (SKELETON: battle helper fills in.)
 */
final class SkillMenu {
    static String[] enemyNames = {"\u58eb\u5175"};
    GameCanvas canvas;
    /** 1-based camp line (zyjs.txt) of each camp's enemy, per round */
    byte[][] stageHeroes = {{2, 3, 4, 2, 3, 4, 2}, {1, 3, 4, 1, 3, 4, 1}, {1, 2, 4, 1, 2, 4, 1}, {1, 2, 3, 1, 2, 3, 1}};
    String[] stageNames = {"", "", "", "", "", "", ""};
    int stageNumber = 1;
    boolean enemyIsHero = false;
    boolean passBattle = false;
    int phase = 0;
    int reviveChoice = 0;

    SkillMenu(GameCanvas canvas) {
        this.canvas = canvas;
    }

    void setup(int round, int step) {
    }

    int enemyHeroId() {
        return 12;
    }

    void update() {
    }

    void draw(Graphics g) {
    }
}
