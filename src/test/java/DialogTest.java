import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class DialogTest {

    // The box grows before it takes input; only a labelled softkey closes it.
    @Test
    public void dialogGrowsBeforeInputAndClosesWithLabelledSoftkey() {
        Emu.newGame();
        Emu.press(Emu.SOFT1);
        Emu.ticks(3);
        Emu.press(Emu.RIGHT, Emu.FIRE, Emu.FIRE);
        assertTrue(GameMenu.open);
        Emu.press(Emu.SOFT1, Emu.SOFT1, Emu.SOFT1, Emu.SOFT1, Emu.SOFT1);
        assertTrue(GameMenu.open);
        Emu.press(Emu.SOFT2);
        assertTrue(GameMenu.open);
        Emu.press(Emu.SOFT1);
        assertFalse(GameMenu.open);
    }

    private static int scrollOffset() throws Exception {
        Field field = GameMenu.class.getDeclaredField("scrollOffset");
        field.setAccessible(true);
        return field.getInt(null);
    }

    // A text of four lines in a box that shows one scrolls a line at a time, within its ends.
    @Test
    public void tallDialogTextScrollsLineByLineWithinItsEnds() throws Exception {
        Emu.start();
        Method show = GameMenu.class.getDeclaredMethod("showDialog", String.class, String.class, String.class, int.class);
        show.setAccessible(true);
        show.invoke(null, "一\n二\n三\n四", "确定", "", 0);
        Emu.ticks(6);
        int step = Config.lineHeight + 2;
        Emu.press(Emu.UP);
        assertEquals(0, scrollOffset());
        Emu.press(Emu.DOWN);
        assertEquals(-step, scrollOffset());
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN);
        // Down stops at the first step that brings the last line into the box's visible height.
        int bottom = scrollOffset();
        int visible = Config.lineHeight * 3 + 3 - 22;
        assertTrue(4 * step + bottom <= visible && 4 * step + bottom + step > visible);
        Emu.press(Emu.UP);
        assertEquals(bottom + step, scrollOffset());
        Emu.press(Emu.SOFT1);
        assertFalse(GameMenu.open);
    }

    // The height handleInput scrolls by: wrapped lines, Config.lineHeight + 2 apart, clipped to the box.
    @Test
    public void textBoxWrapsIntoWidthAndDrawsOnlyInsideBox() {
        Emu.start();
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        int w = 3 * Font.getDefaultFont().charWidth('中');
        assertEquals(3 * (Config.lineHeight + 2), TextRenderer.drawTextBox(g, "中中中中中中中", 0, 10, 10, w, 20, 20));
        assertEquals(2 * (Config.lineHeight + 2), TextRenderer.drawTextBox(g, "中\n中", 0, 10, 100, w, 20, 20));
        int[] pixels = new int[240 * 70];
        image.getRGB(pixels, 0, 240, 0, 30, 240, 70);
        for (int i = 0; i < 240 * 70; ++i) {
            assertEquals(0, pixels[i] & 16777215);
        }
    }
}
