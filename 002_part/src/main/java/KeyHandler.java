import javax.microedition.lcdui.Graphics;

public final class KeyHandler {
    public static char[] glyphBuffer;
    private static GlyphFont font;
    private static GlyphFont highlightFont;
    private static String[] items;
    public static String[] hints;
    private static int[] itemValues;
    public static int mode;
    public static int anchorX;
    public static char[] titleChars;
    public static char[] subtitleChars;
    public static int anchorY;
    public static int itemWidth;
    public static int areaHeight;
    public static int flags;
    public static boolean visible;
    private static int[] alignResult;
    public static int extraHeight;
    public static int selected;
    public static int scrollOffset;
    private static char[][] wrappedLines;
    private static int style;
    private static int visibleRows;
    private static int pageCount;
    private static int topRow;
    private static int padding;
    private static FontSprite sprite;
    public static boolean needsRedraw;

    static {
        KeyHandler.glyphBuffer = new char[15];
        KeyHandler.visible = true;
        KeyHandler.alignResult = new int[2];
        KeyHandler.sprite = null;
        KeyHandler.needsRedraw = true;
    }

    private static void resetState(final int mode) {
        KeyHandler.mode = mode;
        KeyHandler.anchorX = 0;
        KeyHandler.anchorY = 0;
        KeyHandler.itemWidth = GameControl.canvasWidth;
        KeyHandler.areaHeight = GameControl.canvasHeight;
        KeyHandler.flags = 0;
        KeyHandler.visible = true;
        KeyHandler.sprite = null;
        KeyHandler.items = null;
        KeyHandler.wrappedLines = null;
        setTitles(null, null);
    }

    public static void startListMenu(final String[] items, final GlyphFont font, final GlyphFont highlightFont, final String title, final String subtitle, final FontSprite sprite, final int n) {
        resetState(0);
        KeyHandler.items = items;
        KeyHandler.selected = 0;
        KeyHandler.scrollOffset = 0;
        KeyHandler.font = font;
        KeyHandler.highlightFont = KeyHandler.font;
        if (highlightFont != null) {
            KeyHandler.highlightFont = highlightFont;
        }
        if (sprite != null) {
            KeyHandler.sprite = sprite;
            KeyHandler.padding = KeyHandler.font.lineHeight / 2;
        }
        else {
            KeyHandler.padding = 0;
        }
        setTitles(title, subtitle);
        buildContent();
    }

    private static void setTitles(final String title, final String subtitle) {
        KeyHandler.titleChars = null;
        KeyHandler.subtitleChars = null;
        if (title != null) {
            KeyHandler.titleChars = title.toCharArray();
        }
        if (subtitle != null) {
            KeyHandler.subtitleChars = subtitle.toCharArray();
        }
    }

    public static void startSingleLine(final String text, final GlyphFont font, final String title, final String subtitle, final int style) {
        resetState(1);
        KeyHandler.items = new String[] { text };
        KeyHandler.font = font;
        KeyHandler.highlightFont = KeyHandler.font;
        KeyHandler.style = style;
        setTitles(title, subtitle);
        buildContent();
    }

    public static void startTextBox(final String title, final String subtitle) {
        resetState(2);
        itemValues = new int[] { 0, 1 };
        setTitles(title, subtitle);
        buildContent();
        GameControl.setSoftkeys(0);
    }

    public static void startSpriteMenu(final FontSprite sprite, int duration) {
        resetState(3);
        KeyHandler.sprite = sprite;
        if (duration < 0) {
            duration = Integer.MAX_VALUE;
        }
        KeyHandler.itemValues = new int[] { duration };
        GameControl.clearKeyFlags();
        GameControl.commandFlags = 0;
        buildContent();
    }

    public static void startScoreMenu(final String[] items, final int[] itemValues, final GlyphFont font, final String title, final String subtitle) {
        resetState(4);
        KeyHandler.items = items;
        KeyHandler.itemValues = itemValues;
        KeyHandler.font = font;
        KeyHandler.highlightFont = KeyHandler.font;
        setTitles(title, subtitle);
        buildContent();
    }

