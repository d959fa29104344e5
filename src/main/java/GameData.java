/*
 * Keeps the menu and campaign state, and draws and updates every scene the canvas does not handle
 * itself. drawScene picks a draw method by GameCanvas.lastScenes[0]. The update methods, one per
 * scene, read KeyState, move a cursor or page, and call GameCanvas.switchScene. frameCount serves
 * every scene as a timer, and several scenes load images or text only while it is still 0. Lasting
 * data lives in BattleState.saveData; saveAchievements copies the settings and volume into it and
 * writes it through SaveManager.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu state, drawing and updates of every scene the canvas does not draw itself.
 */
final class GameData {
    /** 当前阵营 */
    static int camp = 0;
    /** 武将名（heroId = 阵营 * 3 + 位置；11 为虎牢关的吕布），12..15 为小兵（SkillMenu.enemyNames） */
    static String[] heroNames = {"夏侯惇", "张辽", "许褚", "关羽", "张飞", "赵云", "孙策", "甘宁", "太史慈", "颜良", "文丑", "吕布",
        "步兵", "弓兵", "骑兵", "校尉"};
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
    /**
     * drawFrame uses pieces 2 (the sides) and 3 (the title plate) directly, so neither edge array
     * names them.
     */
    private static final byte[] BOTTOM = {4, 5};
    GameCanvas canvas;
    /**
     * Used here only to measure text for layout (highlight heights, title centring, arrow
     * placement); no draw call sets it on the Graphics.
     */
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Frames spent in the current scene. Scenes load resources when it is 0 (the x++ == 0 idiom),
     * scene 16 caps it at 34 for its slide-in, and updateHelp reuses it to carry the help page
     * number.
     */
    int frameCount = 0;
    /**
     * Raised on scene 0's first frame, once the arrow image has loaded.
     */
    boolean loadingReady = false;
    boolean transitioning = false;
    /**
     * Selected row shared by the menus: camp in scene 2, pause item, setting row, yes/no (0 is
     * yes), main menu item, shop row 0..4, free-battle opponent and achievement cell.
     * resetMenuState zeroes it.
     */
    int cursor = 0;
    int scroll = 0;
    int subStep = 0;
    int selection = 0;
    int rewardStep = 0;
    /**
     * Row 0..4 within the weapon page listPage.
     */
    int listIndex = 0;
    int listPage = 0;
    int popupState = 0;
    int popupTimer = 0;
    /**
     * Which coin offer popup 4 has chosen: 0 opens pay type 2, 1 opens pay type 4.
     */
    int coinOption = 0;
    /**
     * Camp and slot browsed in scene 8, kept apart from the static camp used for play; the hero
     * shown is campIndex * 3 + heroSlot.
     */
    int campIndex = 0;
    int heroSlot = 0;
    int loadedHelpPage = -1;
    /**
     * Characters of scene 27 shown so far; it grows by one each frame, and drawLines spends it
     * over the lines in order.
     */
    int textProgress = 0;
    /**
     * x of the runner in scene 26; it moves 14 px a frame, and the scene ends once it is past 240.
     */
    int runnerX = 0;
    /**
     * Sprite cell 0..3 of the runner, cycled with & 3.
     */
    int runnerFrame = 0;
    /**
     * Height of each black stripe in scene 28; it grows 2 px a frame, and once it is above 16 the
     * stripes, 16 px apart, cover the screen.
     */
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
    /**
     * True while the current fight came from the free-battle item (scene 19). Every main-menu
     * confirm sets it, and BattleState.finish reads it for the achievement and for the return to
     * the menu.
     */
    boolean freeBattle = false;
    /**
     * Set by updateScene20 before the 虎牢关 fight and cleared again by every main-menu confirm.
     */
    boolean challengeMode = false;
    /**
     * Totals shown by scene 27; they are bytes, so drawScene27 masks them with 255 to read them as
     * 0..255.
     */
    byte forceTotal;
    byte wisdomTotal;
    byte commandTotal;
    /** 0 fog distance, 1 shadows, 2 fog, 3 music, 4 damage numbers */
    byte[] settings = new byte[5];
    /** 武将 3-10 的价格（金币），下标 heroId - 3 */
    int[] heroPrices = {3000, 3000, 5000, 3000, 3000, 5000, 4000, 6000};
    /**
     * Campaign record {next round, hero slot} of the current camp, read on scene 12's first frame;
     * null when the store holds none.
     */
    int[] saveCache = null;
    /**
     * Text of the loading screens, scenes 21 and 38.
     */
    String tip = "";
    /**
     * Twelve lines of the form 名称：条件. The grid draws the part before the colon '：', and the
     * selected line's remainder goes under the grid.
     */
    String[] achievementTexts;
    char[][] helpLines = null;
    /**
     * Each rectangle is {x, y, width, height}, used for the panel behind the canvas's text box.
     */
    short[] campTextRect = {20, 80, 200, 180};
    short[] heroTextRect = {20, 200, 200, 90};
    short[] weaponTextRect = {20, 200, 200, 90};
    short[] itemTextRect = {20, 200, 200, 90};
    short[] helpTextRect = {20, 60, 200, 220};
    short[] achievementTextRect = {20, 225, 200, 50};
    short[] stageTextRect = {20, 120, 200, 150};
    Image arrowImage;
    Image titleGlyphs;
    Image menuBackground;
    Image heroImage;
    Image heroDetailImage;
    Image heroFrameImage;
    /**
     * The six frame pieces bk_0..bk_5, loaded all together by the first drawFrame.
     */
    Image[] frameImages = new Image[6];
    /**
     * Portraits 0..11, loaded by scene 19's first frame; scene 8 draws from the same array.
     */
    Image[] heroImages = new Image[14];
    Image[] titleImages;
    Image[] itemImages;
    Image[] attributeImages;
    Image[] iconImages;
    Image[] panelImages;

    GameData(GameCanvas canvas) {
        // Only stores the canvas; images and text are loaded later, by the scenes that use them.
        this.canvas = canvas;
    }

    /** 清除战斗标志 0-4 */
    static void resetFlags() {
        // Flag 7 is left untouched: it records that scene 15 has already opened the activation
        // dialog.
        for (int i = 0; i < 5; i++) {
            BattleState.flags[i] = 0;
        }
    }

    /** 存档 -> 设置、音量、成就数 */
    void applySave() {
        for (int i = 0; i < 5; i++) {
            // Slots 21..25 hold small 0/1 values, so the byte cast keeps them.
            this.settings[i] = (byte) BattleState.saveData[21 + i];
        }
        this.musicVolume = BattleState.saveData[8];
        this.canvas.scoreValue = BattleState.saveData[2];
        this.canvas.rankValue = BattleState.saveData[3];
        // Recounted from the loaded array so that the 'n/12' title matches it.
        this.initAchievements();
    }

