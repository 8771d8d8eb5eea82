import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.Test;

public class SaveTest {

    private int[] stats;

    @Before
    public void newGame() {
        stats = Emu.newGame();
    }

    private static RecordStore store() throws Exception {
        return RecordStore.openRecordStore("XY1_RMS_GAME", true);
    }

    // Both slots' records empty, but for record 2's data.
    private static void setSlots(byte[] data) throws Exception {
        RecordStore store = store();
        while (store.getNumRecords() < 2) {
            store.addRecord(new byte[0], 0, 0);
        }
        store.setRecord(1, new byte[0], 0, 0);
        store.setRecord(2, data, 0, data.length);
    }

    // The chosen slot's record takes the game; 保存成功 shows in play and closes by itself.
    @Test
    public void saveWritesChosenSlotAndReturnsToPlay() throws Exception {
        setSlots(new byte[0]);
        Emu.press(Emu.KEY1);
        assertEquals(111, GameMenu.state);
        Emu.press(Emu.RIGHT, Emu.FIRE);
        assertEquals(4, SaveManager.gameState);
        assertTrue(store().getRecord(2).length > 0);
        assertNull(store().getRecord(1));
        assertTrue(GameMenu.open);
        Emu.ticks(21);
        assertTrue(GameMenu.open);
        Emu.ticks(1);
        assertFalse(GameMenu.open);
    }

    // A saved game, changed afterwards, comes back from its slot on the main menu.
    @Test
    public void loadFromMainMenuRestoresSavedGame() {
        stats[8] = 5;
        SkillSet.levelUp((byte)2);
        SaveManager.flags[7] = 3;
        Emu.press(Emu.KEY1, Emu.FIRE);
        Emu.ticks(22);
        stats[8] = 9;
        SkillSet.levelUp((byte)3);

        Emu.press(Emu.SOFT2, Emu.DOWN, Emu.DOWN, Emu.FIRE, Emu.FIRE);
        assertEquals(2, SaveManager.gameState);
        Emu.press(Emu.DOWN, Emu.FIRE);
        assertEquals(13, GameMenu.state);
        Emu.press(Emu.FIRE);
        assertEquals(4, SaveManager.gameState);
        assertEquals(5, SaveManager.player.stats[8]);
        assertTrue(SkillSet.isLearned(2));
        assertFalse(SkillSet.isLearned(3));
        assertEquals(3, SaveManager.flags[7]);
    }

    @Test
    public void saveBlockedAndEmptyOrUnreadableSlotsLeaveGameAlone() throws Exception {
        setSlots(new byte[]{1, 2, 3});

        // flags[60] blocks saving: nothing is written, and cancel goes back to play.
        SaveManager.flags[60] = 1;
        Emu.press(Emu.KEY1, Emu.FIRE);
        assertNull(store().getRecord(1));
        assertEquals(3, SaveManager.gameState);
        Emu.ticks(22);
        assertFalse(GameMenu.open);
        Emu.press(Emu.SOFT2, Emu.SOFT2);
        assertEquals(4, SaveManager.gameState);

        // An empty slot: 没有有效存档 on the main menu, closing by itself.
        Emu.press(Emu.SOFT2, Emu.DOWN, Emu.DOWN, Emu.FIRE, Emu.FIRE);
        Player player = SaveManager.player;
        Emu.press(Emu.DOWN, Emu.FIRE, Emu.FIRE);
        assertEquals(2, SaveManager.gameState);
        assertTrue(GameMenu.open);
        Emu.ticks(22);
        assertFalse(GameMenu.open);

        // An unreadable record: 存档读取错误！, the game unchanged; cancel goes back to the main menu.
        Emu.press(Emu.FIRE, Emu.RIGHT, Emu.FIRE);
        assertEquals(3, SaveManager.gameState);
        assertTrue(GameMenu.open);
        assertSame(player, SaveManager.player);
        Emu.ticks(5);
        Emu.press(Emu.SOFT1, Emu.SOFT2, Emu.SOFT2);
        assertEquals(2, SaveManager.gameState);
    }

    // 返回游戏 or cancel, 帮助 and 返回主菜单, whose question the right softkey only dismisses.
    @Test
    public void returnMenuGoesBackToGameHelpOrResetMainMenu() {
        Emu.press(Emu.SOFT2);
        assertEquals(15, GameMenu.state);
        Emu.press(Emu.FIRE);
        assertEquals(4, SaveManager.gameState);
        Emu.press(Emu.SOFT2, Emu.SOFT2);
        assertEquals(4, SaveManager.gameState);

        Emu.press(Emu.SOFT2, Emu.DOWN, Emu.FIRE);
        assertEquals(2, SaveManager.gameState);
        assertTrue(SaveManager.showHelp);
        Emu.press(Emu.SOFT2);
        assertFalse(SaveManager.showHelp);
        Emu.press(Emu.FIRE);

        stats = SaveManager.player.stats;
        stats[8] = 9;
        Emu.press(Emu.SOFT2, Emu.DOWN, Emu.DOWN, Emu.FIRE, Emu.SOFT2);
        assertEquals(3, SaveManager.gameState);
        assertEquals(9, SaveManager.player.stats[8]);
        Emu.press(Emu.FIRE, Emu.FIRE);
        assertEquals(2, SaveManager.gameState);
        assertEquals(1, SaveManager.player.stats[8]);
    }
}
