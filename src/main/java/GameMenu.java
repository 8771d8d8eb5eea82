/*
 * Runs the in-game menu pages as a state machine keyed by state: updateState reads keys each tick
 * and paintState draws the matching page, while setState prepares a page on entry and endState
 * sets state to -1, a value neither method matches. The pages are an attribute sheet, a skill
 * grid, a skill-point page, load and overwrite prompts, an animated main menu and a return menu.
 * Pop-up messages go through showDialog: handleInput grows the box and turns key presses into
 * result, paintDialog draws it, and the page waits for result > 0 before clearing its alert flag.
 * Lists use small byte-array cursors, moved by pollDirection for flat lists and by navigate for
 * grids.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {

    /**
     * Current page code, or -1 after endState. Values with no case in updateState and paintState,
     * such as 0, 1, 2 or 22, leave the menu idle.
     */
    public static int state;

    /**
     * True from showDialog until handleInput closes the dialog with a nonzero result.
     */
    public static boolean open;

    /**
     * Counts paints of a type 6 dialog; showDialog resets it only for that type.
     */
    private static short dialogTimer = 0;
    /**
     * Current box size, which starts at 0 and is grown by handleInput toward targetWidth and
     * targetHeight.
     */
    private static int curWidth, curHeight;
    /**
     * Dialog outcome: 0 while open, 1 for the left label, 2 for the right label, 3 when a type 6
     * dialog times out. Pages test result > 0 to dismiss their alert flags.
     */
    private static int result;
    private static int targetWidth, targetHeight;
    private static String title, leftLabel, rightLabel;
    /**
     * scrollOffset is 0 or negative and moves the dialog text upward; contentHeight is the text
     * height last returned by the text renderer.
     */
    private static int scrollOffset, contentHeight;
    private static int dialogType = 0;
    /**
     * Page that setState or endState replaced; setState reads it to release what the old page
     * held.
     */
    private static int prevState;
    private static Player player;
    /**
     * Scratch rectangle shared by the drawing methods, laid out as x, y, width, height.
     */
    private static short[] rectBuffer;
    /**
     * Frame counter that cycles from 0 to 6 in updateState.
     */
    private static int tickCount;

    /**
     * Text of player stats captured when the attribute page is entered; paintState reads slots 0,
     * 1 and 4 to 9.
     */
    private static String[] menuLabels = new String[13];
    /**
     * Three-byte pollDirection cursor for the skill-point page; slot [0] is the highlighted skill,
     * 0 to 3.
     */
    private static byte[] cursorSlot = new byte[3];
    /**
     * Skill chosen on the skill-point page, copied from cursorSlot[0] on each tick.
     */
    private static int skillIndex = -1;
    /**
     * Points to spend per tick. It rises while confirm is held and drops back to 1 on release.
     */
    private static int repeatCount = 1;
    /**
     * Group selector for the skill grid. It is built with one entry, so pollDirection keeps it at
     * 0.
     */
    private static byte[] menuCursor = new byte[3];
    /**
     * One navigate cursor per skill group, indexed by menuCursor[0].
     */
    private static byte[][] cellCursors = new byte[1][];
    /**
     * Skill id under the grid cursor, as returned by SkillSet.skillAt.
     */
    private static int selectedCell = -1;
    /**
     * True while the upgrade or shortcut choice is open for selectedCell.
     */
    private static boolean inSkillPick;
    private static byte[] skillCursor;
    private static String[] skillMenuLabels = new String[]{"升级", "快捷键"};
    /**
     * Shortcut slot, 0 to 3, chosen while shortcutSet is true.
     */
    private static int shortcutSlot = 0;
    /**
     * Alert flags of the skill grid. While one is set, updateState ignores page keys until the
     * dialog result is positive.
     */
    private static boolean notEnoughPoints;
    private static boolean skillAlert;
    private static boolean noShortcutSkill;
    private static boolean shortcutSet;
    private static boolean skillAlertExtra;
    private static boolean skillMaxed;
    private static boolean alertPending;
    private static byte[][] gridCursors = new byte[2][];
    /**
     * saveError and readError mark that the load page's error dialog is showing.
     */
    public static boolean saveError;
    private static boolean readError;
    private static String[] mainLabels = new String[]{"属性", "技能"};
    private static String[] returnLabels = new String[]{"返回游戏", "帮助", "返回主菜单"};
    /**
     * mainCursor is a horizontal list over mainLabels; exitCursor is a vertical list over
     * returnLabels.
     */
    private static byte[] mainCursor;
    private static byte[] exitCursor;
    /**
     * Set while the return menu shows its confirmation prompt; it also suppresses the main menu
     * animation.
     */
    private static boolean confirmReturn;
    /**
     * Main menu animation. It is created on entry to page 14 and dropped when that page is left or
     * the exit animation ends.
     */
    private static Animator animator;
    /**
     * entering blocks confirm until the opening animation ends; exiting makes paintState play the
     * closing animation and then leave.
     */
    private static boolean entering = false, exiting = false;
    private static Image rangeImage;

    private static Image brangeImage;

    /**
     * Screen graphics held while page 14 or 15 is active; setState clears it when either page is
     * left.
     */
    private static Graphics graphics;
    /**
     * Result flags of the overwrite page, each dismissed by a positive dialog result.
     */
    private static boolean saveFailed, saveBlocked, saveOk;
    /**
     * Save slot chosen with keys 4 and 8, counted from 0; SaveManager calls receive slotIndex + 1.
     */
    private static int slotIndex;
    /**
     * Alert flags of the skill-point page, cleared together once its dialog returns a positive
     * result.
     */
    private static boolean shortPoints;
    private static boolean maxedOut;
    private static boolean notLearned;
    private static boolean upgraded;

    public static boolean visible = false;

    static {
        short[] screenRect = new short[]{0, 0, 240, 320};
        String[] equipItems = new String[]{"装备", "属性", "丢弃"};
        String[] unequipItems = new String[]{"卸下", "属性", "丢弃"};
        String[] handLabels = new String[]{"左手", "右手"};
        String[] replaceLabels = new String[]{"替换", "卸下", "查看"};
        String[] singleLabel = new String[]{"装备"};
        gridCursors[0] = new byte[9];
        gridCursors[1] = new byte[9];
        String[] mapLabels = new String[]{"小地图", "返回主菜单"};
        String[] buyLabels = new String[]{"买入", "卖出"};
        String[] sellLabels = new String[]{"买入", "卖出"};
        byte[] defaultCursor = new byte[]{0, 0};
        short[] rect1 = new short[]{3, 118, 81, 74};
        short[] rect2 = new short[]{155, 122, 81, 74};
        short[] rect3 = new short[]{191, 133, 9, 9};
        short[] rect4 = new short[]{191, 195, 9, 9};
        short[] rect5 = new short[]{0, 150, 40, 170};
        short[] rect6 = new short[]{200, 150, 40, 170};
        short[] rect7 = new short[]{2, 154, 74, 37};
        short[] rect8 = new short[]{152, 154, 87, 37};
        short[] rect9 = new short[]{84, 154, 61, 37};
        String[] itemTabs = new String[]{"道 具", "任务物品"};
        String[] quickItemActions = new String[]{"使用", "快捷", "丢弃"};
        String[] fullItemActions = new String[]{"使用", "合并", "登录", "详细", "丢弃"};
        String[] simpleItemActions = new String[]{"使用", "详细", "丢弃"};
        String[] stackItemActions = new String[]{"使用", "合并", "详细", "丢弃"};
        String[] questItemActions = new String[]{"详细", "丢弃"};
    }

    /**
     * Counts grid entries as full rows times the row width, plus the length of the last row. For 3
     * rows of 4 with 2 in the last row this gives 2*4+2 = 10. A grid with no rows counts 0.
     */
    private static int entryCount(byte[] cur) {
        return cur[2] == 0 ? 0 : (cur[2] - 1) * cur[3] + cur[4];
    }

    // Returns -1 on confirm, -2 on cancel, -3 when idle, -4/-5 after moving up/down.
    private static int navigate(byte[] cur) {
        // Forward step. Cursor slots: [0] column, [1] row, [2] row count, [3] row width, [4]
        // last-row length, [8] extra column offset. Past the last entry the cursor wraps to 0. In
        // the one-row grid of four built by initMenuData, index 3 has column 3 > 4-2 in a single
        // row, so it returns to 0.
        if (Input.isPressed(2)) {
            // An empty grid reports idle and leaves the cursor alone.
            if (cur[2] <= 0) {
                return -3;
            } else if (cur[0] > rowLength(cur) - 2) {
                // At the end of a row, the offset [8] either grows or, once it also passes the
                // row, moves the cursor to the next row. It wraps to 0 when that runs past
                // entryCount.
                if (cur[8] > rowLength(cur) - 2) {
                    cur[8] = 0;
                    cur[1]++;
                    if (cursorIndex(cur) >= entryCount(cur)) {
                        cur[0] = 0;
                        cur[8] = 0;
                        cur[1] = 0;
                    }
                } else if (cur[2] == 1 || cursorIndex(cur) >= entryCount(cur) - 1) {
                    cur[0] = 0;
                    cur[8] = 0;
                    cur[1] = 0;
                } else {
                    cur[8]++;
                }
            } else if (cursorIndex(cur) >= entryCount(cur) - 1) {
                cur[0] = 0;
                cur[8] = 0;
                cur[1] = 0;
            } else {
                cur[0]++;
            }

            return -5;
        } else if (Input.isPressed(1)) {
            if (cur[2] <= 0) {
                return -3;
            } else {
                if (cur[0] <= 0) {
                    if (cur[8] <= 0) {
                        cur[1]--;
                        if (cur[1] < 0) {
                            // With a single row, stepping back from index 0 lands on the last
                            // entry. In the four-cell grid the row stays 0 and the column becomes
                            // 4-1 = 3.
                            if (cur[2] == 1) {
                                cur[1] = (byte) (cur[2] - 1);
                                cur[0] = (byte) (rowLength(cur) - 1);
                                cur[8] = 0;
                            } else {
                                // Wrapping up from the first entry of a multi-row grid lands on
                                // the last entry: row cur[2]-2, column rowLength-1 and offset
                                // cur[4] give (cur[2]-2)*cur[3] + cur[4] + cur[3]-1 = entryCount -
                                // 1. With 3 rows of 4 and 2 in the last row, that is 4 + 2 + 3 =
                                // 9, the tenth entry.
                                cur[1] = (byte) (cur[2] - 2);
                                cur[0] = (byte) (rowLength(cur) - 1);
                                cur[8] = cur[4];
                            }
                        } else {
                            // Stepping back into an earlier row sets the offset to that row's last
                            // column, while slot [0] stays 0.
                            cur[8] = (byte) (rowLength(cur) - 1);
                        }
                    } else {
                        cur[8]--;
                    }
                } else {
                    cur[0]--;
                }

                return -4;
            }
        } else if (Input.isPressed(20480)) {
            return -1;
        } else {
            // Either 8192 or 32768 counts as cancel; anything else is idle.
            return !Input.isPressed(8192) && !Input.isPressed(32768) ? -3 : -2;
        }
    }

    /**
     * Width of the cursor's current row: the last row uses [4], other rows use [3].
     */
    private static byte rowLength(byte[] cur) {
        return cur[1] == cur[2] - 1 ? cur[4] : cur[3];
    }

    /**
     * Linear entry index row*width + [8] + [0]. For example, row 1 of width 4 at column 2 gives 6.
     * The result is cast to byte.
     */
    private static byte cursorIndex(byte[] cur) {
        return (byte) (cur[1] * cur[3] + cur[8] + cur[0]);
    }

    /**
     * For cursors read by pollDirection: cur[1] holds the entry count and cur[2] the orientation,
     * so initCursor(exitCursor, 3, 1) makes a vertical list of three. cur[0] always restarts at 0.
     */
    private static void initCursor(byte[] cur, int count, int orientation) {
        cur[0] = 0;
        cur[1] = (byte) count;
        cur[2] = (byte) orientation;
    }

    // cur[2] selects a horizontal (0) or vertical (1) list; returns -1 on confirm, -2 on cancel.
    private static int pollDirection(byte[] cur) {
        // Starts as idle (-3). Later checks overwrite earlier ones, so confirm and cancel take
        // priority over movement in the same tick.
        int dir = -3;
        // Back key for the orientation: 4 in a horizontal list, 1 in a vertical one. The index
        // wraps from 0 to count-1, for example from 0 to 1 in a two-entry list.
        if ((cur[2] == 0 && Input.isPressed(4)) || (cur[2] == 1 && Input.isPressed(1))) {
            cur[0] = --cur[0] < 0 ? (byte) (cur[1] - 1) : cur[0];
            if (cur[2] == 0) {
                dir = -7;
            }
            if (cur[2] == 1) {
                dir = -4;
            }
        }
        // The forward key wraps the index from count-1 to 0.
        if ((cur[2] == 0 && Input.isPressed(8)) || (cur[2] == 1 && Input.isPressed(2))) {
            cur[0] = ++cur[0] > cur[1] - 1 ? 0 : cur[0];
            if (cur[2] == 0) {
                dir = -6;
            }
            if (cur[2] == 1) {
                dir = -5;
            }
        }
        // Keys across the list's axis only report a direction code (-4, -5, -6 or -7) and leave
        // the index unchanged.
        if ((cur[2] == 0 && Input.isPressed(1)) || (cur[2] == 1 && Input.isPressed(4))) {
            if (cur[2] == 0) {
                dir = -4;
            }
            if (cur[2] == 1) {
                dir = -7;
            }
        }
        if ((cur[2] == 0 && Input.isPressed(2)) || (cur[2] == 1 && Input.isPressed(8))) {
            if (cur[2] == 0) {
                dir = -5;
            }
            if (cur[2] == 1) {
                dir = -6;
            }
        }
        if (Input.isPressed(20480)) {
            dir = -1;
        } else if (Input.isPressed(8192) || Input.isPressed(32768)) {
            dir = -2;
        }
        return dir;
    }

    /**
     * Opens a pop-up. It stores the texts, restarts the box at zero size so handleInput can grow
     * it, clears result and scroll, and sets the target size by type. Type 2 and unknown types
     * keep the previous target size.
     */
    private static void showDialog(String titleText, String leftText, String rightText, int type) {
        title = titleText;
        leftLabel = leftText;
        rightLabel = rightText;
        curWidth = 0;
        curHeight = 0;
        result = 0;
        open = true;
        scrollOffset = 0;
        dialogType = type;
        switch (type) {
            case 0:
                targetWidth = 210;
                // Types 0 and 6 fit three text lines plus 3 pixels.
                targetHeight = Config.lineHeight * 3 + 3;
                break;
            case 1:
                targetWidth = 210;
                targetHeight = 145;
                break;
            case 2:
            default:
                break;
            case 3:
                targetWidth = 238;
                targetHeight = 318;
                break;
            case 4:
                targetWidth = 210;
                targetHeight = 145;
                break;
            case 5:
                targetWidth = 240;
                targetHeight = 320;
                break;
            case 6:
                // Only type 6 restarts the paint counter that auto-closes it.
                dialogTimer = 0;
                targetWidth = 210;
                targetHeight = Config.lineHeight * 3 + 3;
        }
    }

    /**
     * Draws the dialog centred on the 240x320 screen. Text and labels appear only once handleInput
     * has grown the box to full size.
     */
    public static void paintDialog(Graphics g) {
        // Precedence applies the subtraction first, so a full-width type 0 box gives (240 - 210)
        // >> 1 = 15.
        int x0 = 240 - curWidth >> 1;
        int y0 = 320 - curHeight >> 1;
        // Type 5 darkens the screen behind the box first.
        if (dialogType == 5) {
            TextRenderer.drawOverlay(g, 0);
        }

        if (curWidth >= targetWidth && curHeight >= targetHeight) {
            g.setColor(15132164);
            if (title != null) {
                int offset = 0;
                // Type 3 leaves 25 pixels above the text, and the text area height shrinks by the
                // same amount.
                if (dialogType == 3) {
                    offset += 25;
                }

                // Type 4 draws plain text. Other types paint a black band across y 122 to 199 and
                // draw outlined text.
                if (dialogType == 4) {
                    contentHeight = TextRenderer.drawTextBox(g, title, scrollOffset, x0 + 3, y0 + offset + 5, curWidth - 8, curHeight - 22 - offset, 20);
                } else {
                    g.setColor(0);
                    g.fillRect(0, 122, 240, 78);
                    contentHeight = TextRenderer.drawTextBoxOutlined(g, title, scrollOffset, x0 + 3, y0 + offset + 5, curWidth - 8, curHeight - 22 - offset, 17, 16711680, 16777215);
                }

                // The comparison uses the value before the increment, so the title is cleared on
                // the 17th paint. That lets handleInput close the dialog with result 3.
                if (dialogType == 6 && dialogTimer++ > 15) {
                    title = null;
                    leftLabel = null;
                    rightLabel = null;
                }

                // An arrow sprite marks hidden text above (a negative offset) and below (an offset
                // not yet down to the visible height minus the content height).
                if (scrollOffset < 0) {
                    SpriteUtil.drawSprite(g, 4000, x0 + curWidth >> 1, y0 + 5);
                }

                if (scrollOffset > curHeight - 22 - contentHeight) {
                    SpriteUtil.drawSprite(g, 4000, x0 + curWidth >> 1, y0 + curHeight - 3);
                }
            }

            if (leftLabel != null) {
                // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which puts the labels in the
                // box's lower corners.
                TextRenderer.drawBorderedString(g, leftLabel, x0 + 4, y0 + curHeight - 2, 36, 16777215, 0);
            }

            if (rightLabel != null) {
                TextRenderer.drawBorderedString(g, rightLabel, x0 + curWidth - 4, y0 + curHeight - 2, 40, 16777215, 0);
            }

        }
    }

    /**
     * Until the box reaches its target, each call only grows both sides by 50 pixels. A 210x145
     * target takes five calls: the width goes 50, 100, 150, 200, 210, and the height stops at 145
     * on the third call. After that, keys 4096 and 8192 close the box through a non-empty label,
     * keys 1 and 2 scroll, and a type 6 dialog closes once paintDialog clears its title.
     */
    public static void handleInput() {
        if (curWidth >= targetWidth && curHeight >= targetHeight) {
            if (Input.isPressed(4096) && leftLabel != null && leftLabel != "") {
                result = 1;
                open = false;
            } else if (Input.isPressed(8192) && rightLabel != null && rightLabel != "") {
                result = 2;
                open = false;
            } else if (Input.isPressed(1)) {
                // Scrolling applies only when the text is taller than the area left after the
                // 22-pixel label strip.
                if (contentHeight < curHeight - 22) {
                    return;
                }

                // Each step moves one line plus 2 pixels, and the offset never goes above 0.
                scrollOffset += Config.lineHeight + 2;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
                return;
            } else if (Input.isPressed(2)) {
                if (contentHeight < curHeight - 22) {
                    return;
                }

                // Scrolls down only while the visible bottom, |offset| plus the view height, is
                // still short of the content height.
                if (Math.abs(scrollOffset) + (curHeight - 22) < contentHeight) {
                    scrollOffset -= Config.lineHeight + 2;
                }
                return;
            } else {
                if (dialogType != 6 || title != null) {
                    return;
                }

                result = 3;
                open = false;
            }
        } else {
            curWidth += 50;
            if (curWidth > targetWidth) {
                curWidth = targetWidth;
            }

            curHeight += 50;
            if (curHeight > targetHeight) {
                curHeight = targetHeight;
            }
        }

        Input.clear();
    }

    public static void setPlayer(Player p) {
        player = p;
    }

    /**
     * Runs one tick of the current page's key handling. Pages with alert dialogs first wait for
     * result > 0 before they take page keys again.
     */
    public static void updateState() {
        if (++tickCount > 6) {
            tickCount = 0;
        }

        switch (state) {
            case 0:
            case 1:
            case 2:
            default:
                break;
            case 3:
                // Either soft key leaves the attribute page for the main menu.
                if (Input.isPressed(8192) || Input.isPressed(4096)) {
                    endState();
                    setState(14);
                }
                break;
            case 6:
                // In shortcut mode, keys 4 and 8 cycle shortcutSlot through 0..3 in either
                // direction, wrapping 0 to 3 and 3 to 0. Key 8192 leaves the mode.
                if (shortcutSet) {
                    if (Input.isPressed(8192)) {
                        shortcutSet = false;
                    } else if (Input.isPressed(4)) {
                        if (--shortcutSlot >= 0) {
                            break;
                        }

                        shortcutSlot = 3;
                    } else if (Input.isPressed(8) && ++shortcutSlot >= 4) {
                        shortcutSlot = 0;
                    }
                } else if (!notEnoughPoints && !skillAlert && !alertPending && !noShortcutSkill && !shortcutSet && !skillMaxed) {
                    // In choice mode the grid cursor still moves, so selectedCell follows it;
                    // skillCursor picks upgrade (0) or shortcut (1).
                    if (inSkillPick) {
                        navigate(cellCursors[menuCursor[0]]);
                        byte idx = menuCursor[0];
                        selectedCell = SkillSet.skillAt(idx, cursorIndex(cellCursors[idx]));
                        int dir;
                        if ((dir = pollDirection(skillCursor)) == -2) {
                            inSkillPick = false;
                        } else {
                            if (dir != -1) {
                                break;
                            }

                            if (skillCursor[0] == 0) {
                                // Upgrading costs one point from stats[38]. An unlearned skill, or
                                // a learned one below its cap, rises one level. With no points, or
                                // at the cap, a dialog opens instead.
                                if (player.stats[38] <= 0) {
                                    notEnoughPoints = true;
                                    showDialog("没有足够的技能点", "确定", "", 0);
                                } else if (!SkillSet.isLearned(selectedCell)) {
                                    SkillSet.levelUp((byte)selectedCell);
                                    player.stats[38]--;
                                } else if (SkillSet.isMaxed(selectedCell)) {
                                    skillMaxed = true;
                                    showDialog("这个技能已经达到最高等级了", "确定", "", 0);
                                } else {
                                    SkillSet.levelUp((byte)selectedCell);
                                    player.stats[38]--;
                                }
                            } else {
                                if (skillCursor[0] != 1) {
                                    break;
                                }

                                // Only learned skills can take a shortcut; otherwise a dialog
                                // opens.
                                if (SkillSet.isLearned(selectedCell)) {
                                    shortcutSet = true;
                                } else {
                                    noShortcutSkill = true;
                                    showDialog("没有学会的技能不能设置快捷键", "确定", "", 0);
                                }
                            }
                        }
                    } else {
                        // Group switching. With one group, pollDirection keeps the index at 0, so
                        // first equals second. When they differ, the old linear index is split by
                        // the new group's width: index 6 with width 4 gives row 1, column 2.
                        byte first = menuCursor[0];
                        int dir;
                        if ((dir = pollDirection(menuCursor)) == -2) {
                            endState();
                            setState(14);
                        }

                        byte second = menuCursor[0];
                        if (first != second) {
                            byte idx = cursorIndex(cellCursors[first]);
                            byte[] cursor = cellCursors[second];
                            cursor[1] = (byte) (idx / cursor[3]);
                            cursor[0] = (byte) (idx % cursor[3]);
                        }

                        int nav;
                        // Confirm on a grid cell opens the upgrade or shortcut choice for it;
                        // cancel returns to the main menu.
                        if ((nav = navigate(cellCursors[second])) == -2) {
                            endState();
                            setState(14);
                            break;
                        }

                        if (nav == -1) {
                            byte group = menuCursor[0];
                            selectedCell = SkillSet.skillAt(group, cursorIndex(cellCursors[group]));
                            inSkillPick = true;
                        }
                    }
                } else if (result > 0) {
                    notEnoughPoints = false;
                    skillAlert = false;
                    noShortcutSkill = false;
                    shortcutSet = false;
                    skillAlertExtra = false;
                    alertPending = false;
                    skillMaxed = false;
                }
                break;
            case 13:
                // Load page: while an error dialog is showing, only its result is watched.
                if (saveError) {
                    if (result > 0) {
                        saveError = false;
                    }
                } else if (readError) {
                    if (result > 0) {
                        readError = false;
                    }
                } else if (Input.isPressed(20480)) {
                    // Confirm loads slot slotIndex + 1 if SaveManager marks it as used. An empty
                    // slot shows a self-closing type 6 notice and switches the game state to 2.
                    if (SaveManager.slotUsed[slotIndex]) {
                        if (!SaveManager.load("XY1_RMS_GAME", slotIndex + 1)) {
                            readError = true;
                            showDialog("存档读取错误！", "确认", null, 0);
                        } else {
                            endState();
                            SaveManager.resumeGame();
                        }
                    } else {
                        saveError = true;
                        showDialog("没有有效存档", " ", " ", 6);
                        SaveManager.setGameState((byte)2);
                    }

                    Input.clear();
                } else if (Input.isPressed(8192)) {
                    endState();
                    SaveManager.setGameState((byte)2);
                    Input.clear();
                } else if (Input.isPressed(8)) {
                    slotIndex = 1;
                    Input.clear();
                } else if (Input.isPressed(4)) {
                    slotIndex = 0;
                    Input.clear();
                }
                break;
            case 14:
                int dir;
                // Confirm is ignored until the entry animation finishes. Entry 0 opens the
                // attribute page and entry 1 the skill-point page. Cancel only starts the exit
                // animation, and paintState finishes leaving.
                if ((dir = pollDirection(mainCursor)) == -1 && !entering) {
                    switch(mainCursor[0]) {
                        case 0:
                            endState();
                            setState(3);
                            break;
                        case 1:
                            endState();
                            setState(24);
                            break;
                        default:
                            break;
                    }

                    Input.clear();
                } else if (dir == -2) {
                    exiting = true;
                }
                break;
            case 15:
                // With the return prompt up, confirm resets the game and leaves for game state 2,
                // while 8192 only closes the prompt.
                if (confirmReturn) {
                    if (Input.isPressed(20480)) {
                        SaveManager.resetGame();
                        endState();
                        SaveManager.setGameState((byte)2);
                        confirmReturn = false;
                    } else if (Input.isPressed(8192)) {
                        confirmReturn = false;
                    }
                } else if ((dir = pollDirection(exitCursor)) == -1) {
                    // Entry 0 resumes play in game state 4, entry 1 shows help from game state 2,
                    // and entry 2 opens the return prompt.
                    switch(exitCursor[0]) {
                        case 0:
                            exiting = true;
                            SaveManager.setGameState((byte)4);
                            break;
                        case 1:
                            SaveManager.setGameState((byte)2);
                            SaveManager.showHelp = true;
                            break;
                        case 2:
                            confirmReturn = true;
                    }

                    Input.clear();
                } else if (dir == -2) {
                    exiting = true;
                    SaveManager.setGameState((byte)4);
                }
                break;
            case 24:
                // Skill-point page. While any of its four alert flags is set, only a positive
                // result is awaited.
                if (!shortPoints && !notLearned && !upgraded && !maxedOut) {
                    // Holding the confirm mask raises repeatCount each tick, so successive held
                    // ticks spend 2, 3, 4 points and so on.
                    if (Input.isHeld(20480)) {
                        ++repeatCount;
                    } else {
                        repeatCount = 1;
                    }

                    dir = pollDirection(cursorSlot);
                    skillIndex = cursorSlot[0];
                    if (dir == -2) {
                        endState();
                        setState(14);
                        break;
                    }

                    // Spending happens on a confirm press or on each tick the mask stays held,
                    // after checking that the skill is learned and below its cap.
                    if (dir == -1 || Input.isHeld(20480)) {
                        if (!SkillSet.isLearned(skillIndex)) {
                            notLearned = true;
                            showDialog("技能还未学习", "确定", "", 0);
                            break;
                        }

                        if (SkillSet.isMaxed(skillIndex)) {
                            maxedOut = true;
                            showDialog("已经到达技能上限", "确定", "", 0);
                            break;
                        }

                        // Clamps the spend to the points available and stores what remains in
                        // stats[10]. With 3 points and repeatCount 5, finalCount is -2, so all 3
                        // points are spent and stats[10] becomes 0. repeatCount then drops to 3
                        // and the shortage dialog opens, but the 3 points are still applied.
                        int pointsBefore = player.getSkillPoints();
                        int finalCount = pointsBefore - repeatCount;
                        if (finalCount < 0) {
                            finalCount = pointsBefore;
                            player.stats[10] = 0;
                        } else {
                            player.stats[10] = finalCount;
                            finalCount = repeatCount;
                        }

                        if (repeatCount != finalCount) {
                            repeatCount = finalCount;
                            shortPoints = true;
                            showDialog("没有足够的技能点", "确定", "", 0);
                        }

                        // Spent points add to the skill's experience in stats[65 + skill].
                        // Reaching the requirement passes the excess to carryOverSkillExp, raises
                        // the level and opens a notice.
                        player.stats[65 + skillIndex] += repeatCount;
                        int exp = player.stats[65 + skillIndex];
                        int requiredExp = SkillSet.requiredExp(skillIndex, 16);
                        if (exp >= requiredExp) {
                            player.carryOverSkillExp(exp - requiredExp);
                            SkillSet.levelUp((byte)skillIndex);
                            upgraded = true;
                            showDialog("技能提升一级", "确定", "", 0);
                        }
                    }
                } else if (result > 0) {
                    shortPoints = false;
                    notLearned = false;
                    upgraded = false;
                    maxedOut = false;
                }
                break;
            case 111:
                // Overwrite page: each result flag waits for a positive result before keys are
                // read again.
                if (saveOk) {
                    if (result > 0) {
                        saveOk = false;
                    }
                } else if (saveBlocked) {
                    if (result > 0) {
                        saveBlocked = false;
                    }
                } else if (saveFailed) {
                    if (result > 0) {
                        saveFailed = false;
                    }
                } else {
                    if (Input.isPressed(8)) {
                        slotIndex = 1;
                        Input.clear();
                    }

                    if (Input.isPressed(4)) {
                        slotIndex = 0;
                        Input.clear();
                    }

                    if (Input.isPressed(20480)) {
                        // Saving is allowed only while SaveManager.flags[60] is 0. Success makes
                        // the slot current and returns to the previous game state; failure or a
                        // block shows a type 6 dialog.
                        if (SaveManager.flags[60] == 0) {
                            if (SaveManager.save("XY1_RMS_GAME", slotIndex + 1)) {
                                selectSlot(slotIndex + 1);
                                saveOk = true;
                                showDialog("保存成功", null, null, 6);
                                SaveManager.setGameState(SaveManager.previousState);
                            } else {
                                saveFailed = true;
                                showDialog("保存时出现错误！", "确认", null, 6);
                            }
                        } else {
                            saveBlocked = true;
                            showDialog("当前无法保存记录！", "确认", null, 6);
                        }

                        Input.clear();
                    } else if (Input.isPressed(8192) || Input.isPressed(32768)) {
                        // Either cancel key returns to the previous game state without saving.
                        endState();
                        SaveManager.setGameState(SaveManager.previousState);
                    }
                }
        }

    }

    /**
     * Draws the current page; states without a case draw nothing.
     */
    public static void paintState(Graphics g) {
        switch(state) {
            case 3: {
                clearBackground(g);

                // Elements 1 to 18 of sheet 7 are the page's fixed art. Elements 19 to 26 are
                // label boxes, each mapped to one captured stat string.
                for(int i = 1; i <= 18; ++i) {
                    SpriteUtil.drawElement(g, 7, i);
                }

                for(int i = 19; i <= 26; ++i) {
                    rectBuffer = SpriteUtil.getRect(7, i);
                    String label = null;
                    switch(i) {
                        case 19:
                            label = menuLabels[6];
                            break;
                        case 20:
                            label = menuLabels[7];
                            break;
                        case 21:
                            label = menuLabels[5];
                            break;
                        case 22:
                            label = menuLabels[8];
                            break;
                        case 23:
                            label = menuLabels[9];
                            break;
                        case 24:
                            label = menuLabels[0];
                            break;
                        case 25:
                            label = menuLabels[1];
                            break;
                        case 26:
                            label = menuLabels[4];
                            break;
                        default:
                            System.out.println("warning>> draw gamemenu property warning");
                    }

                    SpriteUtil.drawLabel(g, label, rectBuffer, 2, 20);
                }

                return;
            }
            case 13: {
                drawYesNo(g, "是否读取存档");
                return;
            }
            case 14: {
                // Main menu: the game frame is drawn underneath, and the animator runs on top
                // unless the return prompt is up.
                Animator.paintBackdrop(g);
                animator.mode = 1;
                SaveManager.paintGame(g);
                if (!confirmReturn) {
                    // Animator phase 0 plays the opening until step() reports done, phase 4 plays
                    // the closing, and otherwise phase 1 or 2 follows the highlighted entry.
                    if (entering) {
                        animator.phase = 0;
                        if (animator.step()) {
                            entering = false;
                            animator.phase = 4;
                        }
                    } else if (exiting) {
                        animator.phase = 4;
                        if (animator.step()) {
                            exiting = false;
                            endState();
                            SaveManager.setGameState((byte)4);
                            Input.clear();
                            graphics = null;
                            // The break leaves the switch, so paint is not called on the animator
                            // that was just set to null.
                            animator = null;
                            break;
                        }
                    } else {
                        animator.phase = mainCursor[0] + 1;
                    }

                    animator.paint(120, 160);
                }

                return;
            }
            case 15: {
                drawConfirm(g);
                return;
            }
            case 24: {
                clearBackground(g);
                SpriteUtil.drawElement(g, 8, 1);

                // One row per skill: level number, experience bar, points text and icon, all
                // highlighted when cursorSlot[0] picks that skill.
                for(int i = 0; i < 4; ++i) {
                    // A learned skill shows one more than getLevel.
                    int count = SkillSet.getLevel(i);
                    if (SkillSet.isLearned(i)) {
                        ++count;
                    }

                    int cur = player.stats[i + 65];
                    int max = SkillSet.requiredExp(i, 16);
                    rectBuffer = SpriteUtil.getRect(8, 6 + i * 3 + 2);
                    TextRenderer.fillRect(g, rectBuffer, 12493701);
                    // Bar width scales by cur/max, multiplying before dividing, so 30 of 120 on an
                    // 80-pixel bar fills 20 pixels. A max of 0 skips the bar, which avoids
                    // dividing by zero, and the text then shows requiredExpAt(i, 2, 16) on both
                    // sides.
                    if (max > 0) {
                        rectBuffer[2] = (short)(cur * rectBuffer[2] / max);
                        TextRenderer.fillRect(g, rectBuffer, cursorSlot[0] == i ? 6567680 : 8609330);
                    }

                    if (max == 0) {
                        cur = max = SkillSet.requiredExpAt(i, 2, 16);
                    }

                    String pointStr = cur + "/" + max;
                    rectBuffer = SpriteUtil.getRect(8, 19 + (i << 1));
                    SpriteUtil.drawLabel(g, pointStr, rectBuffer, 2, 20);

                    for(int j = 0; j < 2; ++j) {
                        rectBuffer = SpriteUtil.getRect(8, 6 + i * 3 + j);
                        if (cursorSlot[0] == i) {
                            TextRenderer.fillRect(g, rectBuffer, 6567680);
                        } else {
                            TextRenderer.fillRect(g, rectBuffer, 8609330);
                        }
                    }

                    // Restores the full 240x320 clip before the icon sprite is drawn.
                    g.setClip(0, 0, 240, 320);
                    if (cursorSlot[0] == i) {
                        SpriteUtil.drawElementSelected(g, 8, i + 2);
                    } else {
                        SpriteUtil.drawElementNormal(g, 8, i + 2);
                    }

                    rectBuffer = SpriteUtil.getRect(8, 18 + (i << 1));
                    SpriteUtil.drawLabel(g, String.valueOf(count), rectBuffer, 2, 20);
                }

                rectBuffer = SpriteUtil.getRect(8, 26);
                // The remaining points come from stats[10], the value the spending code writes.
                SpriteUtil.drawLabel(g, String.valueOf(SaveManager.player.stats[10]), rectBuffer, 1, 20);
                return;
            }
            case 111: {
                drawYesNo(g, "是否覆盖存档？");
                return;
            }
        }

    }

    /**
     * Switches page: it first releases what the old page held, then prepares the new one. Leaving
     * page 14 drops its animator, so re-entering starts a new animation.
     */
    public static void setState(int newState) {
        prevState = state;
        state = newState;
        switch(prevState) {
            case 14:
                graphics = null;
                animator = null;
                break;
            case 15:
                graphics = null;
        }

        switch(state) {
            case 3:
                for(int i = 0; i <= 18; ++i) {
                    SpriteUtil.drawElement(graphics, 7, i);
                }

                // Stat strings are captured once on entry, so the page shows the values as they
                // were at entry.
                player = SaveManager.player;
                menuLabels[0] = String.valueOf(player.stats[12]);
                menuLabels[1] = String.valueOf(player.stats[13]);
                menuLabels[2] = String.valueOf(player.stats[51]);
                menuLabels[3] = String.valueOf(player.stats[11]);
                menuLabels[4] = String.valueOf(player.stats[47]);
                menuLabels[5] = String.valueOf(player.stats[10]);
                menuLabels[6] = String.valueOf(player.stats[8]);
                // Pairs are written as value/max, for example stats[4] over stats[5].
                menuLabels[7] = String.valueOf(player.stats[9]) + "/" + String.valueOf(player.stats[37]);
                menuLabels[8] = String.valueOf(player.stats[4]) + "/" + String.valueOf(player.stats[5]);
                menuLabels[9] = String.valueOf(player.stats[6]) + "/" + String.valueOf(player.stats[7]);
                menuLabels[12] = String.valueOf(player.stats[24]);
                break;
            default:
                break;
            case 6:
                initMenuData();
                break;
            case 13:
                // The load page starts on slot 0 with no errors and refreshed slot information.
                saveError = false;
                readError = false;
                slotIndex = 0;
                SaveManager.loadSlotInfo();
                SaveManager.refreshSlotInfo();
                break;
            case 14:
                graphics = SaveManager.screenGraphics;
                if (animator == null) {
                    animator = new Animator();
                }

                // Starting with entering set means confirm is ignored until the opening animation
                // completes.
                entering = true;
                exiting = false;
                confirmReturn = false;
                // mainCursor is rebuilt on each entry, so the highlight returns to the first
                // entry.
                mainCursor = new byte[3];
                initCursor(mainCursor, mainLabels.length, 0);
                break;
            case 15:
                graphics = SaveManager.screenGraphics;
                confirmReturn = false;
                exitCursor = new byte[3];
                initCursor(exitCursor, returnLabels.length, 1);
                break;
            case 22:
                break;
            case 24:
                player = SaveManager.player;
                // The four skills form a vertical list, and the cursor resets to the first.
                initCursor(cursorSlot, 4, 1);
                break;
            case 111:
                slotIndex = 0;
                saveFailed = false;
                saveBlocked = false;
                saveOk = false;
                // slotIndex 0 matches SaveManager slot 1, because saves use slotIndex + 1.
                selectSlot(1);
        }

    }

    /**
     * Unlike setState, it releases nothing held by the old page.
     */
    public static void endState() {
        prevState = state;
        state = -1;
    }

    /**
     * Fills a black box that also covers the right and bottom edges, hence width + 1 and height +
     * 1, then restores the caller's colour. The last argument is not read.
     */
    public static final void fillBox(Graphics g, int x, int y, int width, int height, int unused) {
        int color = g.getColor();
        g.setColor(0);
        g.fillRect(x, y, width + 1, height + 1);
        g.setColor(color);
    }

    /**
     * Draws one fixed frame 2 pixels inside the 240x320 screen whatever the arguments are, then
     * restores the colour.
     */
    public static final void drawFrame(Graphics g, int x, int y, int w, int h, int unused) {
        int color = g.getColor();
        g.setColor(4211247);
        g.drawRect(2, 2, 234, 314);
        g.setColor(color);
    }

    /**
     * Resets the skill grid for page 6: one group, each group cursor a single row of four cells at
     * index 0, and skillCursor on the first of its two choices.
     */
    private static final void initMenuData() {
        initCursor(menuCursor, 1, 0);

        for(int i = 0; i < cellCursors.length; ++i) {
            cellCursors[i] = new byte[9];
            byte[] cell = cellCursors[i];
            cell[0] = 0;
            cell[1] = 0;
            cell[7] = (byte)Config.lineHeight;
            cell[2] = 1;
            cell[3] = 4;
            cell[4] = cell[3];
            cell[5] = -1;
            cell[6] = 1;
            cell[8] = 0;
        }

        skillCursor = new byte[3];
        initCursor(skillCursor, skillMenuLabels.length, 0);
    }

    /**
     * Draws the return menu on black: either the return prompt with its two soft labels, or the
     * three entries with the highlighted one in red.
     */
    private static void drawConfirm(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int height = g.getFont().getHeight();
        if (confirmReturn) {
            g.setColor(16777215);
            g.drawString("是否返回主菜单？", 120, 110, 17);
            g.drawString("确定", 20, 300, 20);
            g.drawString("取消", 200, 300, 20);
        } else {
            for(int i = 0; i < returnLabels.length; ++i) {
                if (exitCursor[0] == i) {
                    g.setColor(16711680);
                    // Entries are spaced two font heights apart, so with a 16-pixel font they sit
                    // at y 40, 72 and 104. Both branches compute the same position.
                    TextRenderer.drawShadowedString(g, returnLabels[i], 120, 40 + (i * height << 1), 17, 16711680, 4211247);
                } else {
                    g.setColor(16777215);
                    TextRenderer.drawShadowedString(g, returnLabels[i], 120, 40 + height * 2 * i, 17, 16777215, 4211247);
                }
            }

            g.setColor(16777215);
            g.drawString("确定", 20, 300, 20);
        }
    }

    /**
     * Loads each image only while its field is null, so repeated calls reuse the first load.
     */
    public static void loadImages() {
        if (rangeImage == null) {
            rangeImage = TextRenderer.loadImage("range");
        }

        if (brangeImage == null) {
            brangeImage = TextRenderer.loadImage("brange");
        }

    }

    /**
     * Draws the status display from sheet 3: bars scaled by value over max, the portrait and the
     * points label. Each bar width is rect width * value / max, so 45 of 90 on a 60-pixel rect
     * gives 30.
     */
    public static void paintStatus(Graphics g) {
        SpriteUtil.drawElement(g, 3, 2);
        rectBuffer = SpriteUtil.getRect(3, 12);
        rectBuffer[0] += 3;
        SpriteUtil.drawLabel(g, String.valueOf(SaveManager.player.stats[8]), rectBuffer, 3, 20);
        rectBuffer = SpriteUtil.getRect(3, 10);
        SpriteUtil.drawElementClipped(g, 3, 10, rectBuffer[2] * SaveManager.player.stats[4] / SaveManager.player.stats[5], -1);
        rectBuffer = SpriteUtil.getRect(3, 11);
        SpriteUtil.drawElementClipped(g, 3, 11, rectBuffer[2] * SaveManager.player.stats[6] / SaveManager.player.stats[7], -1);
        rectBuffer = SpriteUtil.getRect(3, 14);
        int barWidth = rectBuffer[2] * SaveManager.player.stats[55] / SaveManager.player.stats[56];
        // Below its maximum the bar is drawn clipped; at or above the maximum the full form is
        // used.
        if (SaveManager.player.stats[55] < SaveManager.player.stats[56]) {
            SpriteUtil.drawElementClipped(g, 3, 14, barWidth, -1);
        } else {
            SpriteUtil.drawElementFull(g, 3, 14, barWidth, -1);
        }

        // Resets the clip to the whole screen after the clipped bars.
        g.setClip(0, 0, 240, 320);
        SpriteUtil.drawElement(g, 3, 1);
        SaveManager.player.paintPortrait(g);
        rectBuffer = SpriteUtil.getRect(3, 13);
        SpriteUtil.drawLabel(g, String.valueOf(SaveManager.player.stats[10]), rectBuffer, 1, 20);
        rectBuffer = SpriteUtil.getRect(3, 8);
        int width = SaveManager.player.stats[9] * rectBuffer[2] / SaveManager.player.stats[37];
        rectBuffer[2] = (short)width;
        TextRenderer.fillRect(g, rectBuffer, 4198144);
    }

    /**
     * Chooses the button sprites and backing rectangle by code. 131584 and 131585 change button A
     * and use rect 3; 131587 and 131586 change button B and use rects 10 and 12. Other codes keep
     * elements 0 and 3 and whatever rectBuffer last held.
     */
    public static final void drawButtons(Graphics g, int code) {
        int buttonA = 0;
        int buttonB = 3;
        if (code == 131584) {
            buttonA = 8;
            rectBuffer = SpriteUtil.getRect(2, 3);
        } else if (code == 131585) {
            buttonA = 5;
            rectBuffer = SpriteUtil.getRect(2, 3);
        } else if (code == 131587) {
            buttonB = 10;
            rectBuffer = SpriteUtil.getRect(2, 10);
        } else if (code == 131586) {
            buttonB = 12;
            rectBuffer = SpriteUtil.getRect(2, 12);
        }

        TextRenderer.fillTranslucentRect(g, rectBuffer, -2145962152);
        SpriteUtil.drawElement(g, 2, buttonB);
        SpriteUtil.drawElement(g, 2, buttonA);
    }

    /**
     * Makes the slot, counted from 1, current in SaveManager and reloads its slot summary.
     */
    private static void selectSlot(int slot) {
        SaveManager.setCurrentSlot(slot);
        SaveManager.refreshSlotInfo();
    }

    /**
     * Draws a yes/no prompt over the overlay inside sheet 2's rect 10. The text is centred: a
     * 120-pixel string in a 200-pixel rect starts (200 - 120) >> 1 = 40 pixels in. The two answers
     * sit 60 pixels above the bottom, anchored TOP|LEFT (20) and TOP|RIGHT (24).
     */
    private static void drawYesNo(Graphics g, String text) {
        TextRenderer.drawOverlay(g, 0);
        rectBuffer = SpriteUtil.getRect(2, 10);
        TextRenderer.drawBorderedString(g, text, rectBuffer[0] + (rectBuffer[2] - g.getFont().stringWidth(text) >> 1), rectBuffer[1] + 20, 20, 16777215, 0);
        int buttonY = rectBuffer[1] + rectBuffer[3] - 60;
        TextRenderer.drawBorderedString(g, "是", rectBuffer[0] + 15, buttonY, 20, 16777215, 0);
        TextRenderer.drawBorderedString(g, "否", rectBuffer[0] + rectBuffer[2] - 20, buttonY, 24, 16777215, 0);
    }

    /**
     * Fills the whole screen with the menu background colour.
     */
    private static void clearBackground(Graphics g) {
        g.setColor(5920312);
        g.fillRect(0, 0, 240, 320);
    }

}
