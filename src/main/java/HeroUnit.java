import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * A fighter of the battle: its stats, its action (0 idle, 1 walk, 2 attack, 3 hurt, 6 get up,
 * 8 skill, 11 dizzy, 25 rage skill), its place and model. The player drives it through
 * BattleState; FoeUnit is the one the computer drives.
 */
class HeroUnit {
    /**
     * Stats at level 1, six a row: force, wisdom, command, hp / 10, skill cooldown (seconds),
     * anger cost / 10. Rows 0..11 are the heroes, 12..15 the common soldiers (SkillMenu.enemyNames);
     * a cooldown of 1 marks a soldier without a skill.
     */
    private static final byte[] STATS = {
        88, 55, 80, 60, 8, 5, 85, 75, 85, 58, 7, 5, 90, 40, 75, 65, 9, 6,
        90, 75, 85, 62, 8, 6, 90, 45, 70, 64, 9, 6, 88, 72, 82, 60, 7, 5,
        88, 70, 80, 60, 8, 5, 85, 60, 75, 58, 8, 5, 86, 65, 78, 58, 8, 5,
        87, 50, 72, 60, 8, 5, 86, 50, 72, 60, 8, 5, 90, 40, 85, 80, 10, 7,
        40, 20, 30, 30, 1, 10, 45, 25, 30, 32, 1, 10, 55, 35, 45, 40, 9, 10, 60, 40, 50, 45, 8, 10};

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
    /** hp at the start of a battle, before the hp item */
    int initialHp = 100;
    int maxHp = 100;
    int maxAnger = 100;
    int angerCost = 50;
    int cooldownMax = 8;
    /** seconds until the skill is ready */
    int skillCooldown = 0;
    /** 0 hp, 1 anger */
    int[] vitals = new int[2];
    /** [0]: model kind 0..4 */
    int[] modelIds = new int[1];
    /** Damage number slots: value, x, y, z, kind; five floats a slot. */
    float[] damageNumbers = new float[5 * 4];
    int[] damageTimers = new int[4];
    /** The skill hit effect, shown on this fighter while effectVisible. */
    Node effectNode = Stage3D.loadNode("av2", 27);
    Transform effectTransform = new Transform();
    boolean effectVisible = false;
    Transform transform = new Transform();
    float[] matrix = new float[16];
    /** the opponent */
    HeroUnit target;
    /** 1 facing +x, -1 facing -x */
    int facing = 1;
    Group model;
    /** ticks since the action began */
    int actionTick = 0;
    /** ticks left of the skill effect */
    int effectTicks = 0;
    /** Rows {action, ticks (0 = until changed), animation start}; row 0 is idle. */
    short[][] actionFrames;
    /** Rows {action, camera height, camera distance}; row 0 is the camera that follows both. */
    short[][] cameraFrames;
    /** [0]: animation time per tick */
    short[] timing;

    HeroUnit(GameCanvas canvas) {
        this.canvas = canvas;
        Stage3D.setTexture(this.effectNode, "bao", 0, 100, 64, true, true, true, true);
    }

    /** Picks the model of the hero (player: Stage3D.models[kind], foe: [5 + kind]) and puts it in the world. */
    void loadHero(int heroId) {
        this.modelIds[0] = heroId % 5;
        // The old model is removed first so that only one model of this fighter stays in the
        // world.
        if (this.model != null) {
            Stage3D.world.removeChild(this.model);
        }
        this.model = Stage3D.models[(this instanceof FoeUnit ? 5 : 0) + heroId % 5];
        Stage3D.world.addChild(this.model);
    }

