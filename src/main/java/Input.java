/**
 * Key state, one bit per key: 1 up, 2 down, 4 left, 8 right, 16 key 1, 32 key 3, 4096 left softkey,
 * 8192 right softkey, 16384 fire, 32768 clear, so 20480 is confirm (left softkey or fire). A key
 * is pressed on the tick after its press came, and held on each later tick while it stays down.
 */
public final class Input {

    private static int pressed, held, down, arrived;

    public static synchronized void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        arrived |= bit;
        down |= bit;
    }

    public static synchronized void keyReleased(int keyCode) {
        int bit = keyBit(keyCode);
        down &= ~bit;
        held &= ~bit;
    }

    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    /**
     * Forgets presses and held keys. A key that is still down counts again only once it is
     * pressed anew.
     */
    public static synchronized void clear() {
        pressed = 0;
        held = 0;
        down = 0;
        arrived = 0;
    }

    /**
     * The start of a tick: the last tick's presses are forgotten, the presses that came since are
     * pressed in this one, and the keys still down from before are held.
     */
    public static synchronized void startTick() {
        held = down & ~arrived;
        pressed = arrived;
        arrived = 0;
    }

    // Arrows give -1..-4, Enter -5, F1 and F2 the softkeys -6 and -7, Backspace -8, digits 48..57.
    private static int keyBit(int keyCode) {
        switch (keyCode) {
            case -1:
                return 1;
            case -2:
                return 2;
            case -3:
                return 4;
            case -4:
                return 8;
            case -5:
                return 16384;
            case -6:
                return 4096;
            case -7:
                return 8192;
            case -8:
                return 32768;
            case 49:
                return 16;
            case 51:
                return 32;
            default:
                return 0;
        }
    }
}
