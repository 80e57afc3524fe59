import javax.microedition.lcdui.Image;

/**
 * A party member. The statics hold the view position on the map and the party's shared values.
 */
public class Camera extends Combatant {
    public static int cameraX;
    public static int cameraY;
    public static int gold;
    public static byte saveMark;

    public short templateId;
    public short hairSprite;
    public short bodySprite;
    public short legSprite;
    public short armSprite;
    public byte aiType;
    /** Facing on the map (index into GameData.dirX/dirY) and the step frame. */
    public short face = 2;
    public byte faceVariant;
    public boolean recruited;
    public boolean recruitedFlag;
    /** Large picture shown in battle, loaded from /head. */
    public Image portrait;

    public byte weaponKind;
    public byte armorKind;
    public byte helmetKind;
    public byte accessoryKind;
    public short defaultWeapon;
    public short defaultArmor;
    public short defaultHelmet;
    public short defaultAccessory;
    public short weaponId;
    public short armorId;
    public short helmetId;
    public short accessoryId;
    public RecordData weaponItem;
    public RecordData armorItem;
    public RecordData helmetItem;
    public RecordData accessoryItem;
    /** Element and element strength given by the accessory. */
    public byte accessoryMode;
    public byte accessoryBonus;

    /**
     * Puts on the four pieces and adds their stats, the same pairing as GameView.equipItem, then
     * fills hp and sp.
     */
    public void equipFromItems(RecordData weapon, RecordData armor, RecordData helmet, RecordData accessory) {
        weaponItem = weapon;
        armorItem = armor;
        helmetItem = helmet;
        accessoryItem = accessory;
        // Every piece must be non-null: a null piece throws in the loop below, after the four item
        // fields are already set.
        RecordData[] pieces = {weapon, armor, helmet, accessory};
        for (int i = 0; i < pieces.length; i++) {
            // Stats are added, not set, so equipping again without taking the old pieces off
            // counts each piece twice.
            maxHp += pieces[i].hp;
            maxSp += pieces[i].attack;
            defense += pieces[i].defense;
            speed += pieces[i].speed;
            accuracy += pieces[i].accuracy;
            evasion += pieces[i].evasion;
            critRate += pieces[i].critRate;
            critDamage += pieces[i].critDamage;
        }
        accessoryMode = accessory.element;
        // The element is replaced but the bonus accumulates, so each call adds the accessory's
        // camp again.
        accessoryBonus += accessory.camp;
        recalcStats();
        hp = maxHp;
        sp = maxSp;
    }

    /**
     * Derives what the combat rules read from the shown stats: the accessory's element and
     * strength, the learned skill count for the level, and whether the member still stands.
     */
    public void recalcStats() {
        element = accessoryMode;
        skillLevel = accessoryBonus;
        skillRow = 0;
        // Rows must be sorted by unlock level: counting stops at the first row above the level.
        // With unlock levels 1, 5 and 9 at level 6, skillRow is 2. Unfilled rows hold 0 and always
        // count as learned.
        while (skillRow < skills.length && skills[skillRow][1] <= level) {
            skillRow++;
        }
        alive = hp > 0;
    }

    /**
     * Sets facing and step frame only; the map position is moved by GameState.step.
     */
    public void refresh(short face, byte faceVariant) {
        this.face = face;
        this.faceVariant = faceVariant;
    }
}
