/*
 * Collects log text in one static buffer shared by every caller of log and logError, and shows
 * that text as a read-only scrolling page. update rewraps the whole buffer to the screen width and
 * sets the scroll range, so text logged after that call appears only on the next update. Selecting
 * or tapping schedules the main menu.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LogScreen extends Screen {

    private static StringBuffer logBuffer;
    private Vector lines;
    private CyclicCounter scroll;
    private int visibleCount;
    /**
     * Counts logError calls since the class was loaded; getErrorCount exposes it.
     */
    private static int errorCount;

    static {
        logBuffer = new StringBuffer();
        errorCount = 0;
    }

    public LogScreen() {
        lines = new Vector();
        scroll = new CyclicCounter(1, 1);
        visibleCount = 0;
    }

    public final void update() {

        super.update();
        BaseMidlet.setupButtons(this);

        lines.removeAllElements();
        BaseMidlet.wrapText(BaseMidlet.getDefaultFont(), logBuffer.toString(), BaseMidlet.getScreenWidth(), lines);
        // Rows are 15 pixels high, so a 320-pixel screen holds 21 rows before clamping to the
        // number of wrapped lines.
        visibleCount = BaseMidlet.getScreenHeight() / 15;

        if(visibleCount > lines.size()){
            visibleCount = lines.size();
        }
        
        // With 30 wrapped lines and 21 rows the upper argument is 10; when every line fits it is
        // 1.
        scroll = new CyclicCounter(1, lines.size() - visibleCount + 1, false);
    }

    public static int getErrorCount() {
        return errorCount;
    }

    public static void log(String text) {
        logBuffer.append(text);
        logBuffer.append("\n");
    }

    public static void logError(String context, Throwable thrown) {

        thrown.printStackTrace();

        errorCount++;

        log(" Context: " + context);
        log(" Exception: " + thrown.getClass());
        log(" Message: " + thrown.getMessage());
    }

    public final void paint(Graphics graphics) {

        BaseMidlet.fillBackground(graphics,0,0,0);
        BaseMidlet.getDefaultFont().drawString(graphics, "Log screen", 0, 40, 0);

        for (int i = 0; i < visibleCount; i++) {

            String text = (String) lines.elementAt(scroll.subIndex + i);
            // Rows start 15 pixels below the header drawn at y 40.
            BaseMidlet.getDefaultFont().drawString(graphics, text, 0,40 + 15 * (i + 1), 0);
        }

    }

    public final void moveLeft() {
    }

    public final void moveRight() {
    }

    public final void moveUp() {
        scroll.previousSub();
    }

    public final void moveDown() {

        scroll.nextSub();
    }

    public final void select() {
        BaseMidlet.scheduleTransition("MainMenu");
    }

    public final void leftSoftPressed() {
    }

    public final void rightSoftPressed() {
    }

    public final void pointerPressed(int x, int y) {

        select();
    }

    public final void pointerMoved(int y) {
    }
}