    /**
     * Stats of the hero (heroId 12: the soldier canvas.rightHero.nameIndex names) at the level of the
     * round (the 虎牢关 challenge adds a level per foe beaten); hp full.
     */
    void loadStats(int heroId) {
        // Heroes use their own row; any other id takes its row from nameIndex - 21, so nameIndex
        // must lie in 33..36 (rows 12..15) or STATS is read out of range. For example, nameIndex
        // 33 gives row 12, which starts at offset 72.
        int row = 6 * (heroId < 12 ? heroId : this.canvas.rightHero.nameIndex - 21);
        // A negative battleRound counts as 0. Round 2 with challenge step 3 gives level 1 + 2 + 3
        // = 6.
        this.level = 1 + Math.max(this.canvas.battleRound, 0) + (this.canvas.formationPanel.passBattle ? this.canvas.battleStep : 0);
        // Each level past 1 adds 2 to force, wisdom and command and 50 to hp. Row 0 at level 3
        // gives force 88 + 4 = 92 and hp 600 + 100 = 700.
        int growth = 2 * (this.level - 1);
        this.force = STATS[row] + growth;
        this.wisdom = STATS[row + 1] + growth;
        this.command = STATS[row + 2] + growth;
        this.initialHp = STATS[row + 3] * 10 + 50 * (this.level - 1);
        this.maxHp = this.initialHp;
        this.cooldownMax = STATS[row + 4];
        this.angerCost = STATS[row + 5] * 10;
        this.vitals[0] = this.initialHp;
    }

    void loadActions(short[][] actionFrames, short[][] cameraFrames, short[] timing) {
        this.actionFrames = actionFrames;
        this.cameraFrames = cameraFrames;
        this.timing = timing;
    }

    /** Applies the hp item (BattleState.buffs[2]: maxHp up by half, hp with it); safe to repeat. */
    void prepare() {
        // Hp moves by the change in maxHp, so damage already taken is kept. A second call finds
        // maxHp equal to hp and changes nothing. For example, initialHp 600 with the item gives
        // 900, and hp 600 becomes 900.
        int hp = this.initialHp + (BattleState.buffs[2] != 0 ? this.initialHp / 2 : 0);
        this.vitals[0] += hp - this.maxHp;
        this.maxHp = hp;
    }

    /** Rebuilds transform and matrix from the position in matrix and the facing, and moves the model. */
    void refresh() {
        this.transform.setIdentity();
        // The transform is row-major, so the position sits in matrix[3], [7] and [11]. Translating
        // before rotating turns the model about its own origin.
        this.transform.postTranslate(this.matrix[3], this.matrix[7], this.matrix[11]);
        this.transform.postRotate(90 * this.facing, 0.0F, 1.0F, 0.0F);
        // Writing the matrix back keeps the position for the next refresh.
        this.transform.get(this.matrix);
        this.model.setTransform(this.transform);
    }

    /** Clears the action, cooldown, effects and damage numbers for a new battle. */
    void reset() {
        this.setAction(0);
        this.skillCooldown = 0;
        this.effectVisible = false;
        for (int i = 0; i < this.damageTimers.length; i++) {
            this.damageTimers[i] = 0;
            // A value of 0 marks the slot free for hit.
            this.damageNumbers[i * 5] = 0.0F;
        }
    }

    /** Starts an action; 6 (get up) is the revive: hp full and the battle back to fighting. */
    void setAction(int action) {
        this.action = action;
        this.actionTick = 0;
        // The revive also reopens the battle, which is why hp is refilled here rather than by the
        // caller.
        if (action == 6) {
            this.vitals[0] = this.maxHp;
            this.canvas.battleField.state = 0;
            this.canvas.textPanel.unlock(10);
        }
    }

    void setPosition(float x, float y, float z) {
        this.matrix[3] = x;
        this.matrix[7] = y;
        this.matrix[11] = z;
        // A fighter placed left of the centre faces +x, and one at or right of it faces -x.
        this.facing = x < 0 ? 1 : -1;
    }

