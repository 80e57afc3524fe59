/*
 * Checks single game rules against a freshly started game: stacking and removing inventory rows,
 * the filters that build item lists, equipping and the stats it moves, consumables, socketed gems,
 * the heal skill, animated map pieces, sprite effects and the one sound player. The @Before method
 * gives every test a new game with an emptied inventory, and records are loaded by id through
 * RecordData.load, so the expected numbers are those of the shipped item data.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** J13 inventory, J14 equip, J15 items, J16 gems, J17 heal skill, J20 map animation, J22 sound. */
public class RulesTest {
    GameCanvas canvas;
    /**
     * The map's current hero, which a new game sets to players[0].
     */
    Camera hero;

    @Before
    public void newGame() {
        canvas = Host.newGame();
        // Cleared after the new game so each test's expected rows start from an empty list.
        GameView.inventory.removeAllElements();
        hero = GameState.hero;
    }

    /**
     * A record for an item id that is not added to the inventory, used as the item to apply or as
     * a look-alike for comparisons.
     */
    static RecordData item(int index) {
        RecordData r = new RecordData();
        r.load((short) index);
        return r;
    }

    /**
     * Lists each row's index in order so a whole list is checked with one array assertion.
     */
    static int[] indices(Vector rows) {
        int[] out = new int[rows.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((RecordData) rows.elementAt(i)).index;
        }
        return out;
    }

    @Test
    public void inventoryStacksToNinetyNineAndKeepsEquipmentPiecesApart() {
        // 120 potions fill a single row that stops at 99; the other 21 are not kept in a second
        // row.
        for (int i = 0; i < 120; i++) {
            GameView.addItemById((short) 12);
        }
        // Two item-1 pieces take two rows, while item 0 added by id and again as a loaded record
        // shares one row.
        GameView.addItemById((short) 1);
        GameView.addItemById((short) 1);
        GameView.addItemById((short) 0);
        GameView.addItem(item(0));
        assertArrayEquals(new int[] {12, 1, 1, 0}, indices(GameView.inventory));
        RecordData potions = (RecordData) GameView.inventory.elementAt(0);
        assertEquals(99, potions.amount);
        // A player's default piece stacks like a potion.
        assertEquals(2, ((RecordData) GameView.inventory.elementAt(3)).amount);
        GameView.removeItemById((short) 12);
        assertEquals(98, potions.amount);
        RecordData second = (RecordData) GameView.inventory.elementAt(2);
        assertTrue(GameView.hasItem(second));
        // hasItem goes by the row object: item(1) is a new record with index 1 and is not found,
        // though two rows with index 1 are held.
        assertFalse(GameView.hasItem(item(1)));
        GameView.removeItem(second);
        assertFalse(GameView.hasItem(second));
        // Removing an id that is not held leaves the three rows untouched.
        GameView.removeItemById((short) 99);
        assertEquals(3, GameView.inventory.size());
    }