    /** 设置、音量 -> 存档，并写入存储 */
    void saveAchievements() {
        // Writes the whole array under key "game", not only the achievements. Purchases, unlocks
        // and setting changes all persist through this method.
        for (int i = 0; i < 5; i++) {
            BattleState.saveData[21 + i] = this.settings[i];
        }
        BattleState.saveData[8] = this.musicVolume;
        // achievement 7: 10000 coins owned, however they came
        if (BattleState.saveData[0] >= 10000) {
            BattleState.saveData[33] = 1;
        }
        SaveManager.write(BattleState.saveData, "game");
    }

    /**
     * After a cancelled purchase: closes the hero-select popups; in battle a cancelled revive ends
     * in defeat.
     */
    void restoreScene() {
        this.popupState = 0;
        // Scene 30 is the battle. A refused revive there goes to defeat (23) through
        // BattleState.end, which also clears battleStep and the bought items.
        if (GameCanvas.lastScenes[0] == 30) {
            this.canvas.battleField.end(23);
        }
    }

    void resetMenuState() {
        // Leaves frameCount, listPage, listIndex and popupState as they were.
        this.cursor = 0;
        this.selection = 0;
        this.subStep = 0;
    }

    void setSkillMenu(SkillMenu menu) {
        // drawScene draws scene 11 through this menu, so this must run before scene 11 is drawn.
        this.skillMenu = menu;
    }

    /** 统计已获得的成就（saveData[26..37]） */
    void initAchievements() {
        this.achievements = 0;
        // Counts slots 26..37, one per line of cj.txt, which gives 0..12.
        for (int i = 26; i < 38; i++) {
            if (BattleState.saveData[i] != 0) {
                this.achievements++;
            }
        }
    }

    void initWeaponList() {
        // Must run before scene 9 is drawn or updated, since both read weaponLines.length.
        this.weaponLines = this.lines("wqjs");
    }

    /** 读取文本资源 /name.txt 的各行 */
    private String[] lines(String name) {
        // Reads the resource again on each call, so showLine loads the whole file for a single
        // line.
        return ImageLoader.readLines(this.getClass().getResourceAsStream("/" + name + ".txt"));
    }

    /** 把 /name.txt 的一行放进画布的文本框 */
    private void showLine(String name, int line) {
        // line must be below the file's line count.
        this.canvas.textBox.setText(this.lines(name)[line].toCharArray());
    }

    /** "名称：介绍" 一行中的名称 */
    private static String title(String line) {
        // Needs the full-width colon '：'. Without it, indexOf returns -1 and substring throws.
        return line.substring(0, line.indexOf('：'));
    }

    /** -1, 1 or 0 as the key of minus, of plus or neither is down. */
    private static int step(int minus, int plus) {
        // When both keys are down, minus wins.
        return KeyState.isDown(minus) ? -1 : KeyState.isDown(plus) ? 1 : 0;
    }

    /** value moved by step within 0..count-1, wrapping around */
    private static int wrap(int value, int step, int count) {
        // Adding count keeps the sum non-negative for negative steps down to -count. For example,
        // 0 moved by -1 over 4 gives (0 - 1 + 4) % 4 = 3.
        return (value + step + count) % count;
    }

    /** 5 或左软键确认 */
    private static boolean confirmed() {
        return KeyState.isDown(32 | 4096);
    }

    /** 右软键返回到 scene */
    private static void back(int scene) {
        if (KeyState.isDown(8192)) {
            // Only switches the scene; the caller's other handling still runs in the same frame.
            GameCanvas.switchScene(scene, false);
        }
    }

    /** Opens settings (5) or help (3, from page 0) so that they return here. */
    private void openShared(int scene) {
        // helpPage is zeroed so that help always opens at page 0, and frameCount 0 is the page
        // scene 3 then loads. The true argument is the forced switch on which updateScene5 and
        // updateHelp rely to go back through lastScenes[2].
        this.helpPage = 0;
        this.frameCount = 0;
        GameCanvas.switchScene(scene, true);
    }

    /**
     * The yes/no prompt of scenes 6 and 7: 4/6 move the cursor, 5 takes it, the soft keys answer
     * directly. Returns 1 for yes, 0 for no, -1 while undecided.
     */
    private int answer() {
        // Either 4 or 6 toggles between 0 (yes) and 1 (no). Clearing the keys stops one press from
        // toggling every frame.
        if (step(16, 64) != 0) {
            this.cursor ^= 1;
            KeyState.clear();
        }
        // The left soft key answers yes at once; 5 answers yes only when the cursor is on 0.
        if (KeyState.isDown(4096) || KeyState.isDown(32) && this.cursor == 0) {
            return 1;
        }
        // Otherwise 5 with the cursor on no, or the right soft key, answers no; with nothing down
        // the prompt stays open.
        return KeyState.isDown(32 | 8192) ? 0 : -1;
    }

    /** Draws the current scene: every scene but 10, 30, 33 and 35, which the canvas draws. */
    void drawScene(Graphics g) {
        // lastScenes[0] is the current scene; scenes without a case draw nothing here.
        switch (GameCanvas.lastScenes[0]) {
            case 0:
                this.drawScene0(g);
                break;
            case 2:
                this.drawScene2(g);
                break;
            case 3:
                this.drawScene3(g);
                break;
            case 4:
                this.drawScene4(g);
                break;
            case 5:
                this.drawScene5(g);
                break;
            case 6:
                this.drawConfirm(g, "是否退出游戏");
                break;
            case 7:
                this.drawConfirm(g, "是否开启音乐");
                break;
            case 8:
                this.drawScene8(g);
                break;
            case 9:
                this.drawScene9(g);
                break;
            case 11:
                // Needs setSkillMenu to have run.
                this.skillMenu.drawFormation(g);
                break;
            case 16:
                this.drawScene16(g);
                break;
            case 24:
                this.drawScene24(g);
                break;
            // campaign scenes
            case 12:
                this.drawScene12(g);
                break;
            case 15:
                this.drawScene15(g);
                break;
            case 17:
                this.drawScene17(g);
                break;
            case 19:
                this.drawScene19(g);
                break;
            case 20:
                this.drawScene20(g);
                break;
            case 21:
                this.drawTextScreen(g, "载入中", "", "", this.tip);
                break;
            case 22:
                this.drawScene22(g);
                break;
            case 23:
                // 99 exceeds the two lines' total length, so both lines show in full.
                this.drawLines(g, "战败", "", new String[]{"胜败乃兵家常事", "请重整旗鼓再战"}, 99);
                break;
            case 25:
                this.drawScene25(g);
                break;
            case 26:
                this.drawScene26(g);
                break;
            case 27:
                this.drawScene27(g);
                break;
            case 28:
                this.drawScene28(g);
                break;
            case 37:
                // text holds the ending line loaded by updateScene37; drawTextScreen puts it into
                // the text box each frame.
                this.drawTextScreen(g, "天下一统", "确定", "", this.text);
                break;
            case 38:
                this.drawScene38(g);
                break;
            default:
                break;
        }
    }

