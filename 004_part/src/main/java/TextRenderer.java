import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer {

    public static int loc = -1;
    public static byte[] current;
    public static Font font;
    public static int cg_base = 0;

    public static void loadImages() {

        if (elements == null || elements.length == 0) {
            return;
        }

        //Spread the remaining progress over the elements.
        int z = GameCanvas.remainingSteps / elements.length;
        for (int i = 0; i < elements.length; i++) {
            GameCanvas.advanceProgress(z);
            GameCanvas.remainingSteps -= z;

            byte[] element = elements[i];
            int type = element[0];
            int j;

            j = element[3];
            imgMapEntry = fontMetrics[j];

            int imgId1 = element[5];
            int imgId2 = element[6];

            int r = element[1];
            int ro = element[2];

            if (type == -3) {
                if (images[ imgId1] == null) {
                    images[ imgId1] = createImage(imgMapEntry[0], i);
                }
            } else if (type == -2) {
                if (images[ imgId1] == null) {
                    images[ imgId1] = createImage(r, i);
                }
                if (images[ imgId2] == null) {
                    images[ imgId2] = createImage(ro, i);
                }
            }
        }

        //Release what is not needed after loading.
        ids = null;
        if (fontMetrics != null) {
            for (int i = 0; i < fontMetrics.length; i++) {
                GameCanvas.removeResource(fontMetrics[i][0] | 0x200);
            }
        }

    }

    public static boolean isBlank(int id) {

        if (id < 0) {
            return true;
        }

        return elements[id][0] == 0;
    }

    public static boolean underline, emphasis, strike_through;
    public static byte[][] elements;
    //For going back to correct element.
    public static int saved_loc;
    public static int padding = 0, lineHeight;
    public static int[] ids;
    public static int lineCapacity;
    public static short[] lineStarts = new short[lineCapacity = 100];
    public static short lineEnds[] = new short[lineCapacity];
    public static short width[] = new short[lineCapacity];
    public static boolean wrapped, lineBroken;
    public static boolean metSpecial, altBackOld;
    public static int paddingOld;
    public static int markX = -1;

    //Cache of recently wrapped texts.
    private static final int LAST_WRAP_SLOT = 15 - 1;
    public static short[][] m_chunk = new short[LAST_WRAP_SLOT + 1][(LAST_WRAP_SLOT + 1) + 10];
    public static short[][] e_chunk = new short[LAST_WRAP_SLOT + 1][(LAST_WRAP_SLOT + 1) + 10];
    public static short width_mark[] = new short[LAST_WRAP_SLOT + 1];
    public static short width_chunk[][] = new short[LAST_WRAP_SLOT + 1][(LAST_WRAP_SLOT + 1) + 10];
    public static Object mwords[] = new Object[LAST_WRAP_SLOT + 1];
    public static short mlines[] = new short[LAST_WRAP_SLOT + 1];
    public static int NEXT_CACHE_ID = 0;
    public static byte[][] fontMetrics;
    public static byte[] imgMapEntry;
    public static Image[] images = new Image[30];

    public static int selectLoc(int element_) {

        loc = element_;
        if (isBlank(loc)) {
            if (loc >= 0) {
                current = elements[loc];
            }
            font = GameCanvas.fonts[element_ < 0 ? -element_ : elements[loc][3]];
            GameCanvas.graphics.setFont(font);
            lineHeight = font.getHeight();
            return font.getHeight();
        }

        current = elements[loc];
        imgMapEntry = fontMetrics[current[3]];
        lineHeight = images[current[5]].getHeight();
        lineHeight += imgMapEntry[1];
        return lineHeight;
    }

    public static int selectContent(int cnt_id) {

        return selectLoc(GameCanvas.readByte(cnt_id + 14));
    }

    public static int c_special(String s, int q_i, int align) {

        q_i++;
        char b = s.charAt(q_i);
        if (b == '\u0002') {
            q_i++;
            char c = s.charAt(q_i);
            if ((align & 8) == 0) {
                selectLoc(c);
            }
        } else if (b == '\0') {
            selectLoc(saved_loc);
        } else if (b == '\u0001') {
            underline = !underline;
        } else if (b == '\u0005') {
            strike_through = !strike_through;
        } else if (b == '\u0003') {
            emphasis = !emphasis;
        } else if (b == '\u0004') {
            q_i++;
            padding = s.charAt(q_i);
        }
        metSpecial = true;
        return q_i;
    }

    public static void resetTextAttributes() {
        emphasis = false;
        underline = false;
        strike_through = false;
        padding = 0;
    }

    public static void c_initContent(String s, int offs, int element, int color_, int align) {

        resetTextAttributes();
        saved_loc = loc;
        wrapped = false;
        lineBroken = false;
        altBackOld = emphasis;
        paddingOld = padding;
        if (offs == -1) {
            offs = lineStarts[element];
        }
        for (int i = 0; i < offs; i++) {
            if (s.charAt(i) == '\u0001') {
                i = c_special(s, i, align);
            }
        }

    }

    public static void placeBackground(int x, int y, int w, int h, boolean highlight) {

        //Place background.
        byte idx = highlight ? current[2] : current[1];

        int x2 = x, y2 = y, x1 = x + w, y1 = y + h;

        if (x2 < ListRenderer.clipLeft) {
            x2 = ListRenderer.clipLeft;
        }
        if (y2 < ListRenderer.clipTop) {
            y2 = ListRenderer.clipTop;
        }
        if (x1 > ListRenderer.clipRight) {
            x1 = ListRenderer.clipRight;
        }
        if (y1 > ListRenderer.clipBottom) {
            y1 = ListRenderer.clipBottom;
        }

        //If character codes urged it to be full line - we use clip itself.
        if (emphasis) {
            x1 = ListRenderer.clipRight;
        }
        GameCanvas.graphics.setColor(GameCanvas.palette[idx]);
        GameCanvas.graphics.fillRect(x2,
                y2,
                x1 - x2,
                y1 - y2
                );
    }

    public static int DrawText(String s, int from, int to, int length, int x, int y, int align, int attribs) {

        underline = (attribs & 2) != 0;
        strike_through = (attribs & 4) != 0;
        boolean alt_back = (attribs & 1) != 0;

        if (s == null || s.length() == 0) {
            return x;
        }

        //from == -1: "to" is a line index of the last wrapped text.
        if (from == -1) {
            from = lineStarts[to];
            length = width[to];
            to = lineEnds[to];
        } else if (to == 0) {
            to = s.length();
        }
        if (to == 0) {
            return x;
        }
        if (length == 0) {
            length = stringWidth(s, from, to);
        }

        if (isBlank(loc)) {

            int nx = x;

            // It's not a creative graphics. Handle it normal way.
            //Skip past a leading control sequence.
            int head = from, tail = to;
            if ((s.charAt(head) == '\u0001')) {
                head = c_special(s, from, align) + 1;
            } else if (s.charAt(head) == '\u0002') {
                head++;
            }

            if (loc >= 0) {
                GameCanvas.graphics.setColor(alt_back ? GameCanvas.palette[current[2]] : GameCanvas.palette[current[1]]);
            }
            GameCanvas.graphics.drawSubstring(s, head, tail - head, nx, y, align);
            if(underline) {
                    GameCanvas.graphics.drawLine(nx, y+lineHeight-1, nx+length, y+lineHeight -1);
            }
            
            if(strike_through) {
                GameCanvas.graphics.fillRect(nx, y + (lineHeight >> 1), length, 2);
            }
            return nx + length;
        } else { //It's a creative graphics.  We have to draw based on image archives.
            metSpecial = false;
            Image img = images[current[5]];
            int h = img.getHeight();

            int height = h + imgMapEntry[1];
            int baseline = imgMapEntry[1];

            int w = imgMapEntry[2];

            if ((align & 1) != 0) {
                x -= (length >> 1);
            } else if ((align & 8) != 0) {
                x -= length;
            }

            if ((align & 2) != 0) {
                y -= (height >> 1);
            } else if ((align & 0x20) != 0) {
                y -= height;
            }

            int origX = x;
            if (current[0] == -3) {
                alt_back = false;
                placeBackground(x, y, length, height, true);
            } else if (current[0] == -1) {
                //Button: the background follows the highlight.
                placeBackground(x, y, length, height, alt_back);
            } else if (alt_back) {
                img = images[ current[6]];
            }

            //Pull the top down by half the baseline.
            y += (baseline >> 1);

            int cl_x = GameCanvas.graphics.getClipX();
            int cl_y = GameCanvas.graphics.getClipY();

            int cl_x1 = cl_x + GameCanvas.graphics.getClipWidth();
            int cl_y1 = cl_y + GameCanvas.graphics.getClipHeight();

            int x2 = x + length;

            x += padding;
            int xO = x;
            boolean visible = false;
            for (int i = from; i < to; i++) {
                int ix = s.charAt(i) - ' ';
                if (ix >= (imgMapEntry[4] & 0xff)) {
                    ix = 0;
                }
                if (ix < 0) {
                    if (s.charAt(i) == '\u0002') {
                        markX = x;
                    } else if (s.charAt(i) == '\u0003') {
                        markX = -1;
                    } else //Encountered a stop here.
                    if (s.charAt(i) == '\u0001') {
                        i = c_special(s, i, align);
                        if (x == xO) {
                            x = origX;
                        }
                        if (current[0] == -3) {
                            alt_back = false;
                        }

                        img = images[ current[5]];

                        if (alt_back && current[0] != -1 && current[0] != -3) {
                            img = images[current[6]];
                        }
                        height = img.getHeight() + imgMapEntry[1];
                        w = imgMapEntry[2];
                        if (current[0] == -3 || current[0] == -1) {
                            placeBackground(x, y - (baseline >> 1), x2 - x, height, current[0] == -3 ? true : alt_back);
                        }
                        if (x == origX) {
                            x += padding;
                        }
                    }
                } else {
                    //Glyph offset in the strip, corrected by the left kerning.
                    int srcX = ix * w - imgMapEntry[5 + ix];
                    //Draw width, corrected by the right trim.
                    int end = (ix + 1) * w - imgMapEntry[6 + ix] - srcX;

                    //We only draw letters that can be seen.
                    if (x + end < cl_x || x >= cl_x1 || y + h < cl_y || y >= cl_y1) {
                        if (visible) {
                            break;
                        }
                    } else {
                        visible = true;
                        GameCanvas.graphics.setColor(0x000000);
                        int x1 = x > cl_x ? x : cl_x;
                        int y1 = y > cl_y ? y : cl_y;
                        int x2_ = (x + end) < cl_x1 ? (x + end) : cl_x1;
                        int y2 = (y + h) < cl_y1 ? (y + h) : cl_y1;
                        GameCanvas.graphics.setClip(x1, y1, x2_ - x1, y2 - y1);
                        GameCanvas.graphics.drawImage(img, x - srcX, y, Graphics.TOP | Graphics.LEFT);

                        if(underline) {
                            GameCanvas.graphics.drawLine(x, y+height-1, x+ end, y +height -1);
                        }
                        if(strike_through) {
                            GameCanvas.graphics.fillRect(x, y + (height >> 1), end, 2);
                        }
                        
                    }

                    x += end;
                }
            }

            //restore old clip.
            GameCanvas.graphics.setClip(cl_x, cl_y, cl_x1 - cl_x, cl_y1 - cl_y);
            return x;

        }
    }

    public static int char_width(char ch) {
        int charIdx;
        if (isBlank(loc)) {
            return font.charWidth(ch);
        } else {
            charIdx = ch & 0xff;
            if (charIdx == 0) {
                return 0;
            }
            charIdx -= ' ';
            if (charIdx >= (imgMapEntry[4] & 0xff)) {
                charIdx = 0;
            }
            if (charIdx < 0) {
                return 0;
            }
            return imgMapEntry[2] - imgMapEntry[6+charIdx]+imgMapEntry[5+charIdx];
        }
    }

    public static int stringWidth(String str, int from, int to) {
        if (str == null) {
            return 0;
        }

        if (to == 0) {
            to = str.length();
        }
        if (isBlank(loc)) {
            return font.substringWidth(str, from, to - from);
        } else {
            int x = 0, loc_ = loc;
            char c;
            //save state.

            boolean oldUnderline = underline;
            boolean oldStrikeThrough = strike_through;
            boolean oldEmphasize = emphasis;
            int oldPadding = padding;
            int oldBase = saved_loc;
            saved_loc = loc_;

            for (int i = from; i < to; i++) {
                c = str.charAt(i);
                if (c == '\u0001') {
                    i = c_special(str, i, 0);
                } else if (c != '\u0002') {
                    x += char_width(c);
                }
            }

            selectLoc(loc_);
            underline = oldUnderline;
            strike_through = oldStrikeThrough;
            emphasis = oldEmphasize;
            padding = oldPadding;
            saved_loc = oldBase;
            return x;

        }

    }

    public static int wrapText(String s, int lineWidth, int interlace) {

        if (s == null) {
            return 0;
        }

        //Width kept by a marker; the next lines start indented by it.
        short indent = 0;

        //Try to find from cache.
        int ks;
        for (ks = 0; ks <= LAST_WRAP_SLOT; ks++) {
            if (s.equals(mwords[ks])) {
                if (width_mark[ks] == lineWidth) {
                    for (int id = mlines[ks]; id >= 0; id--) {
                        lineStarts[id] = m_chunk[ks][id];
                        lineEnds[id] = e_chunk[ks][id];
                        width[id] = width_chunk[ks][id];
                    }
                    return mlines[ks];
                }
            }
        }

        //Subtract background offset.
        int current_width = lineWidth - (padding << 1);

        int back_loc = loc;
        int m_saved = saved_loc;
        saved_loc = back_loc;
        boolean m_underline = underline;
        boolean m_strikethrough = strike_through;
        boolean m_emphasized = emphasis;
        int m_offs = padding;

        int start = 0;
        short end_s = (short) s.length();
        char next = ' ';
        int lines = 0;
        lineStarts[0] = 0;

        while (start < end_s) {
            short width2 = indent;
            int l_s = start - 1;
            short l_bs = 0;
            short break_width = 0;

            //measure line width.
            while (++l_s < end_s && (next = s.charAt(l_s)) != '\n') {
                if (next == '\u0001') {
                    l_s = c_special(s, l_s, 0);
                    current_width = lineWidth - (padding << 1);
                    continue;
                }
                if (next == '\u0002') {
                    indent = width2;
                    continue;
                }
                if (next == '\u0003') {
                    indent = 0;
                    continue;
                }

                int i_length = char_width(next);
                width2 += i_length;

                if (width2 <= current_width) {
                    char next_char = (l_s > 0) ? s.charAt(l_s - 1) : '\0';
                    char next_char_two = l_s + 1 < end_s ? s.charAt(l_s + 1) : '\0';

                    //Remember possible break positions.
                    if (next == '$' || next == '\u0086' || next == '\u0085' || next == ' ' || next == ')') {
                        l_bs = (short) l_s;
                        break_width = width2;
                    }
                    if (next != ' ' && next != '-' && next != '\u0086' && next != '/' && next != ')') {
                        continue;
                    }
                    l_bs = (short) (l_s + 1);
                    break_width = width2;
                    continue;
                }

                //Line is full: go back to the last break position, if any.
                if (l_bs != 0) {
                    l_s = l_bs;
                    width2 = break_width;
                } else if (l_s == start) {
                    //A single glyph wider than the line still takes a line.
                    l_s++;
                    break;
                } else {
                    width2 -= i_length;
                }
                if (s.charAt(l_s) == ' ' && l_s + 1 < end_s) {
                    l_s++;
                    next = s.charAt(l_s);
                }
                break;
            }

            lineEnds[lines] = (short) (l_s);
            width[lines] = width2;
            lines++;

            if (lines >= lineCapacity) {
                short chunk[] = lineStarts;
                lineStarts = new short[lineCapacity += 150];
                short chunk2[] = lineEnds;
                lineEnds = new short[lineCapacity];
                short chunk3[] = width;
                width = new short[lineCapacity];
                System.arraycopy(chunk, 0, lineStarts, 0, chunk.length);
                System.arraycopy(chunk2, 0, lineEnds, 0, chunk2.length);
                System.arraycopy(chunk3, 0, width, 0, chunk3.length);
            }
            if (next == '\n') {
                l_s++;
            }
            //Every interlace lines, skip further empty lines.
            if (interlace != 0 && lines % interlace == 0) {
                while (l_s < end_s) {
                    if ((next = s.charAt(l_s)) != '\n') {
                        break;
                    }
                    l_s++;
                }
            }

            start = l_s;
            lineStarts[lines] = (short) start;
        }
        selectLoc(back_loc);
        underline = m_underline;
        strike_through = m_strikethrough;
        emphasis = m_emphasized;
        padding = m_offs;
        saved_loc = m_saved;

        //Add to cache.
        if (lines < 25) {
            NEXT_CACHE_ID++;
            NEXT_CACHE_ID %= LAST_WRAP_SLOT + 1;
            for (int pz = 0; pz < lines; pz++) {
                m_chunk[NEXT_CACHE_ID][pz] = lineStarts[pz];
                e_chunk[NEXT_CACHE_ID][pz] = lineEnds[pz];
                width_chunk[NEXT_CACHE_ID][pz] = width[pz];
            }

            width_mark[NEXT_CACHE_ID] = (short) current_width;
            mwords[NEXT_CACHE_ID] = s;
            mlines[NEXT_CACHE_ID] = (short) lines;
        }
        return lines;
    }

    public static Image createImage(int id, int slot) {
        byte[] cache;
        cache = (byte[]) GameCanvas.cache.get(new Integer(id | 0x200));

        if (cache == null) {
            return null;
        }
        byte[] currentBlob = cache;
        int fileSize = currentBlob.length;
        if (slot >= 0) {
            //A palette-only blob gets its palette patched into the base image.
            if (elements[slot][0] == -2) {
                if (currentBlob[12] == 'P') {
                    int sz = (currentBlob[10] & 0xFF) << 8;
                    sz += currentBlob[11] & 0xFF;

                    //Base image of the element's glyph set.
                    id = fontMetrics[elements[slot][3]][0];
                    byte test[] = (byte[]) GameCanvas.cache.get(new Integer(id | 0x200));
                    int net = test.length;
                    byte defaultImg[] = GameCanvas.getBuffer(net);
                    System.arraycopy(test, 0, defaultImg, 0, net);
                    //Replace the PLTE chunk data.
                    for (int j = 3; j < net; j++) {
                        if (defaultImg[j - 3] == 'P' && defaultImg[j - 2] == 'L' && defaultImg[j - 1] == 'T' && defaultImg[j] == 'E') {
                            System.arraycopy(currentBlob, 16, defaultImg, j + 1, sz + 4);
                            break;
                        }
                    }
                    currentBlob = defaultImg;
                    fileSize = net;
                }
            }
        }

        Image image;
        try {
            image = Image.createImage(currentBlob, 0, fileSize);
            return image;
        } catch (Exception exception) {
        }
        return null;
    }
}