    /** One battle tick: plays the action (a timed one ends in idle), lands an attack, faces the opponent. */
    void tick() {
        short[] row = row(this.actionFrames, this.action);
        this.actionTick++;
        this.model.animate(row[2] + this.actionTick * this.timing[0]);
        // The blow lands only on tick 2, and actionTick passes 2 once, so each attack hits at most
        // once.
        if (this.action == 2 && this.actionTick == 2 && this.inReach()) {
            this.hit(this.target, this.force + this.forceBonus, 0);
        }
        // A tick count of 0 keeps the action until something else changes it.
        if (row[1] > 0 && this.actionTick >= row[1]) {
            this.setAction(0);
        }
        if (this.effectTicks > 0 && --this.effectTicks == 0) {
            this.effectVisible = false;
        }
        // At equal x the fighter faces +x.
        this.facing = this.target.matrix[3] < this.matrix[3] ? -1 : 1;
        this.refresh();
    }

    /** Walks by (dx, dz) inside the field; (0, 0) stops a walk. */
    void walk(int dx, int dz) {
        if (dx == 0 && dz == 0) {
            if (this.action == 1) {
                this.setAction(0);
            }
            return;
        }
        if (this.action != 1) {
            this.setAction(1);
        }
        // The field runs from -150 to 150 in x and from -30 to 30 in z.
        this.matrix[3] = Math.max(-150.0F, Math.min(150.0F, this.matrix[3] + dx));
        this.matrix[11] = Math.max(-30.0F, Math.min(30.0F, this.matrix[11] + dz));
    }

    /** Whether the opponent is close enough for a blow. */
    boolean inReach() {
        // The reach is a box less than 16 wide in x and less than 8 deep in z on each side.
        return Math.abs(this.target.matrix[3] - this.matrix[3]) < 16 && Math.abs(this.target.matrix[11] - this.matrix[11]) < 8;
    }

    /**
     * Hits the target with power against its command (the player's attack and defence items count),
     * kind 0 a blow, 1 a skill: hp down, anger up for both, a damage number and an effect.
     */
    void hit(HeroUnit target, int power, int kind) {
        boolean player = this == this.canvas.leftHero;
        // Integer damage: power 88 against command 80 gives 3520 / 120 = 29, then +1 and 0..4
        // makes 30..34. With the attack item 30 becomes 45; with the defence item 30 becomes 20.
        int damage = power * 40 / (40 + target.command + target.commandBonus) + 1 + ImageLoader.random(5);
        if (player && BattleState.buffs[0] != 0) {
            damage += damage / 2;
        } else if (!player && BattleState.buffs[1] != 0) {
            damage -= damage / 3;
        }
        target.vitals[0] = Math.max(0, target.vitals[0] - damage);
        this.addAnger(10);
        target.addAnger(5);
        // Setting hurt restarts the target's action, which cancels an attack that has not reached
        // tick 2.
        target.setAction(3);
        float x = target.matrix[3];
        float y = target.matrix[7] + 20;
        float z = target.matrix[11];
        for (int i = 0; i < 4; i++) {
            // A slot whose value is 0 is free. Damage is at least 1 for a non-negative power, so a
            // used slot never reads as free. When all four slots are busy, no number is shown.
            if (target.damageNumbers[i * 5] == 0.0F) {
                float[] slot = {damage, x, y, z, kind};
                System.arraycopy(slot, 0, target.damageNumbers, i * 5, 5);
                target.damageTimers[i] = 8;
                break;
            }
        }
        // All blows share one effect placement in RenderData, while a skill uses the target's own.
        Transform place = kind == 0 ? RenderData.effectTransform : target.effectTransform;
        place.setIdentity();
        place.postTranslate(x, y - 8, z + 2);
        if (kind == 0) {
            this.canvas.stage3D.scenery.effect.setRenderingEnable(true);
        } else {
            target.effectVisible = true;
            target.effectTicks = 6;
        }
    }

    /** Adds anger up to maxAnger; the player's anger item doubles it. */
    void addAnger(int amount) {
        if (this == this.canvas.leftHero && BattleState.buffs[3] != 0) {
            amount *= 2;
        }
        this.vitals[1] = Math.min(this.maxAnger, this.vitals[1] + amount);
    }

    /** The row of table for the action ({action, ...} rows), else row 0. */
    static short[] row(short[][] table, int action) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == action) {
                return table[i];
            }
        }
        // Unknown actions fall back to row 0, so a table must have at least one row.
        return table[0];
    }
}
