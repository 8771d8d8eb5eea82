import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fills, strings with a shadow or a border, wrapped text boxes, and the images of the jar.
 */
public final class TextRenderer {

    public static void fillRect(Graphics g, short[] rect, int rgb) {
        g.setColor(rgb);
        g.fillRect(rect[0], rect[1], rect[2], rect[3]);
    }

    // The alpha of argb is kept: an RGB image with alpha of that colour is drawn over the rect.
    public static void fillTranslucentRect(Graphics g, short[] rect, int argb) {
        int[] pixels = new int[rect[2] * rect[3]];
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = argb;
        }
        g.drawImage(Image.createRGBImage(pixels, rect[2], rect[3], true), rect[0], rect[1], 20);
    }

    public static void drawShadowedString(Graphics g, String text, int x, int y, int anchor, int colour, int shadow) {
        g.setColor(shadow);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }

    public static void drawBorderedString(Graphics g, String text, int x, int y, int anchor, int colour, int border) {
        g.setColor(border);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }

    public static int drawTextBox(Graphics g, String text, int scroll, int x, int y, int w, int h, int anchor) {
        return drawTextBoxOutlined(g, text, scroll, x, y, w, h, anchor, g.getColor(), -1);
    }

    /**
     * Wraps text into the width w, breaking also at '\n', and draws the lines Config.lineHeight + 2
     * apart from y + scroll, clipped to the box; HCENTER or RIGHT in the anchor places each line
     * in the box. An outline of -1 draws plain text. Returns the height of all lines.
     */
    public static int drawTextBoxOutlined(Graphics g, String text, int scroll, int x, int y, int w, int h, int anchor, int colour, int outline) {
        Font font = g.getFont();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, w, h);
        int lineX = (anchor & 1) != 0 ? x + w / 2 : (anchor & 8) != 0 ? x + w : x;
        int lineAnchor = (anchor & 13) | 16;
        int lines = 0;
        int start = 0;
        int width = 0;
        for (int i = 0; i <= text.length(); ++i) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            int charWidth = c == '\n' ? 0 : font.charWidth(c);
            if (c == '\n' || (width + charWidth > w && i > start)) {
                int lineY = y + scroll + lines++ * (Config.lineHeight + 2);
                if (outline == -1) {
                    g.setColor(colour);
                    g.drawString(text.substring(start, i), lineX, lineY, lineAnchor);
                } else {
                    drawBorderedString(g, text.substring(start, i), lineX, lineY, lineAnchor, colour, outline);
                }
                start = c == '\n' ? i + 1 : i;
                width = 0;
            }
            width += charWidth;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return lines * (Config.lineHeight + 2);
    }

    // A translucent dark layer over the whole screen.
    public static void drawOverlay(Graphics g, int type) {
        fillTranslucentRect(g, new short[]{0, 0, 240, 320}, -2147483648);
    }

    // The PNG /name.png of the jar; null when it cannot be read.
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }
}