    private static void buildContent() {
        String formattedText = null;
        switch (KeyHandler.mode) {
            case 0: {
                formattedText = joinItems();
                break;
            }
            case 1: {
                formattedText = KeyHandler.items[0];
                break;
            }
            case 2: {
                alignBounds(KeyHandler.itemWidth, KeyHandler.areaHeight);
                break;
            }
            case 3: {
                alignBounds(KeyHandler.sprite.width, KeyHandler.sprite.height);
                break;
            }
            case 4: {
                formattedText = numberedItems();
                break;
            }
        }
        if (formattedText != null) {
            layoutText(formattedText);
        }
    }
    
    private static String joinItems() {
        final StringBuffer sb = new StringBuffer(500);
        for (int i = 0; i < KeyHandler.items.length; ++i) {
            sb.append('\u000b').append(KeyHandler.items[i]).append('\n');
        }
        return sb.toString();
    }
    
    private static String numberedItems() {
        final int charWidth = KeyHandler.font.charWidth(' ');
        final StringBuffer sb = new StringBuffer(500);
        final String[] array = new String[KeyHandler.itemValues.length];
        int max = 0;
        for (int i = 0; i < KeyHandler.itemValues.length; ++i) {
            array[i] = String.valueOf(i + 1);
            max = Math.max(max, KeyHandler.font.stringWidth(array[i]));
        }
        final int n = max + KeyHandler.font.stringWidth(". ");
        for (int j = 0; j < KeyHandler.itemValues.length; ++j) {
            final String value = String.valueOf(KeyHandler.itemValues[j]);
            final int n2 = getItemWidth() - 1 - n - KeyHandler.font.stringWidth(KeyHandler.items[j]) - KeyHandler.font.stringWidth(value);
            int k = max - KeyHandler.font.stringWidth(array[j]);
            while (--k >= 0) {
                sb.append('\u0002');
            }
            sb.append(array[j]).append(". ").append(KeyHandler.items[j]);
            int l = n2 / charWidth;
            int n3 = n2 - l * charWidth;
            while (--l >= 0) {
                sb.append(' ');
            }
            while (--n3 >= 0) {
                sb.append('\u0002');
            }
            sb.append(value).append('\n');
        }
        return sb.toString();
    }

    private static void layoutText(final String content) {
        if (content != null) {
            final boolean b = (KeyHandler.flags & 0x40) != 0x0;
            KeyHandler.wrappedLines = KeyHandler.font.wrapText(content, getItemWidth());
            final int min = Math.min(KeyHandler.wrappedLines[1].length, getVisibleHeight() / getRowHeight());
            KeyHandler.visibleRows = min;
            KeyHandler.pageCount = KeyHandler.wrappedLines[1].length - KeyHandler.visibleRows + 1;
            KeyHandler.topRow = 0;
            int b2 = 0;
            if (b) {
                for (int i = 0; i < KeyHandler.wrappedLines[3].length; ++i) {
                    b2 = Math.max(KeyHandler.wrappedLines[3][i], b2);
                }
            }
            else {
                b2 = KeyHandler.itemWidth;
            }
            alignBounds(b2 + 4 + 4, KeyHandler.visibleRows * getRowHeight() + 4);
        }
    }

    public static int getSelectedIndex() {
        return KeyHandler.selected;
    }

    public static String getSelectedItem() {
        String s = null;
        if (KeyHandler.mode == 0) {
            s = KeyHandler.items[KeyHandler.selected];
        }
        return s;
    }

    public static void setSelectedIndex(final int selected) {
        if (KeyHandler.mode == 0 || KeyHandler.mode == 5) {
            KeyHandler.selected = (selected + KeyHandler.items.length) % KeyHandler.items.length;
            KeyHandler.scrollOffset = KeyHandler.selected - KeyHandler.topRow;
        }
    }

    private static void moveSelection(final int step) {
        setSelectedIndex(KeyHandler.selected + step);
    }

    public static void setItems(final String[] items) {
        KeyHandler.items = items;
        buildContent();
    }

