/*
 * Starts a hand and takes each row of the in-game soft menu, opened by the right soft key,
 * checking the state that each row leads to. The deck object is read from the game screen by
 * reflection and compared by identity, to tell a kept hand from a newly dealt one. The open helper
 * holds the key sequence every row uses, and the caller waits for whatever state follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 3: the in-game soft menu and where each entry leads. */
public class SoftMenuTest {
    Phone phone;

    /**
     * Opens the menu, presses DOWN row times from where the cursor starts, then FIRE. It does not
     * wait for the state the row leads to.
     */
    void open(int row) throws Exception {
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState("STATE_SOFT_MENU");
        for (int i = 0; i < row; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
    }

    @Test
    public void eachEntryLeadsWhereItSays() throws Exception {
        phone = Hand.start();
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState("STATE_SOFT_MENU");
        assertEquals("STAY,NEW HAND,B.SCORES,CASH GAMES,{10 FREE,MAIN MENU", phone.labels());
        // A second right soft press closes the menu and returns to the game.
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState("ReturnGame");

        // Kept as a reference, so the later checks can tell whether the screen still holds this
        // same deck object.
        Object deck = phone.field(Hand.screen, "deck");
        open(0);
        phone.waitState("ReturnGame");
        assertSame("STAY keeps the hand", deck, phone.field(Hand.screen, "deck"));

        open(1);
        phone.waitState("StartGame");
        assertNotSame("NEW HAND deals a fresh one", deck, phone.field(Hand.screen, "deck"));

        open(2);
        phone.waitState("STATE_HIGH_SCORES");
        phone.press(Phone.FIRE);
        phone.waitState("ReturnGame");

        String wap = "http://wap.crowntables.example/";
        // The request list is emptied so that nextRequest returns the request this row makes, not
        // one from earlier.
        Phone.requests.clear();
        open(3);
        assertEquals(wap, Phone.nextRequest());
        phone.waitState("STATE_SOFT_MENU");
        // The menu comes back after the request, and this entry must request the same address as
        // CASH GAMES.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(wap, Phone.nextRequest());
        phone.waitState("STATE_SOFT_MENU");

        phone.press(Phone.UP, Phone.FIRE); // MAIN MENU, with no new best to publish
        phone.waitState("MainMenu");
    }
}
