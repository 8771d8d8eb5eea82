import javax.microedition.lcdui.Graphics;

/**
 * The UI layout and its elements. The UI art is missing, so each element is drawn as a plain
 * placeholder of its rect.
 */
public final class SpriteUtil {

    /**
     * {x, y, w, h} of each element, by layer: 2 the softkey buttons and the yes/no box, 3 the HUD,
     * 7 the property screen, 8 the skill screen. Elements no screen uses are empty.
     */
    private static final short[][][] LAYOUT = new short[][][]{
        null,
        null,
        {
            {188, 298, 48, 20}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 294, 240, 26}, {0, 0, 0, 0},
            {188, 298, 48, 20}, {0, 0, 0, 0}, {0, 0, 0, 0}, {4, 298, 48, 20}, {0, 0, 0, 0},
            {20, 100, 200, 120}, {0, 0, 0, 0}, {20, 100, 200, 120}
        },
        {
            {0, 0, 0, 0}, {2, 2, 54, 54}, {0, 0, 240, 60}, {0, 0, 0, 0}, {0, 0, 0, 0},
            {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {58, 50, 178, 6}, {0, 0, 0, 0},
            {94, 6, 100, 8}, {94, 20, 100, 8}, {58, 4, 30, 18}, {198, 4, 40, 18}, {94, 34, 100, 8}
        },
        null,
        null,
        null,
        {
            {0, 0, 240, 320}, {4, 4, 232, 312}, {8, 8, 224, 24},
            {12, 40, 80, 24}, {12, 74, 80, 24}, {12, 108, 80, 24}, {12, 142, 80, 24},
            {12, 176, 80, 24}, {12, 210, 80, 24}, {12, 244, 80, 24}, {12, 278, 80, 24},
            {100, 40, 128, 24}, {100, 74, 128, 24}, {100, 108, 128, 24}, {100, 142, 128, 24},
            {100, 176, 128, 24}, {100, 210, 128, 24}, {100, 244, 128, 24}, {100, 278, 128, 24},
            {102, 43, 124, 18}, {102, 77, 124, 18}, {102, 111, 124, 18}, {102, 145, 124, 18},
            {102, 179, 124, 18}, {102, 213, 124, 18}, {102, 247, 124, 18}, {102, 281, 124, 18}
        },
        {
            {0, 0, 0, 0}, {4, 4, 232, 312},
            {8, 40, 224, 56}, {8, 104, 224, 56}, {8, 168, 224, 56}, {8, 232, 224, 56},
            {14, 46, 20, 20}, {14, 70, 20, 20}, {44, 80, 180, 10},
            {14, 110, 20, 20}, {14, 134, 20, 20}, {44, 144, 180, 10},
            {14, 174, 20, 20}, {14, 198, 20, 20}, {44, 208, 180, 10},
            {14, 238, 20, 20}, {14, 262, 20, 20}, {44, 272, 180, 10},
            {44, 46, 40, 18}, {120, 46, 100, 18}, {44, 110, 40, 18}, {120, 110, 100, 18},
            {44, 174, 40, 18}, {120, 174, 100, 18}, {44, 238, 40, 18}, {120, 238, 100, 18},
            {150, 294, 80, 18}
        }
    };

    // A copy: callers change what they get.
    public static short[] getRect(int layer, int element) {
        short[] rect = LAYOUT[layer][element];
        return new short[]{rect[0], rect[1], rect[2], rect[3]};
    }

    public static void drawElement(Graphics g, int layer, int element) {
        drawOutline(g, LAYOUT[layer][element], 8421504);
    }

    public static void drawElementNormal(Graphics g, int layer, int element) {
        drawElement(g, layer, element);
    }

    public static void drawElementSelected(Graphics g, int layer, int element) {
        drawOutline(g, LAYOUT[layer][element], 16777215);
    }

    // Only the first width pixels show; the caller resets the clip.
    public static void drawElementClipped(Graphics g, int layer, int element, int width, int unused) {
        fillClipped(g, LAYOUT[layer][element], width, 12632256);
    }

    // The full bar's look, clipped as drawElementClipped.
    public static void drawElementFull(Graphics g, int layer, int element, int width, int unused) {
        fillClipped(g, LAYOUT[layer][element], width, 16777215);
    }

    // align 1 puts the text at the rect's left, 2 in its centre, 3 at its right.
    public static void drawLabel(Graphics g, String text, short[] rect, int align, int anchor) {
        int width = g.getFont().stringWidth(text);
        int x = rect[0];
        if (align == 2) {
            x += rect[2] - width >> 1;
        } else if (align == 3) {
            x += rect[2] - width;
        }
        g.setColor(16777215);
        g.drawString(text, x, rect[1], anchor);
    }

    // Sprite 4000 is the dialog's scroll arrow: a small plain marker centred on x, y.
    public static void drawSprite(Graphics g, int id, int x, int y) {
        g.setColor(16777215);
        g.fillRect(x - 3, y - 3, 6, 6);
    }

    private static void fillClipped(Graphics g, short[] rect, int width, int colour) {
        g.setClip(rect[0], rect[1], width, rect[3]);
        TextRenderer.fillRect(g, rect, colour);
    }

    private static void drawOutline(Graphics g, short[] rect, int colour) {
        g.setColor(colour);
        g.drawRect(rect[0], rect[1], rect[2] - 1, rect[3] - 1);
    }
}
