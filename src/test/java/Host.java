import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test helper: a headless MicroEmulator device, and the game's MIDlet built on it. */
class Host {
    /**
     * Set by the first start(); the emulator context and record store then stay in place for the
     * rest of the JVM.
     */
    private static boolean wired;

    /** A fresh MIDlet with its canvas, as the host builds it at start. */
    static GameAppBase start() {
        // MIDletBridge keeps its state in static fields, so the emulator is wired once and later
        // calls only make a new MIDlet current.
        if (!wired) {
            wired = true;
            EmulatorContext context = new EmulatorContext() {
                final DisplayComponent display = new NoUiDisplayComponent();
                final InputMethod input = new J2SEInputMethod();
                // The device display takes the context it belongs to, so it is built inside the
                // context with this.
                final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                final FontManager fonts = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return display; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
                // Every platform request is refused.
                public boolean platformRequest(String url) { return false; }
            };
            Common common = new Common(context);
            List<String> params = new ArrayList<String>();
            // Record stores live in memory, and the screen is 320x240, the size paint() and
            // pixels() assume.
            for (String p : new String[] {"--rms", "memory", "--resizableDevice", "320", "240"}) {
                params.add(p);
            }
            common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
            MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
            // A MIDlet is made current before the first GameAppBase below is constructed.
            MIDletBridge.setCurrentMIDlet(new GameAppBase());
        }
        GameAppBase app = new GameAppBase();
        MIDletBridge.setCurrentMIDlet(app);
        return app;
    }

    /** Runs ticks until the canvas shows view (and state, unless -128), failing after max ticks. */
    static void tickUntil(GameCanvas canvas, GameView view, int state, int max) {
        for (int i = 0; i < max; i++) {
            // The check comes before the tick, so a view already reached costs no tick; -128
            // accepts any state.
            if (GameCanvas.currentScreen == view && (state == -128 || view.screenId == state)) {
                return;
            }
            canvas.tick();
        }
        throw new AssertionError("view not reached in " + max + " ticks, at " + GameCanvas.currentScreen + " state " + GameCanvas.currentScreen.screenId);
    }

    /** Presses a key and lets the canvas handle it in one tick. */
    static void press(GameCanvas canvas, int key) {
        // The key is held for exactly one tick, and a second tick runs after its release.
        canvas.keyPressed(key);
        canvas.tick();
        canvas.keyReleased(key);
        canvas.tick();
    }

    /** A new game from a started MIDlet: through the title and the menu to the map view. */
    static GameCanvas newGame() {
        GameCanvas canvas = start().gameCanvas;
        // The key sequence below only takes effect once the title view reaches state 6.
        tickUntil(canvas, canvas.gameScreen, 6, 400);
        press(canvas, -5);
        press(canvas, 'g');
        press(canvas, -5);
        tickUntil(canvas, canvas.missionSet, 62, 100);
        return canvas;
    }

    /** Paints the canvas on a 320x240 image and returns it. */
    static Image paint(GameCanvas canvas) {
        Image image = Image.createImage(320, 240);
        Graphics g = image.getGraphics();
        canvas.paint(g);
        return image;
    }

    /**
     * Row-major ARGB: pixel x,y is at y * 320 + x, so 108,108 is at 34668. Callers mask off the
     * alpha byte.
     */
    static int[] pixels(Image image) {
        int[] rgb = new int[320 * 240];
        image.getRGB(rgb, 0, 320, 0, 0, 320, 240);
        return rgb;
    }
}
