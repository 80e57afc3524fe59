/*
 * Plays a multi-part animation anchored to a map tile. Each draw call renders every part of the
 * current frame, looking up each part's image region in the shared sprite table. It then advances
 * the frame, so repeated calls loop the animation. The static image and table fields are shared by
 * all instances and must be filled before any instance draws.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Animation sprite player.
 * Draws a sequence of sub-sprites at a tile position.
 */
class AnimationSprite {
    public static Image[] tileImages;
    public static Image[] images;
    /**
     * Each row holds image index, region x, region y, width and height, with an optional transform
     * in element 5.
     */
    public static short[][] spriteTable;
    /**
     * Indexed by animation then frame; each frame is a flat list of (spriteId, offsetX, offsetY)
     * triples.
     */
    public static short[][][] animations;
    int animId;
    int tileX;
    int tileY;
    int frame;

    int spriteId;
    int offsetX;
    int offsetY;
    int imageIndex;
    int regionX;
    int regionY;
    int regionW;
    int regionH;
    int drawX;
    int drawY;

    AnimationSprite(short animId, int tileY, int tileX) {
        this.animId = animId;
        this.tileY = tileY;
        this.tileX = tileX;
    }

    public void draw() {
        GameView.graphics.setClip(0, 0, 320, 240);
        for (int i = 0; i < animations[animId][frame].length / 3; i++) {
            spriteId = animations[animId][frame][i * 3];
            offsetX = animations[animId][frame][i * 3 + 1];
            offsetY = animations[animId][frame][i * 3 + 2];

            imageIndex = spriteTable[spriteId][0];
            regionX = spriteTable[spriteId][1];
            regionY = spriteTable[spriteId][2];
            regionW = spriteTable[spriteId][3];
            regionH = spriteTable[spriteId][4];

            // Centers the region on the tile's middle, with 16-pixel tiles plus 8 for half a tile;
            // tileX 3, width 20 and offset 0 give 48 - 10 + 8 = 46.
            drawX = tileX * 16 - regionW / 2 + offsetX + 8;
            drawY = tileY * 16 - regionH / 2 + offsetY + 8;

            // Skips parts lying entirely outside the 320×240 view around the camera.
            if (drawX > Camera.cameraX - regionW && drawX < Camera.cameraX + 320
             && drawY > Camera.cameraY - regionH && drawY < Camera.cameraY + 240) {
                GameView.graphics.drawRegion(images[imageIndex], regionX, regionY, regionW, regionH,
                        spriteTable[spriteId].length < 6 ? Sprite.TRANS_NONE : spriteTable[spriteId][5],
                        drawX - Camera.cameraX, drawY - Camera.cameraY, 0);
            }
        }
        frame = (frame + 1) % animations[animId].length;
    }
}
