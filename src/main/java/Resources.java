import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Loaded sprites: a /sprite/&lt;id&gt;.png picture and its .sprite file, a short count of frames
 * followed by each frame's source x, y, width and height in the picture.
 */
public class Resources {
    static Resources loader = new Resources();

    /** Pictures by image id, and frame tables (short[frame][4]) by sprite id. */
    Hashtable images = new Hashtable();
    Hashtable frames = new Hashtable();
    Hashtable imageOf = new Hashtable();

    public void addSprite(String png, String sprite, int imageId, int spriteId) {
        Integer image = new Integer(imageId);
        // A picture is loaded once per image id; a failed load is not stored, so a later addSprite
        // tries again.
        if (images.get(image) == null) {
            Image loaded = GameView.loadImage(png);
            if (loaded != null) {
                images.put(image, loaded);
            }
        }
        // The sprite is linked to its image id even when the picture failed to load; drawFrame
        // then draws nothing.
        imageOf.put(new Integer(spriteId), image);
        // The frame table is read once per sprite id; a later call with another .sprite file keeps
        // the first table.
        if (frames.get(new Integer(spriteId)) != null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(sprite));
            short[][] table = new short[in.readShort()][4];
            for (int i = 0; i < table.length; i++) {
                for (int j = 0; j < 4; j++) {
                    table[i][j] = in.readShort();
                }
            }
            in.close();
            frames.put(new Integer(spriteId), table);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws frame `frame` of sprite `spriteId` centred on x, y, inside the w by h box around that
     * point (mirrored when flip is set), and returns the next frame: 0 after the last.
     */
    public int drawFrame(int x, int y, int w, int h, int spriteId, int frame, boolean flip) {
        short[][] table = (short[][]) frames.get(new Integer(spriteId));
        if (table == null || table.length == 0) {
            // A sprite with no frames draws nothing and returns frame 0.
            return 0;
        }
        // Frame numbers wrap: asking for frame 5 of 3 draws frame 2 and returns 0.
        frame %= table.length;
        Object image = imageOf.get(new Integer(spriteId));
        if (image != null && images.get(image) != null) {
            short[] f = table[frame];
            // Clipped to the w by h box around the point, then the clip is reset to the full
            // 320x240 screen.
            GameView.graphics.setClip(x - w / 2, y - h / 2, w, h);
            // Offset by half the frame's size so its centre lands on x, y.
            GameView.graphics.drawRegion((Image) images.get(image), f[0], f[1], f[2], f[3], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x - f[2] / 2, y - f[3] / 2, 0);
            GameView.graphics.setClip(0, 0, 320, 240);
        }
        return (frame + 1) % table.length;
    }
}
