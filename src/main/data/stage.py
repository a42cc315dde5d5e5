# Rebuilds the stage data in src/main/resources: /map/<id>.map, /anim/0..40.anim and the flat
# actor sheets of the actors the maps use. Formats: the map and animation files of the design
# notes (big-endian DataInputStream). Run from the repository root: python3 src/main/data/stage.py
import os, struct, zlib
R = 'src/main/resources'
def put(path, data):
    os.makedirs(os.path.dirname(R + path), exist_ok=True); open(R + path, 'wb').write(data)

def png(path, w, h, body, blade):
    rows = []
    for y in range(h):
        row = b'\x00'
        for x in range(w):
            c = body if x < 24 else (blade if 14 <= y < 20 and x < 44 else (0, 0, 0, 0))
            row += bytes(c)
        rows.append(row)
    ck = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    put(path, b'\x89PNG\r\n\x1a\n' + ck(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
        + ck(b'IDAT', zlib.compress(b''.join(rows), 9)) + ck(b'IEND', b''))

# Actor sheets: hero forms 1-3, melee 10, gunner 11, boss 12, NPC 13. Body 24x40, blade 20x6.
for n, c in ((1, (40, 90, 220)), (2, (40, 160, 220)), (3, (90, 60, 220)), (10, (210, 40, 40)),
             (11, (230, 140, 30)), (12, (150, 40, 170)), (13, (40, 180, 70))):
    png('/m_s_image/Actor%d.png' % n, 48, 40, c + (255,), (235, 235, 235, 255))

# Animations: actions idle 0, attack 1, walk 2, hurt 3; a frame is sx, sy, w, h, ox, oy, ticks.
IDLE = [(0, 0, 24, 40, -12, -40, 4)]
ACTS = [IDLE, [(0, 0, 44, 40, -12, -40, 4)], [(0, 0, 24, 40, -12, -40, 4), (0, 0, 24, 40, -12, -41, 4)], IDLE]
def anim(n, acts):
    d = struct.pack('>BB', 0, len(acts))
    for a in acts:
        d += struct.pack('>B', len(a))
        for f in a:
            d += struct.pack('>hhBBbbB', *f)
    put('/anim/%d.anim' % n, d)
for n in range(41):
    if n in (1, 2, 3):
        # The hero: weapon form 1 idles/attacks with 0/1, form 0 with 25/26, form 2 with 29/30.
        anim(n, [ACTS[{25: 0, 26: 1, 29: 0, 30: 1}.get(i, i if i < 4 else 0)] for i in range(31)])
    else:
        anim(n, ACTS if n in (10, 11, 12, 13) else [IDLE])

# Maps: 40 x 48 cells of 16 px; floor row F; walls in columns 0 and 39 (102: 39 only).
def mp(id, F, exits, actors, blocks=(), walls=(0, 39)):
    cols, rows = 40, 48
    cells = bytearray(cols * rows)
    for r in range(rows):
        for c in range(cols):
            if r >= F or c in walls or (c, r) in blocks:
                cells[r * cols + c] = 0x81
    d = struct.pack('>hhhhb', cols, rows, 48, F * 16, 0) + bytes(cells)
    recs = [(1, 0, 0, 0, 0, 0, -1, 48, F * 16)] + actors
    d += struct.pack('>h', len(recs)) + b''.join(struct.pack('>9h', *r) for r in recs)
    d += struct.pack('>h', len(exits))
    for x, y, w, h, kind, a, b, c, e in exits:
        d += struct.pack('>hhhhbhhhh', x, y, w, h, kind, a, b, c, e)
    put('/map/%d.map' % id, d)

def foes(F, npc=None):
    # Records: image, kind (0 NPC, 1 melee, 2 gunner, 3 boss), flags, hp, attack, dir, event, x, y.
    # npc: the event an NPC runs when talked to (-1 none), or None for no NPC.
    a = [(10, 1, 0x48, 300, 12, 1, -1, 260, F * 16), (11, 2, 0x48, 200, 10, 1, -1, 420, F * 16)]
    return ([(13, 0, 0x08, 100, 0, 0, npc, 110, F * 16)] if npc is not None else []) + a

def door(F, kind, a, b=0, c=0, e=0):
    # Exit kinds: 0 warp map,x,y,dir; 1 film n; 2 world map chapter; 3 event id; 4 script a, b.
    return (576, F * 16 - 48, 32, 48, kind, a, b, c, e)

def entry(event):
    return (0, 0, 0, 0, 3, event, 0, 0, 0)

mp(101, 27, [(0, 0, 0, 0, 4, 0, 0, 0, 0), door(27, 1, -4)], foes(27, -1), [(18, 26)])
mp(102, 45, [door(45, 1, 6)], foes(45), walls=(39,))  # the map's edge is its left end
mp(103, 23, [door(23, 1, 7)], foes(23))
mp(104, 7, [door(7, 1, 8)], foes(7))
mp(105, 20, [entry(105), (320, 20 * 16 - 48, 32, 48, 3, 1051, 0, 0, 0), door(20, 0, 106, 48, 27 * 16, 0)], foes(20))
mp(106, 27, [door(27, 2, 1)], foes(27, 106))
mp(201, 27, [entry(201), door(27, 2, 2)], foes(27))
for i, ch in ((301, 3), (401, 4)):
    mp(i, 27, [door(27, 2, ch)], foes(27))
mp(501, 36, [entry(501), door(36, 2, 5)], foes(36) + [(12, 3, 0x88, 1500, 25, 1, -1, 520, 36 * 16)])
mp(601, 27, [door(27, 0, 602, 48, 27 * 16, 0)], foes(27, 601))
mp(602, 27, [door(27, 0, 603, 48, 27 * 16, 0)], foes(27))
mp(603, 27, [door(27, 3, 603)], foes(27) + [(12, 3, 0x88, 1500, 25, 1, -1, 520, 27 * 16)])

# Events (/map/event.dat): id, then steps (op, p1, p2, p3, p4). Ops: 1 script p1 of type p2,
# 2 message GameData.texts[p1], 3 key prompt p1 over actor p2, 4 film p1, 5 warp p1 (p2, p3)
# facing p4, 6 world map on chapter p1, 7 detail p1, 8 passive key hint p1 (-1 hides), 9 menu
# screen p1 (14 smith, 20 exchange), 10 text page GameData.texts[p1], then the title.
EVENTS = [(19, [(4, 9)]),
          (105, [(1, 3, 0), (3, 5, 0), (8, 4)]),
          (1051, [(8, -1), (7, 1), (2, 0)]),
          (106, [(9, 14)]),
          (201, [(1, 1, 0)]),
          (501, [(1, 2, 0)]),
          (601, [(9, 20)]),
          (603, [(1, 4, 10), (10, 1)])]
d = struct.pack('>h', len(EVENTS))
for id, steps in EVENTS:
    d += struct.pack('>hb', id, len(steps))
    for st in steps:
        d += struct.pack('>b4h', *(tuple(st) + (0,) * (5 - len(st))))
put('/map/event.dat', d)
