import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu state, drawing and updates of every scene the canvas does not draw itself.
 */
final class GameData {
    /** 当前阵营 */
    static int camp = 0;
    /** 武将名（heroId = 阵营 * 3 + 位置；11 为虎牢关的吕布） */
    static String[] heroNames = {"夏侯惇", "张辽", "许褚", "关羽", "张飞", "赵云", "孙策", "甘宁", "太史慈", "颜良", "文丑", "吕布"};
    /** 阵营名 */
    private static final String CAMPS = "魏蜀吴群";
    /** 主菜单各项 */
    private static final String[] MENU = {"开始游戏", "继续游戏", "自由对战", "虎牢关", "武将", "阵营", "武器", "成就", "设置", "帮助", "积分", "退出"};
    /** Scene of each main menu item; -1 opens the score screen. */
    private static final byte[] MENU_SCENES = {10, 11, 19, 20, 8, 2, 9, 24, 5, 3, -1, 6};
    /** 暂停菜单各项 */
    private static final String[] PAUSE = {"继续", "设置", "帮助", "离开"};
    /** 设置各项 */
    private static final String[] OPTIONS = {"雾效距离", "阴影", "雾效", "音乐", "伤害数字"};
    /** Frame pieces {corner, bar} of the top and bottom edges. */
    private static final byte[] TOP = {0, 1};
    private static final byte[] BOTTOM = {4, 5};
    GameCanvas canvas;
    Font font = Font.getFont(0, 0, 8);
    int frameCount = 0;
    boolean loadingReady = false;
    boolean transitioning = false;
    int cursor = 0;
    int scroll = 0;
    int subStep = 0;
    int selection = 0;
    int rewardStep = 0;
    int listIndex = 0;
    int listPage = 0;
    int popupState = 0;
    int popupTimer = 0;
    int coinOption = 0;
    int campIndex = 0;
    int heroSlot = 0;
    int loadedHelpPage = -1;
    int textProgress = 0;
    int runnerX = 0;
    int runnerFrame = 0;
    int fadeLevel = 0;
    /** 音量 1-5，音乐关闭时为 0 */
    int musicVolume = 0;
    /** 已获得的成就数 */
    int achievements = 0;
    /** 当前帮助页 */
    private int helpPage = 0;
    /** wqjs.txt 的各行（武器名：介绍） */
    private String[] weaponLines;
    /** 阵型界面（场景 11 由它绘制） */
    private SkillMenu skillMenu;
    boolean freeBattle = false;
    boolean challengeMode = false;
    byte forceTotal;
    byte wisdomTotal;
    byte commandTotal;
    /** 0 fog distance, 1 shadows, 2 fog, 3 music, 4 damage numbers */
    byte[] settings = new byte[5];
    /** 武将 3-10 的价格（金币），下标 heroId - 3 */
    int[] heroPrices = {3000, 3000, 5000, 3000, 3000, 5000, 4000, 6000};
    int[] saveCache = null;
    String tip = "";
    String[] achievementTexts;
    char[][] helpLines = null;
    short[] campTextRect = {20, 80, 200, 180};
    short[] heroTextRect = {20, 200, 200, 90};
    short[] weaponTextRect = {20, 200, 200, 90};
    short[] itemTextRect = {20, 200, 200, 90};
    short[] helpTextRect = {20, 60, 200, 220};
    short[] stageTextRect = {20, 120, 200, 150};
    Image arrowImage;
    Image titleGlyphs;
    Image menuBackground;
    Image heroImage;
    Image heroDetailImage;
    Image heroFrameImage;
    Image[] frameImages = new Image[6];
    Image[] heroImages = new Image[14];
    Image[] titleImages;
    Image[] itemImages;
    Image[] attributeImages;
    Image[] iconImages;
    Image[] panelImages;

