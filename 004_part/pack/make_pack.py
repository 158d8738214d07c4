# Writes src/main/resources/01.pkg, the data pack IS/GameCanvas load at start (run from 004_part).
# Pack: u16 0, u16 N, N x u32 (id<<16|size), the blobs. 513 = game data, 514 = strings (each a
# 64-byte header, then 0x01 and tagged tables up to 'X'), 10..13 = blank placeholder PNGs.
import struct, zlib
def png(w, h, rgb):
    raw = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    ch = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return b'\x89PNG\r\n\x1a\n' + ch(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + ch(b'IDAT', zlib.compress(raw)) + ch(b'IEND', b'')
u16 = lambda n: struct.pack('>H', n)
blob = lambda b: u16(len(b)) + bytes(b)
def arrays(xs): return bytes([len(xs)]) + b''.join(blob(x) if x else u16(0) for x in xs)
def ints(xs): return bytes([len(xs)]) + b''.join(struct.pack('>i', x) for x in xs)
def utf(s): return u16(len(s.encode())) + s.encode()
def strsets(sets): return bytes([len(sets)]) + b''.join(bytes([len(s or [])]) + b''.join(b'\0' if t is None else b'\1' + utf(t) for t in s or []) for s in sets)
# Every opcode takes 5 argument bytes, except the prefixes 114/116 and 115 (1 each) and 54/0 (none).
OPLEN = [5] * 256
OPLEN[0] = OPLEN[54] = 0
OPLEN[114] = OPLEN[116] = OPLEN[115] = 1
# Every item is 24 bytes; types 23-25 are 7 bytes plus one child id per count.
ITEMLEN = [24] * 23 + [7] * 9
def op(code, *a): return [code] + [x & 0xff for x in a] + [0] * (5 - len(a))
def handler(event, *ops): return [event] + sum(ops, []) + [0]
def item(t, id, flags=0, val=0, count=0, lay=0, align=1, idx=0, anchor=1, ref=0, x=0, y=0, w=0, h=0, style=0, extra=()):
    b = [t, id, flags, val, count, lay, align, idx, anchor, ref, x & 0xff, y & 0xff, w, h, style] + list(extra)
    return b + [0] * (24 - len(b))
def group(id, children, val=0, flags=0): return [24, id, flags, val, len(children), 0, 0] + children
def screen(id, cmds, focus, handlers, items, flags=2, parent=0):
    return [flags, id, cmds[1], cmds[0], focus, parent] + sum(handlers, []) + [1] + sum(items, [])
ADD = lambda reg, n: op(31, n, reg)          # intRegs[reg] += n
EVENT = lambda reg: op(106, reg)             # intRegs[reg] = event
# Commands (event 137 + index, [type, priority]): Select, Exit, Back, the filler, Next, Home.
CMDS = [[0, 1], [5, 1], [2, 1], [1, 9], [1, 2], [1, 2]]
LABELS = ['Select', 'Exit', 'Back', ' ', 'Next', 'Home']
SEL, EXIT, BACK, NEXT, HOME = 137, 138, 139, 141, 142
keys = handler(124, EVENT(1))                # every other event below 124 goes to r1; it comes last
screens = [
    # 1: home menu; Select or FIRE opens the entry picked in the list (handlers 40 + row).
    screen(1, (SEL, EXIT), 2, [
        handler(132, ADD(10, 1)), handler(130, ADD(11, 1)), handler(131, ADD(12, 1)),
        handler(16, EVENT(1), op(14, -1, 2)), handler(17, EVENT(1), op(14, 1, 2)),
        handler(123, EVENT(1), op(61, 2, 40)), handler(SEL, EVENT(2), op(61, 2, 40)),
        handler(EXIT, op(80)),
        handler(40, op(1, 2)), handler(41, op(1, 3)), handler(42, op(1, 4)), handler(43, op(1, 5)),
        handler(44, op(1, 6)), handler(45, op(1, 7)), handler(46, op(1, 8)), handler(47, op(80)), keys],
        [item(4, 1, 1, idx=2, x=2, y=2, w=120, h=14),
         item(2, 2, 2, count=8, idx=3, x=2, y=20, w=120)]),
    # 2: navigation; Back pops, Next pushes 3; key 0 switches home.
    screen(2, (BACK, NEXT), 0, [
        handler(132, ADD(20, 1)), handler(130, ADD(21, 1)), handler(131, ADD(22, 1)),
        handler(BACK, EVENT(2), op(2)), handler(NEXT, EVENT(2), op(1, 3)), handler(2, op(5, 1)), keys],
        [item(4, 1, 1, idx=8, x=2, y=2, w=120, h=14)]),
    # 3: item types; arrows move the focus group, FIRE steps the focused item.
    screen(3, (BACK, HOME), 9, [
        handler(132, ADD(30, 1)), handler(130, ADD(31, 1)), handler(131, ADD(32, 1)),
        handler(BACK, op(2)), handler(HOME, op(5, 1)),
        handler(14, op(25)), handler(15, op(24)), handler(16, op(25)), handler(17, op(24)), handler(123, op(24)),
        handler(4, op(28, 2)), handler(5, op(28, 2)), handler(6, op(28, 2)), handler(7, op(28, 2)),
        handler(8, op(28, 2)), handler(9, op(28, 2)), handler(10, op(28, 2)), handler(11, op(28, 2))],
        [item(1, 1, idx=11, x=2, y=2),
         item(3, 3, 0, count=0, idx=1, x=20, y=2, w=30, h=16),
         item(3, 4, 0, val=40, count=100, idx=2, x=54, y=2, w=60, h=10),
         item(2, 2, 2, count=3, idx=4, x=2, y=22, w=60),
         item(11, 5, idx=12, x=64, y=22, w=8, h=40, extra=[3]),
         item(12, 6, x=76, y=22, w=50, h=14, extra=[0, 0]),
         item(14, 7, idx=40, x=76, y=40, w=40, h=14),
         item(4, 8, 17, count=3, idx=5, x=2, y=66, w=120),
         item(5, 10, 1, count=1, idx=6, x=2, y=106, w=60, h=14),
         item(6, 11, 17, count=2, idx=7, x=2, y=122, w=100, extra=[0]),
         group(9, [2, 4, 11], flags=0xC0)]),
    # 4: timers; the type-19 item fires event 50 every 200 ms; FIRE reads the play clock.
    screen(4, (BACK, 0), 0, [
        handler(BACK, op(2)), handler(50, ADD(41, 1)), handler(123, op(44, 42))],
        [item(19, 1, 4, count=5, lay=50),
         item(5, 2, 1, count=1, idx=6, x=2, y=2, w=50, h=14),
         item(14, 3, idx=41, x=2, y=20, w=50, h=14)]),
]
INT0 = [116, 1]                              # prefix: arg0 is read from intRegs[arg0]
screens += [
    # 5: network. The address comes from the SERVER_URL app property (set 10). On show the name and
    # PIN typed on screen 7 (string regs 61, 62) go into the form of set 9. Select sends a text
    # request, Next a state request with a tagged body; 125/126 show the outcome in string reg 7.
    # Once a state reply has brought screen 10, a reply opens it (handler 72).
    screen(5, (SEL, NEXT), 0, [
        handler(132, op(148, 10, 0, 3)), handler(130, op(36, 2, 0, 61, 9, 1), op(36, 2, 0, 62, 9, 3)), handler(BACK, op(2)),
        handler(SEL, op(98, 1, 0), op(45, 7), op(93, 9), op(90, 2, 14), op(97), op(82, 2, 9, 0, 3, 4)),
        handler(NEXT, op(98, 2, 0), op(89, 8, 11), op(97), op(82, 1, 9, 12, 3, 4)),
        handler(125, ADD(50, 1), op(151, 11, 0, 7), op(151, 11, 1, 8), op(152, 11, 2, 13),
                [54] + op(4, 10, 72)), handler(72, op(1, 10)),
        handler(126, ADD(51, 1), INT0 + op(57, 255, 7)), handler(2, op(2))],
        [item(4, 1, idx=7, x=2, y=2, w=150, h=14), item(14, 2, idx=5, x=2, y=18, w=60, h=14),
         item(4, 3, idx=6, x=2, y=34, w=150, h=14), item(4, 4, idx=8, x=2, y=50, w=150, h=14)]),
    # 6: saves in the store named by set 13 (and string reg 14): keys 2 load, 3 exists,
    # 4 delete, 5 size; Select saves register 60 (UP/DOWN change it) and the name typed on
    # screen 7 (string reg 61). The second row shows the results: exists, loaded, size.
    screen(6, (SEL, BACK), 0, [
        handler(BACK, op(2)), handler(16, ADD(60, 1)), handler(17, ADD(60, -1)),
        handler(SEL, op(98, 2, 0), op(90, 8, 60), op(90, 2, 61), op(97), op(86, 13, 0)),
        handler(4, op(30, 1, 64), op(88, 13, 0), op(83, 71)), handler(71, op(30, 0, 64)),
        handler(5, op(30, 0, 63), op(50, 13, 0, 70)), handler(70, op(30, 1, 63)),
        handler(6, op(66, 13, 0)), handler(7, op(23, 14, 65))],
        [item(14, 1, idx=60, x=2, y=2, w=60, h=14), item(4, 2, idx=61, x=2, y=18, w=150, h=14),
         item(14, 3, idx=63, x=2, y=34, w=40, h=14), item(14, 4, idx=64, x=44, y=34, w=40, h=14),
         item(14, 5, idx=65, x=86, y=34, w=80, h=14)]),
    # 7: text entry; UP/DOWN move between the fields, the other keys type into the focused one.
    # The name goes to string reg 61 and the digits to 62, for the network and saves screens.
    screen(7, (BACK, NEXT), 9, [
        handler(BACK, op(2)), handler(NEXT, op(1, 9)),
        handler(16, op(25)), handler(17, op(24)), handler(124, op(136, 19, 0))],
        # '*' reads the edit length the last painted field left, so the caps field is painted last.
        [item(10, 2, idx=0, x=2, y=22, w=150, h=16, extra=[62, 0x04]),
         item(10, 3, idx=15, x=2, y=42, w=150, h=16, extra=[2, 0x80]),
         item(10, 1, idx=0, x=2, y=2, w=150, h=16, extra=[61, 0x48]),
         group(9, [1, 2, 3], flags=0x40)]),
    # 8: the purchase link.
    screen(8, (SEL, BACK), 0, [handler(BACK, op(2)), handler(SEL, op(197, 200))],
        [item(4, 1, 1, idx=17, x=2, y=2, w=150, h=30)]),
    # 9: the on-screen keyboard, moved by the arrows.
    screen(9, (BACK, 0), 1, [
        handler(BACK, op(2)), handler(14, op(193, 1)), handler(15, op(193, 1)), handler(16, op(193, 1)),
        handler(17, op(193, 1))],
        [item(16, 1, idx=16, x=0, y=20, w=170, h=64)]),
]
strings = [None] * 18
strings[0] = [None] * 14 + ['save']          # string registers; 14 names the store for opcode 23
strings[1] = LABELS
strings[2] = ['Home']
strings[3] = ['Navigation', 'Items', 'Timers', 'Network', 'Saves', 'Text', 'Buy', 'Exit']
strings[4] = ['Apple', 'Banana', 'Cherry', 'Damson', 'Elderberry jam and jelly', 'Fig', 'Grape', 'Huckleberry', 'Kiwi', 'Lemon']
strings[5] = ['A wrapped text that runs over more than one line of the box.']
strings[6] = ['A marquee line that is far too wide for its box']
strings[7] = ['Page one of the paged text. Page two follows here. And a third page.']
strings[8] = ['Navigation']
strings[9] = ['name=', None, '&pin=', None]
strings[10] = ['SERVER_URL']
strings[11] = ['name=', 'bytes=', '|pin']
strings[12] = ['&reply=state']
strings[13] = ['save']
strings[15] = [None, None, None]
strings[16] = list('ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789') + ['.', ',', '?', '!', '@', '-', "'", '/', 'Sp', 'Del']
strings[17] = ['Buy the full version']
PALETTE = [0xFFFFFF, 0x000000, 0x2040C0, 0xC02020, 0x20A020, 0xC0C0C0]
STYLES = [0, 1 << 16 | 3 << 8 | 1, 1 << 16 | 2 << 8 | 1, 4 << 8 | 1]   # border<<16 | bg<<8 | fg
ELEMENTS = [[0, 1, 2, 3, 0, 0, 0], [0, 1, 2, 2, 0, 0, 0]]             # system fonts: small, medium
CG = [[0, 0, 0, 0]] * 4
KEYS = [[48, 49, 97, 100, 103, 106, 109, 112, 116, 119], [64, 46, 98, 101, 104, 107, 110, 113, 117, 120],
        [47, 33, 99, 102, 105, 108, 111, 114, 118, 121], [58, 44, 50, 51, 52, 53, 54, 115, 56, 122],
        [45, 63, 50, 51, 52, 53, 54, 55, 56, 57]]
COUNTS = [5, 5, 4, 4, 4, 4, 4, 5, 4, 5]
head = bytes(64) + b'\1'
game = head + b'o' + blob(OPLEN) + blob(ITEMLEN) + b'K' + arrays(CMDS) + b'C' + ints(PALETTE) + ints(STYLES) \
    + b'i' + bytes([12]) + ints([]) * 11 + ints([3, 4, 5]) + b'F' + arrays(ELEMENTS) + b'f' + arrays(CG) + b'z' + arrays(KEYS) + blob(COUNTS) + b'D' + arrays(screens) + b'X'
text = head + b'S' + strsets(strings) + b'X'
entries = [(10, png(64, 32, (216, 38, 29))), (11, png(16, 16, (128, 128, 128))), (12, png(8, 8, (96, 96, 96))),
           (13, png(8, 8, (96, 96, 96))), (514, text), (513, game)]
out = u16(0) + u16(len(entries)) + b''.join(struct.pack('>I', i << 16 | len(b)) for i, b in entries) + b''.join(b for _, b in entries)
open('src/main/resources/01.pkg', 'wb').write(out)
