/*
 * Builds and draws a centred pop-up menu of TextBox rows, optionally headed by a title row, with a
 * highlighted selection that wraps around and per-row option lists that can be cycled in place.
 * open() switches the same object into a full-screen list of text lines that scrolls instead of
 * wrapping. The constructor lays the rows out once; select and moveSelection change the highlight
 * and call paint(null) to recompute which rows are visible; paint(graphics) then draws either the
 * framed menu or the full-screen list. Option strings for all rows share one pool reached through
 * choiceMap and selectedIndexes. Public row indexes never count the title row, and exceptions
 * inside most methods are caught and dropped silently.
 */
import javax.microedition.lcdui.Graphics;

public class MenuOverlay {

    /**
     * Row boxes in display order; when a title is given it occupies index 0 and the items start at
     * index 1.
     */
    private TextBox[] boxes;

    /**
     * Frame drawn beside the rows, created only by the windowed layout in paint; while it is
     * non-null, paint draws the larger scrolling frame instead of the plain one.
     */
    private TextBox scrollBar;

    /**
     * Thumb top and height for the windowed scroll bar, recomputed together with scrollBar
     * whenever the layout runs.
     */
    private int thumbY;

    private int thumbHeight;

    private int style;

    /**
     * 1 when boxes[0] is a title row and 0 otherwise; every public index is shifted by this amount
     * before it touches the arrays.
     */
    private int firstItem;

    /**
     * Absolute index into boxes; in full-screen mode it is instead the index of the first text
     * line shown at the top.
     */
    private int selected;

    private int x;

    private int y;

    private int width;

    private int height;

    /**
     * Number of boxes including the title row; in full-screen mode, the number of text lines.
     */
    private int count;

    private boolean canScroll = true;

    private boolean fullScreen = false;

    /**
     * Set by each selection change so the next paint recomputes the visible window; cleared once
     * that layout has run.
     */
    private boolean needsLayout = true;

    /**
     * Chosen option per row, indexed like boxes; in full-screen mode a per-line value where
     * nonzero draws that line centred.
     */
    private int[] selectedIndexes;

    /**
     * For each row, the indexes in choiceTexts of that row's options; null for rows without
     * options.
     */
    private int[][] choiceMap;

    private String[] choiceTexts;

    private String title;

    public MenuOverlay(String title, String[] items, int[] icons, int style) {
        this.style = style;
        this.title = title;
        if (items == null) {
            return;
        }
        try {
            if (title != null) {
                firstItem = 1;
                count = items.length + 1;
                boxes = new TextBox[count];
                boxes[0] = new TextBox(title, 1, 1, 3, -1, -1, -1, -1, true);
            } else {
                firstItem = 0;
                count = items.length;
                boxes = new TextBox[count];
            }
            int rowHeight = 0;
            width = 0;
            height = 0;
            // Each item is stored at k + firstItem so the title keeps slot 0; the menu width
            // becomes the widest item, and rowHeight takes the height of a taller box plus a
            // 6-pixel gap.
            for (int k = 0; k < items.length; ++k) {
                boxes[k + firstItem] = new TextBox(items[k], 0, 2, style, -1, -1, -1, -1, true);
                if (icons != null && k < icons.length) {
                    if (icons[k] >= 0) {
                        boxes[k + firstItem].setIcon(icons[k]);
                    }
                }
                if (width < boxes[k + firstItem].width) {
                    width = boxes[k + firstItem].width;
                }
                if (rowHeight < boxes[k + firstItem].height) {
                    rowHeight = boxes[k + firstItem].height + 6;
                }
            }
            if (firstItem > 0 && width < boxes[0].width) {
                width = boxes[0].width;
            }
            // The width is capped at 128 and then centred horizontally; the height is centred
            // within 150. Example: three items 14 high and 80 wide give rowHeight 20, height
            // 3*20-6=54, x=24 and y=48.
            if (width > 128) {
                width = 128;
            }
            x = (128 - width) / 2;
            height = boxes.length * rowHeight - 6;
            y = (150 - height) / 2;
            int top = y;
            // Each box is stacked 6 pixels below the previous one; the title row uses the same
            // slot height as the items.
            for (int k = 0; k < count; ++k) {
                boxes[k].setBounds(x, top, width, rowHeight - 6);
                top += boxes[k].height + 6;
            }
            select(0);
        } catch (Exception ex) {
        }
    }

    public int getTop() {
        return y;
    }

