import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 11: dialogs, menus and the table answer taps and drags. */
public class TouchTest {
    @Test
    public void tapsAndDragsPlayTheGame() throws Exception {
        Phone phone = Phone.start();
        phone.waitState("Splash2");
        phone.tap(40, 125); // YES of the sound dialog
        phone.waitState("MainMenu");
        assertEquals("0", phone.setting("sound"));
        phone.tap(80, 37); // Start Game row
        phone.waitState("StartGame");
        // The Hand helpers read these static fields. This phone was not started through
        // Hand.start(), so they are set here.
        Hand.phone = phone;
        Hand.screen = phone.field(phone.midlet, "blackjackScreen");

        // Drag the first checkout card onto a stack where it fits.
        Object card = Hand.checkout()[0];
        // Stacks sit at x = 27 + 44 * index, so x = 115 is stack 2 and x = 27 is stack 0.
        phone.drag(71, 150, 27 + 44 * 2, 40);
        assertSame(card, Hand.tableau()[2][0]);

        // Tap the first checkout card, then a stack.
        card = Hand.checkout()[0];
        phone.tap(71, 150);
        phone.tap(27, 40);
        assertSame(card, Hand.tableau()[0][0]);

        // Tap the pack to deal, the bar's left half to deal too.
        Object first = Hand.checkout()[0];
        phone.tap(27, 150);
        // Dealing puts a new card at checkout[0] and shifts the previous first card to [1].
        assertSame(first, Hand.checkout()[1]);
        first = Hand.checkout()[0];
        // On the 176-pixel-wide screen the bar at y = 188 splits at x = 88, so 44 is its left half
        // and 132 its right.
        phone.tap(44, 188);
        assertSame(first, Hand.checkout()[1]);

        // The bar's right half opens the soft menu; its rows answer taps.
        phone.tap(132, 188);
        phone.waitState("STATE_SOFT_MENU");
        int top = ((Integer) phone.field(phone.call("BaseMidlet", "getCurrentState"), "top")).intValue();
        // Three pixels below the menu's top lands on the first row, STAY, which returns to the
        // game.
        phone.tap(150, top + 3);
        phone.waitState("ReturnGame");
    }
}
