/*
 * Drives the in-game menu through Emu as a player would, one key per tick, then checks
 * GameMenu.state, SaveManager.gameState and pixels of the screen that MainCanvas.paint shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    // Confirm waits for the entry's four frames; the exit's four frames end in play.
    @Test
    public void inGameMenuWaitsForEntryPicksEntriesAndExitsToPlay() {
        Emu.newGame();
        // FIRE comes on the tick after SOFT1, while the entry still runs, so the menu stays in
        // state 14.
        Emu.press(Emu.SOFT1, Emu.FIRE);
        assertEquals(3, SaveManager.gameState);
        assertEquals(14, GameMenu.state);
        Emu.ticks(3);
        int[] screen = Emu.screen();
        // The first entry's box holds 80, 160 and the second's holds 160, 160; the highlighted box
        // is filled grey, the other only outlined, so its inside stays black.
        assertEquals(8421504, Emu.pixel(screen, 80, 160));
        assertEquals(0, Emu.pixel(screen, 160, 160));

        Emu.press(Emu.RIGHT);
        screen = Emu.screen();
        assertEquals(0, Emu.pixel(screen, 80, 160));
        assertEquals(8421504, Emu.pixel(screen, 160, 160));
        Emu.press(Emu.FIRE);
        assertEquals(24, GameMenu.state);
        Emu.press(Emu.SOFT2);
        Emu.ticks(3);
        Emu.press(Emu.FIRE);
        assertEquals(3, GameMenu.state);

        Emu.press(Emu.SOFT1);
        Emu.ticks(3);
        Emu.press(Emu.SOFT2);
        // The SOFT2 tick shows exit frame 0 and two more ticks show frames 1 and 2; step is true
        // only on the fourth tick, frame 3.
        Emu.ticks(2);
        assertEquals(3, SaveManager.gameState);
        Emu.ticks(1);
        assertEquals(4, SaveManager.gameState);
    }

    // Each stat is drawn inside its own label, no label covering another; a softkey goes back.
    @Test
    public void propertyScreenDrawsEachStatInItsOwnLabel() {
        Emu.newGame();
        Emu.press(Emu.SOFT1);
        Emu.ticks(3);
        Emu.press(Emu.FIRE);
        assertEquals(3, GameMenu.state);
        int[] screen = Emu.screen();
        for (int i = 19; i <= 26; ++i) {
            short[] label = SpriteUtil.getRect(7, i);
            boolean text = false;
            for (int x = label[0]; x < label[0] + label[2]; ++x) {
                for (int y = label[1]; y < label[1] + label[3]; ++y) {
                    // Any pure white pixel inside the rect counts as drawn text.
                    text |= Emu.pixel(screen, x, y) == 16777215;
                }
            }
            assertTrue("label " + i, text);
            for (int j = 19; j < i; ++j) {
                short[] other = SpriteUtil.getRect(7, j);
                // True only when the two rects overlap on both x and y; rects that merely touch at
                // an edge count as apart.
                assertFalse(label[0] < other[0] + other[2] && other[0] < label[0] + label[2] && label[1] < other[1] + other[3] && other[1] < label[1] + label[3]);
            }
        }

        Emu.press(Emu.SOFT2);
        assertEquals(14, GameMenu.state);
    }
}
