#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources: placeholder sheets, frame sets and
palette, the text and binary records, the levels, the strings and the placeholder sounds.
The layouts are the ones README.md describes. Run from the project root."""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def text(name, values):
    write(name, ''.join('%s\n' % v for v in values).encode('ascii'))


def s16(*values):
    return b''.join(struct.pack('>H', v & 0xFFFF) for v in values)


def u8(*values):
    return bytes(v & 0xFF for v in values)


def rgb(r, g, b):
    return r << 10 | g << 5 | b


# ---------------------------------------------------------------- palette: 4 shades of 256
# shade 0: a hue wheel for the placeholder frames; 1 warm light, 2 cold light, 3 grey.
palette = []
for i in range(256):
    h, v = (i * 7) % 192, 8 + (i % 24)
    seg, f = h // 32, (h % 32) * v // 32
    r, g, b = [(v, f, 0), (v - f, v, 0), (0, v, f), (0, v - f, v), (f, 0, v), (v, 0, v - f)][seg]
    palette.append(rgb(r, g, b))
palette += [rgb(min(31, i >> 3), min(31, i * 7 >> 6), i >> 4) for i in range(256)]
palette += [rgb(i >> 5, i >> 4, i >> 3) for i in range(256)]
palette += [rgb(i >> 3, i >> 3, i >> 3) for i in range(256)]
write('palette.bin', s16(*palette))

# ---------------------------------------------------------------- sheets: blank frames
# (frame count, width, height) by sheet; each frame is one colour, the sheet's own.
SHEETS = {
    1: (3, 48, 48),    # lantern light, pixel 255: the full light of the lantern
    2: (14, 36, 34),   # duel overlays and trails
    9: (26, 31, 31),   # markers: 10 wand bar, 16 indicator, 22-25 hit zones
    13: (16, 8, 8),    # effects, projectiles, spell shards
    16: (4, 6, 6),     # chaser helpers
    22: (4, 36, 28),   # banner portraits
    23: (12, 10, 10),  # chaser segment markers
}
SIZES = {9: {10: (60, 6), 16: (8, 8)}}
for n in range(25):
    count, w, h = SHEETS.get(n, (4, 16, 24))
    data = s16(count)
    for k in range(count):
        fw, fh = SIZES.get(n, {}).get(k, (w, h))
        colour = 255 if n == 1 else 20 + (n * 37 + k * 3) % 230
        data += s16(fw, fh) + bytes([colour]) * (fw * fh)
    write('s%d.bin' % n, data)

# ---------------------------------------------------------------- frame sets
# 40 looping animations of 4 frames, one layer each: the sheet's frame k, centred on x and
# standing on y. Sprite switches loops off where it needs play-once animations.
FRAME_SHEET = {0: 3, 1: 4, 2: 5, 3: 6, 4: 18, 5: 7, 6: 8, 7: 11, 8: 13, 9: 14, 10: 15, 11: 24,
               12: 16, 13: 17, 14: 19, 15: 20, 16: 21}
for fs, sheet in FRAME_SHEET.items():
    count, w, h = SHEETS.get(sheet, (4, 16, 24))
    data = u8(40)
    for a in range(40):
        data += u8(1, 4)
        for k in range(4):
            word = (k % count) | ((-w // 2) & 0xFF) << 8 | ((-h) & 0xFF) << 16
            data += u8(1) + struct.pack('>i', word)
    write('f%d.bin' % fs, data)

# ---------------------------------------------------------------- text records
# sprite headers: widthA, widthB, heightA, heightB, originX, originY, frameIndex, frameCount,
# flagged, checksum; enemies add maxHealth and triggerChance, spawners a route count and kinds.
HEADER = [16, 16, 24, 24, 8, 24, 0, 4, 0, 0]
text('t0.txt', HEADER)         # player
text('t102.txt', HEADER)       # type-1 actor, walking
text('t1300.txt', HEADER)      # trigger
text('t600.txt', HEADER + [6, 15])  # enemy kind 0: 6 health, 15% approach chance
text('t611.txt', HEADER + [4, 15])  # enemy kind 11
text('t1100.txt', [1, 1])      # spawner kind 0: route kind 1
text('t1105.txt', [1, 1])      # spawner kind 5
for t in range(12):            # tile types: left, top, right, bottom
    text('t%d.txt' % (2000 + t), [-4, -4, 4, 4])


# ---------------------------------------------------------------- binary records
def route(offset_x, offset_y, frames, points):
    """Record 7 + kind: points (x, y - 8, duration) of the wand route, in screen pixels."""
    data = u8(0, 0, 0) + s16(offset_x) + u8(0) + s16(offset_y) + u8(0, 0, 0) + s16(frames) + s16(len(points))
    for x, y, d in points:
        data += u8(0, 0) + s16(x) + u8(0) + s16(y) + u8(0) + s16(d)
    return data


# The duel's route: eight points on a circle of radius 42 around the view centre (160, 150),
# passing through the four probe points; stored less the sprite offsets (72, 19), the duel's
# 30 and Route's 8.
CIRCLE = [(160, 108), (190, 120), (202, 150), (190, 180), (160, 192), (130, 180), (118, 150), (130, 120)]
write('r7.bin', route(0, 0, 8, [(x - 72, y - 30 - 19 - 8, 600) for x, y in CIRCLE]))
write('r8.bin', route(0, 0, 4, [(0, 0, 500), (40, 0, 500), (40, 40, 500), (0, 40, 500)]))


def cutscene(keys):
    """Record 26 + startPoint: keyframes (start, end, target, from, to); end -1 jumps to target."""
    data = s16(len(keys))
    for k in keys:
        data += u8(0, 0) + s16(k[0]) + u8(0) + s16(k[1]) + u8(0) + s16(k[2]) + u8(0) + s16(k[3]) + u8(0) + s16(k[4])
    return data


write('r26.bin', cutscene([(0, 2000, 0, 0, 1), (2000, 4000, 0, 1, 0), (4000, -1, 0, 0, 0)]))
write('r27.bin', cutscene([(500, 0, 0, 0, 0), (8000, -1, 0, 0, 0)]))
write('r28.bin', cutscene([(40, 1500, 3, 4, 0)]))  # mode 5: radius 40, period 1500, frames 3..6


def wave(count, start_x, start_y, width, sizes, weighted, slots):
    """Record 52 + speed: the burst the player casts."""
    data = b''
    for v in (count, start_x, start_y, width):
        data += u8(0, 0, 0) + s16(v)
    data += u8(0, 0, 0, 0)
    for v in sizes:
        data += u8(0, 0) + s16(v)
    data += u8(0, 0, 0, 0, 0) + s16(1 if weighted else 0)
    data += u8(0, 0, 0) + s16(len(slots)) + u8(0, 0, 0, 0)
    for weight, most in slots:
        data += u8(0, 0) + s16(weight) + u8(0) + s16(most)
    return data


write('r52.bin', wave(8, 0, 0, 16, [2] * 8, False, [(1, 2)] * 8))
write('r53.bin', wave(6, 0, 0, 16, [2] * 6, True, [(5, 1), (1, 3), (3, 2), (1, 3)]))


def enemy(actions, sequence, path, values):
    """Record 57 + kind: actions, sequence, path directions, then range and the chance pairs."""
    data = u8(0, 0, 0) + s16(len(actions)) + u8(0, 0)
    for v in actions:
        data += u8(0) + s16(v)
    data += u8(0, 0, 0) + s16(len(sequence)) + u8(0, 0)
    for v in sequence:
        data += u8(0) + s16(v)
    data += u8(0, 0, 0) + s16(len(path)) + u8(0, 0)
    for v in path:
        data += u8(0) + s16(v)
    for v in values:
        data += u8(0, 0, 0) + s16(v)
    return data


# range 48; melee 30/5, range 20/4, evade 10/3, pounce 25/5
write('r57.bin', enemy([1, 2, 0xFFFF], [0, 1], [0, 1, 3, 2], [48, 30, 5, 20, 4, 10, 3, 25, 5]))
write('r68.bin', enemy([], [], [8, 11], [48, 40, 5, 20, 4, 10, 3, 35, 5]))


# ---------------------------------------------------------------- levels
class Level:
    def __init__(self, state=0, route_kind=0, focus=-1, intro=0, pause=0, segments=(), wave=0):
        self.head = u8(state, route_kind, focus) + s16(intro, pause) + u8(len(segments))
        for colour, frame in segments:
            self.head += s16(colour) + u8(frame)
        self.head += u8(wave)
        self.entities = []
        self.slots = {}
        self.messages = b''
        self.message_count = 0

    def add(self, page, x, y, template, links, fields):
        slot = self.slots.get(page, 0)
        self.slots[page] = slot + 1
        self.entities.append(u8(page) + s16(x, y) + u8(template, len(links)) + s16(*links) + fields)
        return page << 12 | slot

    def region(self, kind, closed, points):
        fields = u8(kind, 1 if closed else 0, len(points))
        for p in points:
            fields += s16(*p)
        return self.add(7, points[0][0], points[0][1], 0, [], fields)

    def message(self, primary, portrait, text, flags, x, y, display, layout):
        """An info message, shown one after another; FIRE moves on. x, y place it in the world,
        -1 on the screen."""
        self.messages += s16(primary, portrait, text) + u8(flags) + s16(x, y) + u8(display, layout)
        self.message_count += 1

    def data(self):
        return (self.head + u8(self.message_count) + self.messages + s16(len(self.entities))
                + b''.join(self.entities))


def player(level, x, y, kind=0, pace=6, steps=6):
    return level.add(0, x, y, 0, [], u8(kind, pace, steps))


def lantern(level, x, y, frame, shade, light, alt, lit, links=()):
    return level.add(2, x, y, 0, list(links), u8(frame) + s16(shade, light) + u8(alt, lit))


def long64(v):
    return struct.pack('>q', v)


# Level 0: the grounds. Walls at x 0 and 1280, the ground's edge at y 720.
L = Level(segments=[(rgb(31, 0, 0), 0), (rgb(0, 31, 0), 1), (rgb(0, 0, 31), 2), (rgb(31, 31, 0), 3)],
          intro=30000, wave=0)
player(L, 200, 300)
L.region(3, False, [(0, -2000), (0, 2000)])          # left wall
L.region(3, False, [(1280, 2000), (1280, -2000)])    # right wall
L.region(3, False, [(-2000, 720), (3000, 720)])      # bottom edge
open_path = L.region(0, False, [(420, 420), (560, 420), (560, 500)])
closed_path = L.region(0, True, [(700, 420), (820, 420), (820, 520), (700, 520)])
walk = L.region(0, False, [(200, 560), (320, 560), (440, 600), (560, 600)])
actor_path = L.region(0, False, [(640, 600), (760, 600)])
chase_path = L.region(0, False, [(900, 600), (1000, 600)])
catcher_path = L.region(0, False, [(480, 660), (520, 660)])
spark_area = L.region(2, True, [(900, 150), (1000, 150), (1000, 250), (900, 250)])
run_area = L.region(2, True, [(1050, 150), (1150, 150), (1150, 250), (1050, 250)])
gate = L.region(2, True, [(240, 400), (280, 400), (280, 440), (240, 440)])
patrols = [L.add(4, 420, 420, 0, [open_path], u8(0, 0)),
           L.add(4, 700, 420, 0, [closed_path], u8(1, 0)),
           L.add(4, 480, 300, 0, [], u8(2, 0)),
           L.add(4, 560, 300, 0, [], u8(3, 0)),
           L.add(4, 700, 420, 0, [closed_path], u8(4, 0))]
# The three lanterns overlap at (360, 215), where their light together lifts the markers.
lantern_b = lantern(L, 352, 208, 2, 1, 220, 0, 0)
lantern(L, 300, 160, 0, 1, 200, 0, 1, [lantern_b, patrols[0]])
lantern(L, 340, 200, 1, 1, 220, 0, 0)
mover = L.add(1, 640, 600, 2, [actor_path], b'')
hunter = L.add(1, 760, 640, 2, [chase_path], b'')
catcher = L.add(1, 480, 660, 2, [catcher_path], b'')
switch = L.add(13, 1000, 420, 0, [], b'')
L.add(5, 700, 600, 0, [mover], u8(1, 0, 0) + long64(0))
L.add(5, 760, 640, 0, [hunter], u8(2, 1, 0) + long64(0))
L.add(5, 1000, 380, 0, [switch], u8(5, 2, 0) + long64(0))
victory = L.add(5, 1100, 520, 0, [], u8(0, 0, 1) + long64(0))
L.add(9, 200, 560, 0, [walk, catcher], u8(0, 0, 0, 0))
for mode in (1, 3, 4, 5, 2):
    L.add(9, 120 + mode * 140, 460 if mode < 3 else 380, 0, [gate] if mode == 1 else [], u8(mode, 0, 0, 0))
L.add(11, 950, 240, 0, [spark_area], u8(5, 1, 0, 1, 1))
L.add(11, 1100, 240, 0, [run_area], u8(0, 1, 0, 1, 1))
L.add(6, 1100, 600, 0, [victory], u8(0) + s16(0, 1))
L.message(-1, 0, 0, 0, -1, -1, 1, 0)
L.message(-1, -1, 1, 4, -1, -1, 2, 0)
L.message(-1, 1, 2, 1, -1, -1, 3, 2)
L.message(-1, -1, 3, 8, -1, -1, 4, 0)
L.message(-1, -1, 4, 4, -1, -1, 5, 0)
L.message(-1, -1, 5, 0, 200, 250, 0, 0)
write('level0.bin', L.data())

# Level 1: the drop level after the duel, a small yard with a second duel that leads back.
D = Level(focus=11, wave=1)  # the duel's view turns to the kind-11 enemy
player(D, 160, 200, kind=16)  # kind 16: good wand hits throw sparks
D.region(3, False, [(0, -2000), (0, 2000)])
D.region(3, False, [(640, 2000), (640, -2000)])
D.region(3, False, [(-2000, 400), (3000, 400)])
lantern(D, 240, 120, 2, 1, 220, 1, 0)
shield_path = D.region(0, False, [(380, 300), (420, 300)])
D.add(1, 380, 300, 2, [shield_path], b'')
D.add(6, 500, 300, 0, [], u8(11) + s16(0, 0))
D.message(-1, -1, 6, 4, -1, -1, 2, 0)
write('level1.bin', D.data())

# ---------------------------------------------------------------- strings
text('strings.txt', [
    'Welcome to the grounds.',
    'Walk with the arrow keys. FIRE next to something to work it; RIGHT and LEFT step it.',
    'FIRE with nothing near casts a burst of sparks.',
    'Duel: press FIRE as the wand crosses a mark.',
    'Lanterns light the way; the markers sit higher in bright light.',
    'A note left in the grass.',
    'The duel is won.',
])

# ---------------------------------------------------------------- sounds
# A MIDI file of one track with one short note; AMR clips carry the header alone.
track = b'\x00\x90\x3c\x40\x60\x80\x3c\x40\x00\xff\x2f\x00'
midi = b'MThd' + struct.pack('>ihhh', 6, 0, 1, 96) + b'MTrk' + struct.pack('>i', len(track)) + track
for name in ('defeat.mid', 'mainmenu.mid', 'victory.mid'):
    write(name, midi)
for name in ('spellcollision.amr', 'wandverygood.amr', 'cauldron_splash.amr', 'door_open.amr'):
    write(name, b'#!AMR\n')