    /**
     * data[0] must be the String[] of lines and data[1] an int[] with one flag per line; the
     * pop-up boxes are dropped and the screen area becomes the list.
     */
    public void open(String heading, Object[] data) {
        if (data == null) {
            return;
        }
        try {
            boxes = null;
            choiceMap = null;
            canScroll = true;
            fullScreen = true;
            x = 0;
            y = 0;
            width = 128;
            height = 150;
            if (heading != null) {
                boxes = new TextBox[]{
                        new TextBox(heading, 1, 1, 17, -1, -1, -1, -1, true)
                };
                // The heading sits 4 pixels from the top, and the list starts 9 pixels below it,
                // so the list height shrinks by the same amount.
                boxes[0].setBounds(-1, 4, -1, boxes[0].height);
                y += boxes[0].height + 8 + 1;
                height -= y;
            }
            choiceTexts = (String[]) data[0];
            selectedIndexes = (int[]) data[1];
            count = choiceTexts.length;
            // Scrolling is switched off only when every line fits, for example 10 lines of height
            // 12 in a height of 150.
            if (height > (GameFont.getLineHeight(-3) + 0) * count) {
                canScroll = false;
            }
            selected = 0;
            firstItem = 0;
        } catch (Exception ex) {
        }
    }

    public void select(int index) {
        try {
            // The index is relative to the first item, so it must lie in 0..count-firstItem-1;
            // anything else is ignored.
            if (index < 0 || index >= count - firstItem) {
                return;
            }
            selected = firstItem + index;
            if (fullScreen) {
                return;
            }
            // Only the selected item gets frame style 3; the title row keeps its own style.
            for (int k = firstItem; k < count; ++k) {
                if (k == selected) {
                    boxes[k].setFrameStyle(3);
                } else {
                    boxes[k].setFrameStyle(2);
                }
            }
            needsLayout = true;
            // A null Graphics makes paint only redo the windowed layout, so the scroll window
            // follows the new selection without drawing.
            paint(null);
        } catch (Exception ex) {
        }
    }

    public int getSelectedIndex() {
        return selected - firstItem;
    }

    public void moveSelection(int delta) {
        try {
            if (!canScroll) {
                return;
            }
            // In full-screen mode the list stops at both ends rather than wrapping: it stops once
            // the last page is showing, where the page size is height / lineHeight.
            if (fullScreen && delta > 0 && selected >= count - height / (GameFont.getLineHeight(-3) + 0)) {
                return;
            }
            if (fullScreen && delta < 0 && selected <= 0) {
                return;
            }
            selected += delta;
            // The pop-up menu wraps past either end onto the item rows only. Example: count 5,
            // firstItem 1, selected 4 and delta +1 give 5, which wraps to 5-5+1=1, the first item.
            if (delta > 0 && selected > count - 1) {
                selected = selected - count + firstItem;
            }
            if (delta < 0 && selected < firstItem) {
                selected = selected + count - firstItem;
            }
            select(selected - firstItem);
            needsLayout = true;
        } catch (Exception ex) {
        }
    }

    public void setChoice(int i, int choice) {
        try {
            if (fullScreen) {
                return;
            }
            // The caller's row index is shifted past the title; the choice must be a valid
            // position in that row's option list.
            i += firstItem;
            if (i < firstItem || i >= count || choiceMap == null
                    || choiceMap[i] == null || choice < 0
                    || choice >= choiceMap[i].length) {
                return;
            }
            selectedIndexes[i] = choice;
            // The box text is replaced by the option string looked up through the row's map into
            // the shared pool.
            boxes[i].setText(choiceTexts[choiceMap[i][selectedIndexes[i]]]);
        } catch (Exception ex) {
        }
    }

    public int getChoice(int i) {
        if (fullScreen) {
            return 0;
        }
        i += firstItem;
        // Returns 0 both for option 0 and for rows without options, so callers cannot tell them
        // apart.
        if (choiceMap == null || i < 0 || i >= choiceMap.length
                || choiceMap[i] == null) {
            return 0;
        }
        return selectedIndexes[i];
    }

