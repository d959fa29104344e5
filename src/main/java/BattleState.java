import javax.microedition.m3g.Transform;

/**
 * The fight of scene 30 and the pre-battle dialog of scene 33. States: 0 fighting; 1 and 2 the
 * opening of the hero's or the foe's skill (the caster acts alone, the blow lands at its end);
 * 3 won; 4 lost, the revive prompt.
 */
final class BattleState {
    /**
     * Saved game data (SaveManager key "game"):
     * 0 coins, 1 activated (1 = full game paid), 2 score, 3 rank, 4 虎牢关 best record, 5 hero last chosen,
     * 6 camp 0's other heroes unlocked, 7 camp of the saved campaign + 1 (0 = none), 8 music volume,
     * 9..20 hero bought (9 + heroId), 21..25 settings[0..4], 26..37 achievements got (26 + line of cj.txt).
     */
    static int[] saveData = {3000, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Items bought before battle (scene 17), non-zero while active, until the round ends: 0 attack
     * up, 1 defence up, 2 hp up, 3 anger up.
     */
    static int[] buffs = new int[4];
    /**
     * GameData.resetFlags clears indexes 0..4 only, so [7] (the activation prompt already shown)
     * outlives a battle.
     */
    static int[] flags = new int[8];
    /** [0]: animation time per battle tick */
    static short[] timing = {1};

    GameCanvas canvas;
    HeroUnit hero;
    FoeUnit foe;
    Stage3D stage;
    GameCamera camera;
    int state = 0;
    /** frames in the current state */
    int stateTimer = 0;
    /** the action of the skill being opened: 8 skill, 25 rage skill */
    int castAction;

    BattleState(HeroUnit hero, FoeUnit foe, GameCamera camera, Stage3D stage, GameCanvas canvas) {
        this.canvas = canvas;
        this.reset(hero, foe, camera, stage);
    }

    /** Starts a new fight of the two fighters where they stand; the foe's skill starts cooling. */
    void reset(HeroUnit hero, FoeUnit foe, GameCamera camera, Stage3D stage) {
        this.hero = hero;
        this.foe = foe;
        this.camera = camera;
        this.stage = stage;
        hero.target = foe;
        foe.target = hero;
        hero.reset();
        foe.reset();
        // The foe's skill starts on full cooldown, so it cannot open a skill on the first tick of
        // a fight.
        foe.skillCooldown = foe.cooldownMax;
        this.setState(0);
        hero.refresh();
        foe.refresh();
        this.follow();
    }

    void update() {
        this.canvas.textPanel.frameCount++;
        this.stateTimer++;
        this.stage.scenery.effect.setRenderingEnable(false);
        // 8192 is the right soft key, which opens the pause menu (4). The return skips the fight
        // and the death checks for this frame.
        if (KeyState.isDown(8192)) {
            GameCanvas.switchScene(4, false);
            return;
        }
        if (this.state == 0) {
            this.fight();
        } else if (this.state < 3) {
            HeroUnit caster = this.state == 1 ? this.hero : this.foe;
            caster.tick();
            // Action 0 means the caster's skill animation has run out. The blow lands here, once,
            // and then the fight resumes.
            if (caster.action == 0) {
                // Damage is (wisdom + bonus) times 3 for the skill and times 5 for the rage skill.
                // Example: wisdom 20 and bonus 4 give 72 or 120.
                caster.hit(caster.target, (caster.wisdom + caster.wisdomBonus) * (this.castAction == 8 ? 3 : 5), 1);
                if (this.castAction != 8) {
                    caster.target.setAction(11);
                }
                this.setState(0);
            }
        } else if (this.state == 3) {
            // stateTimer equals 15 only once, so finish runs once, 15 frames after the win.
            if (this.stateTimer == 15) {
                this.finish();
            }
        } else {
            this.revivePrompt();
        }
        // The death checks also run in the skill states, so a skill's blow is checked in the frame
        // it lands. The foe is tested first, so if both reach 0 the player wins.
        if (this.state < 3) {
            if (this.foe.vitals[0] == 0) {
                this.foe.vitals[0] = -1;
                this.foe.setAction(3);
                this.setState(3);
            } else if (this.hero.vitals[0] == 0) {
                this.hero.setAction(3);
                // The prompt opens with revive (0) preselected.
                this.canvas.formationPanel.reviveChoice = 0;
                this.setState(4);
            }
        }
        this.follow();
    }

    /** 对话（场景33）：画面由画布完成 */
    void updateDialog() {
        this.canvas.textPanel.frameCount++;
    }

    /** Opens a skill of the caster: 8 skill (close-up camera), 25 rage skill. */
    void cast(HeroUnit caster, int action) {
        caster.setAction(action);
        this.castAction = action;
        this.setState(caster == this.hero ? 1 : 2);
    }

    /** State 0: the player's keys, the foe's choice, both fighters' ticks and the skill cooldowns. */
    private void fight() {
        HeroUnit hero = this.hero;
        // Keys are read only while the hero is idle or walking (action 0 or 1), so attacks and
        // skills are never cut short.
        if (hero.action < 2) {
            if (KeyState.isDown(32)) {
                hero.setAction(2);
            } else if (KeyState.isDown(1024)) {
                // A refused skill or rage skill raises a notice for 10 frames and falls through to
                // the foe's turn.
                if (hero.skillCooldown > 0) {
                    this.canvas.skillNotReady = true;
                    this.canvas.skillNotReadyTimer = 10;
                } else {
                    hero.skillCooldown = hero.cooldownMax;
                    this.cast(hero, 8);
                    return;
                }
            } else if (KeyState.isDown(2048)) {
                if (hero.vitals[1] < hero.angerCost) {
                    this.canvas.angerLow = true;
                    this.canvas.angerLowTimer = 10;
                } else {
                    hero.vitals[1] -= hero.angerCost;
                    this.canvas.textPanel.unlock(9);
                    this.cast(hero, 25);
                    return;
                }
            } else {
                // Left wins over right and up over down when both are held. The hero walks 3 a
                // tick, the foe only 2.
                hero.walk(KeyState.isDown(16) ? -3 : KeyState.isDown(64) ? 3 : 0, KeyState.isDown(4) ? -3 : KeyState.isDown(256) ? 3 : 0);
            }
        }
        // think may open the foe's skill. The state check then stops both ticks, so the caster
        // acts alone from the next frame.
        this.foe.think();
        if (this.state != 0) {
            return;
        }
        hero.tick();
        this.foe.tick();
        // Cooldowns drop by 1 every 10 frames, and only in state 0. Example: a cooldownMax of 30
        // needs 300 fighting frames.
        if (this.canvas.textPanel.frameCount % 10 == 0) {
            hero.skillCooldown = Math.max(0, hero.skillCooldown - 1);
            this.foe.skillCooldown = Math.max(0, this.foe.skillCooldown - 1);
        }
    }

    /**
     * After a won fight: the next foe of the round (or of the 虎牢关 challenge, whose record counts
     * the foes beaten), else the round's end: victory (22), or the main menu after a free battle or
     * the whole challenge.
     */
    private void finish() {
        GameCanvas canvas = this.canvas;
        boolean challenge = canvas.formationPanel.passBattle;
        // battleStep counts from 0, so beating step k means k + 1 foes beaten. The record only
        // ever rises.
        if (challenge && canvas.battleStep + 1 > saveData[4]) {
            saveData[4] = canvas.battleStep + 1;
            canvas.textPanel.saveAchievements();
        }
        // achievements: 虎牢关 passed (all 12 foes), a free battle won, hero level 10
        if (challenge && canvas.battleStep == 11) {
            canvas.textPanel.unlock(5);
        }
        if (canvas.textPanel.freeBattle) {
            canvas.textPanel.unlock(6);
        }
        if (canvas.leftHero.level >= 10) {
            canvas.textPanel.unlock(11);
        }
        // The challenge has 12 fights (steps 0..11), a campaign round has 3 (0..2), and a free
        // battle has 1.
        if (challenge ? canvas.battleStep < 11 : !canvas.textPanel.freeBattle && canvas.battleStep < 2) {
            canvas.battleStep++;
            canvas.formationPanel.setup(canvas.battleRound, canvas.battleStep);
            canvas.reloadBattle();
            GameCanvas.switchScene(11, false);
        } else {
            this.end(challenge || canvas.textPanel.freeBattle ? 16 : 22);
        }
    }

    /** State 4: 4/6 choose, confirm: revive (pay type 3) or give up (defeat 23). */
    private void revivePrompt() {
        SkillMenu menu = this.canvas.formationPanel;
        // Either 4 or 6 toggles the choice. clear stops a held key from toggling again on every
        // frame.
        if (KeyState.isDown(16 | 64)) {
            menu.reviveChoice ^= 1;
            KeyState.clear();
        } else if (KeyState.isDown(32 | 4096)) {
            KeyState.clear();
            if (menu.reviveChoice == 0) {
                // A cancelled payment comes back through GameData.restoreScene, which ends the
                // battle in defeat.
                this.canvas.payDialog.open(3);
            } else {
                this.end(23);
            }
        }
    }

    /** Leaves the battle for the scene; the round's steps and items start afresh next time. */
    void end(int scene) {
        this.canvas.battleStep = 0;
        for (int i = 0; i < 4; i++) {
            buffs[i] = 0;
        }
        GameCanvas.switchScene(scene, false);
    }

    private void setState(int state) {
        this.state = state;
        this.stateTimer = 0;
    }

    /**
     * Moves the camera (following both fighters, or the close-up cameraFrames gives the skill being
     * opened) and the shadows.
     */
    private void follow() {
        HeroUnit hero = this.hero;
        HeroUnit foe = this.foe;
        // The camera follows the foe only while it opens its own skill (state 2), otherwise the
        // hero.
        HeroUnit unit = this.state == 2 ? foe : hero;
        short[] row = HeroUnit.row(unit.cameraFrames, unit.action);
        float x = unit.matrix[3];
        float z = unit.matrix[11];
        // row[0] == 0 means no close-up, so the camera sits between the fighters. The x shift is
        // clamped to 38 and halved: hero x 0 and foe x 100 put it at 19. When the foe is the unit,
        // the shift is 0.
        if (row[0] == 0) {
            x += Math.max(-38.0F, Math.min(38.0F, foe.matrix[3] - x)) / 2;
            z = (z + foe.matrix[11]) / 2;
        }
        this.camera.moveTo(x, unit.matrix[7] + row[1], z + row[2]);
        place(this.stage.scenery.leftShadowTransform, hero);
        place(this.stage.scenery.rightShadowTransform, foe);
    }

    private static void place(Transform shadow, HeroUnit unit) {
        shadow.setIdentity();
        // Shadows take only x and z, at a fixed y of 0.1, so they stay down while the fighter's
        // own y changes.
        shadow.postTranslate(unit.matrix[3], 0.1F, unit.matrix[11]);
    }
}
