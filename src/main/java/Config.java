import javax.microedition.lcdui.Font;

/**
 * Metrics of the default font, which every screen draws with.
 */
public final class Config {

    public static short lineHeight = (short) Font.getDefaultFont().getHeight();
}
