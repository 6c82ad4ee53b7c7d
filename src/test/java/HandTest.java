/*
 * Starts one game for the whole class, then plays a hand with keys while checking how placements,
 * refusals, moves and deals change the tableau, checkout and score. The last two tests bypass the
 * keys: they lay chosen cards by reflection and call the screen's private methods. All tests share
 * the same screen object, so each one sets up the state it reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: a hand played with the keys, and the rules of the table. */
public class HandTest {
    static Phone phone;
    static Object screen;

    @BeforeClass
    public static void startHand() throws Exception {
        phone = Hand.start();
        screen = Hand.screen;
    }

    @Test
    public void handPlayedWithTheKeys() throws Exception {
        // Clearing the selection and starting a new game resets the screen, whichever test ran on
        // it before.
        method("clearSelection").invoke(screen);
        method("newGame").invoke(screen);
        // Place checkout cards until a stack scores; deal when the first card fits nowhere.
        while (Hand.score() == 0) {
            Object card = Hand.checkout()[0];
            int target = -1;
            for (int s = 0; s < 4; s++) {
                // Picks the stack that card 0 brings highest without passing 21, keeping the first
                // on ties; with totals 15, 19 and 23 the card goes to stack 1.
                if (Hand.total(Hand.tableau()[s], card) <= 21 && (target == -1 || Hand.total(Hand.tableau()[s], card) > Hand.total(Hand.tableau()[target], card))) {
                    target = s;
                }
            }
            if (target == -1) {
                phone.press(Phone.LEFT_SOFT);
                continue;
            }
            Object[] stack = Hand.tableau()[target];
            int cards = Hand.size(stack);
            // Computed before the play because a scoring stack is emptied: the card makes 21, or
            // becomes the fifth card when four are already there.
            boolean scores = Hand.total(stack, card) == 21 || cards == 4;
            Hand.play(0, target);
            if (scores) {
                assertEquals("a stack of 21 or five cards clears", 0, Hand.size(Hand.tableau()[target]));
                assertTrue(Hand.score() >= 100);
            } else {
                // A non-scoring card lies right after the old top card, at index cards.
                assertSame(card, Hand.tableau()[target][cards]);
            }
        }

        // A card that would bust is refused: a ten-valued card is found by dealing.
        int[] bust = findBust();
        Object card = Hand.checkout()[bust[0]];
        int before = Hand.size(Hand.tableau()[bust[1]]);
        // The refused card stays in its slot and the stack keeps its size.
        Hand.play(bust[0], bust[1]);
        assertEquals(before, Hand.size(Hand.tableau()[bust[1]]));
        assertSame(card, Hand.checkout()[bust[0]]);
        Hand.cursorTo(bust[0]);
        phone.press(Phone.FIRE); // fire on its own slot lets the card go

        // Moving the top card of a stack onto an empty stack costs 5.
        int from = -1, to = -1;
        // from becomes the first non-empty stack and to the last empty one, since later empty
        // stacks overwrite to.
        for (int s = 0; s < 4; s++) {
            if (Hand.size(Hand.tableau()[s]) > 0 && from == -1) {
                from = s;
            } else if (Hand.size(Hand.tableau()[s]) == 0) {
                to = s;
            }
        }
        if (from == -1 || to == -1) {
            from = to = -1; // no such pair on this deal
        } else if (Hand.score() >= 5) {
            int points = Hand.score();
            Object top = Hand.tableau()[from][Hand.size(Hand.tableau()[from]) - 1];
            Hand.cursorTo(from + 3);
            phone.press(Phone.FIRE);
            Hand.cursorTo(to + 3);
            phone.press(Phone.FIRE);
            assertSame(top, Hand.tableau()[to][0]);
            assertEquals(points - 5, Hand.score());
        }

        // Left soft deals a new checkout card for 50.
        Object first = Hand.checkout()[0], second = Hand.checkout()[1];
        int points = Hand.score();
        phone.press(Phone.LEFT_SOFT);
        // A deal shifts the checkout: slot 0 moves to 1, slot 1 moves to 2, and a new card fills
        // slot 0.
        assertSame(first, Hand.checkout()[1]);
        assertSame(second, Hand.checkout()[2]);
        // With 30 points the score ends at 0; with 120 it ends at 70.
        assertEquals(Math.max(0, points - 50), Hand.score());

        // Dealing on until no checkout card is left ends the game; the score enters the top 5.
        Hand.finish();
        assertNull(Hand.checkout()[0]);
        assertEquals(Boolean.TRUE, phone.field("Resources", "gameOver"));
        assertEquals(Hand.score(), ((Integer) phone.call("BaseMidlet", "getHighScore", "bsjScoring", 0)).intValue());
    }

