/*
 * Starts GameMIDlet in a headless emulator with in-memory record stores at 240×320. It then checks
 * through the display, with real waits, that the game opens on the main menu with its first entry
 * in red and that fire starts a new game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

// The MIDlet starts as the emulator runs it, with its own thread, and takes the device's keys.
public class StartTest {

    @Test
    public void midletOpensOnMainMenuAndStartsNewGame() throws Exception {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet"});
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Polls up to 50 times, 100 ms apart, for the canvas to appear.
        for (int i = 0; i < 50 && !(display.getCurrent() instanceof MainCanvas); ++i) {
            Thread.sleep(100);
        }
        assertTrue(display.getCurrent() instanceof MainCanvas);
        assertEquals(2, SaveManager.gameState);

        // 开始游戏, the first entry, is drawn in red.
        Thread.sleep(300);
        Image image = Image.createImage(240, 320);
        display.paint(image.getGraphics());
        int[] row = new int[240 * 20];
        image.getRGB(row, 0, 240, 0, 140, 240, 20);
        boolean red = false;
        for (int i = 0; i < row.length; ++i) {
            // Needs red above 200 with green under 32: the low 16 bits, green×256+blue, stay below
            // 8192 only then.
            red |= (row[i] >> 16 & 255) > 200 && (row[i] & 65535) < 8192;
        }
        assertTrue(red);

        SaveManager.player.stats[8] = 7;
        display.keyPressed(-5);
        display.keyReleased(-5);
        for (int i = 0; i < 50 && SaveManager.gameState != 4; ++i) {
            Thread.sleep(100);
        }
        assertEquals(4, SaveManager.gameState);
        // stats[8], set to 7, is back to 1, so the new game replaced the player.
        assertEquals(1, SaveManager.player.stats[8]);
    }
}
