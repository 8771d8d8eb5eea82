import javax.microedition.lcdui.Graphics;

/**
 * The player's stats: 4/5 HP now/max, 6/7 MP now/max, 8 level, 9/37 exp now/max, 10 points of
 * the skill screen, 38 points of the skill grid, 55/56 the third bar now/max, 11 12 13 24 47 51
 * attributes, 65..68 the exp of skills 0..3.
 */
public final class Player {

    public int[] stats = new int[69];

    // A new game: level 1, full HP and MP, empty exp and third bars, and points to spend.
    public Player() {
        stats[4] = stats[5] = 100;
        stats[6] = stats[7] = 50;
        stats[8] = 1;
        stats[37] = 100;
        stats[56] = 100;
        stats[10] = 20;
        stats[38] = 3;
        stats[11] = stats[12] = stats[13] = stats[24] = stats[47] = stats[51] = 10;
    }

    public int getSkillPoints() {
        return stats[10];
    }

    /**
     * The skill whose exp has reached its requirement keeps only the excess as its exp.
     */
    public void carryOverSkillExp(int excess) {
        for (int i = 0; i < 4; ++i) {
            int required = SkillSet.requiredExp(i, 16);
            if (required > 0 && stats[65 + i] >= required) {
                stats[65 + i] = excess;
            }
        }
    }

    // No portrait art exists: a blank placeholder fills the HUD's portrait frame.
    public void paintPortrait(Graphics g) {
        short[] rect = SpriteUtil.getRect(3, 1);
        g.setColor(12632256);
        g.fillRect(rect[0] + 2, rect[1] + 2, rect[2] - 4, rect[3] - 4);
    }
}