    /** Deals until a checkout card would take a non-empty stack over 21; returns {slot, stack}. */
    static int[] findBust() throws Exception {
        // Up to 50 rounds; an empty stack never busts, as one card counts at most 11.
        for (int i = 0; i < 50; i++) {
            for (int c = 0; c < 3; c++) {
                for (int s = 0; s < 4; s++) {
                    if (Hand.checkout()[c] != null && Hand.total(Hand.tableau()[s], Hand.checkout()[c]) > 21) {
                        return new int[] { c, s };
                    }
                }
            }
            // Raise a stack with a fitting card so that a bust gets near.
            Object card = Hand.checkout()[0];
            for (int s = 0; s < 4; s++) {
                int t = Hand.total(Hand.tableau()[s], card);
                // Only totals under 21 on stacks of fewer than four cards are used, so the play
                // neither makes 21 nor a fifth card, either of which would clear the stack.
                if (t < 21 && Hand.size(Hand.tableau()[s]) < 4) {
                    Hand.play(0, s);
                    card = null;
                    break;
                }
            }
            // Deals when card 0 fits no stack this way.
            if (card != null) {
                phone.press(Phone.LEFT_SOFT);
            }
        }
        throw new AssertionError("no bust found");
    }

    static Object card(String name) throws Exception {
        String ranks = "23456789TJQKA", suits = "DHSC";
        // Index is suit position times 13 plus rank position: "9H" gives 1 * 13 + 7 = 20, and "AS"
        // gives 2 * 13 + 12 = 38.
        return phone.call("Card", "fromIndex", Integer.valueOf(suits.indexOf(name.charAt(1)) * 13 + ranks.indexOf(name.charAt(0))));
    }

    static Method method(String name, Class... types) throws Exception {
        // Declared methods include private ones; setAccessible lets the test call them.
        Method m = screen.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m;
    }

    /** Lays cards on stack 0 and selects a card from a checkout slot or a stack. */
    static void layout(String[] stack, String selected, int slot) throws Exception {
        Object[][] tableau = Hand.tableau();
        for (int s = 0; s < 4; s++) {
            for (int i = 0; i < 5; i++) {
                // Every stack is cleared first, so only stack 0 and the selected card's place hold
                // cards.
                tableau[s][i] = s == 0 && i < stack.length ? card(stack[i]) : null;
            }
        }
        // The score is set to 1000 so playOnFirstStack reads the change as score - 1000, negative
        // changes included.
        phone.setField(screen, "score", Integer.valueOf(1000));
        Object picked = card(selected);
        if (slot < 3) {
            // Slots 0-2 are checkout slots; 3 and up are stacks, the card going to the bottom of
            // stack slot - 3.
            Hand.checkout()[slot] = picked;
        } else {
            tableau[slot - 3][0] = picked;
        }
        phone.setField(screen, "selectedCard", picked);
        phone.setField(screen, "selectedSlot", Integer.valueOf(slot));
    }

    static int playOnFirstStack() throws Exception {
        method("playCard", int.class).invoke(screen, Integer.valueOf(0));
        return Hand.score() - 1000;
    }

    @Test
    public void aceCountsElevenOrOne() throws Exception {
        Method total = method("computeTotal", int.class, boolean.class);
        layout(new String[] { "AS", "5H" }, "KD", 4);
        // The expected totals match stack 0 alone when the flag is false (11 + 5 = 16) and stack 0
        // plus the selected card when true: 11 + 5 + 10 = 26 busts, so the ace drops to 1 and
        // gives 16 again.
        assertEquals(16, total.invoke(screen, Integer.valueOf(0), Boolean.FALSE));
        assertEquals(16, total.invoke(screen, Integer.valueOf(0), Boolean.TRUE));
        layout(new String[] { "9C" }, "AH", 4);
        assertEquals(20, total.invoke(screen, Integer.valueOf(0), Boolean.TRUE));
        layout(new String[] { "AC", "AD" }, "9H", 4);
        // Two aces and a nine: 11 + 1 + 9 = 21, only one ace counting as 11.
        assertEquals(21, total.invoke(screen, Integer.valueOf(0), Boolean.TRUE));
    }

    @Test
    public void playCardBonuses() throws Exception {
        layout(new String[] { "KS" }, "AD", 0);
        assertEquals("two-card 21 from the first slot", 350, playOnFirstStack());
        assertNull(Hand.tableau()[0][0]);
        layout(new String[] { "KS", "5C" }, "6H", 1);
        assertEquals("21 from the second slot", 125, playOnFirstStack());
        // 2 + 2 + 3 + 4 + 5 = 16, yet the fifth card scores.
        layout(new String[] { "2S", "2C", "3H", "4D" }, "5S", 2);
        assertEquals("full stack from the third slot", 300, playOnFirstStack());
        // Slot 4 is stack 1, so this plays a stack card: 2 + 3 + 9 = 14 fits and costs 5.
        layout(new String[] { "2S", "3C" }, "9H", 4);
        assertEquals("a move between stacks", -5, playOnFirstStack());
        layout(new String[] { "KS", "5C" }, "9H", 0);
        assertEquals("a bust is refused", 0, playOnFirstStack());
        // The refused nine leaves 5C as the second card and nothing after it.
        assertNotNull(Hand.tableau()[0][1]);
        assertNull(Hand.tableau()[0][2]);
    }
}
