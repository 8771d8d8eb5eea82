import javax.microedition.lcdui.Image;

/**
 * Test helper: MicroEmulator's device, brought up once per JVM, and a MainCanvas whose ticks the
 * test runs itself. Keys are the emulator's key codes.
 */
final class Emu {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, KEY1 = 49, KEY3 = 51;

    static MainCanvas canvas;

    // A started program: a new game on the main menu, with no dialog left open.
    static MainCanvas start() {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320"});
        }
        canvas = new MainCanvas();
        for (int i = 0; i < 40 && GameMenu.open; ++i) {
            press(SOFT1);
        }
        return canvas;
    }

    // Presses and releases the keys, one tick each.
    static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            canvas.keyPressed(keyCode);
            canvas.keyReleased(keyCode);
            canvas.tick();
        }
    }

    static void ticks(int n) {
        for (int i = 0; i < n; ++i) {
            canvas.tick();
        }
    }

    // A started program, then 开始游戏: a new game in play; its stats.
    static int[] newGame() {
        start();
        press(FIRE);
        return SaveManager.player.stats;
    }

    // The screen as MainCanvas.paint shows it.
    static int[] screen() {
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    static int pixel(int[] screen, int x, int y) {
        return screen[y * 240 + x] & 16777215;
    }
}
