/**
 * Data record decoded from a shared static byte array.
 */
public class RecordData {
    /**
     * Set by load to the record position it read.
     */
    short index;
    byte type;
    byte subType;
    byte rangeType;
    byte rangeLevel;
    public byte level;
    public byte rarity;
    public short price;
    public byte category;
    public byte element;
    public byte camp;
    byte dropRate;
    short hp;
    short attack;
    short defense;
    short speed;
    short accuracy;
    short evasion;
    short critRate;
    short critDamage;
    short extra;
    byte skillCount;
    byte childCount;
    RecordData[] children;
    byte attachedCount;
    byte amount;

    /**
     * One packed table shared by all records; load reads record n from bytes n * recordSize
     * onward.
     */
    static byte[] data = null;
    /**
     * Must be at least 31, because load reads up to byte offset 30 of a record.
     */
    static short recordSize;

    /**
     * Load a record at given index from data array
     */
    public void load(short index) {
        this.index = index;
        readShort(index * recordSize);
        type = data[index * recordSize + 2];

        // Derives range fields from type; for example, type 9 gives rangeType 1 and rangeLevel 1,
        // and an unlisted type such as 5 gives 3 and 3.
        switch (type) {
            case 8: case 10: case 11:
                rangeType = 1; rangeLevel = 0;
                break;
            case 9:
                rangeType = 1; rangeLevel = 1;
                break;
            case 12:
                rangeType = 0; rangeLevel = 0;
                break;
            default:
                rangeType = 3; rangeLevel = 3;
                break;
        }

        subType = data[index * recordSize + 3];
        element = data[index * recordSize + 4];
        camp = data[index * recordSize + 5];
        dropRate = data[index * recordSize + 6];
        hp = readShort(index * recordSize + 7);
        attack = readShort(index * recordSize + 9);
        defense = readShort(index * recordSize + 11);
        speed = readShort(index * recordSize + 13);
        accuracy = readShort(index * recordSize + 15);
        evasion = readShort(index * recordSize + 17);
        critRate = readShort(index * recordSize + 19);
        critDamage = readShort(index * recordSize + 21);
        level = data[index * recordSize + 23];
        rarity = data[index * recordSize + 24];
        price = readShort(index * recordSize + 25);
        category = data[index * recordSize + 27];
        childCount = data[index * recordSize + 28];

        // Only allocates empty slots; when childCount is zero or negative, children keeps whatever
        // it held before.
        if (childCount > 0) {
            children = new RecordData[childCount];
        }

        extra = readShort(index * recordSize + 29);
        // Reset on every load, so a reused object starts with an amount of 1.
        amount = 1;
    }

    /**
     * Read a big-endian short from the data array at byte offset
     */
    private short readShort(int offset) {
        // The mask stops sign extension, so byte 0x80 reads as 128, not -128.
        short high = (short)(data[offset] & 0xFF);
        short low = (short)(data[offset + 1] & 0xFF);
        // Big-endian: bytes 0x01 and 0x2C give 256 + 44 = 300. The cast makes values of 0x8000 and
        // above negative.
        return (short)(low | (high << 8));
    }
}
