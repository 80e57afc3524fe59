import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The map view (mode 0): the current map with the hero, who walks one tile a step with the arrow
 * keys while the view follows him. Also holds the missions and what the save keeps of the world.
 */
public class GameState extends GameView
{
    /** The party member walking the map and the one the equipment panels work on. */
    static Camera hero;
    static KeyedTable[] tables = new KeyedTable[4];
    static GameState mapState;
    static MapRenderer current = new MapRenderer();
    static GameState[] stateList;
    static int stateIndex;
    static int menuRow;
    static int equipSlot;
    static int unitSel;
    static int partyIndex;
    static int slotCursor;
    static int choiceRow;
    static int logTab;
    static int configRow;
    static int flavorMission;
    static int stageIndex;

    MissionData[] missions;
    /** Stages are the missions' stage pictures. */
    MissionData[] stages;
    /** The hero's tile. */
    short mapX;
    short mapY;
    /** Missions taken and not done, and those done, for the quest log. */
    short[] openMissionIds = new short[0];
    short[] doneMissionIds = new short[0];
    /**
     * Mission ids as Integers in the order taken; refreshLog keeps that order in both log lists.
     */
    Vector ownedIds = new Vector();
    Vector pendingIds = new Vector();
    int selectedId = -1;
    Dialog dialog = new Dialog();
    /** Map units by mission id; a unit is placed when its mission starts the game. */
    UnitData[] units = new UnitData[64];
    Vector pendingUnits = new Vector();
    Vector eventQueue = new Vector();
    int selectedUnit = -1;
    /** Direction held down (index into GameData.dirX/dirY), -1 when standing. */
    int walkDir = -1;
    /** Frames since the key was pressed; the hero steps on the press and every fourth frame. */
    int walkTicks;

    /** A page-by-page text box: its lines, and per page the speaker (1) and side (3). */
    static class Dialog
    {
        /**
         * One empty page to start, matched by one row of flags; lines and flags hold one entry per
         * page.
         */
        short[][][] lines = {new short[0][]};
        int lineIndex;
        short[][] flags = new short[1][4];
        Image portrait;
    }

    public GameState()
    {
        mode = 0;
        // The newest GameState becomes the map state and the only entry of stateList.
        mapState = this;
        stateList = new GameState[] {this};
        for (int i = 0; i < units.length; i++)
        {
            // Every slot gets a unit up front so placeUnit needs no null check; an id of 64 or
            // more throws.
            units[i] = new UnitData();
        }
    }

    public void setGame(GameCanvas gamecanvas)
    {
        game = gamecanvas;
        // Both names share one array, so a change made through either is seen through the other.
        // missions must be set before setGame.
        stages = missions;
        for (int i = 0; i < missions.length; i++)
        {
            // Each mission's description is the single paragraph in row 18 of frames at the
            // mission's index, so that row needs an entry per mission.
            missions[i].flavor = new short[][] {frames[18][i]};
        }
        hero = players[savedPlayerIndex];
        // Places the view before the first render rather than one update later.
        follow();
    }

    /** A new game puts the hero here; the map's figures are read again from its file. */
    public void setLocation(short x, short y)
    {
        mapX = x;
        mapY = y;
        // Clearing the figures makes the next MapRenderer.init read them from the map file instead
        // of keeping the old ones.
        current.npcs = null;
    }

    /** Puts the loaded game back on its map at the saved tile, before the figures are restored. */
    public void applySaved(short x, short y)
    {
        setLocation(x, y);
        // Must follow setLocation: init keeps existing figures, and only the cleared npcs makes it
        // read them from the file.
        current.init();
        hero = players[savedPlayerIndex];
        refreshLog();
    }

    public void setSelected(int id)
    {
        selectedId = id;
    }

    public void placeUnit(int id)
    {
        units[id].visible = true;
        addOwned(id);
    }

    /** Takes mission id once. */
    public void addOwned(int id)
    {
        // Integers compare by value, so a mission taken twice is listed once; its status and the
        // log are still set on every call.
        if (!ownedIds.contains(new Integer(id)))
        {
            ownedIds.addElement(new Integer(id));
        }
        missions[id].status = 1;
        refreshLog();
    }