    public static boolean handleEvent(final int event, final int param, final Object data) {
        if (!KeyHandler.visible) {
            return false;
        }
        boolean b = false;
        switch (event) {
            case -2000000013: {
                buildContent();
                b = true;
                break;
            }
            case -2000000010: {
                paint((Graphics)data);
                break;
            }
            case -2000000009: {
                handleKey(param);
                break;
            }
            case -2000000008:
            case -2000000007: {
                resetState(-2000000000);
                break;
            }
            case -2000000003: {
                if (KeyHandler.mode == 2) {
                    KeyHandler.itemValues = (int[])data;
                    b = true;
                    break;
                }
                break;
            }
        }
        return b;
    }
    
    private static void handleKey(final int elapsed) {
        final int keyFlags = GameControl.keyFlags;
        final boolean consumeKeyFlag = GameControl.consumeKeyFlag(256);
        final boolean consumeKeyFlag2 = GameControl.consumeKeyFlag(128);
        switch (KeyHandler.mode) {
            case 0: {
                if (consumeKeyFlag) {
                    moveSelection(-1);
                }
                else {
                    if (!consumeKeyFlag2) {
                        return;
                    }
                    moveSelection(1);
                }
                if (KeyHandler.selected - KeyHandler.topRow < KeyHandler.visibleRows && KeyHandler.selected > KeyHandler.topRow) {
                    return;
                }
                // selection is outside the visible rows: scroll as well
            }
            case 1:
            case 4: {
                if (consumeKeyFlag) {
                    KeyHandler.topRow = Math.max(0, KeyHandler.topRow - 1);
                    break;
                }
                if (consumeKeyFlag2) {
                    KeyHandler.topRow = Math.min(KeyHandler.topRow + 1, KeyHandler.pageCount - 1);
                    break;
                }
                break;
            }
            case 3: {
                if (!Scheduler.isActive(0)) {
                    Scheduler.start(0, KeyHandler.itemValues[0]);
                    break;
                }
                if (Scheduler.poll(0, elapsed) || keyFlags != 0) {
                    KeyHandler.mode = -2000000000;
                    break;
                }
                break;
            }
        }
        if (KeyHandler.mode == 0) {
            KeyHandler.topRow = Math.max(Math.min(KeyHandler.topRow, KeyHandler.selected), KeyHandler.selected - KeyHandler.visibleRows + 1);
            KeyHandler.scrollOffset = KeyHandler.selected - KeyHandler.topRow;
        }
    }

    
    private static void paint(final Graphics graphics) {
        if (!KeyHandler.needsRedraw) {
            AppUtil.sleep(85L);
        }
        else {
            final int anchorX = KeyHandler.anchorX;
            final int anchorY = KeyHandler.anchorY;
            final int itemWidth = KeyHandler.itemWidth;
            final int areaHeight = KeyHandler.areaHeight;
            final int n = areaHeight + KeyHandler.extraHeight;
            int n2 = anchorY;
            if (KeyHandler.font == null) {
                KeyHandler.font = GameControl.textFont;
            }
            final int n3 = KeyHandler.font.lineHeight + 2;
            int max = itemWidth;
            if (KeyHandler.subtitleChars != null) {
                n2 -= n3;
                max = Math.max(max, KeyHandler.font.charArrayWidth(KeyHandler.subtitleChars));
            }
            int anchorY3 = anchorY;
            if (KeyHandler.titleChars != null) {
                anchorY3 = n2 - n3;
                max = Math.max(max, KeyHandler.font.charArrayWidth(KeyHandler.titleChars));
            }
            final int n4 = max - itemWidth;
            if (GameControl.screenState == 2 || KeyHandler.mode == 2) {
                graphics.setClip(anchorX - n4 / 2, anchorY3 - 2, itemWidth + n4, n + (anchorY - anchorY3) + 2);
            }
            if (GameControl.screenState != 1) {
                if (KeyHandler.mode != 2 && ConfirmScreen.getState() == 1) {
                    GameControl.setSoftkeys(0);
                    GameState.drawCaption(graphics);
                }
                else {
                    Overlay.drawOverlays(graphics, 0);
                }
            }
            if (GameControl.pendingCode != 2000000001 && GameControl.screenState == 2 && ConfirmScreen.getState() != 1) {
                graphics.setColor(15906560);
                graphics.drawRect(anchorX - n4 / 2, anchorY3 - 2, itemWidth + n4 - 1, n + (anchorY - anchorY3) - 1 + 2);
                graphics.setColor(16777215);
            }
            paintTitles(graphics, anchorY3, n2);
            switch (KeyHandler.mode) {
                case 0: {
                    paintCursor(graphics, anchorX, anchorY);
                    paintItems(graphics, anchorX, anchorY, itemWidth, n);
                    break;
                }
                case 1:
                case 4: {
                    paintItems(graphics, anchorX, anchorY, itemWidth, n);
                    break;
                }
                case 2: {
                    graphics.setColor(15906560);
                    graphics.drawRect(anchorX, anchorY, itemWidth - 1, n - 1);
                    graphics.fillRect(anchorX + 2, anchorY + 2, (itemWidth - 4) * KeyHandler.itemValues[0] / KeyHandler.itemValues[1], n - 4);
                    KeyHandler.needsRedraw = true;
                    break;
                }
                case 3: {
                    Overlay.drawOverlays(graphics);
                    Overlay.drawOverlays(graphics, 16777215);
                    KeyHandler.sprite.drawWithAnchor(graphics, anchorX, anchorY, 20);
                    break;
                }
            }
        }
        if (GameControl.screenState != 2) {
            Overlay.drawOverlays(graphics);
        }
    }

