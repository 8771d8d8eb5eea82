import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu's animation: phase 0 the entry, 4 the exit, 1 and 2 the menu with entry 1 or
 * 2 highlighted. No art exists: a placeholder panel grows in 0, shrinks in 4 and holds two boxes
 * side by side, the phase's one filled.
 */
public class Animator {

    public int mode;
    public int phase;
    private int frame;
    private int steppedPhase = -1;

    /**
     * Shows the next frame of the phase, and is true once its last frame, the fourth, is shown. A
     * new phase starts at frame 0.
     */
    public boolean step() {
        if (phase != steppedPhase) {
            steppedPhase = phase;
            frame = 0;
        } else if (frame < 3) {
            ++frame;
        }
        return frame == 3;
    }

    // Draws the current frame centred on x, y into SaveManager.screenGraphics.
    public void paint(int x, int y) {
        Graphics g = SaveManager.screenGraphics;
        // The panel's size in quarters. A phase not yet stepped shows as its frame 0 would begin.
        int quarters = 4;
        if (phase == 0 || phase == 4) {
            int shown = phase == steppedPhase ? frame + 1 : 0;
            quarters = phase == 0 ? shown : 4 - shown;
        }

        int w = 40 * quarters;
        int h = 25 * quarters;
        g.setColor(0);
        g.fillRect(x - w / 2, y - h / 2, w, h);
        g.setColor(8421504);
        g.drawRect(x - w / 2, y - h / 2, w, h);
        if (phase == 1 || phase == 2) {
            for (int i = 0; i < 2; ++i) {
                if (phase == i + 1) {
                    g.fillRect(x - 70 + i * 80, y - 30, 60, 60);
                } else {
                    g.drawRect(x - 70 + i * 80, y - 30, 60, 60);
                }
            }
        }
    }

    // Clears the screen behind the menu.
    public static void paintBackdrop(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }
}