    @Test
    public void filtersListTheRightRowsInOrder() {
        // Each filter below lists rows in this inventory order, as 17, 20, 18 for range 0 shows.
        for (int id : new int[] {17, 1, 12, 20, 13, 0, 9, 16, 21, 15, 18, 6}) {
            GameView.addItemById((short) id);
        }
        // The hero wears his default sword: it alone heads the list, then fitting weapons that are
        // not a default.
        GameView.filterWeapons(0);
        assertSame(hero.weaponItem, GameView.filteredItems.elementAt(0));
        assertArrayEquals(new int[] {0, 1}, indices(GameView.filteredItems));
        GameView.filterWeapons(GameView.players.length + 1);
        assertArrayEquals(new int[] {1}, indices(GameView.filteredItems));
        GameView.filterWeapons(GameView.players.length + 2);
        assertArrayEquals(new int[] {1}, indices(GameView.filteredItems));
        GameView.filterWeapons(GameView.players.length + 3);
        assertEquals(0, GameView.filteredItems.size());
        GameView.filterArmors(GameView.players.length + 2);
        assertArrayEquals(new int[] {6}, indices(GameView.filteredItems));
        GameView.filterHelmets(2);
        assertArrayEquals(new int[] {7, 9}, indices(GameView.filteredItems));
        GameView.filterAccessories(GameView.players.length + 1);
        assertEquals(0, GameView.filteredItems.size());
        GameView.filterRange(0);
        assertArrayEquals(new int[] {17, 20, 18}, indices(GameView.filteredItems));
        GameView.filterRange(4);
        assertArrayEquals(new int[] {20}, indices(GameView.filteredItems));
        GameView.filterRange(5);
        assertEquals(0, GameView.filteredItems.size());
        GameView.filterKind12();
        assertArrayEquals(new int[] {16}, indices(GameView.filteredItems));
        GameView.filterKind17();
        assertArrayEquals(new int[] {21}, indices(GameView.filteredItems));
        GameView.filterKinds8to11();
        assertArrayEquals(new int[] {12, 13, 15}, indices(GameView.filteredItems));
        // The add helpers append to the list left by filterKinds8to11 instead of replacing it; of
        // the ids passed, only 1 and 19 are expected to join, and 19 is not in the inventory.
        GameView.addKind0to2(new short[] {1, 0});
        GameView.addKind3to4(new short[] {9, 5});
        GameView.addKind13to16(new short[] {19, 15});
        assertArrayEquals(new int[] {12, 13, 15, 1, 19}, indices(GameView.filteredItems));
    }

    @Test
    public void equipSwapsThePieceAndMovesStatsBothWays() {
        GameView.addItemById((short) 1);
        RecordData sword = (RecordData) GameView.inventory.elementAt(0);
        // The old sword is kept to check that equipping returns it to the inventory.
        RecordData old = hero.weaponItem;
        short defense = hero.defense;
        GameView.equipItem(sword);
        assertSame(sword, hero.weaponItem);
        assertEquals(1, hero.weaponId);
        assertFalse(GameView.hasItem(sword));
        assertTrue(GameView.hasItem(old));
        // Attack moves maxSp: 8 off for the wooden sword, 15 on for the iron one.
        assertEquals(15, hero.maxSp);
        assertEquals(8, hero.sp);
        assertEquals(defense, hero.defense);
        assertEquals(5 + 1, hero.critDamage + hero.speed);
        // A heavier armour raises maxHp; the old one back lowers it and clamps hp.
        GameView.addItemById((short) 6);
        GameView.equipItem((RecordData) GameView.inventory.lastElement());
        // Armour 6 is the last row; equipping it takes the old armour's 20 off and adds 40, so 135
        // becomes 155.
        assertEquals(135 - 20 + 40, hero.maxHp);
        hero.hp = 155;
        // The inventory is now the old sword then the old armour, so row 1 is the old armour; with
        // hp at 155, the maximum dropping back to 135 clamps it.
        GameView.equipItem((RecordData) GameView.inventory.elementAt(1));
        assertEquals(135, hero.maxHp);
        assertEquals(135, hero.hp);
        // The accessory brings its element and strength into the combat stats.
        GameView.addItemById((short) 11);
        GameView.equipItem((RecordData) GameView.inventory.lastElement());
        assertEquals(4, hero.accessoryMode);
        assertEquals(2, hero.accessoryBonus);
        assertEquals(4, hero.element);
        assertEquals(2, hero.skillLevel);
    }

