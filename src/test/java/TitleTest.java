/*
 * Tests that drive a started game through the Host helper by ticking, painting and pressing keys,
 * then check the game's state, much of it held in static fields on GameCanvas, GameView, GameData
 * and GameScreen. Each test gets its canvas from Host.start, and most reach the main menu through
 * menu(), which ticks to screen 6, answers it with RIGHT then RETURN, and presses 'g' on screen 7.
 * The tests then read screenId and subState to follow menu choices. text turns the short arrays
 * held in GameView.frames and GameView.textLines into strings for comparison.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J1 start, J2 title sequence, J3 main menu, J8 music, J9 help, J10 about, J11 exit. */
public class TitleTest {
    /**
     * Negative key codes, passed to Host.press and keyPressed next to plain characters such as
     * 'g'.
     */
    static final int LEFT = -3, RIGHT = -4, RETURN = -5, F1 = -6, F2 = -7;

    @Test
    public void startLoadsTheDataAndRunsTheTitleWithoutAKey() {
        GameCanvas canvas = Host.start().gameCanvas;
        assertEquals(3, canvas.missionSet.missions.length);
        // RecordData holds fixed-size records in one array, so the record count is the length
        // divided by recordSize: 22 here.
        assertEquals(22, RecordData.data.length / RecordData.recordSize);
        assertEquals(3, GameData.entities.length);
        assertEquals(2, GameData.objects.length);
        for (int i = 0; i < GameView.frames.length; i++) {
            assertTrue("text table " + i, GameView.frames[i].length > 0);
        }
        assertEquals("新游戏", text(GameView.frames[12][0]));
        assertEquals(12, GameView.frames[16].length);
        assertTrue(canvas.ready);
        // No key is pressed: the title must reach screen 0 on ticks alone within 100 ticks.
        Host.tickUntil(canvas, canvas.gameScreen, 0, 100);
    }

