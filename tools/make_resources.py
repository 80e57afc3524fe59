#!/usr/bin/env python3
"""Writes the game's binary resources under src/main/resources from the readable values below:
the /bin record files, blank placeholder images, the /map/0.ff map, the .sprite frame tables and
silent MIDI files. Run from the project's root: python3 tools/make_resources.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources")


def write(path, data):
    path = os.path.join(OUT, path.lstrip("/"))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def pack(fmt, *values):
    return struct.pack(">" + fmt, *values)


# --- images: blank placeholders, one solid colour per cell of cw x ch (the whole image by default)
def png(path, w, h, colours=(0x808080,), cw=None, ch=None):
    cw, ch = cw or w, ch or h
    rows = b""
    for y in range(h):
        row = b"\0"
        for x in range(w):
            c = colours[((y // ch) * ((w + cw - 1) // cw) + x // cw) % len(colours)]
            row += bytes(((c >> 16) & 255, (c >> 8) & 255, c & 255))
        rows += row
    chunk = lambda t, d: pack("I", len(d)) + t + d + pack("I", zlib.crc32(t + d) & 0xFFFFFFFF)
    write(path, b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", pack("IIBBBBB", w, h, 8, 2, 0, 0, 0))
          + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


GREYS = (0x606060, 0x909090)
for i, size in enumerate(((120, 60), (120, 60), (120, 60))):
    png("/logo/%d.png" % i, *size, colours=(0xC0C0C0,))
png("/startUI/1.png", 18, 9, GREYS, 9, 9)           # two 9x9 arrows
png("/startUI/2.png", 320, 240, (0x203040,))        # title background
png("/loading/0.png", 64, 13, (0xE0A000,))
# /normalUI/<n>.png: width, height, cell width, cell height (digit strips are ten equal cells)
NORMAL_UI = {0: (58, 12, 58, 3), 1: (50, 100, 50, 20), 2: (50, 13, 25, 13), 3: (24, 12, 12, 12),
             4: (26, 117, 26, 13), 5: (14, 7, 7, 7), 6: (34, 16, 17, 16), 7: (10, 6, 10, 6),
             8: (20, 11, 10, 11), 9: (88, 10, 11, 10), 10: (48, 78, 48, 13), 11: (16, 12, 16, 12),
             12: (10, 7, 5, 7), 13: (29, 65, 29, 13), 15: (9, 9, 9, 9), 16: (60, 8, 6, 8),
             17: (12, 12, 12, 12), 18: (208, 13, 13, 13), 19: (50, 7, 5, 7), 20: (33, 13, 11, 13),
             21: (9, 11, 9, 11), 22: (3, 5, 3, 5), 23: (9, 9, 9, 9), 24: (88, 11, 11, 11)}
for n, (w, h, cw, ch) in NORMAL_UI.items():
    png("/normalUI/%d.png" % n, w, h, GREYS, cw, ch)
png("/worldUI/0.png", 182, 28, GREYS, 26, 28)       # seven 26x28 tab icons
png("/battel/0.png", 54, 65, GREYS, 54, 13)         # five 54x13 result labels
for n in range(1, 8):
    png("/battel/%d.png" % n, 16, 16)
png("/battelBg/8.png", 320, 240, (0x304020,))
for n in list(range(1, 6)) + [100]:
    png("/head/%d.png" % n, 86, 130)
png("/mapImg/0.png", 64, 16, (0x2E8B57, 0x556B2F, 0xC2B280, 0x4682B4), 16, 16)  # four tiles
png("/mapImg/1.png", 32, 16, (0xFFD700, 0xFFA500), 16, 16)                      # animation pieces

# --- sprites: /sprite/<image>.png and /sprite/<sprite>.sprite (short count, then x, y, w, h a frame)
def sprite(sprite_id, frames):
    write("/sprite/%d.sprite" % sprite_id, pack("h", len(frames)) + b"".join(pack("4h", *f) for f in frames))


png("/sprite/0.png", 64, 24, (0xF0E0D0, 0xE0D0C0), 16, 24)  # party: four directions, 16x24
for hero in range(5):
    sprite(hero, [(d * 16, 0, 16, 24) for d in range(4)])
png("/sprite/10.png", 32, 32, (0x8B0000,))                   # monster
sprite(10, [(0, 0, 32, 32)])
png("/sprite/300.png", 128, 32, GREYS, 32, 32)               # battle effect, four frames
sprite(300, [(f * 32, 0, 32, 32) for f in range(4)])
for n in (398, 399):                                         # map markers
    png("/sprite/%d.png" % n, 16, 16, (0xFFFFFF,))
    sprite(n, [(0, 0, 16, 16)])

# --- sounds: silent one-track MIDI, a single quarter-note rest
def midi(path):
    track = b"\x00\xff\x51\x03\x07\xa1\x20" + b"\x83\x60\xff\x2f\x00"
    write(path, b"MThd" + pack("IHHH", 6, 0, 1, 480) + b"MTrk" + pack("I", len(track)) + track)


for n in range(2):
    midi("/sound/%d.mid" % n)

# --- /bin records
def table(size, records):
    for r in records:
        assert len(r) == size, (size, len(r))
    return pack("hh", len(records), size) + b"".join(records)


def mission(type_, flag, steps, reward, gold, level, exp, camp, monsters, enemies, items, events):
    r = pack("bbhbb", type_, 0, 0, flag, len(steps))
    r += b"".join(pack("b5h", *s) for s in steps) + b"\0" * 11 * (3 - len(steps))
    r += pack("hhbhbbbb", reward, gold, level, exp, 1, 0, camp, len(monsters))
    r += b"".join(pack("hhb", *m) for m in monsters) + b"\0" * 5 * (3 - len(monsters))
    r += b"".join(pack("bhh", *e) for e in enemies) + b"\0" * 5 * (3 - len(enemies))
    r += pack("b", len(items)) + b"".join(pack("hh", *i) for i in items) + b"\0" * 4 * (3 - len(items))
    r += pack("b", len(events)) + b"".join(pack("hhhb", *e) for e in events) + b"\0" * 7 * (3 - len(events))
    return r


write("/bin/mission.bin", table(115, [
    mission(0, 1, [(0, 27, 27, 0, 0, 0)], 21, 100, 1, 50, 0, [(0, 1, 1)], [], [(12, 2)], []),
    mission(1, 0, [(1, 30, 25, 0, 1, 0)], 14, 200, 2, 80, 2, [(1, 2, 1), (2, 1, 1)],
            [(0, 1, 2), (1, 2, 1)], [(12, 1), (17, 1)], [(1, 0, 0, 1)]),
    mission(0, 0, [], 11, 300, 3, 120, 0, [], [], [], []),
]))

# equipment.bin: type, element, camp, drop level, hp, attack, defense, speed, accuracy, evasion,
# critical rate, critical damage, price (icon column), sockets
EQUIPMENT = [
    (0, 0, 0, 0, 0, 8, 0, 0, 2, 0, 1, 0, 0, 0), (0, 0, 0, 2, 0, 15, 0, 1, 3, 0, 2, 5, 0, 2),
    (1, 0, 0, 0, 0, 6, 0, 2, 4, 1, 2, 0, 1, 0), (2, 0, 0, 0, 10, 5, 0, 0, 1, 0, 0, 0, 2, 0),
    (3, 0, 0, 0, 20, 0, 4, 0, 0, 0, 0, 0, 3, 0), (4, 0, 0, 0, 15, 0, 3, 1, 0, 1, 0, 0, 3, 0),
    (3, 0, 0, 3, 40, 0, 9, 0, 0, 0, 0, 0, 3, 1), (5, 0, 0, 0, 5, 0, 2, 0, 0, 0, 0, 0, 4, 0),
    (6, 0, 0, 0, 5, 0, 1, 1, 0, 1, 0, 0, 4, 0), (5, 0, 0, 2, 10, 0, 4, 0, 0, 0, 0, 0, 4, 0),
    (7, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 5, 0), (7, 4, 2, 2, 0, 0, 0, 0, 0, 0, 3, 0, 5, 0),
    (8, 0, 0, 0, 50, 0, 0, 0, 0, 0, 0, 0, 6, 0), (9, 0, 0, 0, 30, 5, 0, 0, 0, 0, 0, 0, 6, 0),
    (10, 0, 0, 0, 10, 5, 1, 1, 0, 0, 0, 0, 6, 0), (11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0),
    (12, 0, 0, 0, 20, 5, 0, 0, 0, 0, 0, 0, 6, 0), (13, 1, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0, 7, 0),
    (14, 2, 1, 0, 10, 0, 0, 0, 0, 0, 0, 0, 7, 0), (15, 3, 1, 0, 0, 0, 2, 0, 0, 0, 0, 0, 7, 0),
    (16, 4, 1, 0, 0, 0, 0, 0, 0, 0, 2, 0, 7, 0), (17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0),
]
write("/bin/equipment.bin", table(31, [
    pack("hbbbbb8hbbhbbh", 0, t, 0, el, camp, drop, *stats, 1, 0, price, 0, sockets, 0)
    for (t, el, camp, drop, *rest) in EQUIPMENT for stats, price, sockets in [(rest[:8], rest[8], rest[9])]]))

# skillGroup.bin: id, type, effect rows (skill id, power, spare), sp cost
GROUPS = [(0, 1, [(0, 40, 0)], 5), (1, 0, [(1, 30, 0)], 4), (2, 1, [(0, 20, 0), (1, 10, 0), (0, 20, 0)], 12)]
write("/bin/skillGroup.bin", table(42, [
    pack("hbbb", gid, t, 0, len(rows)) + b"".join(pack("3h", *r) for r in rows + [(0, 0, 0)] * (5 - len(rows)))
    + pack("hbbhb", cost, 0, 0, 0, 0) for gid, t, rows, cost in GROUPS]))
# skill.bin: type (1 heals), element, power, mp
write("/bin/skill.bin", table(19, [pack("bbhhbhhbbb5b", t, 1, 1, 0, el, power, mp, 0, 1, 0, 0, 0, 0, 0, 0)
                                   for t, el, power, mp in [(1, 0, 40, 5), (0, 1, 30, 4)]]))

# general.bin: sprite ids, level, luck, hp, attack, defense, magic attack, magic defense, agility,
# hit chance, the four kinds, the four default pieces, the four current ones (-1: the default),
# then nine skill rows of group id and unlock level
GENERALS = [
    (0, 1, 60, 110, 12, 6, 5, 5, 10, 90, (0, 3, 5, 7), (0, 4, 7, 10), (-1, -1, -1, -1)),
    (1, 1, 80, 95, 10, 5, 7, 6, 14, 92, (1, 4, 6, 7), (2, 5, 8, 10), (-1, -1, -1, -1)),
    (2, 1, 70, 80, 6, 4, 12, 8, 9, 88, (2, 3, 5, 7), (3, 4, 7, 10), (-1, -1, -1, -1)),
    (3, 2, 50, 100, 13, 6, 4, 5, 8, 85, (0, 4, 6, 7), (0, 5, 8, 10), (-1, -1, -1, -1)),
    (4, 2, 90, 80, 7, 4, 11, 9, 12, 90, (2, 3, 5, 7), (3, 4, 7, 10), (-1, -1, -1, 11)),
]
SKILLS = [(0, 1), (1, 1), (2, 3)] + [(-1, 99)] * 6
write("/bin/general.bin", table(88, [
    pack("h5hbi7h4b4h4hb", 0, sid, sid, sid, sid, sid, level, luck, hp, atk, df, mat, mdf, agi, hit, *kinds, *defaults, *current, 0)
    + b"".join(pack("hh", *s) for s in SKILLS)
    for sid, level, luck, hp, atk, df, mat, mdf, agi, hit, kinds, defaults, current in GENERALS]))

# monster.bin: image, sprite, level, kind, rank, hp, mp, attack, defense, magic attack,
# magic defense, hit, agility, experience, money, three spawn pairs, three drops (item, chance)
MONSTERS = [(10, 10, 1, 0, 0, 40, 0, 8, 3, 0, 2, 80, 6, 20, 15, [(1, 2)] * 3, [(12, 50), (17, 10), (-1, 0)]),
            (10, 10, 2, 0, 0, 60, 5, 10, 4, 2, 3, 82, 9, 30, 20, [(1, 3)] * 3, [(16, 30), (-1, 0), (-1, 0)]),
            (10, 10, 3, 1, 1, 90, 10, 13, 6, 4, 4, 85, 8, 45, 30, [(2, 3)] * 3, [(13, 40), (18, 10), (-1, 0)]),
            (10, 10, 5, 1, 2, 150, 20, 18, 8, 6, 6, 88, 10, 80, 60, [(1, 1)] * 3, [(14, 20), (19, 10), (20, 10)])]
write("/bin/monster.bin", table(57, [
    pack("hhhhbbbih8h", n, img, spr, 0, lv, kind, rank, hp, mp, *stats) + b"".join(pack("hh", *s) for s in spawns)
    + b"".join(pack("hh", *d) for d in drops)
    for n, (img, spr, lv, kind, rank, hp, mp, *rest) in enumerate(MONSTERS)
    for stats, spawns, drops in [(rest[:8], rest[8], rest[9])]]))

# --- /map/0.ff: width, height, tile sheet; images; tile records (image, x, y, w, h[, transform]);
# the cells; animations (frames of sprite row, dx, dy triples); their places; figures on the map
W, H = 40, 30
tiles = [(0, x * 16, 0, 16, 16) for x in range(4)] + [(1, 0, 0, 16, 16), (1, 16, 0, 16, 16, 2)]
cells = []
for y in range(H):
    for x in range(W):
        cells.append(1 if x in (0, W - 1) or y in (0, H - 1) else 2 if y == 27 or x == 27 else 3 if (x * 7 + y * 3) % 11 == 0 else 0)
ff = pack("bbh", W, H, 0) + pack("h", 2) + pack("hh", 0, 1)
ff += pack("h", len(tiles)) + b"".join(pack("b", len(t)) + pack("%dh" % len(t), *t) for t in tiles)
ff += pack("%dh" % len(cells), *cells)
ff += pack("h", 1) + pack("h", 2) + pack("h", 3) + pack("3h", 4, 0, 0) + pack("h", 3) + pack("3h", 5, 0, 0)
ff += pack("h", 2) + pack("3h", 0, 25, 30) + pack("3h", 0, 20, 20)  # animation, tile y, tile x
ff += pack("h", 1) + pack("4h", 0, 2, 25 * 16, 27 * 16)
write("/map/0.ff", ff)