    @Test
    public void itemsHealDrainRaiseAndMarkOneCountUsed() {
        Camera second = GameView.players[1];
        hero.hp = 100;
        second.hp = 10;
        Vector party = new Vector();
        party.addElement(hero);
        party.addElement(second);
        GameView.addItemById((short) 12);
        GameView.addItemById((short) 12);
        // One potion over two units: the hero's 100 plus 50 is capped at 135, the second goes from
        // 10 to 60, and only one potion of the two is spent.
        GameView.applyItemToUnits(party, item(12));
        assertEquals(135, hero.hp);
        assertEquals(60, second.hp);
        assertEquals(1, ((RecordData) GameView.inventory.elementAt(0)).amount);
        // Drain takes hp and sp, never below 0.
        Monster boar = new Monster();
        boar.hp = boar.maxHp = 15;
        boar.sp = 3;
        Vector one = new Vector();
        one.addElement(boar);
        GameView.applyItemToUnits(one, item(16));
        assertEquals(0, boar.hp);
        assertEquals(0, boar.sp);
        // A permanent raise lifts the maxima and stats, then restores by the same hp and sp.
        Vector self = new Vector();
        self.addElement(hero);
        hero.hp = 50;
        hero.sp = 0;
        // Item 14 raises maxHp by 10, 135 to 145, and maxSp by 5, 8 to 13, then adds the same 10
        // and 5 to hp and sp, 50 to 60 and 0 to 5.
        GameView.applyItemToUnits(self, item(14));
        assertEquals(145, hero.maxHp);
        assertEquals(13, hero.maxSp);
        assertEquals(60, hero.hp);
        assertEquals(5, hero.sp);
        assertEquals(6 + 7 + 1, hero.defense);
        assertFalse(hero.revivePending);
        // Item 15 only marks a revive as pending; hp stays at 60.
        GameView.applyItemToUnits(self, item(15));
        assertTrue(hero.revivePending);
        assertEquals(60, hero.hp);
    }

    @Test
    public void gemsAddTheirStatsWhileSocketedAndComeBackWhenDetached() {
        GameView.addItemById((short) 1);
        GameView.addItemById((short) 17);
        GameView.addItemById((short) 17);
        GameView.addItemById((short) 17);
        // The three gems stacked into one row of amount 3, row 1 after the sword.
        RecordData sword = (RecordData) GameView.inventory.elementAt(0);
        RecordData gems = (RecordData) GameView.inventory.elementAt(1);
        // Each socketed gem takes one from that row and adds 3 attack, so two of them turn 15 into
        // 21.
        GameView.attachChild(sword, 0, gems);
        GameView.attachChild(sword, 1, gems);
        assertEquals(2, sword.attachedCount);
        assertEquals(15 + 6, sword.attack);
        assertEquals(1, sword.element);
        assertEquals(2, sword.camp);
        assertEquals(1, gems.amount);
        // Full: a third gem is refused.
        GameView.attachChild(sword, 1, gems);
        assertEquals(21, sword.attack);
        assertEquals(1, gems.amount);
        // Detaching slot 0 takes its 3 attack back off, 21 to 18, while the gem still in slot 1
        // keeps element 1.
        GameView.detachChild(sword, 0);
        assertEquals(18, sword.attack);
        assertEquals(1, sword.element);
        // Attack is set to 1 so taking off the last gem's 3 would pass below zero; it is expected
        // to stop at 0.
        sword.attack = 1;
        GameView.detachChild(sword, 1);
        assertEquals(0, sword.attack);
        assertEquals(0, sword.element);
        assertEquals(0, sword.camp);
        assertNull(sword.children[1]);
        assertEquals(2, GameView.inventory.size());
        // The gems return to their own row, back to 3, so the inventory still holds two rows.
        assertEquals(3, gems.amount);
        // Detaching an empty slot changes nothing and attachedCount stays 0.
        GameView.detachChild(sword, 1);
        assertEquals(0, sword.attachedCount);
    }

    @Test
    public void healSkillHealsByItsHealRowsScaledByTheCasterAndChargesSp() {
        Camera caster = GameView.players[2];
        hero.hp = 100;
        caster.sp = 7;
        canvas.missionSet.useHealSkill(caster, hero, 0);
        // The hero's 100 plus the heal is capped at 135, and the cast takes 5 of the caster's 7
        // sp.
        assertEquals(135, hero.hp);
        assertEquals(2, caster.sp);
        // 40 plus ten times the caster's magic attack 12 at 90 to 110 percent.
        Monster one = new Monster();
        // maxHp 1000 keeps the cap out of the way so the range check sees the whole heal.
        one.maxHp = 1000;
        canvas.missionSet.useHealSkill(caster, one, 0);
        assertTrue(one.hp >= 40 + 108 && one.hp <= 40 + 132);
        // Group 2 heals by its two heal rows only, and the cost clamps sp at 0.
        Monster target = new Monster();
        target.maxHp = 1000;
        canvas.missionSet.useHealSkill(caster, target, 2);
        assertTrue(target.hp >= 2 * (20 + 108) && target.hp <= 2 * (20 + 132));
        assertEquals(0, caster.sp);
    }