    private static void paintTitles(final Graphics graphics, final int titleY, final int subtitleY) {
        if (KeyHandler.titleChars != null) {
            KeyHandler.font.drawChars(graphics, KeyHandler.titleChars, GameControl.canvasWidth / 2, titleY, 17);
        }
        if (KeyHandler.subtitleChars != null) {
            KeyHandler.font.drawChars(graphics, KeyHandler.subtitleChars, GameControl.canvasWidth / 2, subtitleY, 17);
        }
    }

    private static void paintCursor(final Graphics graphics, int x, final int y) {
        graphics.setColor(180, 0, 0);
        if (KeyHandler.pageCount <= 1) {
            x += 2;
        }
        graphics.fillRect(x + 2, y + 2 + KeyHandler.padding / 2 + KeyHandler.scrollOffset * getRowHeight(), getItemWidth(), KeyHandler.highlightFont.lineHeight);
    }

    private static void paintItems(final Graphics graphics, int n, final int n2, final int n3, final int n4) {
        if (KeyHandler.wrappedLines == null) {
            return;
        }
        if (KeyHandler.pageCount > 1) {
            final int visibleHeight = getVisibleHeight();
            final int max = Math.max(10, visibleHeight / KeyHandler.pageCount);
            final int n6 = n + n3 - 2 - 4 + 1;
            final int n7 = n2 + 2 + (visibleHeight - max) * 100 * KeyHandler.topRow / (KeyHandler.pageCount - 1) / 100;
            final int color = graphics.getColor();
            graphics.setColor(150, 150, 150);
            graphics.fillRect(n6, n2 + 2, 3, visibleHeight);
            graphics.setColor(16777215);
            graphics.fillRect(n6, n7, 3, max);
            graphics.setColor(0);
            graphics.drawRect(n6, n7, 3, max);
            graphics.setColor(color);
        }
        else {
            n += 2;
        }
        int j = n2 + 2;
        int n8 = KeyHandler.topRow;
        while (n8 < KeyHandler.topRow + KeyHandler.visibleRows) {
            GlyphFont highlightFont = KeyHandler.font;
            int style = KeyHandler.style;
            boolean b = false;
            int n9 = n + 2;
            if ((KeyHandler.style & 0x1) == 0x1) {
                n9 = n + n3 / 2 - 2 * (n3 % 2);
            }
            else if ((KeyHandler.style & 0x8) == 0x8) {
                n9 += getItemWidth();
            }
            switch (KeyHandler.wrappedLines[0][KeyHandler.wrappedLines[1][n8]]) {
                case '\u000b': {
                    style = 17;
                    n9 = n + n3 / 2 - 2 * (n3 % 2);
                    b = true;
                    break;
                }
                case '\f': {
                    style = 24;
                    n9 += getItemWidth();
                    b = true;
                    break;
                }
            }
            if (KeyHandler.selected == n8) {
                highlightFont = KeyHandler.highlightFont;
            }
            highlightFont.drawChars(graphics, KeyHandler.wrappedLines[0], KeyHandler.wrappedLines[1][n8] + (b ? 1 : 0), KeyHandler.wrappedLines[2][n8] - (b ? 1 : 0), n9, j + KeyHandler.padding / 2, n, n2, n3, n4, style);
            j += getRowHeight();
            ++n8;
        }
    }

