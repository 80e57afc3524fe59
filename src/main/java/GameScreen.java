/*
 * Drives the screens shown before play: a chain of timed logo screens, a sound prompt, a blinking
 * title, a six-entry main menu, help and about boxes, a sound toggle and a three-slot load screen.
 * screenId picks the branch in handleKey, render and update. update moves timed states on through
 * switchState, and onKey releases the old state's images and loads the new one's. subState is
 * reused as the cursor of whichever screen is active, so each change of screen sets it to the
 * value the next screen expects. Starting a new game reads the general records and rebuilds party,
 * flags and map tables before handing control to missionSet.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class GameScreen extends GameView
{
    /**
     * Holds the cursor or page of the active screen, and each handler keeps it in its own range: 0
     * to 5 for the main menu and help, 0 to 1 for the sound options.
     */
    public byte subState;

    // images[0] holds the current logo, images[1] the 9x9 arrow sprite sheet

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------
    public GameScreen()
    {
        super();
        mode = 1;
    }

    // -----------------------------------------------------------------------
    // GameView overrides
    // -----------------------------------------------------------------------

    @Override
    public void handleKey(int key)
    {
        // Only the interactive screens 1 to 7 take keys; logo and transition states ignore them,
        // so a press during a fade or logo cannot change state partway through.
        switch (screenId)
        {
            case 1:  handleStartKeys(key);     break;
            case 2:  handleHelpKeys(key);      break;
            case 3:  handleSelectKeys(key);    break;
            case 4:  handleAboutKeys(key);   break;
            case 5:  handleToggleKeys(key);    break;
            case 6:  handleMusicPromptKeys(key);    break;
            case 7:  handleWaitKeys(key);      break;
            default: break;
        }
    }

    @Override
    public void handleKeyRelease(int key)
    {
    }

    @Override
    public void render()
    {
        // States 10 to 13 draw a full screen first and then a fade over it on every frame. States
        // -2 to 0 share one call because each loads its own picture into images[0] in
        // loadStateImages.
        switch (screenId)
        {
            case -2:
            case -1:
            case 0:  drawLogo((320 - images[0].getWidth()) / 2, (240 - images[0].getHeight()) / 2); break;
            case 1:  drawMainMenu();  break;
            case 2:  drawHelpBox(72, 20); break;
            case 3:  drawMenuPanel();   break;
            case 4:  drawAboutBox(72, 20);   break;
            case 5:  drawMusicMenu();   break;
            case 6:  drawMusicPrompt(); break;
            case 7:  drawTitleMenu();   break;
            case 8:  drawFadeOut();          break;
            case 9:  drawFadeIn();     break;
            case 10: drawMusicPrompt(); drawFadeIn(); break;
            case 11: drawMainMenu();  drawFadeOut();   break;
            case 12: drawMenuPanel();   drawFadeOut();   break;
            case 13: drawMainMenu();  drawFadeIn();   break;
            default: break;
        }
    }

    @Override
    public void update()
    {
        // Timed chain: 0, then -1, then -2, then 9, then through the overlay to 10 and on to 6.
        // Each logo state lasts 51 updates, because frameCounter is pre-incremented and the switch
        // fires when it reaches 51; it is zeroed for the next logo.
        switch (screenId)
        {
            case -2:
                if (++frameCounter > 50)
                {
                    frameCounter = 0;
                    switchState(screenId, (byte) 9);
                }
                break;

            case -1:
                if (++frameCounter > 50)
                {
                    frameCounter = 0;
                    switchState(screenId, (byte) -2);
                }
                break;

            case 0:
                if (++frameCounter > 50)
                {
                    frameCounter = 0;
                    switchState(screenId, (byte) -1);
                }
                break;

            // Transition states count with transitionTicks instead and last six updates each: the
            // ticks run 1 to 6 and the switch happens on 6.
            case 8:
                if (++transitionTicks > 5)
                {
                    transitionTicks = 0;
                    switchState(screenId, (byte) 0);
                }
                break;

            case 9:
                if (++transitionTicks > 5)
                {
                    transitionTicks = 0;
                    // State 10 is entered on game.gameScreen through the overlay's enter call
                    // rather than through switchState.
                    game.overlay.enter(this, game.gameScreen, (byte) 10);
                }
                break;

            case 10:
                if (++transitionTicks > 5)
                {
                    transitionTicks = 0;
                    // The sound prompt in state 6 opens with the cursor on the first option.
                    subState = 0;
                    frameCounter       = 0;
                    switchState(screenId, (byte) 6);
                }
                break;

            case 11:
                if (++transitionTicks > 5)
                {
                    transitionTicks = 0;
                    // loadGeneralData runs before missionSet is entered, since it fills players
                    // and rebuilds the unit tables that state 62 then uses; saveTime starts again
                    // at zero.
                    loadGeneralData();
                    saveTime       = 0;
                    game.missionSet.setLocation((short) 27, (short) 27);
                    game.overlay.enter(this, game.missionSet, (byte) 62);
                }
                break;

            case 12:
                if (++transitionTicks > 5)
                {
                    transitionTicks = 0;
                    subState = 0;
                    // handleSelectKeys only enters this state when selectedSlot holds a slot whose
                    // state is above -1.
                    loadGame(selectedSlot);
                    game.overlay.enter(this, game.missionSet, (byte) 63);
                }
                break;

            case 13:
                if (++transitionTicks > 5)
                {
                    transitionTicks = 0;
                    switchState(screenId, (byte) 1);
                }
                break;

            default: break;
        }
    }

    @Override
    public void onTick(int timerId)
    {
    }

    @Override
    public void onPointer(int i)
    {
    }

    @Override
    public void setGame(GameCanvas controller)
    {
        game = controller;
    }

    @Override
    public void onShow()
    {
        // logoImage is static, so clearing it here affects every GameScreen. drawBackground
        // dereferences it, so it must be set again before states 1, 3, 5, 7 or 11 to 13 render.
        logoImage = null;
        int[] stateIds = {1};
        unloadImages(images, stateIds);
        int[] iconIds = {1, 7, 11, 19, 20, 21, 22};
        unloadImages(iconImages, iconIds);
    }

    @Override
    public void onKey(byte prevState, byte newState)
    {
        // The previous state's images are released only on entering state 1 or 7. Going from 3
        // back to 1 releases the slot icons, while going from 1 to 3 keeps the menu images.
        switch (newState)
        {
            case 1:
            case 7:
                resetStateImages(prevState);
                break;
        }
        // Loading comes after releasing, so the new state's images are requested once the old ones
        // are gone; a state with no case in loadStateImages loads nothing.
        loadStateImages(newState);
    }

    public void resetStateImages(byte state)
    {
        switch (state)
        {
            // Leaving logo state -2 or -1 just drops images[0]; state 6 instead passes index 0 to
            // unloadImages.
            case -2:
                images[0] = null;
                break;
            case -1:
                images[0] = null;
                break;
            case 3:
            {
                int[] iconIds = {1, 7, 11, 19, 20, 21, 22};
                unloadImages(iconImages, iconIds);
                break;
            }
            case 6:
            {
                int[] stateIds = {0};
                unloadImages(images, stateIds);
                break;
            }
        }
    }

    public void loadStateImages(byte state)
    {
        switch (state)
        {
            // Each logo state replaces images[0] with its own picture, so states 0, -1 and -2 show
            // 0.png, 1.png and 2.png in that order. State 0 also loads icons 3 and 8 from the
            // normalUI set.
            case -2: images[0] = loadImage("/logo/2.png"); break;
            case -1: images[0] = loadImage("/logo/1.png"); break;
            case  0:
                images[0] = loadImage("/logo/0.png");
                int[] iconIds = {3, 8};
                loadImages(iconImages, iconIds, "normalUI");
                break;
            case  3:
                // These are the same seven icon ids that resetStateImages and onShow release.
                int[] iconIds2 = {1, 7, 11, 19, 20, 21, 22};
                loadImages(iconImages, iconIds2, "normalUI");
                break;
        }
    }

    // -----------------------------------------------------------------------
    // State-specific key handlers
    // -----------------------------------------------------------------------
    private void handleStartKeys(int key)
    {
        // The confirm keys act on the entry under the cursor: 0 starts a new game through state
        // 11, 1 opens the load screen, 2 the sound toggle, 3 help, 4 the about box, and 5 sets
        // game.exitRequested.
        switch (key)
        {
            case -6:
            case -5:
                switch (subState)
                {
                    case 0:
                        switchState(screenId, (byte) 11);
                        break;

                    case 1:
                        // Slot info is read before the switch so that state 3 can show and check
                        // saveSlotState; the slot cursor always starts on slot 0.
                        loadSlotInfo();
                        selectedSlot = 0;
                        switchState(screenId, (byte) 3);
                        break;

                    case 2:
                        subState = 0;
                        switchState(screenId, (byte) 5);
                        break;

                    case 3:
                        subState = 0;
                        allocTextArrays(6);
                        for (int i = 0; i < frames[16].length; i++)
                        {
                            if (i % 2 != 0)
                            {
                                if (i == 11)
                                {
                                    setTextLine(frames[16][i], 144, 154, i / 2);
                                    i += 3;
                                }
                                else
                                {
                                    setTextLine(frames[16][i], 144, 154, i / 2);
                                }
                            }
                        }
                        switchState(screenId, (byte) 2);
                        break;

                    case 4:
                        switchState(screenId, (byte) 4);
                        break;

                    case 5:
                        game.exitRequested = true;
                        break;
                }
                break;

            case -4:
                // -4 moves the cursor forward and -3 backward, wrapping between 0 and 5; for
                // example, backward from 0 gives -1, which becomes 5.
                if (++subState >= 6) subState = 0;
                break;

            case -3:
                if (--subState < 0) subState = 5;
                break;
        }
    }

    private void handleSelectKeys(int key)
    {
        switch (key)
        {
            case -7:
                // Backing out restores the menu cursor to the entry that opened this screen (1
                // here, 2 for the sound toggle, 3 for the help screen).
                subState = 1;
                switchState(screenId, (byte) 1);
                break;

            case -2:
                // The slot cursor wraps over the three slots 0 to 2 in both directions.
                selectedSlot++;
                if (selectedSlot > 2) selectedSlot = 0;
                break;

            case -1:
                selectedSlot--;
                if (selectedSlot < 0) selectedSlot = 2;
                break;

            case -6:
            case -5:
                // Only a slot whose saveSlotState is above -1 can be loaded; confirming any other
                // slot does nothing and stays on this screen.
                if (saveSlotState[selectedSlot] > -1)
                {
                    switchState(screenId, (byte) 12);
                }
                break;
        }
    }

    private void handleToggleKeys(int key)
    {
        switch (key)
        {
            case -7:
                // Going back leaves the menu cursor on entry 2, the entry that opened this screen.
                subState = 2;
                switchState(screenId, (byte) 1);
                break;

            case -4:
            case -3:
                // There are two options, so both direction keys just flip subState between 0 and
                // 1.
                subState++;
                subState %= 2;
                break;

            case -6:
            case -5:
                if (subState == 0)
                {
                    // Option 0 turns sound on and starts sound 0 only if sound was off, so
                    // confirming while it is already on does not restart it; option 1 turns sound
                    // off and stops sounds.
                    if (!soundEnabled)
                    {
                        soundEnabled = true;
                        playSound(0, -1);
                    }
                }
                else
                {
                    soundEnabled = false;
                    stopSounds();
                }
                subState = 2;
                switchState(screenId, (byte) 1);
                break;
        }
    }

    private void handleHelpKeys(int key)
    {
        switch (key)
        {
            case -7:
            case -6:
            case -5:
                // Every exit key returns to the menu with the cursor on entry 3, the help entry.
                subState = 3;
                switchState(screenId, (byte) 1);
                break;

            case -4:
                subState = (byte)((++subState) % 6);
                break;

            case -3:
                // (subState + 5) % 6 steps back one page without going negative; for example, 0
                // gives 5.
                subState = (byte)((subState + 5) % 6);
                break;
        }
    }

    private void handleAboutKeys(int key)
    {
        switch (key)
        {
            case -7:
            case -6:
            case -5:
                // subState is left unchanged, so the menu cursor is still on entry 4, which opened
                // this box.
                switchState(screenId, (byte) 1);
                break;
        }
    }

    private void handleMusicPromptKeys(int key)
    {
        switch (key)
        {
            case -4:
            case -3:
                subState++;
                subState %= 2;
                break;

            case -6:
            case -5:
                // This is the same choice as in handleToggleKeys, but afterwards the flow goes on
                // to the title screen, state 7, with the cursor reset to 0.
                if (subState == 0)
                {
                    if (!soundEnabled)
                    {
                        soundEnabled = true;
                        playSound(0, -1);
                    }
                }
                else
                {
                    soundEnabled = false;
                    stopSounds();
                }
                subState = 0;
                switchState(screenId, (byte) 7);
                break;
        }
    }

    private void handleWaitKeys(int key)
    {
        // The key argument is ignored; only a game.pressedKey of 103 leaves the title screen for
        // the main menu.
        if (game.pressedKey == 103)
        {
            switchState(screenId, (byte) 1);
        }
    }

    // -----------------------------------------------------------------------
    // Drawing helpers
    // -----------------------------------------------------------------------
    private void drawLogo(int x, int y)
    {
        // The whole 320 by 240 screen is filled before the logo is drawn at the given position.
        fillRectAt(0xFFFFFF, 0, 0, 320, 240, 0);
        drawClippedImage(images[0], x, y,
              images[0].getWidth(), images[0].getHeight(),
              0, 0);
    }

    private void drawMenuEntry(int x, int y)
    {
        // frames[12] is indexed by the menu cursor, and drawStartPrompt uses index 6 for the start
        // prompt.
        sprites.drawSprite(frames[12][subState], x, y,
                     2,
                     1, 0, 0xE9C200);
    }

    private void drawMusicOption(int x, int y)
    {
        // Here subState is 0 or 1, selecting one of the two sound options.
        sprites.drawSprite(frames[14][subState], x, y,
                     2,
                     1, 0, 0xE9C200);
    }

    private void drawArrow(int x, int y, int facing)
    {
        // images[1] holds two 9 by 9 arrows side by side: facing 0 copies from x 0, and any other
        // facing copies from x 9.
        if (facing == 0)
        {
            drawClippedImage(images[1], x, y,
                          9, 9, 0, 0);
        }
        else
        {
            drawClippedImage(images[1], x, y,
                          9, 9, 9, 0);
        }
    }

    private void drawBackground()
    {
        drawClippedImage(logoImage,
              (320 - logoImage.getWidth()) / 2,
              (240 - logoImage.getHeight()) / 2,
              logoImage.getWidth(), logoImage.getHeight(),
              0, 0);
    }

    private void drawStartPrompt(int x, int y)
    {
        sprites.drawSprite(frames[12][6], x, y,
                     2,
                     1, 0, 0xE9C200);
    }

    private void drawTitleMenu()
    {
        drawBackground();
        drawPanel(0, 157, 320, 40);
        // game.frameCounter % 25 / 13 is 0 for remainders 0 to 12 and 1 for 13 to 24, so the
        // prompt is shown for 13 frames and hidden for 12 in each 25-frame cycle.
        if (game.frameCounter % 25 / 13 == 0)
        {
            drawStartPrompt(160, 171);
        }
    }

    private void drawMainMenu()
    {
        drawBackground();
        drawPanel(0, 157, 320, 40);
        drawMenuEntry(160, 171);
        // bobOffsets is indexed by game.frameCounter / 3 % 4, so each offset holds for three
        // frames in a twelve-frame cycle. Adding it on the left arrow and subtracting it on the
        // right makes the two move in mirror image around the label at x 160.
        drawArrow(111 + bobOffsets[game.frameCounter / 3 % 4], 172, 0);
        drawArrow(200 - bobOffsets[game.frameCounter / 3 % 4], 172, 1);
    }

    private void drawMenuPanel()
    {
        drawBackground();
        drawSlotPanel(72, 20);
    }

    private void drawMusicMenu()
    {
        drawBackground();
        drawPanel(0, 157, 320, 40);
        drawMusicOption(160, 171);
        drawArrow(111 + bobOffsets[game.frameCounter / 3 % 4], 172, 0);
        drawArrow(200 - bobOffsets[game.frameCounter / 3 % 4], 172, 1);
    }

    private void drawMusicPrompt()
    {
        // This prompt fills the screen instead of drawing logoImage, so it does not need logoImage
        // to be set.
        fillRectAt(0, 0, 0, 320, 240, 0);
        drawPanel(0, 100, 320, 40);
        drawMusicOption(160, 114);
        drawArrow(111 + bobOffsets[game.frameCounter / 3 % 4], 115, 0);
        drawArrow(200 - bobOffsets[game.frameCounter / 3 % 4], 115, 1);
    }

    public void drawHelpBox(int x, int y)
    {
        drawWindowSmall(x, y);
        // Even entries of frames[16] are the headings for each help page; the odd ones are the
        // laid-out body text.
        sprites.drawSprite(frames[16][subState * 2],
                     x + 88, y + 19,
                     2,
                     1, 0, 0x82C029);
        // The arrows sit 49 pixels left of and 40 pixels right of the heading at x + 88 and bob in
        // mirror image like the menu arrows.
        drawArrow(x + 88 - 49 + bobOffsets[game.frameCounter / 3 % 4], y + 21, 0);
        drawArrow(x + 88 + 40 - bobOffsets[game.frameCounter / 3 % 4], y + 21, 1);
        // subState is passed as the text line, so page n shows the body laid out as line n by
        // setTextLine in handleStartKeys.
        drawTextBlock(x + 10 + 6, y + 39, 144, 154, subState, 0, -1, 0, 0xFCF600);
    }

    private void drawAboutBox(int x, int y)
    {
        drawWindowFrame(x, y);
        for (int i = 0; i < frames[15].length; i++)
        {
            // Lines are 16 pixels apart and centred in a 110-pixel band. With three lines and y =
            // 20, (110 - 48) / 2 = 31, so the lines land at 97, 113 and 129.
            sprites.drawSprite(frames[15][i],
                         x + 88, y + 39 + (110 - frames[15].length * 16) / 2 + 2 + i * 16 + 5,
                         2,
                         -1, 0, 0xFCF600);
        }
    }

    // -----------------------------------------------------------------------
    // Game-data loading helpers
    // -----------------------------------------------------------------------

    /**
     * Reads the general records from /bin/general.bin into the players array,
     * then prepares the party, flags and map units for a new game.
     */
    private void loadGeneralData()
    {
        // Every player slot gets a fresh Camera first, so slots beyond the file's record count
        // still hold an object when initUnits walks the whole array.
        int i;
        for (i = 0; i < players.length; i++)
        {
            players[i] = new Camera();
        }

        DataInputStream dis = new DataInputStream(
            getClass().getResourceAsStream("/bin/general.bin"));
        try
        {
            // The stream has no markers, so each record must be read in exactly this order and
            // with these widths; changing one read shifts every later field.
            short unitCount = dis.readShort();
            dis.readShort(); // unused
            
            for (i = 0; i < unitCount; i++)
            {
                dis.readShort(); // unused
                // All three fields get the record index, which lets initUnits test templateId == 0
                // to find the first general.
                players[i].faceRow = players[i].faceId = players[i].templateId = (short)(byte) i;
                players[i].spriteId = dis.readShort();
                players[i].hairSprite = dis.readShort();
                players[i].bodySprite = dis.readShort();
                players[i].legSprite = dis.readShort();
                players[i].armSprite = dis.readShort();
                players[i].level = dis.readByte();
                // mp and maxMp come from a four-byte int, while hp and maxHp come from a two-byte
                // short.
                players[i].mp = players[i].maxMp = dis.readInt();
                players[i].hp = players[i].maxHp = dis.readShort();
                players[i].attack = dis.readShort();
                players[i].defense = dis.readShort();
                players[i].magicAttack = dis.readShort();
                players[i].magicDefense = dis.readShort();
                players[i].agility = dis.readShort();
                players[i].hitChance = dis.readShort();
                players[i].weaponKind = dis.readByte();
                players[i].armorKind = dis.readByte();
                players[i].helmetKind = dis.readByte();
                players[i].accessoryKind = dis.readByte();
                players[i].defaultWeapon    = dis.readShort();
                players[i].defaultArmor    = dis.readShort();
                players[i].defaultHelmet  = dis.readShort();
                players[i].defaultAccessory = dis.readShort();
                players[i].weaponId = dis.readShort();
                players[i].armorId = dis.readShort();
                players[i].helmetId = dis.readShort();
                players[i].accessoryId = dis.readShort();

                // a negative equipment id falls back to the general's default item
                if (players[i].weaponId < 0) players[i].weaponId = players[i].defaultWeapon;
                players[i].weaponItem = new RecordData();
                players[i].weaponItem.load(players[i].weaponId);

                if (players[i].armorId < 0) players[i].armorId = players[i].defaultArmor;
                players[i].armorItem = new RecordData();
                players[i].armorItem.load(players[i].armorId);

                if (players[i].helmetId < 0) players[i].helmetId = players[i].defaultHelmet;
                players[i].helmetItem = new RecordData();
                players[i].helmetItem.load(players[i].helmetId);

                if (players[i].accessoryId < 0) players[i].accessoryId = players[i].defaultAccessory;
                players[i].accessoryItem = new RecordData();
                players[i].accessoryItem.load(players[i].accessoryId);

                players[i].aiType = dis.readByte();
                // The skill block is nine pairs of shorts, read one pair at a time.
                players[i].skills  = new short[9][2];
                for (int col = 0; col < players[i].skills.length; col++)
                {
                    for (int row = 0; row < players[i].skills[col].length; row++)
                    {
                        players[i].skills[col][row] =
                            dis.readShort();
                    }
                }
            }
            dis.close();
            dis = null;
        }
        catch (Exception e)
        {
            // If reading fails partway, the exception is dropped and setup goes on with whatever
            // records were filled.
            dis = null;
        }
        finally { dis = null; }
        // initUnits must run before resetFlags, because it sets savedPlayerIndex, which resetFlags
        // uses to mark the leader.
        initUnits();
        initStage();
        resetFlags();
        initUnitQueue();
    }

    /**
     * Equips every general, clears its experience and sets the experience
     * needed for the next level; the first general joins the party.
     */
    private void initUnits()
    {
        for (int i = 0; i < players.length; i++)
        {
            players[i].equipFromItems(players[i].weaponItem,
                        players[i].armorItem,
                        players[i].helmetItem,
                        players[i].accessoryItem);
            players[i].exp = 0;
            // 50 when level is not above 1, otherwise 100 + 20 * level for the first general and
            // 110 + 20 * level for the others; level 3 gives 160 or 170.
            // CombatFormulas.applyLevelUp uses the same numbers.
            if (players[i].templateId == 0)
            {
                players[i].expNext =
                    players[i].level > 1 ? 100 + 20 * players[i].level : 50;
            }
            else
            {
                 players[i].expNext =
                    players[i].level > 1 ? 110 + 20 * players[i].level : 50;
            }
        }
        // players[0].templateId is 0 after loading, so party slot 0 and savedPlayerIndex both
        // point at the first general. partySize and partyFlag are incremented rather than set, so
        // they build on the values they held before.
        partySlots[0]    = savedPlayerIndex  = players[0].templateId;
        players[partySlots[0]].recruited = true;
        partySize++;
        partyFlag++;
    }

    private void initStage()
    {
    }

    /**
     * Clears the map's unit state and rebuilds the group tables from the
     * scenario's unit list.
     */
    private void initUnitQueue()
    {
        // Each map unit's exp is zeroed, both queues are emptied, and selectedUnit is set to -1
        // before any unit is placed.
        for (int i = 0; i < game.missionSet.units.length; i++)
        {
            game.missionSet.units[i].exp    = 0;
        }
        game.missionSet.pendingUnits.removeAllElements();
        game.missionSet.eventQueue.removeAllElements();
        game.missionSet.selectedUnit  = -1;
        // Each group table is replaced with a new KeyedTable before units are added, so entries
        // from an earlier game cannot remain.
        for (int i = 0; i < GameState.tables.length; i++)
        {
            GameState.tables[i] = new KeyedTable();
        }
        
        // messages holds Integer unit ids. Each unit is placed, and only one with stance 0 or
        // above is registered, in the table indexed by its stance, with its attack power, id and
        // speed minus one; speed 1 is stored as 0.
        for (int i = 0; i < GameData.messages.size(); i++)
        {
            int id = ((Integer) GameData.messages.elementAt(i)).intValue();
            game.missionSet.placeUnit(id);
            if (game.missionSet.units[id].stance >= 0)
            {
                GameState.tables[game.missionSet.units[id].stance].setPrimary(
                    game.missionSet.units[id].attackPower, (short) id, (byte)(game.missionSet.units[id].speed - 1));
            }
        }
    }

    /**
     * Marks the leading general active and resets the world flag arrays.
     */
    private void resetFlags()
    {
        players[savedPlayerIndex].recruitedFlag = true;
        // Every unlocked and seen entry becomes true and every counter becomes -2.
        for (int i = 0; i < Progress.unlocked.length; i++)
        {
            Progress.unlocked[i] = true;
        }
        for (int i = 0; i < Progress.seen.length; i++)
        {
            Progress.seen[i] = true;
        }
        for (int i = 0; i < Progress.counters.length; i++)
        {
            for (int j = 0; j < Progress.counters[i].length; j++)
            {
                Progress.counters[i][j] = -2;
            }
        }
    }

    
    /**
     * Shared by all instances; drawBackground centres it on the 320 by 240 screen.
     */
    public static Image logoImage;
}
