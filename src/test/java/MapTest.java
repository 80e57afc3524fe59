/*
 * Drives the game through its headless host and checks map-level behaviour from the static state
 * the game leaves behind: a new game's party and first mission, walking and the camera that
 * follows it, saving on pause and loading from a slot, loading with a missing or placeholder
 * store, and the overlay that loads a battle and rebuilds the map afterwards. Every test but the
 * store test starts from Host.newGame, a canvas already on the map view in state 62, so each
 * expected value assumes that fresh start. Time moves only through tick calls and the key handlers
 * the tests invoke.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** J4 new game, J5 walk, J6 continue, J7 save on pause, J12 battle loading and the way back. */
public class MapTest {
    /**
     * Key codes passed to keyPressed for the four arrows and the select key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, RETURN = -5;

    @Test
    public void newGameReadsTheCharactersAndOpensTheMap() {
        GameCanvas canvas = Host.newGame();
        // The numbers expected for players[1] are the values of its character record as the new
        // game reads it.
        Camera second = GameView.players[1];
        assertEquals(1, second.level);
        assertEquals(80, second.maxMp);
        assertEquals(1, second.weaponKind);
        assertEquals(8, second.defaultHelmet);
        assertEquals(2, second.weaponItem.index);
        // maxHp 95 plus the armour's 15 and the hairpin's 5; hp filled to it.
        assertEquals(115, second.maxHp);
        assertEquals(115, second.hp);
        assertEquals(1, second.faceId);
        assertEquals(2, second.skillRow);
        // A current id replaces the default: the fifth wears the fire pendant, element 4 strength 2.
        Camera fifth = GameView.players[4];
        assertEquals(11, fifth.accessoryItem.index);
        assertEquals(4, fifth.element);
        assertEquals(2, fifth.skillLevel);
        assertEquals(110 + 20 * 2, fifth.expNext);
        assertEquals(50, GameView.players[0].expNext);
        assertEquals(0, GameView.partySlots[0]);
        assertTrue(GameView.players[0].recruited && GameView.players[0].recruitedFlag);
        assertFalse(GameView.players[1].recruited);
        assertTrue(Progress.unlocked[0] && Progress.seen[31]);
        assertEquals(-2, Progress.counters[7][3]);
        // Mission 0 starts the game: placed, taken, and registered in its group table.
        assertEquals(1, canvas.missionSet.missions[0].status);
        assertArrayEquals(new short[] {0}, canvas.missionSet.openMissionIds);
        // indexOf gives the row of mission id 0 in group table 0, and column 1 of that row is
        // expected to hold 0.
        assertEquals(0, GameState.tables[0].indexOf((short) 0));
        assertEquals(0, GameState.tables[0].rows[0][1]);
        // The map view at 27,27 with map 0 read and the hero drawn.
        assertEquals(0, canvas.missionSet.mode);
        assertEquals(27, canvas.missionSet.mapY);
        assertSame(GameView.players[0], GameState.hero);
        // The 40-tile width is what the camera's right limit in the walking test is built from.
        assertEquals(40, GameState.current.width);
        assertNotNull(AnimationSprite.tileImages[0]);
        assertNull(AnimationSprite.images[MapRenderer.tileSheet]);
        assertEquals(2, GameState.current.pieces.length);
        assertSame(GameState.current, GameState.current.npcGroup);
        assertNotNull(GameView.images[0]);
        assertTrue(Resources.loader.frames.containsKey(new Integer(0)));
        // Map 0 plays music category 1.
        assertTrue(GameView.soundEnabled);
        assertEquals(1, GameView.soundCategory);
        assertEquals(1, GameView.currentSound);
        assertNotNull(GameView.sounds[1]);
        // The frame is captured before the tick, so the check asserts only that the first paint of
        // the map view is not entirely zero pixels.
        int[] before = Host.pixels(Host.paint(canvas));
        canvas.tick();
        assertFalse(java.util.Arrays.equals(before, new int[before.length]));
    }

    @Test
    public void arrowsStepTheHeroAndTheViewFollowsInsideTheMap() {
        GameCanvas canvas = Host.newGame();
        GameState map = canvas.missionSet;
        Host.press(canvas, RIGHT);
        assertEquals(28, map.mapX);
        // The camera centres the hero: column 28 at 16 pixels is 448, plus 8 to the tile's middle
        // is 456, minus half the 320 width gives 296.
        assertEquals(28 * 16 + 8 - 160, Camera.cameraX);
        assertEquals(1, GameState.hero.face);
        Host.press(canvas, UP);
        Host.press(canvas, UP);
        assertEquals(25, map.mapY);
        // Centring on row 25 would give 25 * 16 + 8 - 120 = 288, but the expected 240 matches a
        // bottom edge at row 30 in a 240-high view, so the camera is held there.
        assertEquals(30 * 16 - 240, Camera.cameraY);
        // The view stops at the map's edges; the hero stops inside it.
        map.mapX = 39;
        Host.press(canvas, RIGHT);
        assertEquals(39, map.mapX);
        // Column 39 is the last of 40, so the step right is refused and the camera rests at its
        // right limit, 640 - 320 = 320.
        assertEquals(40 * 16 - 320, Camera.cameraX);
        map.mapY = 0;
        Host.press(canvas, UP);
        assertEquals(0, map.mapY);
        assertEquals(0, Camera.cameraY);
        // A tap steps one tile whatever the frame counter.
        for (int f = 0; f < 4; f++) {
            // Forcing frameCounter through 0 to 3 covers every phase of a four-frame cycle; each
            // tap still moves one column, 39 to 38, 37, 36, 35.
            canvas.frameCounter = f;
            Host.press(canvas, LEFT);
            assertEquals(38 - f, map.mapX);
        }
        // Held down, the hero keeps walking every fourth frame from the press until the key is
        // released.
        map.mapX = 10;
        canvas.keyPressed(LEFT);
        for (int i = 0; i < 9; i++) {
            canvas.tick();
        }
        // Nine ticks held from column 10 end at 7: a step on the first tick and on every fourth
        // tick after it, ticks 1, 5 and 9.
        assertEquals(7, map.mapX);
        canvas.keyReleased(LEFT);
        for (int i = 0; i < 8; i++) {
            canvas.tick();
        }
        // Eight ticks after release, two whole cycles, leave the hero where he stopped.
        assertEquals(7, map.mapX);
    }

    @Test
    public void pauseSavesTheGameAndContinueRestoresIt() {
        GameCanvas canvas = Host.newGame();
        // The inventory is emptied so the save holds just two rows: two potions in one stack and a
        // sword carrying the hero's worn weapon in its slot 1.
        GameView.inventory.removeAllElements();
        GameView.selectedSlot = 0;
        // One step left and one down from 27,27 put the hero at 26,28, the position the load must
        // restore.
        Host.press(canvas, LEFT);
        Host.press(canvas, DOWN);
        GameView.addItemById((short) 12);
        GameView.addItemById((short) 12);
        GameView.addItemById((short) 1);
        RecordData sword = (RecordData) GameView.inventory.lastElement();
        GameView.attachChild(sword, 1, GameView.players[0].weaponItem);
        GameView.players[2].level = 4;
        Camera.gold = 1234;
        // Each of these values differs from a fresh game, so finding it after the load shows it
        // went through the save.
        GameState.current.npcs[0].posX = 48;
        GameState.tables[1] = new KeyedTable();
        GameState.tables[1].putRow((short) 5, (short) 6, (byte) 7, (short) 8, (byte) 9, true);
        canvas.missionSet.missions[0].completed = 1;
        // saveTime is read back below as slot 0's time in the slot list.
        GameView.saveTime = 100000;
        GameAppBase app = canvas.app;
        // pauseApp is expected to stop the canvas thread, clear ready, mark slot 0 as saved and
        // release the playing sound.
        app.pauseApp();
        assertNull(canvas.thread);
        assertFalse(canvas.ready);
        assertEquals(1, GameView.saveSlotState[0]);
        assertNull(GameView.sounds[GameView.currentSound]);
        // Back from the pause: the prompt. A key in its first three frames waits; later it only
        // resumes play and music.
        canvas.keyPressed(RETURN);
        for (int i = 0; i < 3; i++) {
            canvas.tick();
        }
        assertFalse(canvas.ready);
        canvas.tick();
        assertTrue(canvas.ready);
        // pressedKey is cleared on resume, so the Return that dismissed the prompt does not reach
        // the map view.
        assertEquals(0, canvas.pressedKey);
        assertNotNull(GameView.sounds[1]);

        // From the title menu given by TitleTest.menu, right then Return opens the slot list,
        // state 3.
        GameCanvas next = TitleTest.menu();
        Host.press(next, RIGHT);
        Host.press(next, RETURN);
        assertEquals(3, next.gameScreen.screenId);
        assertEquals(1, GameView.saveSlotState[0]);
        assertEquals(100000, GameView.saveSlotTime[0]);
        assertEquals(0, GameView.saveSlotItem[0]);
        // Painting the slot list with a saved slot is checked only for not throwing.
        Host.paint(next);
        // An empty slot refuses Return.
        Host.press(next, DOWN);
        // Slot 1 is marked empty after the cursor moves onto it, so the refusal does not depend on
        // what the store holds.
        GameView.saveSlotState[1] = -1;
        Host.press(next, RETURN);
        assertEquals(3, next.gameScreen.screenId);
        Host.press(next, UP);
        Host.press(next, RETURN);
        // Loading ends on the map view in state 63, where a new game reaches 62.
        Host.tickUntil(next, next.missionSet, 63, 100);
        assertEquals(26, next.missionSet.mapX);
        assertEquals(28, next.missionSet.mapY);
        assertEquals(1234, Camera.gold);
        assertEquals(4, GameView.players[2].level);
        assertEquals(48, GameState.current.npcs[0].posX);
        // The npc's tile index follows its position: posX 48 is column 3 at 16 pixels a tile, and
        // row 27 of a 40-wide map adds 1080, giving 1083.
        assertEquals(3 + 27 * 40, GameState.current.npcs[0].index);
        assertEquals(2, GameView.inventory.size());
        assertEquals(2, ((RecordData) GameView.inventory.elementAt(0)).amount);
        RecordData loaded = (RecordData) GameView.inventory.elementAt(1);
        assertEquals(1, loaded.attachedCount);
        assertEquals(0, loaded.children[1].index);
        // The sword's 15 attack plus 8 from the wooden sword in its slot, rebuilt when the save is
        // read.
        assertEquals(15 + 8, loaded.attack);
        assertEquals(0, GameState.tables[1].indexOf((short) 5));
        assertEquals(9, GameState.tables[1].rows[0][4]);
        assertArrayEquals(new short[] {0}, next.missionSet.doneMissionIds);
        assertSame(GameView.players[0], GameState.hero);
    }

    @Test
    public void loadGameFailsWithoutAStoreAndOnAnUnsavedSlot() throws Exception {
        GameCanvas canvas = Host.start().gameCanvas;
        try {
            // The delete makes loadGame meet no store; the not-found exception is ignored because
            // a run may not have made the store yet.
            RecordStore.deleteRecordStore("RMS");
        } catch (RecordStoreNotFoundException e) {
        }
        assertFalse(canvas.gameScreen.loadGame(0));
        // The slot list makes the store with one-byte placeholders; such a slot holds no game.
        canvas.gameScreen.loadSlotInfo();
        assertFalse(canvas.gameScreen.loadGame(0));
    }

    @Test
    public void battleLoadsMonstersInOnePassAndLeavingRebuildsTheMap() {
        GameCanvas canvas = Host.newGame();
        // Monsters 0 and 2 share id 3, and the checks on both show each unit gets its record's
        // stats even when an id repeats.
        short[] ids = {3, 0, 3, 1};
        Monster[] monsters = new Monster[ids.length];
        for (int i = 0; i < ids.length; i++) {
            monsters[i] = new Monster();
            monsters[i].monsterId = ids[i];
        }
        canvas.menuScreen.units = monsters;
        canvas.menuScreen.sprites = new Camera[] {GameView.players[0]};
        // Clearing the background first makes its non-null value afterwards proof that the overlay
        // loaded it.
        BattleBackground.image = null;
        // enter takes the view being left and the view to open; the loop paints and ticks until
        // the overlay hands over, expected after eight ticks.
        canvas.overlay.enter(canvas.missionSet, canvas.menuScreen, (byte) 0);
        int steps = 0;
        while (GameCanvas.currentScreen == canvas.overlay) {
            Host.paint(canvas);
            canvas.tick();
            steps++;
        }
        assertEquals(8, steps);
        assertSame(canvas.menuScreen, GameCanvas.currentScreen);
        assertEquals(2, canvas.menuScreen.mode);
        assertEquals(5, monsters[0].level);
        assertEquals(150, monsters[2].maxHp);
        assertEquals(80, monsters[2].power);
        assertArrayEquals(new short[] {20, 10}, monsters[0].drops[2]);
        assertEquals(40, monsters[1].hp);
        assertEquals(80, monsters[1].hitChance);
        assertEquals(60, monsters[3].hp);
        assertArrayEquals(new short[] {16, 30}, monsters[3].drops[0]);
        assertEquals(1, monsters[3].typeId);
        assertNotNull(BattleBackground.image);
        int[] rgb = new int[1];
        BattleBackground.image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // The loaded background's top-left pixel, with alpha masked off.
        assertEquals(0x304020, rgb[0] & 0xffffff);
        assertNotNull(GameView.boxImages[7]);
        assertNotNull(GameView.players[0].portrait);
        assertNotNull(Monster.unknownHead);
        // Map tile 0 is released while the battle view is up.
        assertNull(AnimationSprite.tileImages[0]);
        Host.paint(canvas);
        // Return leaves the battle through the overlay again; after that one press map tile 0 is
        // back while tile 4 is still empty, and the overlay then reaches the map view in state 0.
        Host.press(canvas, RETURN);
        assertSame(canvas.overlay, GameCanvas.currentScreen);
        assertNotNull(AnimationSprite.tileImages[0]);
        assertNull(AnimationSprite.tileImages[4]);
        Host.tickUntil(canvas, canvas.missionSet, 0, 20);
    }
}
