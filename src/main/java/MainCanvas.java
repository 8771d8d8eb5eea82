import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen. Every frame is drawn into a 240x320 off-screen image, whose Graphics is
 * SaveManager.screenGraphics; run ticks the game about every 80 ms and paint copies the image.
 */
public class MainCanvas extends Canvas implements Runnable {

    private static String[] mainLabels = new String[]{"开始游戏", "读取存档"};
    private static String helpText = "方向键：选择\n确定键、左软键：确认\n右软键、清除键：取消\n\n游戏中：\n左软键：菜单\n右软键：返回菜单\n1键：保存\n3键：技能";
    private Image screen;
    private int mainIndex;

    public MainCanvas() {
        setFullScreenMode(true);
        screen = Image.createImage(240, 320);
        SaveManager.screenGraphics = screen.getGraphics();
        GameMenu.loadImages();
        SaveManager.resetGame();
        SaveManager.setGameState((byte)2);
    }

    public void run() {
        while (true) {
            tick();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * One tick: the keys that came are read, an open dialog takes all input, else the game state
     * updates; then the state is drawn, the dialog on top.
     */
    void tick() {
        Graphics g = SaveManager.screenGraphics;
        Input.startTick();
        if (GameMenu.open) {
            GameMenu.handleInput();
        } else if (SaveManager.gameState == 2) {
            updateMainMenu();
        } else if (SaveManager.gameState == 3) {
            GameMenu.updateState();
        } else if (SaveManager.gameState == 4) {
            updateGame();
        }

        if (SaveManager.gameState == 2) {
            paintMainMenu(g);
        } else if (SaveManager.gameState == 3) {
            GameMenu.paintState(g);
        } else if (SaveManager.gameState == 4) {
            SaveManager.paintGame(g);
        }

        if (GameMenu.open) {
            GameMenu.paintDialog(g);
        }
    }

    private void updateMainMenu() {
        if (SaveManager.showHelp) {
            // Confirm or cancel closes the help page.
            if (Input.isPressed(20480 | 8192 | 32768)) {
                SaveManager.showHelp = false;
            }
        } else if (Input.isPressed(1 | 2)) {
            mainIndex ^= 1;
        } else if (Input.isPressed(20480)) {
            if (mainIndex == 0) {
                SaveManager.resetGame();
                SaveManager.setGameState((byte)4);
            } else {
                SaveManager.setGameState((byte)3);
                GameMenu.setState(13);
            }
            Input.clear();
        }
    }

    // In play, the left softkey opens the in-game menu, the right one the return menu, key 1 the
    // save screen and key 3 the skill grid.
    private void updateGame() {
        int next = -1;
        if (Input.isPressed(4096)) {
            next = 14;
        } else if (Input.isPressed(8192)) {
            next = 15;
        } else if (Input.isPressed(16)) {
            next = 111;
        } else if (Input.isPressed(32)) {
            next = 6;
        }

        if (next >= 0) {
            SaveManager.setGameState((byte)3);
            GameMenu.setState(next);
        }
    }

    private void paintMainMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        GameMenu.drawFrame(g, 0, 0, 240, 320, 0);
        g.setColor(16777215);
        if (SaveManager.showHelp) {
            TextRenderer.drawTextBox(g, helpText, 0, 12, 12, 216, 296, 20);
            return;
        }

        int height = g.getFont().getHeight();
        for (int i = 0; i < mainLabels.length; ++i) {
            int colour = mainIndex == i ? 16711680 : 16777215;
            TextRenderer.drawShadowedString(g, mainLabels[i], 120, 140 + height * 2 * i, 17, colour, 4211247);
        }

        g.setColor(16777215);
        g.drawString("确定", 20, 300, 20);
    }

    protected void paint(Graphics g) {
        g.drawImage(screen, 0, 0, 20);
    }

    protected void keyPressed(int keyCode) {
        Input.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        Input.keyReleased(keyCode);
    }
}