    /**
     * Steps the option of the highlighted row by i and wraps once around the list. Example: with 3
     * options at index 2, +1 gives 3, which becomes 0.
     */
    public void cycleChoice(int i) {
        try {
            if (choiceMap == null || choiceMap[selected] == null || !canScroll
                    || fullScreen) {
                return;
            }
            selectedIndexes[selected] += i;
            if (i > 0 && selectedIndexes[selected] > choiceMap[selected].length
                    - 1) {
                selectedIndexes[selected] -= choiceMap[selected].length;
            }
            if (i < 0 && selectedIndexes[selected] < 0) {
                selectedIndexes[selected] += choiceMap[selected].length;
            }
            boxes[selected].setText(choiceTexts[choiceMap[selected][selectedIndexes[selected]]]);
        } catch (Exception ex) {
        }
    }

    /**
     * Attaches strings as the option list of item row i, showing the option at index, or the first
     * one if index is out of range.
     */
    public void addChoices(int i, String[] strings, int index) {
        try {
            if (fullScreen) {
                return;
            }
            i += firstItem;
            if (i < firstItem || i > count - 1 || strings == null) {
                return;
            }
            if (index < 0 || index >= strings.length) {
                index = 0;
            }
            int offset = 0;
            // The first call sizes the per-row arrays to count; later calls keep them and append
            // the new strings to the end of the shared pool.
            if (selectedIndexes == null) {
                selectedIndexes = new int[count];
                choiceMap = new int[count][];
                choiceTexts = new String[strings.length];
            } else {
                offset = choiceTexts.length;
                String[] oldTexts = choiceTexts;
                choiceTexts = new String[offset + strings.length];
                System.arraycopy(oldTexts, 0, choiceTexts, 0, offset);
            }
            System.arraycopy(strings, 0, choiceTexts, offset, strings.length);
            choiceMap[i] = new int[strings.length];
            // Each row maps to its own slice of the pool. Example: a first row with 2 strings gets
            // 0,1 and a later row with 3 strings gets 2,3,4.
            for (int k = 0; k < strings.length; ++k) {
                choiceMap[i][k] = offset++;
            }
            selectedIndexes[i] = index;
            boxes[i].setText(choiceTexts[choiceMap[i][selectedIndexes[i]]]);
        } catch (Exception ex) {
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void paint(Graphics graphics) {
        try {
            if (fullScreen) {
                if (graphics == null) {
                    return;
                }
                // Colours throughout paint depend on whether SystemData.rawFlags is zero.
                if (SystemData.rawFlags == 0) {
                    graphics.setColor(0);
                } else {
                    graphics.setColor(0);
                }
                graphics.fillRect(0, 0, 128, 150);
                if (boxes != null) {
                    boxes[0].paint(graphics);
                }
                int index = selected;
                int lineHeight = GameFont.getLineHeight(-3) + 0;
                if (SystemData.rawFlags == 0) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(16776960);
                }
                // Lines are drawn from the top-scrolled line down to the end of the text. Lines
                // with a nonzero flag are centred at x 61 (HCENTER|TOP); all others are
                // left-aligned at x 1 (LEFT|TOP).
                for (int lineY = y; lineY <= height + lineHeight * 2; lineY += lineHeight) {
                    if (selectedIndexes != null && selectedIndexes[index] != 0) {
                        GameFont.drawString(-3, choiceTexts[index++], graphics, 61, lineY, 17);
                    } else {
                        GameFont.drawString(-3, choiceTexts[index++], graphics, 1, lineY, 20);
                    }
                    if (index >= count) {
                        break;
                    }
                }
                if (canScroll) {
                    int thumbStep = 100 * (height - 2) / (1 + count - height / lineHeight);
                    graphics.fillRect(125,
                            y + 1 + thumbStep * selected / 100, 2,
                            1 + thumbStep / 100);
                    if (SystemData.rawFlags == 0) {
                        graphics.setColor(16742656);
                    } else {
                        graphics.setColor(16719004);
                    }
                    graphics.drawRect(124, y, 3, height - 1);
                }
                return;
            }
            // Too tall for the screen: show only a window of rows plus a scroll bar
            if (height > 144 && needsLayout) {
                needsLayout = false;
                int titleHeight = 0;
                int rowHeight = boxes[0].height + 6;
                if (firstItem > 0) {
                    titleHeight = rowHeight;
                    rowHeight = boxes[1].height + 6;
                }
                // The title keeps its own slot, and the remaining height is divided into whole
                // rows. Example: title and rows 20 high give (150-20)/20=6 visible rows, starting
                // at (150-134)/2=8.
                int visibleRows = (150 - titleHeight) / rowHeight;
                int listHeight = visibleRows * rowHeight + titleHeight - 6;
                int rowY = (150 - (visibleRows * rowHeight + titleHeight - 6))
                        / 2;
                int listTop = rowY;
                int firstVisible = firstItem;
                // The window stays at the top until the selection passes its last row; after that
                // the selected row is kept at the bottom of the window.
                if (selected - firstItem >= visibleRows) {
                    firstVisible = selected - visibleRows + 1;
                }
                int barHeight = 0;
                if (firstItem > 0) {
                    boxes[0].setBounds(x - 5, rowY, boxes[0].width,
                            boxes[0].height);
                    rowY += boxes[0].height + 6;
                    barHeight += boxes[0].height + 6;
                }
                // Rows outside the window are hidden rather than moved; the visible ones are
                // stacked from rowY and shifted 5 pixels left to make room for the bar.
                for (int k = firstItem; k < count; ++k) {
                    if (k >= firstVisible && k < firstVisible + visibleRows) {
                        boxes[k].setVisible(true);
                        boxes[k].setBounds(x - 5, rowY,
                                boxes[k].width,
                                boxes[k].height);
                        rowY += rowHeight;
                        barHeight += rowHeight;
                    } else {
                        boxes[k].setVisible(false);
                    }
                }
                barHeight -= 6;
                scrollBar = new TextBox("");
                scrollBar.setFrameStyle(2);
                scrollBar.setBounds(x + width + 6 - 5, boxes[0].y,
                        4, barHeight);
                // The thumb uses the same ×100 fixed point. Example: bar 134 high and 10 items
                // give a step of 1320, so item 3 puts the thumb 40 pixels down and it is 14 pixels
                // tall.
                int step = 100 * (barHeight - 2) / (count - firstItem);
                thumbY = boxes[0].y + 1 + step * (selected - firstItem) / 100;
                thumbHeight = 1 + step / 100;
            }
            if (graphics != null) {
                if (scrollBar != null) {
                    if (SystemData.rawFlags == 0) {
                        graphics.setColor(16771840);
                    } else {
                        graphics.setColor(16776960);
                    }
                    // The background, inner border and dark outer line surround both the rows and
                    // the bar with a 6-pixel margin.
                    graphics.fillRect(x - 5 - 6, scrollBar.y - 6,
                            width + 6 + 4 + 12,
                            scrollBar.height + 12);
                    if (SystemData.rawFlags == 0) {
                        graphics.setColor(12429824);
                    } else {
                        graphics.setColor(8421376);
                    }
                    graphics.drawRect(x - 5 - 6, scrollBar.y - 6,
                            width + 6 + 4 + 12 - 1,
                            scrollBar.height + 12 - 1);
                    graphics.setColor(0);
                    graphics.drawRect(x - 5 - 6 - 1, scrollBar.y - 6
                            - 1, width + 6 + 4 + 12 + 1, scrollBar.height + 12 + 1);
                    scrollBar.paint(graphics);
                    if (SystemData.rawFlags == 0) {
                        graphics.setColor(16742656);
                    } else {
                        graphics.setColor(16719004);
                    }
                    graphics.fillRect(x + width + 6 + 1 - 5, thumbY, 2, thumbHeight);
                    if (SystemData.rawFlags == 0) {
                        graphics.setColor(0);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.drawRect(scrollBar.x, scrollBar.y, scrollBar.width - 1, scrollBar.height
                            - 1);
                } else {
                    // Without a scroll bar, the same frame is drawn 6 pixels around the menu
                    // bounds set by the constructor.
                    if (SystemData.rawFlags == 0) {
                        graphics.setColor(16771840);
                    } else {
                        graphics.setColor(16776960);
                    }
                    graphics.fillRect(x - 6, y - 6, width + 12, height + 12);
                    if (SystemData.rawFlags == 0) {
                        graphics.setColor(12429824);
                    } else {
                        graphics.setColor(8421376);
                    }
                    graphics.drawRect(x - 6, y - 6, width + 12 - 1,
                            height + 12 - 1);
                    graphics.setColor(0);
                    graphics.drawRect(x - 6 - 1, y - 6 - 1, width + 12 + 1, height + 12
                            + 1);
                }
                // All boxes are painted, including rows hidden by the layout; setVisible decides
                // whether each one draws.
                for (int k = 0; k < count; ++k) {
                    boxes[k].paint(graphics);
                }
            }
        } catch (Exception ex) {
        }
    }

}
