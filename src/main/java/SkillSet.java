/**
 * The four skills, 0..3, one group of four cells. A skill is learned at level 0 and rises to 3,
 * the top; levels 0..2 each have an exp requirement.
 */
public final class SkillSet {

    static byte[] levels = new byte[4];

    static boolean[] learned = new boolean[4];

    public static int skillAt(int group, int index) {
        return group * 4 + index;
    }

    public static boolean isLearned(int skill) {
        return learned[skill];
    }

    public static int getLevel(int skill) {
        return levels[skill];
    }

    public static boolean isMaxed(int skill) {
        return levels[skill] >= 3;
    }

    // An unlearned skill is learned at level 0; a learned one rises a level.
    public static void levelUp(byte skill) {
        if (learned[skill]) {
            levels[skill]++;
        } else {
            learned[skill] = true;
        }
    }

    public static int requiredExpAt(int skill, int level, int base) {
        return base * (level + 1);
    }

    // 0 once the skill is maxed: no requirement is left.
    public static int requiredExp(int skill, int base) {
        return isMaxed(skill) ? 0 : requiredExpAt(skill, levels[skill], base);
    }
}
