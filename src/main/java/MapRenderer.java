import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One map, read from /map/&lt;mapId&gt;.ff: the header and tile records that LoadingScene.enter also
 * reads, then the cell layer, the animations, their places and the figures standing on the map.
 */
public class MapRenderer {
    /** Index in AnimationSprite.images of the sheet that tiles are pre-cut from. */
    static int tileSheet;
    /**
     * Must be set before init, since it names the map file.
     */
    short mapId;
    short width;
    short height;
    /** Tile record (AnimationSprite.spriteTable row) of each cell, row by row; -1 is empty. */
    short[] cells;
    AnimationSprite[] pieces;
    /** The figures standing on the map; npcGroup is this map when it has any. */
    Combatant[] npcs;
    MapRenderer npcGroup;

    public void init() {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/map/" + mapId + ".ff"));
        try {
            // Sizes are signed bytes, so a map is at most 127 tiles a side.
            width = in.readByte();
            height = in.readByte();
            tileSheet = in.readShort();
            AnimationSprite.images = new Image[in.readShort()];
            for (int i = 0; i < AnimationSprite.images.length; i++) {
                AnimationSprite.images[i] = GameView.loadImage("/mapImg/" + in.readShort() + ".png");
            }
            AnimationSprite.spriteTable = new short[in.readShort()][];
            AnimationSprite.tileImages = new Image[AnimationSprite.spriteTable.length];
            for (int i = 0; i < AnimationSprite.spriteTable.length; i++) {
                // A tile record is a byte count followed by that many shorts: sheet index, x, y,
                // width, height and an optional transform.
                short[] row = AnimationSprite.spriteTable[i] = readShorts(in, in.readByte());
                // Only records on the tile sheet are cut into their own images once; records on
                // other sheets are drawn from their sheet every frame.
                if (row[0] == tileSheet) {
                    AnimationSprite.tileImages[i] = Image.createImage(row[3], row[4]);
                    AnimationSprite.tileImages[i].getGraphics().drawRegion(AnimationSprite.images[row[0]], row[1], row[2], row[3], row[4],
                            row.length < 6 ? Sprite.TRANS_NONE : row[5], 0, 0, 0);
                }
            }
            // The sheet is released once cut, so draw finds its records only through tileImages.
            AnimationSprite.images[tileSheet] = null;
            // Order in the file matters: cells follow the tile records and precede the animations.
            cells = readShorts(in, width * height);
            AnimationSprite.animations = new short[in.readShort()][][];
            for (int i = 0; i < AnimationSprite.animations.length; i++) {
                AnimationSprite.animations[i] = new short[in.readShort()][];
                for (int j = 0; j < AnimationSprite.animations[i].length; j++) {
                    AnimationSprite.animations[i][j] = readShorts(in, in.readShort());
                }
            }
            pieces = new AnimationSprite[in.readShort()];
            for (int i = 0; i < pieces.length; i++) {
                pieces[i] = new AnimationSprite(in.readShort(), in.readShort(), in.readShort());
            }
            // The figures are kept once read, so positions restored by loadGame or changed on the
            // map survive the map being read again after a battle.
            Combatant[] read = new Combatant[in.readShort()];
            // Existing figures are kept even when the file lists a different count.
            npcs = npcs == null ? read : npcs;
            // When figures are kept, their records are left unread; nothing after them is read, so
            // the stream can be closed as is.
            for (int i = 0; i < read.length && npcs == read; i++) {
                npcs[i] = new Combatant();
                npcs[i].imageId = in.readShort();
                npcs[i].spriteId = in.readShort();
                npcs[i].posX = in.readShort();
                npcs[i].posY = in.readShort();
                // posX 40 and posY 33 on a 20-wide map give tile 2 + 2 * 20 = 42.
                npcs[i].index = (short) (npcs[i].posX / 16 + npcs[i].posY / 16 * width);
            }
            // Null when the map has no figures.
            npcGroup = npcs.length > 0 ? this : null;
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static short[] readShorts(DataInputStream in, int count) throws IOException {
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    /**
     * Draws the cells under the 320x240 view at Camera.cameraX/cameraY, then the animations and
     * the figures.
     */
    public void draw() {
        GameView.graphics.setClip(0, 0, 320, 240);
        // The inclusive bound draws one extra row and column for partly visible tiles: cameraY 8
        // draws rows 0 to 15, covering pixels 8 to 248.
        for (int y = Camera.cameraY / 16; y < height && y <= (Camera.cameraY + 240) / 16; y++) {
            for (int x = Camera.cameraX / 16; x < width && x <= (Camera.cameraX + 320) / 16; x++) {
                int tile = cells[y * width + x];
                if (tile < 0) {
                    continue;
                }
                short[] row = AnimationSprite.spriteTable[tile];
                // A pre-cut tile is drawn directly; otherwise the region is drawn from its sheet,
                // and skipped if that sheet is released.
                if (AnimationSprite.tileImages[tile] != null) {
                    GameView.graphics.drawImage(AnimationSprite.tileImages[tile], x * 16 - Camera.cameraX, y * 16 - Camera.cameraY, 0);
                } else if (AnimationSprite.images[row[0]] != null) {
                    GameView.graphics.drawRegion(AnimationSprite.images[row[0]], row[1], row[2], row[3], row[4],
                            row.length < 6 ? Sprite.TRANS_NONE : row[5], x * 16 - Camera.cameraX, y * 16 - Camera.cameraY, 0);
                }
            }
        }
        for (int i = 0; i < pieces.length; i++) {
            pieces[i].draw();
        }
        // Drawn after the tiles and animations so figures appear on top, each at frame 0 centred
        // on its position plus 8.
        for (int i = 0; i < npcs.length; i++) {
            Resources.loader.drawFrame(npcs[i].posX + 8 - Camera.cameraX, npcs[i].posY + 8 - Camera.cameraY, 320, 240, npcs[i].spriteId, 0, false);
        }
    }
}
