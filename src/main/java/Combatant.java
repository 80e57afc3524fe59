/**
 * A fighter: a party member (Camera, side 0), a monster (Monster) or a figure on the map. Holds
 * the stats that CombatFormulas and the GameView panels read.
 */
public class Combatant {
    /** 0 for a party member, 1 for a monster. */
    public byte side;
    public short faceRow;
    public short faceId;
    /**
     * A fresh fighter starts at level 1 with no experience.
     */
    public byte level = 1;
    public int exp;
    public int expNext;
    public int hp;
    public int maxHp;
    public short sp;
    public short maxSp;
    public int mp;
    public int maxMp;
    public short attack;
    public short defense;
    public short magicAttack;
    public short magicDefense;
    public short agility;
    public short hitChance;
    public short speed;
    public short accuracy;
    public short evasion;
    public short critRate;
    public short critDamage;
    /** Element column of CombatFormulas' tables, and the strength of its class bonus. */
    public byte element;
    public byte skillLevel;
    public int attackBonus;
    public int defenseBonus;
    public boolean guarded;
    /**
     * Camera.recalcStats sets this from hp; CombatFormulas.rollAdvantage only counts members
     * marked alive.
     */
    public boolean alive = true;
    public boolean revivePending;
    /** Nine rows of skill group id and the level that unlocks it; skillRow of them are learned. */
    public short[][] skills = new short[9][2];
    /**
     * Set by Camera.recalcStats to the number of leading skill rows unlocked at the current level.
     */
    public byte skillRow;
    public short imageId;
    public short spriteId;
    /** Pixel position and tile index of a figure standing on the map. */
    public short posX;
    public short posY;
    /**
     * Tile under the figure, posX / 16 + posY / 16 * map width, set by MapRenderer.init.
     */
    public short index;
}
