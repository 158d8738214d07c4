/*
 * Paints the items of one screen onto the shared MIDP Graphics held by GameCanvas, and on a
 * partial repaint redraws only the area that changed. renderSection first paints any parent screen
 * named by the screen's byte 5, then lays the screen out. computeBounds compares each item's
 * current image, text and first state byte with what the previous pass cached per slot, and grows
 * a dirty rectangle from the items that differ. paintItem then clips to each item's bounds within
 * that rectangle and dispatches on the item type to one of the painters below. All painters share
 * static state: the clip rectangle, the geometry of the item being painted (itemLeft to
 * itemHeight), and currentItem plus currentPage, pageCount and lineCount. Through these last four
 * a slider or page label reads the item painted just before it. Bit 0x20 of an item's first byte
 * marks it dirty; computeBounds sets it and paintItem clears it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListRenderer
{

    /**
     * Current clip rectangle in screen pixels; right and bottom are exclusive edges. clipLeft also
     * carries sentinels: -1 asks computeBounds to work out the dirty area, -30000 means no dirty
     * item found yet, and -10001 on all four edges gives an empty rectangle.
     */
    public static int clipLeft;
    public static int clipTop;
    public static int clipRight;
    public static int clipBottom;
    /**
     * Always recomputed from the edges, as clipRight - clipLeft and clipBottom - clipTop, before
     * applyClip pushes the clip to Graphics.
     */
    public static int clipWidth;
    public static int clipHeight;
    /**
     * While nonzero, computeBounds does not mark expiring marquee text dirty and
     * updateScrollOffset pushes an expired timer 10 ms ahead; renderSection turns 1 back into 0 at
     * the end of a pass.
     */
    public static int redrawPending;
    /**
     * Value 1 stops renderSection from painting a parent screen and stops computeBounds from
     * filling the background; value 2 lasts one pass and then becomes 1.
     */
    public static int layoutMode;
    /**
     * Dirty rectangle as computeBounds left it. It is kept because paintItem narrows the clip
     * fields per item, and intersectClip (type 20) must clip against the whole dirty area.
     */
    public static int savedLeft;
    public static int savedTop;
    public static int savedRight;
    public static int savedBottom;
    /**
     * Label widths of the input grid keys; 46 matches the largest layout of 13 + 13 + 17 + 3 keys.
     */
    public static int itemTextWidths[] = new int[46];
    /**
     * Bounds of the item now being painted, loaded by paintItem from the per-id arrays. Painters
     * may move itemLeft or itemTop while drawing, because paintItem reloads them for each item.
     */
    public static int itemLeft;
    public static int itemTop;
    public static int itemRight;
    public static int itemBottom;
    public static int itemWidth;
    public static int itemHeight;
    /**
     * Bounding boxes indexed by item id, not by paint slot; right and bottom are exclusive.
     */
    public static short itemLefts[] = new short[256];
    public static short itemTops[] = new short[256];
    public static short itemRights[] = new short[256];
    public static short itemBottoms[] = new short[256];
    public static short itemExtraShorts[] = new short[256];
    /**
     * When true, the whole screen is the clip and computeBounds is skipped; paintInputGrid also
     * redraws every key label only in this case.
     */
    public static volatile boolean fullRepaint;
    /**
     * Each slot's first state byte as it was before this pass cleared its top bit. It is captured
     * only on partial repaints, and computeBounds compares it with the new byte to spot a state
     * change.
     */
    public static short savedItemFlags[] = new short[256];
    /**
     * Image and text each slot showed on the last pass, indexed by slot (at most 50).
     * computeBounds compares them by reference, so an equal but newly built String still counts as
     * a change.
     */
    public static Image itemImages[] = new Image[50];
    public static String itemStrings[] = new String[50];
    /**
     * Wrapped line total per item id, written by paintWrappedText each time it wraps.
     */
    public static short cachedLineCounts[] = new short[256];
    /**
     * Ids of the screen's items in paint order; a position in this array is a slot. Later parts of
     * the code rely on that order (slider or page label after its owner, clip items before the
     * items they clip).
     */
    public static int visibleItemIds[] = new int[256];
    /**
     * Slot being painted. It is a static field so that painters can key their timers on it through
     * GameCanvas.addTimer.
     */
    public static int itemIndex;
    /**
     * Paging figures published by the last text, list or image painter and read by a following
     * slider or page label through drawMarquee.
     */
    public static int lineCount;
    public static int pageCount;
    public static int currentPage;
    /**
     * Offset of the last image, list, shape or text item seen, in computeBounds and in paintItem
     * alike.
     */
    public static int currentItem;
    public static int itemCount;
    public static int lastLayoutSlot;
    /**
     * Indexed by screen number, with 257 entries so that index 256 fits. A zero itemDirty entry
     * for a screen forces a full repaint of that screen.
     */
    public static short itemStarts[] = new short[257];
    public static byte itemDirty[] = new byte[257];
    /**
     * GameCanvas.lastKey as it was when the input grid was last painted; a change forces key 43 to
     * be redrawn.
     */
    private static int lastFocus = 0;
    /**
     * cachedIndex and cachedCount hold the list id and GameCanvas.screenVersion for which
     * paintList's per-row tables were built, and cachedFocusIndex holds their row count. A
     * mismatch in any of these rebuilds the tables.
     */
    private static int cachedStamp = -1;
    private static int cachedIndex = -1;
    private static int cachedCount = -1;
    /**
     * Per-row tables of paintList, indexed by row: wrapped line count, icon image index, icon
     * width plus padding, and row pixel height. They are stored as bytes.
     */
    private static byte lineSpans[] = new byte[256];
    private static byte imageIndices[] = new byte[256];
    private static byte imageWidths[] = new byte[256];
    private static byte itemHeights[] = new byte[256];
    /**
     * Last seen byte 3 of each marquee text item, by id; -1 means unknown, and a difference
     * restarts the scroll from position 0.
     */
    private static byte cachedFlags[] = new byte[256];
    /**
     * Last selected row of a type 2 list, as a byte; a change restarts that row's marquee scroll.
     */
    private static byte cachedSelection;
    private static int cachedFocusIndex;
    
    /**
     * Intersects the requested rectangle with the static clip and sets only the Graphics clip,
     * leaving the static fields alone so that applyClip can restore them. Example: with clip
     * (0,0)-(240,320), a request for (-10,5)-(100,400) becomes setClip(0, 5, 100, 315).
     */
    public static void setClipBounds(int left, int top, int right, int bottom)
    {
        if(left < clipLeft) left = clipLeft;
        if(right > clipRight) right = clipRight;
        if(top < clipTop) top = clipTop;
        if(bottom > clipBottom) bottom = clipBottom;
        GameCanvas.graphics.setClip(left, top, right - left, bottom - top);
    }

    /**
     * Restores the Graphics clip from the static fields after a painter narrowed it, or after
     * paintItem changed them.
     */
    public static void applyClip()
    {
        GameCanvas.graphics.setClip(clipLeft, clipTop, 
                clipWidth, clipHeight);
    }

    /**
     * Paints screen i. When i is painted as the parent of another screen, j is that child's index;
     * a top-level call passes a negative j. Byte 5 of the screen names a parent screen to paint
     * first underneath, and 255 takes that parent from the top of GameCanvas.screenStack.
     */
    public static void renderSection(int i, int j)
    {
        // Points screenData at the screen's byte record, so that readByte offsets below are
        // relative to it.
        GameCanvas.screenData = GameCanvas.screens[i];
        int iFlags = GameCanvas.readByte(5);
        if(layoutMode == 1)
            iFlags = 0;
        if(iFlags != 0)
        {
            // The recursive call may pop screenStack and repoint screenData at the parent, so both
            // are put back before this screen's bytes are read again.
            int savedDepth = GameCanvas.stackSize;
            if(iFlags == 255) iFlags = GameCanvas.screenStack[--GameCanvas.stackSize];
            // Sets repaintMode to 1 before the parent is painted. paintWrappedText and paintList
            // rebuild their caches whenever repaintMode is not -1.
            GameCanvas.repaintMode = 1;
            renderSection(iFlags, i);
            GameCanvas.stackSize = savedDepth;
            GameCanvas.screenData = GameCanvas.screens[i];
        }
        // Runs when a parent was painted or this screen is itself a parent. The list and marquee
        // caches are reset because they describe whatever was drawn last, and the screen is then
        // activated.
        if(j >= 0 || iFlags != 0)
        {
            cachedSelection = -1;
            for(int index = 0; index < cachedFlags.length; index++) {
                cachedFlags[index] = -1;
            }
            GameCanvas.activateScreen(i, false);
        }
        // A zero itemDirty entry for this screen forces the whole-screen path below.
        if(itemDirty[i] == 0)
            fullRepaint = true;
        if(fullRepaint)
        {
            clipLeft = 0;
            clipTop = 0;
            clipRight = GameCanvas.screenWidth;
            clipBottom = GameCanvas.screenHeight;
        } else
        {
            // Marks that computeBounds must build the dirty rectangle from the items that changed.
            clipLeft = -1;
        }
        GameCanvas.layoutScreen(i);
        if(clipLeft == -1)
        {
            // Snapshot of each slot's first state byte, taken after layoutScreen and before its
            // top bit is cleared below.
            for(int index = 0; index < itemCount; index++) {
                savedItemFlags[index] = GameCanvas.screenData[0 + GameCanvas.getItemOffset(visibleItemIds[index])];
            }
        }
        // Clears the top bit of every item's first byte (& 127). The item named by screen byte 4
        // then gets it back through setStateFlag with -128, and computeBounds may set it on child
        // items.
        for(int index = 0; index < itemCount; index++) {
            GameCanvas.screenData[0 + GameCanvas.getItemOffset(visibleItemIds[index])] &= 127;
        }
        int index = GameCanvas.readByte(4);
        if(index != 0)
            GameCanvas.setStateFlag(GameCanvas.getItemOffset(index), -128);
        // The parent index is passed on; zero means no parent, so computeBounds fills the dirty
        // rectangle with the background.
        computeBounds(iFlags);
        savedLeft = clipLeft;
        savedTop = clipTop;
        savedRight = clipRight;
        savedBottom = clipBottom;
        // Timer slots are numbered from 1 on each pass; refreshItem advances timerCount as it uses
        // them.
        GameCanvas.timerCount = 1;
        // itemIndex is the loop variable itself, so each painter can see its own slot.
        for(itemIndex = 0; itemIndex < itemCount; itemIndex++)
            paintItem(visibleItemIds[itemIndex]);

        if(redrawPending == 1)
            redrawPending = 0;
        if(layoutMode == 2)
            layoutMode = 1;
    }

    /**
     * On a partial repaint (clipLeft == -1), walks the slots in paint order and sets the dirty bit
     * 0x20 on items whose content changed. It then unions the bounds of every item whose state
     * byte changed, is dirty, or is of type 10. j is the parent screen index passed down from
     * renderSection.
     */
    public static void computeBounds(int j)
    {
        if(clipLeft == -1)
        {
            // Visible area that dirty bounds are clipped to: the screen by default, narrowed by a
            // type 20 item for the items after it.
            short areaLeft = 0;
            short areaTop = 0;
            int areaRight = GameCanvas.screenWidth;
            int areaBottom = GameCanvas.screenHeight;
            // Sentinel meaning no dirty item has been found yet.
            clipLeft = -30000;
            // Counts timed items in paint order (type 2, type 19, and marquee text that is
            // checked), starting at 1 like GameCanvas.timerCount, so that a type 5 item reads its
            // own timer.
            int timerIndex = 1;
            for(int slot = 0; slot < itemCount; slot++)
            {
                int id = visibleItemIds[slot];
                int item = GameCanvas.getItemOffset(id);
                int wasDirty = 0;
                // An item already marked dirty skips the comparisons below, but its cached value
                // is still refreshed.
                if((GameCanvas.screenData[0 + item] & 0x20) != 0)
                    wasDirty = 1;
                int type = GameCanvas.getType(item);
                short left = itemLefts[id];
                short top = itemTops[id];
                int right = itemRights[id];
                int bottom = itemBottoms[id];
                switch(type)
                {
                case 1: // '\001'
                    // The image counts as shown only when the item is selected or lacks flag 16. A
                    // change between null and an image, or between two images, marks it dirty.
                    Image image = null;
                    currentItem = item;
                    Image img = GameCanvas.getItemImage(item);
                    if(wasDirty == 0)
                    {
                        if(GameCanvas.isSelected(item) || !GameCanvas.hasFlag(item, 16))
                        {
                            image = img;
                        }
                        if(image != itemImages[slot])
                        {
                            GameCanvas.screenData[0 + item] |= 0x20;
                        }
                    } else
                    {
                        image = img;
                    }
                    itemImages[slot] = image;
                    break;

                case 2: // '\002'
                    currentItem = item;
                    // Lists are always dirty, so a list is redrawn on every partial pass.
                    GameCanvas.screenData[0 + item] |= 0x20;
                    timerIndex++;
                    break;

                case 3: // '\003'
                    currentItem = item;
                    break;

                case 12: // '\f'
                    // Type 12 and type 11 items belong to the last image, shape, list or text
                    // item before them (currentItem), so they must follow it in visibleItemIds.
                    if((GameCanvas.screenData[0 + currentItem] & 0x20) != 0)
                    {
                        // A page label is redrawn whenever its owner is.
                        GameCanvas.setStateFlag(item, 32);
                    }
                    if(GameCanvas.isSelected(currentItem))
                    {
                        // A page label without flag 4 follows its owner's selection by getting the
                        // top bit; it then skips the text check.
                        if(!GameCanvas.hasFlag(item, 4))
                        {
                            GameCanvas.setStateFlag(item, -128);
                            break;
                        }
                    }
                    if(GameCanvas.hasFlag(item, 4))
                    {
                        // Only a page label with its own value (flag 4) has page text to compare.
                        String s2 = GameCanvas.getPageText(item);
                        if(wasDirty == 0 && s2 != itemStrings[slot])
                        {
                            GameCanvas.screenData[0 + item] |= 0x20;
                        }
                        itemStrings[slot] = s2;
                    }
                    break;

                case 14: // '\016'
                    currentItem = item;
                    String numberText = GameCanvas.getIntText(item);
                    // The number is rendered to text and compared by reference with the last pass.
                    if(wasDirty == 0 && numberText != itemStrings[slot])
                    {
                        GameCanvas.screenData[0 + item] |= 0x20;
                    }
                    itemStrings[slot] = numberText;
                    break;

                case 11: // '\013'
                    // Sliders follow their owner's selection and dirtiness the same way as page
                    // labels.
                    if(GameCanvas.isSelected(currentItem) && !GameCanvas.hasFlag(item, 4))
                    {
                        GameCanvas.setStateFlag(item, -128);
                    }
                    if((GameCanvas.screenData[0 + currentItem] & 0x20) != 0)
                    {
                        GameCanvas.setStateFlag(item, 32);
                    }
                    break;

                case 19: // '\023'
                    timerIndex++;
                    break;

                case 13: // '\r'
                    currentItem = item;
                    // The character text is compared by reference with the last pass, like the
                    // number text above.
                    String charText = GameCanvas.getCharText(item);
                    if(wasDirty == 0 && charText != itemStrings[slot])
                    {
                        GameCanvas.screenData[0 + item] |= 0x20;
                    }
                    itemStrings[slot] = charText;
                    break;

                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 9: // '\t'
                    currentItem = item;
                    // Text whose reference changed is dirty. Unchanged type 5 (marquee) text is
                    // still dirty when its timer has expired and it wraps to more than one line at
                    // the item's inclusive width (right - left + 1), that is, when it is wide
                    // enough to scroll.
                    String text = GameCanvas.getItemText(item, type);
                    if(wasDirty == 0 && text != itemStrings[slot])
                    {
                        GameCanvas.screenData[0 + item] |= 0x20;
                    } else
                    if(type == 5)
                    {
                        TextRenderer.selectContent(item);
                        // The timer test uses <=, so a timer value of 0 also counts as expired.
                        if(GameCanvas.getTimer(timerIndex) <= System.currentTimeMillis() && redrawPending == 0 && TextRenderer.wrapText(text, right - left + 1, 1) > 1)
                            GameCanvas.screenData[0 + item] |= 0x20;
                        // The slot counter advances only for marquee text that reaches this check.
                        timerIndex++;
                    }
                    itemStrings[slot] = text;
                    break;

                case 7: // '\007'
                case 8: // '\b'
                    currentItem = item;
                    String as[];
                    // The shown string is entry clampValue(item, length) of the item's string set;
                    // null when the set is missing or shorter than that index.
                    int setIndex = GameCanvas.getIndex(item);
                    as = GameCanvas.stringSets[setIndex];
                    int selected = 0;
                    if(as != null)
                        selected = GameCanvas.clampValue(item, as.length);
                    String s3 = null;
                    if(as != null && as.length > selected)
                        s3 = as[selected];
                    if(wasDirty == 0 && s3 != itemStrings[slot])
                    {
                        GameCanvas.screenData[0 + item] |= 0x20;
                    }
                    itemStrings[slot] = s3;
                    break;

                case 20: // '\024'
                    // Items after this one are clipped to these bounds when they join the dirty
                    // rectangle.
                    areaLeft = left;
                    areaTop = top;
                    areaRight = right;
                    areaBottom = bottom;
                    break;
                case 23: // '\027'
                case 16: // '\020'
                    break;
                case 24: // '\030'
                    // A type 24 item passes the top bit to its children before those children are
                    // compared.
                    clearChildFlags(item);
                    break;
                }
                // Types up to 17, except 16, can add to the dirty rectangle: when the state byte
                // differs from the snapshot, when the dirty bit is set, or always for type 10.
                if(type < 17 || type == 17)
                    if(type != 16)
                        if(GameCanvas.screenData[item] != savedItemFlags[slot] || (GameCanvas.screenData[item] & 0x20) != 0 || type == 10)
                        {
                            // Clamps the item to the visible area and skips it when it lies wholly
                            // outside. The first item hit sets the rectangle, and later ones widen
                            // it. Example: (10,20)-(50,40) and then (30,60)-(90,80) give
                            // (10,20)-(90,80).
                            if(left < areaLeft)
                                left = areaLeft;
                            if(top < areaTop)
                                top = areaTop;
                            if(right > areaRight)
                                right = areaRight;
                            if(bottom > areaBottom)
                                bottom = areaBottom;
                            if(left > areaRight || top > areaBottom || right < areaLeft || bottom < areaTop)
                                continue;
                            if(clipLeft == -30000)
                            {
                                clipLeft = left;
                                clipTop = top;
                                clipRight = right;
                                clipBottom = bottom;
                                continue;
                            }
                            if(left < clipLeft)
                                clipLeft = left;
                            if(right > clipRight)
                                clipRight = right;
                            if(top < clipTop)
                                clipTop = top;
                            if(bottom > clipBottom)
                                clipBottom = bottom;
                        }
            }

            // Nothing changed: every edge becomes -10001, width and height become 0, and painting
            // draws nothing.
            if(clipLeft == -30000)
            {
                clipLeft = -10001;
                clipTop = -10001;
                clipRight = -10001;
                clipBottom = -10001;
            }
        }
        clipWidth = clipRight - clipLeft;
        clipHeight = clipBottom - clipTop;
        if(j == 0 && layoutMode != 1)
        {
            // The colour -1 sets RGB 0xFFFFFF, because Graphics.setColor ignores the top byte;
            // this paints a white background under a screen with no parent.
            fillRectColor(-1, clipLeft, clipTop, clipWidth, clipHeight);
        }
    }

    /**
     * index is the item id, and j is its offset in screenData. The item's dirty bit is cleared
     * first (& -33). Items with state flag 64 are not drawn. For types below 17, other than 16,
     * the clip is narrowed to the item's bounds within the dirty rectangle. The saved clip is
     * restored after drawing, except after a type 20 item, whose clip stays in force for later
     * items.
     */
    public static void paintItem(int index)
    {
        int j = GameCanvas.getItemOffset(index);
        GameCanvas.screenData[j] &= -33;
        TextRenderer.markX = -1;
        if(GameCanvas.hasStateFlag(j, 64))
            return;
        int type = GameCanvas.getType(j);
        int oldClipLeft = clipLeft;
        int oldClipTop = clipTop;
        int oldClipWidth = clipWidth;
        int oldClipHeight = clipHeight;
        int oldClipRight = clipRight;
        int oldClipBottom = clipBottom;
        itemLeft = itemLefts[index];
        itemTop = itemTops[index];
        itemRight = itemRights[index];
        itemBottom = itemBottoms[index];
        itemWidth = itemRight - itemLeft;
        itemHeight = itemBottom - itemTop;
        if(type < 17)
        {
            // An item wholly outside the clip is not drawn. Example: with clip (0,0)-(240,320), an
            // item at (20,330)-(100,360) returns here.
            if(type != 16 && (itemRight <= clipLeft || itemLeft >= clipRight || itemBottom <= clipTop || itemTop >= clipBottom))
            {
                if(type == 5)
                {
                    // An off-screen marquee still registers its timer, and an expired one is
                    // pushed 10 ms ahead instead of being left expired. index is reused as the
                    // timer slot.
                    index = GameCanvas.addTimer(itemIndex, j, false, index);
                    long now = System.currentTimeMillis();
                    long timeVal = GameCanvas.getTimer(index);
                    if(timeVal != 0L && now >= timeVal)
                        GameCanvas.setTimer(index, now + 10L);
                }
                return;
            }
            // Example: with clip (0,0)-(240,320) and item (20,300)-(100,340), the clip becomes
            // (20,300)-(100,320), with width 80 and height 20.
            int right = clipLeft + clipWidth;
            int bottom = clipTop + clipHeight;
            if(type != 16)
            {
                if(itemLeft > clipLeft)
                    clipLeft = itemLeft;
                if(itemTop > clipTop)
                    clipTop = itemTop;
                if(itemRight < right)
                    right = itemRight;
                if(itemBottom < bottom)
                    bottom = itemBottom;
                clipWidth = right - clipLeft;
                clipHeight = bottom - clipTop;
                clipRight = right;
                clipBottom = bottom;
                applyClip();
            }
        }
        switch(type)
        {
        case 1: // '\001'
            // Painters that set currentItem here let a following slider or page label read this
            // item's value.
            paintImageItem(j);
            currentItem = j;
            break;

        case 15: // '\017'
            GameCanvas.host.drawItem(j);
            break;

        case 2: // '\002'
        case 7: // '\007'
        case 8: // '\b'
            paintList(j, type);
            currentItem = j;
            break;

        case 3: // '\003'
            paintShape(j);
            currentItem = j;
            break;

        case 12: // '\f'
            paintCenteredText(j);
            break;

        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 9: // '\t'
            paintWrappedText(j, type, null);
            currentItem = j;
            break;

        case 14: // '\016'
            paintWrappedText(j, 14, GameCanvas.getIntText(j));
            currentItem = j;
            break;
        case 13: // '\r'
            paintWrappedText(j, 13, GameCanvas.getCharText(j));
            currentItem = j;
            break;

        case 11: // '\013'
            paintSlider(j);
            break;
        case 10: // '\n'
            paintTextCursor(j);
            break;

        case 23: // '\027'
            animateItem(j);
            break;

        case 20: // '\024'
            intersectClip(j);
            // The type 20 clip is copied into the saved values, so the restore at the end keeps it
            // for the items that follow.
            oldClipLeft = clipLeft;
            oldClipTop = clipTop;
            oldClipWidth = clipWidth;
            oldClipHeight = clipHeight;
            oldClipRight = clipRight;
            oldClipBottom = clipBottom;
            break;

        case 16: // '\020'
            paintInputGrid(j);
            break;
        case 24: // '\030'
            // Children get the top bit only during a full-screen repaint.
            if(clipLeft == 0 && clipTop == 0 && clipRight == GameCanvas.screenWidth && clipBottom == GameCanvas.screenHeight)
            {
                clearChildFlags(j);
            }
            break;
        case 19: // '\023'
            refreshItem(j);
            break;
        }
        // Restores the clip, so each item's narrowing affects only itself.
        clipLeft = oldClipLeft;
        clipTop = oldClipTop;
        clipWidth = oldClipWidth;
        clipHeight = oldClipHeight;
        clipRight = oldClipRight;
        clipBottom = oldClipBottom;
        applyClip();
    }

    /**
     * i is an 0xRRGGBB colour; j, k, l and i1 are x, y, width and height.
     */
    public static void fillRectColor(int i, int j, int k, int l, int i1)
    {
        GameCanvas.graphics.setColor(i);
        GameCanvas.graphics.fillRect(j, k, l, i1);
    }

    /**
     * Draws an item's image and publishes its frame count and current frame as pageCount and
     * currentPage for a following slider. The image is hidden when the item is unselected and has
     * flag 16, but the page figures are still published.
     */
    public static void paintImageItem(int i)
    {
        int j = GameCanvas.getId(i);
        int count = GameCanvas.getCount(i);
        int index = GameCanvas.clampValue(i, count);
        Image img = GameCanvas.getItemImage(i);
        
        if(!GameCanvas.isSelected(i) && GameCanvas.hasFlag(i, 16)) img = null;
        if(img != null)
        {
            // With flag 32 the image is a strip of frames, each ElementLayout.measureWidth(i)
            // wide. Clipping to one frame and shifting left shows the chosen frame. Example: w =
            // 16 and index 2 draw the strip at itemLeft - 32, so pixels 32 to 47 of the strip are
            // visible.
            if(GameCanvas.hasFlag(i, 32))
            {
                int w = ElementLayout.measureWidth(i);
                setClipBounds(itemLeft, itemTop, itemLeft + w, itemTop + img.getHeight());
                itemLeft -= (w * index);
            }
            GameCanvas.graphics.drawImage(img, itemLeft, itemTop, Graphics.TOP | Graphics.LEFT);
            applyClip();
        }
        pageCount = count;
        currentPage = index + 1;
    }

    /**
     * Draws the track of a slider or page label: its background, its border and two end images. It
     * returns the position along the track as 0 to 100, or -1 when there is nothing to show. With
     * flag 4 the item holds its own value and count; otherwise it takes currentItem's value,
     * copies it into byte 3, and uses the paging figures the owner published. flag1 forces drawing
     * even with a single page.
     */
    public static int drawMarquee(int index, boolean flag1, String text)
    {
        if(GameCanvas.isSelected(currentItem) && !GameCanvas.hasFlag(index, 4))
            GameCanvas.setStateFlag(index, -128);
        int value = 0;
        if(GameCanvas.hasFlag(index, 4))
        {
            value = GameCanvas.getRawValue(index);
            lineCount = GameCanvas.getCount(index);
            currentPage = value + 1;
            pageCount = lineCount;
        } else
        {
            value = GameCanvas.getRawValue(currentItem);
            GameCanvas.screenData[index + 3] = (byte)value;
        }
        if(pageCount <= 1 && !flag1 && !GameCanvas.hasFlag(index, 64))
            return -1;
        // Style word: bits 8 to 15 give the background palette index, bits 16 and up the border
        // index, and the low byte the thumb colour read by paintSlider.
        int j = GameCanvas.styles[GameCanvas.readByte(index + 15)];
        Image imgLeft = null;
        Image imgRight = null;
        int imageBase = GameCanvas.getIndex(index);
        if(imageBase != 0)
        {
            // Unselected items with flag 16 use the next pair of images.
            if(!GameCanvas.isSelected(index) && GameCanvas.hasFlag(index, 16))
                imageBase += 2;
            imgLeft = GameCanvas.images[imageBase];
            imgRight = GameCanvas.images[imageBase + 1];
        }
        boolean flag2 = false;
        // Wider than tall means a horizontal track, with end images at the left and right;
        // otherwise they go at the top and bottom.
        if(itemWidth > itemHeight)
            flag2 = true;
        int markerSize = 0;
        if(imgLeft != null)
            if(flag2)
                markerSize = imgLeft.getWidth();
            else
                markerSize = imgLeft.getHeight();
        if(GameCanvas.hasFlag(index, -128))
        {
            pageCount = lineCount;
            currentPage = value + 1;
        }
        // Example: page 3 of 5 gives 100 * 2 / 4 = 50. The first page gives 0 and the last page
        // gives 100, so there is no division when pageCount is 1.
        int progress = 0;
        if(currentPage <= 1)
            progress = 0;
        else if(currentPage >= pageCount)
            progress = 100;
        else
            progress = (100 * (currentPage - 1)) / (pageCount - 1);
        int markerX = (itemLeft + (itemWidth / 2));
        int markerY = (itemTop + (itemHeight / 2));
        int trackX = itemLeft;
        int trackWidth = itemWidth;
        // A horizontal track with text is shrunk to the text width plus 12 plus both end images,
        // and centred on the item.
        if(flag2 && text != null)
        {
            TextRenderer.selectContent(index);
            trackWidth = TextRenderer.stringWidth(text, 0, 0) + 12 + (markerSize * 2);
            trackX = markerX - (trackWidth >> 1);
        }
        int bgColorRef = (j >> 8) & 0xFF;
        if(bgColorRef != 0)
            fillRectColor(GameCanvas.palette[bgColorRef], trackX + 1, itemTop + 1, trackWidth - 1, itemHeight - 1);
        int borderColorRef = (j >> 16);
        if(borderColorRef != 0)
        {
            GameCanvas.graphics.setColor(GameCanvas.palette[borderColorRef]);
            GameCanvas.graphics.drawRect(trackX, itemTop, trackWidth - 1, itemHeight - 1);
            // Flag 32 doubles the border with a second rectangle one pixel inside.
            if(GameCanvas.hasFlag(index, 32))
                GameCanvas.graphics.drawRect(trackX + 1, itemTop + 1, trackWidth - 1, itemHeight - 1);
        }
        if(flag2)
        {
            if(imgLeft != null)
                GameCanvas.graphics.drawImage(imgLeft, trackX, markerY, Graphics.LEFT | Graphics.VCENTER);
            if(imgRight != null)
                GameCanvas.graphics.drawImage(imgRight, trackX + trackWidth, markerY, Graphics.RIGHT | Graphics.VCENTER);
        } else
        {
            if(imgLeft != null)
                GameCanvas.graphics.drawImage(imgLeft, markerX, itemTop, Graphics.TOP | Graphics.HCENTER);
            if(imgRight != null)
                GameCanvas.graphics.drawImage(imgRight, markerX, itemTop + itemHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // A single page returns -1 after the track is drawn, so the caller draws no thumb.
        if(currentPage == 1 && currentPage == pageCount)
            return -1;
        else
            return progress;
    }

    /**
     * Draws a slider: drawMarquee paints the track and returns the progress, and then a square
     * thumb in the style's low-byte colour is placed along the track. The bounds come from the
     * item's own id. The end images only give the track's end size.
     */
    public static void paintSlider(int index)
    {
        int j = GameCanvas.getId(index);
        int trackLeft = itemLefts[j];
        int trackTop = itemTops[j];
        int trackRight = itemRights[j];
        int trackBottom = itemBottoms[j];
        int trackWidth = trackRight - itemLefts[j];
        int trackHeight = itemBottoms[j] - trackTop;
        int imageBase = GameCanvas.getIndex(index);
        Image thumbMin = GameCanvas.images[imageBase];
        Image thumbMax = GameCanvas.images[imageBase + 1];
        boolean isHorizontal = false;
        if(trackWidth > trackHeight)
            isHorizontal = true;
        int thumbSize = 0;
        if(isHorizontal)
            thumbSize = thumbMin.getWidth();
        else
            thumbSize = thumbMin.getHeight();
        GameCanvas.getRawValue(index);
        int colorIndex = GameCanvas.styles[GameCanvas.readByte(index + 15)] & 0xff;
        int progress = drawMarquee(index, false, null);
        if(progress == -1)
            return;
        if(isHorizontal)
        {
            // Horizontal: the thumb is a square of side trackHeight - 2, placed between thumbStart
            // and the far end. Example: track 0..100 wide, 10 high, end images 8 wide: thumbStart
            // 9, span 100 - 8 - 1 - 10 - 9 = 72, and progress 50 gives left 45, filled as an 8x8
            // square at x 46.
            int thumbStart = trackLeft + thumbSize + 1;
            trackLeft = ((trackRight - thumbSize - 1 - trackHeight - thumbStart) * progress) / 100 + thumbStart;
            trackHeight -= 2;
            trackWidth = trackHeight;
        } else
        {
            int thumbStart = trackTop + thumbSize + 1;
            int thumbEnd = trackBottom - thumbSize - 1;
            // Flag 8 draws the image just before the end pair, centred along the track, instead of
            // a filled square.
            if(GameCanvas.hasFlag(index, 8))
            {
                Image thumb = GameCanvas.images[GameCanvas.getIndex(index) - 1];
                int centerOffset = thumb.getHeight() >> 1;
                int originY = thumbStart + centerOffset;
                int thumbY = ((thumbEnd - centerOffset - originY) * progress) / 100 + originY;
                GameCanvas.graphics.drawImage(thumb, trackLeft + (trackWidth >> 1), thumbY, Graphics.HCENTER | Graphics.VCENTER);
                return;
            }
            // Vertical: the thumb is a square of side trackWidth - 2, its centre moving between
            // thumbStart + halfWidth and thumbEnd - halfWidth.
            int halfWidth = trackWidth >> 1;
            trackWidth -= 2;
            trackHeight = trackWidth;
            int trackStart = thumbStart + halfWidth;
            trackTop = ((thumbEnd - halfWidth - trackStart) * progress) / 100 + trackStart - halfWidth;
        }
        fillRectColor(GameCanvas.palette[colorIndex], trackLeft + 1, trackTop + 1, trackWidth, trackHeight);
    }

    /**
     * Page label: always draws its track, then the page text centred in the item. Example: item
     * height 20 and line height 12 put the text top 10 - 6 = 4 px below itemTop.
     */
    public static void paintCenteredText(int index)
    {
        String text = GameCanvas.getPageText(index);
        drawMarquee(index, true, text);
        if(text == null)
            return;
        TextRenderer.selectContent(index);
        itemTop += itemHeight >> 1;
        itemTop -= TextRenderer.lineHeight >> 1;
        int j = 0;
        // Style bit 1 marks selection; flag 8 replaces the whole style with 8.
        if(GameCanvas.isSelected(index))
            j |= 1;
        if(GameCanvas.hasFlag(index, 8))
            j = 8;
        TextRenderer.DrawText(text, 0, 0, 0, itemLeft + (itemWidth >> 1), itemTop, Graphics.HCENTER | Graphics.TOP, j);
        TextRenderer.resetTextAttributes();
    }
    
    /**
     * For a selected item only, gives the top bit to the child items whose ids sit at bytes 7 and
     * up; a zero id is skipped. Flag 8 means exactly two children, at bytes 7 and 8. Flag -64
     * marks only the child at the selected index. Flag 32 marks children 0 to selected. Otherwise
     * all getCount children are marked. Example: count 4, selected 1 and flag 32 mark the ids at
     * bytes 7 and 8.
     */
    public static void clearChildFlags(int index)
    {
        if(!GameCanvas.isSelected(index)) return;
        if(GameCanvas.hasFlag(index, 8))
        {
            int childId = GameCanvas.readByte(index + 7);
            if(childId != 0) GameCanvas.setStateFlag(GameCanvas.getItemOffset(childId), -128);
            childId = GameCanvas.readByte(index + 8);
            if(childId != 0) GameCanvas.setStateFlag(GameCanvas.getItemOffset(childId), -128);
            return;
        }
        int totalItems = GameCanvas.getCount(index);
        int selected = GameCanvas.clampValue(index, totalItems);
        if(GameCanvas.hasFlag(index, -64))
        {
            int itemId = GameCanvas.readByte(index + 7 + selected);
            if(itemId != 0) GameCanvas.setStateFlag(GameCanvas.getItemOffset(itemId), -128);
            return;
        }
        if(GameCanvas.hasFlag(index, 32)) totalItems = selected + 1;
        for(int child = 0; child < totalItems; child++)
        {
            int id = GameCanvas.readByte(index + 7 + child);
            if(id != 0) GameCanvas.setStateFlag(GameCanvas.getItemOffset(id), -128);
        }
    }

    public static void paintShape(int index)
    {
        // Flag 4 shapes show only while selected.
        if(GameCanvas.hasFlag(index, 4) && !GameCanvas.isSelected(index))
            return;
        // The style index is at byte 7: bits 8 to 15 give the fill palette index, bits 16 and up
        // the border index; 0 means none.
        int ci = GameCanvas.styles[GameCanvas.readByte(index + 7)];
        int colorB = ci >> 16;
        int colorA = (ci >> 8) & 0xFF;
        int count = GameCanvas.getCount(index);
        int value = GameCanvas.getRawValue(index);
        // Being selected advances the value by one, so a count-2 toggle at 0 shows while selected.
        if(GameCanvas.isSelected(index)) value++;
        
        byte flags = GameCanvas.screenData[index + 2];
        int orientation = flags & 24;
        
        GameCanvas.graphics.setColor(GameCanvas.palette[colorA]);
        int shapeType = GameCanvas.screenData[index + 2] & -64;
        
        // Count 2 is an on/off shape hidden at 0. Count 3 is hidden at 0 and shows only its
        // outline at 1.
        if(count == 2 && value == 0) return;
        if(count == 3)
        {
            if(value == 0) return;
            if(value == 1) colorA = 0;
        }
        boolean fill = true;
        if(colorA == 0) fill = false;
        
        if(fill)
        {
            int fillX = itemLeft;
            int fillY = itemTop;
            
            // Count 100 is a percentage bar: flag 16 scales the height, otherwise the width is
            // scaled. Example: width 80 and value 25 fill 20 px.
            if(count == 100)
            {
                if((flags & 16) != 0) itemHeight = (itemHeight * value) / 100;
                else itemWidth = (itemWidth * value) / 100;
            }
            
            // These compare the whole byte, so right or bottom anchoring applies only when no
            // other bit of byte 2 is set.
            if(flags == 8) fillX = itemRight - itemWidth;
            else if(flags == 16) fillY = itemBottom - itemHeight;
            
            // Both top bits of byte 2 set select rounded corners with 20 px arcs.
            if(shapeType == -64) GameCanvas.graphics.fillRoundRect(fillX, fillY, itemWidth, itemHeight, 20, 20);
            else GameCanvas.graphics.fillRect(fillX, fillY, itemWidth, itemHeight);
        }
        
        // No outline when the border index equals the fill index.
        if(colorB == colorA) return;
        
        boolean strokeWidth2 = GameCanvas.hasFlag(index, 32);
        if(colorB != 0)
        {
            GameCanvas.graphics.setColor(GameCanvas.palette[colorB]);
            // The outline uses the unscaled bounds, so a percentage bar is framed at full size.
            int w = itemRight - itemLeft;
            int h = itemBottom - itemTop;
            if(shapeType == -64)
            {
                GameCanvas.graphics.drawRoundRect(itemLeft, itemTop, w - 1, h - 1, 20, 20);
                if(strokeWidth2) GameCanvas.graphics.drawRoundRect(itemLeft + 1, itemTop + 1, w - 3, h - 3, 20, 20);
            }
            else
            {
                GameCanvas.graphics.drawRect(itemLeft, itemTop, w - 1, h - 1);
                if(strokeWidth2) GameCanvas.graphics.drawRect(itemLeft + 1, itemTop + 1, w - 3, h - 3);
            }
        }
    }

    /**
     * Draws a four-row on-screen keyboard whose labels come from the item's string set. The rows
     * hold keys 0-12, 13-25, 26 onward (17 keys, 14 with flag 1, 13 with flag 2) and 43 onward (3
     * keys, 2 with flag 1 or 2). The string set needs an entry for every key drawn. A key is
     * redrawn when it is focused now, was focused last time, or on a full repaint. The focused key
     * gets a black frame and the others white, so moving focus erases the old frame.
     */
    public static void paintInputGrid(int index)
    {
        clipLeft = 0;
        clipTop = 0;
        clipRight = GameCanvas.screenWidth;
        clipBottom = GameCanvas.screenHeight;
        clipWidth = GameCanvas.screenWidth;
        clipHeight = GameCanvas.screenHeight;
        applyClip();
        
        // Returns the font's line height, used below as the key label height.
        int height = TextRenderer.selectContent(index);
        int charSet = GameCanvas.getIndex(index);
        String[] stringSet = GameCanvas.stringSets[charSet];
        
        for(int square = 0; square < stringSet.length && square < itemTextWidths.length; square++)
        {
            itemTextWidths[square] = TextRenderer.stringWidth(stringSet[square], 0, 0);
        }
        
        // Writes the key count, 46, into byte 4.
        GameCanvas.screenData[index + 4] = 46;
        
        // Rows are a quarter of the item height each; the leftover pixels go above the first row.
        // The first row's text is centred vertically in its row.
        int rowHeight = itemHeight / 4;
        int halfRow = rowHeight >> 1;
        int topGap = itemHeight - rowHeight * 4;
        int style = 0;
        
        int row1Width = 0;
        for(int charCount = 0; charCount < 13; charCount++) {
            row1Width += itemTextWidths[charCount + 0];
        }
        // Free width is spread evenly as a gap after each key; the remainder of the division and
        // half a gap go before the first key, plus 2 px. Example: width 176 and labels totalling
        // 120 give a gap of 52, start 4, remainder 0, so x = itemLeft + 4.
        int row1Gap = itemWidth - row1Width - 4;
        int start = row1Gap / 13;
        row1Gap -= start * 13;
        // the style value is computed but not used for the grid labels
        if(GameCanvas.isSelected(index)) style |= 1;
        int x = itemLeft + (start >> 1) + (row1Gap >> 1);
        x += 2;
        int y = itemTop + topGap + halfRow - (height >> 1);
        
        // The raw value is the index of the focused key.
        int col = GameCanvas.getRawValue(index);
        int charIndex = 0 + 0;
        for(int charPos = 0; charPos < 13; charPos++)
        {
            if(charPos == GameCanvas.lastFocusedKey || fullRepaint || charPos == col)
            {
                GameCanvas.graphics.setColor(charPos != col ? -1 : 0);
                GameCanvas.graphics.drawRect(x - 1, y - 1, itemTextWidths[charPos + 0] + 1, height + 2);
                if(fullRepaint)
                {
                    TextRenderer.DrawText(stringSet[charIndex + charPos], 0, 1, 0, x, y, Graphics.TOP | Graphics.LEFT, 0);
                }
            }
            int step = start + itemTextWidths[charIndex + charPos];
            x += step;
        }
        
        int row2Width = 0;
        for(int charCount = 13; charCount < 26; charCount++) {
            row2Width += itemTextWidths[charCount];
        }
        int row2Gap = itemWidth - row2Width - 4;
        start = row2Gap / 13;
        row2Gap -= start * 13;
        x = itemLeft + (start >> 1) + (row2Gap >> 1);
        x += 2;
        y += rowHeight;
        for(int charPos = 13; charPos < 26; charPos++)
        {
            if(charPos == GameCanvas.lastFocusedKey || fullRepaint || charPos == col)
            {
                GameCanvas.graphics.setColor(charPos != col ? -1 : 0);
                GameCanvas.graphics.drawRect(x - 1, y - 1, itemTextWidths[charPos] + 1, height + 2);
                if(fullRepaint)
                {
                    TextRenderer.DrawText(stringSet[charPos], 0, 1, 0, x, y, Graphics.TOP | Graphics.LEFT, 0);
                }
            }
            x += start + itemTextWidths[charPos];
        }
        
        int row3Count = 17;
        if(GameCanvas.hasFlag(index, 2)) row3Count = 13;
        else if(GameCanvas.hasFlag(index, 1)) row3Count = 14;
        int row3Width = 0;
        for(int charCount = 26; charCount < 26 + row3Count; charCount++) {
            row3Width += itemTextWidths[charCount];
        }
        int row3Gap = itemWidth - row3Width - 4;
        start = row3Gap / row3Count;
        row3Gap -= start * row3Count;
        x = itemLeft + (start >> 1) + (row3Gap >> 1);
        x += 2;
        y += rowHeight;
        for(int charPos = 26; charPos < 26 + row3Count; charPos++)
        {
            if(charPos == GameCanvas.lastFocusedKey || fullRepaint || charPos == col)
            {
                GameCanvas.graphics.setColor(charPos != col ? -1 : 0);
                GameCanvas.graphics.drawRect(x - 1, y - 1, itemTextWidths[charPos] + 1, height + 2);
                if(fullRepaint)
                {
                    TextRenderer.DrawText(stringSet[charPos], 0, 1, 0, x, y, Graphics.TOP | Graphics.LEFT, 0);
                }
            }
            x += start + itemTextWidths[charPos];
        }
        
        int row4Count = 3;
        if(GameCanvas.hasFlag(index, 2)) row4Count = 2;
        else if(GameCanvas.hasFlag(index, 1)) row4Count = 2;
        int row4Width = 0;
        for(int charCount = 43; charCount < 43 + row4Count; charCount++) row4Width += itemTextWidths[charCount];
        int row4Gap = itemWidth - row4Width;
        start = row4Gap / row4Count;
        row4Gap -= start * row4Count;
        x = itemLeft + (start >> 1) + (row4Gap >> 1);
        y += rowHeight;
        {
            int caretX = x;
            // Key 43 also redraws when GameCanvas.lastKey changed. A 4x7 block left of it is black
            // while lastKey is not -1, and white otherwise.
            if(43 == GameCanvas.lastFocusedKey || fullRepaint || 43 == col || lastFocus != GameCanvas.lastKey)
            {
                int caretColor = -1;
                if(GameCanvas.lastKey != -1) caretColor = 0;
                GameCanvas.graphics.setColor(caretColor);
                GameCanvas.graphics.fillRect(caretX - 7, y, 4, 7);
                if(fullRepaint)
                {
                    TextRenderer.DrawText(stringSet[43 + 0], 0, 0, 0, caretX, y, Graphics.TOP | Graphics.LEFT, 0);
                }
                GameCanvas.graphics.setColor(col == 0 + 43 ? 0 : -1);
                GameCanvas.graphics.drawRect(caretX - 1, y - 2, itemTextWidths[43 + 0] + 1, height + 1);
            }
            caretX += start + itemTextWidths[43 + 0];
            if(44 == GameCanvas.lastFocusedKey || fullRepaint || 44 == col)
            {
                GameCanvas.graphics.setColor(col != 44 ? -1 : 0);
                GameCanvas.graphics.drawRect(caretX - 1, y - 2, itemTextWidths[44] + 1, height + 1);
                if(fullRepaint)
                {
                    TextRenderer.DrawText(stringSet[44], 0, 0, 0, caretX, y, Graphics.TOP | Graphics.LEFT, 0);
                }
            }
            caretX += start + itemTextWidths[44];
            // The third key of the last row exists only in the full layout.
            if(row4Count == 3 && (45 == GameCanvas.lastFocusedKey || fullRepaint || 45 == col))
            {
                GameCanvas.graphics.setColor(col != 45 ? -1 : 0);
                GameCanvas.graphics.drawRect(caretX - 1, y - 2, itemTextWidths[45] + 1, height + 1);
                if(fullRepaint)
                {
                    TextRenderer.DrawText(stringSet[45], 0, 0, 0, caretX, y, Graphics.TOP | Graphics.LEFT, 0);
                }
            }
        }
        TextRenderer.resetTextAttributes();
        // These become the previous focus and key for the next paint.
        GameCanvas.lastFocusedKey = col;
        lastFocus = GameCanvas.lastKey;
    }

    /**
     * Works out the x at which a too-wide single line of text is drawn, for a marquee that scrolls
     * it and pauses. State sits in the item's bytes: +15 holds the scroll position, +16 holds the
     * phase in bits 0x60, a pause length in seconds in its low 4 bits, and a flag in its top bit.
     * The item's timer is keyed by slot and id; each time it expires it is re-armed for speed * 50
     * ms. Example: speed 3 steps every 150 ms.
     */
    public static int updateScrollOffset(String text, int animIndex, int speed, int inset, boolean resetFlag)
    {
        int index = GameCanvas.addTimer(itemIndex, animIndex, false, GameCanvas.getId(animIndex));
        long timeVal = GameCanvas.getTimer(index);
        // While redrawPending is set, a running timer is moved 10 ms ahead before it is checked.
        if(redrawPending != 0 && timeVal != 0L)
        {
            GameCanvas.setTimer(index, System.currentTimeMillis() + 10L);
            timeVal = GameCanvas.getTimer(index);
        }
        int startX = itemLeft + inset;
        int x = startX;
        // A reset clears the phase back to 0.
        if(resetFlag)
            GameCanvas.screenData[animIndex + 16] &= -97;
        boolean timerActive = true;
        int pos = GameCanvas.screenData[animIndex + 15] & 0xff;
        if(timeVal != 0L && timeVal <= System.currentTimeMillis())
        {
            GameCanvas.setTimer(index, System.currentTimeMillis() + speed * 50);
            // Phase 0x60 is the pause; when its timer expires the phase goes back to 0 and
            // scrolling restarts.
            if((GameCanvas.screenData[animIndex + 16] & 0x60) == 96)
                GameCanvas.screenData[animIndex + 16] &= -97;
        } else
        {
            timerActive = false;
        }
        int dir = GameCanvas.readByte(animIndex + 16) & 0x60;
        int limit = GameCanvas.screenData[animIndex + 16] & 0xf;
        boolean resetAnim = (GameCanvas.screenData[animIndex + 16] & ~0x7f) != 0;
        // The position advances one step whenever the phase is not the pause, but it is stored
        // only on a timer step.
        if(timerActive && dir != 0x60)
        {
            pos++;
            GameCanvas.screenData[animIndex + 15] = (byte)pos;
            GameCanvas.screenData[animIndex + 16] &= 0x7f;
            resetAnim = false;
        } else if(!timerActive && dir != 0x60)
        {
            pos++;
            resetAnim = false;
        }
        // At the start the position is moved forward until itemRight minus
        // TextRenderer.stringWidth(text, 0, pos) no longer exceeds startX; the phase becomes 64.
        if(pos <= 1 && dir == 0)
        {
            int acc;
            do
            {
                acc = itemRight;
                pos++;
            } while(acc - TextRenderer.stringWidth(text, 0, pos) > startX);
            pos--;
            dir = 64;
            if(timerActive || resetFlag)
            {
                GameCanvas.screenData[animIndex + 16] |= -128;
                GameCanvas.screenData[animIndex + 15] = (byte)pos;
            }
        } else
        if(!resetAnim)
        {
            // Phase 64 at the start shifts the text 3 px left. Inside the text, the position sets
            // how far it is pulled from the right edge. Past the end, one space width per extra
            // step trails after the text, until the text has left the item and the position
            // returns to 0.
            if(pos <= 1 && dir == 64)
                x -= 3;
            else
            if(pos < text.length())
            {
                x = itemRight - TextRenderer.stringWidth(text, 0, pos);
            } else
            {
                int textWidth = TextRenderer.stringWidth(text, 0, 0);
                int padWidth = TextRenderer.char_width(' ') * ((pos - text.length()) + 1);
                x = (itemRight + inset - textWidth) -
                 padWidth;
                if((x + textWidth) < itemLeft)
                {
                    if(timerActive)
                        GameCanvas.screenData[animIndex + 15] = 0;
                    return x;
                }
            }
        }
        // Reaching the left inset during phase 64 pins the text there and starts a pause of the
        // low-4-bit seconds. Example: a value of 2 waits 2000 ms. From phase 0 the phase becomes
        // 32, and phase 32 becomes 64 once x is back at or right of the inset.
        if(x < startX && dir != 96)
        {
            if(dir == 64)
            {
                x = startX;
                if(timerActive)
                {
                    GameCanvas.screenData[animIndex + 16] = (byte)(0x60 | limit);
                    GameCanvas.setTimer(index, System.currentTimeMillis() + 1000 * limit);
                }
            } else
            if(dir == 0 && timerActive)
                GameCanvas.screenData[animIndex + 16] = (byte)(32 | limit);
        } else
        if(dir == 96) x = startX; else
        if(x >= startX && dir == 32) if(timerActive) GameCanvas.screenData[animIndex + 16] = (byte)(64 | limit);
        // A stopped timer (0) restarts the cycle for items without flag 4, or for flag 4 items
        // that are selected; a reset always restarts it.
        boolean trigger = resetFlag;
        if(GameCanvas.getTimer(index) == 0L)
        {
            if(GameCanvas.hasFlag(animIndex, 4) && GameCanvas.isSelected(animIndex))
            {
                trigger = true;
            } else
            if(!GameCanvas.hasFlag(animIndex, 4))
                trigger = true;
        }
        if(trigger)
        {
            GameCanvas.screenData[animIndex + 16] &= -97;
            GameCanvas.setTimer(index, System.currentTimeMillis() + 1000 * limit);
        }
        return x;
    }

    /**
     * Narrows the current item so its text does not run under a slider. The first type 11 item
     * after the current slot supplies the width, plus 2 px. Example: a 100 px item with an 8 px
     * slider keeps 90 px. A missing slider is a fatal error.
     */
    public static void fitToVScroll()
    {
        int j = 0;
        int i;
        for(i = itemIndex + 1; i < itemCount; i++)
        {
            j = visibleItemIds[i];
            if(GameCanvas.getType(GameCanvas.getItemOffset(j)) == 11)
                break;
        }

        if(i >= itemCount)
            GameCanvas.fatalError("no vscroll to FITVSCROLL", itemIndex);
        itemWidth -= (itemRights[j] - itemLefts[j]) + 2;
        itemRight = itemLeft + itemWidth;
    }
    
    /**
     * Draws text items of types 4, 5, 6, 9, 13 and 14. When justifyMode is not null, that string
     * is drawn instead of the item's own text. Types 4 and 6 page through wrapped lines, 9 shows
     * its first page with its own page numbers, 13 and 14 draw one line, and 5 draws one line that
     * scrolls through updateScrollOffset. Each case publishes currentPage and pageCount for a
     * following slider or page label. Empty or null text draws nothing and leaves both at 1.
     */
    public static void paintWrappedText(int i, int j, String justifyMode)
    {
        int id = GameCanvas.getId(i);
        currentPage = 1;
        pageCount = 1;
        String s;
        if(justifyMode == null)
            s = GameCanvas.getItemText(i, j);
        else
            s = justifyMode;
        if(s == null || s.length() == 0)
            return;
        int fontHeight = TextRenderer.selectContent(i);
        // Line spacing comes from byte 13. It falls back to the font height when byte 13 is 0,
        // when option flag 8 or -128 is set, or when byte 6 is 14 or 17.
        int lineStep = GameCanvas.screenData[i + 13];
        if(lineStep == 0 || GameCanvas.hasOptionFlag(i, 8) || GameCanvas.hasOptionFlag(i, -128))
            lineStep = fontHeight;
        if(GameCanvas.screenData[i + 6] == 14 || GameCanvas.screenData[i + 6] == 17)
            lineStep = fontHeight;
        // At least one line per page even when the item is shorter than a line.
        int linesPerPage = itemHeight / lineStep;
        if(linesPerPage == 0)
            linesPerPage = 1;
        int rawValue = GameCanvas.getRawValue(i);
        int lineTotal;
        if(cachedStamp == GameCanvas.screenVersion && GameCanvas.repaintMode == -1)
        {
            lineTotal = cachedLineCounts[id];
        } else
        {
            lineTotal = TextRenderer.wrapText(s, itemWidth, linesPerPage);
            // Types 4 and 6 with flag 8 that overflow one page make room for a slider and wrap
            // again at the narrower width.
            if((j == 4 || j == 6) && GameCanvas.hasFlag(i, 8) && lineTotal > linesPerPage)
            {
                fitToVScroll();
                lineTotal = TextRenderer.wrapText(s, itemWidth, linesPerPage);
            }
            cachedLineCounts[id] = (short)lineTotal;
        }
        int x = 0;
        int justify;
        // Anchor x and Graphics anchor: flag 64 centres (HCENTER, 1), flag 32 aligns right (RIGHT,
        // 8), otherwise left (LEFT, 4). The draw call adds TOP (16).
        if(GameCanvas.hasFlag(i, 64))
        {
            x = (itemRight + itemLeft) / 2;
            justify = 1;
        } else
        if(GameCanvas.hasFlag(i, 32))
        {
            x = itemRight;
            justify = 8;
        } else
        {
            justify = 4;
            x = itemLeft;
        }
        int lineMode = -1;
        int firstLine;
        if(j == 9)
        {
            currentPage = rawValue + 1;
            pageCount = GameCanvas.getCount(i);
            firstLine = 0;
            // Type 9 draws only its first page but reports the value + 1 and the count as its page
            // numbers.
            if(linesPerPage < lineTotal)
                lineTotal = linesPerPage;
        } else
        if(j == 14 || j == 13)
        {
            lineMode = 0;
            firstLine = 0;
            lineTotal = 1;
            currentPage = 1;
            pageCount = 1;
        } else
        if(j == 5)
        {
            currentPage = 1;
            pageCount = 1;
            // Marquee text that fits on one line, or a flag 4 item that is not selected, stops:
            // its scroll bytes and timer are cleared.
            if(lineTotal == 1 || (GameCanvas.hasFlag(i, 4) && !GameCanvas.isSelected(i)))
            {
                GameCanvas.screenData[i + 16] &= -97;
                GameCanvas.screenData[i + 15] = 0;
                GameCanvas.setTimer(GameCanvas.addTimer(itemIndex, i, false, id), 0L);
                lineTotal = 1;
            } else
            {
                boolean flag1 = false;
                // A new value in byte 3 since the last paint resets the scroll position and asks
                // updateScrollOffset to restart.
                if(cachedFlags[id] != GameCanvas.screenData[i + 3])
                {
                    flag1 = true;
                    cachedFlags[id] = GameCanvas.screenData[i + 3];
                    GameCanvas.screenData[i + 15] = 0;
                }
                x = updateScrollOffset(s, i, GameCanvas.readByte(i + 4), 0, GameCanvas.repaintMode != -1 || flag1);
                justify = 4;
                lineTotal = 1;
            }
            lineMode = 0;
            firstLine = 0;
        } else
        {
            int count = GameCanvas.getCount(i);
            int width = itemRight - itemLeft;
            lineCount = lineTotal;
            int page = GameCanvas.clampValue(i, lineTotal);
            if(page * linesPerPage >= lineTotal && count != 0)
            {
                if(GameCanvas.hasFlag(i, 2))
                    page = (lineTotal - 1) / linesPerPage;
                else
                    page = 0;
                GameCanvas.screenData[i + 3] = (byte)page;
            }
            firstLine = page * linesPerPage;
            pageCount = (lineCount + linesPerPage - 1) / linesPerPage;
            // A count of 0 draws only the first line.
            if(count == 0)
            {
                firstLine = 0;
                lineTotal = 1;
                currentPage = 1;
            } else
            if(firstLine + linesPerPage < lineTotal)
            {
                lineTotal = firstLine + linesPerPage;
                currentPage = ((lineTotal - 1) / linesPerPage) + 1;
            } else
            {
                currentPage = pageCount;
            }
        }
        int style = 0;
        if(GameCanvas.isSelected(i))
            style |= 1;
        TextRenderer.c_initContent(s, lineMode, firstLine, 0, style);
        TextRenderer.markX = x;
        int startX = x;
        int lastMark = -1;
        // lineTotal is now the end line, exclusive. When a DrawText call changes
        // TextRenderer.markX, later lines start there; -1 returns them to the first line's x.
        for(int line = firstLine; line < lineTotal; line++)
        {
            if(TextRenderer.markX != lastMark)
            {
                if(TextRenderer.markX == -1)
                    TextRenderer.markX = startX;
                x = TextRenderer.markX;
                lastMark = TextRenderer.markX;
            }
            TextRenderer.DrawText(s, lineMode, line, 0, x, itemTop, 16 | justify, style);
            itemTop += lineStep;
        }

        TextRenderer.resetTextAttributes();
    }
    
    /**
     * Makes the next paintList and marquee paint treat every cached selection and value as
     * unknown.
     */
    public static void clearCache()
    {
        cachedFocusIndex = -1;
        cachedSelection = -1;
        for(int index = 0; index < cachedFlags.length; index++) {
            cachedFlags[index] = -1;
        }
    }

    /**
     * Draws list items: type 2 is a plain list, 7 a text list, and 8 a list with an icon per row.
     * Rows are split into pages by pixel height, and the page holding the selected row is drawn
     * from its first row, or from the selected row itself under flag -128. Rows that do not fit
     * above itemBottom are left out. The list publishes lineCount, pageCount and currentPage for a
     * following slider.
     */
    public static void paintList(int i, int listType)
    {
        int iId = GameCanvas.getId(i);
        boolean flag = listType == 8;
        int index = GameCanvas.getIndex(i);
        String[] items = GameCanvas.stringSets[index];
        int lineHeight = TextRenderer.selectContent(i);
        boolean wrapText = GameCanvas.hasFlag(i, 64);
        if(listType == 2)
            wrapText = false;
        // Flag 8 makes row 0 of a mapped icon list have no icon.
        boolean alwaysSelectFirst = GameCanvas.hasFlag(i, -128);
        boolean firstItemIsReserved = GameCanvas.hasFlag(i, 8);
        // Type 8 without flag 32 maps icons: byteSets[menu][row] keeps its low 7 bits as an index
        // into byteSets[menu + 1], and its top bit adds text attribute 4. Without mapping, the
        // row's icon is byteSets[menu][row], or byteSets[menu + 1][row] for the selected row.
        boolean mappedIcons = flag && !GameCanvas.hasFlag(i, 32);
        int extraMenuIdx = 0;
        if(flag)
            extraMenuIdx = GameCanvas.readByte(i + 16);
        // Flag 16 indents text by a space width and fills the selected row with the highlight
        // colour.
        int leftPad = GameCanvas.hasFlag(i, 16) ? 16 : 0;
        int leftPadWidth = 0;
        if(leftPad != 0)
            leftPadWidth = TextRenderer.char_width(' ');
        int selectedItem = 0;
        if(items != null)
            selectedItem = GameCanvas.clampValue(i, items.length);
        int selectedStatus = GameCanvas.readByte(i + 6);
        byte itemPad = 0;
        if(flag)
            itemPad = (byte)GameCanvas.readByte(i + 18);
        int startX = itemLeft;
        int rowY = itemTop;
        int itemLeftPad = 0;
        int spaceBetweenLines;
        // Gap between rows: byte 18 for type 2, otherwise byte 15.
        if(listType == 2) spaceBetweenLines = GameCanvas.readByte(i + 18);
        else spaceBetweenLines = GameCanvas.readByte(i + 15);
        
        lineCount = 0;
        if(items != null) lineCount = items.length;
        if(lineCount == 0)
        {
            currentPage = 1;
            pageCount = 1;
            return;
        }

        if(!flag && GameCanvas.hasFlag(i, 8))
        {
            fitToVScroll();
        }
        
        int maxLinesPerItem = itemHeight / lineHeight;
        if(maxLinesPerItem == 0)
            maxLinesPerItem = 1;
        Image charImage = null;
        if(flag)
        {
            // Byte 17 is a signed gap between icon and text; 0 means a space width, and a negative
            // value puts the icon at the right edge.
            itemLeftPad = GameCanvas.screenData[i + 17];
            if(itemLeftPad == 0)
                itemLeftPad = TextRenderer.char_width(' ');
        }

        // The per-row tables are rebuilt when the list id, screen version or row count changes, or
        // when repaintMode is not -1.
        if(cachedIndex != iId || cachedCount != GameCanvas.screenVersion ||
           GameCanvas.repaintMode != -1 || lineCount != cachedFocusIndex)
        {
            cachedFocusIndex = lineCount;
            cachedIndex = iId;
            cachedCount = GameCanvas.screenVersion;
            for(int row = 0; row < lineCount; row++)
            {
                int imgWidth = 0;
                byte imgMapIdx = 0;
                if(flag)
                {
                    if(mappedIcons && (!firstItemIsReserved || row != 0))
                    {
                        byte mapped = GameCanvas.byteSets[extraMenuIdx][row];
                        mapped &= 127;
                        imgMapIdx = GameCanvas.byteSets[extraMenuIdx + 1][mapped];
                    } else if(!mappedIcons)
                    {
                        imgMapIdx = GameCanvas.byteSets[extraMenuIdx][row];
                    } else
                    {
                        imgMapIdx = -1;
                    }
                    if(imgMapIdx >= 0)
                        charImage = GameCanvas.images[imgMapIdx];
                    else
                        charImage = null;
                    if(charImage != null)
                        imgWidth = charImage.getWidth() + (itemLeftPad > 0 ? itemLeftPad : 0);
                }
                imageIndices[row] = (byte)imgMapIdx;
                imageWidths[row] = (byte)imgWidth;
                // Rows wrap at the width left after the icon and indent. Flag 64 lets a row take
                // several lines, up to a page; otherwise, and always for type 2, a row is one
                // line. A row is at least as tall as its icon.
                int lines = TextRenderer.wrapText(items[row], (itemWidth - imgWidth) - leftPadWidth, 0);
                if(wrapText && lines > maxLinesPerItem)
                    lines = maxLinesPerItem;
                else
                if(!wrapText)
                    lines = 1;
                if(lines <= 0)
                    lines = 1;
                lineSpans[row] = (byte)lines;
                lines *= lineHeight;
                if(charImage != null && lines < charImage.getHeight())
                    lines = charImage.getHeight();
                itemHeights[row] = (byte)lines;
            }
        }
        int usedHeight = 0;
        int pageStart = 0;
        pageCount = 1;
        currentPage = 1;
        // Walks the rows as pages, starting a page when the next row would overflow. Example:
        // height 40, rows 15 high and a gap of 2 fit rows 0 and 1, and row 2 opens page 2; with
        // row 3 selected, drawing starts at row 2 and currentPage is 2.
        for(int row = 0; row < lineCount; row++)
        {
            if(usedHeight + itemHeights[row] > itemHeight)
            {
                if(row <= selectedItem)
                {
                    pageStart = row;
                    currentPage++;
                }
                pageCount++;
                usedHeight = 0;
            }
            usedHeight += itemHeights[row] + spaceBetweenLines;
        }

        int row;
        if(alwaysSelectFirst)
            row = selectedItem;
        else
            row = pageStart;
        TextRenderer.c_initContent(items[row], 0, 0, 0, 0);
        boolean selectedItemMoved = false;
        // A new selection in a type 2 list resets the scroll position of its marquee.
        if(cachedSelection != (byte)selectedItem && listType == 2)
        {
            selectedItemMoved = true;
            GameCanvas.screenData[i + 15] = 0;
        }
        cachedSelection = (byte)selectedItem;
        boolean lineRepeated = false;
        for(; row < lineCount && rowY + itemHeights[row] <= itemBottom; row++)
        {
            String s3 = items[row];
            Image image = null;
            int imgIndex = 0;
            int attribs = 0;
            if(flag)
            {
                imgIndex = imageIndices[row];
                if(imgIndex != -1)
                    imgIndex &= 0xff;
                if(mappedIcons && (!firstItemIsReserved || row != 0))
                {
                    byte mapped;
                    mapped = GameCanvas.byteSets[extraMenuIdx][row];
                    if((mapped & 0x80) != 0)
                        attribs |= 4;
                    mapped &= 127;
                    imgIndex = GameCanvas.byteSets[extraMenuIdx + 1][mapped];
                } else
                if(!mappedIcons)
                    if(row == selectedItem)
                        imgIndex = GameCanvas.byteSets[extraMenuIdx + 1][row];
                    else
                        imgIndex = GameCanvas.byteSets[extraMenuIdx][row];
                if(imgIndex >= 0)
                    image = GameCanvas.images[imgIndex];
                else
                    image = null;
            }
            
            int lineSpan = lineSpans[row];
            int rowHeight = itemHeights[row];
            // The selected row of a selected list gets text attribute 1, plus a filled highlight
            // when flag 16 is set.
            if(row == selectedItem && GameCanvas.isSelected(i))
            {
                if(leftPad != 0)
                {
                    GameCanvas.graphics.setColor(GameCanvas.palette[TextRenderer.current[4]]);
                    GameCanvas.graphics.fillRect(itemLeft, rowY, itemRight - itemLeft, rowHeight);
                }
                attribs |= 1;
            }
            // Wraps the row again so that TextRenderer's line table matches this row for the
            // per-line DrawText calls.
            TextRenderer.wrapText(s3, (itemWidth - imageWidths[row]) - leftPadWidth, 0);
            TextRenderer.markX = -1;
            for(int line = 0; line < lineSpan; line++)
            {
                int lineY = rowY + line * lineHeight;
                // A one-line row beside an icon is centred vertically on the row.
                if(lineSpan == 1 && image != null)
                    lineY = rowY + ((rowHeight >> 1) - (lineHeight >> 1));
                int lineX = 0 + imageWidths[row] + leftPadWidth;
                lineX = startX + lineX;
                if(TextRenderer.markX != -1)
                    lineX = TextRenderer.markX;
                // In a type 2 list the selected row, when too wide, scrolls as a marquee at the
                // speed in byte 17, inset by the indent.
                if(listType == 2 && TextRenderer.stringWidth(s3, 0, 0) + imageWidths[row] + leftPadWidth > itemWidth && row == selectedItem && GameCanvas.isSelected(i))
                {
                    lineRepeated = true;
                    TextRenderer.DrawText(s3, 0, 0, 0, updateScrollOffset(s3, i, GameCanvas.readByte(i + 17), leftPadWidth, GameCanvas.repaintMode != -1 || selectedItemMoved), lineY, Graphics.TOP | Graphics.LEFT, attribs);
                } else
                {
                    TextRenderer.DrawText(s3, -1, line, 0, lineX, lineY, Graphics.TOP | Graphics.LEFT, attribs);
                }
            }

            if(image != null)
            {
                // The icon is centred vertically on the row, shifted by the signed byte 18.
                int imageY = rowY + (rowHeight >> 1) + itemPad;
                if(itemLeftPad < 0)
                    GameCanvas.graphics.drawImage(image, itemRight, imageY, Graphics.RIGHT | Graphics.VCENTER);
                else
                    GameCanvas.graphics.drawImage(image, itemLeft, imageY, Graphics.LEFT | Graphics.VCENTER);
            }
            rowY += itemHeights[row] + spaceBetweenLines;
        }

        TextRenderer.resetTextAttributes();
        // With no row scrolling, the list's timer is stopped.
        if(listType == 2 && !lineRepeated)
            GameCanvas.setTimer(GameCanvas.addTimer(itemIndex, i, false, iId), 0L);
    }
    
    /**
     * Type 20: the clip becomes the item's bounds cut to the dirty rectangle saved by
     * renderSection, or an empty -10001 rectangle when they do not overlap.
     */
    public static void intersectClip(int index)
    {
        clipLeft = itemLeft;
        clipTop = itemTop;
        clipRight = itemRight;
        clipBottom = itemBottom;
        if(clipRight <= savedLeft || clipLeft >= savedRight || clipBottom <= savedTop || clipTop >= savedBottom)
        {
            clipLeft = -10001;
            clipTop = -10001;
            clipRight = -10001;
            clipBottom = -10001;
        } else
        {
            if(clipLeft < savedLeft)
                clipLeft = savedLeft;
            if(clipRight > savedRight)
                clipRight = savedRight;
            if(clipTop < savedTop)
                clipTop = savedTop;
            if(clipBottom > savedBottom)
                clipBottom = savedBottom;
        }
        clipWidth = clipRight - clipLeft;
        clipHeight = clipBottom - clipTop;
        applyClip();
    }
    
    public static void refreshItem(int index)
    {
        // With byte 5 at zero, the next timer slot is cleared and claimed; otherwise byte 3 is
        // reset when the timer at timerCount is stopped, and the item's timer is registered.
        if(GameCanvas.screenData[index + 5] == 0)
        {
            GameCanvas.setTimer(GameCanvas.timerCount++, 0L);
            return;
        }
        if(GameCanvas.getTimer(GameCanvas.timerCount) == 0L)
            GameCanvas.screenData[index + 3] = 0;
        GameCanvas.addTimer(itemIndex, index, true, GameCanvas.getId(index));
    }
    
    /**
     * Type 23: when the target page in byte 3 differs from the page applied in byte 5, moves items
     * by the page difference times a step. The step is the width (flag 32) or height (flag 16) of
     * the element named by byte 6, or else that byte's raw value; flag 8 reverses it. Byte 5 is
     * updated, so each change is applied once.
     */
    public static void animateItem(int index)
    {
        boolean vertical = GameCanvas.hasFlag(index, 64);
        byte lastPage = GameCanvas.screenData[index + 5];
        byte targetPage = GameCanvas.screenData[index + 3];
        int elementId = GameCanvas.readByte(index + 6);
        if(lastPage != targetPage && elementId != 0)
        {
            int count = GameCanvas.getCount(index);
            if(GameCanvas.hasFlag(index, 32))
            {
                elementId = itemRights[elementId] - itemLefts[elementId];
            } else if(GameCanvas.hasFlag(index, 16))
                elementId = itemBottoms[elementId] - itemTops[elementId];
            
            if(GameCanvas.hasFlag(index, 8))
                elementId = -elementId;
            
            // Example: step 60, pages 0 to 2 and flag 8 give -120 px.
            int delta = (targetPage - lastPage) * elementId;
            GameCanvas.screenData[index + 5] = (byte)targetPage;
            
            // A count of 0 moves every item on the screen, vertically under flag 64; otherwise
            // only the listed children at bytes 7 and up move.
            if(count == 0)
            {
                for(int j = 0; j < itemCount; j++)
                    if(!vertical)
                        ElementLayout.offsetElement(visibleItemIds[j], delta, 0);
                    else
                        ElementLayout.offsetElement(visibleItemIds[j], 0, delta);

            } else
            {
                for(int j = 0; j < count; j++)
                {
                    int item2 = GameCanvas.readByte(index + 7 + j);
                    if(item2 != 0)
                        if(!vertical)
                            ElementLayout.offsetElement(item2, delta, 0);
                        else
                            ElementLayout.offsetElement(item2, 0, delta);
                }
            }
        }
    }
    
    /**
     * Draws the edit field and its cursor. A selected field becomes GameCanvas.cursorActive, and 6 px
     * are kept free for the cursor.
     */
    public static void paintTextCursor(int index)
    {
        int id = GameCanvas.getId(index);
        int maxTextWidth = itemWidth;
        // Sets up the edit state read below (editText, editLength).
        GameCanvas.beginEdit(index);
        int lineHeight = TextRenderer.selectContent(index);
        int linesPerPage = itemHeight / lineHeight;
        if(linesPerPage == 0)
            linesPerPage = 1;
        byte cursorFlags = GameCanvas.screenData[index + 16];
        
        int firstChar = 0;
        int textWidth = maxTextWidth;
        // Default cursor line: 2 px above the bottom of the first line.
        int firstLinePosition = itemTop + lineHeight - 2;
        int style = 0;
        int lineCount = 0;
        
        char lastChar = '\0';
        int acc = 0;
        int startX;
        boolean isCursorEnabled = GameCanvas.isSelected(index);
        if(isCursorEnabled)
        {
            if(index != GameCanvas.cursorActive)
                GameCanvas.cursorActive = index;
            textWidth -= 6;
        } else if(index == GameCanvas.cursorActive)
            GameCanvas.cursorActive = 0;

        startX = itemLeft;
        if(GameCanvas.editText != null)
            if(linesPerPage == 1)
            {
                // walk back from the end to find the first character that still fits
                for(int pos = GameCanvas.editLength - 1; pos >= 0; pos--)
                {
                    // While selected, the last character is measured as the width of 'w'. Example:
                    // 8 px characters and a text width of 50 reach 56 at the seventh character
                    // from the end, so the last six are drawn.
                    char ch = pos != GameCanvas.editLength - 1 || !isCursorEnabled ? GameCanvas.editText.charAt(pos) : 'w';
                    acc += TextRenderer.char_width(ch);
                    if(acc >= textWidth)
                    {
                        firstChar = pos + 1;
                        break;
                    }
                }

                // DrawText returns the x where the text ended, which becomes the cursor start.
                startX = TextRenderer.DrawText(GameCanvas.editText, firstChar, GameCanvas.editLength, 0, startX, itemTop, Graphics.TOP | Graphics.LEFT, style);
                lastChar = GameCanvas.editText.charAt(GameCanvas.editLength - 1);
            } else
            {
                // Several lines: the whole text is wrapped and drawn; the cursor goes after the
                // last line, at its bottom.
                lineCount = TextRenderer.wrapText(GameCanvas.editText, textWidth, 0);
                int lineY = itemTop;
                int line = 0;
                for(line = 0; line < lineCount; line++)
                {
                    TextRenderer.DrawText(GameCanvas.editText, -1, line, 0, startX, lineY, Graphics.TOP | Graphics.LEFT, style);
                    lineY += lineHeight;
                }

                if(lineCount != 0)
                {
                    // After the loop line equals lineCount, so this reads the last line's width
                    // and its final character.
                    startX += TextRenderer.width[line - 1] + 0;
                    lastChar = GameCanvas.editText.charAt(TextRenderer.lineEnds[line - 1] - 1);
                } else
                {
                    lastChar = ' ';
                }
                firstLinePosition = lineY - 2;
            }

        // The cursor is drawn only while GameCanvas.blinkOn is false.
        if(isCursorEnabled && !GameCanvas.blinkOn)
        {
            GameCanvas.graphics.setColor(0);
            // Once the multitap deadline has passed, or the text is empty, the cursor is a 6 px
            // line after the text. Otherwise it underlines the last character.
            boolean cursorBefore = GameCanvas.multitapDeadline < System.currentTimeMillis() || GameCanvas.editLength == 0;
            int endX = startX;
            if(cursorBefore)
            {
                endX += 6;
            } else
            {
                startX -= TextRenderer.char_width(lastChar);
            }
            GameCanvas.graphics.drawLine(startX, firstLinePosition, endX, firstLinePosition);
        }

        // After the deadline, GameCanvas.lastKey is reset to -1 unless it equals editLength.
        if(GameCanvas.editLength != GameCanvas.lastKey && GameCanvas.multitapDeadline < System.currentTimeMillis())
        {
            GameCanvas.lastKey = -1;
        }
    }
}
