/*
 * Drives the game through Emu in two checks: how the HUD is drawn after one tick with stats set by
 * hand, and the Input tick cycle. In that cycle a key counts as pressed on the first tick after it
 * goes down, as held on later ticks while down, and as neither after release or clear.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    // The HUD's bars are scaled by their stats, the exp bar too, and the softkey strip shows.
    @Test
    public void playScreenScalesHudBarsByStats() {
        int[] stats = Emu.newGame();
        stats[4] = 50;
        stats[6] = 10;
        stats[55] = stats[56];
        stats[9] = 75;
        // One tick, so the screen is drawn from the stats just set.
        Emu.ticks(1);
        int[] screen = Emu.screen();

        short[] hp = SpriteUtil.getRect(3, 10);
        // Each bar is sampled 2 pixels either side of where its fill should end, with the fill
        // colour to the left and the background to the right. HP should end at half width, MP at a
        // fifth and exp at three quarters.
        assertEquals(12632256, Emu.pixel(screen, hp[0] + hp[2] / 2 - 2, hp[1] + 2));
        assertEquals(3166256, Emu.pixel(screen, hp[0] + hp[2] / 2 + 2, hp[1] + 2));
        short[] mp = SpriteUtil.getRect(3, 11);
        assertEquals(12632256, Emu.pixel(screen, mp[0] + mp[2] / 5 - 2, mp[1] + 2));
        assertEquals(3166256, Emu.pixel(screen, mp[0] + mp[2] / 5 + 2, mp[1] + 2));
        // stats[55] was set equal to stats[56], so this bar is full to its right edge.
        short[] third = SpriteUtil.getRect(3, 14);
        assertEquals(16777215, Emu.pixel(screen, third[0] + third[2] - 2, third[1] + 2));
        short[] exp = SpriteUtil.getRect(3, 8);
        assertEquals(4198144, Emu.pixel(screen, exp[0] + exp[2] * 3 / 4 - 2, exp[1] + 2));
        assertEquals(3166256, Emu.pixel(screen, exp[0] + exp[2] * 3 / 4 + 2, exp[1] + 2));
        short[] strip = SpriteUtil.getRect(2, 3);
        assertNotEquals(3166256, Emu.pixel(screen, strip[0] + strip[2] / 2, strip[1] + strip[3] / 2));
    }

    @Test
    public void inputPressedOnlyOnNextTickHeldWhileDownUntilCleared() {
        Input.keyPressed(-5);
        assertFalse(Input.isPressed(16384));
        Input.startTick();
        // 20480 is 16384 + 4096; the test expects a mask holding the key's bit to report it.
        assertTrue(Input.isPressed(20480));
        assertFalse(Input.isHeld(16384));
        Input.startTick();
        assertFalse(Input.isPressed(16384));
        assertTrue(Input.isHeld(20480));
        // Release takes effect at once, with no tick between.
        Input.keyReleased(-5);
        assertFalse(Input.isHeld(16384));

        // A press and release between two ticks is pressed, never held.
        Input.keyPressed(-6);
        Input.keyReleased(-6);
        Input.startTick();
        assertTrue(Input.isPressed(4096));
        Input.startTick();
        assertFalse(Input.isHeld(4096));

        // After clear, a key still down is neither pressed nor held.
        Input.keyPressed(-1);
        Input.startTick();
        Input.clear();
        Input.startTick();
        assertFalse(Input.isPressed(1));
        assertFalse(Input.isHeld(1));
    }
}