    @Test
    public void mapAnimationDrawsRelativeToTheCameraAndWraps() {
        Image screen = Image.createImage(320, 240);
        GameView.graphics = screen.getGraphics();
        AnimationSprite piece = GameState.current.pieces[0];
        // cameraX 380 and cameraY 300 put the piece's drawn pixel at 108,108; each draw paints the
        // current frame and then advances it, gold then orange, wrapping after two frames.
        Camera.cameraX = 30 * 16 - 100;
        Camera.cameraY = 25 * 16 - 100;
        int[] rgb = new int[1];
        piece.draw();
        screen.getRGB(rgb, 0, 1, 108, 108, 1, 1);
        assertEquals(0xFFD700, rgb[0] & 0xffffff);
        assertEquals(1, piece.frame);
        piece.draw();
        screen.getRGB(rgb, 0, 1, 108, 108, 1, 1);
        assertEquals(0xFFA500, rgb[0] & 0xffffff);
        assertEquals(0, piece.frame);
        // Out of the view nothing is drawn.
        GameView.graphics.setColor(0);
        GameView.graphics.fillRect(0, 0, 320, 240);
        // With cameraX at 0 the piece is off screen, so the black-filled screen must read all zero
        // once alpha is masked.
        Camera.cameraX = 0;
        piece.draw();
        assertArrayEquals(new int[320 * 240], blackened(screen));
    }

    /**
     * Reads the whole screen and clears each pixel's alpha byte so it can be compared with a zero
     * array.
     */
    static int[] blackened(Image screen) {
        int[] rgb = new int[320 * 240];
        screen.getRGB(rgb, 0, 320, 0, 0, 320, 240);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    @Test
    public void effectsAdvanceFramesAndCountRepetitionsOnWrap() {
        GameView.graphics = Image.createImage(320, 240).getGraphics();
        SpriteEffect effect = new SpriteEffect();
        effect.frameIndex = 0;
        effect.lifeTime = 2;
        // While not active, update leaves state at 0.
        effect.update(false);
        assertEquals(0, effect.state);
        effect.active = true;
        int[] states = new int[8];
        for (int i = 0; i < 8; i++) {
            effect.update(false);
            states[i] = effect.state;
        }
        // Active, the state cycles 1, 2, 3, 0 over four updates, and each return to 0 takes one
        // off lifeTime, so two wraps bring 2 down to 0.
        assertArrayEquals(new int[] {1, 2, 3, 0, 1, 2, 3, 0}, states);
        assertEquals(0, effect.lifeTime);
        // update(true) with lifeTime already 0 keeps it at 0.
        effect.update(true);
        assertEquals(0, effect.lifeTime);
        effect.frameIndex = 10;
        effect.update(true);
        assertEquals(0, effect.state);
    }

    @Test
    public void oneSoundPlayerAtATimeClosedWhenReplacedOrHidden() {
        GameView.soundEnabled = true;
        // playSound takes the sound index and a loop count, kept as currentSound and soundLoops.
        canvas.missionSet.playSound(1, 2);
        assertNotNull(GameView.sounds[1]);
        assertEquals(1, GameView.currentSound);
        assertEquals(2, GameView.soundLoops);
        javax.microedition.media.Player first = GameView.sounds[1];
        canvas.missionSet.playSound(0, -1);
        assertNull(GameView.sounds[1]);
        // The replaced player is closed, 0 being Player.CLOSED in the MMAPI, and its slot is set
        // to null.
        assertEquals(0, first.getState());
        assertEquals(0, GameView.currentSound);
        canvas.missionSet.stopSounds();
        // stopSounds keeps the current player but leaves it out of Player.STARTED, 400.
        assertNotEquals(400, GameView.sounds[0].getState());
        // hideNotify is expected to release the current player.
        canvas.hideNotify();
        assertNull(GameView.sounds[0]);
        GameView.soundEnabled = false;
        // With sound disabled no player is created.
        canvas.missionSet.playSound(1, -1);
        assertNull(GameView.sounds[1]);
    }
}
