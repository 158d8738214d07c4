/*
 * Runs a screen-based script engine on a MIDP Canvas. Resource packs are read into an image table
 * and a byte cache. Each screen is a byte array that holds an event-handler table and an item
 * list, and handler bytecode is interpreted against item bytes and numbered register sets. Three
 * threads share the static state and each enters through run() by thread identity: a loader, a
 * timer thread and a script-request thread. Key presses and soft commands become event numbers
 * that flow through dispatchEvent, runHandler and executeOpcode. Item accessors index screenData,
 * so it must point at the right screen first.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Maps Integer resource ids to raw byte arrays that storeResource did not turn into images or
     * restore directly. getResource and removeResource look entries up by the same boxed id.
     * clearResources drops the whole table once loadGame has taken what it needs.
     */
    public static Hashtable cache = new Hashtable(71);
    /**
     * Indexed by the high byte of a pack id in loadPack; loadPackFile passes 0x100 | n, which
     * picks index 1.
     */
    public static final String[] fileExtensions = {".png", ".pkg", ".dat", ".mid", ".t", ".a"};
    /**
     * The Graphics of the current paint call, reassigned at the start of each paint so static
     * render helpers can draw without a parameter.
     */
    public static Graphics graphics;
    public static boolean flirtBuild;
    /**
     * Mode handed to ListRenderer.renderSection. activateScreen and a size change set it to 1, and
     * renderScreen resets it to -1 after each render.
     */
    public static volatile int repaintMode;
    /**
     * Bytes of the screen being operated on. Every item accessor below indexes into it, so code
     * that works on another screen swaps it temporarily and restores it.
     */
    public static volatile byte[] screenData;
    public static Font[] fonts = new Font[8];
    /**
     * arg0 to arg4 hold the five bytes after the current opcode. executeOpcode reads them
     * unsigned, resolveArgs may replace them by register values, and many opcodes reuse them as
     * scratch.
     */
    public static int arg0;
    public static int arg1;
    public static int arg2;
    public static int arg3;
    public static int arg4;
    /**
     * Number of timer slots in use. activateScreen resets it to 1 so that slot 0 stays reserved
     * for the script request timeout, and addTimer hands out slots from 1 upward.
     */
    public static volatile int timerCount;
    /**
     * Per-slot deadline in milliseconds since the epoch. A value of 0 marks an idle slot, which
     * hasActiveTimers and processTimers both rely on.
     */
    public static volatile long[] timerDeadlines = new long[20];
    /**
     * Per-slot item offset in screenData. processTimers compares it with the item's current
     * offset, so a timer left from another screen does not fire. Entry 0 also serves as the input
     * state behind getInputState and setInputState.
     */
    public static volatile int[] timerOffsets = new int[20];
    /**
     * Per-slot index into ListRenderer.visibleItemIds, which is how processTimers finds the item a
     * timer belongs to.
     */
    public static volatile int[] timerSlots = new int[20];
    public static final Object spareLock = new Object();
    /**
     * scriptLoop waits on this monitor until a request is flagged in ScriptRunner.running.
     */
    public static final Object scriptLock = new Object();
    /**
     * timerLoop waits on this monitor while no timer is active; wakeTimers notifies it.
     */
    public static final Object timerLock = new Object();
    /**
     * Operand byte count for each opcode. findHandler and runHandler add it to step past an
     * instruction, so a wrong entry throws off every later position in a handler scan.
     */
    public static byte[] opcodeLengths;
    public static Runtime runtime = Runtime.getRuntime();
    /**
     * Start of the current running period. pause adds the time since it to playTime and resume
     * restarts it, so opcodes 44 and 117 report play time without the paused intervals.
     */
    public static long startTime = System.currentTimeMillis();
    public static long playTime;
    public static volatile boolean paused;
    public static Calendar calendar = Calendar.getInstance();
    public static Random random = new Random();
    /**
     * Screen byte arrays by screen id, 257 slots. expandScreen stores expanded screens here and
     * activateScreen reads them.
     */
    public static byte[][] screens = new byte[257][];
    /**
     * Screen that the next pushScreen pushes instead of the current one; opcode 6 sets it, and -1
     * means none.
     */
    public static int pendingScreen = -1;
    public static AppHost host;
    public static GameCanvas canvas;
    public static volatile Thread loaderThread;
    public static volatile Thread timerThread;
    public static volatile Thread scriptThread;
    /**
     * Expected resource count, used by onResourceLoaded to size the progress bar.
     */
    public static short resourceCount = 35;
    public static Command[] commands;
    /**
     * One entry per soft command: byte 0 indexes commandTypes and byte 1 is the command priority.
     * loadGame builds commands from it in the same order.
     */
    public static byte[][] commandDefs;
    public static int[] auxValues;
    public static int[] spareValues;
    public static int[] palette;
    public static int[] styles;
    public static int screenVersion;
    public static int lastFocusedKey;
    /**
     * stringRegs, byteRegs and intRegs are the register arrays. After loadGame they are the very
     * arrays stored as entry 0 of stringSets, byteSets and intSets, so set 0 and the registers are
     * one store.
     */
    public static String[] stringRegs;
    /**
     * Numbered string sets. The set-mutating methods below treat number 0 specially because it is
     * the register array.
     */
    public static String[][] stringSets;
    public static Image[] images;
    public static Image[][] imageSets = new Image[256][];
    public static byte[] byteRegs;
    public static byte[][] byteSets;
    public static int[] intRegs;
    public static int[][] intSets;
    public static Hashtable[] maps = new Hashtable[3];
    public static Hashtable spareTable = new Hashtable();
    public static int[] collectedValues = new int[20];
    public static int collectedCount;
    /**
     * Two further integer set tables. They follow the same flag scheme as the others (0x40 for
     * altIntSets, 0x80 for refIntSets) in copy, move, swap, insert and remove.
     */
    public static int[][] altIntSets = new int[256][];
    public static int[][] refIntSets = new int[256][];
    /**
     * Up to five packed entries of the form high << 8 | low | extra << 16, kept by addImageCapture
     * and removeImageCapture.
     */
    public static int[] imageCaptures = new int[5];
    public static int imageCaptureCount;
    /**
     * Per-item-id cache of the last value and its text. getPageText, getIntText and getCharText
     * share it, so an unchanged value reuses the same String.
     */
    public static int[] cachedValues = new int[256];
    public static String[] cachedStrings = new String[256];
    public static Display display;
    public static String message;
    public static int screenHeight;
    public static int screenWidth;
    public static int halfWidth;
    public static int halfHeight;
    public static Image splashImage;
    public int canvasHeight;
    public static int remainingSteps;
    public static int loadProgress;
    public static int loadProgressMax;
    public static Command primaryCommand;
    public static Command secondaryCommand;
    /**
     * Maps a command definition's type index to MIDP Command type constants: index 0 gives OK, 1
     * SCREEN, 2 BACK, 3 CANCEL, 4 HELP, 5 EXIT, 6 ITEM and 7 STOP.
     */
    public static final int[] commandTypes = {4, 1, 2, 3, 5, 7, 8, 6};
    public static volatile int stackSize;
    /**
     * Return path of screen ids with room for 60 entries. pushScreen writes at stackSize and
     * popScreen reads just below it.
     */
    public static final int[] screenStack = new int[60];
    public static volatile int currentScreen;
    /**
     * Milliseconds that showMessage blocks its caller while a message is on screen.
     */
    public static int messageDelay = 1000;
    public static int reservedValue;
    public static String editText;
    public static int editLength;
    public static int multitapIndex;
    public static int lastKey;
    /**
     * Text position whose next typed character is upper-cased; -1 means none.
     */
    public static int capsPosition = -1;
    /**
     * Time after which a press of the same key starts a new character instead of cycling the last
     * one. appendChar sets it 1500 ms ahead.
     */
    public static long multitapDeadline;
    public static long blinkTime;
    public static boolean blinkOn;
    public static int lastSearchKey;
    public static int searchTapIndex;
    public static volatile int cursorActive;
    /**
     * Multi-tap table. Row r holds the character for the r-th press, and column key - 2 selects
     * the digit key. keyCharCounts gives how many rows a column uses.
     */
    public static byte[][] keyChars;
    public static byte[] keyCharCounts;
    public static byte[] itemBaseSizes;
    /**
     * painting and dispatching are true while paint or a handler dispatch runs. keyPressed ignores
     * keys and processTimers stops its scan while either one is set.
     */
    private static volatile boolean painting;
    private static volatile boolean dispatching;
    public static Command extraCommand;
    /**
     * Capacity of sharedBuffer. getBuffer only grows it, and releaseBuffer drops it.
     */
    public static int bufferSize = 0;
    public static byte[] sharedBuffer = null;
    /**
     * condition, jumpTarget, skipCount and toggleCondition carry branch state between
     * executeOpcode and runHandler. runHandler saves them on entry and restores them on exit, so
     * nested handler calls leave the caller's state as it was.
     */
    private static boolean condition;
    private static int jumpTarget;
    private static int skipCount;
    /**
     * Register-read flags gathered from prefix opcodes 114 and 116 and applied by resolveArgs to
     * the next opcode. runHandler clears them after every non-prefix opcode.
     */
    private static int modifiers;
    private static boolean toggleCondition;
    public static int handlerEvent;
    public static int handlerScreen;
    /**
     * Position of the opcode byte being executed, recorded before each opcode runs.
     */
    public static int opcodeStart;
    /**
     * Laid out as press-count rows of ten columns, one column per digit key, the same shape
     * keyChars is indexed with.
     */
    public static final byte[][] defaultKeyChars = {{48, 49, 97, 100, 103, 106, 109, 112, 116, 119},
            {64, 46, 98, 101, 104, 107, 110, 113, 117, 120}, {47, 33, 99, 102, 105, 108, 111, 114, 118, 121},
            {58, 44, 50, 51, 52, 53, 54, 115, 56, 122}, {45, 63, 50, 51, 52, 53, 54, 55, 56, 57}};
    /**
     * How many presses each of the ten digit-key columns cycles through.
     */
    public static final byte[] defaultKeyCharCounts = {5, 5, 4, 4, 4, 4, 4, 5, 4, 5};

    // Reads a resource pack: a header of entries (id << 16 | size) followed by the raw data blocks.
    public final void loadPack(int packId, boolean shared) throws Exception {
        // The low byte names the file and the high byte picks the extension. For example, packId
        // 0x103 gives number 3 and the path "/03" plus fileExtensions[1], that is "/03.pkg".
        // Numbers from 10 up get no leading zero.
        int number = packId & 0xff;
        String path = new StringBuffer().append(number < 10 ? "/0" : "/").append(Integer.toString(number))
                .append(fileExtensions[packId >> 8]).toString();
        // A missing resource yields null, and the method then returns without loading anything.
        InputStream input = this.getClass().getResourceAsStream(path);
        DataInputStream stream = input != null ? new DataInputStream(input) : null;
        if (stream == null) {
            return;
        }
        int total = 0;
        // The first header short is read and discarded; the second one is the entry count.
        stream.readShort();
        int index = 0;
        int count = stream.readShort();
        int[] entries = new int[count];
        while (count-- > 0) {
            entries[index++] = stream.readInt();
        }
        for (int entryIndex = 0; entryIndex < entries.length; entryIndex++) {
            int entry = entries[entryIndex];
            // Each entry packs an id and a size. Entry 0x020A0100 gives id 0x020A (522), size
            // 0x0100 (256) and kind 2 from the id's high byte.
            int id = entry >> 16;
            int size = entry & 0xffff;
            int kind = id >> 8;
            // Images (kind 0), and kind-2 entries in packs numbered above 5, are consumed inside
            // storeResource before the next read. With shared set they are read into the reusable
            // buffer. Every other entry gets its own array because the cache keeps it.
            byte[] data = shared && (kind == 0 || kind == 2 && (packId & 0xff) > 5) ? getBuffer(size) : new byte[size];
            // The whole entry is read before moving on; a stream that ends early throws.
            stream.readFully(data, 0, size);
            // total only feeds the byte count printed at the end.
            total += size;
            storeResource(packId, id, data, size);
            // Lets the loading screen advance its progress bar once per entry.
            onResourceLoaded(id);
        }
        stream.close();
        System.out.println(new StringBuffer().append(" pack data: ").append(total).toString());
    }

    /**
     * Routes one pack entry by id. Kind 0 (high byte 0) becomes an Image at images[id]. Kind 2
     * from a pack numbered above 5 goes to ScriptRunner.restoreResource. Everything else goes into
     * the cache. If decoding or restoring throws, the exception is swallowed and the data falls
     * through to the cache. A null array is ignored.
     */
    public static final void storeResource(int packId, int id, byte[] data, int size) {
        if (data == null) {
            return;
        }
        try {
            if (id >> 8 == 0) {
                // Image ids 0 to 9 end the program through fatalError.
                if (id < 10) {
                    fatalError("Change your constants.xml to start at 10 for images. Not allowed an image id of ", id);
                }
                images[id] = Image.createImage(data, 0, size);
                return;
            }
            if ((packId & 0xff) > 5 && id >> 8 == 2) {
                ScriptRunner.restoreResource(data);
                return;
            }
        } catch (Exception e1) {}
        cache.put(new Integer(id), data);
    }

    /**
     * Returns the cached array for the id, or null when none was stored or it was removed.
     */
    public static final byte[] getResource(int id) {
        return (byte[]) cache.get(new Integer(id));
    }

    public static final void removeResource(int id) {
        cache.remove(new Integer(id));
    }

    /**
     * Drops the cache table itself. After this, getResource, removeResource and storeResource
     * would dereference null, so loadGame calls it only after pulling the entries it restores.
     */
    public static final void clearResources() {
        cache = null;
    }

    /**
     * Only the first canvas initialises the shared statics; a later construction returns at once
     * and leaves them alone.
     */
    public GameCanvas(AppHost appHost) {
        if (host != null) {
            return;
        }
        canvas = this;
        host = appHost;
        callUpdateScreen();
        // The fonts use MIDP constants: 64 is FACE_PROPORTIONAL, 1 is STYLE_BOLD, and sizes 16, 0
        // and 8 are LARGE, MEDIUM and SMALL.
        fonts[1] = Font.getFont(64, 1, 16);
        fonts[2] = Font.getFont(64, 1, 0);
        fonts[3] = Font.getFont(64, 1, 8);
        // Item 0 stands for the whole screen; callUpdateScreen fills in its right and bottom
        // edges.
        ListRenderer.itemLefts[0] = 0;
        ListRenderer.itemTops[0] = 0;
        try {
            // Each thread field is assigned before start(). That lets run() tell which loop the
            // new thread must enter by comparing Thread.currentThread() with the fields.
            timerThread = new Thread(canvas);
            timerThread.start();
            scriptThread = new Thread(canvas);
            scriptThread.start();
            // The property's presence only switches on the fixed label drawn by renderScreen.
            flirtBuild = host.getAppProperty("FLIRT-Version") != null;
            // A negative screen id sets currentScreen without activating anything, so paint draws
            // no screen until the loader switches screens.
            switchScreen(-7);
        } catch (Exception e1) {}
    }

    /**
     * Re-reads the canvas size. paint calls this again whenever getWidth or getHeight differ from
     * the stored values.
     */
    public void callUpdateScreen() {
        screenHeight = getHeight();
        screenWidth = getWidth();
        canvasHeight = getHeight();
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
        ListRenderer.itemRights[0] = (short) screenWidth;
        ListRenderer.itemBottoms[0] = (short) screenHeight;
    }

    /**
     * Turns cached game data into the live register and set tables. Resource 514 is restored and
     * freed first, then 513; a failure in either ends the program. The set tables are widened to
     * 256 slots, fresh 256-entry register arrays receive the old set-0 contents, and set 0 of each
     * table is pointed at them. Finally the soft commands are built, TextRenderer loads its
     * images, the cache is dropped and the progress bar is filled.
     */
    public static void loadGame() {
        try {
            ScriptRunner.restoreResource(getResource(514));
        } catch (Exception e1) {
            fatalError("bad loadstrings", 0);
        }
        removeResource(514);
        try {
            ScriptRunner.restoreResource(getResource(513));
        } catch (Exception e1) {
            fatalError("bad loadgame", 0);
        }
        // Each advanceProgress plus remainingSteps-- pair moves one step out of the reserve set up
        // by onResourceLoaded.
        advanceProgress(1);
        remainingSteps--;
        // Restored tables may have fewer than 256 slots. Copying them into 256-slot tables lets
        // scripts name any set number that fits in a byte operand.
        byte[][] newByteSets = new byte[256][];
        int[][] newIntSets = new int[256][];
        String[][] newStringSets = new String[256][];
        if (byteSets != null) {
            System.arraycopy(byteSets, 0, newByteSets, 0, byteSets.length);
        }
        if (intSets != null) {
            System.arraycopy(intSets, 0, newIntSets, 0, intSets.length);
        }
        if (stringSets != null) {
            System.arraycopy(stringSets, 0, newStringSets, 0, stringSets.length);
        }
        byteRegs = new byte[256];
        intRegs = new int[256];
        stringRegs = new String[256];
        // Set 0 must be the register array itself, so that stringSets[0][i] and stringRegs[i] are
        // the same element.
        newByteSets[0] = byteRegs;
        newIntSets[0] = intRegs;
        newStringSets[0] = stringRegs;
        if (byteSets != null && byteSets.length >= 1 && byteSets[0] != null) {
            System.arraycopy(byteSets[0], 0, byteRegs, 0, byteSets[0].length);
        }
        if (intSets != null && intSets.length >= 1 && intSets[0] != null) {
            System.arraycopy(intSets[0], 0, intRegs, 0, intSets[0].length);
        }
        if (stringSets != null && stringSets.length >= 1 && stringSets[0] != null) {
            System.arraycopy(stringSets[0], 0, stringRegs, 0, stringSets[0].length);
        }
        stringSets = newStringSets;
        intSets = newIntSets;
        byteSets = newByteSets;
        stringRegs = stringSets[0];
        byteRegs = byteSets[0];
        intRegs = intSets[0];
        altIntSets[0] = new int[256];
        refIntSets[0] = new int[256];
        // The labels in stringSets[1] must match commandDefs one to one; a different count ends
        // the program.
        int length = commandDefs.length;
        commands = new Command[length];
        if (stringSets[1] == null || stringSets[1].length != length) {
            fatalError("stringSets[1] for buttons doesnt match count", length);
        }
        for (int index = length - 1; index >= 0; index--) {
            // Command i uses the label stringSets[1][i], the type commandTypes[def[0]] and the
            // priority def[1]. Its index later maps to event 137 + i.
            commands[index] = new Command(stringSets[1][index], commandTypes[commandDefs[index][0]], commandDefs[index][1]);
        }
        advanceProgress(1);
        remainingSteps--;
        TextRenderer.loadImages();
        clearResources();
        // Spends every remaining step, so loadProgress reaches loadProgressMax.
        advanceProgress(remainingSteps);
    }

    // Returns the position just after the handler header for the event, or 0 if the screen has none.
    public static int findHandler(byte[] code, int event) {
        // Bytes 0 to 5 are the screen header, so the handler table starts at byte 6. Each handler
        // starts with its event byte, and a byte of 1 ends the table.
        int pos = 6;
        int op;
        while ((op = code[pos++] & 0xff) != 1) {
            if (op == event) {
                return pos;
            }
            // Event 124 is a catch-all label that matches any event number below 124.
            if (op == 124 && event < 124) {
                return pos;
            }
            int next;
            // Skips the handler body opcode by opcode until its closing 0, or until a 115. The
            // outer loop reads the byte after a 115 as another event label, so one body can be
            // entered under several events.
            for (; (next = code[pos++] & 0xff) != 0 && next != 115; pos += opcodeLengths[next]) {}
        }
        // For event 140 the result is the position just after the table's closing 1, where the
        // item list begins; expandScreen caches this in itemStarts.
        return event == 140 ? pos : 0;
    }

    // Replaces template items (type 0) with the items of the referenced template screen and stores the result.
    public static void expandScreen(byte[] data) {
        // A null screen is ignored.
        if (data == null) {
            return;
        }
        // Bits 0x08, 0x10 and 0x20 are ignored here. With no other bit set, the screen is only
        // made current and left unexpanded.
        int flags = data[0] & ~0x38;
        screenData = data;
        if (flags == 0) {
            return;
        }
        int screenId = readByte(1);
        // Cached so that activateScreen and layoutScreen can find the item list without rescanning
        // the handler table.
        int itemsStart = findHandler(screenData, 140);
        ListRenderer.itemStarts[screenId] = (short) itemsStart;
        int pos = itemsStart;
        int length = screenData.length;
        int newLength = length;
        boolean hasTemplates = false;
        boolean nested = false;
        // When header bit 0x20 is set the template scan is skipped; the bit is cleared again
        // before the screen is stored.
        if ((screenData[0] & 0x20) == 0) {
            // First pass: computes the expanded size. Each template reference (type 0) adds the
            // size of every template item that passes its condition, and removes its own 4 +
            // paramCount bytes.
            for (; pos < length; pos += getOpcodeLength(pos)) {
                int type = getType(pos);
                int id = getId(pos);
                if (type == 0) {
                    // The reference's id names the template screen. Byte 2 of the template gives
                    // how many parameter bytes a reference carries, and byte 2 of the reference is
                    // its condition mask.
                    byte[] template = screens[id];
                    byte paramCount = template[2];
                    int mask = readByte(pos + 2);
                    byte[] saved = screenData;
                    // getType and getOpcodeLength read screenData, so it points at the template
                    // while the template is walked and is restored afterwards.
                    screenData = template;
                    int templatePos = ListRenderer.itemStarts[id];
                    if (templatePos == 0) {
                        templatePos = findHandler(screenData, 140);
                        ListRenderer.itemStarts[id] = (short) templatePos;
                    }
                    int templateLength = template.length;
                    int size;
                    for (; templatePos < templateLength; templatePos += size) {
                        int conditionMask = -1;
                        int templateType = getType(templatePos);
                        // Types 21 and 22 wrap a conditional item: a type byte and a condition
                        // byte come before a normal item. Type 21 keeps it when the mask shares a
                        // bit with the condition, and 22 when they share none. With mask 0x05 and
                        // condition 0x04, a 21 item is kept and a 22 item dropped.
                        if (templateType == 21 || templateType == 22) {
                            templatePos++;
                            conditionMask = template[templatePos++] & 0xff;
                        }
                        size = getOpcodeLength(templatePos);
                        boolean include = false;
                        if (conditionMask == -1) {
                            include = true;
                        } else if (templateType == 22 && (mask & conditionMask) == 0) {
                            include = true;
                        } else if (templateType == 21 && (mask & conditionMask) != 0) {
                            include = true;
                        }
                        if (include) {
                            newLength += size;
                        }
                    }
                    screenData = saved;
                    newLength -= 4 + paramCount;
                    hasTemplates = true;
                }
            }
        }
        // Second pass: copies the header and handlers unchanged, then each item, putting the kept
        // template items in place of every template reference.
        if (hasTemplates) {
            int target = itemsStart;
            byte[] expanded = new byte[newLength];
            System.arraycopy(screenData, 0, expanded, 0, target);
            int source = itemsStart;
            while (source < length) {
                int type = getType(source);
                int id = getId(source);
                if (type == 0) {
                    byte[] template = screens[id];
                    byte paramCount = template[2];
                    int mask = readByte(source + 2);
                    int copiedStart = target;
                    int templatePos = ListRenderer.itemStarts[id];
                    int templateLength = template.length;
                    byte[] saved = screenData;
                    screenData = template;
                    int size;
                    for (; templatePos < templateLength; templatePos += size) {
                        int conditionMask = -1;
                        int templateType = getType(templatePos);
                        if (templateType == 21 || templateType == 22) {
                            templatePos++;
                            conditionMask = template[templatePos++] & 0xff;
                        }
                        size = getOpcodeLength(templatePos);
                        boolean include = false;
                        if (conditionMask == -1) {
                            include = true;
                        } else if (templateType == 22 && (mask & conditionMask) == 0) {
                            include = true;
                        } else if (templateType == 21 && (mask & conditionMask) != 0) {
                            include = true;
                        }
                        if (include) {
                            System.arraycopy(template, templatePos, expanded, target, size);
                            if (templateType == 0) {
                                nested = true;
                            }
                            target += size;
                        }
                    }
                    // Parameter patches search the expanded copy, so screenData points at it while
                    // item ids are read.
                    screenData = expanded;
                    // Starting at template byte 7, patches are groups of a nonzero marker, a
                    // parameter index, an item id and a field offset, ended by a 0 byte. Each adds
                    // the reference's parameter byte to that field of the first copied item with
                    // that id. For example, parameter 3 on a field holding 10 leaves 13.
                    int paramPos = 7;
                    if (paramCount != 0) {
                        while ((template[paramPos++] & 0xff) != 0) {
                            byte paramIndex = template[paramPos++];
                            int itemId = template[paramPos++] & 0xff;
                            int fieldOffset = template[paramPos++] & 0xff;
                            for (int itemPos = copiedStart; itemPos < target; itemPos += getOpcodeLength(itemPos)) {
                                if (getId(itemPos) == itemId) {
                                    int value = saved[source + 4 + paramIndex] & 0xff;
                                    expanded[itemPos + fieldOffset] = (byte) ((expanded[itemPos + fieldOffset] & 0xff) + value);
                                    break;
                                }
                            }
                        }
                    }
                    screenData = saved;
                    // The reference itself is not copied; the source skips its 4 header bytes and
                    // its parameter bytes.
                    source += 4 + paramCount;
                    continue;
                }
                int size = getOpcodeLength(source);
                System.arraycopy(screenData, source, expanded, target, size);
                target += size;
                source += size;
            }
            screenData = expanded;
        }
        // A copied template that held a reference of its own needs another full expansion of the
        // result. Otherwise the finished screen replaces the stored one under its id.
        if (nested) {
            expandScreen(screenData);
        } else {
            screenData[0] &= ~0x20;
            screens[screenId] = screenData;
        }
    }

    /**
     * A size change relays everything: new dimensions, a full repaint and the current screen's
     * layout marked stale.
     */
    public void paint(Graphics g) {
        if (screenHeight != getHeight() || screenWidth != getWidth()) {
            callUpdateScreen();
            ListRenderer.fullRepaint = true;
            repaintMode = 1;
            ListRenderer.itemDirty[currentScreen] = 0;
        }
        // painting stays set for the whole paint, so showMessage does not block and processTimers
        // holds off.
        painting = true;
        sync();
        try {
            graphics = g;
            // Screen -2 is the loading screen. Once the splash image exists, the host draws the
            // progress bar instead of a screen.
            if (currentScreen == -2 && splashImage != null) {
                host.drawProgressBar();
            } else if (currentScreen >= 0) {
                renderScreen();
            }
            // A pending message is wrapped to the screen width and drawn over the screen from the
            // top, one filled band of line height per wrapped line.
            if (message != null) {
                int lineHeight = TextRenderer.selectLoc(-3);
                int lines = TextRenderer.wrapText(message, screenWidth - 5, 0);
                int y = 0;
                for (int line = 0; line < lines; line++) {
                    ListRenderer.fillRectColor(-5592321, 0, y, screenWidth, lineHeight);
                    graphics.setColor(0);
                    TextRenderer.DrawText(message, -1, line, 0, 2, y, 20, 0);
                    y += lineHeight;
                }
            }
            // Waking the timer thread after each paint keeps running timers and the cursor blink
            // going, even if that thread was waiting.
            if (hasActiveTimers()) {
                wakeTimers();
            }
        } catch (Exception e1) {}
        painting = false;
        sync();
    }

    /**
     * Resets the renderer clip to the full screen, draws the current screen with the pending
     * repaintMode, then sets the soft commands. Afterwards repaintMode is -1 and fullRepaint is
     * false until something requests otherwise.
     */
    public static void renderScreen() {
        ListRenderer.clipLeft = 0;
        ListRenderer.clipTop = 0;
        ListRenderer.clipWidth = screenWidth;
        ListRenderer.clipHeight = screenHeight;
        ListRenderer.clipRight = screenWidth;
        ListRenderer.clipBottom = screenHeight;
        ListRenderer.applyClip();
        if (currentScreen < 0) {
            return;
        }
        ListRenderer.renderSection(currentScreen, repaintMode);
        repaintMode = -1;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setFont(fonts[3]);
        graphics.setColor(0);
        // Draws a fixed label in the top-right corner when the property checked in the constructor
        // was present.
        if (flirtBuild) {
            graphics.drawString("20080114-1046", screenWidth - 2, 0, Graphics.TOP | Graphics.RIGHT);
        }
        updateCommands(currentScreen);
        ListRenderer.fullRepaint = false;
    }

    /**
     * Soft commands come from header bytes 2 and 3, which hold event numbers. Event e maps to
     * commands[e - 137], so a byte 3 of 138 selects commands[1]. A 0 byte means no command, and
     * header flag 8 hides both.
     */
    public static void updateCommands(int screen) {
        int secondId = screenData[2] & 0xff;
        int firstId = screenData[3] & 0xff;
        Command command = firstId != 0 ? commands[firstId - 137] : null;
        Command command1 = secondId != 0 ? commands[secondId - 137] : null;
        Command command2 = null;
        if ((screenData[0] & 8) != 0) {
            command = null;
            command1 = null;
        }
        canvas.setCommandListener(canvas);
        // With no command wanted, both current ones are removed and the fields set to null.
        if (command == null && command1 == null) {
            if (primaryCommand != null) {
                canvas.removeCommand(primaryCommand);
            }
            if (secondaryCommand != null) {
                canvas.removeCommand(secondaryCommand);
            }
            primaryCommand = command;
            secondaryCommand = command1;
            return;
        }
        // If only one side is wanted, the other gets commands[3], so two commands show.
        // handleCommand ignores that filler because its event is 140.
        if (command == null) {
            command = commands[3];
        }
        if (command1 == null) {
            command1 = commands[3];
        }
        // Unchanged commands are left in place rather than removed and added again on every paint.
        if (command == primaryCommand && command1 == secondaryCommand && command2 == extraCommand) {
            return;
        }
        if (primaryCommand != null && command != primaryCommand) {
            canvas.removeCommand(primaryCommand);
        }
        if (secondaryCommand != null && command1 != secondaryCommand) {
            canvas.removeCommand(secondaryCommand);
        }
        // extraCommand is set to null on every call here, so any extra command still attached gets
        // removed.
        if (extraCommand != null && command2 != extraCommand) {
            canvas.removeCommand(extraCommand);
        }
        canvas.addCommand(command);
        canvas.addCommand(command1);
        primaryCommand = command;
        secondaryCommand = command1;
        extraCommand = command2;
    }

    /**
     * A nonzero itemDirty entry means the layout is current, and nothing is done.
     */
    public static void layoutScreen(int screen) {
        if (ListRenderer.itemDirty[screen] != 0) {
            return;
        }
        short start = ListRenderer.itemStarts[screen];
        int length = screenData.length;
        // Every visible item is first marked unplaced with the sentinel left edge -30000.
        for (int index = 0; index < ListRenderer.itemCount; index++) {
            ListRenderer.itemLefts[ListRenderer.visibleItemIds[index]] = -30000;
        }
        // Allows up to 19 passes, because the pre-decrement stops at 0. In each pass
        // ElementLayout.layoutElement runs for items still unplaced. An item for which it returns
        // true is marked unplaced again and forces another pass; a pass with no such item ends the
        // loop.
        int passes = 20;
        while (--passes > 0) {
            boolean changed = false;
            for (int pos = start; pos < length; pos += getOpcodeLength(pos)) {
                int id = getId(pos);
                // Bit 0x80 of byte 0, the bit isSelected tests, is cleared before each layout
                // attempt.
                screenData[pos + 0] &= 0x7f;
                if (ListRenderer.itemLefts[id] == -30000 && ElementLayout.layoutElement(id)) {
                    changed = true;
                    ListRenderer.itemLefts[id] = -30000;
                }
            }
            if (!changed) {
                break;
            }
        }
        // Screens with header bit 1 are never marked as laid out, so they are laid out again on
        // every call.
        if ((screenData[0] & 1) == 0) {
            ListRenderer.itemDirty[screen] = 1;
        }
    }

    /**
     * The image index starts from the clamped value. Flag 32 pins it to 0, and a selected item
     * with flag 4 takes the next index.
     */
    public static Image getItemImage(int offset) {
        int index = clampValue(offset, getCount(offset));
        if (hasFlag(offset, 32)) {
            index = 0;
        }
        if (isSelected(offset) && hasFlag(offset, 4)) {
            index++;
        }
        boolean useSet = false;
        // The image has one of three sources, by item flags. Flag 64 reads an image id from
        // byteSets[base][index] and looks it up in images. Flag 1 indexes imageSets[base].
        // Otherwise images[base + index] is used, so base 20 and value 2 give images[22].
        int base = getIndex(offset);
        if (hasFlag(offset, 1)) {
            useSet = true;
        }
        Image[] source = images;
        if (hasFlag(offset, 64)) {
            if (byteSets[base] == null) {
                return null;
            }
            index = byteSets[base][index];
        } else if (useSet) {
            source = imageSets[base];
        } else {
            index = base + index;
        }
        // Out-of-range indices and empty slots yield null.
        if (source != null && source.length > index && source[index] != null) {
            return source[index];
        }
        return null;
    }

    /**
     * Byte 16 selects a string set, where 0 means a generated "page of count" text. With flag 4
     * the item itself sets the renderer's current page (value + 1) and page count. Otherwise the
     * value comes from the renderer's current item.
     */
    public static String getPageText(int offset) {
        int set = readByte(offset + 16);
        int value;
        if (hasFlag(offset, 4)) {
            value = getRawValue(offset);
            ListRenderer.currentPage = value + 1;
            ListRenderer.pageCount = getCount(offset);
        } else {
            value = getRawValue(ListRenderer.currentItem);
        }
        String text;
        if (set == 0) {
            int id = getId(offset);
            // Page and count are packed into one key for the per-item cache, so page 3 of 7 gives
            // 0x30007. A key of 0 means no page information and yields null.
            int key = ListRenderer.currentPage << 16 | ListRenderer.pageCount;
            if (key == 0) {
                text = null;
            } else if (cachedValues[id] == key) {
                text = cachedStrings[id];
            } else {
                text = new StringBuffer().append(Integer.toString(ListRenderer.currentPage)).append(" of ")
                        .append(Integer.toString(ListRenderer.pageCount)).toString();
                cachedValues[id] = key;
                cachedStrings[id] = text;
            }
        } else {
            if (stringSets[set] == null) {
                return null;
            }
            if (stringSets[set].length <= value) {
                return null;
            }
            text = stringSets[set][value];
        }
        return text;
    }

    /**
     * Flag 1 reads from the string set named by byte 7; without it, the string register of that
     * number is used. Kind 4 always reads entry 0, kind 6 reads the index in byte 15, and other
     * kinds use the value in byte 3.
     */
    public static String getItemText(int offset, int kind) {
        int base = getIndex(offset);
        if (hasFlag(offset, 1)) {
            if (base >= stringSets.length) {
                return null;
            }
            String[] set = stringSets[base];
            if (set == null) {
                return null;
            }
            int value;
            if (kind == 4) {
                value = 0;
            } else {
                value = kind == 6 ? readByte(offset + 15) : getRawValue(offset);
            }
            int original = value;
            // Out-of-range indices wrap to the other end, or stick at the near end with flag 2.
            // With 5 entries, 5 becomes 0 (wrap) or 4 (clamp), and -1 becomes 4 or 0. Kinds 4, 5,
            // 6 and 9 skip this when flag 0x80 is set.
            if (kind != 4 && kind != 6 && kind != 5 && kind != 9 || !hasFlag(offset, -128)) {
                if (value < 0) {
                    value = hasFlag(offset, 2) ? 0 : set.length - 1;
                } else if (value >= set.length) {
                    value = hasFlag(offset, 2) ? set.length - 1 : 0;
                }
            }
            // A corrected index is written back to the byte it came from, so the stored value
            // stays in range.
            if (original != value) {
                if (kind == 6) {
                    screenData[offset + 15] = (byte) value;
                } else {
                    screenData[offset + 3] = (byte) value;
                }
            }
            return value >= set.length ? null : set[value];
        }
        if (base >= stringRegs.length) {
            return null;
        }
        return stringRegs[base];
    }

    /**
     * Returns the entry that renders widest in the item's font, for sizing. For field 16 with set
     * 0 (the generated page text), a fixed sample string is used instead. A missing set gives
     * null. Null entries are skipped, and if every entry is null, set[0] is returned.
     */
    public static String getWidestString(int offset, int field) {
        int setIndex = readByte(offset + field);
        if (field == 16 && setIndex == 0) {
            return "  565 of 999  ";
        }
        String[] set = stringSets[setIndex];
        if (set == null) {
            return null;
        }
        int length = set.length;
        String widest = set[0];
        int widestWidth = 0;
        TextRenderer.selectContent(offset);
        for (int index = 0; index < length; index++) {
            String entry = set[index];
            if (entry != null) {
                int width = TextRenderer.stringWidth(entry, 0, 0);
                if (width > widestWidth) {
                    widest = entry;
                    widestWidth = width;
                }
            }
        }
        return widest;
    }

    /**
     * With flag 1 the value is the clampValue entry of intSets[byte 7], or 0 if that set is
     * missing; otherwise it is int register byte 7. The string is rebuilt when the value differs
     * from the cached one or no string is cached, so a first value of 0 still gets text although
     * cachedValues starts at 0.
     */
    public static String getIntText(int offset) {
        int base = getIndex(offset);
        int value = 0;
        if (hasFlag(offset, 1)) {
            int index = clampValue(offset, getCount(offset));
            int[] set = intSets[base];
            if (set != null) {
                value = set[index];
            }
        } else {
            value = intRegs[base];
        }
        int id = getId(offset);
        if (cachedValues[id] == value && cachedStrings[id] != null) {
            return cachedStrings[id];
        }
        String text = Integer.toString(value);
        cachedStrings[id] = text;
        cachedValues[id] = value;
        return text;
    }

    /**
     * Byte 7 holds a character code; 0 means no character and yields an empty string. The cache
     * cannot give a false hit here, because cachedValues starts at 0 and c is nonzero on this
     * path.
     */
    public static String getCharText(int offset) {
        char c = (char) getIndex(offset);
        if (c != '\0') {
            int id = getId(offset);
            String text;
            if (cachedValues[id] == c) {
                text = cachedStrings[id];
            } else {
                text = new Character(c).toString();
                cachedValues[id] = c;
                cachedStrings[id] = text;
            }
            return text;
        }
        return "";
    }

    /**
     * Has an empty body, so the calls placed around shared volatile state add no ordering of their
     * own.
     */
    public static void sync() {}

    /**
     * Binds the next free slot to the item at offset and to the visible index passed as slot, and
     * returns that slot. A deadline is set only when start is true and the slot is idle. Type-19
     * items wait interval × 10 × byte 2 ms, where byte 4 is the interval and 0 counts as 5, so
     * byte 2 = 3 with byte 4 = 0 gives 150 ms. Other items wait byte 4 × 50 ms, so 4 gives 200 ms.
     */
    public static int addTimer(int slot, int offset, boolean start, int unused) {
        timerOffsets[timerCount] = offset;
        timerSlots[timerCount] = slot;
        if (timerDeadlines[timerCount] == 0L && start) {
            int delay;
            if (getType(offset) == 19) {
                int interval = readByte(offset + 4);
                if (interval == 0) {
                    interval = 5;
                }
                delay = interval * (10 * readByte(offset + 2));
            } else {
                delay = readByte(offset + 4) * 50;
            }
            setTimer(timerCount, System.currentTimeMillis() + delay);
        }
        return timerCount++;
    }

    /**
     * Ignores both arguments and ends the VM with System.exit(0).
     */
    public static void fatalError(String text, int value) {
        System.exit(0);
    }

    /**
     * Outside a paint, sets the message, forces a synchronous repaint and blocks the caller for
     * messageDelay ms before clearing it. Called during paint, it only sets and clears the field,
     * so nothing is shown.
     */
    public static void showMessage(String text) {
        message = text;
        if (!painting) {
            canvas.repaint();
            canvas.serviceRepaints();
            sleep(messageDelay);
        }
        message = null;
    }

    /**
     * Returns one shared array of at least size bytes and reallocates only when a larger size is
     * asked for. Callers must go by size rather than length, and the next user overwrites the
     * contents.
     */
    public static final byte[] getBuffer(int size) {
        if (size > bufferSize) {
            bufferSize = size;
            sharedBuffer = new byte[size];
        }
        return sharedBuffer;
    }

    /**
     * Lets the shared array be collected; the next getBuffer call allocates again.
     */
    public static final void releaseBuffer() {
        sharedBuffer = null;
        bufferSize = 0;
    }

    /**
     * Runs the current screen's handler for event with dispatching set, so keyPressed drops keys
     * and processTimers holds off in the meantime. Exceptions from the handler are swallowed, and
     * a negative current screen means nothing runs.
     */
    public static void dispatchEvent(int event) {
        dispatching = true;
        sync();
        try {
            if (currentScreen >= 0) {
                runHandler(event, currentScreen, 0);
            }
        } catch (Exception e1) {}
        dispatching = false;
        sync();
    }

    /**
     * Marks the app paused first, so key, command and timer paths stop acting, then destroys and
     * exits through the host.
     */
    public static void exitApp() {
        paused = true;
        try {
            host.destroyApp(true);
        } catch (Exception e1) {}
        host.exitApp();
    }

    /**
     * Waits for ScriptRunner.running to be set and then runs one request with a 20-second timeout in
     * timer slot 0. Event 125 is dispatched on success and 126 on failure. If the request id
     * changed meanwhile, this thread exits because a newer one took over.
     */
    public void scriptLoop() {
        // requestId captures the session this thread serves.
        ScriptRunner.running = false;
        int requestId = ScriptRunner.sessionId;
        while (true) {
            // cancelled is cleared before each wait, so a cancel from the previous round does not
            // skip the next request.
            ScriptRunner.cancelled = false;
            synchronized (scriptLock) {
                if (!ScriptRunner.running) {
                    try {
                        scriptLock.wait();
                    } catch (InterruptedException e1) {}
                }
            }
            // A cancel that arrives while waiting sends the thread back to wait.
            if (ScriptRunner.cancelled) {
                continue;
            }
            ScriptRunner.running = true;
            int result = 126;
            try {
                // Slot 0's deadline is the request timeout. If it passes, processTimers calls
                // cancelRequest, which aborts the request and dispatches 126 itself.
                setTimer(0, 20000L + System.currentTimeMillis());
                if (ScriptRunner.requestData(ScriptRunner.mode, ScriptRunner.firstSet, ScriptRunner.secondSet,
                        ScriptRunner.urlRegister, ScriptRunner.savedBytes, ScriptRunner.pendingBytes)) {
                    result = 125;
                }
            } catch (Exception e1) {
                // An exception leaves result at 126 and stores -22 in register 255.
                intRegs[255] = -22;
            }
            // A changed session id means another thread now serves requests, so this one ends
            // without dispatching.
            if (ScriptRunner.sessionId != requestId) {
                return;
            }
            if (ScriptRunner.cancelled) {
                // After a cancel, cancelRequest has already sent the failure event, so result 0
                // keeps a second dispatch from happening.
                result = 0;
            }
            // Clears the input state and with it the slot-0 timeout.
            setInputState(0);
            ScriptRunner.running = false;
            if (result == 125) {
                intRegs[255] = result;
            }
            sync();
            try {
                if (result != 0) {
                    dispatchEvent(result);
                }
            } catch (Exception e1) {}
            canvas.repaint();
        }
    }

    /**
     * Handles an expired slot-0 timeout. It clears the timeout, flags the request as cancelled,
     * aborts the HTTP session, stores 126 in register 255 and dispatches event 126. It returns
     * true so processTimers repaints.
     */
    private static boolean cancelRequest() {
        setInputState(0);
        ScriptRunner.cancelled = true;
        HttpClient.abortRequest(ScriptRunner.sessionId, true);
        sync();
        intRegs[255] = 126;
        dispatchEvent(126);
        return true;
    }

    /**
     * True while the text cursor blinks or any of the 20 slots, slot 0 included, has a deadline.
     * timerLoop waits on timerLock when this is false.
     */
    public static boolean hasActiveTimers() {
        sync();
        if (cursorActive != 0) {
            return true;
        }
        for (int slot = 0; slot < 20; slot++) {
            if (getTimer(slot) != 0L) {
                return true;
            }
        }
        return false;
    }

    // Fires expired timers and returns the delay until the next check.
    public static long processTimers() {
        // The returned delay defaults to 200 ms. It drops to 50 ms when a deadline is less than
        // 200 ms away or when anything changed.
        boolean changed = false;
        long now = System.currentTimeMillis();
        long delay = 200L;
        sync();
        for (int slot = 0; slot < timerCount; slot++) {
            sync();
            // Stops the scan while a paint or handler runs; the slots are checked again on the
            // next call.
            if (painting || dispatching) {
                break;
            }
            long deadline = getTimer(slot);
            if (deadline != 0L) {
                long remaining = deadline - now;
                if (remaining <= 0L) {
                    int offset = getInputState(slot);
                    // An item timer only fires if its item still sits at the recorded offset.
                    // Otherwise the scan stops, which is the case when the screen has changed
                    // under the timer.
                    int id = ListRenderer.visibleItemIds[timerSlots[slot]];
                    if (ListRenderer.itemExtraShorts[id] != offset && slot != 0) {
                        break;
                    }
                    sync();
                    if (painting || dispatching) {
                        break;
                    }
                    // Slot 0 is the script timeout. Type-19 items repeat: if byte 5 holds an
                    // event, byte 3 counts up, the deadline is rescheduled with addTimer's formula
                    // and the event is dispatched. Types 2 and 5 only request a repaint and keep
                    // their expired deadline, so they repaint on every pass. Other types do
                    // nothing.
                    if (slot == 0) {
                        changed = cancelRequest();
                    } else if (getType(offset) != 5 && getType(offset) != 2) {
                        if (getType(offset) == 19) {
                            byte event = screenData[offset + 5];
                            if (event != 0) {
                                screenData[offset + 3]++;
                                int interval = readByte(offset + 4);
                                if (interval == 0) {
                                    interval = 5;
                                }
                                setTimer(slot, now + interval * 10 * readByte(offset + 2));
                                dispatchEvent(event);
                                changed = true;
                            }
                        }
                    } else {
                        changed = true;
                    }
                } else if (remaining < delay) {
                    delay = 50L;
                }
            }
        }
        sync();
        // Cursor blink: toggles blinkOn every 400 ms, and asks to be checked again within 100 ms
        // while waiting.
        if (cursorActive != 0 && !painting && !dispatching) {
            if (blinkTime < now) {
                blinkTime = now + 400L;
                blinkOn = !blinkOn;
                changed = true;
            } else {
                delay = 100L;
            }
        }
        if (changed) {
            canvas.repaint();
            delay = 50L;
        }
        return delay;
    }

    /**
     * Loops for the life of the app. It waits on timerLock while nothing is active and polls every
     * 100 ms while paused. Otherwise it processes timers and sleeps for the returned delay, never
     * less than 50 ms. The outer loop restarts it after any exception.
     */
    public static void timerLoop() {
        while (true) {
            try {
                while (true) {
                    if (!hasActiveTimers()) {
                        synchronized (timerLock) {
                            try {
                                timerLock.wait();
                            } catch (InterruptedException e1) {}
                            continue;
                        }
                    }
                    sync();
                    if (paused) {
                        sleep(100L);
                        continue;
                    }
                    long delay = processTimers();
                    if (delay < 50L) {
                        delay = 50L;
                    }
                    sleep(delay);
                }
            } catch (Exception e1) {}
        }
    }

    /**
     * Sleeps and ignores interruption.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e1) {}
    }

    /**
     * All three worker threads share this Runnable; the thread fields decide which loop each
     * thread enters.
     */
    public void run() {
        try {
            if (loaderThread == Thread.currentThread()) {
                loadResources();
            } else if (scriptThread == Thread.currentThread()) {
                scriptLoop();
            } else if (timerThread == Thread.currentThread()) {
                timerLoop();
            }
        } catch (Exception e1) {}
    }

    /**
     * Creates a timer thread if none exists, then notifies the waiting one; holding timerLock is
     * what makes the notify legal.
     */
    public static void wakeTimers() {
        synchronized (timerLock) {
            if (timerThread == null) {
                timerThread = new Thread(canvas);
                timerThread.start();
            }
            timerLock.notify();
        }
    }

    /**
     * Loader sequence: switch to loading screen -2 and paint it, load image packs 1 to 5, and
     * build the game data. Then clear a host cache entry, free the shared buffer, switch to screen
     * 1 and drop the splash image.
     */
    public static void loadResources() {
        if (1 != 0) {
            switchScreen(-2);
            canvas.repaint();
            initImages((int[]) null);
            loadGame();
            host.clearCacheEntry();
            releaseBuffer();
            switchScreen(1);
            splashImage = null;
            canvas.repaint();
            return;
        }
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Shows the canvas with no current screen, so paint draws none, and starts the loader thread
     * that fills in the screens.
     */
    public static void startApp() throws MIDletStateChangeException {
        display.setCurrent(canvas);
        currentScreen = -1;
        if (currentScreen > 0) {
            ListRenderer.itemDirty[currentScreen] = 0;
        }
        try {
            loaderThread = new Thread(canvas);
            loaderThread.start();
        } catch (Exception e1) {}
    }

    /**
     * Hiding the canvas is passed to the host's pauseApp.
     */
    public void hideNotify() {
        host.pauseApp();
    }

    /**
     * Resumes timing and repaints when the canvas is shown again.
     */
    public void showNotify() {
        resume();
        repaint();
    }

    /**
     * Has no effect unless paused. Restarting startTime keeps the paused interval out of play
     * time. Started at 1000 and paused at 5000 adds 4000 to playTime; resuming at 9000 and reading
     * at 10000 gives 10000 - 9000 + 4000 = 5000.
     */
    public static void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        sync();
        startTime = System.currentTimeMillis();
        ListRenderer.fullRepaint = true;
        // Layout mode 1 is promoted to 2 on resume.
        if (ListRenderer.layoutMode == 1) {
            ListRenderer.layoutMode = 2;
        }
    }

    /**
     * Has no effect when already paused; otherwise adds the time since startTime to playTime.
     */
    public static void pause() {
        if (paused) {
            return;
        }
        paused = true;
        sync();
        playTime += System.currentTimeMillis() - startTime;
    }

    /**
     * Loads "/nn.pkg" (extension index 1) into the shared buffer; load failures are swallowed.
     */
    public static void loadPackFile(int number) {
        try {
            canvas.loadPack(0x100 | number, true);
        } catch (Exception e1) {}
    }

    /**
     * images doubles as imageSets[0], so set 0 of the image table is the image register array. The
     * shared buffer is sized to 11000 bytes before the packs load, so entries up to that size
     * reuse it. loaderThread is cleared at the end.
     */
    public static void initImages(int[] unused) {
        images = new Image[256];
        imageSets[0] = images;
        getBuffer(11000);
        loadPackFile(1);
        loadPackFile(2);
        loadPackFile(3);
        loadPackFile(4);
        loadPackFile(5);
        loaderThread = null;
    }

    /**
     * Moves the progress bar, capped at loadProgressMax, and paints synchronously so the loading
     * screen updates while the loader thread is busy.
     */
    public static void advanceProgress(int steps) {
        loadProgress += steps;
        if (loadProgress > loadProgressMax) {
            loadProgress = loadProgressMax;
        }
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Counts loaded resources only on the loading screen. Resource 10 is the splash image, and its
     * arrival sizes the bar: with resourceCount 35, remainingSteps = 35 × 5 / 4 = 43 and
     * loadProgressMax = 35 + 43 = 78.
     */
    public static void onResourceLoaded(int id) {
        if (currentScreen != -2) {
            return;
        }
        if (id == 10) {
            splashImage = images[10];
            remainingSteps = resourceCount * 5 / 4;
            loadProgressMax = resourceCount + remainingSteps;
            advanceProgress(0);
        }
        advanceProgress(1);
    }

    /**
     * Offset of an item id within screenData, as recorded by activateScreen; it is meaningful only
     * for items of the current screen.
     */
    public static int getItemOffset(int id) {
        return ListRenderer.itemExtraShorts[id];
    }

    /**
     * Size in bytes of the item at offset. It is a per-type base size, plus the count for types 23
     * and above, plus byte 3 for template references (type 0). Item walks add this to reach the
     * next item.
     */
    public static int getOpcodeLength(int offset) {
        int type = getType(offset);
        int size = itemBaseSizes[type];
        if (type >= 23) {
            size += getCount(offset);
        } else if (type == 0) {
            size += readByte(offset + 3);
        }
        return size;
    }

    /**
     * Byte 1 of an item is its id.
     */
    public static int getId(int offset) {
        return readByte(offset + 1);
    }

    /**
     * Brings the value in byte 3 into the range 0 to count - 1. Count 0 gives 0. A value that is
     * too large becomes 0, or count - 1 with flag 2. A negative value becomes count - 1, or 0 with
     * flag 2. With count 3, value 3 gives 0, or 2 with flag 2.
     */
    public static int clampValue(int offset, int count) {
        boolean clamp = hasFlag(offset, 2);
        int value = getRawValue(offset);
        int original = value;
        if (count == 0) {
            value = 0;
        } else if (value >= count) {
            value = clamp ? count - 1 : 0;
        } else if (value < 0) {
            value = clamp ? 0 : count - 1;
        }
        int type = getType(offset);
        // The corrected value is written back, except for type 23 and, when flag 0x80 is set, for
        // types 1, 4, 5 and 6.
        if (value != original && type != 23 && (type != 1 && type != 4 && type != 6 && type != 5 || !hasFlag(offset, -128))) {
            screenData[offset + 3] = (byte) value;
        }
        return value;
    }

    /**
     * Byte 3 read unsigned, except that 255 means -1, so a decrement from 0 reads back as -1.
     */
    public static int getRawValue(int offset) {
        int value = readByte(offset + 3);
        if (value == 255) {
            value = -1;
        }
        return value;
    }

    /**
     * Number of choices an item offers. Types 2, 7 and 8 use the length of the string set in byte
     * 7; otherwise a nonzero byte 4 wins, except for type 5. Failing that, type 3 gives 1 and
     * types 4 and 6 give 100000. Types 5 and 9 use the string set length. Type 1 uses the byte set
     * with flag 64, the image set with flag 1, or else 1. Type 14 uses the int set length. Other
     * types give 0, and missing sets count as 0.
     */
    public static int getCount(int offset) {
        int type = getType(offset);
        if (type != 7 && type != 2 && type != 8) {
            int count = readByte(offset + 4);
            if (count != 0 && type != 5) {
                return count;
            }
            if (type == 3) {
                count = 1;
            } else if (type != 4 && type != 6) {
                if (type != 7 && type != 2 && type != 8 && type != 9 && type != 5) {
                    if (type == 1) {
                        int base = getIndex(offset);
                        if (hasFlag(offset, 64)) {
                            count = byteSets[base] != null ? byteSets[base].length : 0;
                        } else if (hasFlag(offset, 1)) {
                            count = imageSets[base] != null ? imageSets[base].length : 0;
                        } else {
                            count = 1;
                        }
                    } else if (type == 14) {
                        int[] set = intSets[getIndex(offset)];
                        count = set == null ? 0 : set.length;
                    }
                } else {
                    String[] set = stringSets[getIndex(offset)];
                    count = set == null ? 0 : set.length;
                }
            } else {
                count = 100000;
            }
            return count;
        }
        String[] set = stringSets[getIndex(offset)];
        return set == null ? 0 : set.length;
    }

    /**
     * Byte 7 holds the set or register number an item takes its content from.
     */
    public static int getIndex(int offset) {
        return readByte(offset + 7);
    }

    /**
     * Reads a byte of the current screen unsigned, 0 to 255.
     */
    public static int readByte(int offset) {
        return 0xff & screenData[offset];
    }

    /**
     * Byte 9 of an item, read unsigned.
     */
    public static int getExtraByte(int offset) {
        return readByte(offset + 9);
    }

    /**
     * The low five bits of byte 0 are the item type. The upper bits are state: 0x20 is set by
     * opcodes that modify the item, 0x10 marks a screen header as shown, and 0x80 is tested by
     * isSelected.
     */
    public static int getType(int offset) {
        return 0x1f & screenData[offset + 0];
    }

    /**
     * Tests byte 2, the item's option flags for wrap, set and image choices.
     */
    public static boolean hasFlag(int offset, int flag) {
        return (screenData[offset + 2] & flag) != 0;
    }

    /**
     * Sets bits in byte 0, the state byte.
     */
    public static void setStateFlag(int offset, int flag) {
        screenData[offset + 0] |= (byte) flag;
    }

    public static boolean hasStateFlag(int offset, int flag) {
        return (screenData[offset + 0] & flag) != 0;
    }

    /**
     * Tests byte 5 of an item.
     */
    public static boolean hasOptionFlag(int offset, int flag) {
        return (screenData[offset + 5] & flag) != 0;
    }

    /**
     * Tests bit 0x80 of byte 0; -128 as an int has that bit in its low byte.
     */
    public static boolean isSelected(int offset) {
        return hasStateFlag(offset, -128);
    }

    /**
     * Truncates the stack so it ends at the deepest occurrence of screen, keeping that entry.
     * Stack [1, 5, 3, 5] with screen 5 leaves [1, 5], because the loop does not stop at the first
     * match. currentScreen is not changed, and the result says whether any match was found.
     */
    public static boolean popToScreen(int screen) {
        boolean found = false;
        int index = stackSize;
        while (--index >= 0) {
            if (screenStack[index] == screen) {
                stackSize = index + 1;
                found = true;
            }
        }
        return found;
    }

    /**
     * Discards the top entry without showing it; returns false on an empty stack.
     */
    public static boolean dropScreen() {
        if (stackSize == 0) {
            return false;
        }
        stackSize--;
        return true;
    }

    /**
     * Makes screen current and clears any pending screen; negative ids stop there. A screen shown
     * for the first time runs its event-132 handler once, recorded by bit 0x10 of its byte 0. The
     * given event's handler then runs only if that handler did not move to another screen.
     */
    public static void showScreen(int screen, int event) {
        currentScreen = screen;
        pendingScreen = -1;
        if (currentScreen >= 0) {
            activateScreen(currentScreen, true);
            if ((screenData[0] & 0x10) == 0) {
                screenData[0] |= 0x10;
                runHandler(132, currentScreen, 0);
            }
            if (currentScreen == screen) {
                runHandler(event, currentScreen, 0);
            }
        }
    }

    /**
     * A pending screen from opcode 6 replaces the current one before the push, so a later pop
     * returns to the pending screen.
     */
    public static void pushScreen(int screen, int event) {
        if (pendingScreen != -1) {
            currentScreen = pendingScreen;
        }
        screenStack[stackSize++] = currentScreen;
        showScreen(screen, event);
    }

    /**
     * Shows the previous screen with event; an empty stack leaves everything as it is.
     */
    public static void popScreen(int event) {
        if (stackSize > 0) {
            showScreen(screenStack[--stackSize], event);
        }
    }

    /**
     * Shows screen with event 130 without touching the stack.
     */
    public static void switchScreen(int screen) {
        showScreen(screen, 130);
    }

    /**
     * True for the current screen or for any screen on the stack.
     */
    public static boolean isScreenOpen(int screen) {
        if (currentScreen == screen) {
            return true;
        }
        int index = stackSize;
        while (index > 0) {
            if (screenStack[--index] == screen) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes a screen current for item access: screenData points at it, timerCount goes back to 1,
     * the cursor stops and the layout is marked stale. With resetTimers, item slots 1 to 19 are
     * idled and slot 0 keeps running. The screen must already be expanded so that its item start
     * is known.
     */
    public static void activateScreen(int screen, boolean resetTimers) {
        if (screen < 0) {
            return;
        }
        repaintMode = 1;
        timerCount = 1;
        cursorActive = 0;
        sync();
        screenData = screens[screen];
        ListRenderer.itemDirty[screen] = 0;
        if (resetTimers) {
            for (int slot = 1; slot < 20; slot++) {
                setTimer(slot, 0L);
            }
        }
        ListRenderer.itemCount = 0;
        int pos = ListRenderer.itemStarts[screen];
        int length = screenData.length;
        // Rebuilds the id-to-offset table and the visible item list in item order; getItemOffset
        // and the timers depend on both.
        for (; pos < length; pos += getOpcodeLength(pos)) {
            int id = getId(pos);
            ListRenderer.itemExtraShorts[id] = (short) pos;
            ListRenderer.visibleItemIds[ListRenderer.itemCount++] = id;
        }
        // The per-item render arrays only ever grow, to at least the item count.
        if (ListRenderer.itemCount > ListRenderer.itemImages.length) {
            ListRenderer.itemImages = new Image[ListRenderer.itemCount];
            ListRenderer.itemStrings = new String[ListRenderer.itemCount];
        }
        sync();
    }

    /**
     * Writes a slot deadline, where 0 makes the slot idle.
     */
    public static void setTimer(int slot, long deadline) {
        sync();
        timerDeadlines[slot] = deadline;
    }

    public static long getTimer(int slot) {
        sync();
        return timerDeadlines[slot];
    }

    /**
     * Entry 0 of timerOffsets holds an input state. Setting it to 0 also idles slot 0, which
     * cancels the script timeout.
     */
    public static void setInputState(int value) {
        sync();
        timerOffsets[0] = value;
        if (value == 0) {
            setTimer(0, 0L);
        }
    }

    /**
     * For slots above 0 this is the item offset stored by addTimer.
     */
    public static int getInputState(int slot) {
        sync();
        return timerOffsets[slot];
    }

    // Stores in the target set the indices of the source set ordered by value.
    public static void sortIndices(int descending, int source, int target) {
        // The target is cleared first and stays null if the source set is missing.
        int[] values = intSets[source];
        intSets[target] = null;
        if (values == null) {
            return;
        }
        int length = values.length;
        int[] order = new int[length];
        intSets[target] = order;
        for (int index = 0; index < length; index++) {
            order[index] = index;
        }
        // Bubble sort over the index list that swaps only on strict inequality, so equal values
        // keep their order. Values [30, 10, 20] give [1, 2, 0] ascending and [0, 2, 1] descending.
        boolean sorted = false;
        while (!sorted) {
            sorted = true;
            for (int index = 0; index < length - 1; index++) {
                int first = order[index];
                int second = order[index + 1];
                int value = values[first];
                if (descending != 0 && value < values[second] || descending == 0 && value > values[second]) {
                    order[index] = second;
                    order[index + 1] = first;
                    sorted = false;
                }
            }
        }
    }

    /**
     * Permutes the target's sets by an index list: entry i of each flagged set becomes old entry
     * order[i]. The flag bits are the same in every set method: 1 images, 2 strings, 4 bytes, 8
     * ints, 0x40 altIntSets, 0x80 refIntSets. The old arrays are kept locally, the sets cleared,
     * then rebuilt through the set methods, which grow them to fit. Order [2, 0, 1] on strings [a,
     * b, c] gives [c, a, b].
     */
    public static void reorderSets(int flags, int orderSet, int target) {
        int[] order = intSets[orderSet];
        if (order == null) {
            return;
        }
        int length = order.length;
        String[] strings = stringSets[target];
        Image[] imageList = imageSets[target];
        int[] ints = intSets[target];
        byte[] bytes = byteSets[target];
        int[] altInts = altIntSets[target];
        int[] refInts = refIntSets[target];
        if ((flags & 0x40) != 0) {
            altIntSets[target] = null;
        }
        if ((flags & 0x80) != 0) {
            refIntSets[target] = null;
        }
        if ((flags & 8) != 0) {
            intSets[target] = null;
        }
        if ((flags & 1) != 0) {
            imageSets[target] = null;
        }
        if ((flags & 2) != 0) {
            stringSets[target] = null;
        }
        if ((flags & 4) != 0) {
            byteSets[target] = null;
        }
        for (int index = 0; index < length; index++) {
            int source = order[index];
            if ((flags & 8) != 0) {
                setInt(intSets, target, index, ints[source]);
            }
            if ((flags & 1) != 0) {
                setImage(target, index, imageList[source]);
            }
            if ((flags & 2) != 0) {
                setString(target, index, strings[source]);
            }
            if ((flags & 4) != 0) {
                setByte(target, index, bytes[source]);
            }
            if ((flags & 0x40) != 0) {
                setInt(altIntSets, target, index, altInts[source]);
            }
            if ((flags & 0x80) != 0) {
                setInt(refIntSets, target, index, refInts[source]);
            }
        }
    }

    /**
     * Stores a new array copied from source, or null for null, so later writes to either array
     * leave the other alone.
     */
    public static void copyByteSet(int target, byte[] source) {
        if (source == null) {
            byteSets[target] = null;
        } else {
            int length = source.length;
            byte[] copy = new byte[length];
            System.arraycopy(source, 0, copy, 0, length);
            byteSets[target] = copy;
        }
    }

    /**
     * An index whose low byte is 255 (-1 from a byte operand) deletes the whole set instead of
     * writing. Set 0, the registers, is left intact in that case. Otherwise the set grows to fit
     * index before the write.
     */
    public static void setByte(int set, int index, byte value) {
        if ((byte) index == -1) {
            if (set != 0) {
                byteSets[set] = null;
            }
            return;
        }
        ensureByteCapacity(set, index);
        byteSets[set][index] = value;
    }

    /**
     * Same as copyByteSet, for the image table.
     */
    public static void copyImageSet(int target, Image[] source) {
        if (source == null) {
            imageSets[target] = null;
        } else {
            int length = source.length;
            Image[] copy = new Image[length];
            System.arraycopy(source, 0, copy, 0, length);
            imageSets[target] = copy;
        }
    }

    /**
     * Same rules as setByte, for the image table.
     */
    public static void setImage(int set, int index, Image image) {
        if ((byte) index == -1) {
            if (set != 0) {
                imageSets[set] = null;
            }
            return;
        }
        ensureImageCapacity(set, index);
        imageSets[set][index] = image;
    }

    /**
     * Same as copyByteSet, for whichever int table is passed in.
     */
    public static void copyIntSet(int target, int[][] sets, int[] source) {
        if (source == null) {
            sets[target] = null;
        } else {
            int length = source.length;
            int[] copy = new int[length];
            System.arraycopy(source, 0, copy, 0, length);
            sets[target] = copy;
        }
    }

    /**
     * Same rules as setByte, for whichever int table is passed in.
     */
    public static void setInt(int[][] sets, int set, int index, int value) {
        if ((byte) index == -1) {
            if (set != 0) {
                sets[set] = null;
            }
            return;
        }
        ensureIntCapacity(sets, set, index);
        sets[set][index] = value;
    }

    /**
     * Same as copyByteSet, for the string table.
     */
    public static void copyStringSet(int target, String[] source) {
        if (source == null) {
            stringSets[target] = null;
        } else {
            int length = source.length;
            String[] copy = new String[length];
            System.arraycopy(source, 0, copy, 0, length);
            stringSets[target] = copy;
        }
    }

    /**
     * Same rules as setByte, for the string table.
     */
    public static void setString(int set, int index, String value) {
        if ((byte) index == -1) {
            if (set != 0) {
                stringSets[set] = null;
            }
            return;
        }
        ensureStringCapacity(set, index);
        stringSets[set][index] = value;
    }

    /**
     * Does nothing if either array is missing or either index is out of range.
     */
    public static void swapInts(int[] first, int firstIndex, int[] second, int secondIndex) {
        if (first != null && second != null && firstIndex < first.length && secondIndex < second.length) {
            int value = first[firstIndex];
            first[firstIndex] = second[secondIndex];
            second[secondIndex] = value;
        }
    }

    /**
     * Swaps one entry between two sets for each flagged kind. Negative indices skip everything,
     * and a missing set or out-of-range index skips just that kind.
     */
    public static void swapEntries(int flags, int firstSet, int firstIndex, int secondSet, int secondIndex) {
        if (firstIndex >= 0 && secondIndex >= 0) {
            if ((flags & 2) != 0) {
                String[] first = stringSets[firstSet];
                String[] second = stringSets[secondSet];
                if (first != null && second != null && firstIndex < first.length && secondIndex < second.length) {
                    String value = first[firstIndex];
                    first[firstIndex] = second[secondIndex];
                    second[secondIndex] = value;
                }
            }
            if ((flags & 1) != 0) {
                Image[] first = imageSets[firstSet];
                Image[] second = imageSets[secondSet];
                if (first != null && second != null && firstIndex < first.length && secondIndex < second.length) {
                    Image image = first[firstIndex];
                    first[firstIndex] = second[secondIndex];
                    second[secondIndex] = image;
                }
            }
            if ((flags & 8) != 0) {
                swapInts(intSets[firstSet], firstIndex, intSets[secondSet], secondIndex);
            }
            if ((flags & 0x40) != 0) {
                swapInts(altIntSets[firstSet], firstIndex, altIntSets[secondSet], secondIndex);
            }
            if ((flags & 0x80) != 0) {
                swapInts(refIntSets[firstSet], firstIndex, refIntSets[secondSet], secondIndex);
            }
            if ((flags & 4) != 0) {
                byte[] first = byteSets[firstSet];
                byte[] second = byteSets[secondSet];
                if (first != null && second != null && firstIndex < first.length && secondIndex < second.length) {
                    byte value = first[firstIndex];
                    first[firstIndex] = second[secondIndex];
                    second[secondIndex] = value;
                }
            }
        }
    }

    // A target index of -1 copies the whole source set.
    public static void copyEntries(int flags, int sourceSet, int sourceIndex, int targetSet, int targetIndex) {
        // A missing source set or index writes null for strings and images and 0 for numbers.
        if ((flags & 2) != 0) {
            String[] set = stringSets[sourceSet];
            if (targetIndex == -1) {
                copyStringSet(targetSet, set);
            } else if (set != null && sourceIndex < set.length) {
                setString(targetSet, targetIndex, set[sourceIndex]);
            } else {
                setString(targetSet, targetIndex, (String) null);
            }
        }
        if ((flags & 1) != 0) {
            Image[] set = imageSets[sourceSet];
            if (targetIndex == -1) {
                copyImageSet(targetSet, set);
            } else if (set != null && sourceIndex < set.length) {
                setImage(targetSet, targetIndex, set[sourceIndex]);
            } else {
                setImage(targetSet, targetIndex, (Image) null);
            }
        }
        if ((flags & 8) != 0) {
            int[] set = intSets[sourceSet];
            if (targetIndex == -1) {
                copyIntSet(targetSet, intSets, set);
            } else if (set != null && sourceIndex < set.length) {
                setInt(intSets, targetSet, targetIndex, set[sourceIndex]);
            } else {
                setInt(intSets, targetSet, targetIndex, 0);
            }
        }
        if ((flags & 0x40) != 0) {
            int[] set = altIntSets[sourceSet];
            if (targetIndex == -1) {
                copyIntSet(targetSet, altIntSets, set);
            } else if (set != null && sourceIndex < set.length) {
                setInt(altIntSets, targetSet, targetIndex, set[sourceIndex]);
            } else {
                setInt(altIntSets, targetSet, targetIndex, 0);
            }
        }
        if ((flags & 0x80) != 0) {
            int[] set = refIntSets[sourceSet];
            if (targetIndex == -1) {
                copyIntSet(targetSet, refIntSets, set);
            } else if (set != null && sourceIndex < set.length) {
                setInt(refIntSets, targetSet, targetIndex, set[sourceIndex]);
            } else {
                setInt(refIntSets, targetSet, targetIndex, 0);
            }
        }
        if ((flags & 4) != 0) {
            byte[] set = byteSets[sourceSet];
            if (targetIndex == -1) {
                copyByteSet(targetSet, set);
            } else if (set != null && sourceIndex < set.length) {
                setByte(targetSet, targetIndex, set[sourceIndex]);
            } else {
                setByte(targetSet, targetIndex, (byte) 0);
            }
        }
    }

    // Multi-tap lookup of the next letter for a keypad key, used for jumping in lists.
    public static char nextKeyChar(int key) {
        // Column key - 2 maps events 2 to 11, the digit keys 0 to 9, onto keyChars columns.
        int column = key - 2;
        char c;
        // Repeating the key cycles through the rows and restarts when the index reaches count - 1,
        // so with a count of 4 the presses give rows 0, 1, 2, 0 and so on. A different key starts
        // again at row 0.
        if (key == lastSearchKey) {
            if (searchTapIndex == keyCharCounts[column] - 1) {
                searchTapIndex = 0;
            }
            if (searchTapIndex >= keyCharCounts[column]) {
                searchTapIndex = 0;
            }
            c = (char) keyChars[searchTapIndex++][column];
        } else {
            lastSearchKey = key;
            c = (char) keyChars[0][column];
            searchTapIndex = 1;
        }
        // The result is upper-cased for comparison with upper-cased entry letters in jumpToLetter.
        return Character.toUpperCase(c);
    }

    /**
     * Hands the flagged sets from source to target and clears source, without copying anything. A
     * target of 0, the register slot, is refused.
     */
    public static void moveSets(int flags, int source, int target) {
        if (target == 0) {
            return;
        }
        if ((flags & 2) != 0) {
            stringSets[target] = stringSets[source];
            stringSets[source] = null;
        }
        if ((flags & 1) != 0) {
            imageSets[target] = imageSets[source];
            imageSets[source] = null;
        }
        if ((flags & 8) != 0) {
            intSets[target] = intSets[source];
            intSets[source] = null;
        }
        if ((flags & 0x40) != 0) {
            altIntSets[target] = altIntSets[source];
            altIntSets[source] = null;
        }
        if ((flags & 0x80) != 0) {
            refIntSets[target] = refIntSets[source];
            refIntSets[source] = null;
        }
        if ((flags & 4) != 0) {
            byteSets[target] = byteSets[source];
            byteSets[source] = null;
        }
    }

    /**
     * Sets every entry of the flagged target sets to the value of register number source. The
     * target sets must already exist, and their lengths are kept.
     */
    public static void fillSets(int flags, int source, int target) {
        if ((flags & 2) != 0) {
            for (int index = 0; index < stringSets[target].length; index++) {
                stringSets[target][index] = stringRegs[source];
            }
        }
        if ((flags & 1) != 0) {
            for (int index = 0; index < imageSets[target].length; index++) {
                imageSets[target][index] = images[source];
            }
        }
        if ((flags & 8) != 0) {
            for (int index = 0; index < intSets[target].length; index++) {
                setInt(intSets, target, index, intRegs[source]);
            }
        }
        if ((flags & 4) != 0) {
            for (int index = 0; index < byteSets[target].length; index++) {
                setByte(target, index, byteRegs[source]);
            }
        }
    }

    /**
     * kind is a single flag bit, as in the other set methods; unknown kinds and missing sets give
     * 0.
     */
    public static int getSetLength(int kind, int set, int unused) {
        int length = 0;
        switch (kind) {
            case 1:
                length = imageSets[set] != null ? imageSets[set].length : 0;
                break;
            case 2:
                length = stringSets[set] != null ? stringSets[set].length : 0;
                break;
            case 4:
                length = byteSets[set] != null ? byteSets[set].length : 0;
                break;
            case 8:
                length = intSets[set] != null ? intSets[set].length : 0;
                break;
            case 64:
                length = altIntSets[set] != null ? altIntSets[set].length : 0;
                break;
            case 128:
                length = refIntSets[set] != null ? refIntSets[set].length : 0;
                break;
            default:
                break;
        }
        return length;
    }

    /**
     * Searches set for the value in register reg of the matching type, passing mode through to
     * findString, findByte or findInt. Image sets cannot be searched and give -1, and unknown
     * kinds return reg unchanged.
     */
    public static int findInSet(int reg, int kind, int set, int mode) {
        switch (kind) {
            case 1:
                reg = -1;
                break;
            case 2:
                reg = findString(stringRegs[reg], mode, stringSets[set]);
                break;
            case 4:
                reg = findByte(byteRegs[reg], mode, byteSets[set]);
                break;
            case 8:
                reg = findInt(intRegs[reg], mode, intSets[set]);
                break;
            case 64:
                reg = findInt(intRegs[reg], mode, altIntSets[set]);
                break;
            case 128:
                reg = findInt(intRegs[reg], mode, refIntSets[set]);
                break;
            default:
                break;
        }
        return reg;
    }

    /**
     * Copies what an item currently shows into register reg: an image into images[reg] for type 1,
     * otherwise a string into stringRegs[reg], which becomes null for types without text. Item 0
     * stands for the focused item.
     */
    public static void captureItemValue(int item, int reg, int target) {
        int offset = getItemOffset(resolveItem(item, target, 0));
        int type = getType(offset);
        int value = getRawValue(offset);
        int base = getIndex(offset);
        Image image = null;
        String text = null;
        switch (type) {
            case 1:
                image = getItemImage(offset);
                break;
            case 2:
            case 7:
            case 9:
                text = stringSets[base][value];
                break;
            case 4:
            case 5:
            case 6:
                text = getItemText(offset, type);
                break;
            case 8:
                if (stringSets[base] != null) {
                    text = stringSets[base][value];
                }
                break;
            case 10:
                {
                    int index = getIndex(offset);
                    text = stringRegs[index];
                    break;
                }
            case 12:
                {
                    int set = readByte(offset + 16);
                    if (getCount(offset) == 1) {
                        value = 0;
                    }
                    if (stringSets[set] != null) {
                        text = stringSets[set][value];
                    }
                    break;
                }
            default:
                break;
        }
        if (type == 1) {
            // copyEntries fills slot reg of set 0 from slot 0 and grows the image table if reg is
            // past its end; the assignment that follows then overwrites the slot.
            copyEntries(1, 0, 0, 0, reg);
            images[reg] = image;
        } else {
            copyEntries(2, 0, 0, 0, reg);
            stringRegs[reg] = text;
        }
    }

    /**
     * Inserts one entry per flagged kind at targetIndex and shifts later entries up; a missing
     * source entry inserts null or 0.
     */
    public static void insertEntries(int flags, int sourceSet, int sourceIndex, int targetSet, int targetIndex) {
        if ((flags & 2) != 0) {
            if (stringSets[sourceSet] != null && stringSets[sourceSet].length > sourceIndex) {
                insertString(targetSet, targetIndex, stringSets[sourceSet][sourceIndex]);
            } else {
                insertString(targetSet, targetIndex, (String) null);
            }
        }
        if ((flags & 1) != 0) {
            if (imageSets[sourceSet] != null && imageSets[sourceSet].length > sourceIndex) {
                insertImage(targetSet, targetIndex, imageSets[sourceSet][sourceIndex]);
            } else {
                insertImage(targetSet, targetIndex, (Image) null);
            }
        }
        if ((flags & 8) != 0) {
            if (intSets[sourceSet] != null && intSets[sourceSet].length > sourceIndex) {
                insertInt(intSets, targetSet, targetIndex, intSets[sourceSet][sourceIndex]);
            } else {
                insertInt(intSets, targetSet, targetIndex, 0);
            }
        }
        if ((flags & 0x40) != 0) {
            if (altIntSets[sourceSet] != null && altIntSets[sourceSet].length > sourceIndex) {
                insertInt(altIntSets, targetSet, targetIndex, altIntSets[sourceSet][sourceIndex]);
            } else {
                insertInt(altIntSets, targetSet, targetIndex, 0);
            }
        }
        if ((flags & 0x80) != 0) {
            if (refIntSets[sourceSet] != null && refIntSets[sourceSet].length > sourceIndex) {
                insertInt(refIntSets, targetSet, targetIndex, refIntSets[sourceSet][sourceIndex]);
            } else {
                insertInt(refIntSets, targetSet, targetIndex, 0);
            }
        }
        if ((flags & 4) != 0) {
            if (byteSets[sourceSet] != null && byteSets[sourceSet].length > sourceIndex) {
                insertByte(targetSet, targetIndex, byteSets[sourceSet][sourceIndex]);
            } else {
                insertByte(targetSet, targetIndex, (byte) 0);
            }
        }
    }

    /**
     * Grows the set to exactly index + 1 entries when it is shorter, keeping its contents. Set 0
     * is skipped because the string registers have a fixed 256 entries.
     */
    public static void ensureStringCapacity(int set, int index) {
        if (set == 0) {
            return;
        }
        String[] old = stringSets[set];
        if ((old != null ? old.length : 0) > index) {
            return;
        }
        String[] grown = new String[index + 1];
        stringSets[set] = grown;
        if (old != null) {
            System.arraycopy(old, 0, grown, 0, old.length);
        }
    }

    /**
     * Inserts value at index and shifts the rest, so [a, b, c] with x at 1 gives [a, x, b, c]. An
     * index past the end pads with nulls: length 3 and index 5 give length 6 with entries 3 and 4
     * null. Set 0 and index -1 are ignored.
     */
    public static void insertString(int set, int index, String value) {
        if (set == 0) {
            return;
        }
        if (index == -1) {
            return;
        }
        String[] old = stringSets[set];
        int size = old != null ? old.length : 0;
        if (size < index) {
            size = index;
        }
        String[] grown = new String[size + 1];
        grown[index] = value;
        stringSets[set] = grown;
        if (old != null) {
            int length = old.length;
            if (index < length) {
                System.arraycopy(old, 0, grown, 0, index);
                System.arraycopy(old, index, grown, index + 1, length - index);
            } else {
                System.arraycopy(old, 0, grown, 0, length);
            }
        }
    }

    /**
     * Same as ensureStringCapacity, for byte sets.
     */
    public static void ensureByteCapacity(int set, int index) {
        if (set == 0) {
            return;
        }
        byte[] old = byteSets[set];
        if ((old != null ? old.length : 0) > index) {
            return;
        }
        byte[] grown = new byte[index + 1];
        byteSets[set] = grown;
        if (old != null) {
            System.arraycopy(old, 0, grown, 0, old.length);
        }
    }

    /**
     * Same as insertString, for byte sets, with 0 as the padding.
     */
    public static void insertByte(int set, int index, byte value) {
        if (set == 0) {
            return;
        }
        if (index == -1) {
            return;
        }
        byte[] old = byteSets[set];
        int size = old != null ? old.length : 0;
        if (size < index) {
            size = index;
        }
        byte[] grown = new byte[size + 1];
        grown[index] = value;
        byteSets[set] = grown;
        if (old != null) {
            int length = old.length;
            if (index < length) {
                System.arraycopy(old, 0, grown, 0, index);
                System.arraycopy(old, index, grown, index + 1, length - index);
            } else {
                System.arraycopy(old, 0, grown, 0, length);
            }
        }
    }

    /**
     * Only set 0 of intSets is protected; slot 0 of altIntSets and refIntSets can grow.
     */
    public static void ensureIntCapacity(int[][] sets, int set, int index) {
        if (set == 0 && sets == intSets) {
            return;
        }
        int[] old = sets[set];
        if ((old != null ? old.length : 0) > index) {
            return;
        }
        int[] grown = new int[index + 1];
        sets[set] = grown;
        if (old != null) {
            System.arraycopy(old, 0, grown, 0, old.length);
        }
    }

    /**
     * Same as insertString for the given int table; here set 0 is skipped in every table.
     */
    public static void insertInt(int[][] sets, int set, int index, int value) {
        if (set == 0) {
            return;
        }
        if (index == -1) {
            return;
        }
        int[] old = sets[set];
        int size = old != null ? old.length : 0;
        if (size < index) {
            size = index;
        }
        int[] grown = new int[size + 1];
        grown[index] = value;
        sets[set] = grown;
        if (old != null) {
            int length = old.length;
            if (index < length) {
                System.arraycopy(old, 0, grown, 0, index);
                System.arraycopy(old, index, grown, index + 1, length - index);
            } else {
                System.arraycopy(old, 0, grown, 0, length);
            }
        }
    }

    /**
     * Unlike the other capacity methods, this one can grow set 0 (the images array) too.
     */
    public static void ensureImageCapacity(int set, int index) {
        Image[] old = imageSets[set];
        if ((old != null ? old.length : 0) > index) {
            return;
        }
        Image[] grown = new Image[index + 1];
        imageSets[set] = grown;
        if (old != null) {
            System.arraycopy(old, 0, grown, 0, old.length);
        }
    }

    /**
     * Same as insertString, for image sets.
     */
    public static void insertImage(int set, int index, Image image) {
        if (set == 0) {
            return;
        }
        if (index == -1) {
            return;
        }
        Image[] old = imageSets[set];
        int size = old != null ? old.length : 0;
        if (size < index) {
            size = index;
        }
        Image[] grown = new Image[size + 1];
        grown[index] = image;
        imageSets[set] = grown;
        if (old != null) {
            int length = old.length;
            if (index < length) {
                System.arraycopy(old, 0, grown, 0, index);
                System.arraycopy(old, index, grown, index + 1, length - index);
            } else {
                System.arraycopy(old, 0, grown, 0, length);
            }
        }
    }

    // With mode 0 returns the index of the value or -1; otherwise returns the sorted insert position.
    public static int findString(String value, int mode, String[] set) {
        // The comparison ignores case. For inserts the set is expected in ascending order, and an
        // equal entry returns -1 to signal a duplicate. With [apple, cherry] in mode 1, "Banana"
        // gives 1, "APPLE" gives -1 and "zebra" gives 2, the end. A null value or set gives -1 in
        // mode 0 and 0 otherwise.
        if (value != null && set != null) {
            int index = -1;
            int length = set.length;
            String lower = value.toLowerCase();
            while (++index < length) {
                int compare = set[index].toLowerCase().compareTo(lower);
                if (compare == 0) {
                    return mode == 0 ? index : -1;
                }
                if (compare > 0 && mode != 0) {
                    return index;
                }
            }
            return mode == 0 ? -1 : index;
        }
        return mode == 0 ? -1 : 0;
    }

    /**
     * Compares signed bytes and otherwise follows findString's rules: -1 for a duplicate in insert
     * mode, else the position of the first larger entry or the length.
     */
    public static int findByte(byte value, int mode, byte[] set) {
        if (set == null) {
            return mode == 0 ? -1 : 0;
        }
        int index = -1;
        int length = set.length;
        while (++index < length) {
            byte entry = set[index];
            if (entry == value) {
                return mode == 0 ? index : -1;
            }
            if (entry > value && mode != 0) {
                return index;
            }
        }
        return mode == 0 ? -1 : index;
    }

    /**
     * Same as findByte, for ints.
     */
    public static int findInt(int value, int mode, int[] set) {
        if (set == null) {
            return mode == 0 ? -1 : 0;
        }
        int index = -1;
        int length = set.length;
        while (++index < length) {
            int entry = set[index];
            if (entry == value) {
                return mode == 0 ? index : -1;
            }
            if (entry > value && mode != 0) {
                return index;
            }
        }
        return mode == 0 ? -1 : index;
    }

    /**
     * Removes one entry and closes the gap. Removing the only remaining entry leaves the set null
     * rather than empty. Set 0, index -1 and out-of-range indices are ignored.
     */
    public static void removeString(int set, int index) {
        if (index != -1 && set != 0) {
            String[] old = stringSets[set];
            if (old != null) {
                if (old.length <= index) {
                    return;
                }
                if (old.length == 1) {
                    stringSets[set] = null;
                } else {
                    String[] shrunk = new String[old.length - 1];
                    System.arraycopy(old, 0, shrunk, 0, index);
                    System.arraycopy(old, index + 1, shrunk, index, old.length - index - 1);
                    stringSets[set] = shrunk;
                }
            }
        }
    }

    /**
     * Same as removeString, for image sets.
     */
    public static void removeImage(int set, int index) {
        if (index != -1 && set != 0) {
            Image[] old = imageSets[set];
            if (old != null) {
                if (old.length <= index) {
                    return;
                }
                if (old.length == 1) {
                    imageSets[set] = null;
                } else {
                    Image[] shrunk = new Image[old.length - 1];
                    System.arraycopy(old, 0, shrunk, 0, index);
                    System.arraycopy(old, index + 1, shrunk, index, old.length - index - 1);
                    imageSets[set] = shrunk;
                }
            }
        }
    }

    /**
     * Same as removeString, for the given int table.
     */
    public static void removeInt(int[][] sets, int set, int index) {
        if (index != -1 && set != 0) {
            int[] old = sets[set];
            if (old != null) {
                if (old.length <= index) {
                    return;
                }
                if (old.length == 1) {
                    sets[set] = null;
                } else {
                    int[] shrunk = new int[old.length - 1];
                    System.arraycopy(old, 0, shrunk, 0, index);
                    System.arraycopy(old, index + 1, shrunk, index, old.length - index - 1);
                    sets[set] = shrunk;
                }
            }
        }
    }

    /**
     * Same as removeString, for byte sets.
     */
    public static void removeByte(int set, int index) {
        if (index != -1 && set != 0) {
            byte[] old = byteSets[set];
            if (old != null) {
                if (old.length <= index) {
                    return;
                }
                if (old.length == 1) {
                    byteSets[set] = null;
                } else {
                    byte[] shrunk = new byte[old.length - 1];
                    System.arraycopy(old, 0, shrunk, 0, index);
                    System.arraycopy(old, index + 1, shrunk, index, old.length - index - 1);
                    byteSets[set] = shrunk;
                }
            }
        }
    }

    /**
     * kind 2 reads altIntSets and any other kind reads refIntSets; a missing set or index gives 0.
     */
    public static int getLinkValue(int kind, int set, int index) {
        int[] values = kind == 2 ? altIntSets[set] : refIntSets[set];
        return values != null && values.length > index ? values[index] : 0;
    }

    /**
     * Appends a nonzero link value to collectedValues and keeps at most 19; zeros are skipped.
     */
    public static void collectValue(int kind, int set, int index) {
        if (collectedCount == 19) {
            return;
        }
        int value = getLinkValue(kind, set, index);
        if (value == 0) {
            return;
        }
        collectedValues[collectedCount++] = value;
    }

    // Joins the collected values with "|" into the given string slot.
    public static boolean joinCollected(int set, int index) {
        // The slot is cleared first, so with nothing collected it ends null and false is returned.
        ensureStringCapacity(set, index);
        stringSets[set][index] = null;
        if (collectedCount == 0) {
            return false;
        }
        boolean started = false;
        // Values [12, 7, 30] give "12|7|30". The count is reset afterwards, so each join uses up
        // what was collected.
        for (int position = 0; position < collectedCount; position++) {
            String text = Integer.toString(collectedValues[position]);
            if (started) {
                StringBuffer buffer = new StringBuffer();
                String[] entries = stringSets[set];
                entries[index] = buffer.append(entries[index]).append("|").append(text).toString();
            } else {
                stringSets[set][index] = text;
            }
            started = true;
        }
        collectedCount = 0;
        return true;
    }

    /**
     * Packs the arguments, so high 2, low 5 and extra 1 give 0x10205. An identical entry is not
     * added twice, and at most five are kept.
     */
    public static void addImageCapture(int high, int low, int extra) {
        if (imageCaptureCount >= 5) {
            return;
        }
        int entry = high << 8 | low | extra << 16;
        for (int index = 0; index < imageCaptureCount; index++) {
            if (imageCaptures[index] == entry) {
                return;
            }
        }
        imageCaptures[imageCaptureCount++] = entry;
    }

    /**
     * Matches only the low 16 bits, so extra is ignored, and fills the freed place with the last
     * entry.
     */
    public static void removeImageCapture(int high, int low) {
        int key = high << 8 | low;
        for (int index = 0; index < imageCaptureCount; index++) {
            if ((imageCaptures[index] & 0xffff) == key) {
                imageCaptures[index] = imageCaptures[--imageCaptureCount];
            }
        }
    }

    /**
     * Events 4 to 11 (digit keys 2 to 9) set the item's value to the first entry from start, and
     * below end, whose upper-cased first letter reaches the key's letter. With useLastWord, the
     * first letter of the entry's last word is used instead. For letter 'B' over [Apple, Banana,
     * Cherry] the value becomes 1. This path returns false. Event 2 (digit 0) adds 10 to the
     * value, and other keys just return true.
     */
    public static boolean jumpToLetter(int key, int item, boolean useLastWord, int start, int end) {
        int offset = getItemOffset(item);
        if (key >= 4 && key <= 11) {
            char letter = nextKeyChar(key);
            if (letter == '\0') {
                return false;
            }
            int set = getIndex(offset);
            int index = start - 1;
            if (stringSets[set] == null) {
                return false;
            }
            // An end of 0, or one past the set, means search to the end of the set.
            if (end == 0 || end > stringSets[set].length) {
                end = stringSets[set].length;
            }
            while (++index < end) {
                String entry = stringSets[set][index];
                char first = entry.charAt(0);
                if (useLastWord) {
                    int space = entry.lastIndexOf(32);
                    // A trailing space keeps the entry's own first character.
                    if (space != -1 && space != entry.length() - 1) {
                        first = entry.charAt(space + 1);
                    }
                }
                if (Character.toUpperCase(first) >= letter) {
                    screenData[offset + 3] = (byte) index;
                    break;
                }
            }
            return false;
        }
        if (key == 2) {
            screenData[offset + 3] += 10;
        }
        return true;
    }

    // Follows the focus chain from the screen's start item according to the navigation event.
    public static int findTarget(int event, int unused) {
        // Byte 4 of the screen header names the first item of the focus chain; 0 ends the chain.
        int item = readByte(4);
        while (item != 0) {
            int offset = getItemOffset(item);
            // Only type-24 items without flag 4 are containers to descend through; the first other
            // item is the target.
            if (getType(offset) != 24 || hasFlag(offset, 4)) {
                break;
            }
            // Containers with flag 8 route by direction. Left and right (events 14 and 15) follow
            // byte 7 and up and down (16 and 17) follow byte 8. Other events pick byte 7 when flag
            // 0x80 is set, else byte 8.
            if (hasFlag(offset, 8)) {
                if (event != 14 && event != 15) {
                    if (event != 16 && event != 17) {
                        item = readByte(offset + (hasFlag(offset, -128) ? 7 : 8));
                        continue;
                    }
                    item = readByte(offset + 8);
                    continue;
                }
                item = readByte(offset + 7);
                continue;
            }
            // Otherwise a container that handles the event's direction itself (flag 0x80 for left
            // and right, flag 64 for up and down) is the target. If not, the chain follows the
            // child byte 7 + value, so value 2 reads byte 9.
            if (hasFlag(offset, -128) ? event == 14 || event == 15 : hasFlag(offset, 64) && (event == 16 || event == 17)) {
                break;
            }
            item = readByte(offset + 7 + getRawValue(offset));
        }
        return item;
    }

    // Replaces opcode arguments by register values when the modifier flags ask for it.
    public static void resolveArgs(int flags, int opcode) {
        // Bit k of the low byte replaces argument k by byte register arg k (unsigned), and bit k +
        // 8 replaces it by int register arg k. With both bits set, the byte lookup runs first and
        // its result indexes the int registers. Modifiers 0x0201 turn arg0 into byteRegs[arg0] and
        // arg1 into intRegs[arg1].
        if ((flags & 0x101) != 0) {
            if ((flags & 1) != 0) {
                arg0 = 0xff & byteRegs[arg0];
            }
            if ((flags & 0x100) != 0) {
                arg0 = intRegs[arg0];
            }
        }
        if ((flags & 0x202) != 0) {
            if ((flags & 2) != 0) {
                arg1 = 0xff & byteRegs[arg1];
            }
            if ((flags & 0x200) != 0) {
                arg1 = intRegs[arg1];
            }
        }
        if ((flags & 0x404) != 0) {
            if ((flags & 4) != 0) {
                arg2 = 0xff & byteRegs[arg2];
            }
            if ((flags & 0x400) != 0) {
                arg2 = intRegs[arg2];
            }
        }
        if ((flags & 0x808) != 0) {
            if ((flags & 8) != 0) {
                arg3 = 0xff & byteRegs[arg3];
            }
            if ((flags & 0x800) != 0) {
                arg3 = intRegs[arg3];
            }
        }
        if ((flags & 0x1010) != 0) {
            if ((flags & 0x10) != 0) {
                arg4 = 0xff & byteRegs[arg4];
            }
            if ((flags & 0x1000) != 0) {
                arg4 = intRegs[arg4];
            }
        }
    }

    /**
     * Runs the handler for the low byte of event on screen. Returns false when the run ended a
     * chain of calls, by a screen change, an explicit stop or a failed sub-handler; otherwise
     * returns true.
     */
    public static boolean runHandler(int event, int screen, int depth) {
        byte[] code = screens[screen];
        int eventId = event & 0xff;
        int pos = findHandler(code, eventId);
        if (pos == 0) {
            // Without a handler, the fire event 123 falls back to event 137, and any event other
            // than 137 is ignored with true.
            if (eventId == 123) {
                return runHandler(137, screen, depth);
            }
            if (eventId != 137) {
                return true;
            }
            // For event 137 the focused item decides. List-like types (2, 5, 7, 8, 9, 24) without
            // flag 4 use their value, and other items their id. Numbers from 100 up give false;
            // others run handler 22 + number, so a list at value 3 runs handler 25.
            int target = findTarget(eventId, depth);
            int offset = target != 0 ? getItemOffset(target) : -1000;
            int type = target != 0 ? getType(offset) : 0;
            if ((type == 8 || type == 7 || type == 2 || type == 9 || type == 24 || type == 5) && !hasFlag(offset, 4)) {
                target = getRawValue(offset);
            }
            if (target >= 100) {
                return false;
            }
            return runHandler(22 + target, screen, depth);
        }
        // The static branch state is saved here and restored at the end, because nested runHandler
        // calls from jumps and loops share it.
        int savedSkip = skipCount;
        int savedJump = jumpTarget;
        boolean savedCondition = condition;
        boolean savedToggle = toggleCondition;
        String firstText = null;
        String secondText = null;
        String thirdText = null;
        int skip = 0;
        int target = findTarget(eventId, depth);
        modifiers = 0;
        boolean toggle = false;
        boolean cond = false;
        int jump = 0;
        boolean result = true;
        int op;
        // Each opcode sees the local state copied into the statics and hands back what it changed.
        // A returned position of -1 or -2 stops the handler with false or true.
        while ((op = code[pos++] & 0xff) != 0) {
            jumpTarget = jump;
            condition = cond;
            toggleCondition = toggle;
            skipCount = skip;
            pos = executeOpcode(op, code, pos, target, eventId, screen, depth, firstText, secondText, thirdText);
            skip = skipCount;
            toggle = toggleCondition;
            cond = condition;
            jump = jumpTarget;
            if (pos == -1 || pos == -2) {
                result = pos == -2;
                break;
            }
            // Prefix opcodes (modifiers 114 and 116, toggle 54) trigger no jump and leave
            // modifiers intact for the next opcode.
            if (op != 114 && op != 116 && op != 54) {
                // A condition opcode sets jumpTarget and condition, and a pending toggle inverts
                // the condition once. If it then holds, 133 ends the handler and 134 ends it with
                // false. 135 skips the next instruction with its prefixes, and 136 pops the screen
                // with event 131 and ends with false. Any other value runs that event's handler as
                // a subroutine and stops this one if it fails.
                if (jump != 0) {
                    if (toggle) {
                        cond = !cond;
                        toggle = false;
                    }
                    if (cond) {
                        if (jump == 133) {
                            break;
                        }
                        if (jump == 134) {
                            result = false;
                            break;
                        }
                        if (jump == 135) {
                            // Steps over this opcode's operands and any prefix opcodes, then reads
                            // the skipped opcode; the pos += below steps over its operands.
                            pos += opcodeLengths[op];
                            for (; (op = code[pos++] & 0xff) == 114 || op == 116; pos += opcodeLengths[op]) {
                                skip++;
                            }
                            skip++;
                        } else {
                            if (jump == 136) {
                                popScreen(131);
                                result = false;
                                break;
                            }
                            if (!runHandler(jump, screen, depth + 1)) {
                                result = false;
                                break;
                            }
                        }
                    }
                    jump = 0;
                }
                // Operands are skipped by table length; the position changes made inside
                // executeOpcode add to this for opcodes 115 and 203.
                pos += opcodeLengths[op];
                modifiers = 0;
                continue;
            }
            // skip drops by one for each prefix opcode executed.
            skip--;
        }
        skipCount = savedSkip;
        jumpTarget = savedJump;
        condition = savedCondition;
        toggleCondition = savedToggle;
        return result;
    }

    // Executes one script opcode; returns the next position, -1 to stop or -2 to stop successfully.
    public static int executeOpcode(int opcode, byte[] code, int pos, int target, int event, int screen, int depth,
            String firstText, String secondText, String thirdText) {
        // Records the running context before the opcode runs.
        handlerScreen = screen;
        handlerEvent = event;
        opcodeStart = pos - 1;
        // All five operand bytes are read whatever the opcode's real length, so following bytes
        // can appear as unused arguments.
        arg0 = 0xff & code[pos];
        arg1 = 0xff & code[pos + 1];
        arg2 = 0xff & code[pos + 2];
        arg3 = 0xff & code[pos + 3];
        arg4 = 0xff & code[pos + 4];
        if (modifiers != 0 && opcode != 114 && opcode != 116) {
            resolveArgs(modifiers, opcode);
        }
        // The host is told about every opcode before it runs.
        host.onMessage(opcode, code, pos, modifiers);
        Object result = null;
        switch (opcode) {
            // 1 and 104 push screen arg0 with event 130 or arg1. Screen changes end the handler
            // with -1, so no further opcode runs against a screen that is no longer current.
            case 1:
            case 104:
                pushScreen(arg0, opcode != 104 ? 130 : arg1);
                return -1;
            // 2 pops with event 131, and 46 pops with event arg0.
            case 2:
            case 46:
                popScreen(opcode == 2 ? 131 : arg0);
                return -1;
            // Condition opcodes set condition and usually jumpTarget, and runHandler acts on them
            // after the opcode returns.
            case 3:
                condition = popToScreen(arg0);
                break;
            // True when screen arg0 is not loaded; arg1 is the jump.
            case 4:
                condition = screens[arg0] == null;
                jumpTarget = arg1;
                break;
            case 5:
                switchScreen(arg0);
                return -1;
            case 6:
                pendingScreen = arg0;
                break;
            case 7:
                {
                    dropScreen();
                    break;
                }
            // Modifies field arg2 of item arg1 by arg0: 8 sets, 9 adds, 166 subtracts, 16 ors, 17
            // clears bits and 19 xors. Bit 0x20 of byte 0 marks the item. Fields 3 and 7 are then
            // re-clamped, so adding 2 to value 4 with count 5 gives 6 and then 0, or 4 with flag
            // 2. arg0 is left holding the new signed field value.
            case 8:
            case 9:
            case 16:
            case 17:
            case 19:
            case 166:
                arg1 = resolveItem(arg1, target, event);
                arg3 = getItemOffset(arg1);
                screenData[arg3] |= 0x20;
                if (opcode == 8) {
                    screenData[arg3 + arg2] = (byte) arg0;
                } else if (opcode == 19) {
                    screenData[arg3 + arg2] ^= arg0;
                } else if (opcode == 166) {
                    screenData[arg3 + arg2] -= arg0;
                } else if (opcode == 9) {
                    screenData[arg3 + arg2] += arg0;
                } else if (opcode == 16) {
                    screenData[arg3 + arg2] |= arg0;
                } else if (opcode == 17) {
                    screenData[arg3 + arg2] &= ~(byte) arg0;
                }
                if (arg2 == 7 || arg2 == 3) {
                    adjustValue(arg3, 0);
                }
                arg0 = screenData[arg3 + arg2];
                break;
            // Like opcode 8, but the value is arg0 plus byte register arg3.
            case 10:
                arg1 = resolveItem(arg1, target, event);
                arg4 = getItemOffset(arg1);
                screenData[arg4] |= 0x20;
                screenData[arg4 + arg2] = (byte) ((byte) arg0 + byteRegs[arg3]);
                if (arg2 == 7) {
                    adjustValue(arg4, 0);
                }
                break;
            // 11 and 12 read and write screen bytes at absolute offsets, not item fields.
            case 11:
                byteRegs[arg1] = screenData[arg0];
                break;
            case 12:
                screenData[arg1] = (byte) arg0;
                break;
            case 13:
                arg1 = resolveItem(arg1, target, event);
                arg3 = getItemOffset(arg1);
                screenData[arg3] |= 0x20;
                screenData[arg3 + 3] = (byte) arg0;
                break;
            // Adds the signed byte arg0 to the item value, then wraps or clamps it.
            case 14:
                arg1 = resolveItem(arg1, target, event);
                arg3 = getItemOffset(arg1);
                screenData[arg3] |= 0x20;
                adjustValue(arg3, (byte) arg0);
                break;
            // Resets the value of every visible item to 0 and restarts type-23 animations.
            case 15:
                arg0 = 0;
                while (arg0 < ListRenderer.itemCount) {
                    int offset = getItemOffset(ListRenderer.visibleItemIds[arg0]);
                    screenData[offset] |= 0x20;
                    screenData[offset + 3] = 0;
                    if (getType(offset) == 23) {
                        ListRenderer.animateItem(offset);
                    }
                    arg0++;
                }
                break;
            case 18:
                auxValues[arg1] = arg0;
                break;
            // Picks a random value from 0 to count - 1 for the item.
            case 20:
                {
                    arg1 = resolveItem(arg0, target, event);
                    int offset = getItemOffset(arg1);
                    arg2 = random.nextInt();
                    if (arg2 < 0) {
                        arg2 = -arg2;
                    }
                    screenData[offset + 3] = (byte) (arg2 % getCount(offset));
                    screenData[offset] |= 0x20;
                    break;
                }
            case 21:
                {
                    byte[] set = byteSets[arg1];
                    if (set == null) {
                        break;
                    }
                    arg2 = set.length;
                    for (int index = 0; index < arg2; index++) {
                        set[index] = (byte) arg0;
                    }
                    break;
                }
            // Calls the handler of screen arg0 for event arg1, where 19 means the current event.
            // jumpTarget is cleared so the call does not also trigger runHandler's jump logic. A
            // failed call stops this handler.
            case 22:
                {
                    boolean handled = runHandler(arg1 == 19 ? event : arg1, arg0, depth + 1);
                    jumpTarget = 0;
                    if (!handled) {
                        return -1;
                    }
                    break;
                }
            case 23:
                intRegs[arg1] = ScriptRunner.getStoreSize(stringRegs[arg0]);
                break;
            // 24 and 25 step the focused item's value up or down with wrap or clamp; type-1 and
            // type-3 items with flag 4 are only marked.
            case 24:
                {
                    int offset = getItemOffset(resolveItem(0, target, event));
                    int type = getType(offset);
                    if (type != 1 && type != 3 || !hasFlag(offset, 4)) {
                        adjustValue(offset, 1);
                    }
                    screenData[offset] |= 0x20;
                    break;
                }
            case 25:
                {
                    int offset = getItemOffset(resolveItem(0, target, event));
                    int type = getType(offset);
                    if (type != 1 && type != 3 || !hasFlag(offset, 4)) {
                        adjustValue(offset, -1);
                    }
                    screenData[offset] |= 0x20;
                    break;
                }
            case 26:
            case 135:
                arg3 = getSetLength(arg0, arg1, arg2);
                if (opcode == 135) {
                    intRegs[arg2] = arg3;
                    break;
                }
                byteRegs[arg2] = (byte) arg3;
                break;
            // Searches set arg2 of kind arg1 for register arg0. The result goes to int register
            // arg4, and condition is true when found.
            case 27:
                intRegs[arg4] = (byte) findInSet(arg0, arg1, arg2, arg3);
                condition = intRegs[arg4] >= 0;
                break;
            case 28:
            case 113:
                arg0 = resolveItem(arg0, target, event);
                condition = jumpToLetter(event, arg0, opcode == 113, arg1, arg2);
                break;
            case 29:
                screens[arg0] = null;
                break;
            // Writes into set 0, the registers. 32 sets byte register arg1, and 119 sets int
            // register arg1 to the absolute value of arg0. 30 sets it to arg0 sign-extended from a
            // byte unless modifier bit 0x100 is set, so arg0 250 gives -6.
            case 30:
            case 32:
            case 119:
                if (opcode == 32) {
                    setByte(0, arg1, (byte) arg0);
                    break;
                }
                if (opcode == 119) {
                    setInt(intSets, 0, arg1, arg0 < 0 ? -arg0 : arg0);
                    break;
                }
                if ((modifiers & 0x100) != 0) {
                    setInt(intSets, 0, arg1, arg0);
                    break;
                }
                setInt(intSets, 0, arg1, (byte) arg0);
                break;
            // Adds to a register: 33 to byte register arg1, and 31 and 120 to int register arg1.
            // 31 and 33 sign-extend arg0 unless modifier bit 0x100 is set; 120 adds it as read.
            case 31:
            case 33:
            case 120:
                if (opcode != 120 && (modifiers & 0x100) == 0) {
                    arg0 = (byte) arg0;
                }
                if (opcode == 33) {
                    byteRegs[arg1] += (byte) arg0;
                    break;
                }
                intRegs[arg1] += arg0;
                break;
            case 34:
                arg0 = resolveItem(arg0, target, event);
                intRegs[arg1] = screenData[getItemOffset(arg0) + 3];
                break;
            case 35:
                insertEntries(arg0, arg1, arg2, arg3, arg4);
                break;
            // An index operand of 255 stands for -1, which copies a whole set.
            case 36:
                if (arg2 == 255) {
                    arg2 = -1;
                }
                if (arg4 == 255) {
                    arg4 = -1;
                }
                copyEntries(arg0, arg1, arg2, arg3, arg4);
                break;
            // Reads the width or height of an item. Item 0 is the screen rectangle. Any other item
            // forces a layout first so its bounds are current, and the layout is marked stale
            // again afterwards.
            case 37:
            case 38:
                if (arg0 == 0) {
                    intRegs[arg1] = opcode == 37 ? ListRenderer.itemRights[arg0] - ListRenderer.itemLefts[arg0]
                            : ListRenderer.itemBottoms[arg0] - ListRenderer.itemTops[arg0];
                    break;
                }
                ListRenderer.itemDirty[currentScreen] = 0;
                layoutScreen(currentScreen);
                arg0 = resolveItem(arg0, target, event);
                intRegs[arg1] = opcode == 37 ? ListRenderer.itemRights[arg0] - ListRenderer.itemLefts[arg0]
                        : ListRenderer.itemBottoms[arg0] - ListRenderer.itemTops[arg0];
                ListRenderer.itemDirty[currentScreen] = 0;
                break;
            case 39:
                moveSets(arg0, arg1, arg2);
                break;
            case 40:
                captureItemValue(arg0, arg1, target);
                break;
            // Stores the screen id on top of the stack in byte register arg0.
            case 41:
                byteRegs[arg0] = (byte) screenStack[stackSize - 1];
                break;
            case 42:
                arg0 = resolveItem(arg0, target, event);
                byteRegs[arg1] = screenData[getItemOffset(arg0) + 3];
                break;
            case 43:
                arg0 = resolveItem(arg0, target, event);
                byteRegs[arg2] = screenData[getItemOffset(arg0) + arg1];
                break;
            // Play time in milliseconds, without paused periods.
            case 44:
                intRegs[arg0] = (int) (System.currentTimeMillis() - startTime + playTime);
                break;
            case 45:
            case 93:
                if (modifiers != 0 && ScriptRunner.formatVersion == 2) {
                    ScriptRunner.writeField((modifiers & 0x100) != 0 ? 8 : 4, 0, 0xff & code[pos]);
                    break;
                }
                ScriptRunner.writeNumber(arg0, modifiers, opcode);
                break;
            case 47:
                condition = isScreenOpen(arg0);
                jumpTarget = arg1;
                break;
            case 48:
                {
                    // Two absent strings count as equal, and an absent string never equals a
                    // present one.
                    String first = stringSets[arg0] != null && stringSets[arg0].length > arg1 ? stringSets[arg0][arg1] : null;
                    String second = stringSets[arg2] != null && stringSets[arg2].length > arg3 ? stringSets[arg2][arg3] : null;
                    if (first == second) {
                        condition = true;
                    } else if (first != null && second != null) {
                        condition = first.equals(second);
                    } else {
                        condition = false;
                    }
                    jumpTarget = arg4;
                    break;
                }
            // Clears entry arg2 of set arg1 for each flagged kind; index 255 (-1) drops the whole
            // set instead.
            case 49:
                if (arg2 == 255) {
                    arg2 = -1;
                }
                if ((arg0 & 2) != 0) {
                    setString(arg1, arg2, (String) null);
                }
                if ((arg0 & 1) != 0) {
                    setImage(arg1, arg2, (Image) null);
                }
                if ((arg0 & 8) != 0) {
                    setInt(intSets, arg1, arg2, 0);
                }
                if ((arg0 & 0x40) != 0) {
                    setInt(altIntSets, arg1, arg2, 0);
                }
                if ((arg0 & 0x80) != 0) {
                    setInt(refIntSets, arg1, arg2, 0);
                }
                if ((arg0 & 4) != 0) {
                    setByte(arg1, arg2, (byte) 0);
                }
                break;
            case 50:
                condition = ScriptRunner.storeExists(stringSets[arg0][arg1]);
                jumpTarget = arg2;
                break;
            case 51:
                fillSets(arg0, arg1, arg2);
                break;
            // 52 appends character arg0 to string register arg1. 53 removes the last character of
            // register arg0 and leaves null when only one character was left.
            case 52:
                {
                    String text = stringRegs[arg1];
                    stringRegs[arg1] = text == null ? String.valueOf((char) arg0)
                            : new StringBuffer().append(text).append(String.valueOf((char) arg0)).toString();
                    break;
                }
            case 53:
                {
                    String text = stringRegs[arg0];
                    if (text == null) {
                        break;
                    }
                    arg1 = text.length();
                    stringRegs[arg0] = arg1 > 1 ? text.substring(0, arg1 - 1) : null;
                    break;
                }
            // Inverts the result of the next condition that sets a jump.
            case 54:
                toggleCondition = true;
                break;
            case 55:
                arg0 = resolveItem(arg0, target, event);
                arg2 = resolveItem(arg2, target, event);
                condition = screenData[getItemOffset(arg0) + arg1] == screenData[getItemOffset(arg2) + arg1];
                jumpTarget = arg3;
                break;
            // Compares the event: 56 tests equal to arg0, 76 above arg0, 77 below arg0. arg1 is
            // the jump.
            case 56:
            case 76:
            case 77:
                condition = false;
                if (opcode == 56 && event == arg0) {
                    condition = true;
                } else if (opcode == 76 && arg0 < event) {
                    condition = true;
                } else if (opcode == 77 && arg0 > event) {
                    condition = true;
                }
                jumpTarget = arg1;
                break;
            case 57:
                stringRegs[arg1] = Integer.toString(arg0);
                break;
            // Parses string register arg0 as a decimal int. Null gives 0, and a non-number throws
            // NumberFormatException.
            case 58:
                {
                    String text = stringRegs[arg0];
                    intRegs[arg1] = text == null ? 0 : Integer.parseInt(text);
                    break;
                }
            // Writes arg0 into entry arg3 of set arg2 for kind arg1: 4 for bytes, 8 for ints, 64
            // for altIntSets, 128 for refIntSets; other kinds do nothing.
            case 59:
                if (arg1 == 4) {
                    setByte(arg2, arg3, (byte) arg0);
                    break;
                }
                if (arg1 == 8) {
                    setInt(intSets, arg2, arg3, arg0);
                    break;
                }
                if (arg1 == 64) {
                    setInt(altIntSets, arg2, arg3, arg0);
                    break;
                }
                if (arg1 == 128) {
                    setInt(refIntSets, arg2, arg3, arg0);
                }
                break;
            case 60:
                if (arg0 == 64) {
                    intRegs[arg3] = altIntSets[arg1] != null && arg2 < altIntSets[arg1].length ? altIntSets[arg1][arg2] : 0;
                    break;
                }
                if (arg0 == 128) {
                    intRegs[arg3] = refIntSets[arg1] != null && arg2 < refIntSets[arg1].length ? refIntSets[arg1][arg2] : 0;
                }
                break;
            // Computed jump to arg1 plus the item's value, with condition set to true; arg1 40 and
            // value 2 jump to 42.
            case 61:
                arg0 = resolveItem(arg0, target, event);
                arg2 = getRawValue(getItemOffset(arg0));
                jumpTarget = arg1 + arg2;
                condition = true;
                break;
            // True when the item shows nothing: no image for type 1, no text for other types.
            case 62:
                {
                    int offset = getItemOffset(arg0);
                    int type = getType(offset);
                    arg3 = readByte(offset + 7);
                    if (type == 1) {
                        condition = getItemImage(offset) == null;
                    } else {
                        condition = getItemText(offset, type) == null;
                    }
                    jumpTarget = arg1;
                    break;
                }
            // A non-negative amount shifts int register arg1 left.
            case 63:
                if ((modifiers & 0x100) == 0) {
                    arg0 = (byte) arg0;
                }
                if (arg0 >= 0) {
                    intRegs[arg1] <<= arg0;
                    break;
                }
                intRegs[arg1] >>= arg0;
                break;
            case 64:
                condition = isSelected(getItemOffset(arg0));
                jumpTarget = arg1;
                break;
            // True when the entry is empty: null for images and strings, 0 for numbers. Missing
            // sets and out-of-range indices count as empty.
            case 65:
                if (arg2 < 0) {
                    condition = true;
                } else {
                    switch (arg0) {
                        case 1:
                            condition = imageSets[arg1] != null && imageSets[arg1].length > arg2 ? imageSets[arg1][arg2] == null : true;
                            break;
                        case 2:
                            condition = stringSets[arg1] != null && stringSets[arg1].length > arg2 ? stringSets[arg1][arg2] == null : true;
                            break;
                        case 4:
                            condition = byteSets[arg1] != null && byteSets[arg1].length > arg2 ? byteSets[arg1][arg2] == 0 : true;
                            break;
                        case 8:
                            condition = intSets[arg1] != null && intSets[arg1].length > arg2 ? intSets[arg1][arg2] == 0 : true;
                            break;
                        case 64:
                            condition = altIntSets[arg1] != null && altIntSets[arg1].length > arg2 ? altIntSets[arg1][arg2] == 0 : true;
                            break;
                        case 128:
                            condition = refIntSets[arg1] != null && refIntSets[arg1].length > arg2 ? refIntSets[arg1][arg2] == 0 : true;
                            break;
                        default:
                            break;
                    }
                }
                jumpTarget = arg3;
                break;
            case 66:
                condition = ScriptRunner.deleteStore(stringSets[arg0][arg1]);
                break;
            // Unconditional jump to event arg0.
            case 67:
                condition = true;
                jumpTarget = arg0;
                break;
            // Compares constant arg0 with entry arg3 of set arg2: a byte set when arg1 is 4, else
            // an int set, with missing entries read as 0. 68 tests equal, 70 constant smaller, 100
            // constant larger.
            case 68:
            case 70:
            case 100:
                if (arg1 == 4) {
                    arg0 = (byte) arg0;
                    arg1 = byteSets[arg2] != null && byteSets[arg2].length > arg3 ? (int) byteSets[arg2][arg3] : 0;
                } else {
                    arg1 = intSets[arg2] != null && intSets[arg2].length > arg3 ? intSets[arg2][arg3] : 0;
                }
                condition = false;
                if (opcode == 68 && arg1 == arg0) {
                    condition = true;
                } else if (opcode == 70 && arg0 < arg1) {
                    condition = true;
                } else if (opcode == 100 && arg0 > arg1) {
                    condition = true;
                }
                jumpTarget = arg4;
                break;
            case 69:
                {
                    String text = stringRegs[arg0];
                    arg3 = text == null ? 0 : text.length();
                    intRegs[arg1] = arg3;
                    break;
                }
            // Remainder, quotient and product on a register: 71, 72 and 73 on byte register arg1,
            // and 94, 95 and 96 on int register arg1. A zero divisor leaves the register
            // unchanged.
            case 71:
            case 94:
                if ((modifiers & 0x100) == 0) {
                    arg0 = (byte) arg0;
                }
                if (opcode == 71) {
                    if (arg0 != 0) {
                        byteRegs[arg1] %= arg0;
                    }
                    break;
                }
                if (arg0 != 0) {
                    intRegs[arg1] %= arg0;
                }
                break;
            case 72:
            case 95:
                if ((modifiers & 0x100) == 0) {
                    arg0 = (byte) arg0;
                }
                if (opcode == 72) {
                    if (arg0 != 0) {
                        byteRegs[arg1] /= arg0;
                    }
                    break;
                }
                if (arg0 != 0) {
                    intRegs[arg1] /= arg0;
                }
                break;
            case 73:
            case 96:
                if ((modifiers & 0x100) == 0) {
                    arg0 = (byte) arg0;
                }
                if (opcode == 73) {
                    byteRegs[arg1] *= arg0;
                    break;
                }
                intRegs[arg1] *= arg0;
                break;
            // 74 sets and 75 clears bits of screen header byte 0.
            case 74:
                screenData[0] |= (byte) arg0;
                break;
            case 75:
                screenData[0] &= ~(byte) arg0;
                break;
            // Stores the character code at index arg1 of string register arg0 in byte register
            // arg2; missing text or index gives 0.
            case 78:
                {
                    String text = stringRegs[arg0];
                    if (text == null) {
                        arg3 = 0;
                    } else if (arg1 >= text.length()) {
                        arg3 = 0;
                    } else {
                        arg3 = text.charAt(arg1);
                    }
                    byteRegs[arg2] = (byte) arg3;
                    break;
                }
            // Loops, running handler arg2 until byte register arg1 equals arg0 (79) or byte
            // register arg0 (169). condition is true if the handler ran at least once, and a
            // failing iteration stops this handler too.
            case 79:
            case 169:
                {
                    condition = false;
                    int valueReg = arg0;
                    int compareReg = arg1;
                    int handler = arg2;
                    arg3 = opcode == 169 ? byteRegs[valueReg] : valueReg;
                    while (byteRegs[compareReg] != (byte) arg3) {
                        if (!runHandler(handler, screen, depth + 1)) {
                            return -1;
                        }
                        condition = true;
                        jumpTarget = 0;
                        arg3 = opcode == 169 ? byteRegs[valueReg] : valueReg;
                    }
                    break;
                }
            case 80:
                exitApp();
                break;
            // Starts background work in ScriptRunner; condition reports whether it started.
            case 82:
                condition = ScriptRunner.startWorker(arg0, arg1, arg2, arg3, arg4);
                break;
            case 83:
                condition = !condition;
                jumpTarget = arg0;
                break;
            // Copies the value of item arg0 into item arg1. 141 rescales it by the counts, so
            // value 2 of 5 copied into an item with 10 entries gives 4.
            case 84:
            case 141:
                {
                    arg0 = resolveItem(arg0, target, event);
                    arg1 = resolveItem(arg1, target, event);
                    int offset = getItemOffset(arg0);
                    arg2 = readByte(offset + 3);
                    arg3 = getItemOffset(arg1);
                    screenData[offset] |= 0x20;
                    screenData[arg3] |= 0x20;
                    screenData[arg3 + 3] = (byte) (opcode == 141 ? arg2 * getCount(arg3) / getCount(offset) : arg2);
                    break;
                }
            // Swaps field arg1 of item arg0 with field arg3 of item arg2 and marks both items.
            case 85:
                arg0 = resolveItem(arg0, target, event);
                arg2 = resolveItem(arg2, target, event);
                arg4 = screenData[getItemOffset(arg2) + arg3];
                screenData[getItemOffset(arg2) + arg3] = screenData[ListRenderer.itemExtraShorts[arg0] + arg1];
                screenData[getItemOffset(arg0) + arg1] = (byte) arg4;
                screenData[getItemOffset(arg0)] |= 0x20;
                screenData[getItemOffset(arg2)] |= 0x20;
                break;
            case 86:
                condition = ScriptRunner.flushPending(stringSets[arg0][arg1]);
                ScriptRunner.progressSlot = 0;
                break;
            // Compares constant arg0 (signed) with byte register arg1: 87 tests equal, 101
            // smaller, 102 larger.
            case 87:
            case 101:
            case 102:
                arg0 = (byte) arg0;
                arg3 = byteRegs[arg1];
                condition = false;
                if (opcode == 87 && arg0 == arg3) {
                    condition = true;
                } else if (opcode == 101 && arg0 < arg3) {
                    condition = true;
                } else if (opcode == 102 && arg0 > arg3) {
                    condition = true;
                }
                jumpTarget = arg2;
                break;
            case 88:
                condition = ScriptRunner.restoreFromStore(stringSets[arg0][arg1]);
                break;
            case 89:
                ScriptRunner.writeField(arg0, arg1, -1);
                break;
            case 90:
                ScriptRunner.writeField(arg0, 0, arg1);
                break;
            case 91:
                intSets[0][arg0] = ScriptRunner.pendingBytes != null ? ScriptRunner.pendingBytes.length : 0;
                break;
            case 97:
                ScriptRunner.endWrite(false);
                break;
            case 98:
                ScriptRunner.beginWrite(arg0, arg1);
                break;
            // Clears the sign bit, which keeps the int non-negative.
            case 99:
                intRegs[arg1] = arg0 & 0x7fffffff;
                break;
            // Appends string register arg0 to register arg1; an absent arg0 changes nothing.
            case 103:
                {
                    String text = stringRegs[arg1];
                    if (stringRegs[arg0] != null) {
                        stringRegs[arg1] = text == null ? stringRegs[arg0]
                                : new StringBuffer().append(text).append(stringRegs[arg0]).toString();
                    }
                    break;
                }
            case 105:
                if ((arg0 & 2) != 0) {
                    removeString(arg1, arg2);
                }
                if ((arg0 & 1) != 0) {
                    removeImage(arg1, arg2);
                }
                if ((arg0 & 8) != 0) {
                    removeInt(intSets, arg1, arg2);
                }
                if ((arg0 & 0x40) != 0) {
                    removeInt(altIntSets, arg1, arg2);
                }
                if ((arg0 & 0x80) != 0) {
                    removeInt(refIntSets, arg1, arg2);
                }
                if ((arg0 & 4) != 0) {
                    removeByte(arg1, arg2);
                }
                break;
            case 106:
                intRegs[arg0] = event;
                break;
            case 107:
                intRegs[arg0] = resolveItem(0, target, event);
                break;
            case 108:
                intRegs[arg1] &= arg0;
                break;
            // Three small int maps, each created on first put. Looking up a missing key or map
            // gives -1.
            case 109:
                {
                    if (maps[arg0] == null) {
                        maps[arg0] = new Hashtable();
                    }
                    maps[arg0].put(new Integer(arg1), new Integer(arg2));
                    break;
                }
            case 110:
                intRegs[arg2] = -1;
                if (maps[arg0] != null) {
                    Integer value = (Integer) maps[arg0].get(new Integer(arg1));
                    if (value != null) {
                        intRegs[arg2] = value.intValue();
                    }
                }
                break;
            // 111 ends the handler with false and 112 with true.
            case 111:
                return -1;
            case 112:
                return -2;
            // Modifier prefix: the next byte goes into the low half (114) or the high half (116)
            // of modifiers, which resolveArgs applies to the next opcode.
            case 114:
            case 116:
                modifiers |= (code[pos++] & 0xff) << (opcode == 116 ? 8 : 0);
                break;
            // Steps over the event label that follows an entry point inside a handler.
            case 115:
                pos++;
                break;
            // Same as opcode 44.
            case 117:
                intRegs[arg0] = (int) (System.currentTimeMillis() - startTime + playTime);
                break;
            case 121:
                arg0 = resolveItem(arg0, target, event);
                arg3 = getItemOffset(arg0);
                screenData[arg3 + 3] = 0;
                screenData[arg3] |= 0x20;
                break;
            // Stores the last position of character arg0 in string register arg1 in byte register
            // arg2, or -1 when absent or when the register is null.
            case 122:
                byteRegs[arg2] = -1;
                if (stringRegs[arg1] != null) {
                    byteRegs[arg2] = (byte) stringRegs[arg1].lastIndexOf((char) arg0);
                }
                condition = byteRegs[arg2] != -1;
                break;
            // Like 79 and 169 but with int registers: loops until int register arg1 equals arg0
            // (123) or int register arg0 (124).
            case 123:
            case 124:
                {
                    condition = false;
                    int valueReg = arg0;
                    int compareReg = arg1;
                    int handler = arg2;
                    arg3 = opcode == 124 ? intRegs[valueReg] : valueReg;
                    while (intRegs[compareReg] != arg3) {
                        if (!runHandler(handler, screen, depth + 1)) {
                            return -1;
                        }
                        condition = true;
                        jumpTarget = 0;
                        arg3 = opcode == 124 ? intRegs[valueReg] : valueReg;
                    }
                    break;
                }
            // Writes date fields into int register arg1 through java.util.Calendar: 1 year, 2
            // month (0-based), 3 day of month, 4 hour of day, 5 minute and 6 seconds since the
            // epoch.
            case 125:
                if (arg0 == 6) {
                    intRegs[arg1] = (int) (System.currentTimeMillis() / 1000L);
                    break;
                }
                if (calendar != null) {
                    calendar.setTime(new Date());
                    if (arg0 == 1) {
                        intRegs[arg1] = calendar.get(1);
                        break;
                    }
                    if (arg0 == 2) {
                        intRegs[arg1] = calendar.get(2);
                        break;
                    }
                    if (arg0 == 3) {
                        intRegs[arg1] = calendar.get(5);
                        break;
                    }
                    if (arg0 == 4) {
                        intRegs[arg1] = calendar.get(11);
                        break;
                    }
                    if (arg0 == 5) {
                        intRegs[arg1] = calendar.get(12);
                        break;
                    }
                    if (arg0 == 7) {
                        // Days between now and the date stored in three consecutive registers.
                        intRegs[arg1 + 3] = 0;
                        try {
                            // Days from now to the date in registers arg1 (year), arg1 + 1
                            // (0-based month) and arg1 + 2 (day), truncated toward zero, so a date
                            // 10 days ahead gives 10. The calendar is reset to now afterwards, and
                            // an exception leaves 0.
                            Date now = calendar.getTime();
                            long nowMillis = now.getTime();
                            calendar.set(1, intRegs[arg1]);
                            calendar.set(2, intRegs[arg1 + 1]);
                            calendar.set(5, intRegs[arg1 + 2]);
                            long dateMillis = calendar.getTime().getTime();
                            calendar.setTime(now);
                            long days = (dateMillis - nowMillis) / 86400000L;
                            intRegs[arg1 + 3] = (int) days;
                        } catch (Exception e1) {}
                    }
                }
                break;
            // Compares constant arg0 with int register arg1: 127 tests equal, 128 smaller, 129
            // larger.
            case 127:
            case 128:
            case 129:
                arg3 = intRegs[arg1];
                condition = false;
                if (opcode == 127 && arg0 == arg3) {
                    condition = true;
                } else if (opcode == 128 && arg0 < arg3) {
                    condition = true;
                } else if (opcode == 129 && arg0 > arg3) {
                    condition = true;
                }
                jumpTarget = arg2;
                break;
            case 130:
                copyEntries(arg0, 0, arg1, 0, arg2);
                break;
            // Feeds key arg0 to an item's text entry, where 19 means the current event.
            case 136:
                {
                    if (arg0 == 19) {
                        arg0 = event;
                    }
                    int offset = getItemOffset(resolveItem(arg1, target, event));
                    handleTextKey(arg0, offset);
                    break;
                }
            // 142 and 143 collect the link value of an entry whose image or string slot is empty,
            // for joinCollected; filled slots are skipped.
            case 142:
                if (arg1 < 0 || imageSets[arg0] != null && imageSets[arg0].length > arg1 && imageSets[arg0][arg1] != null) {
                    break;
                }
                collectValue(1, arg0, arg1);
                break;
            case 143:
                if (arg1 < 0 || stringSets[arg0] != null && stringSets[arg0].length > arg1 && stringSets[arg0][arg1] != null) {
                    break;
                }
                collectValue(2, arg0, arg1);
                break;
            case 144:
                condition = joinCollected(arg0, arg1);
                break;
            case 145:
                intRegs[arg1] |= arg0;
                break;
            case 146:
                intRegs[arg1] ^= arg0;
                break;
            case 147:
                intRegs[arg1] = ~arg0;
                break;
            // Looks up the application property named by a string entry; condition tells whether
            // it exists.
            case 148:
                stringRegs[arg2] = stringSets[arg0][arg1] != null ? host.getAppProperty(stringSets[arg0][arg1]) : null;
                condition = stringRegs[arg2] != null;
                break;
            case 149:
                ScriptRunner.writeField(32, arg0, -1);
                break;
            case 150:
                ScriptRunner.writeField(32, 0, arg0);
                break;
            case 151:
                ScriptRunner.putString(stringSets[arg0][arg1], arg2);
                condition = stringRegs[arg2] != null;
                break;
            case 152:
                ScriptRunner.putStringAlt(stringSets[arg0][arg1], arg2);
                condition = stringRegs[arg2] != null;
                break;
            // Compares constant arg0 (signed) with field arg2 of item arg1: 153 tests equal, 154
            // smaller, 155 larger.
            case 153:
            case 154:
            case 155:
                arg0 = (byte) arg0;
                arg1 = resolveItem(arg1, target, event);
                arg4 = screenData[getItemOffset(arg1) + arg2];
                condition = false;
                if (opcode == 153 && arg4 == arg0) {
                    condition = true;
                } else if (opcode == 154 && arg0 < arg4) {
                    condition = true;
                } else if (opcode == 155 && arg0 > arg4) {
                    condition = true;
                }
                jumpTarget = arg3;
                break;
            // Compares constant arg0 with the length of a string entry, 0 when absent: 156 tests
            // equal, 157 smaller, 158 larger.
            case 156:
            case 157:
            case 158:
                {
                    String text = stringSets[arg1] != null && stringSets[arg1].length > arg2 ? stringSets[arg1][arg2] : null;
                    arg4 = text == null ? 0 : text.length();
                    condition = false;
                    if (opcode == 156 && arg4 == arg0) {
                        condition = true;
                    } else if (opcode == 157 && arg0 < arg4) {
                        condition = true;
                    } else if (opcode == 158 && arg0 > arg4) {
                        condition = true;
                    }
                    jumpTarget = arg3;
                    break;
                }
            // Decodes byte set arg0 as an image into images[arg1], or clears that slot when the
            // set is missing.
            case 160:
                imageSets[0][arg1] = null;
                if (byteSets[arg0] != null) {
                    imageSets[0][arg1] = Image.createImage(byteSets[arg0], 0, byteSets[arg0].length);
                }
                break;
            case 163:
                swapEntries(arg0, arg1, arg2, arg3, arg4);
                break;
            case 164:
            case 165:
                if ((modifiers & 0x100) == 0) {
                    arg0 = (byte) arg0;
                }
                if (opcode == 164) {
                    byteRegs[arg1] -= (byte) arg0;
                    break;
                }
                intRegs[arg1] -= arg0;
                break;
            // Reads field arg1 of an item into int register arg2: field 7 unsigned, others signed.
            case 167:
                arg0 = resolveItem(arg0, target, event);
                if (arg1 == 7) {
                    intRegs[arg2] = readByte(getItemOffset(arg0) + arg1);
                    break;
                }
                intRegs[arg2] = screenData[getItemOffset(arg0) + arg1];
                break;
            // Aborts the running request and marks it cancelled; condition is true when
            // ScriptRunner is not loading.
            case 168:
                HttpClient.abortRequest(ScriptRunner.sessionId, false);
                ScriptRunner.cancelled = true;
                sync();
                condition = !ScriptRunner.loading;
                break;
            case 170:
                ScriptRunner.progressSlot = arg0;
                break;
            // Free heap in kilobytes.
            case 172:
                intRegs[arg0] = (int) (runtime.freeMemory() / 1024L);
                break;
            case 173:
                addImageCapture(arg0, arg1, arg2);
                break;
            case 174:
                removeImageCapture(arg0, arg1);
                break;
            // Reads integer application properties, where 1 and 2 select two property names. When
            // a property is absent, a fixed default is stored.
            case 175:
                if (arg0 == 1) {
                    String property = host.getAppProperty("Device-ID");
                    if (property == null) {
                        intRegs[arg1] = 600286;
                        break;
                    }
                    intRegs[arg1] = Integer.parseInt(property);
                    break;
                }
                if (arg0 == 2) {
                    String property = host.getAppProperty("Carrier-ID");
                    if (property == null) {
                        intRegs[arg1] = 1;
                        break;
                    }
                    intRegs[arg1] = Integer.parseInt(property);
                }
                break;
            // These opcodes do nothing here.
            case 176:
            case 178:
            case 197:
            case 198:
            case 199:
            case 200:
            case 201:
                break;
            // Copies entry arg2 of altIntSets (0x40) or refIntSets (0x80, which wins when both are
            // set) of set arg1 into entry arg4 of int set arg3. A missing entry writes 0.
            case 177:
                if (arg2 >= 0 && arg4 >= 0) {
                    int[] values = null;
                    if ((arg0 & 0x40) != 0) {
                        values = altIntSets[arg1];
                    }
                    if ((arg0 & 0x80) != 0) {
                        values = refIntSets[arg1];
                    }
                    if (values != null && arg2 < values.length) {
                        setInt(intSets, arg3, arg4, values[arg2]);
                        break;
                    }
                    setInt(intSets, arg3, arg4, 0);
                }
                break;
            case 179:
                intRegs[arg1] = TextRenderer.selectLoc(arg0);
                break;
            // Takes the substring of register arg0 from arg1 to arg2, with arg2 cut to the length,
            // so "hello" with 1 and 10 gives "ello". A null text, or bounds failing arg1 < arg2,
            // store null.
            case 180:
                {
                    String text = stringRegs[arg0];
                    if (text != null && arg1 >= 0 && arg2 > 0 && arg1 < arg2) {
                        arg4 = text.length();
                        if (arg2 > arg4) {
                            arg2 = arg4;
                        }
                        try {
                            stringRegs[arg3] = text.substring(arg1, arg2);
                            break;
                        } catch (Exception e1) {
                            break;
                        }
                    }
                    stringRegs[arg3] = null;
                    break;
                }
            case 181:
                System.gc();
                break;
            // Stores the same fixed label that renderScreen draws.
            case 183:
                stringRegs[arg0] = "20080114-1046";
                break;
            // Int set arithmetic: the target entry (set arg3, index arg4) becomes target op source
            // (set arg1, index arg2), with missing entries read as 0. Ops 1 to 7 are +, -, *, /,
            // &, | and ^. Target 10, source 3 and op 2 give 7.
            case 184:
                if (intSets[arg1] != null && intSets[arg1].length > arg2) {
                    arg2 = intSets[arg1][arg2];
                } else {
                    arg2 = 0;
                }
                if (intSets[arg3] != null && intSets[arg3].length > arg4) {
                    arg1 = intSets[arg3][arg4];
                } else {
                    arg1 = 0;
                }
                switch (arg0) {
                    case 1:
                        setInt(intSets, arg3, arg4, arg1 + arg2);
                        break;
                    case 2:
                        setInt(intSets, arg3, arg4, arg1 - arg2);
                        break;
                    case 3:
                        setInt(intSets, arg3, arg4, arg1 * arg2);
                        break;
                    case 4:
                        setInt(intSets, arg3, arg4, arg1 / arg2);
                        break;
                    case 5:
                        setInt(intSets, arg3, arg4, arg1 & arg2);
                        break;
                    case 6:
                        setInt(intSets, arg3, arg4, arg1 | arg2);
                        break;
                    case 7:
                        setInt(intSets, arg3, arg4, arg1 ^ arg2);
                        break;
                    default:
                        break;
                }
                break;
            // The same arithmetic for byte sets, computed on signed bytes and truncated back to a
            // byte.
            case 185:
                if (byteSets[arg1] != null && byteSets[arg1].length > arg2) {
                    arg2 = byteSets[arg1][arg2];
                } else {
                    arg2 = 0;
                }
                if (byteSets[arg3] != null && byteSets[arg3].length > arg4) {
                    arg1 = byteSets[arg3][arg4];
                } else {
                    arg1 = 0;
                }
                switch (arg0) {
                    case 1:
                        setByte(arg3, arg4, (byte) ((byte) arg1 + (byte) arg2));
                        break;
                    case 2:
                        setByte(arg3, arg4, (byte) ((byte) arg1 - (byte) arg2));
                        break;
                    case 3:
                        setByte(arg3, arg4, (byte) ((byte) arg1 * (byte) arg2));
                        break;
                    case 4:
                        setByte(arg3, arg4, (byte) ((byte) arg1 / (byte) arg2));
                        break;
                    case 5:
                        setByte(arg3, arg4, (byte) ((byte) arg1 & (byte) arg2));
                        break;
                    case 6:
                        setByte(arg3, arg4, (byte) ((byte) arg1 | (byte) arg2));
                        break;
                    case 7:
                        setByte(arg3, arg4, (byte) ((byte) arg1 ^ (byte) arg2));
                        break;
                    default:
                        break;
                }
                break;
            case 186:
                sortIndices(arg0, arg1, arg2);
                break;
            case 187:
                reorderSets(arg0, arg1, arg2);
                break;
            // 188 and 189 convert whole sets between bytes and ints, sign-extending bytes and
            // truncating ints.
            case 188:
                if (byteSets[arg0] == null) {
                    break;
                }
                intSets[arg1] = new int[byteSets[arg0].length];
                arg2 = byteSets[arg0].length - 1;
                while (arg2 >= 0) {
                    intSets[arg1][arg2] = byteSets[arg0][arg2];
                    arg2--;
                }
                break;
            case 189:
                if (intSets[arg0] == null) {
                    break;
                }
                byteSets[arg1] = new byte[intSets[arg0].length];
                arg2 = intSets[arg0].length - 1;
                while (arg2 >= 0) {
                    byteSets[arg1][arg2] = (byte) intSets[arg0][arg2];
                    arg2--;
                }
                break;
            // Stores a random value from 0 to arg0 - 1 in int register arg1, or 0 when arg0 is 0.
            case 192:
                arg2 = random.nextInt();
                if (arg2 < 0) {
                    arg2 = -arg2;
                }
                intRegs[arg1] = arg0 == 0 ? 0 : arg2 % arg0;
                break;
            // Moves a grid cursor, stored as the item value, over cells 0 to 45. Left and right
            // step by one with wrap-around, up and down move by 13 cells, and flags 2 and 3 skip
            // certain cells. From 5, down gives 18, and from 20, up gives 7. Up from cells below
            // 13 and down from cells above 42 leave the value unchanged and condition false.
            case 193:
                arg1 = resolveItem(arg0, target, event);
                arg4 = getItemOffset(arg1);
                condition = false;
                screenData[arg4] |= 0x20;
                arg2 = arg4 + 3;
                arg3 = screenData[arg2];
                if (event == 14) {
                    if (arg3 == 0) {
                        arg3 = 45;
                        if (hasFlag(arg4, 3)) {
                            arg3--;
                        }
                    } else {
                        arg3--;
                        if (hasFlag(arg4, 3) && arg3 >= 40 && arg3 <= 42) {
                            arg3 = 39;
                        }
                        if (hasFlag(arg4, 2) && arg3 == 39) {
                            arg3 = 38;
                        }
                    }
                } else if (event == 15) {
                    if (arg3 == 44 && hasFlag(arg4, 3)) {
                        arg3++;
                    }
                    if (arg3 == 45) {
                        arg3 = 0;
                    } else {
                        arg3++;
                        if (hasFlag(arg4, 2) && arg3 == 39) {
                            arg3 = 40;
                        }
                        if (hasFlag(arg4, 3) && arg3 >= 40 && arg3 <= 42) {
                            arg3 = 43;
                        }
                    }
                } else if (event == 16) {
                    if (arg3 < 13) {
                        break;
                    }
                    if (arg3 < 36) {
                        arg3 -= 13;
                    } else if (arg3 < 43) {
                        arg3 = 25;
                    } else if (arg3 == 43) {
                        arg3 = 26;
                    } else if (arg3 == 45) {
                        arg3 = 39;
                    } else {
                        arg3 = 33;
                    }
                } else if (event == 17) {
                    if (arg3 > 42) {
                        break;
                    }
                    if (arg3 < 26) {
                        arg3 += 13;
                    } else if (hasFlag(arg4, 3)) {
                        if (arg3 < 33) {
                            arg3 = 43;
                        } else {
                            arg3 = 44;
                        }
                    } else if (arg3 < 34) {
                        arg3 = 43;
                    } else if (arg3 < 38) {
                        arg3 = 44;
                    } else {
                        arg3 = 45;
                    }
                }
                condition = true;
                screenData[arg2] = (byte) arg3;
                break;
            // Loads pack file arg0 and frees the shared buffer unless arg1 is nonzero.
            case 194:
                loadPackFile(arg0);
                if (arg1 == 0) {
                    releaseBuffer();
                }
                break;
            // Stores the rendered width of string register arg0 in font location arg1, or 0 when
            // the register is absent.
            case 195:
                {
                    String text = stringRegs[arg0];
                    intRegs[arg2] = 0;
                    if (text != null) {
                        TextRenderer.selectLoc(arg1);
                        intRegs[arg2] = TextRenderer.stringWidth(text, 0, 0);
                    }
                    break;
                }
            // Shows a short numeric message, blocking for messageDelay.
            case 196:
                showMessage(new StringBuffer().append(":").append(Integer.toString(arg0)).toString());
                break;
            // Renderer controls: 1 clears its cache, 2 drops ScriptRunner.payload, 3 and 4 set
            // redraw requests, and 5 and 6 set the layout mode.
            case 202:
                if (arg0 == 1) {
                    ListRenderer.clearCache();
                    break;
                }
                if (arg0 == 2) {
                    ScriptRunner.payload = null;
                    break;
                }
                if (arg0 == 3) {
                    ListRenderer.redrawPending = 1;
                    break;
                }
                if (arg0 == 4) {
                    ListRenderer.redrawPending = 2;
                    break;
                }
                if (arg0 == 5) {
                    ListRenderer.layoutMode = 2;
                    break;
                }
                if (arg0 == 6) {
                    ListRenderer.layoutMode = 0;
                }
                break;
            // Relative jump forward by arg0 bytes, on top of the usual operand skip.
            case 203:
                pos += arg0;
                break;
            // An unknown opcode ends the program.
            default:
                fatalError("Unknown opcode", opcode);
                break;
        }
        return pos;
    }

    /**
     * Adds delta to the value, then wraps or clamps it. From value 0, delta -1 stores 255, which
     * reads back as -1 and becomes count - 1, or 0 with flag 2. Type-23 values are taken as signed
     * first.
     */
    public static void adjustValue(int offset, int delta) {
        int type = getType(offset);
        int value = readByte(offset + 3);
        if (type == 23) {
            value = (byte) value;
        }
        screenData[offset + 3] = (byte) (value + delta);
        clampValue(offset, getCount(offset));
    }

    /**
     * A nonzero item number is used as is. 0 stands for the focused item, looked up again by
     * findTarget, but only when a focus target exists.
     */
    public static int resolveItem(int item, int target, int event) {
        if (item != 0) {
            return item;
        }
        if (target != 0) {
            target = findTarget(event, 1);
        }
        return target;
    }

    /**
     * Finds the command's index; its event is 137 + index. Index 3 (event 140) is the filler from
     * updateCommands and is ignored, as are commands not named in the current screen's header
     * bytes 2 and 3.
     */
    public static boolean handleCommand(Command command, Displayable displayable) {
        if (paused) {
            return false;
        }
        int index;
        for (index = commands.length - 1; index >= 0 && command != commands[index]; index--) {}
        if (index < 0) {
            return false;
        }
        int event = index + 137;
        if (event == 140) {
            return false;
        }
        if (event != (screenData[2] & 0xff) && event != (screenData[3] & 0xff)) {
            return false;
        }
        dispatchEvent(event);
        return true;
    }

    /**
     * Ignored while paused or while the screen hides soft commands (header bit 8); a handled
     * command triggers a repaint.
     */
    public void commandAction(Command command, Displayable displayable) {
        try {
            if (paused) {
                return;
            }
            if (currentScreen >= 0 && (screenData[0] & 8) != 0) {
                return;
            }
            sync();
            if (handleCommand(command, displayable)) {
                requestRepaint();
            }
        } catch (Exception e1) {}
    }

    /**
     * Digit keys, '#', '*' and key code -11 bypass getGameAction, which may map number keys to
     * game actions, so they always arrive as plain keys.
     */
    public static int getGameActionFor(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            return 0;
        }
        if (keyCode == 35) {
            return 0;
        }
        if (keyCode == 42) {
            return 0;
        }
        if (keyCode == -11) {
            return 0;
        }
        return canvas.getGameAction(keyCode);
    }

    /**
     * Asks for an asynchronous repaint.
     */
    public static void requestRepaint() {
        sync();
        canvas.repaint();
    }

    /**
     * Keys are dropped while a handler runs, while paused, or while the screen hides soft keys,
     * and the host may consume a key first.
     */
    public void keyPressed(int keyCode) {
        if (dispatching) {
            return;
        }
        try {
            sync();
            if (paused) {
                return;
            }
            if (keyCode == 0) {
                keyCode = 0;
            }
            if (currentScreen >= 0 && (screenData[0] & 8) != 0) {
                return;
            }
            if (host.consumeKey(keyCode)) {
                return;
            }
            int action = getGameActionFor(keyCode);
            if (keyCode == -8) {
                return;
            }
            if (keyCode == -11) {
                return;
            }
            // Event numbers: fire 123, up 16, down 17, left 14 and right 15. Key code -7 gives 20,
            // digits 0 to 9 give 2 to 11, and '*' gives 12. Other game actions, '#', key code -6
            // and unmatched keys are ignored.
            if (action == 8) {
                dispatchEvent(123);
            } else {
                int event;
                if (action != 0) {
                    if (action == 1) {
                        event = 16;
                    } else if (action == 6) {
                        event = 17;
                    } else if (action == 2) {
                        event = 14;
                    } else {
                        if (action != 5) {
                            return;
                        }
                        event = 15;
                    }
                } else if (keyCode == -7) {
                    event = 20;
                } else {
                    if (keyCode == -6) {
                        return;
                    }
                    if (keyCode == -8) {
                        event = 18;
                    } else if (keyCode >= 48 && keyCode <= 57) {
                        event = 2 + keyCode - 48;
                    } else {
                        if (keyCode == 35) {
                            return;
                        }
                        if (keyCode != 42) {
                            return;
                        }
                        event = 12;
                    }
                }
                // Every dispatched key is followed by a repaint.
                dispatchEvent(event);
            }
            requestRepaint();
        } catch (Exception e1) {}
    }

    // Multi-tap text entry for an edit item; returns whether the key was consumed.
    public static boolean handleTextKey(int key, int offset) {
        // Fire, up and down (events 123, 16 and 17) are left to the caller. Byte 16 of the item
        // holds the mode bits.
        if (key != 123 && key != 16 && key != 17) {
            int mode = screenData[offset + 16] & 0xff;
            // Mode 0x20 refuses keys 0 and 1 (events 2 and 3), leaving them to the caller.
            if ((mode & 0x20) != 0 && (key == 2 || key == 3)) {
                return false;
            }
            // '*' (event 12) toggles upper case for the next character position when mode 0x40 is
            // set.
            if (key == 12) {
                if ((mode & 0x40) != 0) {
                    capsPosition = capsPosition == editLength ? -1 : editLength;
                    return true;
                }
                return false;
            }
            long now = System.currentTimeMillis();
            boolean isDelete = key == 14 || key == 18 || key == 21;
            // Once the multi-tap deadline has passed, the next press starts a new character
            // instead of cycling the previous one.
            if (multitapDeadline <= now) {
                lastKey = -1;
            }
            if (lastKey != key && editLength != capsPosition) {
                capsPosition = -1;
            }
            if ((mode & 2) != 0 && (key == 2 || key == 3)) {
                return true;
            }
            beginEdit(offset);
            // Codes of 32 and up are characters typed directly. A space needs mode 8, and
            // digits-only modes (bits 0x04 or 0x80) accept only '0' to '9'.
            if (key >= 32) {
                if ((mode & 8) == 0 && key == 32) {
                    return true;
                }
                if ((mode & ~0x7b) != 0 && (key < 48 || key > 57)) {
                    return true;
                }
                appendChar((char) key, mode, offset);
                lastKey = -1;
                return true;
            }
            // Events 14, 18 and 21 delete the last character.
            if (isDelete) {
                lastKey = -1;
                if (editLength > 0) {
                    deleteChar(mode, offset);
                }
                return true;
            }
            // Right (event 15) types a space when mode 8 allows it.
            if (key == 15) {
                lastKey = -1;
                if ((mode & 8) == 0) {
                    return true;
                }
                appendChar(' ', mode, offset);
                return true;
            }
            // Digits-only modes turn the key straight into its digit, so event 5 gives '3'. With
            // mode 0x80 a leading 0 or 1 is refused.
            if ((mode & ~0x7b) != 0) {
                char digit = (char) (48 + key - 2);
                if (digit >= '0' && digit <= '9') {
                    if ((mode & ~0x7f) == 0 || editLength != 0 || digit != '0' && digit != '1') {
                        appendChar(digit, mode, offset);
                    }
                    return true;
                }
                return true;
            }
            // Multi-tap: the same key within the deadline deletes the last character and types the
            // next row of keyChars. Mode 2 restarts at count - 1, and mode 1 restarts keys 0 and 1
            // after two presses.
            int column = key - 2;
            char c;
            if (key == lastKey) {
                if ((mode & 2) != 0 && multitapIndex == keyCharCounts[column] - 1) {
                    multitapIndex = 0;
                }
                if ((mode & 1) != 0 && (key == 2 || key == 3) && multitapIndex == 2) {
                    multitapIndex = 0;
                }
                if (multitapIndex >= keyCharCounts[column]) {
                    multitapIndex = 0;
                }
                deleteChar(mode, offset);
                c = (char) keyChars[multitapIndex++][column];
            } else {
                lastKey = key;
                c = (char) keyChars[0][column];
                multitapIndex = 1;
                // Mode 0x10 stops keys 0 and 1 from cycling by not recording them as the last key.
                if ((mode & 0x10) != 0 && (key == 2 || key == 3)) {
                    lastKey = 0;
                }
            }
            appendChar(c, mode, offset);
            return true;
        }
        return false;
    }

    /**
     * Removes the last character, leaving null when the text becomes empty, and saves the text
     * into the item's string entry (set in byte 7, index in byte 15).
     */
    public static void deleteChar(int mode, int offset) {
        if (editLength == 0) {
            return;
        }
        editLength--;
        editText = editLength == 0 ? null : editText.substring(0, editLength);
        // In modes with bit 0x80 set, dashes are inserted after 3 and 7 characters, and a delete
        // that leaves a dash last also removes it.
        if ((mode & ~0x7f) != 0 && (editLength == 4 || editLength == 8)) {
            editLength--;
            editText = editText.substring(0, editLength);
        }
        setString(getIndex(offset), readByte(offset + 15), editText);
    }

    /**
     * Adds one character if the text is shorter than the item's count, where 0 means 10000. Mode
     * 0x80 inserts a dash before the 4th and 8th characters, and the dashes count toward the
     * limit, so typing 1234567890 yields "123-456-7890". Under mode 0x40 the character at
     * capsPosition is upper-cased. Each append sets the multi-tap deadline 1500 ms ahead and saves
     * the text into the item's string entry.
     */
    public static void appendChar(char c, int mode, int offset) {
        int maxLength = getCount(offset);
        if (maxLength == 0) {
            maxLength = 10000;
        }
        if (editLength >= maxLength) {
            return;
        }
        if ((mode & ~0x7f) != 0 && (editLength == 3 || editLength == 7)) {
            editText = new StringBuffer().append(editText).append('-').toString();
            editLength++;
        }
        if (capsPosition == editLength && (mode & 0x40) != 0) {
            c = Character.toUpperCase(c);
        }
        if (editText != null) {
            editText = new StringBuffer().append(editText).append(c).toString();
        } else {
            editText = new Character(c).toString();
        }
        editLength++;
        multitapDeadline = System.currentTimeMillis() + 1500L;
        setString(getIndex(offset), readByte(offset + 15), editText);
    }

    /**
     * Loads the item's current text into editText and editLength from the set in byte 7 at the
     * index in byte 15. An empty or missing string becomes null with length 0.
     */
    public static void beginEdit(int offset) {
        String[] set = stringSets[getIndex(offset)];
        int index = readByte(offset + 15);
        editText = set != null && index < set.length ? set[index] : null;
        editLength = editText == null ? 0 : editText.length();
        if (editLength == 0) {
            editText = null;
        }
    }
}
