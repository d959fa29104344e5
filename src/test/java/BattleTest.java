/*
 * Drives the game through key codes with GameRunner. fight walks from the main menu to a free
 * battle; each test then sets hero fields directly to force a case, presses keys, and waits on
 * scene numbers or on battle and dialog states. The polling helpers give up after a fixed number
 * of 50 ms sleeps and let the assertion report the state reached. aLostFightAsksToRevive calls
 * fight twice on the same canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The fight: the pre-battle dialog, walking and attacks, skills, the pause menu and the revive prompt. */
public class BattleTest {
    @Test
    public void attacksWinTheFightAgainstAFoeThatClosesIn() throws Exception {
        GameCanvas canvas = fight();
        HeroUnit hero = canvas.leftHero;
        FoeUnit foe = canvas.rightHero;
        GameRunner.press(-3);
        // matrix[3] is the coordinate these checks read as horizontal position: pressing -3 lowers
        // the hero's below -15, and the foe's falls below 15 as it comes near.
        assertTrue("4 walks left", hero.matrix[3] < -15);
        assertTrue("the foe walks toward the hero", foe.matrix[3] < 15);
        // Anger starts at zero so that the later check counts only what hitting added.
        hero.vitals[1] = 0;
        int hp = foe.vitals[0];
        // At most 30 presses; the loop stops as soon as the foe's hp changes, for instance once it
        // walks into reach.
        for (int i = 0; i < 30 && foe.vitals[0] == hp; i++) {
            GameRunner.press(-5);
        }
        assertTrue("an attack in reach hurts the foe", foe.vitals[0] < hp);
        // A held key may land a second blow in the next slot.
        assertEquals("a hit writes a damage number", hp - foe.vitals[0], foe.damageNumbers[0] + foe.damageNumbers[5], 0);
        // The trailing 0 is the float tolerance; index 4 is read as the blow's kind.
        assertEquals("kind 0: a blow", 0, foe.damageNumbers[4], 0);
        assertTrue(foe.damageTimers[0] > 0);
        assertTrue("hitting raises anger", hero.vitals[1] >= 10);
        // One hp left makes the next landed blow end the fight.
        foe.vitals[0] = 1;
        for (int i = 0; i < 30 && foe.vitals[0] > 0; i++) {
            GameRunner.press(-5);
        }
        assertEquals("a beaten foe is marked -1", -1, foe.vitals[0]);
        assertEquals(3, canvas.battleField.state);
        assertTrue("a won free battle ends on the main menu", GameRunner.waitScene(16, 5000));
    }

