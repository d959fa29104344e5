/*
 * Runs the game from one loop thread, which the constructor starts at once. Each pass of the loop
 * updates the active screen, requests a repaint and sleeps for the rest of frameInterval. paint
 * draws from the same shared fields, so both methods read and change textPanel, the hero units,
 * battleField and the static lastScenes array without locking. Key events are folded into
 * KeyState, and they also set the soft-key flags that the pay-dialog pass of run reads. Battles
 * are built by initBattle or reloadBattle before the battle scenes draw their 3D view, background
 * tiles and HUD.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

/**
 * Game canvas that also owns the main loop thread. The mode field picks the branch in both paint
 * and run: modeGame (0) runs the scene state machine, modePayDialog (1) the pay dialog, and
 * modeScoreScreen (2) the score screen. Scene ids live in lastScenes; a change requested through
 * switchScene only takes effect at the end of the next game-mode paint.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /** 帧间隔时间（毫秒） */
    static int frameInterval = 100;

    /** 付费对话框 */
    MenuController payDialog = null;
    /**
     * Set by keyPressed when the left soft key arrives while the pay dialog is active and not in
     * state 2. The pay-dialog pass of run reads it and clears it after a confirm or a cancel.
     */
    boolean leftSoftPressed = false;
    /**
     * Set by keyPressed for the right soft key while the pay dialog is active, and read by run as
     * a cancel. It is also cleared at the start of every unsuspended game-mode tick, so a press
     * left over from the dialog is not seen by a later one.
     */
    boolean rightSoftPressed = false;
    /**
     * Set only when the left soft key arrives while the dialog has sent one message (sentCount 1)
     * and is in state 0. With one message sent, run ignores leftSoftPressed on its own, so this
     * flag is what lets that press confirm.
     */
    boolean payConfirmed = false;
    int stateValue = 0;
    int subStateValue = 0;
    /**
     * True while the game is paused after hideNotify. While it is set, keyPressed drops every key
     * except the right soft key, which clears it, and paint draws the paused screen instead of the
     * scene.
     */
    boolean suspended = false;
    /**
     * Guards the one-time construction, in scene 0 of run, of the dialogs, save manager, text box,
     * 3D stage, units and cutscene. Those objects stay null until it becomes true.
     */
    private boolean initialized = false;

    /** 下一帧要切换到的场景（-1 表示不切换） */
    static int nextScene = -1;
    /**
     * Consumed at the next scene change in paint. When it is true, the scene being left is also
     * stored in lastScenes[2], and the flag is reset to false.
     */
    private static boolean forceReload = false;

    /**
     * Column index into formationPanel.stageCamps[camp]. enterScene resets it to 0 when it is
     * negative, above 6, or when scene 15 is entered from scene 12. It sets it to -1 for a free
     * battle. The scrolling notice in drawHud only shows while it is 0.
     */
    int battleRound = 0;
    /**
     * Passed along with battleRound to formationPanel.setup when scene 11 sets up a battle.
     */
    int battleStep = 0;
    /**
     * Every text width and height used to centre or anchor strings in this class comes from this
     * font, and paint sets it on the Graphics for each game-mode frame.
     */
    Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Shared by render3DScene, which binds it to the 2D Graphics and releases it again each frame.
     * The cutscene branch of paint fetches the same singleton separately.
     */
    private Graphics3D graphics3D = Graphics3D.getInstance();

    /**
     * 武将介绍文本
     */
    private String[] scriptLines = null;

    /**
     * 武将头像图片
     */
    private Image[] heroIcons = null;

    /**
     * UI 按钮图片
     */
    private Image[] buttonImages = null;

    /**
     * 当前选中的武将索引
     */
    int heroIndex = 0;

    /**
     * 购买界面选项光标图
     */
    private Image rechargeImage;

    /**
     * 购买界面纵向偏移
     */
    private int priceOffset = 50;

    private int priceSelectFlag = 0;

    /** 是/否 选择（0=是） */
    int priceChoice = 0;

    /**
     * Five digit strips filled by loadBattleImages. drawDamageNumbers uses [0] and [3] for plain
     * numbers on side 1 and side 0, [1] and [4] for the second kind of number, and [2] as a badge
     * drawn behind that kind. Each strip holds ten glyphs side by side.
     */
    private Image[] numberImages = null;

    /**
     * 各地图背景图片数量
     */
    private byte[] spriteCounts = {10, 10, 8, 4, 7};

    /**
     * 背景块数据 {图片, x, y}
     */
    private short[][] backgroundSprites = null;

    /**
     * Tile images of the current stage, indexed by column 0 of each backgroundSprites row. Both
     * arrays are rebuilt by loadBackground for each battle.
     */
    private Image[] backgroundImages = null;

    /**
     * A map from 0 to 4. initBattle and reloadBattle roll it again for each battle. It picks the
     * spriteCounts entry, the tile folder and table, and the stage music file m_(stageIndex +
     * 1).mid, so stage 0 plays m_1.
     */
    int stageIndex = new Random().nextInt(5); // 战场地图随机
    /**
     * HUD pieces gr_0 to gr_12, loaded once by loadBattleImages and drawn by drawHud. Index 10 is
     * the mask drawn over the two action buttons.
     */
    Image[] uiImages = null;
    /**
     * 是否使用雾效果
     */
    boolean fogEnabled = false;

    /**
     * 是否已加载背景
     */
    boolean backgroundLoaded = false;

    /**
     * Added to the world Y coordinate of every live damage number on each frame it is drawn, so
     * the numbers drift upward until their lifetime runs out.
     */
    private int damageRiseSpeed = 2; // 伤害数字上升速度

    static int skillCooldownMax = 8;

    /**
     * 伤害数字屏幕位置（{x, y}）
     */
    private int[] damageScreenPos = new int[2];

    /**
     * 云图
     */
    private Image cloudImage = ImageLoader.load("yun");

    /**
     * Buff图标
     */
    private Image[] buffImages = null;

    /** 技能未冷却提示 */
    boolean skillNotReady = false;
    /**
     * Frames left to show the skill-not-ready warning. drawHud takes one off per HUD frame and
     * clears skillNotReady when it reaches zero.
     */
    byte skillNotReadyTimer = 0;
    /** 怒气不足提示 */
    boolean angerLow = false;
    /**
     * Frames left to show the low-anger warning. It counts down the same way as
     * skillNotReadyTimer.
     */
    byte angerLowTimer = 0;

    /**
     * Loaded once by loadBattleImages. drawHud draws it, flipped when needed, while the foe is
     * more than 38 units away on X.
     */
    private Image directionArrow = null;
    /**
     * Counts the HUD frames drawn while the foe's vitals[0] holds -1. It is never reset within
     * this class.
     */
    int enemyDeadFrames = 0;

    /** 敌方名字与等级、己方名字与等级的文字位置 */
    private short[] labelPos = {95, 168, 170, 15, 60, 132, 133, 285};

    private int hudCounter = 0;

    /** 头像位置 */
    private short[] portraitPos = {10, 279, 10, 282};

    /*
     * ========== 绘制位置参数 ==========
     */

    /**
     * 己方血条与怒气条位置（{x, 血条y, 怒气条y}）
     */
    short[] hpBarPos = {61, 304, 310};

    /**
     * 敌方血条位置（{x, y}）
     */
    private short[] enemyHpBarPos = {99, 7};

    /**
     * 己方武将头像
     */
    Image heroPortrait = null;
    /**
     * 敌方武将头像
     */
    private Image enemyPortrait = null;

    /** 对话说话方（0=己方，1=敌方） */
    private int speaker = 0;

    /**
     * 对话框动画帧
     */
    private int dialogFrame = 0;
    /**
     * 当前对话文本
     */
    private String dialogText = null;

    /**
     * Grows by 2 on each tick spent in scene 0.
     */
    private int tickCount = 0;
    private int spareCounter = 0;

    /** 运行模式：游戏、付费对话框、积分界面 */
    int modeGame = 0;
    int modePayDialog = 1;
    int modeScoreScreen = 2;
    /**
     * Compared with modeGame, modePayDialog and modeScoreScreen in both run and paint. If it holds
     * any other value, neither method does any work for that frame.
     */
    int mode = 0;

    /**
     * 运行标志
     */
    boolean running = true;

    /**
     * 游戏线程
     */
    private Thread gameThread = null;

    /**
     * The player unit. It is created during the one-time setup, or by initBattle or reloadBattle
     * when still null. drawHud reads vitals[0] as health and vitals[1] as anger.
     */
    HeroUnit leftHero;
    /**
     * The opposing unit. initBattle loads it by whatever heroId it already holds, so that id must
     * be set before a battle starts, as formationPanel.setup does when scene 11 is entered.
     */
    FoeUnit rightHero;
    /**
     * Supplies the stage names, the camp for each round, the enemy ids and the revive choice. It
     * also sets up the opponent for each round. It is created during the one-time setup in scene
     * 0.
     */
    SkillMenu formationPanel;

    /**
     * 文本面板
     */
    GameData textPanel = new GameData(this);

    /**
     * Created the first time a battle rolls fog. Its distances come from fogRanges[settings[0]] at
     * that moment and stay as they are for later battles, because later calls only reuse it.
     */
    Fog fog;

    /**
     * 雾效距离 [近, 远]，按设置档位选择
     */
    private short[][] fogRanges = {{96, 256}, {224, 384}};

    /**
     * 战斗场景
     */
    BattleState battleField = null;

    /**
     * 3D 舞台
     */
    Stage3D stage3D = null;

    /**
     * 主游戏引用
     */
    Sanguo game = null;

    /**
     * One text area, created in the one-time setup and reused across scenes. enterScene,
     * loadSprites and the revive prompt in drawHud each set their own bounds and text on it, so
     * whichever ran last decides what it shows.
     */
    TextBox textBox = null;

    /**
     * 游戏数据管理器
     */
    SaveManager saveManager = null;

    /**
     * Wraps and draws text for the battle speech box, the hero price prompt and every pay-dialog
     * message. Each caller sets the text and width just before drawing.
     */
    MessageBox messageBox;

    /**
     * 音效播放器
     */
    SoundPlayer soundPlayer = new SoundPlayer();

    /**
     * 场景记录 {当前, 上一个, 返回目标}
     */
    static int[] lastScenes = new int[3];

    /**
     * Drawn over the background tiles on battle frames while fogEnabled is true.
     */
    private Image fogOverlay = ImageLoader.load("test000");

    /** 3D 过场动画场景 */
    BattleScene3D battleScene3D = null;

    /** 通知横幅 */
    private NoticeBanner notice = null;

    /** 是否启用通知横幅 */
    private boolean noticeEnabled = true;

    /** 积分界面 */
    IntroScreen scoreScreen = null;

    /** 积分界面显示的数值 */
    int scoreValue = 0;
    /**
     * Shown with scoreValue on the first page (state 0) of the score screen.
     */
    int rankValue = 0;

    /**
     * Switches to full screen, keeps the game reference and builds the score screen. It then
     * starts the loop thread at once, so run begins in scene 0 (lastScenes holds zeros) while
     * textBox, stage3D and both units are still null. The scene-0 setup must create them before
     * any other scene runs.
     */
    public GameCanvas(Sanguo game) {
        this.setFullScreenMode(true);
        this.game = game;
        scoreScreen = new IntroScreen(this);
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * 按键按下处理
     */
    protected final void keyPressed(int keyCode) {
        // 付费对话框中的左右软键
        if (mode == modePayDialog) {
            // Key codes -6 and -7 are the left and right soft keys. They are only recorded while
            // the pay dialog is active, and the left one not after a failed send (state 2).
            if (payDialog.active && keyCode == -6 && payDialog.state != 2) {
                // With one message already sent and the dialog back in state 0, run would not
                // confirm on leftSoftPressed alone, so payConfirmed is raised as well.
                if (payDialog.sentCount == 1 && payDialog.state == 0) {
                    payConfirmed = true;
                }
                leftSoftPressed = true;
            } else if (payDialog.active && keyCode == -7) {
                rightSoftPressed = true;
            }
        }
        // 将方向键转换为数字键
        if (!this.suspended) {
            // The direction codes -1 to -5 are rewritten to the numeric codes 2, 8, 4, 6 and 5, so
            // KeyState sees one code per direction whichever key is used. keyReleased applies the
            // same mapping, so each release matches its press.
            switch (keyCode) {
                case -1:
                    keyCode = KEY_NUM2;
                    break;
                case -2:
                    keyCode = KEY_NUM8;
                    break;
                case -3:
                    keyCode = KEY_NUM4;
                    break;
                case -4:
                    keyCode = KEY_NUM6;
                    break;
                case -5:
                    keyCode = KEY_NUM5;
                    break;
            }
            // The press is recorded before update so that KeyState takes it into account at once.
            KeyState.press(keyCode);
            KeyState.update();
        } else {
            // While paused, every key except the right soft key is dropped. That key resumes play
            // and clears KeyState, so no key held before the pause acts on the scene.
            if (keyCode == -7) {
                this.suspended = false;
                KeyState.clear();
            }
        }
    }

    /**
     * 按键释放处理
     */
    protected final void keyReleased(int keyCode) {
        // Uses the same direction-to-number mapping as keyPressed. Without it, a direction key
        // pressed through its negative code would stay down in KeyState forever.
        switch (keyCode) {
            case -1:
                keyCode = KEY_NUM2;
                break;
            case -2:
                keyCode = KEY_NUM8;
                break;
            case -3:
                keyCode = KEY_NUM4;
                break;
            case -4:
                keyCode = KEY_NUM6;
                break;
            case -5:
                keyCode = KEY_NUM5;
                break;
        }
        KeyState.release(keyCode);
        KeyState.update();
        // Only in scene 16 do release events have a side effect beyond KeyState. Pound calls
        // SaveManager.clear and returns, and star calls SaveManager.open with the fixed name
        // "wei".
        if (keyCode == KEY_POUND && lastScenes[0] == 16) {
            SaveManager.clear();
            return;
        }
        if (keyCode == KEY_STAR && lastScenes[0] == 16) {
            SaveManager.open("wei");
        }
    }

    /**
     * 界面隐藏时暂停
     */
    protected final void hideNotify() {
        // Music always stops when the canvas is hidden. In game mode the game pauses unless the
        // current scene is 0. The pay dialog and the score screen are never paused.
        this.soundPlayer.stop();
        if (mode != modePayDialog && mode != modeScoreScreen) {
            if (lastScenes[0] == 0) {
                this.suspended = false;
                return;
            }
            this.suspended = true;
            return;
        }
        this.suspended = false;
    }

    /**
     * Does nothing. Once suspended, play resumes only through the right soft key handled in
     * keyPressed.
     */
    protected final void showNotify() {
    }

    /**
     * 切换场景（下一帧生效）
     */
    static void switchScene(int sceneId, boolean force) {
        // Only records the request. paint applies it after drawing its next game-mode frame. If a
        // second call comes before that frame, it replaces the first request. Clearing KeyState
        // stops keys held in the old scene from acting in the new one.
        nextScene = sceneId;
        forceReload = force;
        KeyState.clear();
    }

    /**
     * 场景进入时的初始化处理
     */
    private void enterScene() {
        // Called from paint before lastScenes shifts, so lastScenes[0] still holds the scene being
        // left and nextScene holds the one being entered. Several cases use this to tell where
        // play came from. The common resets at the end run for every scene, including scenes with
        // no case here.
        switch (nextScene) {
            case 17:
                // Reads the wpjs.txt line selected by cursor plus scroll in the scene being left.
                // This must happen before the resets at the end of this method set both back to 0.
                char[] itemText = ImageLoader.readLines(this.getClass().getResourceAsStream("/wpjs.txt"))[textPanel.cursor + textPanel.scroll].toCharArray();
                this.textBox.setBounds(textPanel.itemTextRect[0], textPanel.itemTextRect[1], textPanel.itemTextRect[2], textPanel.itemTextRect[3], 0);
                this.textBox.color = 16448195;
                this.textBox.setText(itemText);
                textPanel.itemImages = null;
                break;
            case 2:
                // The cursor and scroll are zeroed before the lookup, so entering scene 2 always
                // shows the first zyjs.txt line.
                textPanel.cursor = 0;
                textPanel.scroll = 0;
                char[] defaultText = ImageLoader.readLines(this.getClass().getResourceAsStream("/zyjs.txt"))[textPanel.scroll + textPanel.cursor].toCharArray();
                this.textBox.setBounds(textPanel.campTextRect[0], textPanel.campTextRect[1], textPanel.campTextRect[2], textPanel.campTextRect[3], 0);
                this.textBox.color = 16448195;
                this.textBox.setText(defaultText);
                break;
            case 3:
                // The help page number is held in textPanel.frameCount at entry, and the page file
                // is bangzhu<page>.txt. The file is only read again when that number differs from
                // loadedHelpPage, so returning to the same page reuses the cached lines.
                if (null == textPanel.helpLines || this.textPanel.loadedHelpPage != this.textPanel.frameCount) {
                    this.textPanel.loadedHelpPage = this.textPanel.frameCount;
                    String[] lineArray = ImageLoader.readLines(this.getClass().getResourceAsStream("/bangzhu" + this.textPanel.frameCount + ".txt"));
                    this.textPanel.helpLines = new char[lineArray.length][];
                    for (int fi = 0; fi < lineArray.length; fi++) {
                        this.textPanel.helpLines[fi] = lineArray[fi].toCharArray();
                    }
                }
                this.textBox.setBounds(textPanel.helpTextRect[0], textPanel.helpTextRect[1], textPanel.helpTextRect[2], textPanel.helpTextRect[3], 0);
                this.textBox.color = 16448195;
                this.textBox.setText(textPanel.helpLines);
                break;

            case 8:
                textPanel.campIndex = 0;
                textPanel.heroSlot = 0;
                String[] jsTextLines = ImageLoader.readLines(this.getClass().getResourceAsStream("/js.txt"));
                this.textBox.setBounds(textPanel.heroTextRect[0], textPanel.heroTextRect[1], textPanel.heroTextRect[2], textPanel.heroTextRect[3], 0);
                this.textBox.setText(jsTextLines[textPanel.campIndex * 3 + textPanel.heroSlot].toCharArray());
                // Loads h_0 to h_13 into textPanel.heroImages, so that array needs at least 14
                // slots.
                for (int fi = 0; fi < 14; fi++) {
                    textPanel.heroImages[fi] = ImageLoader.load("h_" + fi);
                }
                break;
            case 9:
                textPanel.frameCount = 0;
                textPanel.listIndex = 0;
                textPanel.listPage = 0;
                String[] wqjsTextLines = ImageLoader.readLines(this.getClass().getResourceAsStream("/wqjs.txt"));
                char[] weaponText = wqjsTextLines[textPanel.frameCount].toCharArray();
                this.textBox.setBounds(textPanel.weaponTextRect[0], textPanel.weaponTextRect[1], textPanel.weaponTextRect[2], textPanel.weaponTextRect[3], 0);
                this.textBox.color = 16448195;
                this.textBox.setText(weaponText);
                textPanel.initWeaponList();
                break;
            case 10:
                // The save record for the current camp is read before the portraits and text are
                // loaded. heroIndex is reset so that the description matches the first slot.
                SaveManager.read(SaveManager.records[GameData.camp]);
                this.heroIndex = 0; // 切换阵营时重置武将选择
                this.loadSprites();
                String[] scriptTexts = ImageLoader.readLines(this.getClass().getResourceAsStream("/js.txt"));
                this.textBox.setBounds(105, 90, 105, 150, 0);
                this.textBox.color = 16448195;
                this.textBox.setText(scriptTexts[GameData.camp * 3 + this.heroIndex].toCharArray());
                break;
            case 12:
                SaveManager.read(SaveManager.records[GameData.camp]);
                break;
            case 15:
                // The round is clamped to 0 if it is negative, and again if it is above 6 or the
                // scene is entered from 12. After these checks it always lies between 0 and 6.
                if (battleRound < 0) {
                    this.battleRound = 0;
                }
                textPanel.challengeMode = false;
                textPanel.selection = 0;
                BattleState.flags[5] = 1;
                BattleState.flags[6] = 1;
                if (lastScenes[0] == 12 || battleRound > 6) {
                    this.battleRound = 0;
                }
                GameData.resetFlags();
                if (this.battleRound >= 0) {
                    String[] campTexts = ImageLoader.readLines(this.getClass().getResourceAsStream("/zyjs.txt"));
                    this.textBox.setBounds(textPanel.stageTextRect[0], textPanel.stageTextRect[1], textPanel.stageTextRect[2], textPanel.stageTextRect[3], 0);
                    // stageCamps holds 1-based camp numbers, hence the -1 when using it as a line
                    // index.
                    this.textBox.setText(campTexts[formationPanel.stageCamps[GameData.camp][this.battleRound] - 1].toCharArray());
                    this.textBox.color = 16448195;
                }
                break;
            case 16:
                textPanel.rewardStep = 0;
                break;
            case 11:
                // lastScenes[1] is the scene before the one being left. A battle is only set up
                // when that scene was 15, 17, 19 or 20, or when the scene being left is 16. Any
                // other way back into 11 keeps the current formation and battle.
                if (lastScenes[1] == 15 || lastScenes[1] == 19 || lastScenes[1] == 20 || lastScenes[1] == 17 || lastScenes[0] == 16) {
                    // In a campaign the player is camp * 3 + heroIndex and the round is clamped
                    // back to 0 past 6. In a free battle the round is -1. Both paths then call
                    // formationPanel.setup before initBattle, so the foe's id is known when
                    // initBattle loads it.
                    if (!this.textPanel.freeBattle) {
                        this.leftHero.heroId = GameData.camp * 3 + this.heroIndex;
                        BattleState.flags[5] = 1;
                        BattleState.flags[6] = 1;
                        if (this.battleRound > 6) {
                            this.battleRound = 0;
                        }
                        this.formationPanel.setup(this.battleRound, this.battleStep);
                    } else {
                        this.battleRound = -1;
                        this.formationPanel.setup(this.battleRound, this.battleStep);
                        BattleState.flags[5] = 1;
                        BattleState.flags[6] = 1;
                    }
                    this.textPanel.setSkillMenu(this.formationPanel);
                    this.leftHero.refresh();
                    this.formationPanel.phase = 0;
                    this.initBattle();
                }
                // When settings[3] is 0, music is stopped on entering this scene. Elsewhere in
                // this class, 1 in the same slot turns music on.
                if (this.textPanel.settings[3] == 0) {
                    this.soundPlayer.stop();
                }
                this.textPanel.resetMenuState();
                break;
            case 21:
                String[] tipsList = ImageLoader.readLines(this.getClass().getResourceAsStream("/Tips.txt"));
                // Scenes 21 and 38 each pick a random Tips.txt line into textPanel.tip when they
                // are entered.
                int randomTipIndex = ImageLoader.random(tipsList.length - 1);
                this.textPanel.tip = tipsList[randomTipIndex];
                break;
            case 24:
                this.textBox.setBounds(20, 225, 200, 50, 0);
                this.textPanel.achievementTexts = ImageLoader.readLines(this.getClass().getResourceAsStream("/cj.txt"));
                this.textBox.setText(this.textPanel.achievementTexts[12].toCharArray());
                this.textPanel.initAchievements();
                System.out.println("init chengjiu" + this.textPanel.achievements);
                break;
            case 25:
                // Loads the portrait of the chosen hero, camp * 3 + heroIndex. For example, camp 1
                // with heroIndex 2 loads h_5.
                textPanel.heroImage = ImageLoader.load("h_" + (GameData.camp * 3 + heroIndex));
                break;
            case 26:
                // The runner starts at x -110 with frame 0 each time scene 26 is entered.
                this.textPanel.runnerX = -110;
                this.textPanel.runnerFrame = 0;
                break;
            case 27:
                this.textPanel.resetMenuState();
                this.textPanel.textProgress = 0;
                this.textPanel.cursor = 0;
                this.textPanel.scroll = 0;
                this.textPanel.runnerFrame = 0;
                this.textPanel.subStep = 0;
                // Base stat plus bonus is cast to byte, so any total above 127 wraps to a negative
                // value.
                this.textPanel.forceTotal = (byte) (this.leftHero.force + this.leftHero.forceBonus);
                this.textPanel.wisdomTotal = (byte) (this.leftHero.wisdom + this.leftHero.wisdomBonus);
                this.textPanel.commandTotal = (byte) (this.leftHero.command + this.leftHero.commandBonus);
                break;
            case 28:
                this.textPanel.fadeLevel = 0;
                break;
            case 33:
                // Scene 33 starts the stage track m_(stageIndex + 1) at volume 2 when settings[3]
                // is 1.
                if (this.textPanel.settings[3] == 1) {
                    this.soundPlayer.volume = 2;
                    this.soundPlayer.load("/m_" + (this.stageIndex + 1) + ".mid");
                    this.soundPlayer.play();
                }
                break;
            case 38:
                String[] tipsArray = ImageLoader.readLines(this.getClass().getResourceAsStream("/Tips.txt"));
                int randomIndex = ImageLoader.random(tipsArray.length - 1);
                textPanel.tip = tipsArray[randomIndex];
                break;
        }

        // frameCount restarts at 0 for every scene. Scene 16 starts at 30 when entered from any
        // scene other than 0 or 35, and at 26 when entered from 35. From scene 0 it stays 0.
        this.textPanel.frameCount = 0;
        if (nextScene == 16 && lastScenes[0] != 35 && lastScenes[0] != 0) {
            this.textPanel.frameCount = 30;
        } else if (nextScene == 16 && lastScenes[0] != 0) {
            this.textPanel.frameCount = 26;
        }
        // When play leaves the battle scenes 30 and 33 for any scene except 11, and music is on,
        // the stage track is loaded again. This is skipped only while /m_0.mid is the current
        // track.
        if ((lastScenes[0] == 30 || lastScenes[0] == 33) && (nextScene != 30 && nextScene != 33)) {
            if (nextScene == 11) { // 阵型调整界面保持当前音乐不变
            } else if (this.soundPlayer != null) {
                if (this.textPanel.settings[3] == 1) { // 是否播放音乐
                    System.out.println("****88&&&&&&&&&&Sound");
                    if (this.soundPlayer.current == null || !this.soundPlayer.current.equals("/m_0.mid")) { // 未在播放 m_0 时切换音乐
                        this.soundPlayer.volume = 2;
                        this.soundPlayer.load("/m_" + (this.stageIndex + 1) + ".mid");
                        this.soundPlayer.play();
                    }
                }
            }
        }

        // These cursors, the dialogue state and the frame interval are reset on every transition.
        // A scene that wants another rate must set frameInterval after it has been entered.
        this.textPanel.transitioning = false;
        this.textPanel.cursor = 0;
        this.textPanel.scroll = 0;
        this.textPanel.subStep = 0;
        this.speaker = 0;
        this.dialogFrame = 0;
        frameInterval = 100;
    }

    /**
     * Called by the platform after each repaint from run. In game mode it draws the current scene
     * and then applies any pending scene switch, so a switch always takes effect after one last
     * frame of the old scene. The other modes draw only their own screens and never apply a
     * switch.
     */
    protected final void paint(Graphics graphics) {
        if (mode == modeGame) {
            graphics.setFont(smallFont);
            if (!suspended) {
                if (30 == lastScenes[0]) {
                    // The battle scenes draw nothing while textPanel.frameCount is 0. This frame
                    // counter is zeroed by enterScene.
                    if (textPanel.frameCount > 0) {
                        render3DScene(graphics);
                        drawHud(graphics);
                    }
                } else if (33 == lastScenes[0]) {
                    if (textPanel.frameCount > 0) {
                        render3DScene(graphics);
                        drawHud(graphics);
                        // The speech box is hidden on frame 0 and on frames 19 to 21, while the
                        // speaker changes from the player (speaker 0, drawn at the left) to the
                        // enemy (speaker 1, drawn at the right).
                        if (dialogFrame != 0 && dialogFrame != 20 && dialogFrame != 19 && dialogFrame != 21) {
                            messageBox.setText(dialogText, 160, 11566915, 16448195);
                            if (0 == speaker) {
                                // Anchor 20 is TOP|LEFT and anchor 24 is TOP|RIGHT. The player's
                                // box is pinned by its left edge at x 10 and the enemy's by its
                                // right edge at x 230.
                                messageBox.draw(graphics, 10, 220, 20, true);
                            } else if (1 == speaker) {
                                messageBox.draw(graphics, 230, 220, 24, true);
                            }
                        }
                    }
                } else if (10 == lastScenes[0]) {
                    // 武将选择界面
                    textPanel.drawBackground(graphics);
                    // Hero selection screen: the frame, title and camp tabs, then the hero slots,
                    // the description box and an optional popup chosen by textPanel.popupState.
                    textPanel.drawFrame(graphics, true, new byte[]{0, 1}, new byte[]{4, 5});
                    if (null == textPanel.titleGlyphs) {
                        textPanel.titleGlyphs = ImageLoader.load("zt_2");
                    }
                    byte[] titleChars = {12, 14, 20, 21};
                    // The shift binds after the subtraction, so four 20-pixel glyphs start at (240
                    // - 80) >> 1 = 80. The title is centred vertically in the header image, 15
                    // pixels tall.
                    ImageLoader.drawGlyphs(graphics, textPanel.titleGlyphs, titleChars, 20, 15, 240 - 20 * titleChars.length >> 1,
                            textPanel.frameImages[1].getHeight() + (textPanel.frameImages[3].getHeight() - 15 >> 1), 0);
                    graphics.setColor(11566915);
                    short[] panel = {15, 58, 210, 220};
                    graphics.fillRect(panel[0], panel[1], panel[2], panel[3]);
                    // There are four camp tabs, 47 pixels apart from x 25. The selected camp uses
                    // buttonImages[1] and the others use buttonImages[3].
                    for (int tab = 0; tab < 4; tab++) {
                        if (tab == GameData.camp) {
                            graphics.drawImage(buttonImages[1], 25 + tab * 47, 60, 0);
                        } else {
                            graphics.drawImage(buttonImages[3], 25 + tab * 47, 60, 0);
                        }
                        ImageLoader.drawGlyphs(graphics, textPanel.titleGlyphs, new byte[]{(byte) tab}, 20, 15, 31 + tab * 47, 62, 5);
                    }
                    textPanel.frameCount++;
                    // (frameCount >> 2 & 1) << 1 is 0 for four frames and then 2 for four frames.
                    // The left arrow moves between x 10 and 8, and the mirrored right arrow
                    // between 229 and 231.
                    graphics.drawImage(textPanel.arrowImage, 10 - ((textPanel.frameCount >> 2 & 1) << 1), 62, 20);
                    ImageLoader.drawTransformed(graphics, textPanel.arrowImage, 229 + ((textPanel.frameCount >> 2 & 1) << 1), 62, 2, 24);
                    graphics.setColor(15649891);
                    // For camp 0, slot 0 always shows its own icon, and slots 1 and 2 show the
                    // locked icon heroIcons[12] while saveData[6] is 0. For other camps, each slot
                    // shows its own icon only when saveData[9 + camp * 3 + slot] is 1. Camp 3
                    // lists just two slots.
                    if (GameData.camp == 0) {
                        for (int slot = 0; slot < 3; slot++) {
                            if (slot == 0) {
                                graphics.drawImage(buttonImages[0], 52, 105, 3);
                                graphics.drawString(GameData.heroNames[GameData.camp * 3],
                                        52 - smallFont.stringWidth(GameData.heroNames[GameData.camp * 3]) / 2, 125, 20);
                                graphics.drawImage(heroIcons[GameData.camp * 3], 52, 105, 3);
                            } else if (BattleState.saveData[6] == 0) {
                                // Slot rows follow 20 * (5 + slot * 3) + 5, giving 105, 165 and
                                // 225, which are the positions the cursor uses below. Each name
                                // sits 20 pixels lower.
                                graphics.drawImage(buttonImages[0], 52, 20 * (5 + slot * 3) + 5, 3);
                                graphics.drawString(GameData.heroNames[GameData.camp * 3 + slot],
                                        52 - smallFont.stringWidth(GameData.heroNames[GameData.camp * 3 + slot]) / 2, 20 * (6 + slot * 3) + 5, 20);
                                graphics.drawImage(heroIcons[12], 52, 20 * (5 + slot * 3) + 5, 3);
                            } else {
                                graphics.drawImage(buttonImages[0], 52, 20 * (5 + slot * 3) + 5, 3);
                                graphics.drawString(GameData.heroNames[GameData.camp * 3 + slot],
                                        52 - smallFont.stringWidth(GameData.heroNames[GameData.camp * 3 + slot]) / 2, 20 * (6 + slot * 3) + 5, 20);
                                graphics.drawImage(heroIcons[slot + GameData.camp * 3], 52, 20 * (5 + slot * 3) + 5, 3);
                            }
                        }
                    } else {
                        int slotCount = 3;
                        if (GameData.camp == 3) {
                            slotCount = 2;
                        }
                        for (int slot = 0; slot < slotCount; slot++) {
                            graphics.drawImage(buttonImages[0], 52, 20 * (5 + slot * 3) + 5, 3);
                            graphics.drawString(GameData.heroNames[GameData.camp * 3 + slot],
                                    52 - smallFont.stringWidth(GameData.heroNames[GameData.camp * 3 + slot]) / 2, 20 * (6 + slot * 3) + 5, 20);
                            if (BattleState.saveData[9 + (slot + GameData.camp * 3)] == 1) {
                                graphics.drawImage(heroIcons[slot + GameData.camp * 3], 52, 20 * (5 + slot * 3) + 5, 3);
                            } else {
                                graphics.drawImage(heroIcons[12], 52, 20 * (5 + slot * 3) + 5, 3);
                            }
                        }
                    }
                    // A heroIndex outside 0 to 2 draws no cursor frame.
                    switch (heroIndex) {
                        case 0:
                            graphics.drawImage(buttonImages[2], 52, 105, 3);
                            break;
                        case 1:
                            graphics.drawImage(buttonImages[2], 52, 165, 3);
                            break;
                        case 2:
                            graphics.drawImage(buttonImages[2], 52, 225, 3);
                            break;
                        default:
                            break;
                    }
                    graphics.setColor(8536595);
                    graphics.fillRoundRect(105, 85, 105, 160, 5, 5);
                    graphics.setColor(15649891);
                    textBox.draw(graphics);
                    if (textPanel.arrowImage == null) {
                        textPanel.arrowImage = ImageLoader.load("jt");
                    }
                    // popupState 1 shows a short notice for 12 frames. The timer counts here in
                    // paint, then sets the state back to 0.
                    if (textPanel.popupState == 1) {
                        textPanel.popupTimer++;
                        if (textPanel.popupTimer == 12) {
                            textPanel.popupTimer = 0;
                            textPanel.popupState = 0;
                        }
                        textPanel.drawPanel(graphics, 40, 140, 160, 40, 11566915);
                        graphics.setColor(16448195);
                        graphics.drawString("\u6761\u4ef6\u672a\u8fbe\u6210",
                                240 - smallFont.stringWidth("\u6761\u4ef6\u672a\u8fbe\u6210") >> 1,
                                320 - smallFont.getHeight() >> 1, 0);
                    } else if (textPanel.popupState == 2) {
                        textPanel.drawPanel(graphics, 25, 120, 190, 100, 11566915);
                        // heroPrices is indexed from camp 1, slot 0. For example, camp 1 and slot
                        // 0 read index 0, and camp 2 and slot 2 read index 5.
                        messageBox.setText("\u662f\u5426\u82b1\u8d39" + textPanel.heroPrices[heroIndex + GameData.camp * 3 - 3]
                                + "\u91d1\u5e01\u5f00\u542f\u6b64\u4eba\u7269", 150, 11566915, 16448195);
                        graphics.setColor(8536595);
                        messageBox.draw(graphics, 120, 160, 3, false);
                        graphics.drawString("\u662f", 50, 190, 0);
                        graphics.drawString("\u5426", 172, 190, 0);
                        // priceChoice 0 puts the mirrored arrow beside the left option at x 48,
                        // and any other value puts it at x 170. Both are centred vertically
                        // against the font height.
                        if (priceChoice == 0) {
                            graphics.drawRegion(textPanel.arrowImage, 0, 0, textPanel.arrowImage.getWidth(), textPanel.arrowImage.getHeight(), 2,
                                    48, 190 + (smallFont.getHeight() - textPanel.arrowImage.getHeight() >> 1), 24);
                        } else {
                            graphics.drawRegion(textPanel.arrowImage, 0, 0, textPanel.arrowImage.getWidth(), textPanel.arrowImage.getHeight(), 2,
                                    170, 190 + (smallFont.getHeight() - textPanel.arrowImage.getHeight() >> 1), 24);
                        }
                    } else if (textPanel.popupState == 3) {
                        textPanel.drawPanel(graphics, 25, 120, 190, 100, 11566915);
                        graphics.setColor(16448195);
                        graphics.drawString("\u91d1\u94b1\u4e0d\u8db3",
                                240 - smallFont.stringWidth("\u91d1\u94b1\u4e0d\u8db3") >> 1,
                                (320 - smallFont.getHeight() >> 1) - 20, 0);
                        graphics.drawString("\u662f\u5426\u8d2d\u4e70\u91d1\u5e01",
                                240 - smallFont.stringWidth("\u662f\u5426\u8d2d\u4e70\u91d1\u5e01") >> 1,
                                320 - smallFont.getHeight() >> 1, 0);
                        graphics.drawString("\u662f", 50, 190, 0);
                        graphics.drawString("\u5426", 172, 190, 0);
                        if (priceChoice == 0) {
                            graphics.drawRegion(textPanel.arrowImage, 0, 0, textPanel.arrowImage.getWidth(), textPanel.arrowImage.getHeight(), 2,
                                    48, 190 + (smallFont.getHeight() - textPanel.arrowImage.getHeight() >> 1), 24);
                        } else {
                            graphics.drawRegion(textPanel.arrowImage, 0, 0, textPanel.arrowImage.getWidth(), textPanel.arrowImage.getHeight(), 2,
                                    170, 190 + (smallFont.getHeight() - textPanel.arrowImage.getHeight() >> 1), 24);
                        }
                    } else if (textPanel.popupState == 4) {
                        // 购买金币界面
                        graphics.setColor(0);
                        // Coin purchase screen. Every row is lifted by priceOffset (50). With that
                        // value, option 0 puts the cursor image at (25, 73) and option 1 at (-25,
                        // 168).
                        graphics.fillRect(0, 0, 240, 320);
                        graphics.setColor(16448195);
                        graphics.drawString("\u8d2d\u4e70\u91d1\u5e01",
                                240 - smallFont.stringWidth("\u8d2d\u4e70\u91d1\u5e01") >> 1, 30, 20);
                        String smallOffer = "\u8d2d\u4e703000\u91d1\u5e01";
                        String largeOffer = "\u8d2d\u4e7010000\u91d1\u5e01";
                        if (null == rechargeImage) {
                            rechargeImage = ImageLoader.load("dd_1");
                        }
                        if (textPanel.coinOption == 0) {
                            graphics.drawImage(rechargeImage, 25, 123 - priceOffset, 0);
                        } else {
                            graphics.drawImage(rechargeImage, 25 - priceOffset, 168, 0);
                        }
                        // The selected offer is drawn in one colour and the other in the default
                        // text colour. The tag after the large offer starts at x 40 plus the width
                        // of that offer.
                        if (textPanel.coinOption == 0) {
                            graphics.setColor(6674541);
                        } else {
                            graphics.setColor(16448195);
                        }
                        graphics.drawString(smallOffer, 40, 120 - priceOffset, 20);
                        graphics.drawString("\u82b1\u8d391\u5143", 200, 140 - priceOffset, 24);
                        if (textPanel.coinOption == 1) {
                            graphics.setColor(6674541);
                        } else {
                            graphics.setColor(16448195);
                        }
                        graphics.drawString(largeOffer, 40, 165 - priceOffset, 20);
                        graphics.drawString("\u82b1\u8d392\u5143", 200, 185 - priceOffset, 24);
                        graphics.setColor(16711680);
                        graphics.drawString("(\u63a8\u8350)", 40 + smallFont.stringWidth(largeOffer), 165 - priceOffset, 20);
                        graphics.setColor(16359727);
                        priceSelectFlag = 0;
                        graphics.drawRect(2, 220 - priceOffset, 237, 102);
                        // Each option has its own block of notes. For option 1, notes[3] continues
                        // the line at y 275, placed after the width of the string equal to
                        // notes[2].
                        if (textPanel.coinOption == 1) {
                            String[] notes = {"\u82b1\u8d392\u5143(1\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c",
                                    "\u9700\u8fde\u7eed\u53d1\u90012\u6761\u77ed\u4fe1\uff0c\u8bf7\u52ff\u5728",
                                    "\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u540e\u9000\u51fa\u3002", " )\uff0c\u5373",
                                    "\u53ef\u83b7\u5f9710000\u91d1\u5e01\u3002\u662f\u5426\u53d1\u9001\uff1f"};
                            graphics.setColor(16448195);
                            graphics.drawString(notes[0], 4, 225 - priceOffset, 20);
                            graphics.setColor(16711680);
                            graphics.drawString(notes[1], 4, 250 - priceOffset, 20);
                            graphics.drawString(notes[2], 4, 275 - priceOffset, 20);
                            graphics.setColor(16448195);
                            graphics.drawString(notes[3],
                                    4 + smallFont.stringWidth("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u540e\u9000\u51fa\u3002"),
                                    275 - priceOffset, 20);
                            graphics.drawString(notes[4], 4, 300 - priceOffset, 20);
                        } else {
                            String[] notes = {"\u82b1\u8d391\u5143(1\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c",
                                    "\u5171\u9700\u53d1\u90011\u6761)\uff0c\u5373\u53ef\u83b7\u5f973000",
                                    "\u91d1\u5e01\u3002\u662f\u5426\u53d1\u9001\uff1f"};
                            graphics.setColor(16448195);
                            graphics.drawString(notes[0], 4, 225 - priceOffset, 20);
                            graphics.drawString(notes[1], 4, 250 - priceOffset, 20);
                            graphics.drawString(notes[2], 4, 275 - priceOffset, 20);
                        }
                        graphics.setColor(16448195);
                        // The soft-key labels sit in the bottom corners: the confirm label
                        // left-anchored at x 10, and the cancel label right-anchored at x 230.
                        graphics.drawString("\u662f", 10, 290, 0);
                        graphics.drawString("\u5426", 230, 290, 24);
                    }
                } else if (35 == lastScenes[0]) {
                    // 3D 过场动画
                    if (this.battleScene3D != null) {
                        // Cutscene frame: the hero and foe are drawn from Stage3D.models[0] and
                        // [5] at the cutscene transforms. The effect nodes are then animated by
                        // scene3D.frame, which BattleScene3D.update advances.
                        BattleScene3D scene3D = this.battleScene3D;
                        Graphics3D instance = Graphics3D.getInstance();
                        try {
                            instance.bindTarget(graphics);
                            instance.setViewport(0, 0, 240, 320);
                            instance.setCamera(scene3D.camera, scene3D.camera.transform);
                            instance.clear(scene3D.background);
                            instance.render(Stage3D.models[0], scene3D.hero.transform);
                            instance.render(Stage3D.models[5], scene3D.foe.transform);
                            // The sky and the two later speed-line nodes map frame 68 to time 6500
                            // with integer division. For example, frame 34 gives 3250. The first
                            // speed lines advance 97 per frame.
                            scene3D.speedLines.animate(97 * scene3D.frame);
                            scene3D.sky.animate(6500 * scene3D.frame / 68);
                            scene3D.speedLinesA.animate(6500 * scene3D.frame / 68);
                            scene3D.speedLinesB.animate(6500 * scene3D.frame / 68);
                            // Before frame 46 the first speed lines follow the hero. From frame 46
                            // the other two are drawn. At frame 47 the hero's translation plus
                            // (30, 32, 0) is captured, and every later frame writes it back into
                            // the hero transform. Indices 3, 7 and 11 of the row-major matrix are
                            // the translation.
                            if (scene3D.frame < 46) {
                                instance.render(scene3D.speedLines, scene3D.hero.transform);
                            } else {
                                float[] matrix = new float[16];
                                scene3D.hero.transform.get(matrix);
                                if (scene3D.frame == 47) {
                                    scene3D.lockX = matrix[3] + 30.0F;
                                    scene3D.lockY = matrix[7] + 32.0F;
                                    scene3D.lockZ = matrix[11];
                                }
                                matrix[3] = scene3D.lockX;
                                matrix[7] = scene3D.lockY;
                                matrix[11] = scene3D.lockZ;
                                scene3D.hero.transform.set(matrix);
                                instance.render(scene3D.speedLinesB, scene3D.hero.transform);
                                instance.render(scene3D.speedLinesA, scene3D.hero.transform);
                            }
                            // On frames 47 to 58 the hero transform is moved by (-10, +5, -6) from
                            // the locked point, element 5 is tripled, and the transform is turned
                            // 180 degrees about Z. The weapon effect is then drawn there.
                            if (scene3D.frame > 46 && scene3D.frame < 59) {
                                float[] matrix = new float[16];
                                scene3D.hero.transform.get(matrix);
                                matrix[3] -= 10.0F;
                                matrix[5] = 3.0F * matrix[5];
                                matrix[7] += 5.0F;
                                matrix[11] -= 6.0F;
                                scene3D.hero.transform.set(matrix);
                                scene3D.hero.transform.postRotate(180.0F, 0.0F, 0.0F, 1.0F);
                                instance.render(scene3D.weaponEffect, scene3D.hero.transform);
                            }
                            // From frame 57 the explosion gets a fresh transform at (-120, 23, 0).
                            // It is half size on frame 57, unscaled on 58 and doubled after that.
                            // The node's own orientation turns a further 80 degrees about Y on
                            // each of these frames.
                            if (scene3D.frame > 56) {
                                float[] matrix = new float[16];
                                scene3D.explosionTransform = new Transform();
                                scene3D.explosionTransform.get(matrix);
                                matrix[3] = -120.0F;
                                matrix[7] = 23.0F;
                                matrix[11] = 0.0F;
                                scene3D.explosionTransform.set(matrix);
                                if (scene3D.frame < 58) {
                                    scene3D.explosionTransform.postScale(0.5F, 0.5F, 0.5F);
                                } else if (scene3D.frame > 58) {
                                    scene3D.explosionTransform.postScale(2.0F, 2.0F, 2.0F);
                                }
                                scene3D.explosion.postRotate(80.0F, 0.0F, 1.0F, 0.0F);
                                instance.render(scene3D.explosion, scene3D.explosionTransform);
                            }
                            instance.render(scene3D.sky, scene3D.skyTransform);
                        } finally {
                            // The release is in a finally block, so a failed render does not leave
                            // Graphics3D bound to this Graphics.
                            instance.releaseTarget();
                        }
                    }
                } else {
                    textPanel.drawScene(graphics);
                }
            } else {
                textPanel.drawPaused(graphics);
            }
            // The pending switch is applied after drawing. enterScene runs with the old history,
            // then the history shifts. For example, in scene 10, switchScene(11, true) ends the
            // next frame with lastScenes {11, 10, 10}. Without force, lastScenes[2] keeps its
            // previous value.
            if (-1 != nextScene) {
                enterScene();
                Thread.yield();
                lastScenes[1] = lastScenes[0];
                if (forceReload) {
                    forceReload = false;
                    lastScenes[2] = lastScenes[0];
                }
                lastScenes[0] = nextScene;
                nextScene = -1;
                return;
            }
        } else {
            if (mode == modePayDialog) {
                // 付费对话框
                MenuController dialog = this.payDialog;
                // Pay dialog screen. State 0 shows the dialog message, or a follow-up prompt once
                // one message has been sent. State 1 shows a success notice, 2 a failure notice, 3
                // a saving notice and 6 a sending notice. Each state draws only the soft-key
                // labels it accepts.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                switch (dialog.state) {
                    case 0:
                        if (dialog.sentCount == 0) {
                            switch (dialog.payType) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    dialog.canvas.messageBox.setText(dialog.message, 180, 16448195, 16448195);
                                    dialog.canvas.messageBox.draw(graphics, 120, 160, 3, false);
                                    break;
                                default:
                                    break;
                            }
                        } else if (dialog.sentCount == 1 && dialog.canvas.mode == dialog.canvas.modePayDialog) {
                            dialog.canvas.messageBox.setText("\u7b2c\u4e00\u6761\u53d1\u9001\u6210\u529f\uff0c\u8bf7\u53d1\u9001\u7b2c\u4e8c\u6761",
                                    180, 16448195, 16448195);
                            dialog.canvas.messageBox.draw(graphics, 120, 160, 3, false);
                        }
                        graphics.drawString("\u662f", 10, 290, 0);
                        graphics.drawString("\u5426", 230, 290, 24);
                        System.gc();
                        return;
                    case 1:
                        dialog.canvas.messageBox.setText("\u53d1\u9001\u6210\u529f\uff0c\u6309\u5de6\u952e\u7ee7\u7eed", 180, 16448195,
                                16448195);
                        dialog.canvas.messageBox.draw(graphics, 120, 160, 3, false);
                        graphics.drawString("\u662f", 10, 290, 0);
                        return;
                    case 2:
                        dialog.canvas.messageBox.setText("\u53d1\u9001\u5931\u8d25\uff0c\u6309\u53f3\u952e\u9000\u51fa", 180, 16448195,
                                16448195);
                        dialog.canvas.messageBox.draw(graphics, 120, 160, 3, false);
                        graphics.drawString("\u9000\u51fa", 230, 290, 24);
                        return;
                    case 3: {
                        graphics.setFont(dialog.canvas.smallFont);
                        // saveTicks is advanced by run. The first notice shows while it is below 5
                        // and the second after that, until run returns to game mode at 10.
                        if (dialog.saveTicks < 5) {
                            graphics.setColor(16448195);
                            String savingText = "\u6b63\u5728\u5b58\u50a8\u6e38\u620f\uff0c\u8bf7\u7b49\u5f85";
                            graphics.drawString(savingText, 240 - graphics.getFont().stringWidth(savingText) >> 1,
                                    320 - graphics.getFont().getHeight() >> 1, 0);
                            return;
                        }
                        graphics.setColor(16448195);
                        String savedText = "\u5b58\u50a8\u5df2\u5b8c\u6210";
                        graphics.drawString(savedText, 240 - graphics.getFont().stringWidth(savedText) >> 1,
                                320 - graphics.getFont().getHeight() >> 1, 0);
                        return;
                    }
                    case 6: {
                        graphics.setFont(dialog.canvas.smallFont);
                        graphics.setColor(16448195);
                        String sendingText = "\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u5019";
                        graphics.drawString(sendingText, 240 - graphics.getFont().stringWidth(sendingText) >> 1,
                                320 - graphics.getFont().getHeight() >> 1, 0);
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            // 积分界面
            IntroScreen screen = this.scoreScreen;
            // Score screen. paint itself advances screen.ticks, so the arrow animation runs at the
            // repaint rate. The two arrows frame a fixed title string, bob by one pixel every two
            // ticks, and are hidden in states 4 to 6.
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            screen.ticks++;
            if (screen.state != 4 && screen.state != 5 && screen.state != 6) {
                graphics.drawImage(screen.canvas.textPanel.arrowImage,
                        (240 - screen.canvas.textPanel.font.stringWidth("QQ\u5f00\u59cb\u6e38\u620f") >> 1) - (2 + (screen.ticks >> 1 & 1))
                        - 10, 50, 10);
                ImageLoader.drawRegion(graphics, screen.canvas.textPanel.arrowImage, 0, 0, screen.canvas.textPanel.arrowImage.getWidth(),
                        screen.canvas.textPanel.arrowImage.getHeight(), 2,
                        (240 + screen.canvas.textPanel.font.stringWidth("QQ\u5f00\u59cb\u6e38\u620f") >> 1) + 14 + (screen.ticks >> 1 & 1),
                        50, 6);
            }
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            graphics.setFont(font);
            // State 0 shows rank and score. States 1 to 3 show a titled list with soft-key labels,
            // 4 an input field, 5 an upload wait and 6 the upload result.
            switch (screen.state) {
                case 0:
                    graphics.setColor(16448195);
                    graphics.drawChars(screen.texts[0], 0, screen.texts[0].length,
                            240 - font.charsWidth(screen.texts[0], 0, screen.texts[0].length) >> 1, 40, 0);
                    graphics.drawChars(screen.texts[5], 0, screen.texts[5].length, 20, 133, 0);
                    graphics.drawChars(screen.texts[6], 0, screen.texts[6].length, 20, 173, 0);
                    graphics.drawChars(screen.texts[13], 0, screen.texts[13].length, 10, 320 - font.getHeight() - 10, 0);
                    graphics.drawString("" + screen.canvas.rankValue, 220, 133, 24);
                    graphics.drawString("" + screen.canvas.scoreValue, 220, 173, 24);
                    return;
                case 1:
                    graphics.setColor(16448195);
                    graphics.drawChars(screen.texts[1], 0, screen.texts[1].length,
                            240 - font.charsWidth(screen.texts[1], 0, screen.texts[1].length) >> 1, 40, 0);
                    graphics.drawChars(screen.texts[12], 0, screen.texts[12].length, 10, 320 - font.getHeight() - 10, 0);
                    graphics.drawChars(screen.texts[11], 0, screen.texts[11].length, 230, 320 - font.getHeight() - 10, 24);
                    screen.list.draw(graphics);
                    return;
                case 2:
                    graphics.setColor(16448195);
                    graphics.drawChars(screen.texts[2], 0, screen.texts[2].length,
                            240 - font.charsWidth(screen.texts[2], 0, screen.texts[2].length) >> 1, 40, 0);
                    graphics.drawChars(screen.texts[10], 0, screen.texts[10].length, 10, 320 - font.getHeight() - 10, 0);
                    graphics.drawChars(screen.texts[11], 0, screen.texts[11].length, 230, 320 - font.getHeight() - 10, 24);
                    screen.list.draw(graphics);
                    return;
                case 3:
                    graphics.setColor(16448195);
                    graphics.drawChars(screen.texts[3], 0, screen.texts[3].length,
                            240 - font.charsWidth(screen.texts[3], 0, screen.texts[3].length) >> 1, 40, 0);
                    graphics.drawChars(screen.texts[11], 0, screen.texts[11].length, 230, 320 - font.getHeight() - 10, 24);
                    screen.list.draw(graphics);
                    return;
                case 4:
                    graphics.setColor(28019);
                    graphics.drawRect(20, 100, 200, 20);
                    if (screen.input != null) {
                        // 170 + (20 - h) / 2 - 70 centres the text inside the box drawn from y 100
                        // to 120. For example, a font height of 16 gives y 102.
                        graphics.drawString(screen.input, 25, 170 + (20 - font.getHeight()) / 2 - 70, 0);
                    }
                    graphics.setColor(16448195);
                    graphics.drawChars(screen.texts[12], 0, screen.texts[12].length, 5, 320 - font.getHeight() - 5, 0);
                    graphics.drawChars(screen.texts[11], 0, screen.texts[11].length, 235, 320 - font.getHeight() - 5, 24);
                    graphics.drawString("\u6309*\u53f7\u952e\u9000\u683c",
                            240 - font.stringWidth("\u6309*\u53f7\u952e\u9000\u683c") >> 1,
                            170 + (20 - font.getHeight()) / 2 - 40, 0);
                    return;
                case 5:
                    graphics.setColor(16448195);
                    graphics.drawString("\u79ef\u5206\u4e0a\u4f20\u4e2d",
                            240 - font.stringWidth("\u79ef\u5206\u4e0a\u4f20\u4e2d") >> 1, 320 - font.getHeight() >> 1,
                            0);
                    return;
                case 6:
                    // The result word is chosen again on every frame from uploadOk. The line is
                    // centred using the width of the success wording in both cases.
                    if (screen.uploadOk) {
                        screen.resultText = "\u6210\u529f";
                    } else {
                        screen.resultText = "\u5931\u8d25";
                    }
                    graphics.setColor(16448195);
                    graphics.drawString("\u4e0a\u4f20\u79ef\u5206" + screen.resultText,
                            240 - font.stringWidth("\u4e0a\u4f20\u79ef\u5206\u6210\u529f") >> 1,
                            320 - font.getHeight() >> 1, 0);
                    graphics.drawString("\u8fd4\u56de", 235, 320 - font.getHeight() - 5, 24);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the thirteen hero icons h_0 to h_12, the four frame images and js.txt, each only while
     * its field is still null. clearSceneImages(30) frees heroIcons, so they are loaded again
     * after a battle. Index 12 serves as the locked icon on the selection screen. Every call
     * rebinds textBox to the description of camp * 3 + heroIndex.
     */
    public final void loadSprites() { // 初始化头像信息
        if (null == this.heroIcons) {
            this.heroIcons = new Image[13];
            for (int fi = 0; fi < this.heroIcons.length; ++fi) {
                this.heroIcons[fi] = ImageLoader.load("h_" + fi);
            }
        }
        if (null == this.buttonImages) {
            this.buttonImages = new Image[4];
            this.buttonImages[0] = ImageLoader.load("hd1"); // 武将底框
            this.buttonImages[1] = ImageLoader.load("k_0"); // 选中的阵营标签
            this.buttonImages[3] = ImageLoader.load("k_1"); // 未选中的阵营标签
            this.buttonImages[2] = ImageLoader.load("k"); // 武将选择框
        }

        if (this.scriptLines == null) {
            this.scriptLines = ImageLoader.readLines(this.getClass().getResourceAsStream("/js.txt"));
        }
        this.textBox.setBounds(105, 90, 105, 150, 0);
        this.textBox.color = 16448195;
        this.textBox.setText(this.scriptLines[GameData.camp * 3 + this.heroIndex].toCharArray());
    }

    /**
     * 加载战斗界面图片资源
     */
    private void loadBattleImages() {
        // 加载方向箭头图片
        if (directionArrow == null) {
            // The arrow and the HUD pieces are loaded only once. The portraits and digit strips
            // are loaded again on every battle, because the two fighters change.
            directionArrow = ImageLoader.load("jiantou");
        }

        // 加载UI图片（索引0-12）
        if (this.uiImages == null) {
            this.uiImages = new Image[13];
            for (int fi = 0; fi < this.uiImages.length; ++fi) {
                this.uiImages[fi] = ImageLoader.load("gr_" + fi);
            }
        }

        ImageLoader.load("tb_13");

        // 加载头像图片
        heroPortrait = ImageLoader.load("h_" + leftHero.heroId);

        // A foe that formationPanel marks as a hero gets its own portrait h_<heroId>. Any other
        // foe gets the generic h_12.
        if (this.formationPanel.enemyIsHero) {
            enemyPortrait = ImageLoader.load("h_" + rightHero.heroId);
        } else {
            enemyPortrait = ImageLoader.load("h_12");
        }

        // 加载数字图片
        numberImages = new Image[5];
        numberImages[0] = ImageLoader.load("num_0");
        numberImages[1] = ImageLoader.load("num_1");
        numberImages[2] = ImageLoader.load("num_2");
        numberImages[3] = ImageLoader.load("num_3");
        numberImages[4] = ImageLoader.load("num_4");

        ImageLoader.load("hd");
    }

    /**
     * 加载战斗背景资源
     */
    private void loadBackground() {
        // 加载背景图片
        backgroundImages = new Image[spriteCounts[stageIndex]];
        // The tile count comes from spriteCounts. For example, stage 2 loads the eight images 2/0
        // to 2/7. The table read from /2/bg2.txt then gives one {image, x, y} row per placed tile.
        for (int i = 0; i < backgroundImages.length; ++i) {
            backgroundImages[i] = ImageLoader.load(stageIndex + "/" + i);
        }

        // 加载背景块坐标数据
        this.backgroundSprites = new ResourceParser(this.getClass().getResourceAsStream("/" + stageIndex + "/bg" + stageIndex + ".txt")).readTable();
    }

    /**
     * 初始化战斗
     */
    public final void initBattle() {
        // Sets up a fresh battle in this order: roll the map, build any missing units, place them
        // at -15 and +15 on X, load the player as camp * 3 + heroIndex with full health, load the
        // foe by its existing id, set the map, and create or reset the battle state. It then loads
        // the images and background, rolls fog, and frees the menu images.
        stageIndex = new Random().nextInt(5);

        // 如果英雄对象不存在则创建
        if (null == this.leftHero) {
            this.leftHero = new HeroUnit(this);
        }
        if (null == this.rightHero) {
            this.rightHero = new FoeUnit(this);
        }

        // 设置初始位置
        this.leftHero.setPosition(-15.0F, 0.0F, 0.0F);
        // The units face each other 30 units apart on X. drawHud shows its direction arrow once
        // that gap exceeds 38.
        this.rightHero.setPosition(15.0F, 0.0F, 0.0F);

        // 设置武将ID
        this.leftHero.heroId = GameData.camp * 3 + this.heroIndex;

        // 初始化己方武将
        this.leftHero.loadHero(this.leftHero.heroId);
        // vitals[0] is health, reset to initialHp here. reloadBattle does not do this.
        this.leftHero.loadStats(this.leftHero.heroId);
        this.leftHero.vitals[0] = this.leftHero.initialHp;

        // 初始化敌方武将
        this.rightHero.loadHero(this.rightHero.heroId);
        // The foe's heroId must already be set, for example by formationPanel.setup.
        this.rightHero.loadStats(this.rightHero.heroId);
        // 设置地图
        this.stage3D.setMap(stageIndex);

        // 初始化战斗状态
        if (this.battleField == null) {
            // A single BattleState is created once and reset for later battles. It holds the
            // units, the stage camera and the stage.
            this.battleField = new BattleState(this.leftHero, this.rightHero, this.stage3D.camera, this.stage3D, this);
        } else {
            this.battleField.reset(this.leftHero, this.rightHero, this.stage3D.camera, this.stage3D);
        }

        this.leftHero.prepare();
        this.leftHero.setAction(0);
        this.rightHero.setAction(0);

        // 加载UI资源
        this.loadBattleImages();
        this.loadBackground(); // 加载背景
        this.backgroundLoaded = true;

        // State 0 starts the battle flow. State 4 is the continue prompt that drawHud draws.
        this.battleField.state = 0;
        // Fog is used only when settings[2] is 1 and the roll is below 15. settings[0] selects the
        // distances and must be 0 or 1. For example, 1 gives a linear fade from 224 to 384.
        int fogRoll = ImageLoader.random(100);
        if (this.textPanel.settings[2] == 1 && fogRoll < 15) {//是否开启雾效
            fogEnabled = true;
            if (this.fog == null) {
                this.fog = new Fog();
                // 设置雾的颜色
                this.fog.setColor(16646122);
                this.fog.setMode(Fog.LINEAR);
                this.fog.setLinear(fogRanges[this.textPanel.settings[0]][0], fogRanges[this.textPanel.settings[0]][1]);
            }

            // Each child of a unit model is a Group whose first child is a Mesh, and fog is set on
            // that mesh's first Appearance. The player's model is modelIds[0] % 5 (0 to 4) and the
            // foe's is 5 plus that (5 to 9). A model with another structure fails the casts.
            for (int i = 0; i < Stage3D.models[this.leftHero.modelIds[0] % 5].getChildCount(); i++) {
                Group group = (Group) Stage3D.models[this.leftHero.modelIds[0] % 5].getChild(i);
                Mesh mesh = (Mesh) group.getChild(0);
                Appearance appearance = mesh.getAppearance(0);
                appearance.setFog(this.fog);
            }

            for (int i = 0; i < Stage3D.models[5 + this.rightHero.modelIds[0] % 5].getChildCount(); i++) {
                Group group = (Group) Stage3D.models[5 + this.rightHero.modelIds[0] % 5].getChild(i);
                Mesh mesh = (Mesh) group.getChild(0);
                Appearance appearance = mesh.getAppearance(0);
                appearance.setFog(this.fog);
            }
            Mesh terrainMesh = (Mesh) stage3D.scenery.terrain.getChild(0);
            terrainMesh.getAppearance(0).setFog(this.fog);
        } else {
            // Fog is cleared on the same meshes and on the terrain. Stage3D.models and the terrain
            // are reused across battles, so their Appearances would otherwise keep the fog from an
            // earlier foggy battle.
            fogEnabled = false;
            for (int i = 0; i < Stage3D.models[this.leftHero.modelIds[0] % 5].getChildCount(); i++) {
                Group group = (Group) Stage3D.models[this.leftHero.modelIds[0] % 5].getChild(i);
                Mesh mesh = (Mesh) group.getChild(0);
                Appearance appearance = mesh.getAppearance(0);
                appearance.setFog(null);
            }

            for (int i = 0; i < Stage3D.models[5 + this.rightHero.modelIds[0] % 5].getChildCount(); i++) {
                Group group = (Group) Stage3D.models[5 + this.rightHero.modelIds[0] % 5].getChild(i);
                Mesh mesh = (Mesh) group.getChild(0);
                Appearance appearance = mesh.getAppearance(0);
                appearance.setFog(null);
            }
            Mesh terrainMesh = (Mesh) stage3D.scenery.terrain.getChild(0);
            terrainMesh.getAppearance(0).setFog(null);
        }
        // Frees the menu images after all battle resources are in place. heroIcons is one of them,
        // so loadSprites reloads it on the next hero selection.
        clearSceneImages(30); // 释放战斗场景不需要的图片
    }

    /**
     * 重新加载战斗
     */
    final void reloadBattle() {
        // Restarts a battle with the same player. The player is reset instead of reloaded, its
        // cooldown is zeroed and its anger (vitals[1]) is set to 100, while the foe is loaded
        // again from its id. Unlike initBattle, this method does not set battleField.state or
        // refill health from initialHp.
        stageIndex = new Random().nextInt(5);

        if (null == this.leftHero) {
            this.leftHero = new HeroUnit(this);
        }
        if (null == this.rightHero) {
            this.rightHero = new FoeUnit(this);
        }
        this.leftHero.setPosition(-15.0F, 0.0F, 0.0F);
        this.rightHero.setPosition(15.0F, 0.0F, 0.0F);
        this.leftHero.reset();
        this.leftHero.skillCooldown = 0;
        this.leftHero.vitals[1] = 100;
        this.rightHero.loadHero(this.rightHero.heroId);
        this.rightHero.loadStats(this.rightHero.heroId);
        this.stage3D.setMap(stageIndex);
        if (this.battleField == null) {
            this.battleField = new BattleState(this.leftHero, this.rightHero, this.stage3D.camera, this.stage3D, this);
        } else {
            this.battleField.reset(this.leftHero, this.rightHero, this.stage3D.camera, this.stage3D);
        }
        this.leftHero.prepare();
        this.leftHero.setAction(0);
        this.rightHero.setAction(0);
        this.loadBattleImages();
        this.loadBackground();
        backgroundLoaded = true;

        int fogRoll = ImageLoader.random(100);
        if (this.textPanel.settings[2] == 1 && fogRoll < 15) {//是否开启雾效
            fogEnabled = true;
            if (this.fog == null) {
                this.fog = new Fog();
                // 设置雾的颜色
                this.fog.setColor(16646122);
                this.fog.setMode(Fog.LINEAR);
                this.fog.setLinear(fogRanges[this.textPanel.settings[0]][0], fogRanges[this.textPanel.settings[0]][1]);
            }

            for (int i = 0; i < Stage3D.models[this.leftHero.modelIds[0] % 5].getChildCount(); i++) {
                Group group = (Group) Stage3D.models[this.leftHero.modelIds[0] % 5].getChild(i);
                Mesh mesh = (Mesh) group.getChild(0);
                Appearance appearance = mesh.getAppearance(0);
                appearance.setFog(this.fog);
            }

            for (int i = 0; i < Stage3D.models[5 + this.rightHero.modelIds[0] % 5].getChildCount(); i++) {
                Group group = (Group) Stage3D.models[5 + this.rightHero.modelIds[0] % 5].getChild(i);
                Mesh mesh = (Mesh) group.getChild(0);
                Appearance appearance = mesh.getAppearance(0);
                appearance.setFog(this.fog);
            }

            Mesh terrainMesh = (Mesh) stage3D.scenery.terrain.getChild(0);
            terrainMesh.getAppearance(0).setFog(this.fog);
        } else {
            fogEnabled = false;
            for (int i = 0; i < Stage3D.models[this.leftHero.modelIds[0] % 5].getChildCount(); i++) {
                Group group = (Group) Stage3D.models[this.leftHero.modelIds[0] % 5].getChild(i);
                Mesh mesh = (Mesh) group.getChild(0);
                Appearance appearance = mesh.getAppearance(0);
                appearance.setFog(null);
            }

            for (int i = 0; i < Stage3D.models[5 + this.rightHero.modelIds[0] % 5].getChildCount(); i++) {
                Group group = (Group) Stage3D.models[5 + this.rightHero.modelIds[0] % 5].getChild(i);
                Mesh mesh = (Mesh) group.getChild(0);
                Appearance appearance = mesh.getAppearance(0);
                appearance.setFog(null);
            }
            Mesh terrainMesh = (Mesh) stage3D.scenery.terrain.getChild(0);
            terrainMesh.getAppearance(0).setFog(null);
        }
        clearSceneImages(30);
    }

    /**
     * 渲染伤害数字
     */
    private void drawDamageNumbers(Graphics graphics, float[] damageData, int[] lifetime, int side) {
        // damageData holds five floats per slot: the value (0 means the slot is empty), the world
        // x, y and z, and a kind flag. lifetime holds the frames left for each slot. Every live
        // number is projected into the 240 by 240 battle view and drawn with drawDigits. side
        // selects the strip set, with 1 used for the foe's numbers.
        graphics.setColor(0xff0000);

        for (int i = 0; i < lifetime.length; ++i) {
            if (damageData[i * 5] != 0.0F) {
                float[] cam = stage3D.camera.matrix;
                float wx = damageData[i * 5 + 1], wy = damageData[i * 5 + 2], wz = damageData[i * 5 + 3];

                // 将世界坐标投影到屏幕
                float depth = VectorMath.distance(cam[3], cam[7], cam[11], wx, wy, wz)
                        * VectorMath.dot(cam[2], cam[6], cam[10], wx - cam[3], wy - cam[7], wz - cam[11]);
                float cx = cam[3] + depth * cam[2], cy = cam[7] + depth * cam[6], cz = cam[11] + depth * cam[10];
                float sv = VectorMath.dot(cam[1], cam[5], cam[9], wx - cx, wy - cy, wz - cz);
                float su = VectorMath.dot(cam[0], cam[4], cam[8], wx - cx, wy - cy, wz - cz);
                // The camera position is cam[3], cam[7], cam[11], and its axes are the columns
                // cam[0..8] and cam[2..10]. depth scales the point's offset along the camera Z
                // axis by its distance. su and sv are the offsets along the camera X and Y axes,
                // scaled by size, around centre point 120.
                float size = VectorMath.distance(cx, cy, cz, wx, wy, wz) / (depth * GameCamera.focal) * 240.0F / 2.0F;
                this.damageScreenPos[0] = (int) (-size * su) + 120;
                this.damageScreenPos[1] = (int) (size * sv) + 120;

                int value = (int) damageData[i * 5];
                int digitWidth;
                int digitHeight;
                // Kind 0 takes its sizes from strip 0 and any other kind from strip 1. Each strip
                // holds ten glyphs, so one digit is a tenth of the width.
                if (damageData[i * 5 + 4] == 0.0F) {
                    digitWidth = numberImages[0].getWidth() / 10;
                    digitHeight = numberImages[0].getHeight();
                } else {
                    digitWidth = numberImages[1].getWidth() / 10;
                    digitHeight = numberImages[1].getHeight();
                }

                int drawX;
                int drawY;
                // A single digit is centred on the point. Longer values start one digit width
                // further left, because drawDigits puts the tens at x and the units at x + width.
                // For example, 42 with 8-pixel digits at x 100 has its tens at 92 and its units at
                // 100.
                if (value < 10) {
                    drawX = this.damageScreenPos[0] - (digitWidth >> 1);
                    drawY = this.damageScreenPos[1] - (digitHeight >> 1);
                } else {
                    drawX = this.damageScreenPos[0] - digitWidth;
                    drawY = this.damageScreenPos[1] - (digitHeight >> 1);
                }

                if (damageData[i * 5 + 4] == 0.0F) {
                    if (side == 1) {
                        drawDigits(graphics, numberImages[0], value, drawX, drawY, digitWidth, digitHeight);
                    } else {
                        drawDigits(graphics, numberImages[3], value, drawX, drawY, digitWidth, digitHeight);
                    }
                } else {
                    int c;

                    // The badge for the second kind is shifted further left as the number gains
                    // digits: 28, 37, 46 or 54 pixels for one to four digits. It is drawn 20
                    // pixels above the digits.
                    if (value >= 1000) {
                        c = 54;
                    } else if (value >= 100) {
                        c = 46;
                    } else if (value >= 10) {
                        c = 37;
                    } else {
                        c = 28;
                    }
                    graphics.drawImage(numberImages[2], drawX - c, drawY - 20, 0);
                    if (side == 1) {
                        drawDigits(graphics, numberImages[1], value, drawX, drawY, digitWidth, digitHeight);
                    } else {
                        drawDigits(graphics, numberImages[4], value, drawX, drawY, digitWidth, digitHeight);
                    }
                }

                // Each drawn frame lifts the number by damageRiseSpeed and uses up one frame of
                // its lifetime. When the lifetime reaches zero, all five values are zeroed so the
                // slot can be reused.
                damageData[i * 5 + 2] += damageRiseSpeed;
                --lifetime[i];
                if (lifetime[i] == 0) {
                    damageData[i * 5] = 0.0F;
                    damageData[i * 5 + 1] = 0.0F;
                    damageData[i * 5 + 2] = 0.0F;
                    damageData[i * 5 + 3] = 0.0F;
                    damageData[i * 5 + 4] = 0.0F;
                }
            }
        }
    }

    /**
     * 绘制数字
     *
     * @param spriteImg 数字图片
     * @param value 要显示的数字
     * @param x 数字的x坐标
     * @param y 数字的y坐标
     * @param digitWidth 数字的宽度
     * @param digitHeight 数字的高度
     */
    private static void drawDigits(Graphics graphics, Image spriteImg, int value, int x, int y, int digitWidth, int digitHeight) {
        // Draws up to four digits from a strip of glyphs 0 to 9. For each digit, the clip is
        // narrowed to one cell and the strip is shifted left by digit times width. Thousands go at
        // x - 2w, hundreds at x - w, tens at x and units at x + w. Leading zeros are skipped by
        // testing the original value, and a value of 0 draws nothing.
        int original = value;
        int mod1000 = value - (value / 1000) * 1000;
        if (value / 1000 > 0) {
            graphics.setClip(x - (digitWidth << 1), y, digitWidth, digitHeight);
            graphics.drawImage(spriteImg, x - (value / 1000) * digitWidth - (digitWidth << 1), y, 0);
        }

        value = mod1000;
        int mod100 = value - (value / 100) * 100;
        // For 305, the thousands step is skipped, the hundreds digit 3 is drawn, the tens digit 0
        // is still drawn because 305 / 10 > 0, and the units digit 5 follows.
        if (original / 100 > 0) {
            graphics.setClip(x - digitWidth, y, digitWidth, digitHeight);
            graphics.drawImage(spriteImg, x - (value / 100) * digitWidth - digitWidth, y, 0);
        }

        value = mod100;
        int mod10 = value - (value / 10) * 10;
        if (original / 10 > 0) {
            graphics.setClip(x, y, digitWidth, digitHeight);
            graphics.drawImage(spriteImg, x - (value / 10) * digitWidth, y, 0);
        }

        value = mod10;
        if (original > 0) {
            graphics.setClip(x + digitWidth, y, digitWidth, digitHeight);
            graphics.drawImage(spriteImg, x + digitWidth - value * digitWidth, y, 0);
        }

        // The clip is restored to the full 240 by 320 screen so that later drawing is not cut to
        // the last digit cell.
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * 绘制Buff图标
     */
    private void drawBuffIcons(Graphics graphics) {
        // Buff图标列表（dj_1-dj_4, dj_11）
        if (this.buffImages == null) {
            // Loaded on first use. The first four images match BattleState.buffs[0..3], and the
            // fifth is a frame drawn 2 pixels left of each active icon.
            this.buffImages = new Image[5];
            this.buffImages[0] = ImageLoader.load("dj_1");
            this.buffImages[1] = ImageLoader.load("dj_2");
            this.buffImages[2] = ImageLoader.load("dj_3");
            this.buffImages[3] = ImageLoader.load("dj_4");
            this.buffImages[4] = ImageLoader.load("dj_11");
        }

        // 武将处于状态11时绘制云图
        if (11 == this.rightHero.action) {
            graphics.drawImage(cloudImage, 220, 70 - (cloudImage.getHeight() >> 1), 24);
        }
        int x = 20;
        if (11 == this.leftHero.action) {
            graphics.drawImage(this.cloudImage, 20, 320 - (70 - (this.cloudImage.getHeight() >> 1)), 36);
        }

        // 绘制Buff图标
        for (int i = 0; i < 4; ++i) {
            if (BattleState.buffs[i] != 0) {
                graphics.drawImage(this.buffImages[i], x, 320 - (70 - (this.buffImages[i].getHeight() >> 1)), 36);
                graphics.drawImage(this.buffImages[4], x - 2, 320 - (70 - (this.buffImages[4].getHeight() >> 1)), 36);
                x += 30;
            }
        }
    }

    /**
     * 绘制战斗界面 HUD
     */
    private void drawHud(Graphics graphics) {
        // Draws the battle overlay in layers: damage numbers, frame pieces, buttons and masks,
        // stage name, bars, portraits, labels, buffs, warnings, the direction arrow, the formation
        // panel, the continue prompt, and last the scrolling notice. Later layers cover earlier
        // ones.
        if (rightHero.vitals[0] == -1) {
            enemyDeadFrames++;
        }
        // Damage numbers are drawn only when settings[4] is 1. The player's list is drawn with
        // side 0 and the foe's with side 1.
        if (1 == textPanel.settings[4]) {
            drawDamageNumbers(graphics, leftHero.damageNumbers, leftHero.damageTimers, 0);
            drawDamageNumbers(graphics, rightHero.damageNumbers, rightHero.damageTimers, 1);
        }
        graphics.drawImage(uiImages[0], 0, 320, 36);
        // Transform 3 is Sprite.TRANS_ROT180. The same bar image serves as both the bottom and the
        // top frame, and the side pieces are reused rotated.
        graphics.drawRegion(uiImages[0], 0, 0, uiImages[0].getWidth(), uiImages[0].getHeight(), 3, 0, 0, 20);
        graphics.drawImage(uiImages[2], 10, 0, 0);
        graphics.drawImage(uiImages[5], 88, 0, 0);
        graphics.drawRegion(uiImages[5], 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 3, 157, 280, 0);
        graphics.drawImage(uiImages[3], 188, 0, 0);
        graphics.drawRegion(uiImages[3], 0, 0, uiImages[3].getWidth(), uiImages[3].getHeight(), 3, 5, 279, 0);
        graphics.drawImage(uiImages[1], 55, 298, 0);
        graphics.drawImage(uiImages[6], 169, 285, 0);
        graphics.drawImage(uiImages[6], 202, 285, 0);
        graphics.drawImage(uiImages[4], 95, 5, 0);
        graphics.drawImage(uiImages[11], 0, 260, 0);
        // This piece is drawn only in a campaign battle, neither free nor challenge.
        if (!textPanel.freeBattle && !textPanel.challengeMode) {
            graphics.drawImage(uiImages[12], 202, 260, 0);
        }
        graphics.drawImage(uiImages[8], 174, 291, 0);
        graphics.drawImage(uiImages[9], 206, 291, 0);
        // 技能冷却遮罩
        if (leftHero.skillCooldown > 0) {
            // The cooldown mask is clipped from the top down as the cooldown runs out. For
            // example, a cooldown of 6 out of 8 starts the clip at 291 + (2 * 21 / 8) = 296, so
            // the lower 16 rows stay covered.
            graphics.setClip(174, 291 + (leftHero.cooldownMax - leftHero.skillCooldown) * 21 / leftHero.cooldownMax, 24, 21);
            graphics.drawImage(uiImages[10], 174, 291, 0);
        }
        // Anger below the skill cost covers the second button completely, drawn with the clip
        // reset first.
        if (leftHero.vitals[1] < leftHero.angerCost) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(uiImages[10], 206, 291, 0);
        }
        hudCounter = 0;
        graphics.setClip(0, 0, 240, 320);
        // The stage name is centred in an 84-pixel band and moved 10 to the right, so a 36-pixel
        // name starts at x 34. stageNumber is 1-based, hence the - 1.
        if (formationPanel.passBattle) {
            ImageLoader.drawOutlinedString(graphics, "\u864e\u7262\u5173", (84 - graphics.getFont().stringWidth("\u864e\u7262\u5173") >> 1) + 10,
                    10, 0, 15575808, 15195003);
        } else {
            int nameX = 84 - graphics.getFont().stringWidth(formationPanel.stageNames[formationPanel.stageNumber - 1]) >> 1;
            ImageLoader.drawOutlinedString(graphics, formationPanel.stageNames[formationPanel.stageNumber - 1], nameX + 10, 10, 0, 15575808, 15195003);
        }

        // 血条与怒气条
        graphics.setClip(hpBarPos[0], hpBarPos[1], 79 * leftHero.vitals[0] / leftHero.maxHp, 10);
        // Each bar is a 79-pixel fill clipped to its share. For example, 50 health out of 200
        // shows 19 pixels. The clip is 10 rows tall but each fill is only 3.
        graphics.setColor(65280);
        graphics.fillRect(hpBarPos[0], hpBarPos[1], 79, 3);
        graphics.setClip(hpBarPos[0], hpBarPos[2], 79 * leftHero.vitals[1] / leftHero.maxAnger, 10);
        graphics.setColor(6737100);
        graphics.fillRect(hpBarPos[0], hpBarPos[2], 79, 3);
        // The foe's clip starts at x + (79 - width), so its bar keeps its right end and empties
        // from the left.
        graphics.setClip(enemyHpBarPos[0] + (79 - 79 * rightHero.vitals[0] / rightHero.maxHp), enemyHpBarPos[1],
                79 * rightHero.vitals[0] / rightHero.maxHp, 10);
        graphics.setColor(65280);
        graphics.fillRect(enemyHpBarPos[0], enemyHpBarPos[1], 79, 3);
        graphics.setClip(0, 0, 240, 320);

        // 头像
        graphics.drawImage(heroPortrait, portraitPos[2], portraitPos[3], 20);
        graphics.drawImage(enemyPortrait, 190, 2, 0);

        // 敌方名字与等级
        graphics.setColor(15649891);
        // Foe names are indexed by nameIndex - 21, so nameIndex 23 reads entry 2.
        graphics.drawString(SkillMenu.enemyNames[rightHero.nameIndex - 21], labelPos[0], labelPos[3], 20);
        graphics.drawString("" + rightHero.level, labelPos[1], labelPos[3], 24);
        graphics.drawString("\u7ea7", labelPos[2], labelPos[3], 20);
        drawHeroName(graphics);
        drawBuffIcons(graphics);

        // 技能未冷却、怒气不足提示
        if (skillNotReady && skillNotReadyTimer > 0) {
            graphics.setColor(15348043);
            String warning = "\u6280\u80fd\u672a\u51b7\u5374";
            graphics.drawString(warning, 240 - smallFont.stringWidth(warning) >> 1, 255, 0);
            skillNotReadyTimer--;
        } else if (skillNotReady && skillNotReadyTimer <= 0) {
            skillNotReadyTimer = 0;
            skillNotReady = false;
        }
        if (angerLow && angerLowTimer > 0) {
            graphics.setColor(15348043);
            String warning = "\u6012\u6c14\u4e0d\u591f";
            graphics.drawString(warning, 240 - smallFont.stringWidth(warning) >> 1, 255, 0);
            angerLowTimer--;
        } else if (angerLow && angerLowTimer <= 0) {
            angerLowTimer = 0;
            angerLow = false;
        }

        // 敌方距离较远时显示方向箭头
        if (rightHero.matrix[3] - leftHero.matrix[3] > 38.0F) {
            if ((textPanel.frameCount >> 1 & 1) == 0) {
                graphics.drawImage(directionArrow, 220, 100, 24);
            } else {
                graphics.drawImage(directionArrow, 222, 100, 24);
            }
        } else if (rightHero.matrix[3] - leftHero.matrix[3] < -38.0F) {
            if ((textPanel.frameCount >> 1 & 1) == 0) {
                graphics.drawRegion(directionArrow, 0, 0, directionArrow.getWidth(), directionArrow.getHeight(), 2, 20, 100, 20);
            } else {
                graphics.drawRegion(directionArrow, 0, 0, directionArrow.getWidth(), directionArrow.getHeight(), 2, 18, 100, 20);
            }
        }
        // The formation panel is drawn over the battle only in scene 30 and only for a pass
        // battle.
        if (formationPanel.passBattle && lastScenes[0] == 30) {
            formationPanel.draw(graphics);
        }

        // 战败后的继续询问
        if (4 == battleField.state) {
            // Battle state 4 asks whether to continue. The shared textBox gets new text and bounds
            // here, and reviveChoice moves the arrow between the two answers.
            graphics.setColor(8536595);
            short[] box = {30, 100, 180, 120};
            graphics.fillRoundRect(box[0], box[1], box[2], box[3], 5, 5);
            textBox.setText("\u80dc\u8d25\u4e43\u5175\u5bb6\u5e38\u4e8b\uff0c\u662f\u5426\u4f7f\u7528\u9041\u7532\u4e66\u56de\u6211\u65b9\u5927\u8425\u7ee7\u7eed\u672c\u573a\u6218\u5f79\uff1f"
                    .toCharArray());
            textBox.setBounds(box[0], box[1], box[2], box[3], 0);
            graphics.setColor(16448195);
            textBox.draw(graphics);
            if (formationPanel.reviveChoice == 0) {
                graphics.drawRegion(textPanel.arrowImage, 0, 0, textPanel.arrowImage.getWidth(), textPanel.arrowImage.getHeight(), 2, 48,
                        195 - (textPanel.arrowImage.getHeight() - smallFont.getHeight() >> 1), 24);
            } else {
                graphics.drawRegion(textPanel.arrowImage, 0, 0, textPanel.arrowImage.getWidth(), textPanel.arrowImage.getHeight(), 2,
                        188 - smallFont.stringWidth("\u662f"), 195 - (textPanel.arrowImage.getHeight() - smallFont.getHeight() >> 1), 24);
            }
            graphics.drawString("\u662f", 50, 195, 0);
            graphics.drawString("\u5426", 190, 195, 24);
        }

        // 滚动通知横幅
        if (battleRound == 0 && noticeEnabled) {
            // The notice appears only in round 0. The first frame without a banner only creates
            // it. The banner then moves left by speed while its state is 1, is drawn while x >
            // -width, and jumps back to 240 at -2 * width. For example, a 100-pixel banner is
            // hidden from -100 until it reaches -200.
            if (notice == null) {
                notice = new NoticeBanner(this, 0);
                return;
            }
            NoticeBanner banner = notice;
            if (banner.state == 1) {
                if (banner.x > -banner.width) {
                    graphics.drawString(banner.text, banner.x, 50, 0);
                }
                banner.x -= banner.speed;
                if (banner.x <= -2 * banner.width) {
                    banner.x = 240;
                }
            }
        }
    }

    /**
     * 绘制己方武将名字与等级
     */
    final void drawHeroName(Graphics graphics) {
        // labelPos[4] to labelPos[7] place the name at x 60, the level right-anchored at x 132,
        // the suffix at x 133, and all of them at y 285.
        graphics.setColor(15649891);
        graphics.drawString(GameData.heroNames[leftHero.heroId], labelPos[4], labelPos[7], 20);
        graphics.drawString("" + leftHero.level, labelPos[5], labelPos[7], 24);
        graphics.drawString("\u7ea7", labelPos[6], labelPos[7], 20);
    }

    /**
     * 渲染3D场景
     */
    private void render3DScene(Graphics graphics) {
        // Draws the 2D background, then renders the 3D world, shadows and effects into a 240 by
        // 240 viewport starting at y 40. While the player's action is above 24, the viewport is
        // jolted by random(4) - 2 in x and random(5) + 5 in y.
        try {
            int x = 0;
            int y = 0;
            // 震屏
            if (this.leftHero.action > 24) {
                x = ImageLoader.random(4) - 2;
                y = ImageLoader.random(5) + 5;
            }

            // The normal background is replaced by a flashing fill only in battle states 1 and 2,
            // while neither unit is in action 8 and stateTimer is below 20. The terrain is
            // switched off during the flash.
            if (battleField.state != 1 && battleField.state != 2 || leftHero.action == 8 || rightHero.action == 8 || battleField.stateTimer >= 20) {
                // 正常渲染背景
                int bgOffsetX = (int) -stage3D.camera.matrix[3] / 2 - 40;
                // The background moves by half the camera's X and shifts by -40. For example, a
                // camera x of 20 gives -50. Its vertical offset follows the player's Z divided by
                // 14, plus 35. In action 8, the offset is plus 15 when the camera is exactly 80 or
                // 112 units from a unit on Z.
                int bgOffsetY;

                if (leftHero.action != 8 && rightHero.action != 8) {
                    bgOffsetY = (int) -leftHero.matrix[11] / 14 + 35;
                } else if (battleField.camera.matrix[11] - leftHero.matrix[11] != 80.0F
                        && battleField.camera.matrix[11] - leftHero.matrix[11] != 112.0F
                        && battleField.camera.matrix[11] - rightHero.matrix[11] != 80.0F
                        && battleField.camera.matrix[11] - rightHero.matrix[11] != 112.0F) {
                    bgOffsetY = (int) -leftHero.matrix[11] / 14 + 35;
                } else {
                    bgOffsetY = (int) -leftHero.matrix[11] / 14 + 15;
                }

                // Tiles are culled only horizontally: a tile is drawn unless it lies fully beyond
                // the left or right edge.
                for (int i = 0; i < backgroundSprites.length; ++i) {
                    int bgX = bgOffsetX + backgroundSprites[i][1];
                    int bgY = bgOffsetY + backgroundSprites[i][2];

                    // 只绘制可见区域的背景图
                    if (bgX < 240 && bgX + backgroundImages[backgroundSprites[i][0]].getWidth() > 0) {
                        graphics.drawImage(backgroundImages[backgroundSprites[i][0]], bgX, bgY, 0);
                    }
                }

                if (fogEnabled) {
                    graphics.drawImage(fogOverlay, 0, 40, 0);
                }

                // Rendering is enabled again here because the flash branch turns it off.
                stage3D.scenery.terrain.setRenderingEnable(true);
            } else {
                // 闪烁黑幕效果
                if ((textPanel.frameCount >> 1 & 1) == 0) {
                    graphics.setColor(16711680);
                } else {
                    graphics.setColor(0);
                }
                graphics.fillRect(0, 40, 240, 240);
                stage3D.scenery.terrain.setRenderingEnable(false);
            }

            graphics3D.bindTarget(graphics);
            graphics3D.setViewport(x, y + 40, 240, 240);

            graphics3D.render(Stage3D.world);

            // Shadows are drawn only when settings[1] is 1, once at each unit's shadow transform.
            if (textPanel.settings[1] == 1) {
                graphics3D.render(stage3D.scenery.shadow, stage3D.scenery.leftShadowTransform);
                graphics3D.render(stage3D.scenery.shadow, stage3D.scenery.rightShadowTransform);
            }

            if (leftHero.effectVisible) {
                graphics3D.render(leftHero.effectNode, leftHero.effectTransform);
            }
            if (rightHero.effectVisible) {
                graphics3D.render(rightHero.effectNode, rightHero.effectTransform);
            }
            if (stage3D.scenery.effect.isRenderingEnabled()) {
                graphics3D.render(stage3D.scenery.effect, RenderData.effectTransform);
            }
        } finally {
            // The lights are reset and the target is released even if a render throws, so the next
            // frame can bind again.
            graphics3D.resetLights();
            graphics3D.releaseTarget();
        }
    }

    /**
     * 游戏主循环
     */
    public final void run() {
        // Loops while running. Every mode has the same frame pacing. Any exception ends the loop
        // after its stack trace is printed, and with it all further updates and repaints.
        try {
            while (this.running) {
                if (this.mode == modeGame) {
                    // The loop sleeps for whatever is left of frameInterval. For example, with 100
                    // ms and 30 ms of work it sleeps 70 ms. Work taking longer than the interval
                    // means no sleep at all.
                    long startTime = System.currentTimeMillis();
                    if (!this.suspended) {
                        this.rightSoftPressed = false;
                        // When music volume is set and nothing is playing, a track is chosen by
                        // scene: the stage track in 30 and 33, m_6 in scenes 4 and 11, and m_0
                        // everywhere else.
                        if (30 != lastScenes[0] && 33 != lastScenes[0]) {
                            if (this.textPanel.musicVolume != 0 && this.soundPlayer.current == null && lastScenes[0] != 4 && lastScenes[0] != 11) {
                                System.out.println("***3");
                                this.soundPlayer.volume = this.textPanel.musicVolume;
                                this.soundPlayer.load("/m_0.mid");
                                this.soundPlayer.play();
                            } else if (this.textPanel.musicVolume != 0 && this.soundPlayer.current == null && (lastScenes[0] == 11 || lastScenes[0] == 4)) {
                                System.out.println("***4");
                                this.soundPlayer.volume = this.textPanel.musicVolume;
                                this.soundPlayer.load("/m_6.mid");
                                this.soundPlayer.play();
                            }
                        } else if (this.textPanel.musicVolume != 0 && this.soundPlayer.current == null) {
                            this.soundPlayer.volume = this.textPanel.musicVolume;
                            System.out.println("run********88");
                            this.soundPlayer.load("/m_" + (stageIndex + 1) + ".mid");
                            this.soundPlayer.play();
                        }
                        // Battle logic runs through battleField. Every other scene calls its own
                        // update on textPanel, formationPanel or the cutscene. Unknown scene ids
                        // only repaint.
                        if (30 == lastScenes[0]) {
                            this.battleField.update();
                        } else {
                            switch (lastScenes[0]) {
                                case 0:
                                    System.gc();
                                    // The one-time setup waits until textPanel reports
                                    // loadingReady and frameCount is exactly 10.
                                    if (this.textPanel.loadingReady && this.textPanel.frameCount == 10) {
                                        System.gc();

                                        if (!this.initialized) {
                                            // 付费对话框
                                            this.payDialog = new MenuController(this);

                                            // 存储初始化
                                            this.saveManager = new SaveManager();

                                            // 文字框
                                            this.textBox = new TextBox(5, 5);
                                            // The setup order matters. The text box exists before
                                            // any scene sets text. The stage and its models are
                                            // loaded before the units and cutscene that render
                                            // Stage3D.models. formationPanel exists before the
                                            // cutscene setup sets enemyIsHero.
                                            this.notice = new NoticeBanner(this, 0); //通知初始化

                                            // The save named "wei" is opened and saveData is
                                            // written under "game" before textPanel applies the
                                            // save.
                                            SaveManager.open("wei");
                                            SaveManager.write(BattleState.saveData, "game");

                                            this.textPanel.applySave();

                                            // 阵法
                                            this.formationPanel = new SkillMenu(this);
                                            this.textPanel.setSkillMenu(this.formationPanel);

                                            // 3D 绘制初始化
                                            this.stage3D = new Stage3D(this);
                                            this.stage3D.loadModels();
                                            this.stage3D.initCameras(); // 镜头初始化

                                            // 己方武将初始化
                                            this.leftHero = new HeroUnit(this);

                                            // 敌方武将初始化
                                            this.rightHero = new FoeUnit(this);

                                            // 弹出提示框
                                            this.messageBox = new MessageBox();

                                            // 3D 过场动画初始化
                                            this.battleScene3D = new BattleScene3D(this, this.leftHero, this.rightHero);
                                            BattleScene3D scene3D = this.battleScene3D;
                                            // actionTable rows 0, 1 and 2 belong to the hero, the
                                            // foe and the camera. Entries 6 to 8 of each row's
                                            // first frame give its starting translation, which is
                                            // copied into matrix indices 3, 7 and 11.
                                            scene3D.actionTable = new ResourceParser(scene3D.getClass().getResourceAsStream("/action.txt")).readTables();
                                            scene3D.speedLines = Stage3D.loadNode("av0", 135);
                                            scene3D.sky = Stage3D.loadNode("av1", 17);
                                            scene3D.speedLinesA = Stage3D.loadNode("av0", 135);
                                            scene3D.speedLinesB = Stage3D.loadNode("av0", 136);
                                            scene3D.explosion = Stage3D.loadNode("av2", 27);
                                            scene3D.weaponEffect = Stage3D.loadNode("av2", 28);
                                            scene3D.weaponEffect.preRotate(180.0F, 0.0F, 0.0F, 1.0F);
                                            new ResourceParser(scene3D.getClass().getResourceAsStream("/af.txt")).readTables();
                                            new ResourceParser(scene3D.getClass().getResourceAsStream("/af.txt")).readTables();
                                            scene3D.camera = new GameCamera(scene3D.canvas);
                                            float[] cameraPos = {0.0F, 15.0F, 160.0F};
                                            scene3D.camera.init(cameraPos, 240, 320, 8);
                                            scene3D.camera.setPerspective(54.0F, 0.75F, 1.0F, 3000.0F);
                                            scene3D.hero.transform.get(scene3D.hero.matrix);
                                            scene3D.foe.transform.get(scene3D.foe.matrix);
                                            scene3D.camera.transform.get(scene3D.camera.matrix);
                                            scene3D.hero.matrix[3] = scene3D.actionTable[0][0][6];
                                            scene3D.hero.matrix[7] = scene3D.actionTable[0][0][7];
                                            scene3D.hero.matrix[11] = scene3D.actionTable[0][0][8];
                                            scene3D.foe.matrix[3] = scene3D.actionTable[1][0][6];
                                            scene3D.foe.matrix[7] = scene3D.actionTable[1][0][7];
                                            scene3D.foe.matrix[11] = scene3D.actionTable[1][0][8];
                                            scene3D.camera.matrix[3] = scene3D.actionTable[2][0][6];
                                            scene3D.camera.matrix[7] = scene3D.actionTable[2][0][7];
                                            scene3D.camera.matrix[11] = scene3D.actionTable[2][0][8];
                                            scene3D.hero.transform.set(scene3D.hero.matrix);
                                            scene3D.foe.transform.set(scene3D.foe.matrix);
                                            scene3D.camera.transform.set(scene3D.camera.matrix);
                                            short[][][] actionFrames = new ResourceParser(scene3D.getClass().getResourceAsStream("/af.txt")).readTables();
                                            short[][][] cameraFrames = new ResourceParser(scene3D.getClass().getResourceAsStream("/cf.txt")).readTables();
                                            // Both cutscene fighters use the first action and
                                            // camera frame tables with the battle timing. Their
                                            // ids are fixed at 9 and 7.
                                            scene3D.hero.loadActions(actionFrames[0], cameraFrames[0], BattleState.timing);
                                            scene3D.foe.loadActions(actionFrames[0], cameraFrames[0], BattleState.timing);
                                            scene3D.hero.heroId = 9;
                                            scene3D.foe.heroId = 7;
                                            scene3D.hero.loadHero(9);
                                            scene3D.hero.loadStats(9);
                                            scene3D.canvas.formationPanel.enemyIsHero = true;
                                            scene3D.foe.loadHero(7);
                                            scene3D.foe.loadStats(7);
                                            // The sky is turned 80 degrees about Y and its Y
                                            // translation is zeroed before it is used.
                                            scene3D.skyTransform.postRotate(80.0F, 0.0F, 1.0F, 0.0F);
                                            scene3D.skyTransform.get(scene3D.skyMatrix);
                                            scene3D.skyMatrix[7] = 0.0F;
                                            scene3D.skyTransform.set(scene3D.skyMatrix);
                                            Stage3D.setTexture(scene3D.speedLines, "suduxian", 0, 100, 64, true, true, true, true);
                                            Stage3D.setTexture(scene3D.sky, "sky", 0, 100, 64, true, true, true, true);
                                            Stage3D.setTexture(scene3D.speedLinesA, "suduxian2", 0, 100, 64, true, true, true, true);
                                            Stage3D.setTexture(scene3D.speedLinesB, "suduxian2", 0, 100, 64, true, true, true, true);
                                            Stage3D.setTexture(scene3D.explosion, "bao", 0, 100, 64, true, true, true, true);
                                            Stage3D.setTexture(scene3D.weaponEffect, "lvbuji", 0, 100, 64, true, true, true, true);

                                            this.initialized = true;

                                            System.gc();
                                        }
                                    }
                                    this.tickCount += 2;

                                    this.textPanel.updateScene0();
                                    break;
                                case 2:
                                    this.textPanel.updateScene2();
                                    break;
                                case 3:
                                    this.textPanel.updateHelp();
                                    break;
                                case 4:
                                    this.textPanel.updateScene4();
                                    break;
                                case 5:
                                    this.textPanel.updateScene5();
                                    break;
                                case 6:
                                    this.textPanel.updateScene6();
                                    break;
                                case 7:
                                    this.textPanel.updateScene7();
                                    break;
                                case 8:
                                    this.textPanel.updateScene8();
                                    break;
                                case 9:
                                    this.textPanel.updateScene9();
                                    break;
                                case 10:
                                    this.textPanel.updateHeroSelect();
                                    break;
                                case 11:
                                    // An exception from the formation update is printed and
                                    // dropped here, so scene 11 keeps looping instead of ending
                                    // run.
                                    try {
                                        this.formationPanel.update();
                                    } catch (Exception e) {
                                        System.out.println("****************************");
                                    }
                                    break;
                                case 12:
                                    this.textPanel.updateScene12();
                                    break;
                                case 15:
                                    this.textPanel.updateScene15();
                                    break;
                                case 16:
                                    this.textPanel.updateScene16();
                                    break;
                                case 17:
                                    this.textPanel.updateScene17();
                                    break;
                                case 19:
                                    this.textPanel.updateScene19();
                                    break;
                                case 20:
                                    this.textPanel.updateScene20();
                                    break;
                                case 21:
                                    this.textPanel.updateScene21();
                                    break;
                                case 22:
                                    this.textPanel.updateScene22();
                                    break;
                                case 23:
                                    this.textPanel.updateScene23();
                                    break;
                                case 24:
                                    this.textPanel.updateAchievements();
                                    break;
                                case 25:
                                    this.textPanel.updateScene25();
                                    break;
                                case 26:
                                    this.textPanel.updateScene26();
                                    break;
                                case 27:
                                    this.textPanel.updateScene27();
                                    break;
                                case 28:
                                    this.textPanel.updateScene28();
                                    break;
                                case 33:
                                    battleField.updateDialog();
                                    // The dialogue takes 40 ticks. On tick 0 the player's line is
                                    // read from d_<heroId>.txt at the enemy's index. On the tick
                                    // that reaches 19 the speaker switches once to the foe. A hero
                                    // foe answers from its own file at the player's index, and any
                                    // other foe picks a random line from d_12.txt, over a range
                                    // that depends on cooldownMax being 1.
                                    if (0 == dialogFrame) {
                                        dialogText = ImageLoader.readLines(this.getClass().getResourceAsStream("/d_" + leftHero.heroId + ".txt"))[formationPanel.enemyHeroId()];
                                    }
                                    dialogFrame++;
                                    if (dialogFrame >= 19 && 0 == speaker) {
                                        speaker = 1;
                                        if (formationPanel.enemyIsHero) {
                                            dialogText = ImageLoader.readLines(this.getClass().getResourceAsStream("/d_" + formationPanel.enemyHeroId() + ".txt"))[leftHero.heroId];
                                        } else {
                                            if (rightHero.cooldownMax == 1) {
                                                dialogText = ImageLoader.readLines(this.getClass().getResourceAsStream("/d_12.txt"))[ImageLoader.random(11)];
                                            } else {
                                                dialogText = ImageLoader.readLines(this.getClass().getResourceAsStream("/d_12.txt"))[ImageLoader.random(16, 11)];
                                            }
                                        }
                                    }

                                    // After 40 ticks the dialogue resets and the switch to battle
                                    // scene 30 is queued for the next paint.
                                    if (40 <= dialogFrame) {
                                        dialogFrame = 0;
                                        switchScene(30, false); // 切换到战斗场景
                                    }
                                    break;
                                case 35:
                                    // The cutscene is created here only if it is still missing,
                                    // then advanced by one frame.
                                    if (this.battleScene3D == null) {
                                        this.battleScene3D = new BattleScene3D(this, this.leftHero, this.rightHero);
                                    }
                                    this.battleScene3D.update();
                                    break;
                                case 37:
                                    this.textPanel.updateScene37();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // The repaint happens even while suspended, so the paused screen is still
                    // drawn and paced.
                    repaint();
                    long endTime = System.currentTimeMillis();
                    if (frameInterval >= endTime - startTime) {
                        Thread.sleep(frameInterval + startTime - endTime);
                    }
                    continue;
                }
                // Pay dialog tick. While any key tested by masks 4, 256, 16 or 64 is down, nothing
                // else is done. Otherwise, with no confirm input, a cancel comes from mask 2048 or
                // the right soft key. A confirm input sends in state 0 or moves on from success in
                // state 1.
                if (mode == modePayDialog) {
                    long startTime = System.currentTimeMillis();
                    MenuController dialog = this.payDialog;
                    if (!KeyState.isDown(4) && !KeyState.isDown(256) && !KeyState.isDown(16) && !KeyState.isDown(64)) {
                        if (!KeyState.isDown(1024) && (!dialog.canvas.leftSoftPressed || dialog.sentCount == 1) && !dialog.canvas.payConfirmed) {
                            if (KeyState.isDown(2048) || dialog.canvas.rightSoftPressed) {
                                dialog.active = false;
                                dialog.canvas.leftSoftPressed = false;
                                dialog.canvas.payConfirmed = false;
                                // A cancel takes effect only in states 0 and 2. It resets the
                                // flags, restores the scene and goes back to game mode. For
                                // payType 1 it also clears flags[7] and queues scene 16.
                                if (dialog.state == 0 || dialog.state == 2) {
                                    if (dialog.payType == 1) {
                                        BattleState.flags[7] = 0;
                                    }
                                    GameData.resetFlags();
                                    dialog.canvas.textPanel.restoreScene();
                                    dialog.canvas.mode = modeGame;
                                    switch (dialog.payType) {
                                        case 1:
                                            switchScene(16, false);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else if (dialog.state == 0) {
                            // Sending clears all three soft-key flags, so the same press cannot
                            // confirm again on the next tick.
                            dialog.confirm();
                            dialog.active = false;
                            dialog.canvas.leftSoftPressed = false;
                            dialog.canvas.payConfirmed = false;
                            dialog.canvas.rightSoftPressed = false;
                        } else if (dialog.state == 1) {
                            // After success, types 1, 2 and 4 move to the saving state 3. Type 3
                            // puts the player into action 6 and resumes battle scene 30.
                            switch (dialog.payType) {
                                case 1:
                                    dialog.state = 3;
                                    break;
                                case 2:
                                    dialog.state = 3;
                                    break;
                                case 3:
                                    dialog.canvas.leftHero.setAction(6);
                                    switchScene(30, false);
                                    dialog.canvas.mode = modeGame;
                                    break;
                                case 4:
                                    dialog.state = 3;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Keys are cleared on every dialog tick, so each press is acted on at most
                    // once.
                    KeyState.clear();

                    // The save runs on a tick count. Achievements are saved on tick 3, and on tick
                    // 10 the dialog returns to state 0 and game mode. At the default 100 ms that
                    // is about one second.
                    if (dialog.state == 3) {
                        dialog.saveTicks++;
                        if (dialog.saveTicks == 3) {
                            dialog.canvas.textPanel.saveAchievements();
                        }
                        if (dialog.saveTicks == 10) {
                            dialog.state = 0;
                            dialog.canvas.mode = modeGame;
                        }
                    }
                    repaint();

                    long endTime = System.currentTimeMillis();
                    if (frameInterval >= endTime - startTime) {
                        Thread.sleep(frameInterval + startTime - endTime);
                    }
                    continue;
                }
                // The score screen updates its own state each tick, and paint draws it.
                if (mode == modeScoreScreen) {
                    long startTime = System.currentTimeMillis();
                    this.scoreScreen.update();
                    repaint();
                    long endTime = System.currentTimeMillis();
                    if (frameInterval >= endTime - startTime) {
                        Thread.sleep(frameInterval + startTime - endTime);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清理场景资源：释放图片缓存，触发垃圾回收。
     *
     * @param sceneId 场景ID
     */
    final void clearSceneImages(int sceneId) {
        // The save cache is dropped on every call unless the current scene is 12, which reads it.
        if (this.textPanel.saveCache != null && lastScenes[0] != 12) {
            this.textPanel.saveCache = null;
        }

        // Scene 30 frees the menu images, including heroIcons, which loadSprites reloads later.
        // Scene 38 frees the hero detail images. Any other id only frees the save cache and runs
        // the collector.
        switch (sceneId) {
            case 30:
                this.heroIcons = null;
                this.textPanel.titleImages = null;
                this.textPanel.itemImages = null;
                this.textPanel.menuBackground = null;
                break;
            case 38:
                this.textPanel.heroImage = null;
                this.textPanel.heroDetailImage = null;
                this.textPanel.heroFrameImage = null;
                this.textPanel.attributeImages = null;
                this.textPanel.iconImages = null;
                this.textPanel.panelImages = null;
                this.textPanel.itemImages = null;
                break;
            default:
                break;
        }
        System.gc();
    }
}
