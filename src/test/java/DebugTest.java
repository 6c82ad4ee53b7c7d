/*
 * Checks the debug key sequence through key presses and reflection: keys typed slowly are ignored,
 * four quick keys turn the overlay on and make the settings menu's last row open the log screen,
 * and the same four keys turn the overlay off again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Job 10: "##" then "**" typed quickly toggles the debug overlay and opens "See Log". */
public class DebugTest {
    @Test
    public void quickHashesAndStarsShowTheOverlayAndTheLog() throws Exception {
        Phone phone = Phone.startToMainMenu(false);
        phone.press(Phone.HASH);
        // The pause splits the two hashes, so the hash, star, star that follow are not a full
        // sequence and must not count.
        Thread.sleep(400);
        phone.press(Phone.HASH, Phone.STAR, Phone.STAR);
        assertEquals("typed slowly, nothing changes", Boolean.FALSE, phone.call("BaseMidlet", "isDebugVisible"));
        phone.press(Phone.HASH, Phone.HASH, Phone.STAR, Phone.STAR);
        assertEquals(Boolean.TRUE, phone.call("BaseMidlet", "isDebugVisible"));

        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitState("STATE_SETTINGS_MENU");
        // The log state keeps its lines in a Vector; the startApp entry is expected there.
        phone.press(Phone.UP, Phone.FIRE); // See Log, last and now enabled
        phone.waitState("Error");
        Vector lines = (Vector) phone.field(phone.call("BaseMidlet", "getCurrentState"), "lines");
        assertTrue(lines.toString(), lines.contains(" startApp "));
        phone.press(Phone.FIRE);
        phone.waitState("MainMenu");

        phone.press(Phone.HASH, Phone.HASH, Phone.STAR, Phone.STAR);
        assertEquals(Boolean.FALSE, phone.call("BaseMidlet", "isDebugVisible"));
    }
}
