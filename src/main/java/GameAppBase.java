import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameAppBase extends MIDlet {
    public GameCanvas gameCanvas;

    /**
     * Builds the canvas at construction so it exists before the first startApp; destroyApp clears
     * it, and startApp then builds a fresh one.
     */
    public GameAppBase() {
        this.gameCanvas = new GameCanvas(this);
        this.gameCanvas.ready = true;
    }

    protected void destroyApp(boolean unconditional) {
        this.gameCanvas = null;
        notifyDestroyed();
    }

    /**
     * Pauses the canvas before saving so the saved state is not changed by a running frame.
     */
    protected void pauseApp() {
        this.gameCanvas.pauseThread();
        this.gameCanvas.missionSet.saveState();
        this.gameCanvas.hideNotify();
        notifyPaused();
    }

    protected void startApp() {
        if (this.gameCanvas == null) {
            this.gameCanvas = new GameCanvas(this);
        }
        // Setting the canvas that is already current makes the host queue a hide after the show,
        // which would leave a resumed canvas hidden; so a resume only notifies the canvas.
        if (Display.getDisplay(this).getCurrent() == this.gameCanvas) {
            this.gameCanvas.showNotify();
        } else {
            Display.getDisplay(this).setCurrent(this.gameCanvas);
        }
        this.gameCanvas.startThread();
    }
}
