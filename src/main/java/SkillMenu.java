import javax.microedition.lcdui.Graphics;

/**
 * The formation screen (scene 11: update, drawFormation) and the foe of each round and step
 * (setup). A campaign round has three steps: two common soldiers, then a hero of the round's
 * enemy camp. The 虎牢关 challenge (passBattle) sends heroes 0..11 one after another.
 */
final class SkillMenu {
    /**
     * A foe's name is enemyNames[nameIndex - 21]: heroes 0..11, then the common soldiers, weakest
     * first: 12, 13 for a round's first step, 14, 15 for its second.
     */
    static String[] enemyNames = GameData.heroNames;
    /** 阵型名 */
    private static final String[] FORMATIONS = {"鱼鳞阵", "八卦阵", "鹤翼阵", "方圆阵"};
    /** force, wisdom and command bonus of each formation */
    private static final byte[] BONUSES = {10, 0, 0, 0, 10, 0, 0, 0, 10, 4, 3, 3};
    GameCanvas canvas;
    /** 1-based camp line (zyjs.txt) of each camp's enemy, per round */
    byte[][] stageCamps = {{2, 3, 4, 2, 3, 4, 2}, {1, 3, 4, 1, 3, 4, 1}, {1, 2, 4, 1, 2, 4, 1}, {1, 2, 3, 1, 2, 3, 1}};
    String[] stageNames = {"汜水关", "下邳", "官渡", "长坂坡", "赤壁", "汉中", "五丈原"};
    /** 1-based stage of the current battle */
    int stageNumber = 1;
    boolean enemyIsHero = false;
    /** 虎牢关 challenge */
    boolean passBattle = false;
    /** the formation chosen */
    int phase = 0;
    /** revive prompt: 0 yes, 1 no */
    int reviveChoice = 0;

    SkillMenu(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Sets the foe (canvas.rightHero) of a round's step. Round -1 is a free battle against the hero
     * already in rightHero.heroId, on a stage chosen at random.
     */
    void setup(int round, int step) {
        FoeUnit foe = this.canvas.rightHero;
        this.passBattle = this.canvas.textPanel.challengeMode;
        // The foe is a hero in the challenge, in a free battle and at a round's third step;
        // otherwise it is a common soldier.
        this.enemyIsHero = this.passBattle || round < 0 || step == 2;
        // stageNumber must stay 1..7, because it indexes the seven stageNames as stageNumber - 1.
        this.stageNumber = round < 0 ? 1 + ImageLoader.random(7) : round + 1;
        if (this.passBattle) {
            // In the challenge the step is the hero number, 0..11.
            foe.heroId = step;
        } else if (round >= 0 && step == 2) {
            // stageCamps holds 1-based lines, hence the - 1. Camp index 1 gives heroId 3 +
            // random(3); camp 3 draws from two heroes only.
            int camp = this.stageCamps[GameData.camp][round] - 1;
            foe.heroId = camp * 3 + ImageLoader.random(camp == 3 ? 2 : 3);
        } else if (round >= 0) {
            foe.heroId = 12;
            // Step 0 gives 33 or 34, which are names 12 or 13; step 1 gives 35 or 36, which are
            // names 14 or 15.
            foe.nameIndex = 33 + 2 * step + ImageLoader.random(2);
        }
        if (this.enemyIsHero) {
            // A hero's name follows its heroId and overwrites any soldier name.
            foe.nameIndex = 21 + foe.heroId;
        }
    }

    /** The foe's line in the d_N.txt files: its heroId, or 12 for a common soldier. */
    int enemyHeroId() {
        return this.enemyIsHero ? this.canvas.rightHero.heroId : 12;
    }

    /** Scene 11: 2/8 choose a formation; confirm gives its bonuses to the hero and starts the dialog (33). */
    void update() {
        this.canvas.textPanel.frameCount++;
        if (KeyState.isDown(4 | 256)) {
            // Key 2 (bit 4) adds 3, which is one step back modulo 4; key 8 (bit 256) moves one
            // forward. clear stops a held key from stepping again next frame.
            this.phase = (this.phase + (KeyState.isDown(4) ? 3 : 1)) % 4;
            KeyState.clear();
        } else if (KeyState.isDown(32 | 4096)) {
            HeroUnit hero = this.canvas.leftHero;
            // BONUSES holds rows of three: phase 3 gives force 4, wisdom 3 and command 3.
            hero.forceBonus = BONUSES[this.phase * 3];
            hero.wisdomBonus = BONUSES[this.phase * 3 + 1];
            hero.commandBonus = BONUSES[this.phase * 3 + 2];
            GameCanvas.switchScene(33, false);
        }
    }

    /** Draws scene 11: the stage, the foe and the formations with their bonuses. */
    void drawFormation(Graphics g) {
        FoeUnit foe = this.canvas.rightHero;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(15649891);
        g.drawString(this.passBattle ? "虎牢关" : this.stageNames[this.stageNumber - 1], 120, 20, 17);
        // enemyNames is indexed from nameIndex - 21, as setup assigns it.
        g.drawString("对手：" + enemyNames[foe.nameIndex - 21], 120, 45, 17);
        for (int i = 0; i < 4; i++) {
            g.setColor(i == this.phase ? 11566915 : 8536595);
            g.fillRoundRect(30, 80 + i * 50, 180, 40, 5, 5);
            g.setColor(16448195);
            g.drawString(FORMATIONS[i], 40, 84 + i * 50, 20);
            g.drawString("武+" + BONUSES[i * 3] + " 智+" + BONUSES[i * 3 + 1] + " 统+" + BONUSES[i * 3 + 2], 40, 102 + i * 50, 20);
        }
        g.drawString("确定", 10, 290, 0);
    }

    /** 虎牢关: the foes beaten so far, under the stage name of the battle HUD. */
    void draw(Graphics g) {
        ImageLoader.drawOutlinedString(g, "已败" + this.canvas.battleStep + "人", 10, 28, 0, 15575808, 15195003);
    }
}
