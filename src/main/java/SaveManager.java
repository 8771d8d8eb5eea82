import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game state, the current game and its two save slots. Slot i is record i + 1 of a
 * RecordStore and holds the stats, the flags, the skill levels and the learned skills.
 */
public final class SaveManager {

    public static Player player;
    public static Graphics screenGraphics;
    public static byte[] flags;
    public static boolean[] slotUsed = new boolean[2];
    public static byte gameState;
    public static byte previousState;
    public static boolean showHelp;
    private static byte[][] slotData = new byte[2][];
    private static int currentSlot;

    public static void setGameState(byte state) {
        previousState = gameState;
        gameState = state;
    }

    public static void resetGame() {
        player = new Player();
        SkillSet.levels = new byte[4];
        SkillSet.learned = new boolean[4];
        flags = new byte[64];
        GameMenu.setPlayer(player);
    }

    // After a load: the loaded player plays on.
    public static void resumeGame() {
        GameMenu.setPlayer(player);
        setGameState((byte)4);
    }

    public static boolean save(String store, int record) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < player.stats.length; ++i) {
                out.writeInt(player.stats[i]);
            }
            out.write(flags);
            for (int i = 0; i < 4; ++i) {
                out.writeByte(SkillSet.levels[i]);
                out.writeBoolean(SkillSet.learned[i]);
            }

            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(store, true);
            // Both slots' records exist, so that each slot keeps its record number.
            while (rs.getNumRecords() < 2) {
                rs.addRecord(new byte[0], 0, 0);
            }
            rs.setRecord(record, data, 0, data.length);
            rs.closeRecordStore();
            slotData[record - 1] = data;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Restores the game of a record. False, with the game unchanged, on any failure: no store, an
     * empty record or one that does not read whole.
     */
    public static boolean load(String store, int record) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            byte[] data = rs.getRecord(record);
            rs.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            Player loaded = new Player();
            for (int i = 0; i < loaded.stats.length; ++i) {
                loaded.stats[i] = in.readInt();
            }
            byte[] loadedFlags = new byte[flags.length];
            in.readFully(loadedFlags);
            byte[] levels = new byte[4];
            boolean[] learned = new boolean[4];
            for (int i = 0; i < 4; ++i) {
                levels[i] = in.readByte();
                learned[i] = in.readBoolean();
            }

            player = loaded;
            flags = loadedFlags;
            SkillSet.levels = levels;
            SkillSet.learned = learned;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Reads both slots' records; no store yet means no slot holds a game.
    public static void loadSlotInfo() {
        slotData = new byte[2][];
        try {
            RecordStore rs = RecordStore.openRecordStore("XY1_RMS_GAME", false);
            for (int i = 0; i < 2 && i < rs.getNumRecords(); ++i) {
                slotData[i] = rs.getRecord(i + 1);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void setCurrentSlot(int record) {
        currentSlot = record;
    }

    // A slot is used when its record holds a game.
    public static void refreshSlotInfo() {
        for (int i = 0; i < 2; ++i) {
            slotUsed[i] = slotData[i] != null && slotData[i].length > 0;
        }
    }

    // The game world is not part of this code: a plain fill stands for it.
    public static void paintGame(Graphics g) {
        g.setColor(3166256);
        g.fillRect(0, 0, 240, 320);
        GameMenu.paintStatus(g);
        GameMenu.drawButtons(g, 131584);
    }
}
