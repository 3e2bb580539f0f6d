/*
 * Drives the MIDlet lifecycle: the constructor runs Game.init, startApp shows a full-screen Game
 * canvas and runs it on its own thread, and destroyApp shuts the game down before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class HarryMidlet extends MIDlet {
  public static HarryMidlet instance;
  public static Game canvas = null;
  public static Display display;

  public HarryMidlet() {
    Game.init();
    instance = this;
  }

  public void startApp() {
    // The platform may call startApp again after a pause, so this check keeps a single canvas and
    // a single game thread.
    if (canvas == null) {
      canvas = new Game(this);
      canvas.setFullScreenMode(true);
      display = Display.getDisplay(this);
      display.setCurrent(canvas);
      canvas.setCommandListener(null);
      new Thread(canvas).start();
    }
  }

  public void pauseApp() { notifyPaused(); }

  public void destroyApp(boolean unconditional) {
    Game.shutdown();
    Display.getDisplay(this).setCurrent(null);
    if (Game.screenId != 25) Cleanup.release();
    notifyDestroyed();
  }
}