    GameData(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** 清除战斗标志 0-4 */
    static void resetFlags() {
        for (int i = 0; i < 5; i++) {
            BattleState.flags[i] = 0;
        }
    }

    /** 存档 -> 设置、音量、成就数 */
    void applySave() {
        for (int i = 0; i < 5; i++) {
            this.settings[i] = (byte) BattleState.saveData[21 + i];
        }
        this.musicVolume = BattleState.saveData[8];
        this.initAchievements();
    }

    /** 设置、音量 -> 存档，并写入存储 */
    void saveAchievements() {
        for (int i = 0; i < 5; i++) {
            BattleState.saveData[21 + i] = this.settings[i];
        }
        BattleState.saveData[8] = this.musicVolume;
        SaveManager.write(BattleState.saveData, "game");
    }

    /**
     * After a cancelled purchase: closes the hero-select popups; in battle a cancelled revive ends
     * in defeat.
     */
    void restoreScene() {
        this.popupState = 0;
        if (GameCanvas.lastScenes[0] == 30) {
            GameCanvas.switchScene(23, false);
        }
    }

    void resetMenuState() {
        this.cursor = 0;
        this.selection = 0;
        this.subStep = 0;
    }

    void setSkillMenu(SkillMenu menu) {
        this.skillMenu = menu;
    }

    /** 统计已获得的成就（saveData[26..37]） */
    void initAchievements() {
        this.achievements = 0;
        for (int i = 26; i < 38; i++) {
            if (BattleState.saveData[i] != 0) {
                this.achievements++;
            }
        }
    }

    void initWeaponList() {
        this.weaponLines = this.lines("wqjs");
    }

    /** 读取文本资源 /name.txt 的各行 */
    private String[] lines(String name) {
        return ImageLoader.readLines(this.getClass().getResourceAsStream("/" + name + ".txt"));
    }

    /** 把 /name.txt 的一行放进画布的文本框 */
    private void showLine(String name, int line) {
        this.canvas.textBox.setText(this.lines(name)[line].toCharArray());
    }

    /** "名称：介绍" 一行中的名称 */
    private static String title(String line) {
        return line.substring(0, line.indexOf('：'));
    }

    /** -1, 1 or 0 as the key of minus, of plus or neither is down. */
    private static int step(int minus, int plus) {
        return KeyState.isDown(minus) ? -1 : KeyState.isDown(plus) ? 1 : 0;
    }

    /** value moved by step within 0..count-1, wrapping around */
    private static int wrap(int value, int step, int count) {
        return (value + step + count) % count;
    }

    /** 5 或左软键确认 */
    private static boolean confirmed() {
        return KeyState.isDown(32 | 4096);
    }

    /** 右软键返回到 scene */
    private static void back(int scene) {
        if (KeyState.isDown(8192)) {
            GameCanvas.switchScene(scene, false);
        }
    }

    /** Opens settings (5) or help (3, from page 0) so that they return here. */
    private void openShared(int scene) {
        this.helpPage = 0;
        this.frameCount = 0;
        GameCanvas.switchScene(scene, true);
    }

    /**
     * The yes/no prompt of scenes 6 and 7: 4/6 move the cursor, 5 takes it, the soft keys answer
     * directly. Returns 1 for yes, 0 for no, -1 while undecided.
     */
    private int answer() {
        if (step(16, 64) != 0) {
            this.cursor ^= 1;
            KeyState.clear();
        }
        if (KeyState.isDown(4096) || KeyState.isDown(32) && this.cursor == 0) {
            return 1;
        }
        return KeyState.isDown(32 | 8192) ? 0 : -1;
    }

    void drawScene(Graphics g) {
    }

    void drawPaused(Graphics g) {
    }

    void drawBackground(Graphics g) {
    }

    void drawFrame(Graphics g, boolean title, byte[] top, byte[] bottom) {
    }

    void drawPanel(Graphics g, int x, int y, int w, int h, int color) {
    }

    void updateScene0() {
    }

    void updateScene2() {
    }

    void updateHelp() {
    }

    void updateScene4() {
    }

    void updateScene5() {
    }

    void updateScene6() {
    }

    void updateScene7() {
    }

    void updateScene8() {
    }

    void updateScene9() {
    }

    void updateHeroSelect() {
    }

    void updateScene12() {
    }

    void updateScene15() {
    }

    void updateScene16() {
    }

    void updateScene17() {
    }

    void updateScene19() {
    }

    void updateScene20() {
    }

    void updateScene21() {
    }

    void updateScene22() {
    }

    void updateScene23() {
    }

    void updateAchievements() {
    }

    void updateScene25() {
    }

    void updateScene26() {
    }

    void updateScene27() {
    }

    void updateScene28() {
    }

    void updateScene37() {
    }
}
