/*
 * Shows a splash image and, after a delay, hands over to nextScreen. update loads the image once
 * and posts this object to the main queue after delayMillis, and run then schedules the
 * transition. paint shows nothing until loading has started, then centres the buffer image and
 * draws the version string at the bottom left.
 */
import javax.microedition.lcdui.Graphics;

public class SplashScreen extends Screen implements Runnable {
  private boolean loaded;
  private String imageName;
  public String nextScreen;
  private int delayMillis;

  public SplashScreen(String imageName, int delayMillis) {
    this.imageName = imageName;
    this.delayMillis = delayMillis;
  }

  public void paint(Graphics graphics) {
    if (!this.loaded)
      return; 
    BaseMidlet.fillBackground(graphics, 0, 0, 0);
    graphics.drawImage(BaseMidlet.getBuffer(), BaseMidlet.getScreenWidth() / 2, BaseMidlet.getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    BaseMidlet.loadFont("menuFont").drawString(graphics,
      BaseMidlet.getVersion(), 10, BaseMidlet.getScreenHeight(),
      Graphics.BOTTOM);
  }

  public void onEnter() {}

  public final void loadImage() {
    try {
      if (!this.loaded) {
        // The flag is set before loading, so a failed load is logged once and not retried; onExit
        // clears it.
        this.loaded = true;
        BaseMidlet.loadBigImage("/" + this.imageName + ".png");
      } 
    } catch (Throwable e) {
      LogScreen.logError("Splash.onInitImage: " + this.imageName, e);
    } 
  }

  public void update() {
    loadImage();
    BaseMidlet.getMainQueue().postDelayed(this.delayMillis, this);
  }

  public void onExit() {
    this.loaded = false;
    System.gc();
  }

  public void run() {
    BaseMidlet.scheduleTransition(this.nextScreen);
  }
}
