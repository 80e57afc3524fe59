/**
 * Sprite effect entry.
 * Tracks active visual effects with timing and position.
 */
public class SpriteEffect {
    public short kind;        // effect type
    public short worldX;      // world X
    public short worldY;      // world Y
    public short width;       // width
    public short height;      // height
    public short lastFrame = -1; // last rendered frame
    public byte frameIndex;   // current frame
    public byte blendFlag;    // blend flag
    public short lifeTime = -1; // remaining repetitions, counted down when the animation wraps
    public int state;         // animation state
    public boolean active;    // is this effect active?

    /**
     * Update this effect for one frame
     * @param absolute if true, use absolute screen coords; if false, use camera-relative
     */
    public void update(boolean absolute) {
        // Inactive effects are neither advanced nor counted down.
        if (!active) return;

        // A new frame index restarts the animation state at 0.
        if (lastFrame != frameIndex) {
            lastFrame = frameIndex;
            state = 0;
        }

        // Camera-relative mode shifts by the camera and adds 8, placing the effect at the tile
        // centre.
        if (!absolute) {
            // Camera-relative rendering
            if (blendFlag == 1) {
                state = Resources.loader.drawFrame(worldX - Camera.cameraX + 8,
                        worldY - Camera.cameraY + 8, width, height, frameIndex, state, true);
            } else {
                state = Resources.loader.drawFrame(worldX - Camera.cameraX + 8,
                        worldY - Camera.cameraY + 8, width, height, frameIndex, state, false);
            }
        } else {
            // Absolute rendering
            if (blendFlag == 1) {
                state = Resources.loader.drawFrame(worldX, worldY, width, height, frameIndex, state, true);
            } else {
                state = Resources.loader.drawFrame(worldX, worldY, width, height, frameIndex, state, false);
            }
        }

        // State 0 after an advance marks a wrap, so each wrap uses up one repetition; a lifeTime
        // of 0 or -1 is never decremented.
        if (lifeTime > 0 && state == 0) {
            lifeTime--;
        }
    }
}