    private void refreshLog()
    {
        // Counts the completed missions first so both arrays get their exact size. Owned 4, 7, 9
        // with 7 completed gives open {4, 9} and done {7}.
        int done = 0;
        for (int i = 0; i < ownedIds.size(); i++)
        {
            done += missions[((Integer) ownedIds.elementAt(i)).intValue()].completed != 0 ? 1 : 0;
        }
        openMissionIds = new short[ownedIds.size() - done];
        doneMissionIds = new short[done];
        for (int i = 0, open = 0, closed = 0; i < ownedIds.size(); i++)
        {
            short id = ((Integer) ownedIds.elementAt(i)).shortValue();
            if (missions[id].completed != 0)
            {
                doneMissionIds[closed++] = id;
            }
            else
            {
                openMissionIds[open++] = id;
            }
        }
    }

    /** Saves the running game into the selected slot; off the map nothing is written. */
    public void saveState()
    {
        // Nothing is written unless the map view is the current screen.
        if (GameCanvas.currentScreen == this)
        {
            loadSlotInfo();
            saveGame(selectedSlot);
        }
    }

    /** Stops walking (when stop is set) and sets the hero's step frame. */
    public void reset(byte frame, boolean stop)
    {
        hero.faceVariant = frame;
        if (stop)
        {
            walkDir = -1;
        }
    }

    public void render()
    {
        fillRectAt(0, 0, 0, 320, 240, 0);
        current.draw();
        // The hero is drawn centred on his tile: tile 3 with cameraX 0 puts his centre at x 56.
        Resources.loader.drawFrame(mapX * 16 + 8 - Camera.cameraX, mapY * 16 + 8 - Camera.cameraY, 320, 240, hero.spriteId, hero.face, false);
        drawHeader();
    }

    public void update()
    {
        // walkTicks is 0 right after a press, so the first update steps at once; then frames 4, 8,
        // 12 step.
        if (walkDir >= 0 && walkTicks++ % 4 == 0)
        {
            step(walkDir);
        }
        // Runs every frame, walking or not, so the view always matches the hero's tile.
        follow();
    }

    public void handleKey(int key)
    {
        // Keys -1, -4, -2, -3 give directions 0 to 3; any other key leaves walking as it is.
        int dir = key == -1 ? 0 : key == -4 ? 1 : key == -2 ? 2 : key == -3 ? 3 : -1;
        if (phase == 0 && dir >= 0)
        {
            walkDir = dir;
            walkTicks = 0;
        }
    }

    public void handleKeyRelease(int key)
    {
        // Any key release stops walking, including keys that never started it, and resets the step
        // frame to 0.
        reset((byte) 0, true);
    }

    /** One tile along GameData.dirX/dirY, kept inside the map. */
    private void step(int dir)
    {
        // The hero turns and the frame alternates between 0 and 1 even when the step is blocked.
        hero.refresh((short) dir, (byte) ((hero.faceVariant + 1) % 2));
        int x = mapX + GameData.dirX[dir];
        int y = mapY + GameData.dirY[dir];
        // A step off the map is dropped; the hero only turns.
        if (x >= 0 && y >= 0 && x < current.width && y < current.height)
        {
            mapX = (short) x;
            mapY = (short) y;
        }
    }

    /** Centres the view on the hero without showing past the map's edges. */
    private void follow()
    {
        // A 40-tile map (640 px) with the hero on tile 30 gives min(328, 320) = 320. A map
        // narrower than the 320 px view gives a negative limit and the view stays at 0.
        Camera.cameraX = Math.max(0, Math.min(mapX * 16 + 8 - 160, current.width * 16 - 320));
        Camera.cameraY = Math.max(0, Math.min(mapY * 16 + 8 - 120, current.height * 16 - 240));
    }

    public void onKey(byte prevState, byte newState)
    {
    }

    public void onTick(int i)
    {
    }

    public void onPointer(int i)
    {
    }

    /** Leaving the map releases the world UI images. */
    public void onShow()
    {
        // Only world UI image 0 is released.
        int[] ids = {0};
        unloadImages(images, ids);
    }
}
