import javax.microedition.lcdui.Image;

/**
 * A monster of a battle, filled from monster.bin by LoadingScene.readMonster.
 */
public class Monster extends Combatant {
    /** Head shown for a monster in battle, and the large portrait. */
    public static Image unknownHead;
    public static Image portrait;
    /** Gold and experience won by the last battle. */
    public static int goldReward;
    /**
     * Shared statics, overwritten by each battle rather than kept per monster.
     */
    public static int expReward;

    public short monsterId;
    public short typeId;
    public short effect;
    public byte kind;
    public byte rank;
    /** Experience the monster is worth. */
    public short power;
    public short money;
    public int spawnCount;
    public short[][] spawns;
    /** Three drops: item id and chance in percent. */
    public short[][] drops = new short[3][2];

    public Monster() {
        // Marks a monster; Combatant leaves side at 0, which is a party member.
        side = 1;
    }
}
