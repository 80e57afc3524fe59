/**
 * Holds one unit's stats, state flags and slot ids as public fields that other code reads and
 * writes directly; nothing here checks them or keeps them consistent.
 */
public class UnitData {
    public short maxHp;
    public byte rank;
    public short hp;
    public boolean alive;
    public byte kind;
    public byte facing;
    public byte element;
    public short exp;
    public byte stance;
    public byte moveRange;
    public short attackPower;
    public byte defense;
    public short speed;
    public byte frame;
    public byte team;
    public byte status;
    public byte turnCount;
    public short skillPoints;
    public byte morale;
    public short[] slotIds;
    public short baseAttack;
    public short baseDefense;
    public boolean dead;
    public boolean selected;
    public boolean hidden;
    public byte tier;
    public short bonus;
    public short maxSp;
    public short minSp;
    public short range;
    public byte cooldown;
    public byte group;
    public short cost;
    public int experience;
    public byte priority;
    public boolean visible;
    public boolean locked;
    public boolean ready;
    public boolean done;

    public UnitData() {
        // Only slotIds is allocated, with three entries; every other field keeps Java's default of
        // zero, false or null.
        this.slotIds = new short[3];
    }
}
