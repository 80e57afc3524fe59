/*
 * Sets up a full-screen MIDP canvas that loads game tables from bundled binary resources and then
 * runs the game loop on its own thread. The constructor creates the screens and reads missions,
 * equipment, skill groups, skills and text tables into static holders in GameState, RecordData,
 * GameData and GameView. It then initialises gameScreen and makes it currentScreen. While the
 * canvas is visible, run calls tick about every 40 ms, and tick handles input, updates the current
 * screen and repaints. keyPressed and keyReleased run on the event thread and only store codes,
 * which processInput picks up on the next tick. hideNotify clears ready, and a key press after at
 * least three frames sets it again.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * The MIDlet, used only to call notifyDestroyed once tick sees exitRequested.
     */
    GameAppBase app;

    final boolean autoRepaint = false, active = true;
    /**
     * Checked at the end of every tick; when set, the loop stops and the application is destroyed
     * after that frame has painted.
     */
    boolean exitRequested = false;
    boolean flashWhite = false;
    /**
     * The view that receives update, render and key events; tick does nothing while it is null.
     */
    public static GameView currentScreen = null;
    /**
     * run loops only while this field still refers to the running thread, so setting it to null or
     * replacing it ends the old loop after its current iteration.
     */
    Thread thread = null;

    /**
     * 时间变量
     */
    private long startTimeMs, elapsedMs;
    /**
     * 上次游戏tick的时间
     */
    private long lastTick = -1;
    /**
     * 这段时间内游戏没有做任何事
     */
    private long spareTime = 0;
    /**
     * 空闲计数器
     */
    private int idleCounter = 0;
    /**
     * 游戏中帧的计数器
     */
    public int frameCounter = 0;
    /**
     * 主游戏状态集
     */
    GameState missionSet = null;
    /**
     * 主菜单屏幕
     */
    MenuScreen menuScreen = null;
    /**
     * 主游戏屏幕
     */
    GameScreen gameScreen = null;
    /**
     * 加载覆盖
     */
    LoadingScene overlay = null;
    /**
     * 待加载游戏
     */
    boolean pendingLoad = false;

    private static Random random = new Random();

    /**
     * Returns a value in the inclusive range low to high and requires high >= low, because a zero
     * range makes the modulo throw ArithmeticException. For example, random(0, 3) with nextInt
     * giving -7 maps it to 6, and 6 % 4 + 0 gives 2.
     */
    public static int random(int low, int high) {

        int rndVal = random.nextInt();

        if (rndVal < 0) {
            // Uses -(v + 1) rather than -v, so Integer.MIN_VALUE becomes Integer.MAX_VALUE instead
            // of staying negative.
            rndVal = -(rndVal + 1);
        }

        return (rndVal % (high + 1 - low)) + low;
    }

    //返回由1到length组成的随机排列数组
    public static int[] randomPermutation(int length) {
        // Fills the array with 1..length, then swaps each position in the first half with a random
        // index anywhere in the array. Length 0 or 1 returns the array unchanged.
        int[] nums = new int[length];
        int temp, rand;
        //生成数组哟
        for (int n = 0; n < nums.length; n++) {
            nums[n] = n + 1;
        }
        //将数组随机
        for (int n = 0; n < nums.length / 2; n++) {
            temp = nums[n];
            rand = GameCanvas.random(0, nums.length - 1);
            nums[n] = nums[rand];
            nums[rand] = temp;
        }
        //返回处理过的数组
        return nums;
    }

    /**
     * 构造函数
     */
    protected GameCanvas(GameAppBase midlet) {
        super();
        // The canvas takes the whole display, so any 320x240 drawing in paint starts at the
        // top-left corner.
        setFullScreenMode(true);
        app = midlet;
        // Screens and missionSet must exist before the loaders run, because loadMissions writes
        // into missionSet.missions.
        gameScreen = new GameScreen();
        //加载页面
        overlay = new LoadingScene();
        //加载数据
        missionSet = new GameState();
        menuScreen = new MenuScreen();

        // Each loader reads its own resource and fills static tables, so code that reads GameData,
        // RecordData or missionSet must run after construction.
        loadMissions();
        loadEquipment();
        loadSkillGroups();
        loadSkills();

        // frames gets 19 slots, which match the 19 indices 0 to 18 filled by loadTexts. sprites
        // must be created first because loadTexts calls sprites.load.
        GameView.iconImages = new Image[25];
        GameView.images = new Image[2];
        GameView.titleImages = new Image[1];
        GameView.panelImages = new Image[1];
        GameView.boxImages = new Image[8];

        GameView.sprites = new TextLoader();
        GameView.frames = new short[19][][];

        loadTexts();
        //控制器
        gameScreen.setGame(this);
        //初始化
        gameScreen.switchState((byte) -128, (byte) 8);
        // gameScreen is initialised before it becomes current, so tick and paint never see it
        // uninitialised.
        currentScreen = gameScreen;

        // Field initialisers run before the constructor body, so the ready = false declared below
        // is already applied and this assignment wins. Construction therefore ends ready, and only
        // hideNotify clears it.
        ready = true;
    }

    /**
     * 加载主任务数据
     */
    private void loadMissions() {
        // Layout: a short record count and a discarded short, then fixed-size records. Each record
        // has up to three slots per list, and unused slots are skipped. Slot sizes are 11 bytes
        // per step (1 + 5 x 2), 5 per monster (2 + 2 + 1), 5 per enemy (1 + 2 + 2), 4 per item and
        // 7 per event (3 x 2 + 1).
        DataInputStream miss = new DataInputStream(this.getClass().getResourceAsStream("/bin/mission.bin"));
        try {
            int missionCount = miss.readShort();
            missionSet.missions = new MissionData[missionCount];
            miss.readShort();
            for (int h = 0; h < missionSet.missions.length; h++) {
                missionSet.missions[h] = new MissionData();
                // index, id and key are all the record's position in the file, not values read
                // from it.
                missionSet.missions[h].index = (short) h;
                missionSet.missions[h].id = (short) h;
                missionSet.missions[h].key = (short) h;
                missionSet.missions[h].type = miss.readByte();
                missionSet.missions[h].subType =  miss.readByte();
                // skip2
                miss.readShort();
                missionSet.missions[h].flag =  miss.readByte();
                // Only missions whose flag is exactly 1 add their boxed index to
                // GameData.messages, in file order.
                if (missionSet.missions[h].flag == 1) {
                    Integer item = new Integer(h);
                    GameData.messages.addElement(item);
                }
                missionSet.missions[h].stepCount = miss.readByte();
                // A negative count becomes 0, so the array allocation cannot throw
                // NegativeArraySizeException and the following skip covers all three slots (33
                // bytes).
                if (missionSet.missions[h].stepCount < 0) {
                    missionSet.missions[h].stepCount = 0;
                }
                missionSet.missions[h].steps = new short[missionSet.missions[h].stepCount][6];
                for (int i = 0; i < missionSet.missions[h].steps.length; i++) {
                    // Column 0 holds a byte widened to short, and columns 1 to 5 hold shorts.
                    missionSet.missions[h].steps[i][0] = miss.readByte();
                    for (int j = 1; j < 6; j++) {
                        missionSet.missions[h].steps[i][j] = miss.readShort();
                    }
                }

                // skip3
                miss.skipBytes((3 - missionSet.missions[h].stepCount) * 11);
                missionSet.missions[h].reward =  miss.readShort();
                missionSet.missions[h].gold =  miss.readShort();
                missionSet.missions[h].level =  miss.readByte();
                missionSet.missions[h].exp =  miss.readShort();
                missionSet.missions[h].speed =  miss.readByte();
                missionSet.missions[h].category =  miss.readByte();
                missionSet.missions[h].camp =  miss.readByte();
                missionSet.missions[h].monsterCount =  miss.readByte();
                if (missionSet.missions[h].monsterCount < 0) {
                    missionSet.missions[h].monsterCount = 0;
                }
                missionSet.missions[h].monsters = new short[missionSet.missions[h].monsterCount][3];
                for (int i = 0; i < missionSet.missions[h].monsters.length; i++) {
                    for (int j = 0; j < 2; j++) {
                        missionSet.missions[h].monsters[i][j] = miss.readShort();
                    }
                    // The third column of a monster row is a byte, while the first two are shorts.
                    missionSet.missions[h].monsters[i][2] =  miss.readByte();
                }

                // skip4
                miss.skipBytes((3 - missionSet.missions[h].monsterCount) * 5);

                // Enemy rows reuse monsterCount as their count. When camp is 1 or less, enemies
                // stays null and the whole 3 x 5 = 15-byte block is skipped, so the record size
                // stays the same.
                if (missionSet.missions[h].camp > 1) {
                    missionSet.missions[h].enemies = new short[missionSet.missions[h].monsterCount][3];
                    for (int i = 0; i < missionSet.missions[h].enemies.length; i++) {
                        missionSet.missions[h].enemies[i][0] =  miss.readByte();
                        for (int j = 1; j < 3; j++) {
                            missionSet.missions[h].enemies[i][j] =  miss.readShort();
                        }
                    }
                    miss.skipBytes((3 - missionSet.missions[h].monsterCount) * 5);
                } else {
                    miss.skipBytes(15);
                }

                missionSet.missions[h].itemCount =  miss.readByte();
                if (missionSet.missions[h].itemCount < 0) {
                    missionSet.missions[h].itemCount = 0;
                }
                missionSet.missions[h].items = new short[missionSet.missions[h].itemCount][2];
                for (int i = 0; i < missionSet.missions[h].items.length; i++) {
                    for (int j = 0; j < 2; j++) {
                        missionSet.missions[h].items[i][j] =  miss.readShort();
                    }
                }
                // skip6
                miss.skipBytes((3 - missionSet.missions[h].itemCount) * 4);
                missionSet.missions[h].eventCount =  miss.readByte();
                if (missionSet.missions[h].eventCount < 0) {
                    missionSet.missions[h].eventCount = 0;
                }
                // Event rows hold three shorts followed by a byte in column 3.
                missionSet.missions[h].events = new short[missionSet.missions[h].eventCount][4];
                for (int i = 0; i < missionSet.missions[h].events.length; i++) {
                    for (int j = 0; j < 3; j++) {
                        missionSet.missions[h].events[i][j] =  miss.readShort();
                    }
                    missionSet.missions[h].events[i][3] =  miss.readByte();
                }

                miss.skipBytes((3 - missionSet.missions[h].eventCount) * 7);

            }
            miss.close();
        } catch (Exception ex) {
        }
    }

    /**
     * 加载装备
     */
    private void loadEquipment() {
        // Layout: a short record count, a short record size, then all records read in one go into
        // the flat RecordData.data array. With 10 records of 20 bytes the array is 200 bytes, and
        // record 3 starts at offset 60.
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/bin/equipment.bin"));
        try {
            short recordCount = stream.readShort();
            RecordData.recordSize = stream.readShort();
            // The two shorts multiply as ints, and even 32767 x 32767 fits in an int.
            RecordData.data = new byte[recordCount * RecordData.recordSize];
            stream.readFully(RecordData.data, 0, RecordData.data.length);
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 加载技能组
     */
    private void loadSkillGroups() {
        // Same header as the equipment file; each fixed-size record is decoded into its own
        // SkillGroup in GameData.entities.
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/bin/skillGroup.bin"));
        try {
            short recordCount = stream.readShort();
            GameData.entities = new SkillGroup[recordCount];
            short recordSize = stream.readShort();
            byte[] bytes = new byte[recordSize];
            for (int i = 0; i < recordCount; i++) {
                // The buffer is reused for every record. This works because parseSkillGroup copies
                // every value into fields. Each record is recordSize bytes long.
                stream.readFully(bytes);
                GameData.entities[i] = new SkillGroup();
                parseSkillGroup(bytes, GameData.entities[i]);
            }
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 解析技能组
     *
     * @param bytes
     * @param skillGroup
     * @throws IOException
     */
    private void parseSkillGroup(byte[] bytes, SkillGroup skillGroup) throws IOException {
        // Reads 42 bytes in order: id (2), type, subType, rank (3), a 5x3 grid of shorts (30),
        // price (2), targetType and range (2), duration (2) and flags (1). Bytes past 42 are
        // ignored. A shorter record throws EOFException, which stops loadSkillGroups at that
        // entry.
        ByteArrayInputStream bai = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bai);
        skillGroup.id = dis.readShort();
        skillGroup.type = dis.readByte();
        skillGroup.subType = dis.readByte();
        skillGroup.rank = dis.readByte();
        skillGroup.levels = new short[5][3];
        for (int i = 0; i < skillGroup.levels.length; i++) {
            for (int j = 0; j < skillGroup.levels[i].length; j++) {
                skillGroup.levels[i][j] = dis.readShort();
            }
        }
        skillGroup.price = dis.readShort();
        skillGroup.targetType = dis.readByte();
        skillGroup.range = dis.readByte();
        skillGroup.duration = dis.readShort();
        skillGroup.flags = dis.readByte();
        dis.close();
        bai.close();
    }

    /**
     * 加载技能
     */
    private void loadSkills() {
        // Uses the same count, size and fixed-record layout as skillGroup.bin, decoding into
        // GameData.objects.
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/bin/skill.bin"));
        try {
            short recordCount = stream.readShort();
            GameData.objects = new Skill[recordCount];
            short recordSize = stream.readShort();
            byte[] bytes = new byte[recordSize];
            for (int i = 0; i < recordCount; i++) {
                stream.readFully(bytes);
                GameData.objects[i] = new Skill();
                // The index is set from the file position here, because parseSkill does not set
                // it.
                GameData.objects[i].index = (short) i;
                parseSkill(bytes, GameData.objects[i]);
            }
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 解析技能
     *
     * @param bytes
     * @param skill
     * @throws IOException
     */
    private void parseSkill(byte[] bytes, Skill skill) throws IOException {
        // Reads 19 bytes: type, enabled flag, range, target, element, power, mp, cooldown, hits,
        // school (14 bytes together) and then 5 effect bytes.
        ByteArrayInputStream bai = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bai);
        skill.type = dis.readByte();
        // A skill is enabled only when the byte is exactly 1; any other value disables it.
        skill.enabled = dis.readByte() == 1;
        skill.range = dis.readShort();
        skill.target = dis.readShort();
        skill.element = dis.readByte();
        skill.power = dis.readShort();
        skill.mp = dis.readShort();
        skill.cooldown = dis.readByte();
        skill.hits = dis.readByte();
        skill.school = dis.readByte();
        skill.effects = new byte[5];
        for (int i = 0; i < skill.effects.length; i++) {
            skill.effects[i] = dis.readByte();
        }
        dis.close();
        bai.close();
    }

    /**
     * 加载描述信息
     */
    private void loadTexts() {
        // 0	general name
        GameView.frames[0] = GameView.sprites.load("/bin/generalName");
        // 1	monster name
        GameView.frames[1] = GameView.sprites.load("/bin/monsterName");
        // 2	skill group name
        GameView.frames[2] = GameView.sprites.load("/bin/skillGroupName");
        // 3	skill group discription
        GameView.frames[3] = GameView.sprites.load("/bin/skillGroupDiscription");
        // 4	equipment name
        GameView.frames[4] = GameView.sprites.load("/bin/equipmentName");
        // 5	equipment discription
        GameView.frames[5] = GameView.sprites.load("/bin/equipmentDiscription");
        // 6	tip
        GameView.frames[6] = GameView.sprites.load("/bin/tip");
        // 7	dialog name
        GameView.frames[7] = GameView.sprites.load("/bin/dialogName");
        // 8	properties
        GameView.frames[8] = GameView.sprites.load("/bin/properties");
        // 9	state
        GameView.frames[9] = GameView.sprites.load("/bin/state");
        // 10	switch
        GameView.frames[10] = GameView.sprites.load("/bin/switch");
        // 11	mission name
        GameView.frames[11] = GameView.sprites.load("/bin/missionTitle");
        // 12	page menu
        GameView.frames[12] = GameView.sprites.load("/bin/pageMenu");
        // 13	system menu
        GameView.frames[13] = GameView.sprites.load("/bin/systemMenu");
        // 14	music
        GameView.frames[14] = GameView.sprites.load("/bin/music");
        // 15	about
        GameView.frames[15] = GameView.sprites.load("/bin/about");
        // 16	help
        GameView.frames[16] = GameView.sprites.load("/bin/help");
        // 17	over
        GameView.frames[17] = GameView.sprites.load("/bin/over");
        // 18   mission discription
        GameView.frames[18] = GameView.sprites.load("/bin/missionDiscription");

    }

    /**
     * 是否已就绪（可更新画面和接收按键）
     */
    public boolean ready = false;
    /**
     * 画布是否可见
     */
    private boolean visible;
    /**
     * 待处理的按下键值
     */
    int pressedKey;
    /**
     * 待处理的释放键值
     */
    int releasedKey;

    /**
     * The loop thread survives hideNotify, so a new thread starts only the first time or after
     * pauseThread has cleared the field.
     */
    protected void showNotify() {
        visible = true;
        // Pairs with pauseThread, which sets startTimeMs = now - elapsedMs; this line turns it
        // back into an elapsed span.
        elapsedMs = System.currentTimeMillis() - startTimeMs;
        if (thread == null) {
            startThread();
        }
        if (pendingLoad) {
        }
    }

    protected void hideNotify() {
        visible = false;

        // When the game-state view is current and its phase is 0, the active entry in stateList is
        // reset as the canvas hides.
        if (currentScreen == missionSet && missionSet.phase == 0) {
            GameState.stateList[GameState.stateIndex].reset((byte) 0, true);
        }

        // Stops and closes the current sound and empties its slot. processInput plays
        // GameView.currentSound again once a key restores ready.
        if (GameView.soundEnabled && GameView.currentSound >= 0) {
            currentScreen.stopSounds();

            if (GameView.sounds[GameView.currentSound] != null) {
                GameView.sounds[GameView.currentSound].close();
            }
            GameView.sounds[GameView.currentSound] = null;
        }

        // Clearing ready makes paint show the key prompt. Resetting frameCounter makes
        // processInput wait at least three ticks before a key can restore ready.
        ready = false;
        frameCounter = 0;
    }

    /**
     * 开始线程
     */
    public void startThread() {
        elapsedMs = System.currentTimeMillis() - startTimeMs;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * 停止线程
     */
    public void pauseThread() {
        // Nulling thread only ends run's loop at its next check, so a tick already in progress
        // finishes.
        startTimeMs = System.currentTimeMillis() - elapsedMs;
        thread = null;
    }

    /**
     * 每帧更新
     */
    public void tick() {
        if (currentScreen == null) {
            return;
        }
        // Input is handled before update, so a key press affects the same frame's update and
        // paint.
        processInput();
        // Set before every update so that update can clear it to skip the repaint for that frame.
        GameView.redrawPending = true;
        if (ready) {
            currentScreen.update();
        }
        if (GameView.redrawPending) {
            repaint();
            // serviceRepaints blocks until paint has finished, so rendering falls inside the tick
            // timing measured by run and never overlaps the next update.
            serviceRepaints();
        }
        if (exitRequested) {
            pauseThread();
            app.notifyDestroyed();
        }
        frameCounter++;
        // The counter wraps so it stays small. Code that compares frameCounter (such as the ready
        // check) sees it start again at 0.
        if (frameCounter > 10000) {
            frameCounter = 0;
        }
    }

    /**
     * 按键按下事件
     * @param keyCode
     */
    protected synchronized void keyPressed(int keyCode) {
        // Only the latest press is kept, so several presses between two ticks collapse into the
        // last one.
        pressedKey = keyCode;
    }

    protected void keyReleased(int keyCode) {
        // A release is handled only on a tick with no pending press.
        releasedKey = keyCode;
    }

    /** Clears the handled press unless the event thread stored a new one meanwhile. */
    private synchronized void clearPressedKey(int key) {
        if (pressedKey == key) {
            pressedKey = 0;
        }
    }

    private void processInput() {
        // The value is copied so that clearPressedKey can tell whether the event thread stored a
        // newer press while this one was being handled.
        int key = pressedKey;
        if (key != 0) {
            if (!ready) {
                // A press before frame 3 stays pending and is retried every tick. Once
                // frameCounter reaches 3 it sets ready and is consumed without reaching handleKey.
                if (frameCounter >= 3) {
                    ready = true;
                    GameView.ready = true;
                    if (GameView.soundEnabled) {
                        currentScreen.playSound(GameView.currentSound, -1);
                    }
                    clearPressedKey(key);
                    return;
                } else {
                    return;
                }
            }

            currentScreen.handleKey(mapKey(key));
            clearPressedKey(key);

        } else if (releasedKey != 0) {
            currentScreen.handleKeyRelease(mapKey(releasedKey));
            releasedKey = 0;
        }
    }

    /**
     * 按键映射
     * @param keyCode
     * @return
     */
    private int mapKey(int keyCode) {
        // Maps digit and letter keys onto the same codes as the matching negative device codes;
        // for example '8' and 'b' both become -2, '3' becomes 121, and every other code passes
        // through unchanged.
        switch (keyCode) {
            case -3:
            case '4':
            case 'f':
                return -3;
            case -4:
            case 'h':
            case '6':
                return -4;
            case -1:
            case '2':
            case 't':
                return -1;
            case -2:
            case '8':
            case 'b':
                return -2;
            case -7:
            case '#':
                return -7;
            case -6:
            case -5:
            case '*':
            case '5':
            case 'g':
                return -6;
            case '3':
                return 121;
        }

        return keyCode;
    }

    static boolean resizeToggle = false;

    /**
     * 重载原方法
     *
     * @param width
     * @param height
     */
    protected void sizeChanged(int width, int height) {
        // The flag flips on every call, so two size changes bring it back to false.
        if (!resizeToggle) {
            resizeToggle = true;
        } else {
            resizeToggle = false;
        }

        super.sizeChanged(width, height);
    }

    /**
     * 画图
     *
     * @param g
     */
    protected void paint(Graphics g) {
        // GameView.graphics is valid only during this paint call and is cleared afterwards, so
        // drawing code must not keep it.
        GameView.graphics = g;
        if (!ready) {
            // While not ready, a fixed 320x240 black screen shows the key prompt, centred at x 160.
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            g.setColor(0xffffff);
            // The prompt's top edge sits at (240 - fontHeight) / 2, which is 112 for a 16-pixel
            // font.
            g.drawString(GameData.pressKeyPrompts[0], 160, (240 - GameData.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP);
        } else {
            currentScreen.render();
        }
        GameView.graphics = null;
    }

    @Override
    public void run() {
        // The reference is taken once, so this loop ends as soon as the thread field stops
        // pointing at it.
        Thread thisThread = Thread.currentThread();
        try {
            while (thisThread == thread) {
                if (visible) {
                    // saveTime goes up by one on every visible frame.
                    GameView.saveTime += 1;
                    long startTime = System.currentTimeMillis();
                    tick();
                    long endTime = System.currentTimeMillis();
                    // Pads each frame to about 40 ms: a 15 ms tick sleeps 25 ms, while a tick of
                    // 40 ms or more still sleeps 10 ms.
                    if ((endTime - startTime) < 40) {
                        Thread.sleep(40 - (endTime - startTime));
                    } else {
                        Thread.sleep(10);
                    }
                }
            }
        } catch (InterruptedException e) {
        }
    }
}