    @Test
    public void titleRunsThroughLogosLoadingAndTheMusicQuestionToTheMenu() {
        GameCanvas canvas = Host.start().gameCanvas;
        List<String> seen = new ArrayList<String>();
        int logoTicks = 0;
        // Stops after 400 ticks, or as soon as the game screen is current with screenId 6.
        for (int i = 0; i < 400 && !(GameCanvas.currentScreen == canvas.gameScreen && canvas.gameScreen.screenId == 6); i++) {
            String at = GameCanvas.currentScreen == canvas.overlay ? "loading" : "" + GameCanvas.currentScreen.screenId;
            // Only a change of screen is recorded, so a screen that lasts many ticks appears once
            // in the list.
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(at)) {
                seen.add(at);
            }
            // Counts every tick spent on screen -1, which must come to 51.
            logoTicks += at.equals("-1") ? 1 : 0;
            Host.paint(canvas);
            canvas.tick();
        }
        assertEquals("[8, 0, -1, -2, 9, loading, 10]", seen.toString());
        assertEquals(51, logoTicks);
        assertNotNull(GameScreen.logoImage);
        assertNotNull(GameView.images[1]);
        Host.paint(canvas);
        // RIGHT moves the choice to 1, and RETURN on that choice leaves sound off and moves to
        // screen 7, where RETURN does nothing and 'g' leads to screen 1.
        Host.press(canvas, RIGHT);
        assertEquals(1, canvas.gameScreen.subState);
        Host.press(canvas, RETURN);
        assertFalse(GameView.soundEnabled);
        assertEquals(7, canvas.gameScreen.screenId);
        Host.paint(canvas);
        Host.press(canvas, RETURN);
        assertEquals(7, canvas.gameScreen.screenId);
        Host.press(canvas, 'g');
        assertEquals(1, canvas.gameScreen.screenId);
        Host.paint(canvas);
    }

    /** A started MIDlet at the main menu, music off. */
    static GameCanvas menu() {
        GameCanvas canvas = Host.start().gameCanvas;
        Host.tickUntil(canvas, canvas.gameScreen, 6, 400);
        Host.press(canvas, RIGHT);
        Host.press(canvas, RETURN);
        Host.press(canvas, 'g');
        return canvas;
    }

    @Test
    public void menuEntriesWrapBothWays() {
        GameCanvas canvas = menu();
        assertEquals(0, canvas.gameScreen.subState);
        // LEFT from entry 0 wraps to 5 and RIGHT from 5 wraps back to 0, so the menu has six
        // entries.
        Host.press(canvas, LEFT);
        assertEquals(5, canvas.gameScreen.subState);
        Host.press(canvas, RIGHT);
        assertEquals(0, canvas.gameScreen.subState);
        Host.press(canvas, RIGHT);
        assertEquals(1, canvas.gameScreen.subState);
    }

    @Test
    public void musicEntryTurnsTheLoopingTitleMusicOnAndOff() {
        GameCanvas canvas = menu();
        Host.press(canvas, RIGHT);
        Host.press(canvas, RIGHT);
        // Two RIGHTs select entry 2, and RETURN opens screen 5. RETURN there turns sound on with
        // sound 0 set to loop (-1) and goes back to the menu with entry 2 still selected.
        Host.press(canvas, RETURN);
        assertEquals(5, canvas.gameScreen.screenId);
        Host.paint(canvas);
        Host.press(canvas, RETURN);
        assertTrue(GameView.soundEnabled);
        assertEquals(0, GameView.currentSound);
        assertEquals(-1, GameView.soundLoops);
        assertNotNull(GameView.sounds[0]);
        assertEquals(1, canvas.gameScreen.screenId);
        assertEquals(2, canvas.gameScreen.subState);
        Host.press(canvas, RETURN);
        // Entering screen 5 again and choosing the second option turns the sound off.
        Host.press(canvas, RIGHT);
        Host.press(canvas, RETURN);
        assertFalse(GameView.soundEnabled);
        assertNotEquals(400, GameView.sounds[0].getState());
    }

    @Test
    public void helpLaysOutSixPagesThatTurnAndGoBack() {
        GameCanvas canvas = menu();
        for (int i = 0; i < 3; i++) {
            Host.press(canvas, RIGHT);
        }
        Host.press(canvas, RETURN);
        assertEquals(2, canvas.gameScreen.screenId);
        assertEquals(6, GameView.textLines.length);
        for (int page = 0; page < 6; page++) {
            assertTrue(GameView.textLengths[page] >= 1);
            // Each page is the odd help entry, wrapped to lines no wider than 144 px.
            StringBuilder joined = new StringBuilder();
            for (short[] line : GameView.textLines[page]) {
                assertTrue(GameData.smallFont.stringWidth(text(line)) <= 144);
                joined.append(text(line));
            }
            // Page p must join to entry 2p+1 of table 16. For example, page 2 matches entry 5, and
            // the twelve entries give six pages.
            assertEquals(text(GameView.frames[16][page * 2 + 1]), joined.toString());
        }
        Host.paint(canvas);
        // Pages wrap like the menu: LEFT from page 0 goes to 5, and two RIGHTs go 5, 0, 1. F2
        // leaves help with menu entry 3 selected.
        Host.press(canvas, LEFT);
        assertEquals(5, canvas.gameScreen.subState);
        Host.press(canvas, RIGHT);
        Host.press(canvas, RIGHT);
        assertEquals(1, canvas.gameScreen.subState);
        Host.press(canvas, F2);
        assertEquals(1, canvas.gameScreen.screenId);
        assertEquals(3, canvas.gameScreen.subState);
    }

    @Test
    public void aboutShowsAndAnyBackKeyReturns() {
        GameCanvas canvas = menu();
        for (int key : new int[] {F2, F1, RETURN}) {
            // subState is set directly, so each back key gets a fresh entry into screen 4.
            canvas.gameScreen.subState = 4;
            Host.press(canvas, RETURN);
            assertEquals(4, canvas.gameScreen.screenId);
            Host.paint(canvas);
            Host.press(canvas, key);
            assertEquals(1, canvas.gameScreen.screenId);
        }
    }

    @Test
    public void exitEntryEndsTheMidlet() {
        GameCanvas canvas = menu();
        Host.press(canvas, LEFT);
        // keyPressed is called directly, with no tick, to show that the exit takes effect only on
        // the next tick, which also clears the thread.
        canvas.keyPressed(RETURN);
        assertFalse(canvas.exitRequested);
        canvas.tick();
        assertTrue(canvas.exitRequested);
        assertNull(canvas.thread);
    }

    /**
     * Each short becomes one UTF-16 char.
     */
    static String text(short[] entry) {
        StringBuilder s = new StringBuilder();
        for (short c : entry) {
            s.append((char) c);
        }
        return s.toString();
    }
}
