/*
 * Drives whole campaign rounds through the running game by pressing keys and waiting for scene
 * numbers. It also sets shared state directly: the save array, the camp, the round and hero
 * vitals. The first test plays a round from hero select to the next stage. The others use resume
 * to plant a saved campaign and continue it. They then check continue, the activation prompt of
 * round 2 and the ending after round 6.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The campaign: a round from the record screen to the next stage, continue, activation and the ending. */
public class CampaignTest {
    @Test
    public void roundRunsFromTheRecordToTheNextStage() throws Exception {
        GameCanvas canvas = GameRunner.toMenu();
        // An alias of the game's own save array, so the writes below change live game state.
        int[] save = BattleState.saveData;
        GameData.camp = 0;
        // 1000 coins, so item 0 bought for 200 leaves the 800 checked below.
        save[0] = 1000;
        // saveData[6] set lets 张辽, camp 0's second hero, be picked.
        save[6] = 1;
        // not the first victory: the victory must save by itself
        save[26] = 1;
        // The score before the round; the win must add exactly 1000 to it.
        int score = save[2];
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(10, 5000));
        // -2 is key 8, one hero down.
        GameRunner.press(-2);
        GameRunner.press(-5);
        assertTrue("张辽 picked: the camp's record", GameRunner.waitScene(12, 5000));
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(15, 5000));
        assertEquals(0, canvas.battleRound);
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(17, 5000));
        GameRunner.press(-5);
        assertEquals("item 0 bought with coins", 800, save[0]);
        assertEquals(1, BattleState.buffs[0]);
        // Left soft leaves the shop for scene 25.
        GameRunner.press(-6);
        assertTrue(GameRunner.waitScene(25, 5000));
        GameRunner.press(-5);
        assertTrue("the battle is built", GameRunner.waitScene(11, 15000));
        assertEquals(1, canvas.leftHero.heroId);
        // 八卦阵 adds 10 wisdom
        GameRunner.press(-2);
        GameRunner.press(-5);
        assertEquals(10, canvas.leftHero.wisdomBonus);
        // Three fights make the round. Zeroing the foe's vitals[0] ends each one, and every fight
        // after the first starts again from the formation scene.
        for (int step = 0; step < 3; step++) {
            if (step > 0) {
                assertTrue("next step: formation again", GameRunner.waitScene(11, 15000));
                GameRunner.press(-5);
            }
            assertTrue(GameRunner.waitScene(30, 15000));
            canvas.rightHero.vitals[0] = 0;
        }
        assertTrue("round won", GameRunner.waitScene(22, 15000));
        GameRunner.press(-5);
        // 800 after the shop plus 200 from the win brings the coins back to 1000.
        assertEquals(1000, save[0]);
        assertEquals(score + 1000, save[2]);
        assertEquals("items last one round", 0, BattleState.buffs[0]);
        // The record is {round, hero}, as resume writes it: round 1 next, hero 1 (张辽).
        assertArrayEquals("next round saved", new int[]{1, 1}, SaveManager.read("camp0"));
        int[] stored = SaveManager.read("game");
        assertEquals("coins saved", 1000, stored[0]);
        // saveData[7] holds camp + 1, so camp 0 is stored as 1.
        assertEquals("campaign to continue saved", 1, stored[7]);
        assertTrue(GameRunner.waitScene(27, 5000));
        // 75 + 2 + 10 = 87.
        assertEquals("张辽's wisdom at level 2, with 八卦阵", 75 + 2 + 10, canvas.textPanel.wisdomTotal);
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(26, 5000));
        assertTrue(GameRunner.waitScene(38, 15000));
        assertTrue("next round's stage", GameRunner.waitScene(15, 15000));
        assertEquals(1, canvas.battleRound);
        assertNull("38 freed the hero image", canvas.textPanel.heroImage);
        GameRunner.press(-7);
        assertTrue(GameRunner.waitScene(16, 5000));
    }

    @Test
    public void continueAfterReopeningResumesCampHeroAndRound() throws Exception {
        BattleState.saveData[1] = 1;
        // Camp 1, round 3, hero slot 2, which the asserts below expect to be 赵云, id 5.
        GameCanvas canvas = resume(1, 3, 2);
        assertTrue(GameRunner.waitScene(11, 15000));
        assertEquals(1, GameData.camp);
        assertEquals(3, canvas.battleRound);
        assertEquals("赵云", 5, canvas.leftHero.heroId);
        assertEquals("the round's first foe", 12, canvas.rightHero.heroId);
        assertEquals(4, canvas.leftHero.level);
        // leave through the battle's pause menu
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(30, 15000));
        // Right soft in the fight opens scene 4; key 2 (-1) and fire then lead to the main menu.
        GameRunner.press(-7);
        assertTrue(GameRunner.waitScene(4, 5000));
        GameRunner.press(-1);
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(16, 5000));
    }

    @Test
    public void roundTwoAsksForActivationRefusedThenPaid() throws Exception {
        // Not activated, so reaching round 2 must raise the pay dialog.
        BattleState.saveData[1] = 0;
        GameCanvas canvas = resume(2, 1, 0);
        assertTrue(GameRunner.waitScene(11, 15000));
        winRound(canvas);
        assertTrue(GameRunner.waitScene(15, 15000));
        assertTrue("round 2 asks for activation", waitFor(canvas, 0, true));
        GameRunner.press(-6);
        // Sending is off here, so left soft moves the dialog to its failed state 2.
        assertTrue("the billing refuses", waitFor(canvas, 2, true));
        GameRunner.press(-7);
        assertTrue(GameRunner.waitScene(16, 5000));
        assertEquals(0, BattleState.saveData[1]);

        // The same canvas comes back, because GameRunner starts the MIDlet only once.
        resume(2, 2, 0);
        assertTrue("continue stops on the stage screen", GameRunner.waitScene(15, 15000));
        assertTrue("asked again", waitFor(canvas, 0, true));
        // Lets the emulated SMS connection send. The finally turns it off again so later tests
        // still see a refusal.
        Connection.allowSending(true);
        try {
            GameRunner.press(-6);
            assertTrue(waitFor(canvas, 1, true));
        } finally {
            Connection.allowSending(false);
        }
        // In state 1 a second left soft ends the dialog and saves.
        GameRunner.press(-6);
        assertTrue("saved, back on the stage", waitFor(canvas, 0, false));
        assertEquals(15, GameCanvas.lastScenes[0]);
        assertEquals(1, BattleState.saveData[1]);
        assertEquals("activation saved", 1, SaveManager.read("game")[1]);
        GameRunner.press(-7);
        assertTrue(GameRunner.waitScene(16, 5000));
    }

    @Test
    public void lastRoundEndsTheCampaign() throws Exception {
        BattleState.saveData[1] = 1;
        // Round 6 is the last, so winning it must lead to the ending, scene 37.
        GameCanvas canvas = resume(0, 6, 1);
        assertTrue(GameRunner.waitScene(11, 15000));
        winRound(canvas);
        assertTrue("the ending", GameRunner.waitScene(37, 15000));
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(28, 5000));
        assertEquals("no campaign to continue", 0, SaveManager.read("game")[7]);
        assertEquals("camp 0's heroes unlocked", 1, BattleState.saveData[6]);
        assertEquals("魏武挥鞭 saved", 1, SaveManager.read("game")[27]);
        assertTrue(GameRunner.waitScene(16, 5000));
        GameRunner.press(-2);
        // Key 8 from item 0 lands on 2, because 继续游戏 (item 1) is skipped once no campaign is
        // stored.
        assertEquals("继续游戏 gone", 2, canvas.textPanel.cursor);
        // Back up to item 0 for the tests that follow.
        GameRunner.press(-1);
    }

    /**
     * Saves a campaign of the camp at the round with the hero, forgets it as a restart would, reopens
     * the store ('*' on the main menu) and continues it.
     */
    private static GameCanvas resume(int camp, int round, int hero) throws Exception {
        GameCanvas canvas = GameRunner.toMenu();
        // Written to the store as camp + 1 and then cleared in memory. The continue therefore has
        // to read it back from the store.
        BattleState.saveData[7] = camp + 1;
        SaveManager.write(BattleState.saveData, "game");
        SaveManager.write(new int[]{round, hero}, SaveManager.records[camp]);
        BattleState.saveData[7] = 0;
        // These values are set away from the saved ones, so the asserts prove the continue
        // restored them. 3 - camp never equals camp, and 2 - hero differs except when hero is 1.
        GameData.camp = 3 - camp;
        canvas.battleRound = 0;
        canvas.heroIndex = 2 - hero;
        GameRunner.press(42);
        // The cursor stops on 1 only if the reopened store says a campaign can continue.
        GameRunner.press(-2);
        assertEquals("继续游戏 shows", 1, canvas.textPanel.cursor);
        GameRunner.press(-5);
        return canvas;
    }

    /** Wins the round in one fight (as its last step) and goes through 22, 27, 26 to 38. */
    private static void winRound(GameCanvas canvas) throws Exception {
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(30, 15000));
        // Step 2 makes this fight the last of the round's three, so one win ends the round.
        canvas.battleStep = 2;
        canvas.rightHero.vitals[0] = 0;
        assertTrue(GameRunner.waitScene(22, 15000));
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(27, 5000));
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(26, 5000));
        GameRunner.press(-5);
    }

    /** Waits until the pay dialog is in the state (dialog true) or the game is back in game mode. */
    private static boolean waitFor(GameCanvas canvas, int state, boolean dialog) throws InterruptedException {
        // 100 polls of 50 ms give about five seconds.
        for (int i = 0; i < 100; i++) {
            if (dialog ? canvas.mode == canvas.modePayDialog && canvas.payDialog.state == state : canvas.mode == canvas.modeGame) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
