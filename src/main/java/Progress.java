/**
 * World flags of the running game, reset by a new game and kept in the save.
 */
public class Progress {
    /**
     * Fixed sizes: 32 flags of each kind, and eight rows of four counters.
     */
    static boolean[] unlocked = new boolean[32];
    static boolean[] seen = new boolean[32];
    static short[][] counters = new short[8][4];
}
