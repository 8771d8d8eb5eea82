/*
 * Checks the skill-point screen and the skill grid by pressing keys through Emu, from a fresh game
 * in each test. The skill-point screen spends from stats[10] and the grid from stats[38], while
 * SkillSet holds learned skills and levels. Each refused action raises an alert that closeAlert
 * dismisses before the next step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class SkillTest {

    private int[] stats;

    @Before
    public void newGame() {
        stats = Emu.newGame();
    }

    // In play: the in-game menu, its second entry.
    private void openSkillPoints() {
        Emu.press(Emu.SOFT1);
        // Three ticks pass before the menu gets keys.
        Emu.ticks(3);
        Emu.press(Emu.RIGHT, Emu.FIRE);
        assertEquals(24, GameMenu.state);
    }

    private void closeAlert() {
        assertTrue(GameMenu.open);
        // Waits five ticks before SOFT1 dismisses the alert.
        Emu.ticks(5);
        Emu.press(Emu.SOFT1);
        assertFalse(GameMenu.open);
        // The next tick ends the alert.
        Emu.ticks(1);
    }

    // One point a press, 1, 2, 3... a tick while held; the level rises and keeps the excess.
    @Test
    public void skillPointsRaiseLearnedSkillAndKeepExcess() {
        SkillSet.levelUp((byte)1);
        stats[66] = 10;
        openSkillPoints();
        Emu.press(Emu.DOWN, Emu.FIRE);
        assertEquals(11, stats[66]);
        // One press moves 1 point out of stats[10], from 20 to 19.
        assertEquals(19, stats[10]);

        Emu.canvas.keyPressed(Emu.FIRE);
        Emu.ticks(2);
        // Holding adds 1 and then 2, from 11 to 14; the next tick adds 3 to reach 17.
        assertEquals(14, stats[66]);
        Emu.ticks(1);
        Emu.canvas.keyReleased(Emu.FIRE);
        assertEquals(1, SkillSet.getLevel(1));
        // 17 points raise the level to 1 with 1 left over, and stats[10] fell by 1+2+3 more, from
        // 19 to 13.
        assertEquals(1, stats[66]);
        assertEquals(13, stats[10]);
        closeAlert();

        Emu.press(Emu.SOFT2);
        assertEquals(14, GameMenu.state);
    }

    @Test
    public void skillPointAlertsSpendNothingOrOnlyWhatIsLeft() {
        SkillSet.levelUp((byte)0);
        SkillSet.levels[0] = 3;
        SkillSet.levelUp((byte)1);
        openSkillPoints();
        Emu.press(Emu.FIRE);
        // Skill 0 is at level 3, the top, so nothing is spent.
        assertEquals(0, stats[65]);
        closeAlert();

        Emu.press(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        // Skill 2 is not learned, so nothing is spent.
        assertEquals(0, stats[67]);
        assertEquals(20, stats[10]);
        closeAlert();

        stats[10] = 2;
        Emu.press(Emu.UP);
        Emu.canvas.keyPressed(Emu.FIRE);
        Emu.ticks(2);
        Emu.canvas.keyReleased(Emu.FIRE);
        // Holding asks for 1 and then 2, but only 2 points remain, so 2 are spent and the alert
        // shows.
        assertEquals(2, stats[66]);
        assertEquals(0, stats[10]);
        closeAlert();
    }

    private static int shortcut() throws Exception {
        // Reads the private static shortcutSlot by reflection.
        java.lang.reflect.Field field = GameMenu.class.getDeclaredField("shortcutSlot");
        field.setAccessible(true);
        return field.getInt(null);
    }

    // 升级 learns, then raises, for a point each; 快捷键 needs a learned skill.
    @Test
    public void skillGridLearnsRaisesAndSetsShortcuts() throws Exception {
        Emu.press(Emu.KEY3);
        assertEquals(6, GameMenu.state);
        Emu.press(Emu.FIRE, Emu.FIRE);
        assertTrue(SkillSet.isLearned(0));
        assertEquals(0, SkillSet.getLevel(0));
        Emu.press(Emu.FIRE);
        assertEquals(1, SkillSet.getLevel(0));
        // Learning and raising took one point each, from 3 down to 1.
        assertEquals(1, stats[38]);

        Emu.press(Emu.DOWN, Emu.RIGHT, Emu.FIRE);
        closeAlert();
        Emu.press(Emu.UP, Emu.FIRE, Emu.LEFT);
        // LEFT gives slot 3 and two RIGHTs give slot 1, so the choice wraps round.
        assertEquals(3, shortcut());
        Emu.press(Emu.RIGHT, Emu.RIGHT);
        assertEquals(1, shortcut());
        Emu.press(Emu.SOFT2, Emu.SOFT2, Emu.SOFT2);
        assertEquals(14, GameMenu.state);
    }

    @Test
    public void skillGridRefusesWithoutPointsAndAtTopLevel() {
        Emu.press(Emu.KEY3, Emu.FIRE);
        stats[38] = 0;
        Emu.press(Emu.FIRE);
        assertFalse(SkillSet.isLearned(0));
        closeAlert();

        stats[38] = 1;
        SkillSet.levelUp((byte)0);
        SkillSet.levels[0] = 3;
        // At level 3 the raise is refused and the point is kept.
        Emu.press(Emu.FIRE);
        assertEquals(1, stats[38]);
        assertEquals(3, SkillSet.getLevel(0));
        closeAlert();
        Emu.press(Emu.SOFT2, Emu.SOFT2);
    }
}
