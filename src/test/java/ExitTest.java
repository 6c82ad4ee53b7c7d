/*
 * Opens the exit dialog from the main menu with UP, checks that its first button hands over the
 * WAP link and leaves the dialog open, then that the button to its right ends the MIDlet and lets
 * the game's main loop thread stop.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 9: the exit dialog's DOWNLOAD hands the WAP link to the phone; EXIT ends the MIDlet. */
public class ExitTest {
    @Test
    public void downloadOpensTheWapLinkAndExitEndsTheMidlet() throws Exception {
        Phone phone = Phone.startToMainMenu(false);
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitState("ON_EXIT_DIALOG");
        Phone.requests.clear();
        phone.press(Phone.FIRE);
        assertEquals("http://wap.crowntables.example/", Phone.nextRequest());
        phone.waitState("ON_EXIT_DIALOG");
        phone.press(Phone.RIGHT, Phone.FIRE);
        // Ending the MIDlet is awaited for up to five seconds instead of being read straight after
        // the key press.
        long end = System.currentTimeMillis() + 5000;
        while (MIDletBridge.getCurrentMIDlet() == phone.midlet && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("org.microemu.app.launcher.Launcher", MIDletBridge.getCurrentMIDlet().getClass().getName());
        Thread mainLoop = (Thread) phone.field(phone.call("BaseMidlet", "getMainQueue"), "thread");
        mainLoop.join(2000);
        assertEquals(false, mainLoop.isAlive());
    }
}
