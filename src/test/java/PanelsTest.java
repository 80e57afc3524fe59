/*
 * Checks that each GameView drawing routine puts at least one pixel on screen in a running game,
 * after a battle has been entered and left so that both the map's and the battle's images are
 * loaded. Each routine draws on its own 320x240 image filled with 0x123456 and passes if any
 * pixel's colour differs from that fill.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** J21: every GameView panel draws with the shipped resources on the state of a running game. */
public class PanelsTest {
    @Test
    public void everyPanelDrawsOnARunningGame() {
        final GameCanvas canvas = Host.newGame();
        // A battle has been fought: its UI and members are loaded, then the map is back.
        canvas.menuScreen.units = new Monster[] {new Monster()};
        canvas.menuScreen.sprites = new Camera[] {GameView.players[0], GameView.players[1]};
        canvas.overlay.enter(canvas.missionSet, canvas.menuScreen, (byte) 0);
        Host.tickUntil(canvas, canvas.menuScreen, -128, 20);
        assertFalse(blank(Host.paint(canvas)));
        canvas.overlay.enter(canvas.menuScreen, canvas.missionSet, (byte) 0);
        Host.tickUntil(canvas, canvas.missionSet, -128, 20);

        final GameView view = canvas.missionSet;
        // The panels' icons, loaded the way each view loads its own set.
        view.loadImages(GameView.iconImages, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, -1, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24}, "normalUI");
        final Camera hero = GameView.players[0];
        GameView.addItemById((short) 1);
        GameView.addItemById((short) 17);
        GameView.addItemById((short) 12);
        RecordData sword = (RecordData) GameView.inventory.elementAt(0);
        // Item 17 at row 1 goes into the sword's slot 0, and the sword becomes both selected and
        // previewed, so the item panels have a socketed piece to draw.
        GameView.attachChild(sword, 0, (RecordData) GameView.inventory.elementAt(1));
        GameView.selectedItem = GameView.previewItem = sword;
        GameView.filterWeapons(GameView.players.length);
        // One text line is allocated, set from frame 1 of group 5 and handed to the dialog so the
        // text panels have content.
        view.allocTextArrays(1);
        view.setTextLine(GameView.frames[5][1], 144, 38, 0);
        view.game.missionSet.dialog.lines[0] = GameView.textLines[0];
        hero.level = 3;

        // The lambdas run in order and share view, so a screenId set by one stays in force for the
        // ones after it, and flashWhite is set only before the last draw.
        Runnable[] panels = {
            () -> view.drawTabRow(230, 20),
            () -> view.drawStatusPanel(72, 20),
            () -> view.drawDetailPanel(72, 20),
            () -> { view.screenId = 15; view.drawDetailPanel(72, 20); },
            () -> { view.screenId = 17; view.drawDetailPanel(72, 20); },
            () -> { view.screenId = 62; view.drawSkillPanel(72, 20); },
            () -> { view.screenId = 37; view.drawSkillPanel(72, 20); },
            () -> view.drawUnitPanel(hero, 72, 20),
            () -> view.drawCharacterDetail(72, 20),
            () -> view.drawMissionLog(72, 20),
            () -> view.drawSystemMenu(72, 20),
            () -> view.drawMusicPanel(72, 20),
            () -> view.drawSlotPanel(72, 20),
            () -> view.drawTabSubPanel(72, 20),
            () -> view.drawRowChoices(72, 20),
            () -> view.drawFlavorPanel(72, 20),
            () -> view.drawBannerSprite(GameView.frames[6][0]),
            () -> view.drawSpriteRows(GameView.frames[15]),
            () -> view.drawBottomBar(),
            () -> view.drawIntroFrame(),
            () -> view.drawStageSummary(),
            () -> view.drawCharacterCard(hero),
            () -> view.drawScrollFrames(),
            () -> view.drawFlash(),
            () -> { canvas.flashWhite = true; view.drawFlash(); },
        };
        for (int i = 0; i < panels.length; i++) {
            Image image = Image.createImage(320, 240);
            // Each panel draws through the static GameView.graphics, so pointing it at a new image
            // keeps one panel's pixels from another's result.
            GameView.graphics = image.getGraphics();
            GameView.graphics.setColor(0x123456);
            GameView.graphics.fillRect(0, 0, 320, 240);
            panels[i].run();
            assertFalse("panel " + i, unchanged(image));
        }
    }

    /**
     * True when every pixel has the RGB of the first pixel; alpha is masked off before comparing.
     */
    static boolean blank(Image image) {
        int[] rgb = Host.pixels(image);
        for (int p : rgb) {
            if ((p & 0xffffff) != (rgb[0] & 0xffffff)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares against the fill colour instead, so a panel that drew only in 0x123456 would still
     * count as unchanged.
     */
    static boolean unchanged(Image image) {
        for (int p : Host.pixels(image)) {
            if ((p & 0xffffff) != 0x123456) {
                return false;
            }
        }
        return true;
    }
}