    @Test
    public void skillsWarnWhenNotReadyAndThePauseMenuLeaves() throws Exception {
        GameCanvas canvas = fight();
        HeroUnit hero = canvas.leftHero;
        FoeUnit foe = canvas.rightHero;
        BattleState battle = canvas.battleField;
        // Keep the foe away so that its blows do not interrupt the keys.
        foe.matrix[3] = 150;
        hero.vitals[1] = 0;
        // With zero anger, # only warns and the battle state stays 0.
        GameRunner.press(35);
        assertTrue("# without anger warns", canvas.angerLow);
        assertEquals(0, battle.state);
        int hp = foe.vitals[0];
        GameRunner.press(42);
        // Either the skill's state 1 is caught, or the skill has already ended and hurt the foe
        // before the check.
        assertTrue("* opens the skill", battle.state == 1 || foe.vitals[0] < hp);
        // Casting sets the cooldown to its maximum, so a second * right after it warns.
        assertEquals(hero.cooldownMax, hero.skillCooldown);
        waitFighting(battle);
        assertTrue("the skill hurts the foe", foe.vitals[0] < hp);
        GameRunner.press(42);
        assertTrue("* while cooling warns", canvas.skillNotReady);
        assertEquals(0, battle.state);
        hero.vitals[1] = 100;
        GameRunner.press(35);
        assertEquals("# costs anger", 100 - hero.angerCost, hero.vitals[1]);
        assertEquals(25, battle.castAction);
        waitFighting(battle);

        // Pause menu tour: -7 pauses to scene 4, select continues to 30, -2 then select opens
        // settings 5, -7 returns to 4, and -1 then select leaves to 16.
        GameRunner.press(-7);
        assertTrue("right soft pauses", GameRunner.waitScene(4, 2000));
        // Hidden (a call comes in) and resumed with right soft, the pause menu starts track m_6.
        canvas.hideNotify();
        GameRunner.press(-7);
        assertEquals("/m_6.mid", canvas.soundPlayer.current);
        GameRunner.press(-5);
        assertTrue("continue", GameRunner.waitScene(30, 2000));
        GameRunner.press(-7);
        assertTrue(GameRunner.waitScene(4, 2000));
        GameRunner.press(-2);
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(5, 2000));
        GameRunner.press(-7);
        assertTrue("settings return to the pause menu", GameRunner.waitScene(4, 2000));
        GameRunner.press(-1);
        GameRunner.press(-5);
        assertTrue("leave", GameRunner.waitScene(16, 5000));
    }

    @Test
    public void aLostFightAsksToRevive() throws Exception {
        GameCanvas canvas = fight();
        lose(canvas);
        GameRunner.press(-5);
        // The revive prompt starts on 是 (choice 0), so select opens the pay dialog with pay type
        // 3.
        assertEquals("是 opens the revive purchase", canvas.modePayDialog, canvas.mode);
        MenuController dialog = canvas.payDialog;
        assertEquals(3, dialog.payType);
        // With sending refused, the dialog thread ends in state 2, and right soft then gives up
        // the revive.
        GameRunner.press(-6);
        waitState(dialog, 2);
        GameRunner.press(-7);
        assertTrue("a cancelled revive is a defeat", GameRunner.waitScene(23, 3000));
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(16, 10000));

        fight();
        lose(canvas);
        GameRunner.press(-5);
        // Sending is allowed only around this confirm, and finally turns it off again even if
        // waitState fails, so the other tests still see refused sends.
        Connection.allowSending(true);
        try {
            GameRunner.press(-6);
            waitState(dialog, 1);
        } finally {
            Connection.allowSending(false);
        }
        // Left soft after state 1 closes the dialog and resumes the same fight.
        GameRunner.press(-6);
        assertEquals("paid: back to the fight", canvas.modeGame, canvas.mode);
        assertTrue("with full hp", canvas.leftHero.vitals[0] > canvas.leftHero.maxHp / 2);
        assertEquals(0, canvas.battleField.state);
        lose(canvas);
        // -4 moves the prompt to 否, choice 1.
        GameRunner.press(-4);
        assertEquals(1, canvas.formationPanel.reviveChoice);
        GameRunner.press(-5);
        assertTrue("否 is a defeat", GameRunner.waitScene(23, 3000));
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(16, 10000));
    }

    /** From the main menu to a free battle against hero 0: 19, 21, 11, the dialog 33 and the fight 30. */
    private static GameCanvas fight() throws Exception {
        GameCanvas canvas = GameRunner.toMenu();
        // -2 moves the main menu down to the entry whose select leads to scene 19.
        GameRunner.press(-2);
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(19, 5000));
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(11, 15000));
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(33, 5000));
        assertTrue("the dialog starts the fight", GameRunner.waitScene(30, 15000));
        return canvas;
    }

    /** Leaves the hero one hp and waits for the foe's blow to end the fight on the revive prompt. */
    private static void lose(GameCanvas canvas) throws InterruptedException {
        canvas.leftHero.vitals[0] = 1;
        // Up to 300 sleeps of 50 ms, 15 s in all, for the foe's blow to bring state 4.
        for (int i = 0; i < 300 && canvas.battleField.state != 4; i++) {
            Thread.sleep(50);
        }
        assertEquals("lost: the revive prompt", 4, canvas.battleField.state);
        assertEquals(0, canvas.formationPanel.reviveChoice);
    }

    private static void waitState(MenuController dialog, int state) throws InterruptedException {
        // Up to 50 sleeps of 50 ms, 2.5 s in all, for the send thread to finish.
        for (int i = 0; i < 50 && dialog.state != state; i++) {
            Thread.sleep(50);
        }
        assertEquals("2: the stand-in refuses; 1: sent", state, dialog.state);
    }

    private static void waitFighting(BattleState battle) throws InterruptedException {
        // Up to 100 sleeps of 50 ms, 5 s in all, for the battle to return to state 0.
        for (int i = 0; i < 100 && battle.state != 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, battle.state);
    }
}