    private static int getItemWidth() {
        return KeyHandler.itemWidth - 4 - 4;
    }

    private static int getVisibleHeight() {
        return KeyHandler.areaHeight - 4;
    }

    private static int getRowHeight() {
        return KeyHandler.font.lineHeight + KeyHandler.padding;
    }

    public static void setBounds(final int x, final int y, final int width, final int height, final int flags, final int extraHeight) {
        KeyHandler.anchorX = x;
        KeyHandler.anchorY = y;
        KeyHandler.itemWidth = width;
        KeyHandler.areaHeight = height;
        KeyHandler.flags = flags;
        computeAlign(KeyHandler.anchorX, KeyHandler.itemWidth, GameControl.canvasWidth, (KeyHandler.flags & 0x10) != 0x0, (KeyHandler.flags & 0x2) != 0x0, (KeyHandler.flags & 0x100) != 0x0, (KeyHandler.flags & 0x40) != 0x0);
        KeyHandler.anchorX = KeyHandler.alignResult[0];
        KeyHandler.itemWidth = KeyHandler.alignResult[1];
        computeAlign(KeyHandler.anchorY, KeyHandler.areaHeight, GameControl.canvasHeight, (KeyHandler.flags & 0x20) != 0x0, (KeyHandler.flags & 0x8) != 0x0, (KeyHandler.flags & 0x200) != 0x0, (KeyHandler.flags & 0x80) != 0x0);
        KeyHandler.anchorY = KeyHandler.alignResult[0];
        KeyHandler.areaHeight = KeyHandler.alignResult[1];
        KeyHandler.extraHeight = extraHeight;
        handleEvent(-2000000013, 0, null);
    }

    private static void alignBounds(final int maxWidth, final int maxHeight) {
        computeAlignSize(KeyHandler.anchorX, KeyHandler.itemWidth, maxWidth, (KeyHandler.flags & 0x10) != 0x0, (KeyHandler.flags & 0x2) != 0x0, (KeyHandler.flags & 0x40) != 0x0);
        KeyHandler.anchorX = KeyHandler.alignResult[0];
        KeyHandler.itemWidth = KeyHandler.alignResult[1];
        computeAlignSize(KeyHandler.anchorY, KeyHandler.areaHeight, maxHeight, (KeyHandler.flags & 0x20) != 0x0, (KeyHandler.flags & 0x8) != 0x0, (KeyHandler.flags & 0x80) != 0x0);
        KeyHandler.anchorY = KeyHandler.alignResult[0];
        KeyHandler.areaHeight = KeyHandler.alignResult[1];
        KeyHandler.flags = 0;
    }

    private static void computeAlign(final int anchor, int size, final int screenSize, final boolean centre, final boolean farEdge, final boolean fill, final boolean fit) {
        int start = anchor;
        if (fill || fit) {
            if (centre) {
                size = screenSize;
            }
            else if (farEdge) {
                size = anchor;
            }
            else {
                size = screenSize - anchor;
            }
        }
        if (centre) {
            start = anchor - size / 2;
        }
        else if (farEdge) {
            start = anchor - size;
        }
        KeyHandler.alignResult[0] = start;
        KeyHandler.alignResult[1] = size;
    }

    private static void computeAlignSize(int start, int size, final int contentSize, final boolean centre, final boolean farEdge, final boolean fit) {
        if (fit) {
            if (centre) {
                start += (size - contentSize) / 2;
            }
            else if (farEdge) {
                start += size - contentSize;
            }
            size = contentSize;
        }
        KeyHandler.alignResult[0] = start;
        KeyHandler.alignResult[1] = size;
    }
}
