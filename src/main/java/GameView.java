/*
 * Holds the static state that every screen reads: the canvas, the Graphics, the loaded image sets,
 * the text slots, the five party members, the inventory Vector and the filtered list that item
 * menus show. Subclasses implement the abstract input, tick and render hooks and get drawing
 * helpers, inventory and equipment operations, save and load through the record store, and MIDI
 * playback. The filter methods rebuild filteredItems from inventory and players. The list drawers
 * then render that Vector using the cursor fields listScroll and listOffset, which moveCursor
 * updates. saveGame and loadGame write and read one record per slot in the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

abstract class GameView
{

    /**
     * Canvas shared by every view. The helpers read frameCounter, flashWhite, missionSet and
     * menuScreen from it.
     */
    static GameCanvas game;
    /**
     * Target of every draw helper. drawClippedImage narrows the clip and leaves it set. The other
     * helpers reset the clip to the full screen before drawing.
     */
    static Graphics graphics;
    /**
     * Renderer for sprite strings and wrapped text blocks. setTextLine also uses it to wrap text
     * and count lines.
     */
    static TextLoader sprites;
    /**
     * Cleared by switchState whenever the screen changes.
     */
    static boolean redrawPending;
    static boolean ready;
    /**
     * Number of the current screen. Many draw helpers choose a layout by testing it together with
     * mode.
     */
    byte screenId;
    byte subScreen;
    /**
     * Advanced by drawScrollFrames on each call. It sets how many lines that reveal shows and
     * which line is coloured.
     */
    int frameCounter;
    /**
     * drawFlash shows red on screen 6 in mode 0 only when this value is even.
     */
    int flashCounter;
    /**
     * Image sets filled by loadImages and emptied by unloadImages. Index N of a set holds file
     * N.png from that set's folder.
     */
    static Image[] images;
    static Image[] iconImages;
    static Image[] bannerImages;
    static Image[] panelImages;
    static Image[] boxImages;
    static Image[] titleImages;
    /**
     * Sprite strings indexed as [set][entry]. Set 4 is read by item index, set 2 by skill index,
     * sets 0 and 1 by faceId, set 11 by mission id, and sets 13 and 14 as menu labels.
     */
    static short[][][] frames;
    /**
     * Parallel arrays indexed by text slot: wrapped lines, line count and flags. allocTextArrays
     * sizes all three together, and setTextLine fills one slot of each.
     */
    static short[][][] textLines;
    static int[] textLengths;
    static int[] textFlags;
    /**
     * Fade step. drawFadeOut and drawFadeIn use values 0 to 5 to size the black bands.
     */
    int transitionTicks;
    /**
     * Play time in ticks. saveGame copies it into the slot being written, and loadGame restores
     * it.
     */
    static long saveTime;
    /**
     * When false, playSound returns at once without touching any player.
     */
    public static boolean soundEnabled;
    static byte pendingTrack = -1;
    static byte soundCategory;
    public byte mode;
    /**
     * Indexed by frameCounter / 4 % 4, so bobbing arrows move -1, 0, +1, 0 pixels. The offset
     * changes every four frames and the full cycle takes 16 frames.
     */
    public byte[] bobOffsets = {
        -1, 0, 1, 0
    };
    /**
     * Summary of each of the three save slots: the saved character's level (-1 marks an empty
     * slot), play time, character index and a mission index. loadSlotInfo fills these from the
     * store, and saveGame refreshes the slot it writes.
     */
    public static byte[] saveSlotState = new byte[3];
    public static long[] saveSlotTime = new long[3];
    public static short[] saveSlotPlayer = new short[3];
    public static short[] saveSlotItem = new short[3];
    /**
     * Slot highlighted in drawSlotPanel, from 0 to 2. It also picks which slot's mission sprite is
     * shown.
     */
    public static byte selectedSlot;
    /**
     * Absolute index of the highlighted row in the current list. The list drawers subtract
     * listOffset to find the visible row to highlight.
     */
    public short listScroll;
    /**
     * Index of the first visible row. moveCursor keeps the cursor inside the window that starts
     * here.
     */
    public short listOffset;
    /**
     * Selected tab of the eight-icon strip. drawItemVector also reads it as the equipment slot (0
     * to 3) when counting worn party gear.
     */
    public byte subTab;
    public short lastX;
    public short lastY;
    public byte lastMode;
    /**
     * One Player per sound index, created on first use by loadSound. currentSound is the index
     * playSound last prepared, or -1 when there is none.
     */
    public static Player[] sounds = new Player[GameData.soundCount];
    public static int currentSound = -1;
    /**
     * Loop count passed to the most recent playSound call.
     */
    public static int soundLoops = 0;
    /**
     * The five party characters. The inventory, filter and save code read every entry, so all five
     * must be non-null before those methods run.
     */
    public static Camera[] players = new Camera[5];
    /**
     * Indexes into players for the active party. Only the first partySize entries are read by the
     * filters and markers, but saveGame writes all three.
     */
    public static short[] partySlots = new short[3];
    public static int partySize;
    /**
     * Saved and restored as a single byte.
     */
    public static int partyFlag;
    /**
     * Index into players of the character whose level heads a save slot and whose face is written
     * to it.
     */
    public static short savedPlayerIndex;
    /**
     * Item whose details and child slots the panels show. Some panels check it for null before
     * drawing, and drawCharSlots accepts null.
     */
    public static RecordData selectedItem;
    /**
     * Owned items as RecordData, one entry per stack. Equipment that is not some player's default
     * gear gets one entry per piece.
     */
    public static Vector inventory = new Vector();
    /**
     * List that the item menus draw. Each filter method clears and refills it, while the addKind
     * methods only append.
     */
    public static Vector filteredItems = new Vector();
    /**
     * Scratch enumerator and item shared by all the inventory methods. Each method resets them and
     * sets currentItem back to null before it returns. None of these methods may therefore run
     * from inside another one's loop.
     */
    public static Enumeration inventoryEnum;
    public static RecordData currentItem;
    public static RecordData tempItem;
    /**
     * Item whose child under GameState.slotCursor drawSkillPanel shows on its slot screens.
     */
    public static RecordData previewItem;
    public byte phase = 0;
    public int tabIndex = -1;
    /**
     * List geometry set by setListLayout: the number of visible rows and the offsets that centre
     * the list in its area.
     */
    int rowCount;
    int listX;
    int listY;

    public GameView()
    {

    }

    public abstract void setGame(GameCanvas gamecanvas);

    public abstract void render();

    /**
     * Hook that switchState runs before it stores the new screen, so screenId still holds the old
     * screen during the call.
     */
    public abstract void onKey(byte prevState, byte newState);

    /**
     * Returns null instead of throwing when the image can't be read, so a missing file leaves its
     * slot empty.
     */
    public static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch(IOException ioexception)
        {
            return null;
        }
    }

    /**
     * Sets the listed slots to null so the images can be reclaimed, and skips negative ids. A
     * later loadImages call reloads cleared slots, because it fills only null ones.
     */
    public void unloadImages(Image set[], int ids[])
    {
        for(int i = 0; i < ids.length; i++)
        {
            if(ids[i] >= 0)
            {
                set[ids[i]] = null;
            }
        }
    }

    /**
     * Loads "/folder/N.png" for each index N in ids. Negative entries are skipped and slots
     * already filled are not reloaded.
     */
    public void loadImages(Image set[], int ids[], String folder)
    {
        for(int i = 0; i < ids.length; i++)
        {
            if(ids[i] >= 0 && set[ids[i]] == null)
            {
                set[ids[i]] = loadImage((new StringBuffer()).append("/").append(folder).append("/").append(ids[i]).append(".png").toString());
            }
        }
    }

    public abstract void onTick(int i);

    public abstract void onPointer(int i);

    public abstract void update();

    public abstract void onShow();

    public abstract void handleKey(int key);

    public abstract void handleKeyRelease(int key);

    /**
     * Closes black bands from the top and bottom edges, 20 px more on each of the six fade ticks.
     */
    public void drawFadeOut()
    {
        // Tick 0 gives 20-pixel bands and tick 5 gives 120, where the two bands meet at the middle
        // of the 240-pixel screen. Example: tick 2 gives h = 60, covering rows 0 to 59 and 180 to
        // 239.
        int h = 20 * (transitionTicks + 1);
        fillRectAt(0, 0, 0, 320, h, 0);
        fillRectAt(0, 0, 240 - h, 320, h, 0);
    }

    /**
     * Opens the bands again: the reverse of drawFadeOut over the same six ticks.
     */
    public void drawFadeIn()
    {
        // Tick 0 gives h = 120, a fully black screen, and tick 5 gives 20, so the bands shrink as
        // transitionTicks rises. Example: tick 2 gives 20 * 4 = 80.
        int h = 20 * (6 - transitionTicks);
        fillRectAt(0, 0, 0, 320, h, 0);
        fillRectAt(0, 0, 240 - h, 320, h, 0);
    }

    /**
     * Runs the subclass onKey hook first, then stores the new screen and clears redrawPending. In
     * mode 0, entering screen 0 also clears the mission selection by passing -1 to setSelected.
     */
    public void switchState(byte prevState, byte newState)
    {
        onKey(prevState, newState);
        screenId = newState;
        redrawPending = false;
        if(mode == 0 && newState == 0)
        {
            game.missionSet.setSelected(-1);
        }
    }

    /**
     * Moves a list cursor and scrolls listOffset in place. i is the key code, j the item count, k
     * the number of visible rows and word0 the cursor; the new cursor is returned. Codes -4 and -2
     * move to the next item and -3 and -1 to the previous one. Any other code, or an empty list (j
     * of 0), returns word0 unchanged.
     */
    public short moveCursor(int i, int j, int k, short word0)
    {
        switch(i)
        {
        case -4: 
        case -2: 
            if(j > 0)
            {
                // Moving forward wraps from the last item to 0. Example with 10 items and 6 rows:
                // cursor 4 at offset 0 becomes 5. Since 5 - 0 > 4 and 0 < 4, the offset scrolls to
                // 1.
                word0 = (short)((word0 + 1) % j);
                if(word0 == j - 1)
                {
                    // Landing on the last item shows the final page, at offset j - k, or at 0 when
                    // every item fits. Example: 10 items in 6 rows give offset 4.
                    listOffset = (short)(j - k);
                    if(j < k)
                    {
                        listOffset = 0;
                    }
                } else
                if(word0 == 0)
                {
                    listOffset = 0;
                } else
                if(word0 - listOffset > (k - 2) && listOffset < j - k)
                {
                    // Scrolls once the cursor passes the second-to-last visible row, which keeps
                    // one row visible below it. The offset never goes past the final page at j -
                    // k.
                    listOffset++;
                }
            }
            break;

        case -3: 
        case -1: 
            if(j > 0)
            {
                // Adding j - 1 before the modulo avoids a negative remainder, so moving back from
                // 0 wraps to the last item. Example: j 10 and cursor 0 give (0 + 9) % 10 = 9.
                word0 = (short)((word0 + j - 1) % j);
                if(word0 == 0)
                {
                    listOffset = 0;
                } else
                if(word0 == j - 1)
                {
                    listOffset = (short)(j - k);
                    if(j < k)
                    {
                        listOffset = 0;
                    }
                } else
                if(word0 == (k < 3 ? listOffset - 1 : listOffset) && listOffset > 0)
                {
                    // Scrolls back when the cursor reaches the top visible row, or the row above
                    // it when fewer than three rows show, unless the list is already at the top.
                    // Example: at offset 3, a cursor moving from 4 to 3 makes the offset 2.
                    listOffset--;
                }
            }
            break;
        }
        return word0;
    }

    /**
     * Adds one of item itemId. A matching entry gains one count (capped at 99) when it is a
     * non-equipment item or a player's default gear. Any other equipment piece always gets its own
     * entry, because each piece carries its own stats and children.
     */
    public static void addItemById(short itemId)
    {
        // Stays true while a new entry is needed. Only a match that is allowed to stack clears it.
        boolean flag = true;
        if(inventory.size() != 0)
        {
            for(inventoryEnum = inventory.elements(); inventoryEnum.hasMoreElements();)
            {
                currentItem = (RecordData)inventoryEnum.nextElement();
                // Only the first entry with the same index is examined. The loop ends after that
                // entry whether or not it stacks.
                if(itemId != currentItem.index)
                {
                    continue;
                }
                boolean flag1 = true;
                // Types 0 to 7 are the equipment kinds that the filters group as weapons (0 to 2),
                // armor (3 and 4), helmets (5 and 6) and accessories (7). This check reads all
                // five players.
                if(currentItem.type == 0 || currentItem.type == 1 || currentItem.type == 2 || currentItem.type == 3 || currentItem.type == 4 || currentItem.type == 5 || currentItem.type == 6 || currentItem.type == 7)
                {
                    for(int j = 0; j < players.length; j++)
                    {
                        if(currentItem.index != players[j].defaultWeapon && currentItem.index != players[j].defaultArmor && currentItem.index != players[j].defaultHelmet && currentItem.index != players[j].defaultAccessory)
                        {
                            continue;
                        }
                        flag1 = false;
                        break;
                    }

                } else
                {
                    flag1 = false;
                }
                if(!flag1)
                {
                    flag = false;
                    // A stack already at 99 stays at 99. Because flag has been cleared, no new
                    // entry is made either, so the added unit is not kept.
                    if(currentItem.amount < 99)
                    {
                        currentItem.amount++;
                    }
                }
                break;
            }

            if(flag)
            {
                // A new RecordData is filled by load(itemId) and appended at the end of the
                // inventory.
                currentItem = new RecordData();
                currentItem.load(itemId);
                inventory.addElement(currentItem);
            }
        } else
        {
            // An empty inventory skips the search and appends the new entry directly.
            currentItem = new RecordData();
            currentItem.load(itemId);
            inventory.addElement(currentItem);
        }
        currentItem = null;
    }

    /**
     * Applies the same stacking rule as addItemById to an existing object, testing the incoming
     * item's index and type. When the item stacks, only the stored entry's count rises by one,
     * whatever amount the incoming object carries. When it can't stack, the object itself is
     * appended with its own stats and children. equipItem and detachChild use this method to
     * return pieces to the inventory.
     */
    public static void addItem(RecordData recorddata)
    {
        boolean flag = true;
        if(inventory.size() != 0)
        {
            for(inventoryEnum = inventory.elements(); inventoryEnum.hasMoreElements();)
            {
                currentItem = (RecordData)inventoryEnum.nextElement();
                if(recorddata.index != currentItem.index)
                {
                    continue;
                }
                boolean flag1 = true;
                if(recorddata.type == 0 || recorddata.type == 1 || recorddata.type == 2 || recorddata.type == 3 || recorddata.type == 4 || recorddata.type == 5 || recorddata.type == 6 || recorddata.type == 7)
                {
                    for(int j = 0; j < players.length; j++)
                    {
                        if(recorddata.index != players[j].defaultWeapon && recorddata.index != players[j].defaultArmor && recorddata.index != players[j].defaultHelmet && recorddata.index != players[j].defaultAccessory)
                        {
                            continue;
                        }
                        flag1 = false;
                        break;
                    }

                } else
                {
                    flag1 = false;
                }
                if(!flag1)
                {
                    flag = false;
                    if(currentItem.amount < 99)
                    {
                        currentItem.amount++;
                    }
                }
                break;
            }

            if(flag)
            {
                inventory.addElement(recorddata);
            }
        } else
        {
            inventory.addElement(recorddata);
        }
        currentItem = null;
    }

    /**
     * Takes one of item itemId from the first entry with that index: the count drops, or the entry
     * goes when it held one. Unknown ids are ignored.
     */
    public static void removeItemById(short itemId)
    {
        for(inventoryEnum = inventory.elements(); inventoryEnum.hasMoreElements();)
        {
            currentItem = (RecordData)inventoryEnum.nextElement();
            if(itemId != currentItem.index)
            {
                continue;
            }
            if(currentItem.amount > 1)
            {
                currentItem.amount--;
            } else
            {
                inventory.removeElement(currentItem);
            }
            break;
        }

        currentItem = null;
    }

    /**
     * Works like removeItemById but matches by object identity. Among several separate pieces with
     * the same index, only the given one loses a count or is removed. A removal from the Vector
     * during enumeration is followed at once by break, so the enumerator is not used afterwards.
     */
    public static void removeItem(RecordData recorddata)
    {
        for(inventoryEnum = inventory.elements(); inventoryEnum.hasMoreElements();)
        {
            currentItem = (RecordData)inventoryEnum.nextElement();
            if(recorddata != currentItem)
            {
                continue;
            }
            if(currentItem.amount > 1)
            {
                currentItem.amount--;
            } else
            {
                inventory.removeElement(currentItem);
            }
            break;
        }

        currentItem = null;
    }

    /**
     * True only when this exact object is in the inventory. An equal but distinct RecordData does
     * not count. currentItem is cleared on both exits.
     */
    public static boolean hasItem(RecordData recorddata)
    {
        for(inventoryEnum = inventory.elements(); inventoryEnum.hasMoreElements();)
        {
            currentItem = (RecordData)inventoryEnum.nextElement();
            if(recorddata == currentItem)
            {
                currentItem = null;
                return true;
            }
        }

        currentItem = null;
        return false;
    }

    /**
     * Rebuilds filteredItems with weapons for the menu chosen by i, where players.length is 5. i
     * from 0 to 4 lists one player's choices, and 5 lists the weapons the party wears followed by
     * the free ones. 6 lists only the free ones, 7 lists weapons with an empty child slot, and 8
     * lists weapons holding at least one child. Larger i values leave the list empty.
     */
    public static void filterWeapons(int i)
    {
        if(!filteredItems.isEmpty())
        {
            filteredItems.removeAllElements();
        }
        // The enumerator walks inventory, not filteredItems, so the rows added before the loop
        // below are not visited again.
        inventoryEnum = inventory.elements();
        if(i < players.length)
        {
            // For one player, the list starts with the default weapon (only when another weapon is
            // worn) and then the worn weapon, so the worn piece lands at row 0 or row 1.
            // drawItemVector's equip marker relies on this order.
            if(players[i] != null && players[i].weaponItem != null)
            {
                if(players[i].weaponId != players[i].defaultWeapon)
                {
                    // A freshly loaded copy stands for the default weapon, which the inventory
                    // rows below exclude by index.
                    currentItem = new RecordData();
                    currentItem.load(players[i].defaultWeapon);
                    filteredItems.addElement(currentItem);
                }
                filteredItems.addElement(players[i].weaponItem);
            }
        } else
        if(i == players.length)
        {
            // Only the first partySize slots count, and a member wearing the default weapon adds
            // nothing. drawPartyMarker can therefore mark exactly the first rows as worn.
            for(int j = 0; j < partySize; j++)
            {
                if(players[partySlots[j]] != null && players[partySlots[j]].weaponId != players[partySlots[j]].defaultWeapon)
                {
                    filteredItems.addElement(players[partySlots[j]].weaponItem);
                }
            }

        }
        while(inventoryEnum.hasMoreElements())
        {
            currentItem = (RecordData)inventoryEnum.nextElement();
            if(i < players.length)
            {
                // A player's list keeps only inventory pieces of that player's own weaponKind. It
                // drops the default weapon, which the rows above already supply.
                if(currentItem.type == players[i].weaponKind && currentItem.index != players[i].defaultWeapon)
                {
                    filteredItems.addElement(currentItem);
                }
                continue;
            }
            // i of 5 and i of 6 share this branch, which keeps free weapons of types 0 to 2 that
            // are no player's default weapon. All five players are read here.
            if(i <= players.length + 1)
            {
                if(!(currentItem.type == 0 || currentItem.type == 1 || currentItem.type == 2))
                {
                    continue;
                }
                boolean flag = false;
                for(int k = 0; k < players.length; k++)
                {
                    if(currentItem.index != players[k].defaultWeapon)
                    {
                        continue;
                    }
                    flag = true;
                    break;
                }

                if(!flag)
                {
                    filteredItems.addElement(currentItem);
                }
                continue;
            }
            if(i == players.length + 2)
            {
                // attachChild raises attachedCount up to childCount, so this keeps weapons with
                // room left.
                if((currentItem.type != 0 && currentItem.type != 1 && currentItem.type != 2) || currentItem.childCount <= 0 || currentItem.attachedCount >= currentItem.childCount)
                {
                    continue;
                }
                filteredItems.addElement(currentItem);
                continue;
            }
            // Weapons holding at least one child, listed as candidates for detachChild.
            if(i == players.length + 3 && (currentItem.type == 0 || currentItem.type == 1 || currentItem.type == 2) && currentItem.attachedCount > 0)
            {
                filteredItems.addElement(currentItem);
            }
        }

        currentItem = null;
    }

    /**
     * Armor version of filterWeapons, with types 3 and 4 and the same index meaning and row order.
     */
    public static void filterArmors(int i)
    {
        if(!filteredItems.isEmpty())
        {
            filteredItems.removeAllElements();
        }
        inventoryEnum = inventory.elements();
        if(i < players.length)
        {
            if(players[i] != null && players[i].armorItem != null)
            {
                if(players[i].armorId != players[i].defaultArmor)
                {
                    currentItem = new RecordData();
                    currentItem.load(players[i].defaultArmor);
                    filteredItems.addElement(currentItem);
                }
                filteredItems.addElement(players[i].armorItem);
            }
        } else
        if(i == players.length)
        {
            for(int j = 0; j < partySize; j++)
            {
                if(players[partySlots[j]] != null && players[partySlots[j]].armorId != players[partySlots[j]].defaultArmor)
                {
                    filteredItems.addElement(players[partySlots[j]].armorItem);
                }
            }

        }
        while(inventoryEnum.hasMoreElements())
        {
            currentItem = (RecordData)inventoryEnum.nextElement();
            if(i < players.length)
            {
                if(currentItem.type == players[i].armorKind && currentItem.index != players[i].defaultArmor)
                {
                    filteredItems.addElement(currentItem);
                }
                continue;
            }
            if(i <= players.length + 1)
            {
                if(currentItem.type != 3 && currentItem.type != 4)
                {
                    continue;
                }
                boolean flag = false;
                for(int k = 0; k < players.length; k++)
                {
                    if(currentItem.index != players[k].defaultArmor)
                    {
                        continue;
                    }
                    flag = true;
                    break;
                }

                if(!flag)
                {
                    filteredItems.addElement(currentItem);
                }
                continue;
            }
            if(i == players.length + 2)
            {
                if((currentItem.type != 3 && currentItem.type != 4) || currentItem.childCount <= 0 || currentItem.attachedCount >= currentItem.childCount)
                {
                    continue;
                }
                filteredItems.addElement(currentItem);
                continue;
            }
            if(i == players.length + 3 && (currentItem.type == 3 || currentItem.type == 4) && currentItem.attachedCount > 0)
            {
                filteredItems.addElement(currentItem);
            }
        }

        currentItem = null;
    }

    /**
     * Helmet version of filterWeapons, with types 5 and 6 and the same index meaning and row order.
     */
    public static void filterHelmets(int i)
    {
        if(!filteredItems.isEmpty())
        {
            filteredItems.removeAllElements();
        }
        inventoryEnum = inventory.elements();
        if(i < players.length)
        {
            if(players[i] != null && players[i].helmetItem != null)
            {
                if(players[i].helmetId != players[i].defaultHelmet)
                {
                    currentItem = new RecordData();
                    currentItem.load(players[i].defaultHelmet);
                    filteredItems.addElement(currentItem);
                }
                filteredItems.addElement(players[i].helmetItem);
            }
        } else
        if(i == players.length)
        {
            for(int j = 0; j < partySize; j++)
            {
                if(players[partySlots[j]] != null && players[partySlots[j]].helmetId != players[partySlots[j]].defaultHelmet)
                {
                    filteredItems.addElement(players[partySlots[j]].helmetItem);
                }
            }

        }
        while(inventoryEnum.hasMoreElements())
        {
            currentItem = (RecordData)inventoryEnum.nextElement();
            if(i < players.length)
            {
                if(currentItem.type == players[i].helmetKind && currentItem.index != players[i].defaultHelmet)
                {
                    filteredItems.addElement(currentItem);
                }
                continue;
            }
            if(i <= players.length + 1)
            {
                if(currentItem.type != 5 && currentItem.type != 6)
                {
                    continue;
                }
                boolean flag = false;
                for(int k = 0; k < players.length; k++)
                {
                    if(currentItem.index != players[k].defaultHelmet)
                    {
                        continue;
                    }
                    flag = true;
                    break;
                }

                if(!flag)
                {
                    filteredItems.addElement(currentItem);
                }
                continue;
            }
            if(i == players.length + 2)
            {
                if((currentItem.type != 5 && currentItem.type != 6) || currentItem.childCount <= 0 || currentItem.attachedCount >= currentItem.childCount)
                {
                    continue;
                }
                filteredItems.addElement(currentItem);
                continue;
            }
            if(i == players.length + 3 && (currentItem.type == 5 || currentItem.type == 6) && currentItem.attachedCount > 0)
            {
                filteredItems.addElement(currentItem);
            }
        }

        currentItem = null;
    }

    /**
     * Accessory version of filterWeapons, with type 7 and the same index meaning and row order.
     */
    public static void filterAccessories(int i)
    {
        if(!filteredItems.isEmpty())
        {
            filteredItems.removeAllElements();
        }
        inventoryEnum = inventory.elements();
        if(i < players.length)
        {
            if(players[i] != null && players[i].accessoryItem != null)
            {
                if(players[i].accessoryId != players[i].defaultAccessory)
                {
                    currentItem = new RecordData();
                    currentItem.load(players[i].defaultAccessory);
                    filteredItems.addElement(currentItem);
                }
                filteredItems.addElement(players[i].accessoryItem);
            }
        } else
        if(i == players.length)
        {
            for(int j = 0; j < partySize; j++)
            {
                if(players[partySlots[j]] != null && players[partySlots[j]].accessoryId != players[partySlots[j]].defaultAccessory)
                {
                    filteredItems.addElement(players[partySlots[j]].accessoryItem);
                }
            }

        }
        while(inventoryEnum.hasMoreElements())
        {
            currentItem = (RecordData)inventoryEnum.nextElement();
            if(i < players.length)
            {
                if(currentItem.type == players[i].accessoryKind && currentItem.index != players[i].defaultAccessory)
                {
                    filteredItems.addElement(currentItem);
                }
                continue;
            }
            if(i <= players.length + 1)
            {
                if(currentItem.type != 7)
                {
                    continue;
                }
                boolean flag = false;
                for(int k = 0; k < players.length; k++)
                {
                    if(currentItem.index != players[k].defaultAccessory)
                    {
                        continue;
                    }
                    flag = true;
                    break;
                }

                if(!flag)
                {
                    filteredItems.addElement(currentItem);
                }
                continue;
            }
            if(i == players.length + 2)
            {
                if(currentItem.type == 7 && currentItem.childCount > 0 && currentItem.attachedCount < currentItem.childCount)
                {
                    filteredItems.addElement(currentItem);
                }
                continue;
            }
            if(i == players.length + 3 && currentItem.type == 7 && currentItem.attachedCount > 0)
            {
                filteredItems.addElement(currentItem);
            }
        }

        currentItem = null;
    }

    /**
     * Fills filteredItems with items of types 13 to 16, in inventory order. i of 0 keeps all four
     * types, and i from 1 to 4 keeps only type 12 + i, so i of 3 keeps type 15. Other values of i
     * leave the list empty.
     */
    public static void filterRange(int i)
    {
        if(!filteredItems.isEmpty())
        {
            filteredItems.removeAllElements();
        }
        for(int j = 0; j < inventory.size(); j++)
        {
            currentItem = (RecordData)inventory.elementAt(j);
            switch(i)
            {
            case 0:
                if(currentItem.type == 13 || currentItem.type == 14 || currentItem.type == 15 || currentItem.type == 16)
                {
                    filteredItems.addElement(currentItem);
                }
                break;

            case 1:
                if(currentItem.type == 13)
                {
                    filteredItems.addElement(currentItem);
                }
                break;

            case 2:
                if(currentItem.type == 14)
                {
                    filteredItems.addElement(currentItem);
                }
                break;

            case 3:
                if(currentItem.type == 15)
                {
                    filteredItems.addElement(currentItem);
                }
                break;

            case 4:
                if(currentItem.type == 16)
                {
                    filteredItems.addElement(currentItem);
                }
                break;

            default:
                break;
            }
        }

        currentItem = null;
    }

    /**
     * Clears filteredItems and keeps only type 12 items, in inventory order. applyItemToUnits
     * treats this type as one that lowers hp and sp instead of raising them.
     */
    public static void filterKind12()
    {
        if(!filteredItems.isEmpty())
        {
            filteredItems.removeAllElements();
        }
        for(int i = 0; i < inventory.size(); i++)
        {
            currentItem = (RecordData)inventory.elementAt(i);
            switch(currentItem.type)
            {
            case 12:
                filteredItems.addElement(currentItem);
                break;

            default:
                break;
            }
        }

        currentItem = null;
    }

    /**
     * Clears filteredItems and keeps only type 17 items, in inventory order.
     */
    public static void filterKind17()
    {
        if(!filteredItems.isEmpty())
        {
            filteredItems.removeAllElements();
        }
        for(int i = 0; i < inventory.size(); i++)
        {
            currentItem = (RecordData)inventory.elementAt(i);
            switch(currentItem.type)
            {
            case 17:
                filteredItems.addElement(currentItem);
                break;

            default:
                break;
            }
        }

        currentItem = null;
    }

    /**
     * Clears filteredItems and keeps types 8 to 11, in inventory order. applyItemToUnits gives
     * types 10 and 11 their extra effects.
     */
    public static void filterKinds8to11()
    {
        if(!filteredItems.isEmpty())
        {
            filteredItems.removeAllElements();
        }
        for(int i = 0; i < inventory.size(); i++)
        {
            currentItem = (RecordData)inventory.elementAt(i);
            switch(currentItem.type)
            {
            case 8:
            case 9:
            case 10:
            case 11:
                filteredItems.addElement(currentItem);
                break;

            default:
                break;
            }
        }

        currentItem = null;
    }

    /**
     * aword0 holds an item index at [0] and that item's type at [1]. A matching type appends a
     * freshly loaded copy to filteredItems without clearing it, so a caller can build one list
     * from several pairs. The other addKind methods work the same way with their own type ranges.
     */
    public static void addKind0to2(short aword0[])
    {
        if(aword0[1] == 0 || aword0[1] == 1 || aword0[1] == 2)
        {
            currentItem = new RecordData();
            currentItem.load(aword0[0]);
            filteredItems.addElement(currentItem);
        }
        currentItem = null;
    }

    public static void addKind3to4(short aword0[])
    {
        if(aword0[1] == 3 || aword0[1] == 4)
        {
            currentItem = new RecordData();
            currentItem.load(aword0[0]);
            filteredItems.addElement(currentItem);
        }
        currentItem = null;
    }

    public static void addKind5to6(short aword0[])
    {
        if(aword0[1] == 5 || aword0[1] == 6)
        {
            currentItem = new RecordData();
            currentItem.load(aword0[0]);
            filteredItems.addElement(currentItem);
        }
        currentItem = null;
    }

    public static void addKind7(short aword0[])
    {
        if(aword0[1] == 7)
        {
            currentItem = new RecordData();
            currentItem.load(aword0[0]);
            filteredItems.addElement(currentItem);
        }
        currentItem = null;
    }

    public static void addKind8to11(short aword0[])
    {
        if(aword0[1] == 8 || aword0[1] == 9 || aword0[1] == 10 || aword0[1] == 11)
        {
            currentItem = new RecordData();
            currentItem.load(aword0[0]);
            filteredItems.addElement(currentItem);
        }
        currentItem = null;
    }

    public static void addKind13to16(short aword0[])
    {
        if(aword0[1] == 13 || aword0[1] == 14 || aword0[1] == 15 || aword0[1] == 16)
        {
            currentItem = new RecordData();
            currentItem.load(aword0[0]);
            filteredItems.addElement(currentItem);
        }
        currentItem = null;
    }

    public static void addKind12(short aword0[])
    {
        if(aword0[1] == 12)
        {
            currentItem = new RecordData();
            currentItem.load(aword0[0]);
            filteredItems.addElement(currentItem);
        }
        currentItem = null;
    }

    /**
     * Moves an inventory piece onto GameState.hero. The slot is the first of weapon, armor, helmet
     * and accessory whose kind equals the item's type. The replaced piece goes back to the
     * inventory and its bonuses come off before the new ones go on. recalcStats then runs, and hp
     * and sp are clamped into their new ranges.
     */
    public static void equipItem(RecordData recorddata)
    {
        RecordData recorddata1 = null;
        if(recorddata.type == GameState.hero.weaponKind)
        {
            recorddata1 = GameState.hero.weaponItem;
            GameState.hero.weaponItem = recorddata;
            GameState.hero.weaponId = recorddata.index;
        } else
        if(recorddata.type == GameState.hero.armorKind)
        {
            recorddata1 = GameState.hero.armorItem;
            GameState.hero.armorItem = recorddata;
            GameState.hero.armorId = recorddata.index;
        } else
        if(recorddata.type == GameState.hero.helmetKind)
        {
            recorddata1 = GameState.hero.helmetItem;
            GameState.hero.helmetItem = recorddata;
            GameState.hero.helmetId = recorddata.index;
        } else
        if(recorddata.type == GameState.hero.accessoryKind)
        {
            recorddata1 = GameState.hero.accessoryItem;
            GameState.hero.accessoryItem = recorddata;
            GameState.hero.accessoryId = recorddata.index;
        }
        if(recorddata1 != null)
        {
            // the previously equipped item goes back into the inventory
            addItem(recorddata1);
            // Bonuses are undone field by field: the item's hp comes off maxHp, its attack comes
            // off maxSp, and the six other stats follow.
            GameState.hero.maxHp -= recorddata1.hp;
            GameState.hero.maxSp -= recorddata1.attack;
            GameState.hero.defense -= recorddata1.defense;
            GameState.hero.speed -= recorddata1.speed;
            GameState.hero.accuracy -= recorddata1.accuracy;
            GameState.hero.evasion -= recorddata1.evasion;
            GameState.hero.critRate -= recorddata1.critRate;
            GameState.hero.critDamage -= recorddata1.critDamage;
            // An accessory also sets accessoryMode from its element and adds its camp to
            // accessoryBonus. Taking one off therefore zeroes the mode and removes its camp.
            if(recorddata1.type == 7)
            {
                GameState.hero.accessoryMode = 0;
                GameState.hero.accessoryBonus -= recorddata1.camp;
            }
        }
        // Takes one count of the new piece out of the inventory, or removes its entry.
        removeItem(recorddata);
        GameState.hero.maxHp += recorddata.hp;
        GameState.hero.maxSp += recorddata.attack;
        GameState.hero.defense += recorddata.defense;
        GameState.hero.speed += recorddata.speed;
        GameState.hero.accuracy += recorddata.accuracy;
        GameState.hero.evasion += recorddata.evasion;
        GameState.hero.critRate += recorddata.critRate;
        GameState.hero.critDamage += recorddata.critDamage;
        if(recorddata.type == 7)
        {
            GameState.hero.accessoryMode = recorddata.element;
            GameState.hero.accessoryBonus += recorddata.camp;
        }
        GameState.hero.recalcStats();
        // Clamping after recalcStats keeps hp within the new maximum. Example: hp 120 with maxHp
        // falling from 150 to 100 leaves hp at 100. When maxHp rises instead, hp stays at 120.
        GameState.hero.hp = Math.max(0, Math.min(GameState.hero.hp, GameState.hero.maxHp));
        GameState.hero.sp = (short)Math.max(0, Math.min(GameState.hero.sp, GameState.hero.maxSp));
    }

    /**
     * Uses an item on every combatant in vector. Only one count is removed by index at the end,
     * however many units were affected, and an empty vector still uses one. Type 11 marks each
     * unit for revival and type 10 raises maximums and stats for good. Every type then changes
     * current hp and sp by the item's hp and attack, clamped to the range 0 to max.
     */
    public static void applyItemToUnits(Vector vector, RecordData recorddata)
    {
        for(int i = 0; i < vector.size(); i++)
        {
            Combatant combatant = (Combatant)vector.elementAt(i);
            if(recorddata.type == 11)
            {
                combatant.revivePending = true;
            }
            if(recorddata.type == 10)
            {
                if(recorddata.hp != 0)
                {
                    // Type 10 raises maxHp here and hp by the same amount below. Example: 20 hp on
                    // a unit at 90 of 100 gives 110 of 120.
                    combatant.maxHp += recorddata.hp;
                }
                if(recorddata.attack != 0)
                {
                    combatant.maxSp += recorddata.attack;
                }
                if(recorddata.defense != 0)
                {
                    combatant.defense += recorddata.defense;
                }
                if(recorddata.speed != 0)
                {
                    combatant.speed += recorddata.speed;
                }
                if(recorddata.accuracy != 0)
                {
                    combatant.accuracy += recorddata.accuracy;
                }
                if(recorddata.evasion != 0)
                {
                    combatant.evasion += recorddata.evasion;
                }
                if(recorddata.critRate != 0)
                {
                    combatant.critRate += recorddata.critRate;
                }
                if(recorddata.critDamage != 0)
                {
                    combatant.critDamage += recorddata.critDamage;
                }
                // Side 0 units are party members (Camera), whose derived stats are recalculated
                // after the raise.
                if(combatant.side == 0)
                {
                    ((Camera)combatant).recalcStats();
                }
            }
            // type 12 items drain instead of restore
            combatant.hp += (recorddata.type == 12 ? -recorddata.hp : recorddata.hp);
            combatant.sp += (recorddata.type == 12 ? -recorddata.attack : recorddata.attack);
            // Example: a type 12 item with hp 30 used on a unit at 20 hp gives -10, which is
            // clamped to 0.
            combatant.hp = Math.max(0, Math.min(combatant.hp, combatant.maxHp));
            combatant.sp = (short)Math.max(0, Math.min(combatant.sp, combatant.maxSp));
        }

        removeItemById(recorddata.index);
    }

    /**
     * Attaches a fresh copy of recorddata1 into child slot i of recorddata and adds its stats. It
     * consumes one count of recorddata1 from the inventory. A full item (attachedCount ==
     * childCount) is left unchanged.
     */
    public static void attachChild(RecordData recorddata, int i, RecordData recorddata1)
    {
        if(recorddata.attachedCount < recorddata.childCount)
        {
            recorddata.attachedCount++;
            RecordData recorddata2 = new RecordData();
            recorddata2.load(recorddata1.index);
            recorddata.children[i] = recorddata2;
            recorddata.hp += recorddata.children[i].hp;
            recorddata.attack += recorddata.children[i].attack;
            recorddata.defense += recorddata.children[i].defense;
            recorddata.speed += recorddata.children[i].speed;
            recorddata.accuracy += recorddata.children[i].accuracy;
            recorddata.evasion += recorddata.children[i].evasion;
            recorddata.critRate += recorddata.children[i].critRate;
            recorddata.critDamage += recorddata.children[i].critDamage;
            // The element of the last attached child replaces the item's element, while camp and
            // the numeric stats add up.
            recorddata.element = recorddata.children[i].element;
            recorddata.camp += recorddata.children[i].camp;
            // The slot holds a new copy, so the count taken from the inventory belongs to
            // recorddata1 itself, matched by identity.
            removeItem(recorddata1);
        }
    }

    /**
     * Reverses attachChild for slot i, which must hold a child. Each stat drops by the child's
     * amount but not below 0. Example: hp 5 with a child giving 8 ends at 0. The child object goes
     * back to the inventory through addItem, and the slot becomes null. Nothing happens when
     * attachedCount is 0.
     */
    public static void detachChild(RecordData recorddata, int i)
    {
        if(recorddata.attachedCount > 0)
        {
            recorddata.attachedCount--;
            recorddata.hp = (short)Math.max(0, recorddata.hp - recorddata.children[i].hp);
            recorddata.attack = (short)Math.max(0, recorddata.attack - recorddata.children[i].attack);
            recorddata.defense = (short)Math.max(0, recorddata.defense - recorddata.children[i].defense);
            recorddata.speed = (short)Math.max(0, recorddata.speed - recorddata.children[i].speed);
            recorddata.accuracy = (short)Math.max(0, recorddata.accuracy - recorddata.children[i].accuracy);
            recorddata.evasion = (short)Math.max(0, recorddata.evasion - recorddata.children[i].evasion);
            recorddata.critRate = (short)Math.max(0, recorddata.critRate - recorddata.children[i].critRate);
            recorddata.critDamage = (short)Math.max(0, recorddata.critDamage - recorddata.children[i].critDamage);
            if(recorddata.attachedCount == 0)
            {
                // The element returns to 0 only when the last child leaves. While children remain,
                // it keeps its current value.
                recorddata.element = 0;
            }
            recorddata.camp = (byte)Math.max(0, recorddata.camp - recorddata.children[i].camp);
            addItem(recorddata.children[i]);
            recorddata.children[i] = null;
        }
    }

    /**
     * Sums the heal from each of the skill's first rank levels whose object has type 1, using
     * calcHealAmount with the caster and that level's value. The target's hp rises by the sum,
     * capped at maxHp. The caster then pays the skill's price from sp, floored at 0.
     */
    public void useHealSkill(Combatant combatant, Combatant combatant1, int i)
    {
        int j = 0;
        for(int k = 0; k < GameData.entities[i].rank; k++)
        {
            if(GameData.objects[GameData.entities[i].levels[k][0]].type == 1)
            {
                j += CombatFormulas.calcHealAmount(combatant, GameData.entities[i].levels[k][1]);
            }
        }

        combatant1.hp = Math.min(combatant1.maxHp, combatant1.hp + j);
        combatant.sp = (short)Math.max(0, combatant.sp - GameData.entities[i].price);
    }

    /**
     * Draws the width by height sub-rectangle at (srcX, srcY) of an image strip at (x, y), using a
     * clip. The clip stays set afterwards, which is why the helpers below reset it to the full 320
     * by 240 screen first.
     */
    public static void drawClippedImage(Image image, int x, int y, int width, int height, int srcX, int srcY)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 0);
    }

    /**
     * Anchor 0 is the top-left. Any other anchor centres the text on x.
     */
    public static void drawText(String text, int color, Font font, int x, int y, int anchor)
    {
        // Resets the clip that drawClippedImage may have narrowed, so the whole string can show.
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(color);
        graphics.setFont(font);
        if(anchor == 0)
        {
            graphics.drawString(text, x, y, 0);
        } else
        {
            graphics.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Centres the text block in slot vertically in a box of the given height. For example, height
     * 38 with 2 lines of 16 px draws at y + (38 - 32) / 2 + 2 = y + 5. With anchor 0 it starts at
     * x; otherwise it is centred on the box.
     */
    public static void drawTextBlock(int x, int y, int width, int height, int slot, int anchor, int style, int size, int color)
    {
        sprites.drawTextBlock(textLines[slot], textLengths[slot], textFlags[slot], anchor == 0 ? x : x + width / 2, y + (height - (textLines[slot].length > 1 ? textLengths[slot] : 1) * 16) / 2 + 2, anchor, style, size, color);
    }

    public static void fillRoundedRect(int color, int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(color);
        graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    /**
     * With anchor != 0, x is the centre x instead of the left edge.
     */
    public static void fillRectAt(int color, int x, int y, int width, int height, int anchor)
    {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(color);
        if(anchor == 0)
        {
            graphics.fillRect(x, y, width, height);
        } else
        {
            // Example: x 160 and width 100 fill columns 110 to 209.
            graphics.fillRect(x - width / 2, y, width, height);
        }
    }

    /**
     * Draws a 58-pixel bar. The empty track comes from row 9 of iconImages[0], then the filled
     * part from row 3 * k (hp 0, sp 3, mp 6), cut to 58 * current / max pixels. Example: hp 30 of
     * 120 fills 58 * 30 / 120 = 14 pixels. The maximum is a divisor, so it must be nonzero.
     */
    public void drawStatBar(int i, int j, Combatant combatant, int k)
    {
        drawClippedImage(iconImages[0], i, j, 58, 3, 0, 9);
        switch(k)
        {
        case 0:
            drawClippedImage(iconImages[0], i, j, 58 * combatant.hp / combatant.maxHp, 3, 0, 3 * k);
            break;

        case 1:
            drawClippedImage(iconImages[0], i, j, 58 * combatant.sp / combatant.maxSp, 3, 0, 3 * k);
            break;

        case 2:
            drawClippedImage(iconImages[0], i, j, 58 * combatant.mp / combatant.maxMp, 3, 0, 3 * k);
            break;
        }
    }

    /**
     * Draws current and maximum on either side of the 7-pixel separator at x. drawNumberLeft ends
     * the current value at x and drawNumberRight starts the maximum at x + 7. Example: hp 85 of
     * 120 reads 85, separator, 120. k chooses hp (0), sp (1) or mp (2).
     */
    public void drawStatValues(int i, int j, Combatant combatant, int k)
    {
        drawClippedImage(iconImages[5], i, j, 7, 7, 0, 0);
        switch(k)
        {
        case 0:
            drawNumberLeft(combatant.hp, i, j, 0, iconImages[19]);
            drawNumberRight(combatant.maxHp, i + 7, j, 0, iconImages[19]);
            break;

        case 1:
            drawNumberLeft(combatant.sp, i, j, 0, iconImages[19]);
            drawNumberRight(combatant.maxSp, i + 7, j, 0, iconImages[19]);
            break;

        case 2:
            drawNumberLeft(combatant.mp, i, j, 0, iconImages[19]);
            drawNumberRight(combatant.maxMp, i + 7, j, 0, iconImages[19]);
            break;
        }
    }

    /**
     * Uses the same layout for an item's attached and total child slots. Only k of 0 draws the
     * numbers.
     */
    public void drawItemCounts(int i, int j, RecordData recorddata, int k)
    {
        drawClippedImage(iconImages[5], i, j, 7, 7, 0, 0);
        switch(k)
        {
        case 0:
            drawNumberLeft(recorddata.attachedCount, i, j, 0, iconImages[19]);
            drawNumberRight(recorddata.childCount, i + 7, j, 0, iconImages[19]);
            break;
        }
    }

    /**
     * Builds a bevelled frame from six nested rectangles, each inset further than the last. It
     * then pastes 10 by 11 corner pieces from iconImages[8]: the left half at the left corners and
     * the right half at the right ones. Top and bottom corners use the same source row.
     */
    public void drawPanel(int i, int j, int k, int l)
    {
        fillRectAt(4654848, i, j + 3, k, l - 6, 0);
        fillRectAt(7947841, i + 2, j + 4, k - 4, l - 8, 0);
        fillRectAt(11632506, i + 4, j + 6, k - 8, l - 12, 0);
        fillRectAt(4654848, i + 5, j + 7, k - 10, l - 14, 0);
        fillRectAt(1333136, i + 6, j + 8, k - 12, l - 16, 0);
        fillRectAt(1333136, i + 8, j + 10, k - 16, l - 20, 0);
        drawClippedImage(iconImages[8], i, j, 10, 11, 0, 0);
        drawClippedImage(iconImages[8], (i + k) - 10, j, 10, 11, 10, 0);
        drawClippedImage(iconImages[8], i, (j + l) - 11, 10, 11, 0, 0);
        drawClippedImage(iconImages[8], (i + k) - 10, (j + l) - 11, 10, 11, 10, 0);
    }

    /**
     * Draws a one-line message in a full-width 36-pixel panel centred on the 240-pixel screen (102
     * + 18 = 120), with the text centred at x 160. On screens 42, 49, 25 and 26 in mode 0, it adds
     * left and right arrows at the edges.
     */
    public void drawBannerSprite(short aword0[])
    {
        drawPanel(0, 102, 320, 36);
        sprites.drawSprite(aword0, 160, 114, 2, 1, 1, 16309248);
        if(mode == 0 && (screenId == 42 || screenId == 49 || screenId == 25 || screenId == 26))
        {
            drawArrow(0, 114, (byte)0);
            drawArrow(308, 114, (byte)1);
        }
    }

    /**
     * Centres a panel of n 16-pixel rows plus 20 pixels of padding. Example: 3 rows give a
     * 68-pixel panel at y (240 - 48 - 20) / 2 = 86, with rows at y 98, 114 and 130.
     */
    public void drawSpriteRows(short aword0[][])
    {
        drawPanel(0, (240 - aword0.length * 16 - 20) / 2, 320, aword0.length * 16 + 20);
        for(int i = 0; i < aword0.length; i++)
        {
            sprites.drawSprite(aword0[i], 160, (240 - aword0.length * 16) / 2 + 2 + i * 16, 2, 1, 1, 16309248);
        }

    }

    /**
     * Draws the 12-pixel gold icon and writes Camera.gold starting 15 pixels to its right.
     */
    public void drawCornerIcon(int i, int j)
    {
        drawClippedImage(iconImages[17], i, j, 12, 12, 0, 0);
        drawNumberRight(Camera.gold, i + 15, j + 5, 0, iconImages[19]);
    }

    /**
     * Draws the combatant's sprite string from set 0 for side 0 and from set 1 for every other
     * side, indexed by faceId.
     */
    public void drawPortrait(int i, int j, Combatant combatant)
    {
        if(combatant.side == 0)
        {
            sprites.drawSprite(frames[0][combatant.faceId], i, j, 0, 1, 0, 16750080);
        } else
        {
            sprites.drawSprite(frames[1][combatant.faceId], i, j, 0, 1, 0, 16750080);
        }
    }

    /**
     * With flag false, draws the 50 by 20 cell of iconImages[1] at row faceRow. With flag true,
     * draws a full 86 by 130 portrait: the party member's own image, or the shared
     * Monster.portrait for other sides.
     */
    public void drawFace(int i, int j, Combatant combatant, boolean flag)
    {
        if(!flag)
        {
            drawClippedImage(iconImages[1], i, j, 50, 20, 0, 20 * combatant.faceRow);
        } else
        if(combatant.side == 0)
        {
            graphics.setClip(0, 0, 320, 240);
            // Mirrored, so party portraits face the other way from the monster portrait.
            graphics.drawRegion(((Camera)combatant).portrait, 0, 0, 86, 130, Sprite.TRANS_MIRROR, i, j, 0);
        } else
        {
            drawClippedImage(Monster.portrait, i, j, 86, 130, 0, 0);
        }
    }

    /**
     * Draws a k by l background cell, centres an optional k1 by l1 overlay inside it, and writes
     * the sprite k2 pixels to the right. The sprite is shifted by (byte0 - l) / 2 so that text of
     * height byte0 lines up with the cell. Example from the list rows: a 17 by 16 cell with an 11
     * by 10 overlay puts the overlay at (+3, +3), and byte0 of 12 moves the text 2 pixels down.
     */
    public void drawIconRow(int i, int j, Image image, int k, int l, int i1, int j1, Image image1, int k1, int l1, int i2, 
            int j2, short aword0[], byte byte0, int k2)
    {
        drawClippedImage(image, i, j, k, l, i1, j1);
        if(image1 != null)
        {
            drawClippedImage(image1, i + (k - k1) / 2, j + (l - l1) / 2, k1, l1, i2, j2);
        }
        sprites.drawSprite(aword0, i + k + k2, j - (byte0 - l) / 2, 0, -1, 0, 16578048);
    }

    /**
     * Fits a list of the given height and row height into a window of width windowWidth and list
     * width listWidth. For example, height 111 and rowHeight 16 give 6 rows and listY = (111 % 16)
     * / 2 = 7. listX is 0 when the list is wider than the window.
     */
    public void setListLayout(int windowWidth, int height, int listWidth, int rowHeight)
    {
        rowCount = height / rowHeight;
        listX = (windowWidth - listWidth) / 2 < 0 ? 0 : (windowWidth - listWidth) / 2;
        listY = height % rowHeight / 2;
    }

    /**
     * Wraps the text to width and stores it in the given slot together with the line count from
     * countLines(height); the flags start at 0. allocTextArrays must have created the slot first.
     */
    public void setTextLine(short text[], int width, int height, int slot)
    {
        textLines[slot] = sprites.wrapText(text, width);
        textLengths[slot] = sprites.countLines(height);
        textFlags[slot] = 0;
    }

    /**
     * Replaces all text slots with count empty ones, discarding earlier text.
     */
    public void allocTextArrays(int count)
    {
        textLines = new short[count][][];
        textLengths = new int[count];
        textFlags = new int[count];
    }

    /**
     * Draws k two-line rows of 32 pixels, starting at text slot i1, and highlights the row for
     * slot l. Text is centred at listX + 78, the middle of a 156-pixel row. Unlike the 16-pixel
     * lists, this loop does not stop at rowCount.
     */
    public void drawTextRows(int i, int j, int k, int l, int i1, short aword0[][])
    {
        for(int j1 = 0; j1 < k; j1++)
        {
            if(j1 == l - i1)
            {
                fillRectAt(4468247, i + listX, j + listY + j1 * 2 * 16, 156, 32, 0);
                sprites.drawTextBlock(textLines[j1 + i1], textLengths[j1 + i1], textFlags[j1 + i1], i + listX + 78, j + listY + j1 * 2 * 16 + (32 - (textLines[j1 + i1].length > 1 ? textLengths[j1 + i1] : 1) * 16) / 2 + 2, 2, -1, 0, 16578048);
                // The pointer sits 7 pixels left of the list and shifts by one pixel: frameCounter
                // / 3 % 2 alternates between 0 and 1 every three frames.
                drawClippedImage(iconImages[11], i - 7 - game.frameCounter / 3 % 2, j + listY + j1 * 2 * 16 + 10, 16, 12, 0, 0);
            } else
            {
                sprites.drawTextBlock(textLines[j1 + i1], textLengths[j1 + i1], textFlags[j1 + i1], i + listX + 78, j + listY + j1 * 2 * 16 + (32 - (textLines[j1 + i1].length > 1 ? textLengths[j1 + i1] : 1) * 16) / 2 + 2, 2, -1, 0, 16578048);
            }
        }

    }

    /**
     * Draws 16-pixel item rows starting at arecorddata[i1], highlights the row for index l, and
     * shows each item's amount after the separator. It stops after rowCount rows, so setListLayout
     * must run first.
     */
    public void drawItemArray(int i, int j, int k, int l, int i1, RecordData arecorddata[])
    {
        for(int j1 = 0; j1 < k; j1++)
        {
            if(j1 == l - i1)
            {
                fillRectAt(4468247, i + listX, j + listY + j1 * 16, 156, 16, 0);
            }
            sprites.drawSprite(frames[4][arecorddata[j1 + i1].index], i + listX + 10, j + listY + j1 * 16 + 2, 0, -1, 0, 16578048);
            drawClippedImage(iconImages[5], i + listX + 176 - 20 - 30, j + listY + j1 * 16 + 4, 7, 7, 7, 0);
            drawNumberRight(arecorddata[j1 + i1].amount, (i + listX + 176) - 20 - 22, j + listY + j1 * 16 + 4, 0, iconImages[19]);
            if(j1 == rowCount - 1)
            {
                break;
            }
        }

    }

    /**
     * Draws skill rows from aword0, whose column 0 is a skill index into frames[2] and
     * GameData.entities. Each row's price ends at listX + 151. Like drawItemArray, it stops after
     * rowCount rows.
     */
    public void drawSkillRows(int i, int j, int k, int l, int i1, short aword0[][])
    {
        for(int j1 = 0; j1 < k; j1++)
        {
            if(j1 == l - i1)
            {
                fillRectAt(4468247, i + listX, j + listY + j1 * 16, 156, 16, 0);
                sprites.drawSprite(frames[2][aword0[j1 + i1][0]], i + listX + 10, j + listY + j1 * 16 + 2, 0, -1, 0, 16578048);
                drawClippedImage(iconImages[11], i - 7 - game.frameCounter / 3 % 2, j + listY + j1 * 16, 16, 12, 0, 0);
            } else
            {
                sprites.drawSprite(frames[2][aword0[j1 + i1][0]], i + listX + 10, j + listY + j1 * 16 + 2, 0, -1, 0, 16578048);
            }
            drawNumberLeft(GameData.entities[aword0[j1 + i1][0]].price, (i + listX + 176) - 20 - 5, j + listY + j1 * 16 + 4, 0, iconImages[16]);
            if(j1 == rowCount - 1)
            {
                break;
            }
        }

    }

    /**
     * Draws the rows of an item Vector from index i1, with l as the highlighted absolute index,
     * and picks the right-hand column by screen. Screens 13 and 68 get an equip marker, the
     * screens listed below get party markers or counts, and all others get the plain count. The
     * loop stops after rowCount rows.
     */
    public void drawItemVector(int i, int j, int k, int l, int i1, Vector vector)
    {
        for(int j1 = 0; j1 < k; j1++)
        {
            RecordData recorddata = (RecordData)vector.elementAt(i1 + j1);
            if(j1 == l - i1)
            {
                fillRectAt(4468247, i + listX, j + listY + j1 * 16, 156, 16, 0);
                // The highlighted row uses the cell frame at x 17 of iconImages[6]. The overlay
                // frame is chosen by price, 11 pixels per step.
                drawIconRow(i + listX + 10, j + listY + j1 * 16 + 0, iconImages[6], 17, 16, 17, 0, iconImages[9], 11, 10, recorddata.price * 11, 0, frames[4][recorddata.index], (byte)12, 2);
                drawClippedImage(iconImages[11], i - 7 - game.frameCounter / 3 % 2, j + listY + j1 * 16, 16, 12, 0, 0);
            } else
            {
                drawIconRow(i + listX + 10, j + listY + j1 * 16 + 0, iconImages[6], 17, 16, 0, 0, iconImages[9], 11, 10, recorddata.price * 11, 0, frames[4][recorddata.index], (byte)12, 2);
            }
            if(recorddata.dropRate > 0)
            {
                drawLabelValue(recorddata.dropRate, i + listX + 176 - 20 - 55, j + listY + j1 * 16 + 5);
            }
            if(mode == 0 && (screenId == 13 || screenId == 68))
            {
                switch(GameState.equipSlot)
                {
                case 0:
                    // Matches the order that filterWeapons and its siblings build for one player.
                    // With default gear worn, the worn piece is row 0. Otherwise row 0 is the
                    // default piece and row 1 the worn one, and drawEquipMarker marks row 0 or row
                    // 1 to match.
                    if(GameState.hero.weaponId == GameState.hero.defaultWeapon)
                    {
                        drawEquipMarker(j1, i1, i, j, recorddata.amount, 0);
                        break;
                    }
                    drawEquipMarker(j1, i1, i, j, recorddata.amount, 1);
                    break;

                case 1:
                    if(GameState.hero.armorId == GameState.hero.defaultArmor)
                    {
                        drawEquipMarker(j1, i1, i, j, recorddata.amount, 0);
                        break;
                    }
                    drawEquipMarker(j1, i1, i, j, recorddata.amount, 1);
                    break;

                case 2:
                    if(GameState.hero.helmetId == GameState.hero.defaultHelmet)
                    {
                        drawEquipMarker(j1, i1, i, j, recorddata.amount, 0);
                        break;
                    }
                    drawEquipMarker(j1, i1, i, j, recorddata.amount, 1);
                    break;

                case 3:
                    if(GameState.hero.accessoryId == GameState.hero.defaultAccessory)
                    {
                        drawEquipMarker(j1, i1, i, j, recorddata.amount, 0);
                        break;
                    }
                    drawEquipMarker(j1, i1, i, j, recorddata.amount, 1);
                    break;

                default:
                    break;
                }
            } else
            if(mode == 0 && (screenId == 14 || screenId == 17 || screenId == 18 || screenId == 19 || screenId == 20 || screenId == 21 || screenId == 24 || screenId == 26 || screenId == 23 || screenId == 27 || screenId == 25 || screenId == 66 || screenId == 69 || screenId == 70))
            {
                switch(subTab)
                {
                case 0:
                    if(screenId != 24 && screenId != 23 && screenId != 27 && screenId != 25 && screenId != 26 && screenId != 70 && screenId != 69)
                    {
                        // Counts party members wearing non-default gear in this slot. The party
                        // filter lists exactly those pieces first, so drawPartyMarker marks that
                        // many leading rows.
                        int l1 = 0;
                        for(int i2 = 0; i2 < partySize; i2++)
                        {
                            if(players[partySlots[i2]].weaponId != players[partySlots[i2]].defaultWeapon)
                            {
                                l1++;
                            }
                        }

                        drawPartyMarker(j1, i1, i, j, recorddata.amount, l1);
                        break;
                    }
                    // On screens 24, 26 and 70 the amount is drawn. Screens 23, 27, 25 and 69
                    // leave this column empty.
                    if(screenId != 23 && screenId != 27 && screenId != 25 && screenId != 69)
                    {
                        drawNumberLeft(recorddata.amount, (i + listX + 176) - 20 - 5, j + listY + j1 * 16 + 4, 0, iconImages[16]);
                    }
                    break;

                case 1:
                    if(screenId != 24 && screenId != 23 && screenId != 27 && screenId != 25 && screenId != 26 && screenId != 70 && screenId != 69)
                    {
                        int l1 = 0;
                        for(int i2 = 0; i2 < partySize; i2++)
                        {
                            if(players[partySlots[i2]].armorId != players[partySlots[i2]].defaultArmor)
                            {
                                l1++;
                            }
                        }

                        drawPartyMarker(j1, i1, i, j, recorddata.amount, l1);
                        break;
                    }
                    if(screenId != 23 && screenId != 27 && screenId != 25 && screenId != 69)
                    {
                        drawNumberLeft(recorddata.amount, (i + listX + 176) - 20 - 5, j + listY + j1 * 16 + 4, 0, iconImages[16]);
                    }
                    break;

                case 2:
                    if(screenId != 24 && screenId != 23 && screenId != 27 && screenId != 25 && screenId != 26 && screenId != 70 && screenId != 69)
                    {
                        int l1 = 0;
                        for(int i2 = 0; i2 < partySize; i2++)
                        {
                            if(players[partySlots[i2]].helmetId != players[partySlots[i2]].defaultHelmet)
                            {
                                l1++;
                            }
                        }

                        drawPartyMarker(j1, i1, i, j, recorddata.amount, l1);
                        break;
                    }
                    if(screenId != 23 && screenId != 27 && screenId != 25 && screenId != 69)
                    {
                        drawNumberLeft(recorddata.amount, (i + listX + 176) - 20 - 5, j + listY + j1 * 16 + 4, 0, iconImages[16]);
                    }
                    break;

                case 3:
                    if(screenId != 24 && screenId != 23 && screenId != 27 && screenId != 25 && screenId != 26 && screenId != 70 && screenId != 69)
                    {
                        int l1 = 0;
                        for(int i2 = 0; i2 < partySize; i2++)
                        {
                            if(players[partySlots[i2]].accessoryId != players[partySlots[i2]].defaultAccessory)
                            {
                                l1++;
                            }
                        }

                        drawPartyMarker(j1, i1, i, j, recorddata.amount, l1);
                        break;
                    }
                    if(screenId != 23 && screenId != 27 && screenId != 25 && screenId != 69)
                    {
                        drawNumberLeft(recorddata.amount, (i + listX + 176) - 20 - 5, j + listY + j1 * 16 + 4, 0, iconImages[16]);
                    }
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                    if(screenId != 23 && screenId != 27 && screenId != 25 && screenId != 69)
                    {
                        drawNumberLeft(recorddata.amount, (i + listX + 176) - 20 - 5, j + listY + j1 * 16 + 4, 0, iconImages[16]);
                    }
                    break;

                default:
                    break;
                }
            } else
            {
                drawNumberLeft(recorddata.amount, (i + listX + 176) - 20 - 5, j + listY + j1 * 16 + 4, 0, iconImages[16]);
            }
            if(j1 == rowCount - 1)
            {
                break;
            }
        }

    }

    // marks the row at index i1 as equipped, rows below it show their count
    private void drawEquipMarker(int i, int j, int k, int l, byte byte0, int i1)
    {
        if(i + j == i1)
        {
            drawClippedImage(iconImages[23], (k + listX + 176) - 20 - 14, l + listY + i * 16 + 3, 9, 9, 0, 0);
        } else
        if(i + j > i1)
        {
            drawNumberLeft(byte0, (k + listX + 176) - 20 - 5, l + listY + i * 16 + 4, 0, iconImages[16]);
        }
    }

    // marks the first i1 rows as equipped, the rest show their count
    private void drawPartyMarker(int i, int j, int k, int l, byte byte0, int i1)
    {
        if(i + j < i1)
        {
            drawClippedImage(iconImages[23], (k + listX + 176) - 20 - 14, l + listY + i * 16 + 3, 9, 9, 0, 0);
        } else
        {
            drawNumberLeft(byte0, (k + listX + 176) - 20 - 5, l + listY + i * 16 + 4, 0, iconImages[16]);
        }
    }

    /**
     * On the listed screens, the detail area shows text slot 0 centred in the box. Elsewhere it
     * shows the item's stat grid, 14 pixels in and 6 pixels down.
     */
    public void drawItemDetail(int i, int j, int k, int l, RecordData recorddata)
    {
        if(mode == 2 && screenId == 21 || mode == 0 && (screenId == 66 || screenId == 67 || screenId == 68 || screenId == 69 || screenId == 70 || screenId == 71 || screenId == 72 || screenId == 73))
        {
            drawTextBlock(i + 6, j, k - 12, l, 0, 2, 0, 0, 0xffffff);
        } else
        {
            drawItemStats(recorddata, i + 14, j + 6);
        }
    }

    /**
     * Lays out only the positive stats, in a fixed order, on a two-column grid: entry k goes to
     * column k % 2 (70 pixels apart) and row k / 2 (15 pixels apart). Each label is a 13-pixel row
     * of iconImages[4], from y 0 for hp down to y 104 for the child-slot label. Example: an item
     * with only attack and speed puts attack at (x, y) and speed at (x + 70, y). A null item draws
     * nothing.
     */
    public void drawItemStats(RecordData recorddata, int i, int j)
    {
        if(recorddata != null)
        {
            int k = 0;
            if(recorddata.hp > 0)
            {
                drawClippedImage(iconImages[4], i + 70 * (k % 2), j + 15 * (k / 2), 26, 13, 0, 0);
                drawNumberRight(recorddata.hp, i + 30 + 70 * (k % 2), j + 5 + 15 * (k / 2), 0, iconImages[19]);
                k++;
            }
            if(recorddata.attack > 0)
            {
                drawClippedImage(iconImages[4], i + 70 * (k % 2), j + 15 * (k / 2), 26, 13, 0, 13);
                drawNumberRight(recorddata.attack, i + 30 + 70 * (k % 2), j + 5 + 15 * (k / 2), 0, iconImages[19]);
                k++;
            }
            if(recorddata.defense > 0)
            {
                drawClippedImage(iconImages[4], i + 70 * (k % 2), j + 15 * (k / 2), 26, 13, 0, 26);
                drawNumberRight(recorddata.defense, i + 30 + 70 * (k % 2), j + 5 + 15 * (k / 2), 0, iconImages[19]);
                k++;
            }
            if(recorddata.speed > 0)
            {
                drawClippedImage(iconImages[4], i + 70 * (k % 2), j + 15 * (k / 2), 26, 13, 0, 39);
                drawNumberRight(recorddata.speed, i + 30 + 70 * (k % 2), j + 5 + 15 * (k / 2), 0, iconImages[19]);
                k++;
            }
            if(recorddata.accuracy > 0)
            {
                drawClippedImage(iconImages[4], i + 70 * (k % 2), j + 15 * (k / 2), 26, 13, 0, 52);
                drawNumberRight(recorddata.accuracy, i + 30 + 70 * (k % 2), j + 5 + 15 * (k / 2), 0, iconImages[19]);
                k++;
            }
            if(recorddata.evasion > 0)
            {
                drawClippedImage(iconImages[4], i + 70 * (k % 2), j + 15 * (k / 2), 26, 13, 0, 65);
                drawNumberRight(recorddata.evasion, i + 30 + 70 * (k % 2), j + 5 + 15 * (k / 2), 0, iconImages[19]);
                k++;
            }
            if(recorddata.critRate > 0)
            {
                drawClippedImage(iconImages[4], i + 70 * (k % 2), j + 15 * (k / 2), 26, 13, 0, 78);
                drawNumberRight(recorddata.critRate, i + 30 + 70 * (k % 2), j + 5 + 15 * (k / 2), 0, iconImages[19]);
                k++;
            }
            if(recorddata.critDamage > 0)
            {
                drawClippedImage(iconImages[4], i + 70 * (k % 2), j + 15 * (k / 2), 26, 13, 0, 91);
                drawNumberRight(recorddata.critDamage, i + 30 + 70 * (k % 2), j + 5 + 15 * (k / 2), 0, iconImages[19]);
                k++;
            }
            if(recorddata.childCount > 0)
            {
                drawClippedImage(iconImages[4], i + 70 * (k % 2), j + 15 * (k / 2), 26, 13, 0, 104);
                drawItemCounts(i + 37 + 70 * (k % 2), j + 5 + 15 * (k / 2), recorddata, 0);
                k++;
            }
        }
    }

    /**
     * byte0 of 0 takes source x 0 of iconImages[3] and byte0 of 1 takes x 12. drawWindowFrame uses
     * 0 at the left corner and 1 at the right corner.
     */
    public void drawArrow(int i, int j, byte byte0)
    {
        drawClippedImage(iconImages[3], i, j, 12, 12, byte0 * 12, 0);
    }

    /**
     * k of 0 takes the right 5-pixel frame of iconImages[12], and any other value takes the left
     * one. The panels draw k of 0 to the left of the face and 1 to the right of it.
     */
    public void drawSmallArrow(int i, int j, int k)
    {
        if(k == 0)
        {
            drawClippedImage(iconImages[12], i, j, 5, 7, 5, 0);
        } else
        {
            drawClippedImage(iconImages[12], i, j, 5, 7, 0, 0);
        }
    }

    /**
     * Uses the tab geometry of drawTabRow. x is 17 + 6 * (17 + 26) = 275 and the source x is 156 =
     * 6 * 26, the seventh icon, drawn at y 204.
     */
    public void drawHeader()
    {
        int i = 17;
        drawClippedImage(images[0], i + 6 * (i + 26), 204, 26, 28, 156, 0);
    }

    /**
     * Draws seven 26 by 28 icons from images[0], 43 pixels apart starting at x 17. The one at
     * GameState.menuRow is drawn 9 pixels higher than the others. Example: menuRow 2 puts its icon
     * at x 103 and the pointer at x 95 plus the bob offset.
     */
    public void drawTabRow(int i, int j)
    {
        drawPanel(0, i - j, 320, 40);
        int k = 17;
        for(int l = 0; l < 7; l++)
        {
            if(l == GameState.menuRow)
            {
                drawClippedImage(images[0], k + l * (k + 26), i - (j + 5), 26, 28, l * 26, 0);
            } else
            {
                drawClippedImage(images[0], k + l * (k + 26), i - (j - 4), 26, 28, l * 26, 0);
            }
        }

        drawClippedImage(iconImages[11], k - 8 + GameState.menuRow * (k + 26) + bobOffsets[game.frameCounter / 4 % 4], i - j, 16, 12, 0, 0);
    }

    /**
     * Draws the 176 by 208 window used by most menus. It has an 18-pixel title strip at +16, a
     * 111-pixel list area at +39 (111 / 16 gives six rows) and a 38-pixel detail box at +155.
     * Callers place details at y + 208 - 54.
     */
    public void drawWindowFrame(int i, int j)
    {
        drawPanel(i, j, 176, 208);
        fillRoundedRect(3055100, i + 10, j + 16, 156, 18, 8, 8);
        fillRoundedRect(2394081, i + 10, j + 39, 156, 111, 8, 8);
        fillRoundedRect(3055100, i + 10, j + 155, 156, 38, 8, 8);
        drawArrow(i, (j + 208) - 12, (byte)0);
        drawArrow((i + 176) - 12, (j + 208) - 12, (byte)1);
    }

    /**
     * Draws the same frame without a detail box, with the list area running 154 pixels.
     */
    public void drawWindowSmall(int i, int j)
    {
        drawPanel(i, j, 176, 208);
        fillRoundedRect(3055100, i + 10, j + 16, 156, 18, 8, 8);
        fillRoundedRect(2394081, i + 10, j + 39, 156, 154, 8, 8);
        drawArrow(i, (j + 208) - 12, (byte)0);
        drawArrow((i + 176) - 12, (j + 208) - 12, (byte)1);
    }

    /**
     * Draws the same frame with a single 187-pixel area starting at y + 11.
     */
    public void drawWindowNarrow(int i, int j)
    {
        drawPanel(i, j, 176, 208);
        fillRoundedRect(2394081, i + 10, j + 16 - 5, 156, 187, 8, 8);
        drawArrow(i, (j + 208) - 12, (byte)0);
        drawArrow((i + 176) - 12, (j + 208) - 12, (byte)1);
    }

    /**
     * On screens 29, 30, 31 and 33, the header shows the party member at
     * partySlots[GameState.unitSel]: hp and sp values and bars, its sprite and its level. Other
     * screens show the passed combatant's face and text slot 0. The skill list always comes from
     * the passed combatant, with skillRow as the row count.
     */
    public void drawUnitPanel(Combatant combatant, int i, int j)
    {
        drawWindowFrame(i, j);
        if(mode == 0 && (screenId == 30 || screenId == 33 || screenId == 31 || screenId == 29))
        {
            drawFace(i + 25, j + 15, players[partySlots[GameState.unitSel]], false);
            drawStatValues(i + 88 + 37, j + 15, players[partySlots[GameState.unitSel]], 0);
            drawStatBar(i + 88 + 12, j + 22, players[partySlots[GameState.unitSel]], 0);
            drawStatValues(i + 88 + 37, j + 25, players[partySlots[GameState.unitSel]], 1);
            drawStatBar(i + 88 + 12, j + 32, players[partySlots[GameState.unitSel]], 1);
            drawPortrait(i + 40, j + 208 - 42, players[partySlots[GameState.unitSel]]);
            drawLabelValue(players[partySlots[GameState.unitSel]].level, i + 88 + 10, j + 208 - 39);
        } else
        {
            drawClippedImage(iconImages[10], (i + 176) - 50, j + 19, 48, 13, 0, 13);
            drawFace(i + 25, j + 15, combatant, false);
            drawTextBlock(i + 10 + 6, (j + 208) - 54, 144, 38, 0, 2, 0, 0, 0xffffff);
        }
        // The face-switch arrows are hidden in mode 2.
        if(mode != 2)
        {
            drawSmallArrow(i + 15 + bobOffsets[game.frameCounter / 4 % 4], j + 23, 0);
            drawSmallArrow((i + 80) - bobOffsets[game.frameCounter / 4 % 4], j + 23, 1);
        }
        drawSkillRows(i + 10, j + 39, combatant.skillRow, listScroll, listOffset, combatant.skills);
    }

    /**
     * Shows the hero's four worn pieces as rows, and the child slots of the piece chosen by
     * GameState.equipSlot. Every worn piece must be non-null, because drawEquipRow reads its
     * index.
     */
    public void drawStatusPanel(int i, int j)
    {
        drawWindowFrame(i, j);
        drawFace(i + 25, j + 16, GameState.hero, false);
        drawSmallArrow(i + 15 + bobOffsets[game.frameCounter / 4 % 4], j + 23, 0);
        drawSmallArrow((i + 80) - bobOffsets[game.frameCounter / 4 % 4], j + 23, 1);
        drawClippedImage(iconImages[10], (i + 176) - 50, j + 19, 48, 13, 0, 0);
        for(int k = 0; k < 4; k++)
        {
            switch(k)
            {
            case 0:
                drawEquipRow(i, j, k, GameState.hero.weaponItem);
                break;

            case 1:
                drawEquipRow(i, j, k, GameState.hero.armorItem);
                break;

            case 2:
                drawEquipRow(i, j, k, GameState.hero.helmetItem);
                break;

            case 3:
                drawEquipRow(i, j, k, GameState.hero.accessoryItem);
                break;
            }
        }

        switch(GameState.equipSlot)
        {
        case 0:
            drawCharSlots(GameState.hero.weaponItem, i, j);
            break;

        case 1:
            drawCharSlots(GameState.hero.armorItem, i, j);
            break;

        case 2:
            drawCharSlots(GameState.hero.helmetItem, i, j);
            break;

        case 3:
            drawCharSlots(GameState.hero.accessoryItem, i, j);
            break;
        }
    }

    /**
     * Row k sits at y + 42 + 16 * k. Only the selected row also fills the detail box with its
     * piece. The slot icon is frame k of iconImages[18], and a worn mark ends the row.
     */
    private void drawEquipRow(int i, int j, int k, RecordData recorddata)
    {
        if(k == GameState.equipSlot)
        {
            fillRectAt(4468247, i + 10, j + 42 + k * 16, 156, 16, 0);
            drawClippedImage(iconImages[11], i + 3 - game.frameCounter / 3 % 2, j + 42 + k * 16, 16, 12, 0, 0);
            drawItemDetail(i + 10, (j + 208) - 54, 156, 38, recorddata);
        }
        drawClippedImage(iconImages[18], i + 20, j + 42 + 1 + k * 16, 13, 13, k * 13, 0);
        sprites.drawSprite(frames[4][recorddata.index], i + 43, j + 42 + k * 16 + 2, 0, -1, 0, 16578048);
        if(recorddata.dropRate > 0)
        {
            drawLabelValue(recorddata.dropRate, (i + 176) - 70, j + 42 + 4 + k * 16);
        }
        drawClippedImage(iconImages[23], (i + 176) - 33, j + 42 + 3 + k * 16, 9, 9, 0, 0);
    }

    /**
     * Uses one of three layouts, chosen by screen. Screens 17 to 21 show a party member's items
     * under an eight-tab strip, and screens 15 and 16 show the selected item's child slot with its
     * text. Every other screen shows a list with gold, tabs and the selected item's details. Tab
     * icons are 19 pixels apart, and the selected tab uses frame k + 8. Example: subTab 3 draws
     * frame 11 at source x 143.
     */
    public void drawDetailPanel(int i, int j)
    {
        drawWindowFrame(i, j);
        if(mode == 0 && (screenId == 17 || screenId == 18 || screenId == 21 || screenId == 19 || screenId == 20))
        {
            drawFace(i + 25, j + 15, players[partySlots[GameState.partyIndex]], false);
            drawSmallArrow(i + 15 + bobOffsets[game.frameCounter / 4 % 4], j + 23, 0);
            drawSmallArrow((i + 80) - bobOffsets[game.frameCounter / 4 % 4], j + 23, 1);
            drawStatValues(i + 88 + 37, j + 15, players[partySlots[GameState.partyIndex]], 0);
            drawStatBar(i + 88 + 12, j + 22, players[partySlots[GameState.partyIndex]], 0);
            drawStatValues(i + 88 + 37, j + 25, players[partySlots[GameState.partyIndex]], 1);
            drawStatBar(i + 88 + 12, j + 32, players[partySlots[GameState.partyIndex]], 1);
            fillRectAt(4468247, i + 10, j + 42, 156, 19, 0);
            for(int k = 0; k < 8; k++)
            {
                drawClippedImage(iconImages[18], i + 15 + k * 19, j + 45, 13, 13, (k + (k == subTab ? 8 : 0)) * 13, 0);
            }

            drawItemVector(i + 10, j + 60, filteredItems.size(), listScroll, listOffset, filteredItems);
            drawPortrait(i + 40, j + 208 - 42, players[partySlots[GameState.partyIndex]]);
            drawLabelValue(players[partySlots[GameState.partyIndex]].level, i + 88 + 10, j + 208 - 39);
        } else
        if(mode == 0 && (screenId == 15 || screenId == 16))
        {
            // Only a filled slot under GameState.slotCursor shows its row and text. Empty slots
            // show just the slot icons.
            if(selectedItem.children[GameState.slotCursor] != null)
            {
                fillRectAt(4468247, i + 10, j + 42, 156, 16, 0);
                drawIconRow(i + 20, j + 42 + 0, iconImages[6], 17, 16, 17, 0, iconImages[9], 11, 10, selectedItem.children[GameState.slotCursor].price * 11, 0, frames[4][selectedItem.children[GameState.slotCursor].index], (byte)12, 2);
                if(selectedItem.children[GameState.slotCursor].dropRate > 0)
                {
                    drawLabelValue(selectedItem.children[GameState.slotCursor].dropRate, i + 10 + 176 - 20 - 55, j + 42 + 5);
                }
                drawTextBlock(i + 10 + 6, j + 60, 144, 90, 0, 0, 0, 0, 0xffffff);
            }
            drawCharSlots(selectedItem, i, j);
        } else
        {
            if(mode == 0 && (screenId == 24 || screenId == 26 || screenId == 70 || screenId == 23 || screenId == 69 || screenId == 27 || screenId == 25))
            {
                drawClippedImage(iconImages[13], i + 20, j + 20, 29, 13, 0, 0);
                if(selectedItem != null)
                {
                    if(screenId != 24 && screenId != 26 && screenId != 70)
                    {
                        if(screenId == 23 || screenId == 69 || screenId == 27 || screenId == 25)
                        {
                            drawNumberRight(selectedItem.rangeLevel, i + 51, j + 25, 0, iconImages[19]);
                        }
                    } else
                    {
                        // Screens 24, 26 and 70 show a quarter of rangeLevel. Screens 23, 69, 27
                        // and 25 show the full value.
                        drawNumberRight(selectedItem.rangeLevel / 4, i + 51, j + 25, 0, iconImages[19]);
                    }
                }
            }
            drawCornerIcon(i + 176 - 73, j + 20);
            fillRectAt(4468247, i + 10, j + 42, 156, 19, 0);
            for(int l = 0; l < 8; l++)
            {
                drawClippedImage(iconImages[18], i + 15 + l * 19, j + 45, 13, 13, (l + (l == subTab ? 8 : 0)) * 13, 0);
            }

            drawItemVector(i + 10, j + 60, filteredItems.size(), listScroll, listOffset, filteredItems);
            if(selectedItem != null)
            {
                drawItemDetail(i + 10, j + 208 - 54, 156, 38, selectedItem);
            }
            drawCharSlots(selectedItem, i, j);
        }
    }

    /**
     * Draws two 17-pixel choice rows. The label for row k is frame k + 4 of iconImages[10], and
     * the row at GameState.choiceRow gets the highlight and the pointer.
     */
    public void drawTabSubPanel(int i, int j)
    {
        drawWindowFrame(i, j);
        for(int k = 0; k < 2; k++)
        {
            if(GameState.choiceRow == k)
            {
                fillRectAt(4468247, i + 10, j + 75 + k * 17, 156, 17, 0);
                drawClippedImage(iconImages[10], i + 88 - 24, j + 77 + k * 17, 48, 13, 0, (k + 4) * 13);
                drawClippedImage(iconImages[11], i + 3 - game.frameCounter / 3 % 2, j + 75 + k * 17, 16, 12, 0, 0);
            } else
            {
                drawClippedImage(iconImages[10], i + 88 - 24, j + 77 + k * 17, 48, 13, 0, (k + 4) * 13);
            }
        }

    }

    /**
     * On screens 37, 38 and 47 to 51, shows the child of previewItem under GameState.slotCursor,
     * so previewItem must be non-null there. Other screens show the tabbed item list. The child
     * slots drawn at the bottom always come from selectedItem.
     */
    public void drawSkillPanel(int i, int j)
    {
        drawWindowFrame(i, j);
        drawCornerIcon(i + 176 - 73, j + 20);
        if(screenId != 37 && screenId != 38 && screenId != 47 && screenId != 48 && screenId != 49 && screenId != 50 && screenId != 51)
        {
            fillRectAt(4468247, i + 10, j + 42, 156, 19, 0);
            for(int k = 0; k < 8; k++)
            {
                drawClippedImage(iconImages[18], i + 15 + k * 19, j + 45, 13, 13, (k + (k == subTab ? 8 : 0)) * 13, 0);
            }

            drawItemVector(i + 10, j + 60, filteredItems.size(), listScroll, listOffset, filteredItems);
            if(selectedItem != null)
            {
                drawItemDetail(i + 10, j + 208 - 54, 156, 38, selectedItem);
            }
        } else
        if(previewItem.children[GameState.slotCursor] != null)
        {
            fillRectAt(4468247, i + 10, j + 42, 156, 16, 0);
            drawIconRow(i + 20, j + 42 + 0, iconImages[6], 17, 16, 17, 0, iconImages[9], 11, 10, previewItem.children[GameState.slotCursor].price * 11, 0, frames[4][previewItem.children[GameState.slotCursor].index], (byte)12, 2);
            if(previewItem.children[GameState.slotCursor].dropRate > 0)
            {
                drawLabelValue(previewItem.children[GameState.slotCursor].dropRate, i + 10 + 176 - 20 - 55, j + 42 + 5);
            }
            drawTextBlock(i + 10 + 6, j + 60, 144, 90, 0, 0, 0, 0, 0xffffff);
        }
        drawCharSlots(selectedItem, i, j);
    }

    /**
     * Centres one 11-pixel icon per child slot, 15 pixels apart, at x = i + (176 - n * 15) / 2 + 2
     * + l * 15. Example: three slots give x offsets 67, 82 and 97. A filled slot uses frame
     * element + 1, and an empty slot uses frame 7 (source x 77). An item without a children array
     * draws nothing.
     */
    private void drawCharSlots(RecordData recorddata, int i, int j)
    {
        int k;
        if(recorddata != null && recorddata.children != null)
        {
            k = recorddata.children.length;
            for(int l = 0; l < k; l++)
            {
                if(recorddata.children[l] != null)
                {
                    drawClippedImage(iconImages[24], i + (176 - recorddata.children.length * 15) / 2 + 2 + l * 15, (j + 208) - 62, 11, 11, (recorddata.children[l].element + 1) * 11, 0);
                } else
                {
                    drawClippedImage(iconImages[24], i + (176 - recorddata.children.length * 15) / 2 + 2 + l * 15, (j + 208) - 62, 11, 11, 77, 0);
                }
            }

            // The cursor frame is hidden when frameCounter / 4 % 4 is 0, so it blinks off for 4 of
            // every 16 frames.
            if(game.frameCounter / 4 % 4 != 0)
            {
                drawClippedImage(iconImages[24], i + (176 - recorddata.children.length * 15) / 2 + 2 + GameState.slotCursor * 15, (j + 208) - 62, 11, 11, 0, 0);
            }
        }
    }

    /**
     * Shows the faces of game.menuScreen.sprites 53 pixels apart and then Monster.goldReward. Next
     * comes a scrolling list of BattleBackground.enemies drawn as item rows, or one fallback
     * sprite when that array is null. Monster.expReward comes last.
     */
    public void drawStageSummary()
    {
        drawWindowFrame(72, 20);
        for(int i = 0; i < game.menuScreen.sprites.length; i++)
        {
            drawFace(82 + 53 * i, 35, game.menuScreen.sprites[i], false);
        }

        drawClippedImage(boxImages[0], 88, 63, 54, 13, 0, 0);
        drawNumberRight(Monster.goldReward, 147, 66, 0, iconImages[16]);
        drawClippedImage(boxImages[0], 88, 78, 54, 13, 0, 13);
        graphics.setClip(0, 0, 320, 240);
        graphics.drawRegion(iconImages[12], 5, 0, 5, 7, Sprite.TRANS_ROT90, 156, 87 + bobOffsets[game.frameCounter / 4 % 4], 0);
        graphics.drawRegion(iconImages[12], 0, 0, 5, 7, Sprite.TRANS_ROT90, 156, 167 - bobOffsets[game.frameCounter / 4 % 4], 0);
        if(BattleBackground.enemies != null)
        {
            drawItemArray(82, 92, BattleBackground.enemies.length, listScroll, listOffset, BattleBackground.enemies);
        } else
        {
            sprites.drawSprite(frames[6][25], 92, 92, 0, -1, 0, 16777215);
        }
        drawClippedImage(boxImages[0], 88, 187, 54, 13, 0, 26);
        drawNumberLeft(Monster.expReward, 185, 190, 0, iconImages[16]);
        drawClippedImage(boxImages[0], 188, 187, 54, 13, 0, 39);
    }

    /**
     * Shows the previous level (level - 1), an arrow and the current level, followed by the eight
     * stat rows. When any skill's column 1 equals the current level, the icon of the skill at row
     * skillRow - 1 is drawn as well.
     */
    public void drawCharacterCard(Camera camera)
    {
        drawWindowFrame(72, 20);
        drawFace(97, 35, camera, false);
        drawLabelValue(camera.level - 1, 162, 43);
        drawSmallArrow(193 + bobOffsets[game.frameCounter / 4 % 4], 42, 1);
        drawNumberRight(camera.level, 202, 42, 0, iconImages[19]);
        drawClippedImage(iconImages[4], 88, 64, 26, 104, 0, 0);
        for(int i = 0; i < 8; i++)
        {
            drawSmallArrow(165 + bobOffsets[game.frameCounter / 4 % 4], 68 + i * 13, 1);
        }

        drawStatRows(camera, 158, 67);
        for(int j = 0; j < camera.skills.length; j++)
        {
            if(camera.level == camera.skills[j][1])
            {
                drawClippedImage(boxImages[0], 102, 187, 54, 13, 0, 52);
                drawPortraitIcon(camera, 162, 188);
            }
        }

    }

    // previous value (current minus base) on the left, current value on the right
    public void drawStatRows(Camera camera, int i, int j)
    {
        drawNumberLeft(camera.hp - GameData.baseStats[camera.templateId][0], i, j + 0, 0, iconImages[16]);
        drawNumberLeft(camera.sp - GameData.baseStats[camera.templateId][1], i, j + 13, 0, iconImages[16]);
        drawNumberLeft(camera.defense - GameData.baseStats[camera.templateId][2], i, j + 26, 0, iconImages[16]);
        drawNumberLeft(camera.speed - GameData.baseStats[camera.templateId][3], i, j + 39, 0, iconImages[16]);
        drawNumberLeft(camera.accuracy - GameData.baseStats[camera.templateId][4], i, j + 52, 0, iconImages[16]);
        drawNumberLeft(camera.evasion - GameData.baseStats[camera.templateId][5], i, j + 65, 0, iconImages[16]);
        drawNumberLeft(camera.critRate - GameData.baseStats[camera.templateId][6], i, j + 78, 0, iconImages[16]);
        drawNumberLeft(camera.critDamage - GameData.baseStats[camera.templateId][7], i, j + 91, 0, iconImages[16]);
        // drawNumberLeft ends each first value at x i and drawNumberRight starts each second value
        // at i + 20. This leaves a gap for the arrows that drawCharacterCard places at x 165 when
        // i is 158.
        drawNumberRight(camera.hp, i + 20, j + 0, 0, iconImages[16]);
        drawNumberRight(camera.sp, i + 20, j + 13, 0, iconImages[16]);
        drawNumberRight(camera.defense, i + 20, j + 26, 0, iconImages[16]);
        drawNumberRight(camera.speed, i + 20, j + 39, 0, iconImages[16]);
        drawNumberRight(camera.accuracy, i + 20, j + 52, 0, iconImages[16]);
        drawNumberRight(camera.evasion, i + 20, j + 65, 0, iconImages[16]);
        drawNumberRight(camera.critRate, i + 20, j + 78, 0, iconImages[16]);
        drawNumberRight(camera.critDamage, i + 20, j + 91, 0, iconImages[16]);
    }

    /**
     * Reads row skillRow - 1, the last row drawSkillRows shows, so skillRow must be at least 1.
     */
    public void drawPortraitIcon(Camera camera, int i, int j)
    {
        sprites.drawSprite(frames[2][camera.skills[camera.skillRow - 1][0]], i, j, 0, 1, 0, 14922240);
    }

    /**
     * Full stat page for partySlots[GameState.partyIndex]. It shows hp and sp bars and six stats
     * 13 pixels apart. It also shows the frames[8] sprite for accessoryMode, with accessoryBonus
     * only when it is positive, and the mp bar at the bottom.
     */
    public void drawCharacterDetail(int i, int j)
    {
        drawWindowFrame(i, j);
        drawFace(i + 25, j + 15, players[partySlots[GameState.partyIndex]], false);
        drawLabelValue(players[partySlots[GameState.partyIndex]].level, i + 47, j + 17);
        drawPortrait(i + 95, j + 19, players[partySlots[GameState.partyIndex]]);
        drawSmallArrow(i + 15 + bobOffsets[game.frameCounter / 4 % 4], j + 23, 0);
        drawSmallArrow((i + 80) - bobOffsets[game.frameCounter / 4 % 4], j + 23, 1);
        drawClippedImage(iconImages[4], i + 20, j + 44, 26, 104, 0, 0);
        drawStatValues(i + 88 - 6, j + 47, players[partySlots[GameState.partyIndex]], 0);
        drawStatBar(i + 88 - 31, j + 54, players[partySlots[GameState.partyIndex]], 0);
        drawStatValues(i + 88 - 6, j + 58, players[partySlots[GameState.partyIndex]], 1);
        drawStatBar(i + 88 - 31, j + 65, players[partySlots[GameState.partyIndex]], 1);
        drawNumberRight(players[partySlots[GameState.partyIndex]].defense, i + 88 - 18, j + 73, 0, iconImages[16]);
        drawNumberRight(players[partySlots[GameState.partyIndex]].speed, i + 88 - 18, j + 86, 0, iconImages[16]);
        drawNumberRight(players[partySlots[GameState.partyIndex]].accuracy, i + 88 - 18, j + 99, 0, iconImages[16]);
        drawNumberRight(players[partySlots[GameState.partyIndex]].evasion, i + 88 - 18, j + 112, 0, iconImages[16]);
        drawNumberRight(players[partySlots[GameState.partyIndex]].critRate, i + 88 - 18, j + 125, 0, iconImages[16]);
        drawNumberRight(players[partySlots[GameState.partyIndex]].critDamage, i + 88 - 18, j + 138, 0, iconImages[16]);
        sprites.drawSprite(frames[8][players[partySlots[GameState.partyIndex]].accessoryMode], i + 176 - 50, j + 136, 0, 1, 0, 0xffffff);
        if(players[partySlots[GameState.partyIndex]].accessoryBonus > 0)
        {
            drawNumberRight(players[partySlots[GameState.partyIndex]].accessoryBonus, (i + 176) - 35, j + 140, 0, iconImages[16]);
        }
        drawClippedImage(iconImages[10], i + 25, j + 208 - 42, 48, 13, 0, 39);
        drawStatValues(i + 176 - 65, j + 208 - 40, players[partySlots[GameState.partyIndex]], 2);
        drawStatBar(i + 176 - 89, j + 208 - 33, players[partySlots[GameState.partyIndex]], 2);
    }

    /**
     * Two tabs 61 pixels apart: open missions (logTab 0) and done missions (1). When the chosen
     * list is not empty, it shows the mission at listScroll with its text in slot 0. A page
     * counter, listScroll + 1 over the list length, sits between up and down arrows. listScroll
     * must be below that length.
     */
    public void drawMissionLog(int i, int j)
    {
        drawWindowFrame(i, j);
        fillRectAt(0, i + 10, j + 16, 156, 18, 0);
        for(int k = 0; k < 2; k++)
        {
            drawClippedImage(iconImages[2], i + 10 + 35 + k * 61, j + 18, 25, 13, k == 0 ? 0 : 25, 0);
        }

        drawClippedImage(iconImages[11], i + 10 + 20 + GameState.logTab * 61 - game.frameCounter / 3 % 2, j + 18, 16, 12, 0, 0);
        if(GameState.logTab == 0 && game.missionSet.openMissionIds.length > 0 || GameState.logTab == 1 && game.missionSet.doneMissionIds.length > 0)
        {
            sprites.drawSprite(frames[11][GameState.logTab == 0 ? game.missionSet.openMissionIds[listScroll] : game.missionSet.doneMissionIds[listScroll]], i + 88, j + 39 + 4, 2, 1, 0, 16179968);
            drawTextBlock(i + 10 + 6, j + 59, 144, 90, 0, 0, 0, 0, 0xffffff);
            graphics.setClip(0, 0, 320, 240);
            graphics.drawRegion(iconImages[12], 5, 0, 5, 7, Sprite.TRANS_ROT90, (i + 88) - 4, (j + 208) - 51 + bobOffsets[game.frameCounter / 4 % 4], 0);
            graphics.drawRegion(iconImages[12], 0, 0, 5, 7, Sprite.TRANS_ROT90, (i + 88) - 4, (j + 208) - 22 - bobOffsets[game.frameCounter / 4 % 4], 0);
            drawClippedImage(iconImages[5], (i + 88) - 4, (j + 208) - 38, 7, 7, 0, 0);
            drawNumberLeft(listScroll + 1, (i + 88) - 4, (j + 208) - 38, 0, iconImages[19]);
            drawNumberRight(GameState.logTab == 0 ? game.missionSet.openMissionIds.length : game.missionSet.doneMissionIds.length, i + 88 + 3, (j + 208) - 38, 0, iconImages[19]);
        }
    }

    /**
     * Draws five rows of frames[13] labels, 16 pixels apart from y + 60. The row at
     * GameState.menuRow gets the highlight and the pointer.
     */
    public void drawSystemMenu(int i, int j)
    {
        drawWindowFrame(i, j);
        drawClippedImage(iconImages[10], i + 88 - 24, j + 18, 48, 13, 0, 26);
        for(int k = 0; k < 5; k++)
        {
            if(GameState.menuRow == k)
            {
                fillRectAt(4468247, i + 10, j + 60 + k * 16, 156, 16, 0);
                sprites.drawSprite(frames[13][k], i + 88, j + 60 + k * 16 + 2, 2, -1, 0, 16578048);
                drawClippedImage(iconImages[11], i + 3 - game.frameCounter / 3 % 2, j + 60 + k * 16, 16, 12, 0, 0);
            } else
            {
                sprites.drawSprite(frames[13][k], i + 88, j + 60 + k * 16 + 2, 2, -1, 0, 16578048);
            }
        }

    }

    /**
     * Titles the panel with frames[13][2] and lists the two frames[14] labels 16 pixels apart,
     * highlighting GameState.menuRow.
     */
    public void drawMusicPanel(int i, int j)
    {
        drawWindowFrame(i, j);
        sprites.drawSprite(frames[13][2], i + 88, j + 19, 2, 1, 0, 8568873);
        for(int k = 0; k < 2; k++)
        {
            if(GameState.menuRow == k)
            {
                fillRectAt(4468247, i + 10, j + 74 + k * 16, 156, 16, 0);
                sprites.drawSprite(frames[14][k], i + 88, j + 74 + k * 16 + 2, 2, -1, 0, 16578048);
                drawClippedImage(iconImages[11], i + 3 - game.frameCounter / 3 % 2, j + 74 + k * 16, 16, 12, 0, 0);
            } else
            {
                sprites.drawSprite(frames[14][k], i + 88, j + 74 + k * 16 + 2, 2, -1, 0, 16578048);
            }
        }

    }

    /**
     * Draws the three save slots 33 pixels apart. The title is frames[13][1] on screens 8 and 64
     * in mode 0 and on screen 3 in mode 1, and frames[13][0] otherwise. Each slot shows the face
     * row of saveSlotPlayer, the slot number, the saved level and the play time. An empty slot's
     * level of -1 draws no digits, because drawNumberRight draws nothing for negative values.
     */
    public void drawSlotPanel(int i, int j)
    {
        drawWindowFrame(i, j);
        if(mode == 0 && (screenId == 8 || screenId == 64) || mode == 1 && screenId == 3)
        {
            sprites.drawSprite(frames[13][1], i + 88, j + 19, 2, 1, 0, 8568873);
        } else
        {
            sprites.drawSprite(frames[13][0], i + 88, j + 19, 2, 1, 0, 8568873);
        }
        for(int k = 0; k < 3; k++)
        {
            graphics.setClip(0, 0, 320, 240);
            fillRectAt(0, i + 16, j + 46 + 33 * k, 144, 30, 0);
            fillRectAt(14133348, i + 17, j + 47 + 33 * k, 142, 28, 0);
            fillRectAt(15252830, i + 18, j + 48 + 33 * k, 140, 26, 0);
            if(k == selectedSlot)
            {
                fillRectAt(2824458, i + 18, j + 48 + 33 * k, 140, 26, 0);
            }
            drawClippedImage(iconImages[1], i + 20, j + 51 + k * 33, 50, 20, 0, saveSlotPlayer[k] * 20);
            drawClippedImage(iconImages[20], i + 20, j + 56 + k * 33, 11, 13, 11 * k, 0);
            drawLabelValue(saveSlotState[k], (i + 88) - 6, j + 52 + k * 33);
            drawClippedImage(iconImages[21], (i + 88) - 8, j + 60 + k * 33, 9, 11, 0, 0);
            drawClippedImage(iconImages[22], (i + 88) + 19, j + 64 + k * 33, 3, 5, 0, 0);
            drawClippedImage(iconImages[22], (i + 88) + 39, j + 64 + k * 33, 3, 5, 0, 0);
            // play time is stored in ticks, 25 per second
            drawNumberCentered((int)((saveSlotTime[k] / 25L) % 60L), (i + 88) + 58, j + 63 + k * 33, 1, iconImages[19]);
            // Example: 100000 ticks read as 100000 / 90000 = 1 hour, 100000 / 1500 % 60 = 6
            // minutes and 100000 / 25 % 60 = 40 seconds.
            drawNumberCentered((int)((saveSlotTime[k] / 1500L) % 60L), (i + 88) + 38, j + 63 + k * 33, 1, iconImages[19]);
            drawNumberCentered((int)(saveSlotTime[k] / 90000L), (i + 88) + 18, j + 63 + k * 33, 1, iconImages[19]);
        }

        drawClippedImage(iconImages[11], (i + 9) - game.frameCounter / 3 % 2, j + 48 + 33 * selectedSlot, 16, 12, 0, 0);
        // The selected slot's mission sprite appears only when its index is within the missions
        // array and that mission's flag is 1.
        if(saveSlotItem[selectedSlot] < game.missionSet.missions.length && game.missionSet.missions[saveSlotItem[selectedSlot]].flag == 1)
        {
            sprites.drawSprite(frames[11][saveSlotItem[selectedSlot]], i + 88, (j + 208) - 54 + 13, 2, 0, 0, 16777215);
        }
    }

    public void clearScreen()
    {
        fillRectAt(0, 0, 0, 320, 240, 0);
    }

    /**
     * Fills white when game.flashWhite is set. On screen 6 in mode 0 it fills red for even
     * flashCounter values and draws nothing for odd ones. Everywhere else it fills black.
     */
    public void drawFlash()
    {
        if(game.flashWhite)
        {
            fillRectAt(16777215, 0, 0, 320, 240, 0);
        } else
        if(mode == 0 && screenId == 6)
        {
            if(flashCounter % 2 == 0)
            {
                fillRectAt(16711680, 0, 0, 320, 240, 0);
            }
        } else
        {
            fillRectAt(0, 0, 0, 320, 240, 0);
        }
    }

    // right-aligned, single digits get a leading zero
    public void drawNumberCentered(int i, int j, int k, int l, Image image)
    {
        // The digit strip holds ten equal glyphs, 1 to 9 and then 0, so digit d comes from x (d -
        // 1) * w and zero from 9 * w. Digits are drawn right to left, each one l + w pixels left
        // of the last. Example with w 6, l 0 and x 100: 7 draws a 0 at 88 and the 7 at 94, reading
        // 07. 0 draws 00.
        int i1 = image.getWidth() / 10;
        int j1 = image.getHeight();
        if(i / 10 == 0)
        {
            drawClippedImage(image, j - i1 - i1, k, i1, j1, 9 * i1, 0);
        }
        if(i == 0)
        {
            drawClippedImage(image, j - i1, k, i1, j1, 9 * i1, 0);
        } else
        {
            int k1;
            for(k1 = 0; i > 0; k1++)
            {
                int i2 = i % 10;
                i /= 10;
                j -= i1 + l;
                if(i2 != 0)
                {
                    drawClippedImage(image, j, k, i1, j1, (i2 - 1) * i1, 0);
                } else
                {
                    drawClippedImage(image, j, k, i1, j1, 9 * i1, 0);
                }
            }

        }
    }

    /**
     * Draws i with its last digit ending at x j, growing leftwards, with l extra pixels between
     * digits. Zero draws a single 0 and negative values draw nothing. Example: 305 with 6-pixel
     * digits and j 100 puts the 5 at 94, the 0 at 88 and the 3 at 82.
     */
    public void drawNumberLeft(int i, int j, int k, int l, Image image)
    {
        int i1 = image.getWidth() / 10;
        int j1 = image.getHeight();
        if(i == 0)
        {
            drawClippedImage(image, j - i1, k, i1, j1, 9 * i1, 0);
        } else
        {
            int k1;
            for(k1 = 0; i > 0; k1++)
            {
                int i2 = i % 10;
                i /= 10;
                j -= i1 + l;
                if(i2 != 0)
                {
                    drawClippedImage(image, j, k, i1, j1, (i2 - 1) * i1, 0);
                } else
                {
                    drawClippedImage(image, j, k, i1, j1, 9 * i1, 0);
                }
            }

        }
    }

    /**
     * Draws i starting at x j and growing rightwards. It begins digitCount widths to the right of
     * j and steps back one digit at a time. Example: 305 with 6-pixel digits, j 100 and l 0 starts
     * at 118 and puts the 5 at 112, the 0 at 106 and the 3 at 100. Zero draws one 0 at j, and
     * negative values draw nothing.
     */
    public void drawNumberRight(int i, int j, int k, int l, Image image)
    {
        int i1 = image.getWidth() / 10;
        int j1 = image.getHeight();
        int k1 = digitCount(i);
        if(i == 0)
        {
            drawClippedImage(image, j, k, i1, j1, 9 * i1, 0);
        } else
        {
            int l1 = j + (k1 + l) * i1;
            while(i > 0)
            {
                int i2 = i % 10;
                i /= 10;
                l1 -= i1 + l;
                if(i2 != 0)
                {
                    drawClippedImage(image, l1, k, i1, j1, (i2 - 1) * i1, 0);
                } else
                {
                    drawClippedImage(image, l1, k, i1, j1, 9 * i1, 0);
                }
            }

        }
    }

    /**
     * Counts decimal digits, with 0 and negative values counting as 1. Example: 305 gives 3.
     */
    public int digitCount(int i)
    {
        int j;
        for(j = 0; i > 0; j++)
        {
            i /= 10;
        }

        if(j == 0)
        {
            j++;
        }
        return j;
    }

    /**
     * Draws the 10 by 6 label from iconImages[7] and writes the value 13 pixels to its right, one
     * pixel higher.
     */
    public void drawLabelValue(int i, int j, int k)
    {
        drawClippedImage(iconImages[7], j, k, 10, 6, 0, 0);
        drawNumberRight(i, j + 13, k - 1, 0, iconImages[19]);
    }

    public void drawScrollFrames()
    {
        fillRectAt(0, 0, 0, 320, 240, 0);
        int i = frameCounter % GameData.colors.length;
        for(int j = 0; j <= (frameCounter >= frames[17].length * 12 ? frames[17].length - 1 : frameCounter / 12); j++)
        {
            sprites.drawSprite(frames[17][j], 160, (240 - frames[17].length * 16) / 2 + 2 + j * 16, 2, -1, 0, j != frameCounter / 12 || frameCounter >= frames[17].length * 12 ? 0xffffff : GameData.colors[i]);
        }

        // The counter is advanced here, so each call is one step of the reveal.
        frameCounter++;
    }

    /**
     * Centres the stage's title image when its imageIndex is not negative. It then centres the
     * rows of the current dialog line vertically, 16 pixels apart.
     */
    public void drawIntroFrame()
    {
        fillRectAt(0, 0, 0, 320, 240, 0);
        if(game.missionSet.stages[GameState.stageIndex].imageIndex >= 0)
        {
            drawClippedImage(titleImages[game.missionSet.stages[GameState.stageIndex].imageIndex], (320 - titleImages[game.missionSet.stages[GameState.stageIndex].imageIndex].getWidth()) / 2, (240 - titleImages[game.missionSet.stages[GameState.stageIndex].imageIndex].getHeight()) / 2, titleImages[game.missionSet.stages[GameState.stageIndex].imageIndex].getWidth(), titleImages[game.missionSet.stages[GameState.stageIndex].imageIndex].getHeight(), 0, 0);
        }
        int i = game.missionSet.dialog.lines[game.missionSet.dialog.lineIndex].length;
        // Gives a ping-pong colour index. Example with 4 colours: (f / 2) % 7 runs from 0 to 6,
        // and |n - 3| gives 3, 2, 1, 0, 1, 2, 3, so the colour sweeps down and back, changing
        // every two frames.
        int j = Math.abs((game.frameCounter / 2) % (2 * GameData.colors.length - 1) - (GameData.colors.length - 1));
        for(int k = 0; k < i; k++)
        {
            sprites.drawSprite(game.missionSet.dialog.lines[game.missionSet.dialog.lineIndex][k], 160, (240 - i * 16) / 2 + k * 16, 2, -1, 0, GameData.colors[j]);
        }

    }

    /**
     * Draws two 17-pixel rows. The row at GameState.configRow uses label frame k + 3 of
     * iconImages[13], and the other row uses frame k + 1.
     */
    public void drawRowChoices(int i, int j)
    {
        drawWindowFrame(i, j);
        for(int k = 0; k < 2; k++)
        {
            if(GameState.configRow == k)
            {
                fillRectAt(4468247, i + 10, j + 72 + k * 17, 156, 17, 0);
                drawClippedImage(iconImages[11], i + 3 - game.frameCounter / 3 % 2, j + 72 + k * 17, 16, 12, 0, 0);
                drawClippedImage(iconImages[13], i + 88 - 15, j + 74 + k * 17, 29, 13, 0, (k + 3) * 13);
            } else
            {
                drawClippedImage(iconImages[13], i + 88 - 15, j + 74 + k * 17, 29, 13, 0, (k + 1) * 13);
            }
        }

    }

    /**
     * Draws the i by j dialog portrait with its bottom edge at y 232. Side 0 puts it at x 6, and
     * side 1 mirrors it against the right edge at 314 - i. Any other side draws nothing.
     */
    public void drawArrowSide(short word0, int i, int j)
    {
        switch(word0)
        {
        case 0:
            drawClippedImage(game.missionSet.dialog.portrait, 6, 232 - j, i, j, 0, 0);
            break;

        case 1:
            graphics.setClip(0, 0, 320, 240);
            graphics.drawRegion(game.missionSet.dialog.portrait, 0, 0, i, j, Sprite.TRANS_MIRROR, 314 - i, 232 - j, 0);
            break;
        }
    }

    /**
     * Returns early when the current line's flag [1] is 0. Otherwise it draws the frames[7] entry
     * for that flag, moved right past the portrait when the portrait is on the left (side 0).
     */
    public void drawSideIcon(short word0, int i, int j)
    {
        if(game.missionSet.dialog.flags[game.missionSet.dialog.lineIndex][1] == 0)
        {
            return;
        }
        if(game.missionSet.dialog.portrait != null)
        {
            sprites.drawSprite(frames[7][game.missionSet.dialog.flags[game.missionSet.dialog.lineIndex][1]], i + (word0 == 0 ? game.missionSet.dialog.portrait.getWidth() : 0), j, 0, 1, 0, 16757760);
        } else
        {
            sprites.drawSprite(frames[7][game.missionSet.dialog.flags[game.missionSet.dialog.lineIndex][1]], i, j, 0, 1, 0, 16757760);
        }
    }

    /**
     * Draws text slot 0 at y 202, or at 194 when the line has no frames[7] sprite. It indents the
     * text past the portrait when flag [3] puts the portrait on the left.
     */
    public void drawHeadLine()
    {
        int i = 0;
        if(game.missionSet.dialog.flags[game.missionSet.dialog.lineIndex][1] == 0)
        {
            i = 8;
        }
        if(game.missionSet.dialog.portrait != null)
        {
            sprites.drawTextBlock(textLines[0], textLengths[0], textFlags[0], 8 + (game.missionSet.dialog.flags[game.missionSet.dialog.lineIndex][3] == 0 ? game.missionSet.dialog.portrait.getWidth() : 0), 202 - i, 0, 0, 0, 16777215);
        } else
        {
            sprites.drawTextBlock(textLines[0], textLengths[0], textFlags[0], 8, 202 - i, 0, 0, 0, 16777215);
        }
    }

    /**
     * Draws the 64-pixel dialog panel at y 176 first, so that the portrait, the optional side
     * sprite, the text and the bobbing prompt at (155, 231) sit on top of it.
     */
    public void drawBottomBar()
    {
        drawPanel(0, 176, 320, 64);
        if(game.missionSet.dialog.portrait != null)
        {
            drawArrowSide(game.missionSet.dialog.flags[game.missionSet.dialog.lineIndex][3], game.missionSet.dialog.portrait.getWidth(), game.missionSet.dialog.portrait.getHeight());
        }
        drawSideIcon(game.missionSet.dialog.flags[game.missionSet.dialog.lineIndex][3], 8, 186);
        drawHeadLine();
        drawClippedImage(iconImages[15], 155, 231 + bobOffsets[game.frameCounter / 4 % 4], 9, 9, 0, 0);
    }

    /**
     * Lists the flavor text of mission GameState.flavorMission in 32-pixel rows, using the cursor
     * and offset fields.
     */
    public void drawFlavorPanel(int i, int j)
    {
        drawWindowFrame(i, j);
        drawTextRows(i + 10, j + 39, game.missionSet.missions[GameState.flavorMission].flavor.length, listScroll, listOffset, game.missionSet.missions[GameState.flavorMission].flavor);
    }

    /**
     * Marks all three slots empty, then reads their summaries. Records longer than one byte are
     * read in the order of saveGame's header: state byte, long time, short player, short mission
     * index. Any exception closes the store and keeps whatever was read up to that point.
     */
    public void loadSlotInfo()
    {
        for(int i = 0; i < saveSlotState.length; i++)
        {
            saveSlotState[i] = -1;
        }

        Object obj = null;
        Object obj1 = null;
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("RMS", true);
            // Only an empty store is seeded, with three one-byte records holding -1 that become
            // record ids 1 to 3. A store that already has records goes on to the read loop below.
            if(recordstore.getNumRecords() == 0)
            {
                for(int j = 0; j < 3; j++)
                {
                    byte abyte1[] = new byte[1];
                    abyte1[0] = -1;
                    recordstore.addRecord(abyte1, 0, abyte1.length);
                }

                // Newly seeded records need no reading, so the method closes the store and returns
                // with every slot at -1.
                recordstore.closeRecordStore();
                Object obj2 = null;
                return;
            }
        }
        catch(Exception ioexception)
        {
            ioexception.printStackTrace();
            closeStore(recordstore);
            return;
        }
        try
        {
            for(int k = 0; k < 3; k++)
            {
                // Slot k is stored in record k + 1. A one-byte record supplies only its state
                // byte.
                byte abyte0[] = recordstore.getRecord(k + 1);
                saveSlotState[k] = abyte0[0];
                if(abyte0.length != 1)
                {
                    ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
                    DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                    // Skips the state byte, which was already taken from abyte0[0].
                    datainputstream.skipBytes(1);
                    saveSlotTime[k] = datainputstream.readLong();
                    saveSlotPlayer[k] = datainputstream.readShort();
                    saveSlotItem[k] = datainputstream.readShort();
                }
            }

            recordstore.closeRecordStore();
        }
        catch(Exception ioexception1)
        {
            ioexception1.printStackTrace();
            closeStore(recordstore);
            return;
        }
        Object obj3 = null;
        Object obj4 = null;
    }

    /** Closes the record store if it was opened, printing a failure to close it. */
    private static void closeStore(RecordStore recordstore)
    {
        try
        {
            if(recordstore != null)
            {
                recordstore.closeRecordStore();
            }
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Serialises the whole game into slot i (0 to 2) as record i + 1. The field order here is the
     * format that loadGame reads, so any change must be made in both methods.
     */
    public void saveGame(int i)
    {
        byte abyte0[] = null;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            // Updates the slot summary before writing: the saved character's level becomes the
            // slot state and saveTime becomes its play time.
            saveSlotState[i] = players[savedPlayerIndex].level;
            saveSlotTime[i] = saveTime;
            saveSlotPlayer[i] = savedPlayerIndex;
            // Picks the first owned mission of type 0 with flag 1 for the slot. When there is
            // none, the slot keeps its previous mission index.
            for(int j = 0; j < game.missionSet.ownedIds.size(); j++)
            {
                int k = ((Integer)game.missionSet.ownedIds.elementAt(j)).intValue();
                if(game.missionSet.missions[k].type == 0 && game.missionSet.missions[k].flag == 1)
                {
                    saveSlotItem[i] = (short)k;
                    break;
                }
            }

            // These four fields form the header that loadSlotInfo reads: 1 + 8 + 2 + 2 = 13 bytes.
            dataoutputstream.writeByte(saveSlotState[i]);
            dataoutputstream.writeLong(saveSlotTime[i]);
            dataoutputstream.writeShort(saveSlotPlayer[i]);
            dataoutputstream.writeShort(saveSlotItem[i]);
            dataoutputstream.writeShort(players[savedPlayerIndex].face);
            dataoutputstream.writeByte(players[savedPlayerIndex].faceVariant);
            dataoutputstream.writeInt(Camera.gold);
            dataoutputstream.writeShort(GameState.mapState.mapX);
            dataoutputstream.writeShort(GameState.mapState.mapY);
            dataoutputstream.writeByte(partySize);
            dataoutputstream.writeByte(partyFlag);
            // Every partySlots entry is written, not only the first partySize.
            for(int l = 0; l < partySlots.length; l++)
            {
                dataoutputstream.writeShort(partySlots[l]);
            }

            // All five players are written, so each one must be non-null and have all four
            // equipment pieces.
            for(int i1 = 0; i1 < players.length; i1++)
            {
                dataoutputstream.writeShort(players[i1].spriteId);
                dataoutputstream.writeShort(players[i1].hairSprite);
                dataoutputstream.writeShort(players[i1].bodySprite);
                dataoutputstream.writeShort(players[i1].legSprite);
                dataoutputstream.writeShort(players[i1].armSprite);
                dataoutputstream.writeByte(players[i1].level);
                // The skill table is written row by row. loadGame reads it back as nine rows of
                // two shorts.
                for(int k1 = 0; k1 < players[i1].skills.length; k1++)
                {
                    for(int k2 = 0; k2 < players[i1].skills[k1].length; k2++)
                    {
                        dataoutputstream.writeShort(players[i1].skills[k1][k2]);
                    }

                }

                dataoutputstream.writeByte(players[i1].skillRow);
                dataoutputstream.writeShort(players[i1].weaponId);
                // Worn pieces store their current stats, which include attached children. Each
                // child is saved as an index, or as -1 for an empty slot. No slot count is
                // written: loadGame reads one short per slot of the children array that load gives
                // the piece.
                dataoutputstream.writeShort(players[i1].weaponItem.hp);
                dataoutputstream.writeShort(players[i1].weaponItem.attack);
                dataoutputstream.writeShort(players[i1].weaponItem.defense);
                dataoutputstream.writeShort(players[i1].weaponItem.speed);
                dataoutputstream.writeShort(players[i1].weaponItem.accuracy);
                dataoutputstream.writeShort(players[i1].weaponItem.evasion);
                dataoutputstream.writeShort(players[i1].weaponItem.critRate);
                dataoutputstream.writeShort(players[i1].weaponItem.critDamage);
                dataoutputstream.writeByte(players[i1].weaponItem.element);
                dataoutputstream.writeByte(players[i1].weaponItem.camp);
                dataoutputstream.writeByte(players[i1].weaponItem.attachedCount);
                if(players[i1].weaponItem.children != null)
                {
                    for(int l2 = 0; l2 < players[i1].weaponItem.children.length; l2++)
                    {
                        if(players[i1].weaponItem.children[l2] != null)
                        {
                            dataoutputstream.writeShort(players[i1].weaponItem.children[l2].index);
                        } else
                        {
                            dataoutputstream.writeShort(-1);
                        }
                    }

                }
                dataoutputstream.writeShort(players[i1].armorId);
                dataoutputstream.writeShort(players[i1].armorItem.hp);
                dataoutputstream.writeShort(players[i1].armorItem.attack);
                dataoutputstream.writeShort(players[i1].armorItem.defense);
                dataoutputstream.writeShort(players[i1].armorItem.speed);
                dataoutputstream.writeShort(players[i1].armorItem.accuracy);
                dataoutputstream.writeShort(players[i1].armorItem.evasion);
                dataoutputstream.writeShort(players[i1].armorItem.critRate);
                dataoutputstream.writeShort(players[i1].armorItem.critDamage);
                dataoutputstream.writeByte(players[i1].armorItem.element);
                dataoutputstream.writeByte(players[i1].armorItem.camp);
                dataoutputstream.writeByte(players[i1].armorItem.attachedCount);
                if(players[i1].armorItem.children != null)
                {
                    for(int i3 = 0; i3 < players[i1].armorItem.children.length; i3++)
                    {
                        if(players[i1].armorItem.children[i3] != null)
                        {
                            dataoutputstream.writeShort(players[i1].armorItem.children[i3].index);
                        } else
                        {
                            dataoutputstream.writeShort(-1);
                        }
                    }

                }
                dataoutputstream.writeShort(players[i1].helmetId);
                dataoutputstream.writeShort(players[i1].helmetItem.hp);
                dataoutputstream.writeShort(players[i1].helmetItem.attack);
                dataoutputstream.writeShort(players[i1].helmetItem.defense);
                dataoutputstream.writeShort(players[i1].helmetItem.speed);
                dataoutputstream.writeShort(players[i1].helmetItem.accuracy);
                dataoutputstream.writeShort(players[i1].helmetItem.evasion);
                dataoutputstream.writeShort(players[i1].helmetItem.critRate);
                dataoutputstream.writeShort(players[i1].helmetItem.critDamage);
                dataoutputstream.writeByte(players[i1].helmetItem.element);
                dataoutputstream.writeByte(players[i1].helmetItem.camp);
                dataoutputstream.writeByte(players[i1].helmetItem.attachedCount);
                if(players[i1].helmetItem.children != null)
                {
                    for(int j3 = 0; j3 < players[i1].helmetItem.children.length; j3++)
                    {
                        if(players[i1].helmetItem.children[j3] != null)
                        {
                            dataoutputstream.writeShort(players[i1].helmetItem.children[j3].index);
                        } else
                        {
                            dataoutputstream.writeShort(-1);
                        }
                    }

                }
                dataoutputstream.writeShort(players[i1].accessoryId);
                dataoutputstream.writeShort(players[i1].accessoryItem.hp);
                dataoutputstream.writeShort(players[i1].accessoryItem.attack);
                dataoutputstream.writeShort(players[i1].accessoryItem.defense);
                dataoutputstream.writeShort(players[i1].accessoryItem.speed);
                dataoutputstream.writeShort(players[i1].accessoryItem.accuracy);
                dataoutputstream.writeShort(players[i1].accessoryItem.evasion);
                dataoutputstream.writeShort(players[i1].accessoryItem.critRate);
                dataoutputstream.writeShort(players[i1].accessoryItem.critDamage);
                dataoutputstream.writeByte(players[i1].accessoryItem.element);
                dataoutputstream.writeByte(players[i1].accessoryItem.camp);
                dataoutputstream.writeByte(players[i1].accessoryItem.attachedCount);
                if(players[i1].accessoryItem.children != null)
                {
                    for(int k3 = 0; k3 < players[i1].accessoryItem.children.length; k3++)
                    {
                        if(players[i1].accessoryItem.children[k3] != null)
                        {
                            dataoutputstream.writeShort(players[i1].accessoryItem.children[k3].index);
                        } else
                        {
                            dataoutputstream.writeShort(-1);
                        }
                    }

                }
                dataoutputstream.writeByte(players[i1].weaponKind);
                dataoutputstream.writeByte(players[i1].armorKind);
                dataoutputstream.writeByte(players[i1].helmetKind);
                dataoutputstream.writeByte(players[i1].accessoryKind);
                dataoutputstream.writeShort(players[i1].defaultWeapon);
                dataoutputstream.writeShort(players[i1].defaultArmor);
                dataoutputstream.writeShort(players[i1].defaultHelmet);
                dataoutputstream.writeShort(players[i1].defaultAccessory);
                // hp, maxHp, mp and maxMp are written as ints, and sp and maxSp as shorts.
                // loadGame reads the same widths in the same order.
                dataoutputstream.writeInt(players[i1].hp);
                dataoutputstream.writeShort(players[i1].sp);
                dataoutputstream.writeInt(players[i1].maxHp);
                dataoutputstream.writeShort(players[i1].maxSp);
                dataoutputstream.writeByte(players[i1].accessoryMode);
                dataoutputstream.writeByte(players[i1].accessoryBonus);
                dataoutputstream.writeShort(players[i1].defense);
                dataoutputstream.writeShort(players[i1].speed);
                dataoutputstream.writeShort(players[i1].accuracy);
                dataoutputstream.writeShort(players[i1].evasion);
                dataoutputstream.writeShort(players[i1].critRate);
                dataoutputstream.writeShort(players[i1].critDamage);
                dataoutputstream.writeInt(players[i1].mp);
                dataoutputstream.writeInt(players[i1].maxMp);
                dataoutputstream.writeBoolean(players[i1].recruited);
                // Camera.saveMark is static, so the same value is written once for each player.
                dataoutputstream.writeByte(Camera.saveMark);
            }

            short word0 = (short)inventory.size();
            dataoutputstream.writeShort(word0);
            for(int j1 = 0; j1 < word0; j1++)
            {
                RecordData recorddata = (RecordData)inventory.elementAt(j1);
                dataoutputstream.writeShort(recorddata.index);
                // Only equipment (types 0 to 7) stores stats and child indexes. Other items store
                // just their index and amount.
                switch(recorddata.type)
                {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    dataoutputstream.writeShort(recorddata.hp);
                    dataoutputstream.writeShort(recorddata.attack);
                    dataoutputstream.writeShort(recorddata.defense);
                    dataoutputstream.writeShort(recorddata.speed);
                    dataoutputstream.writeShort(recorddata.accuracy);
                    dataoutputstream.writeShort(recorddata.evasion);
                    dataoutputstream.writeShort(recorddata.critRate);
                    dataoutputstream.writeShort(recorddata.critDamage);
                    dataoutputstream.writeByte(recorddata.element);
                    dataoutputstream.writeByte(recorddata.camp);
                    dataoutputstream.writeByte(recorddata.attachedCount);
                    if(recorddata.children != null)
                    {
                        for(int j2 = 0; j2 < recorddata.children.length; j2++)
                        {
                            if(recorddata.children[j2] != null)
                            {
                                dataoutputstream.writeShort(recorddata.children[j2].index);
                            } else
                            {
                                dataoutputstream.writeShort(-1);
                            }
                        }

                    }
                    break;

                default:
                    break;
                }
                dataoutputstream.writeByte(recorddata.amount);
            }

            // Progress flags and counters are written as fixed-length arrays with no counts, so
            // their sizes when loading must match their sizes when saving.
            for(int k = 0; k < Progress.unlocked.length; k++)
            {
                dataoutputstream.writeBoolean(Progress.unlocked[k]);
            }

            for(int l1 = 0; l1 < Progress.seen.length; l1++)
            {
                dataoutputstream.writeBoolean(Progress.seen[l1]);
            }

            for(int i2 = 0; i2 < Progress.counters.length; i2++)
            {
                for(int l2 = 0; l2 < Progress.counters[i2].length; l2++)
                {
                    dataoutputstream.writeShort(Progress.counters[i2][l2]);
                }

            }

            // Owned mission ids are preceded by their count. The completed byte of every mission
            // follows, in table order.
            dataoutputstream.writeShort(game.missionSet.ownedIds.size());
            for(int j2 = 0; j2 < game.missionSet.ownedIds.size(); j2++)
            {
                dataoutputstream.writeInt(((Integer)game.missionSet.ownedIds.elementAt(j2)).intValue());
            }

            for(int k2 = 0; k2 < game.missionSet.missions.length; k2++)
            {
                dataoutputstream.writeByte(game.missionSet.missions[k2].completed);
            }

            // Each table writes its size, its row count and then every cell. loadGame expects five
            // shorts per row.
            for(int i3 = 0; i3 < GameState.tables.length; i3++)
            {
                dataoutputstream.writeInt(GameState.tables[i3].size);
                dataoutputstream.writeInt(GameState.tables[i3].rows.length);
                for(int l3 = 0; l3 < GameState.tables[i3].rows.length; l3++)
                {
                    for(int k4 = 0; k4 < GameState.tables[i3].rows[l3].length; k4++)
                    {
                        dataoutputstream.writeShort(GameState.tables[i3].rows[l3][k4]);
                    }

                }

            }

            // NPC positions on the current map end the record. loadGame reads them after the map
            // position has been applied.
            for(int j4 = 0; j4 < GameState.current.npcs.length; j4++)
            {
                dataoutputstream.writeShort(GameState.current.npcs[j4].posX);
                dataoutputstream.writeShort(GameState.current.npcs[j4].posY);
            }

            // The byte array is taken before the streams are closed. If serialising threw, nothing
            // is written.
            abyte0 = bytearrayoutputstream.toByteArray();
            dataoutputstream.close();
            bytearrayoutputstream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return;
        }
        RecordStore recordstore = null;
        try
        {
            // slot records are 1-based in the record store
            recordstore = RecordStore.openRecordStore("RMS", true);
            // setRecord needs the record to exist already; loadSlotInfo creates records 1 to 3 in
            // a new store.
            recordstore.setRecord(i + 1, abyte0, 0, abyte0.length);
            recordstore.closeRecordStore();
        }
        catch(Exception ioexception)
        {
            ioexception.printStackTrace();
            closeStore(recordstore);
            return;
        }
        Object obj = null;
    }

    /**
     * Fills the player array with fresh Camera objects before reading, so a read that fails part
     * way leaves new, partly filled players rather than the old ones, and returns false.
     */
    public boolean loadGame(int i)
    {
        RecordStore recordstore = null;
        boolean flag = false;
        try
        {
            // Opens without creating, so a missing store throws a RecordStoreException and the
            // method returns false.
            recordstore = RecordStore.openRecordStore("RMS", false);
            if(recordstore.getNumRecords() == 0)
            {
                boolean flag1 = false;
                return flag1;
            }
            byte abyte0[] = recordstore.getRecord(i + 1);
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            for(int j = 0; j < players.length; j++)
            {
                players[j] = new Camera();
            }

            try
            {
                // Skips the slot state byte; the level comes back with each player.
                datainputstream.readByte();
                saveTime = datainputstream.readLong();
                savedPlayerIndex = datainputstream.readShort();
                // Skips the slot mission index, which only the slot panel uses.
                datainputstream.readShort();
                players[savedPlayerIndex].face = datainputstream.readShort();
                players[savedPlayerIndex].faceVariant = datainputstream.readByte();
                Camera.gold = datainputstream.readInt();
                short word0 = datainputstream.readShort();
                short word1 = datainputstream.readShort();
                partySize = datainputstream.readByte();
                partyFlag = datainputstream.readByte();
                for(int k = 0; k < partySlots.length; k++)
                {
                    partySlots[k] = datainputstream.readShort();
                }

                // Reads five players, the length of players. faceRow, faceId and templateId are
                // not saved, so each is set to the player's own index.
                for(int l = 0; l < 5; l++)
                {
                    players[l].faceRow = (short)l;
                    players[l].faceId = (short)l;
                    players[l].templateId = (short)l;
                    players[l].spriteId = datainputstream.readShort();
                    players[l].hairSprite = datainputstream.readShort();
                    players[l].bodySprite = datainputstream.readShort();
                    players[l].legSprite = datainputstream.readShort();
                    players[l].armSprite = datainputstream.readShort();
                    players[l].level = datainputstream.readByte();
                    // Skills are rebuilt as nine rows of two shorts, the shape this reader expects
                    // saveGame to have written.
                    players[l].skills = new short[9][2];
                    for(int i1 = 0; i1 < players[l].skills.length; i1++)
                    {
                        for(int i2 = 0; i2 < players[l].skills[i1].length; i2++)
                        {
                            players[l].skills[i1][i2] = datainputstream.readShort();
                        }

                    }

                    players[l].skillRow = datainputstream.readByte();
                    players[l].weaponId = datainputstream.readShort();
                    players[l].weaponItem = new RecordData();
                    // load gives the piece its defaults and its children array. The saved stats
                    // then overwrite the loaded ones. One short per child slot is read only when
                    // that array exists, matching what saveGame wrote.
                    players[l].weaponItem.load(players[l].weaponId);
                    players[l].weaponItem.hp = datainputstream.readShort();
                    players[l].weaponItem.attack = datainputstream.readShort();
                    players[l].weaponItem.defense = datainputstream.readShort();
                    players[l].weaponItem.speed = datainputstream.readShort();
                    players[l].weaponItem.accuracy = datainputstream.readShort();
                    players[l].weaponItem.evasion = datainputstream.readShort();
                    players[l].weaponItem.critRate = datainputstream.readShort();
                    players[l].weaponItem.critDamage = datainputstream.readShort();
                    players[l].weaponItem.element = datainputstream.readByte();
                    players[l].weaponItem.camp = datainputstream.readByte();
                    players[l].weaponItem.attachedCount = datainputstream.readByte();
                    if(players[l].weaponItem.children != null)
                    {
                        for(int l2 = 0; l2 < players[l].weaponItem.children.length; l2++)
                        {
                            short word7 = datainputstream.readShort();
                            if(word7 >= 0)
                            {
                                players[l].weaponItem.children[l2] = new RecordData();
                                players[l].weaponItem.children[l2].index = word7;
                                players[l].weaponItem.children[l2].load(players[l].weaponItem.children[l2].index);
                            }
                        }

                    }
                    players[l].armorId = datainputstream.readShort();
                    players[l].armorItem = new RecordData();
                    players[l].armorItem.load(players[l].armorId);
                    players[l].armorItem.hp = datainputstream.readShort();
                    players[l].armorItem.attack = datainputstream.readShort();
                    players[l].armorItem.defense = datainputstream.readShort();
                    players[l].armorItem.speed = datainputstream.readShort();
                    players[l].armorItem.accuracy = datainputstream.readShort();
                    players[l].armorItem.evasion = datainputstream.readShort();
                    players[l].armorItem.critRate = datainputstream.readShort();
                    players[l].armorItem.critDamage = datainputstream.readShort();
                    players[l].armorItem.element = datainputstream.readByte();
                    players[l].armorItem.camp = datainputstream.readByte();
                    players[l].armorItem.attachedCount = datainputstream.readByte();
                    if(players[l].armorItem.children != null)
                    {
                        for(int i3 = 0; i3 < players[l].armorItem.children.length; i3++)
                        {
                            short word8 = datainputstream.readShort();
                            if(word8 >= 0)
                            {
                                players[l].armorItem.children[i3] = new RecordData();
                                players[l].armorItem.children[i3].index = word8;
                                players[l].armorItem.children[i3].load(players[l].armorItem.children[i3].index);
                            }
                        }

                    }
                    players[l].helmetId = datainputstream.readShort();
                    players[l].helmetItem = new RecordData();
                    players[l].helmetItem.load(players[l].helmetId);
                    players[l].helmetItem.hp = datainputstream.readShort();
                    players[l].helmetItem.attack = datainputstream.readShort();
                    players[l].helmetItem.defense = datainputstream.readShort();
                    players[l].helmetItem.speed = datainputstream.readShort();
                    players[l].helmetItem.accuracy = datainputstream.readShort();
                    players[l].helmetItem.evasion = datainputstream.readShort();
                    players[l].helmetItem.critRate = datainputstream.readShort();
                    players[l].helmetItem.critDamage = datainputstream.readShort();
                    players[l].helmetItem.element = datainputstream.readByte();
                    players[l].helmetItem.camp = datainputstream.readByte();
                    players[l].helmetItem.attachedCount = datainputstream.readByte();
                    if(players[l].helmetItem.children != null)
                    {
                        for(int j3 = 0; j3 < players[l].helmetItem.children.length; j3++)
                        {
                            short word9 = datainputstream.readShort();
                            if(word9 >= 0)
                            {
                                players[l].helmetItem.children[j3] = new RecordData();
                                players[l].helmetItem.children[j3].index = word9;
                                players[l].helmetItem.children[j3].load(players[l].helmetItem.children[j3].index);
                            }
                        }

                    }
                    players[l].accessoryId = datainputstream.readShort();
                    players[l].accessoryItem = new RecordData();
                    players[l].accessoryItem.load(players[l].accessoryId);
                    players[l].accessoryItem.hp = datainputstream.readShort();
                    players[l].accessoryItem.attack = datainputstream.readShort();
                    players[l].accessoryItem.defense = datainputstream.readShort();
                    players[l].accessoryItem.speed = datainputstream.readShort();
                    players[l].accessoryItem.accuracy = datainputstream.readShort();
                    players[l].accessoryItem.evasion = datainputstream.readShort();
                    players[l].accessoryItem.critRate = datainputstream.readShort();
                    players[l].accessoryItem.critDamage = datainputstream.readShort();
                    players[l].accessoryItem.element = datainputstream.readByte();
                    players[l].accessoryItem.camp = datainputstream.readByte();
                    players[l].accessoryItem.attachedCount = datainputstream.readByte();
                    if(players[l].accessoryItem.children != null)
                    {
                        for(int j4 = 0; j4 < players[l].accessoryItem.children.length; j4++)
                        {
                            short word10 = datainputstream.readShort();
                            if(word10 >= 0)
                            {
                                players[l].accessoryItem.children[j4] = new RecordData();
                                players[l].accessoryItem.children[j4].index = word10;
                                players[l].accessoryItem.children[j4].load(players[l].accessoryItem.children[j4].index);
                            }
                        }

                    }
                    players[l].weaponKind = datainputstream.readByte();
                    players[l].armorKind = datainputstream.readByte();
                    players[l].helmetKind = datainputstream.readByte();
                    players[l].accessoryKind = datainputstream.readByte();
                    players[l].defaultWeapon = datainputstream.readShort();
                    players[l].defaultArmor = datainputstream.readShort();
                    players[l].defaultHelmet = datainputstream.readShort();
                    players[l].defaultAccessory = datainputstream.readShort();
                    // The hp and stat values read next are assigned after equipFromItems, so the
                    // saved values take precedence over anything it sets.
                    players[l].equipFromItems(players[l].weaponItem, players[l].armorItem, players[l].helmetItem, players[l].accessoryItem);
                    players[l].hp = datainputstream.readInt();
                    players[l].sp = datainputstream.readShort();
                    players[l].maxHp = datainputstream.readInt();
                    players[l].maxSp = datainputstream.readShort();
                    players[l].accessoryMode = datainputstream.readByte();
                    players[l].accessoryBonus = datainputstream.readByte();
                    players[l].defense = datainputstream.readShort();
                    players[l].speed = datainputstream.readShort();
                    players[l].accuracy = datainputstream.readShort();
                    players[l].evasion = datainputstream.readShort();
                    players[l].critRate = datainputstream.readShort();
                    players[l].critDamage = datainputstream.readShort();
                    players[l].mp = datainputstream.readInt();
                    players[l].maxMp = datainputstream.readInt();
                    players[l].recruited = datainputstream.readBoolean();
                    // Static, so the value read for the last player is the one that remains.
                    Camera.saveMark = datainputstream.readByte();
                }

                // The inventory is cleared only after every player has been read. A failure before
                // this point leaves the old inventory in place.
                inventory.removeAllElements();
                short word2 = datainputstream.readShort();
                for(int j1 = 0; j1 < word2; j1++)
                {
                    RecordData recorddata = new RecordData();
                    recorddata.index = datainputstream.readShort();
                    // Each item is loaded by index. Equipment then has its stats and children
                    // overwritten from the record, mirroring saveGame.
                    recorddata.load(recorddata.index);
                    switch(recorddata.type)
                    {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        recorddata.hp = datainputstream.readShort();
                        recorddata.attack = datainputstream.readShort();
                        recorddata.defense = datainputstream.readShort();
                        recorddata.speed = datainputstream.readShort();
                        recorddata.accuracy = datainputstream.readShort();
                        recorddata.evasion = datainputstream.readShort();
                        recorddata.critRate = datainputstream.readShort();
                        recorddata.critDamage = datainputstream.readShort();
                        recorddata.element = datainputstream.readByte();
                        recorddata.camp = datainputstream.readByte();
                        recorddata.attachedCount = datainputstream.readByte();
                        if(recorddata.children != null)
                        {
                            for(int j2 = 0; j2 < recorddata.children.length; j2++)
                            {
                                short word11 = datainputstream.readShort();
                                if(word11 >= 0)
                                {
                                    recorddata.children[j2] = new RecordData();
                                    recorddata.children[j2].index = word11;
                                    recorddata.children[j2].load(recorddata.children[j2].index);
                                }
                            }

                        }
                        break;

                    default:
                        break;
                    }
                    recorddata.amount = datainputstream.readByte();
                    inventory.addElement(recorddata);
                    Object obj = null;
                }

                for(int k1 = 0; k1 < Progress.unlocked.length; k1++)
                {
                    Progress.unlocked[k1] = datainputstream.readBoolean();
                }

                for(int l1 = 0; l1 < Progress.seen.length; l1++)
                {
                    Progress.seen[l1] = datainputstream.readBoolean();
                }

                for(int i2 = 0; i2 < Progress.counters.length; i2++)
                {
                    for(int k2 = 0; k2 < Progress.counters[i2].length; k2++)
                    {
                        Progress.counters[i2][k2] = datainputstream.readShort();
                    }

                }

                // Mission status is reset and ownership is rebuilt through addOwned in saved
                // order, before the completed bytes are restored.
                for(int j2 = 0; j2 < game.missionSet.missions.length; j2++)
                {
                    game.missionSet.missions[j2].status = 0;
                }

                game.missionSet.ownedIds.removeAllElements();
                game.missionSet.pendingIds.removeAllElements();
                game.missionSet.selectedId = -1;
                short word3 = datainputstream.readShort();
                for(int k3 = 0; k3 < word3; k3++)
                {
                    int l3 = datainputstream.readInt();
                    game.missionSet.addOwned(l3);
                }

                for(int l2 = 0; l2 < game.missionSet.missions.length; l2++)
                {
                    game.missionSet.missions[l2].completed = datainputstream.readByte();
                }

                for(int i3 = 0; i3 < GameState.tables.length; i3++)
                {
                    // Each table is replaced with a new one whose rows are five shorts wide.
                    GameState.tables[i3] = new KeyedTable();
                    GameState.tables[i3].size = datainputstream.readInt();
                    int k4 = datainputstream.readInt();
                    GameState.tables[i3].rows = new short[k4][5];
                    for(int i5 = 0; i5 < k4; i5++)
                    {
                        for(int j5 = 0; j5 < GameState.tables[i3].rows[i5].length; j5++)
                        {
                            GameState.tables[i3].rows[i5][j5] = datainputstream.readShort();
                        }

                    }

                }

                // The map position is applied after the tables are restored and before the tile
                // positions are read. The tile loop below relies on GameState.current, which
                // applySaved may set up.
                game.missionSet.applySaved(word0, word1);
                // The saved character is marked and refreshed with its saved face before the NPC
                // positions are read.
                players[savedPlayerIndex].recruitedFlag = true;
                players[savedPlayerIndex].refresh(players[savedPlayerIndex].face, players[savedPlayerIndex].faceVariant);
                for(int j3 = 0; j3 < GameState.current.npcs.length; j3++)
                {
                    GameState.current.npcs[j3].posX = datainputstream.readShort();
                    GameState.current.npcs[j3].posY = datainputstream.readShort();
                    // The tile index is the column plus the row times the map width. Example: posX
                    // 40 and posY 35 on a map 20 tiles wide give 2 + 2 * 20 = 42.
                    GameState.current.npcs[j3].index = (short)(GameState.current.npcs[j3].posX / 16 + (GameState.current.npcs[j3].posY / 16) * GameState.current.width);
                }

            }
            catch(Exception ioexception)
            {
                // Returns false here, and the finally block still closes the store.
                ioexception.printStackTrace();
                return false;
            }
            flag = true;
        }
        catch(RecordStoreException recordstoreexception)
        {
            boolean flag2 = false;
            return flag2;
        }
        finally
        {
            // If openRecordStore threw, recordstore is still null and there is nothing to close.
            closeStore(recordstore);
        }
        return flag;
    }

    /**
     * Stops every player in the STARTED state (400). Any exception raised while stopping is
     * ignored.
     */
    public void stopSounds()
    {
        try
        {
            for(int i = 0; i < sounds.length; i++)
            {
                if(sounds[i] != null && sounds[i].getState() == 400)
                {
                    sounds[i].stop();
                }
            }

        }
        catch(Exception _ex) { }
    }

    /**
     * Plays sound i with loop count j. It stops all players first and closes the current one, even
     * when that is the same index, so that sound is built again. Disabled sound or a negative
     * index does nothing. A failure while loading or realizing is swallowed and leaves
     * currentSound at -1.
     */
    public void playSound(int i, int j)
    {
        if(!soundEnabled || i < 0)
        {
            return;
        }
        stopSounds();
        if(currentSound >= 0)
        {
            if(sounds[currentSound] != null)
            {
                sounds[currentSound].close();
            }
            sounds[currentSound] = null;
            currentSound = -1;
        }
        try
        {
            if(sounds[i] == null)
            {
                loadSound(i);
            }
            sounds[i].realize();
            sounds[i].prefetch();
            // currentSound is set before start, so the next playSound call closes this player even
            // if starting it failed.
            currentSound = i;
            soundLoops = j;
            if(sounds[i] != null)
            {
                sounds[i].setLoopCount(j);
                sounds[i].start();
            }
        }
        catch(Exception e)
        {
            return;
        }
    }

    /**
     * Builds the player for "/sound/N.mid" as MIDI. The slot stays null when no player could be
     * created.
     */
    private void loadSound(int i)
    {
        sounds[i] = createPlayer((new StringBuffer()).append("/sound/").append(i).append(".mid").toString(), "audio/midi");
    }

    /**
     * Returns null when the player can't be created, after printing the exception.
     */
    private Player createPlayer(String s, String s1)
    {
        // getResourceAsStream returns null when the resource is missing.
        InputStream inputstream = getClass().getResourceAsStream(s);
        Object obj = null;
        try
        {
            obj = Manager.createPlayer(inputstream, s1);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
        // A player owns the stream it was made from; without one the stream is closed here.
        if(obj == null && inputstream != null)
        {
            try
            {
                inputstream.close();
            }
            catch(IOException ioexception)
            {
            }
        }
        return ((Player) (obj));
    }

    /**
     * Maps a value from 0 to 27 to a sound category from 1 to 7. Any other value leaves
     * soundCategory unchanged. Example: 12 gives 2 and 20 gives 5.
     */
    public void setSoundCategory(int i)
    {
        switch(i)
        {
        case 0:
            soundCategory = 1;
            break;

        case 1:
        case 4:
        case 5:
        case 11:
            soundCategory = 4;
            break;

        case 2:
        case 3:
        case 12:
        case 13:
        case 14:
        case 16:
            soundCategory = 2;
            break;

        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
            soundCategory = 3;
            break;

        case 15:
        case 19:
        case 23:
        case 24:
            soundCategory = 7;
            break;

        case 17:
        case 18:
        case 20:
        case 21:
        case 22:
            soundCategory = 5;
            break;

        case 25:
        case 26:
        case 27:
            soundCategory = 6;
            break;
        }
    }

}