    void drawPaused(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16448195);
        // Anchor 17 is HCENTER | TOP, so both lines are centred on x 120, the middle of the 240 px
        // screen.
        g.drawString("暂停", 120, 140, 17);
        g.drawString("按右键继续", 120, 170, 17);
    }

    /** 菜单背景图 bj（战斗前释放，用时再加载） */
    void drawBackground(Graphics g) {
        // Null means not loaded yet or already released; in both cases the image is loaded again
        // on the next draw.
        if (this.menuBackground == null) {
            this.menuBackground = ImageLoader.load("bj");
        }
        g.drawImage(this.menuBackground, 0, 0, 20);
    }

    /**
     * The menu frame: the side pieces (frameImages[2]), the top and bottom edges (parts are
     * {corner, bar} indexes of frameImages) and, with title, the title plate (3) under the top bar.
     */
    void drawFrame(Graphics g, boolean title, byte[] top, byte[] bottom) {
        // frameImages[0] stands for the whole set, because the six pieces are loaded together.
        if (this.frameImages[0] == null) {
            for (int i = 0; i < 6; i++) {
                this.frameImages[i] = ImageLoader.load("bk_" + i);
            }
        }
        Image side = this.frameImages[2];
        // The side piece is tiled down the left edge and mirrored against the right edge at x 240
        // with anchor 24 (TOP | RIGHT).
        for (int y = 0; y < 320; y += side.getHeight()) {
            g.drawImage(side, 0, y, 20);
            ImageLoader.drawTransformed(g, side, 240, y, 2, 24);
        }
        // The top edge hangs from y 0 (anchor 16, TOP) and the bottom edge sits on y 320 (anchor
        // 32, BOTTOM).
        this.drawEdge(g, top, 0, 16);
        this.drawEdge(g, bottom, 320, 32);
        if (title) {
            // The plate is centred horizontally with its top at the top bar's height, just under
            // the bar.
            g.drawImage(this.frameImages[3], 120, this.frameImages[1].getHeight(), 17);
        }
    }

    /** A bar tiled across the screen at y with a corner at each end (mirrored on the right). */
    private void drawEdge(Graphics g, byte[] parts, int y, int anchor) {
        Image bar = this.frameImages[parts[1]];
        // | 4 adds LEFT, so tiles start at x 0 and the last one may run past 240; the corners
        // drawn afterwards cover both bar ends.
        for (int x = 0; x < 240; x += bar.getWidth()) {
            g.drawImage(bar, x, y, anchor | 4);
        }
        Image corner = this.frameImages[parts[0]];
        g.drawImage(corner, 0, y, anchor | 4);
        ImageLoader.drawTransformed(g, corner, 240, y, 2, anchor | 8);
    }

    /** 带边框的圆角底框 */
    void drawPanel(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        // Fill and outline use the same 8 px corner arcs, so the border follows the fill exactly.
        g.fillRoundRect(x, y, w, h, 8, 8);
        g.setColor(16448195);
        g.drawRoundRect(x, y, w, h, 8, 8);
    }

    /** Background, frame, the title on its plate and the soft-key words: the look of the menu screens. */
    private void drawScreen(Graphics g, String title, String left, String right) {
        this.drawBackground(g);
        this.drawFrame(g, true, TOP, BOTTOM);
        ImageLoader.drawOutlinedString(g, title, 120,
                this.frameImages[1].getHeight() + (this.frameImages[3].getHeight() - this.font.getHeight() >> 1), 17, 8536595, 16448195);
        // The soft-key words stand on y 318, anchored BOTTOM | LEFT (36) and BOTTOM | RIGHT (40).
        g.drawString(left, 8, 318, 36);
        g.drawString(right, 232, 318, 40);
    }

    /** A centred menu line at y, on a highlight when selected. */
    private void drawItem(Graphics g, String text, int x, int y, boolean selected) {
        if (selected) {
            // The highlight is 120 px wide, centred on x, and reaches 2 px beyond the text above
            // and below.
            this.drawPanel(g, x - 60, y - 2, 120, this.font.getHeight() + 4, 8536595);
        }
        g.setColor(16448195);
        g.drawString(text, x, y, 17);
    }

    /** The label of the current page or camp, with the side arrows of 4/6. */
    private void drawPager(Graphics g, String label) {
        // d flips between 0 and 1 every four frames (bit 2 of frameCount), so each arrow bobs one
        // pixel outward.
        int d = this.frameCount >> 2 & 1;
        g.drawString(label, 120, 42, 17);
        g.drawImage(this.arrowImage, 30 - d, 42, 20);
        ImageLoader.drawTransformed(g, this.arrowImage, 210 + d, 42, 2, 24);
    }

    /** The canvas's text box on a panel of the same rectangle. */
    private void drawText(Graphics g, short[] rect) {
        // Only the panel is placed from rect; the text box keeps the bounds it was given
        // elsewhere, so those bounds must match for the text to lie on the panel.
        this.drawPanel(g, rect[0], rect[1], rect[2], rect[3], 11566915);
        this.canvas.textBox.color = 16448195;
        this.canvas.textBox.draw(g);
    }

    private void drawScene0(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16448195);
        g.drawString("加载中", 120, 140, 17);
        g.drawRect(40, 165, 160, 8);
        // The bar fills in eleven steps and stays full from frameCount 11 on; for example, frame 4
        // fills 160 * 4 / 11 = 58 px.
        g.fillRect(40, 165, 160 * Math.min(this.frameCount, 11) / 11, 8);
    }

    private void drawScene2(Graphics g) {
        this.drawScreen(g, "阵营", "", "返回");
        // CAMPS has one character per camp, picked by cursor 0..3.
        this.drawPager(g, CAMPS.substring(this.cursor, this.cursor + 1));
        this.drawText(g, this.campTextRect);
    }

    private void drawScene3(Graphics g) {
        this.drawScreen(g, "帮助", "", "返回");
        // The page is shown 1-based, as 1/2 or 2/2.
        this.drawPager(g, this.helpPage + 1 + "/2");
        this.drawText(g, this.helpTextRect);
    }

    /** 战斗暂停菜单 */
    private void drawScene4(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        this.drawPanel(g, 50, 95, 140, 125, 11566915);
        for (int i = 0; i < 4; i++) {
            // Rows are 26 px apart from y 110; the cursor picks the highlighted row.
            this.drawItem(g, PAUSE[i], 120, 110 + i * 26, i == this.cursor);
        }
    }

    /** 设置：雾效距离 近/远，阴影、雾效、伤害数字 关/开，音乐 关/1-5 */
    private void drawScene5(Graphics g) {
        this.drawScreen(g, "设置", "", "返回");
        for (int i = 0; i < 5; i++) {
            // Row 3 shows musicVolume, since its settings byte holds only on/off.
            int value = i == 3 ? this.musicVolume : this.settings[i];
            // The word table 关开近远 holds off/on, then near/far. Row 0 adds 2 so that its 0/1 picks
            // near or far; for example, setting 1 gives index 3.
            int word = i == 0 ? value + 2 : value;
            // Volumes 1..5 show as a digit; volume 0 falls through to index 0, the off word.
            String text = i == 3 && value > 0 ? String.valueOf(value) : "关开近远".substring(word, word + 1);
            this.drawItem(g, OPTIONS[i] + "  < " + text + " >", 120, 70 + i * 36, i == this.cursor);
        }
    }

    /** The yes/no prompt of scenes 6 and 7. */
    private void drawConfirm(Graphics g, String question) {
        this.drawScreen(g, "提示", "是", "否");
        this.drawPanel(g, 30, 120, 180, 80, 11566915);
        g.setColor(16448195);
        g.drawString(question, 120, 135, 17);
        g.drawString("是", 70, 170, 20);
        g.drawString("否", 170, 170, 24);
        // The mirrored arrow is right-anchored just left of the chosen answer: at 68 for 是 (drawn
        // from 70), or left of 否 (right-anchored at 170) by that word's width. Vertically it is
        // centred on the text line.
        ImageLoader.drawTransformed(g, this.arrowImage, this.cursor == 0 ? 68 : 168 - this.font.stringWidth("否"),
                170 + (this.font.getHeight() - this.arrowImage.getHeight() >> 1), 2, 24);
    }

    /** 武将介绍：4/6 换阵营，2/8 换武将 */
    private void drawScene8(Graphics g) {
        // Camp 3 has only two slots, so id runs up to 10 here.
        int id = this.campIndex * 3 + this.heroSlot;
        this.drawScreen(g, "武将", "", "返回");
        this.drawPager(g, CAMPS.substring(this.campIndex, this.campIndex + 1));
        g.drawImage(this.heroImages[id], 120, 120, 3);
        g.drawString(heroNames[id], 120, 150, 17);
        this.drawText(g, this.heroTextRect);
    }

    /** 武器介绍：每页五件 */
    private void drawScene9(Graphics g) {
        this.drawScreen(g, "武器", "", "返回");
        // Page count is ceil(lines / 5), computed as (n + 4) / 5; for example, 12 weapons give 3
        // pages.
        this.drawPager(g, this.listPage + 1 + "/" + (this.weaponLines.length + 4) / 5);
        for (int i = 0; i < 5 && this.listPage * 5 + i < this.weaponLines.length; i++) {
            this.drawItem(g, title(this.weaponLines[this.listPage * 5 + i]), 120, 70 + i * 25, i == this.listIndex);
        }
        this.drawText(g, this.weaponTextRect);
    }

    /** 主菜单：从右侧滑入；没有战役存档时不显示继续游戏 */
    private void drawScene16(Graphics g) {
        this.drawScreen(g, "主菜单", "确定", "");
        // Items start 34 * 40 px right of centre and slide 40 px a frame until frameCount reaches
        // 34; at frame 30, for example, x is 120 + 160 = 280.
        int x = 120 + Math.max(0, 34 - this.frameCount) * 40;
        int y = 44;
        for (int i = 0; i < 12; i++) {
            // Without a campaign record, item 1 (continue) is left out and later items move up a
            // row; updateScene16 skips the same item with its cursor.
            if (i != 1 || BattleState.saveData[7] != 0) {
                this.drawItem(g, MENU[i], x, y, i == this.cursor);
                y += 22;
            }
        }
    }

    /** 成就：两列十二项，已获得的为亮色，下方是选中项的条件 */
    private void drawScene24(Graphics g) {
        this.drawScreen(g, "成就 " + this.achievements + "/12", "", "返回");
        for (int i = 0; i < 12; i++) {
            // Two columns 100 px apart and six rows 24 px apart: i & 1 is the column and i >> 1
            // the row.
            int x = 20 + (i & 1) * 100;
            int y = 48 + (i >> 1) * 24;
            if (i == this.cursor) {
                this.drawPanel(g, x, y - 2, 100, this.font.getHeight() + 4, 8536595);
            }
            g.setColor(BattleState.saveData[26 + i] != 0 ? 16448195 : 8421504);
            g.drawString(title(this.achievementTexts[i]), x + 50, y, 17);
        }
        String text = this.achievementTexts[this.cursor];
        g.setColor(16448195);
        // The condition is the part of the selected line after '：'.
        g.drawString(text.substring(text.indexOf('：') + 1), 120, 196, 17);
        this.drawText(g, this.achievementTextRect);
    }

    /** 加载：第 10 帧时画布做一次性初始化，完成后进入音乐询问 */
    void updateScene0() {
        this.frameCount++;
        // Only the first frame loads the arrow used by the pagers and prompts, then raises
        // loadingReady.
        if (this.frameCount == 1) {
            this.arrowImage = ImageLoader.load("jt");
            this.loadingReady = true;
        }
        // Waits until the canvas has built formationPanel, then moves on to the music prompt,
        // scene 7.
        if (this.canvas.formationPanel != null) {
            GameCanvas.switchScene(7, false);
        }
    }

    /** 阵营介绍 */
    void updateScene2() {
        this.frameCount++;
        // Either 2 or 4 goes back a camp, and either 8 or 6 goes forward.
        int s = step(4 | 16, 256 | 64);
        if (s != 0) {
            this.cursor = wrap(this.cursor, s, 4);
            // zyjs.txt has one line per camp, so cursor picks the text.
            this.showLine("zyjs", this.cursor);
            KeyState.clear();
        }
        back(16);
    }

    /** 帮助：4/6 翻页 */
    void updateHelp() {
        int s = step(16, 64);
        if (s != 0) {
            // With two pages, either key flips to the other page.
            this.helpPage = wrap(this.helpPage, s, 2);
            // enterScene(3) loads page frameCount; without force lastScenes[2] still says where help was opened from
            this.frameCount = this.helpPage;
            GameCanvas.switchScene(3, false);
        }
        // Goes back to the scene help was opened from.
        back(GameCanvas.lastScenes[2]);
    }

    /** 战斗暂停菜单：继续、设置、帮助、离开 */
    void updateScene4() {
        // 2/8 move over the four pause items.
        int s = step(4, 256);
        if (s != 0) {
            this.cursor = wrap(this.cursor, s, 4);
            KeyState.clear();
        } else if (confirmed()) {
            if (this.cursor == 0) {
                // Item 0 goes back to the battle, scene 30.
                GameCanvas.switchScene(30, false);
            } else if (this.cursor == 3) {
                // the main loop starts the menu music in scene 16
                this.canvas.soundPlayer.stop();
                // end clears battleStep and the bought items before the menu shows.
                this.canvas.battleField.end(16);
            } else {
                // Cursor 1 opens settings (5) and cursor 2 opens help (3).
                this.openShared(this.cursor == 1 ? 5 : 3);
            }
        }
        // The right soft key also returns to the battle.
        back(30);
    }

    /** 设置：2/8 选项，4/6 修改，返回时保存 */
    void updateScene5() {
        this.frameCount++;
        int move = step(4, 256);
        int change = step(16, 64);
        if (move != 0) {
            // 2/8 move over the five rows, wrapping around.
            this.cursor = wrap(this.cursor, move, 5);
            KeyState.clear();
        } else if (change != 0) {
            if (this.cursor == 3) {
                // Volume cycles 0..5; for example, 5 plus one wraps to 0, and 0 minus one gives 5.
                this.musicVolume = wrap(this.musicVolume, change, 6);
                // Keeps settings[3] as the on/off copy of the volume.
                this.settings[3] = (byte) (this.musicVolume > 0 ? 1 : 0);
                // the main loop starts /m_0.mid again at the new volume while musicVolume is not 0
                this.canvas.soundPlayer.stop();
            } else {
                // Every other row toggles its 0/1 byte.
                this.settings[this.cursor] ^= 1;
            }
            KeyState.clear();
        } else if (KeyState.isDown(8192)) {
            // Settings are saved only when the right soft key leaves the screen.
            this.saveAchievements();
            // Goes back to lastScenes[2], the scene openShared came from.
            GameCanvas.switchScene(GameCanvas.lastScenes[2], false);
        }
    }

    /** 退出确认 */
    void updateScene6() {
        int yes = this.answer();
        if (yes > 0) {
            // Yes leaves the game through canvas.game; no goes back to the main menu.
            this.canvas.game.exit();
        } else if (yes == 0) {
            GameCanvas.switchScene(16, false);
        }
    }

    /** 是否开启音乐 */
    void updateScene7() {
        int yes = this.answer();
        if (yes >= 0) {
            // The answer doubles as the setting: yes turns music on at volume 2, and no leaves it
            // off at volume 0.
            this.settings[3] = (byte) yes;
            this.musicVolume = yes * 2;
            // the main loop starts /m_0.mid again while musicVolume is not 0
            this.canvas.soundPlayer.stop();
            this.saveAchievements();
            // Either answer goes on to scene 35, the opening cut-scene.
            GameCanvas.switchScene(35, false);
        }
    }

    /** 武将介绍 */
    void updateScene8() {
        this.frameCount++;
        int tab = step(16, 64);
        int slot = step(4, 256);
        if (tab != 0 || slot != 0) {
            this.campIndex = wrap(this.campIndex, tab, 4);
            // A camp change resets the slot to 0; a slot move wraps over two slots in camp 3 and
            // three in the others.
            this.heroSlot = tab != 0 ? 0 : wrap(this.heroSlot, slot, this.campIndex == 3 ? 2 : 3);
            // js.txt has one line per hero, indexed by campIndex * 3 + heroSlot.
            this.showLine("js", this.campIndex * 3 + this.heroSlot);
            KeyState.clear();
        }
        back(16);
    }

    /** 武器介绍：2/8 选武器，4/6 翻页 */
    void updateScene9() {
        this.frameCount++;
        int page = step(16, 64);
        int move = step(4, 256);
        if (page != 0 || move != 0) {
            // A page turn wraps over the page count and resets the row to 0. A row move wraps only
            // over the rows the page really has; for example, page 3 of 12 lines has 2 rows.
            this.listPage = wrap(this.listPage, page, (this.weaponLines.length + 4) / 5);
            this.listIndex = page != 0 ? 0 : wrap(this.listIndex, move, Math.min(5, this.weaponLines.length - this.listPage * 5));
            // The selected weapon's whole line, name and description, goes into the text box.
            this.canvas.textBox.setText(this.weaponLines[this.listPage * 5 + this.listIndex].toCharArray());
            KeyState.clear();
        }
        back(16);
    }

    /**
     * Hero select (the canvas draws it): 4/6 camp, 2/8 hero, confirm picks an unlocked hero. Popups:
     * 1 locked (closes itself), 2 buy the hero, 3 not enough coins: buy some?, 4 the coin offers.
     */
    void updateHeroSelect() {
        GameCanvas c = this.canvas;
        int[] save = BattleState.saveData;
        // heroId is taken before any change this frame, so a purchase below pays for the hero that
        // was shown when the key went down.
        int heroId = camp * 3 + c.heroIndex;
        int tab = step(16, 64);
        int move = step(4, 256);
        boolean ok = confirmed();
        boolean cancel = KeyState.isDown(8192);
        // Nothing happens, and no keys are cleared, until one of the four inputs is down.
        if (tab == 0 && move == 0 && !ok && !cancel) {
            return;
        }
        KeyState.clear();
        // Cancel closes any popup; with no popup open it leaves for the main menu.
        if (cancel) {
            if (this.popupState == 0) {
                GameCanvas.switchScene(16, false);
            }
            this.popupState = 0;
        } else if (this.popupState == 0) {
            if (tab != 0 || move != 0) {
                camp = wrap(camp, tab, 4);
                c.heroIndex = tab != 0 ? 0 : wrap(c.heroIndex, move, camp == 3 ? 2 : 3);
                // Changing camp or slot reloads the sprites for the newly shown hero.
                c.loadSprites();
            } else if (camp == 0 ? c.heroIndex == 0 || save[6] != 0 : save[9 + heroId] == 1) {
                // saveData[5] remembers the chosen hero, which free battle and 虎牢关 also use.
                save[5] = heroId;
                GameCanvas.switchScene(12, false);
            } else {
                // Camp 0 heroes cannot be bought (popup 1). Other heroes open the buy popup with
                // answer 0 preselected.
                this.popupState = camp == 0 ? 1 : 2;
                this.popupTimer = 0;
                c.priceChoice = 0;
            }
        } else if (this.popupState == 4 && move != 0) {
            this.coinOption ^= 1;
        } else if (this.popupState == 4 && ok) {
            this.popupState = 0;
            // Confirming closes the popup and opens the pay dialog: type 2 for offer 0, type 4 for
            // offer 1.
            c.payDialog.open(this.coinOption == 0 ? 2 : 4);
        } else if (this.popupState > 1 && tab != 0) {
            c.priceChoice ^= 1;
        } else if (this.popupState > 1 && ok) {
            // priceChoice 1 is the no answer and closes the popup.
            if (c.priceChoice == 1) {
                this.popupState = 0;
            } else if (this.popupState == 3) {
                this.popupState = 4;
                this.coinOption = 0;
            } else if (save[0] >= this.heroPrices[heroId - 3]) {
                save[0] -= this.heroPrices[heroId - 3];
                save[9 + heroId] = 1;
                this.popupState = 0;
                // achievement 8: a hero bought
                save[34] = 1;
                this.saveAchievements();
            } else {
                // With too few coins, popup 2 becomes popup 3, which offers to buy coins.
                this.popupState = 3;
                c.priceChoice = 0;
            }
        }
    }

    /** 战役记录：确定重新开始战役（进入 15 时画布把关数归零），返回选将 */
    void updateScene12() {
        if (this.frameCount++ == 0) {
            // Reads the camp's record once, on the first frame; drawScene12 shows it from
            // saveCache.
            this.saveCache = SaveManager.read(SaveManager.records[camp]);
        }
        if (confirmed()) {
            GameCanvas.switchScene(15, false);
        }
        // Back goes to hero select, scene 10.
        back(10);
    }

    /** 关卡：第 2 关起未激活时先弹出激活（取消时画布回主菜单） */
    void updateScene15() {
        this.frameCount++;
        // From round index 2 on, an unactivated game opens activation pay type 1 once; flags[7]
        // keeps it from reopening every frame.
        if (this.canvas.battleRound >= 2 && BattleState.saveData[1] == 0 && BattleState.flags[7] == 0) {
            BattleState.flags[7] = 1;
            this.canvas.payDialog.open(1);
        } else if (confirmed()) {
            GameCanvas.switchScene(17, false);
        }
        back(16);
    }

    /** 主菜单：2/8 移动（没有战役存档时跳过继续游戏），确认进入所选项 */
    void updateScene16() {
        // Stops at 34, where drawScene16's slide-in ends.
        if (this.frameCount < 34) {
            this.frameCount++;
        }
        int s = step(4, 256);
        if (s != 0) {
            // Steps again past item 1 while there is no campaign record; for example, moving down
            // from 0 lands on 2.
            do {
                this.cursor = wrap(this.cursor, s, 12);
            } while (this.cursor == 1 && BattleState.saveData[7] == 0);
            KeyState.clear();
        } else if (confirmed()) {
            int scene = MENU_SCENES[this.cursor];
            // Every confirm recomputes both modes; free battle is on only for the item that leads
            // to 19.
            this.freeBattle = scene == 19;
            this.challengeMode = false;
            if (scene == 11) {
                // saveData[7] holds camp + 1 of the saved campaign, so the record index is that
                // value minus 1.
                int[] record = SaveManager.read(SaveManager.records[BattleState.saveData[7] - 1]);
                // '#' in this scene may have deleted the store
                if (record == null) {
                    return;
                }
                // The saved record restores the camp, the round and the hero slot.
                camp = BattleState.saveData[7] - 1;
                this.canvas.battleRound = record[0];
                this.canvas.heroIndex = record[1];
                // 未激活时，第 2 关起先到关卡画面请求激活
                if (record[0] >= 2 && BattleState.saveData[1] == 0) {
                    scene = 15;
                }
            }
            // -1 (the score item) switches no scene; it sets the canvas mode instead.
            if (scene < 0) {
                this.canvas.mode = this.canvas.modeScoreScreen;
                this.canvas.scoreScreen.state = 0;
                KeyState.clear();
            } else if (scene == 3 || scene == 5) {
                this.openShared(scene);
            } else {
                GameCanvas.switchScene(scene, false);
            }
        }
    }

    /**
     * Items before battle: 2/8 over the four items and 开始; 5 buys the item (BattleState.buffs) with
     * coins; 5 on 开始 or a soft key goes on to 25.
     */
    void updateScene17() {
        if (this.frameCount++ == 0) {
            // On the first frame, loads the four item lines and icons and clears the message.
            this.itemLines = this.lines("wpjs");
            this.itemImages = new Image[4];
            for (int i = 0; i < 4; i++) {
                this.itemImages[i] = ImageLoader.load("dj_" + (i + 1));
            }
            this.text = null;
        }
        int s = step(4, 256);
        // i keeps the row from before any move, for the buy branch.
        int i = this.cursor;
        if (s != 0) {
            this.cursor = wrap(i, s, 5);
            if (this.cursor < 4) {
                // Row 4 is 开始 and has no description line.
                this.canvas.textBox.setText(this.itemLines[this.cursor].toCharArray());
            }
            this.text = null;
            KeyState.clear();
        } else if (KeyState.isDown(32) && i < 4) {
            // The message reports an item already bought or too few coins; null lets the purchase
            // go ahead. For example, 250 coins buy item 0 (200) but not item 2 (300).
            this.text = BattleState.buffs[i] != 0 ? "已购买" : BattleState.saveData[0] < ITEM_PRICES[i] ? "金币不足" : null;
            if (this.text == null) {
                BattleState.saveData[0] -= ITEM_PRICES[i];
                BattleState.buffs[i] = 1;
                this.saveAchievements();
            }
            KeyState.clear();
        } else if (KeyState.isDown(32 | 4096 | 8192)) {
            GameCanvas.switchScene(25, false);
        }
    }

    /** 自由对战：方向键选对手（武将 0-11，四列三行） */
    void updateScene19() {
        if (this.frameCount++ == 0) {
            // Loads the twelve portraits on the first frame.
            for (int i = 0; i < 12; i++) {
                this.heroImages[i] = ImageLoader.load("h_" + i);
            }
        }
        // 4/6 move one place and 2/8 a whole row of four; wrapping over 12 runs past row ends. For
        // example, 11 moving right goes to 0, and 1 moving up goes to 9.
        int s = step(16, 64) + 4 * step(4, 256);
        if (s != 0) {
            this.cursor = wrap(this.cursor, s, 12);
            KeyState.clear();
        } else if (confirmed()) {
            // The chosen opponent id goes to the right-hand fighter.
            this.canvas.rightHero.heroId = this.cursor;
            this.startFight();
        }
        back(16);
    }

    /** 虎牢关：确定开始挑战 */
    void updateScene20() {
        this.frameCount++;
        if (confirmed()) {
            this.challengeMode = true;
            this.startFight();
        }
        back(16);
    }

    /** 载入（提示由画布选好） */
    void updateScene21() {
        // Holds the loading screen until frameCount reaches 15, then goes to formation, scene 11.
        if (++this.frameCount == 15) {
            GameCanvas.switchScene(11, false);
        }
    }

    /**
     * Victory of a campaign round: coins and score, the next round saved as the camp's record.
     * BattleState.end has already reset battleStep and the items.
     */
    void updateScene22() {
        int[] save = BattleState.saveData;
        // Rewards are paid once, on the first frame. round is the new round index after the
        // increment; for example, finishing index 1 makes round 2, paying 400 coins and 2000
        // score.
        if (this.frameCount++ == 0) {
            int round = ++this.canvas.battleRound;
            // the next round's level, whose totals scene 27 shows
            this.canvas.leftHero.loadStats(this.canvas.leftHero.heroId);
            save[0] += 200 * round;
            save[2] += 1000 * round;
            this.canvas.scoreValue = save[2];
            // The camp's record stores {next round, hero slot}, which the continue item and scene
            // 12 read back.
            SaveManager.write(new int[]{round, this.canvas.heroIndex}, SaveManager.records[camp]);
            // Marks this camp's campaign as the one to continue.
            save[7] = camp + 1;
            // achievement 0: a round won
            save[26] = 1;
            this.saveAchievements();
        }
        if (confirmed()) {
            GameCanvas.switchScene(27, false);
        }
    }

    /** 战败 */
    void updateScene23() {
        this.frameCount++;
        if (confirmed()) {
            GameCanvas.switchScene(28, false);
        }
    }

    /** 成就：方向键移动选中项 */
    void updateAchievements() {
        this.frameCount++;
        // 4/6 move one cell and 2/8 a row of two cells.
        int s = step(16, 64) + 2 * step(4, 256);
        if (s != 0) {
            this.cursor = wrap(this.cursor, s, 12);
            KeyState.clear();
        }
        back(16);
    }

    /** 出战：确定进入阵型（画布重建战斗：前两个场景是 17） */
    void updateScene25() {
        this.frameCount++;
        if (confirmed()) {
            GameCanvas.switchScene(11, false);
        }
    }

    /** 行军：小兵从左跑过屏幕 */
    void updateScene26() {
        this.frameCount++;
        this.runnerX += 14;
        // Cycles the four cells 0..3.
        this.runnerFrame = this.runnerFrame + 1 & 3;
        // Starting from x 0, the runner passes 240 after 18 frames (252); confirm cuts the run
        // short.
        if (this.runnerX > 240 || confirmed()) {
            GameCanvas.switchScene(38, false);
        }
    }

    /** 升级：逐字显示新的属性 */
    void updateScene27() {
        this.frameCount++;
        this.textProgress++;
        if (confirmed()) {
            GameCanvas.switchScene(26, false);
        }
    }

    /** 淡出到主菜单 */
    void updateScene28() {
        this.frameCount++;
        // Starting from 0, the fade ends on the ninth frame, at 18.
        this.fadeLevel += 2;
        if (this.fadeLevel > 16) {
            GameCanvas.switchScene(16, false);
        }
    }

    /** 结局：战役结束，清除存档标记；魏国通关开启魏国其他武将 */
    void updateScene37() {
        if (this.frameCount++ == 0) {
            // jieju.txt has one ending line per camp.
            this.text = this.lines("jieju")[camp];
            // Clearing saveData[7] hides the continue item.
            BattleState.saveData[7] = 0;
            if (camp == 0) {
                BattleState.saveData[6] = 1;
            }
            // achievements 1..4: the camp's campaign ended
            BattleState.saveData[27 + camp] = 1;
            this.saveAchievements();
        }
        if (confirmed()) {
            GameCanvas.switchScene(28, false);
        }
    }

    // ---- campaign ----
    /** 道具价格（金币），下标同 wpjs.txt 的行 */
    private static final short[] ITEM_PRICES = {200, 200, 300, 300};
    /** wpjs.txt 的各行（道具名：说明） */
    private String[] itemLines;
    /** 场景 17 的购买提示，场景 37 的结局 */
    private String text;
    /** 行军小兵：四帧，每帧 30x40 */
    private Image runnerImage;

    /** 获得 cj.txt 第 line 行的成就并存档 */
    void unlock(int line) {
        // Saves only when the slot was still 0, so a repeated unlock causes no write.
        if (BattleState.saveData[26 + line] == 0) {
            BattleState.saveData[26 + line] = 1;
            this.saveAchievements();
        }
    }

    /** Free battle and 虎牢关: the player fights with the hero last chosen (saveData[5]); 21 loads. */
    private void startFight() {
        int id = BattleState.saveData[5];
        // Camp and slot are rebuilt from the hero id; for example, id 7 gives camp 2, slot 1.
        camp = id / 3;
        this.canvas.heroIndex = id % 3;
        // These modes always start at round index 0.
        this.canvas.battleRound = 0;
        GameCanvas.switchScene(21, false);
    }

    /** A titled screen with lines on a panel; only the first shown characters appear (typing). */
    private void drawLines(Graphics g, String title, String right, String[] lines, int shown) {
        this.drawScreen(g, title, "确定", right);
        this.drawPanel(g, 30, 100, 180, 20 + lines.length * 26, 11566915);
        for (int i = 0; i < lines.length; i++) {
            // n is the part of line i still covered by shown, and shown is spent line by line. For
            // example, shown 10 over lines of 5 and 6 characters draws 5, then 5.
            int n = Math.max(0, Math.min(shown, lines[i].length()));
            g.drawSubstring(lines[i], 0, n, 50, 112 + i * 26, 20);
            shown -= n;
        }
    }

    /** A titled screen with the canvas's text box at stageTextRect; a null text keeps the box's text. */
    private void drawTextScreen(Graphics g, String title, String left, String right, String text) {
        this.drawScreen(g, title, left, right);
        if (text != null) {
            short[] r = this.stageTextRect;
            // While text is not null, the box bounds and text are set again on every draw.
            this.canvas.textBox.setBounds(r[0], r[1], r[2], r[3], 0);
            this.canvas.textBox.setText(text.toCharArray());
        }
        this.drawText(g, this.stageTextRect);
    }

    private void drawScene12(Graphics g) {
        int[] record = this.saveCache;
        // record[0] is the next round index: above 6 means every round is done; otherwise it is
        // shown 1-based.
        this.drawLines(g, "战役", "返回", new String[]{CAMPS.substring(camp, camp + 1) + " " + heroNames[camp * 3 + this.canvas.heroIndex],
                record == null ? "尚无战役记录" : record[0] > 6 ? "战役已通关" : "已到第" + (record[0] + 1) + "关",
                "确定重新开始战役"}, 99);
    }

    /** 关卡名与画布放进文本框的阵营介绍 */
    private void drawScene15(Graphics g) {
        int round = this.canvas.battleRound;
        // null keeps the camp text the canvas put in the box.
        this.drawTextScreen(g, "第" + (round + 1) + "关 " + this.canvas.formationPanel.stageNames[round], "确定", "返回", null);
    }

    /** 道具：图标、名称、价格（已购的标出），下方是选中道具的说明 */
    private void drawScene17(Graphics g) {
        this.drawScreen(g, "道具", "开始", "跳过");
        g.drawString("金币 " + BattleState.saveData[0], 120, 42, 17);
        for (int i = 0; i < 5; i++) {
            int y = 64 + i * 26;
            this.drawItem(g, i < 4 ? title(this.itemLines[i]) : "开始", 120, y, i == this.cursor);
            if (i < 4) {
                g.drawImage(this.itemImages[i], 40, y + 7, 3);
                // The price column is right-aligned at 210; a bought item shows its mark instead
                // of the price.
                g.drawString(BattleState.buffs[i] != 0 ? "已购" : String.valueOf(ITEM_PRICES[i]), 210, y, 24);
            }
        }
        if (this.text != null) {
            g.drawString(this.text, 120, 188, 17);
        }
        this.drawText(g, this.itemTextRect);
    }

    /** 自由对战：我方武将与十二名对手 */
    private void drawScene19(Graphics g) {
        this.drawScreen(g, "自由对战", "确定", "返回");
        // saveData[5] is the player's own hero.
        g.drawString("我方：" + heroNames[BattleState.saveData[5]], 120, 42, 17);
        for (int i = 0; i < 12; i++) {
            // Four columns of 50 px (i & 3) and three rows of 70 px (i >> 2), matching
            // updateScene19's moves of 1 and 4.
            int x = 45 + (i & 3) * 50;
            int y = 90 + (i >> 2) * 70;
            if (i == this.cursor) {
                this.drawPanel(g, x - 24, y - 24, 48, 66, 8536595);
            }
            g.drawImage(this.heroImages[i], x, y, 3);
            g.drawString(heroNames[i], x, y + 22, 17);
        }
    }

    private void drawScene20(Graphics g) {
        this.drawTextScreen(g, "虎牢关", "确定", "返回",
                "十二员大将在关前轮番出战，最后迎战吕布。最佳纪录：已败" + BattleState.saveData[4] + "人");
    }

    private void drawScene22(Graphics g) {
        int round = this.canvas.battleRound;
        // battleRound was already incremented by updateScene22, so these figures match the coins
        // and score paid there.
        this.drawLines(g, "胜利", "", new String[]{"获得金币 " + 200 * round, "获得积分 " + 1000 * round}, 99);
    }

    private void drawScene25(Graphics g) {
        int round = this.canvas.battleRound;
        // The round is shown 1-based and names the stage at that index.
        this.drawLines(g, "出战", "", new String[]{heroNames[camp * 3 + this.canvas.heroIndex] + " 准备出战",
                "第" + (round + 1) + "关 " + this.canvas.formationPanel.stageNames[round]}, 99);
        g.drawImage(this.heroImage, 120, 75, 3);
    }

    /** 行军：下一关的关名，小兵跑过 */
    private void drawScene26(Graphics g) {
        int round = this.canvas.battleRound;
        // The runner sheet loads on first draw; drawScene38 sets it to null to release it.
        if (this.runnerImage == null) {
            this.runnerImage = ImageLoader.load("xj");
        }
        this.drawScreen(g, "行军", "", "");
        // A round index above 6 means the campaign is over.
        g.drawString(round > 6 ? "凯旋" : "前往" + this.canvas.formationPanel.stageNames[round], 120, 100, 17);
        // Draws the 30 px wide cell runnerFrame at runnerX, y 200, with no transform.
        g.drawRegion(this.runnerImage, this.runnerFrame * 30, 0, 30, 40, 0, this.runnerX, 200, 20);
    }

    /** 升级：下一关的等级（HeroUnit.loadStats）和画布算好的属性（字节值，按无符号显示） */
    private void drawScene27(Graphics g) {
        // textProgress drives the typing; the level shown is the new round index + 1.
        this.drawLines(g, "升级", "", new String[]{"等级 " + (this.canvas.battleRound + 1), "武力 " + (this.forceTotal & 255),
                "智力 " + (this.wisdomTotal & 255), "统率 " + (this.commandTotal & 255)}, this.textProgress);
    }

    /** 百叶窗式淡出 */
    private void drawScene28(Graphics g) {
        g.setColor(0);
        // Stripes every 16 px, each fadeLevel tall, close the screen like blinds.
        for (int y = 0; y < 320; y += 16) {
            g.fillRect(0, y, 240, this.fadeLevel);
        }
    }

    /**
     * Loading between rounds. The canvas's loop has no update for scene 38, so its timer, the image
     * release and the switch (next round 15, or the ending 37 after the last round) run here.
     */
    private void drawScene38(Graphics g) {
        if (this.frameCount++ == 0) {
            // The first frame releases the scene images and the runner sheet.
            this.canvas.clearSceneImages(38);
            this.runnerImage = null;
        }
        this.drawTextScreen(g, "载入中", "", "", this.tip);
        if (this.frameCount == 15) {
            // A round index above 6 leads to the ending, scene 37; otherwise the next round starts
            // at scene 15.
            GameCanvas.switchScene(this.canvas.battleRound > 6 ? 37 : 15, false);
        }
    }
}
