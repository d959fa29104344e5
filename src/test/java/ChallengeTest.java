/*
 * Plays a free battle and the 虎牢关 challenge with real key presses. Each test ends a fight by
 * zeroing a hero's vitals[0]. It checks the opponent each mode sets up and what it saves. The
 * challenge's saved win count is read back from the dialog text the next time the challenge opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Free battle and the 虎牢关 challenge: each fights the foe it promises and comes back to the main menu. */
public class ChallengeTest {
    @Test
    public void freeBattleFightsTheChosenOpponent() throws Exception {
        GameCanvas canvas = GameRunner.toMenu();
        // 张飞 was last chosen in hero select
        BattleState.saveData[5] = 4;
        GameRunner.press(-2);
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(19, 5000));
        // right, then down a row: 赵云
        GameRunner.press(-4);
        GameRunner.press(-2);
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(21, 5000));
        assertTrue(GameRunner.waitScene(11, 15000));
        assertTrue(canvas.textPanel.freeBattle);
        // Round -1 marks a fight outside the campaign.
        assertEquals(-1, canvas.battleRound);
        assertEquals(4, canvas.leftHero.heroId);
        assertEquals("the chosen opponent", 5, canvas.rightHero.heroId);
        // The foe's nameIndex counts from 21 into enemyNames.
        assertEquals("the HUD's foe label", "赵云", SkillMenu.enemyNames[canvas.rightHero.nameIndex - 21]);
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(30, 15000));
        canvas.rightHero.vitals[0] = 0;
        // A free-battle win goes straight to the main menu, with no round result scene.
        assertTrue("won: back on the main menu", GameRunner.waitScene(16, 15000));
        assertEquals("切磋武艺 won", 1, BattleState.saveData[32]);
    }

    @Test
    public void challengeSavesItsRecordShownNextTime() throws Exception {
        GameCanvas canvas = GameRunner.toMenu();
        BattleState.saveData[4] = 0;
        openChallenge();
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(11, 15000));
        assertTrue(canvas.formationPanel.passBattle);
        // The challenge starts with foe id 0 and moves to id 1 after a win.
        assertEquals("the first of the twelve", 0, canvas.rightHero.heroId);
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(30, 15000));
        canvas.rightHero.vitals[0] = 0;
        assertTrue("the next foe", GameRunner.waitScene(11, 15000));
        assertEquals(1, canvas.rightHero.heroId);
        // The win count is stored after each win, before the next fight starts.
        assertEquals("record saved", 1, SaveManager.read("game")[4]);
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(30, 15000));
        // lost, no revive: defeat, then the main menu
        canvas.leftHero.vitals[0] = 0;
        // Gives the game loop time to notice the defeat before the keys pick no revive.
        Thread.sleep(500);
        GameRunner.press(-4);
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(23, 5000));
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(16, 15000));
        assertEquals(1, BattleState.saveData[4]);
        openChallenge();
        Thread.sleep(300);
        // paragraphs is private, so reflection reads the text the box is showing.
        Field f = TextBox.class.getDeclaredField("paragraphs");
        f.setAccessible(true);
        String shown = new String(((char[][]) f.get(canvas.textBox))[0]);
        assertTrue(shown, shown.endsWith("已败1人"));
        GameRunner.press(-7);
        assertTrue(GameRunner.waitScene(16, 5000));
    }

    /** From the main menu to 虎牢关 (item 3, 继续游戏 passed over). */
    private static void openChallenge() throws Exception {
        // Two presses down reach item 3, because 继续游戏 is skipped.
        GameRunner.press(-2);
        GameRunner.press(-2);
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(20, 5000));
    }
}
