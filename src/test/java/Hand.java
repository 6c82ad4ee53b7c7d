/**
 * Reads the running hand of BlackjackScreen and plays it with the keys,
 * choosing moves from the cards dealt.
 */
public class Hand {
    static Phone phone;
    static Object screen;

    /** Starts the game, answers NO to sound and starts a hand from the main menu. */
    static Phone start() throws Exception {
        phone = Phone.startToMainMenu(false);
        phone.press(Phone.FIRE);
        phone.waitState("StartGame");
        screen = phone.field(phone.midlet, "blackjackScreen");
        return phone;
    }

    static Object[][] tableau() throws Exception {
        return (Object[][]) phone.field(screen, "tableau");
    }

    static Object[] checkout() throws Exception {
        return (Object[]) phone.field(screen, "checkout");
    }

    static int score() throws Exception {
        return ((Integer) phone.field(screen, "score")).intValue();
    }

    static int value(Object card) throws Exception {
        int rank = ((Integer) phone.field(card, "rank")).intValue();
        // Ranks follow "23456789TJQKA": rank 0-8 is worth 2-10, J, Q and K are worth 10, and the
        // ace (12) is worth 11.
        return rank < 9 ? rank + 2 : rank < 12 ? 10 : 11;
    }

    /** The stack's total as a player counts it: an ace is 11 unless that busts. */
    static int total(Object[] stack, Object extra) throws Exception {
        int sum = extra == null ? 0 : value(extra);
        // The extra card is counted first, so if it is an ace, it is the ace worth 11.
        boolean ace = sum == 11;
        for (int i = 0; i < stack.length; i++) {
            if (stack[i] != null) {
                int v = value(stack[i]);
                // Only the first ace counts 11. Every later ace counts 1.
                if (v == 11 && ace) {
                    v = 1;
                }
                ace |= v == 11;
                sum += v;
            }
        }
        // That one ace drops to 1 if the sum busts. For example, A, 5 and K give 26, which becomes
        // 16.
        return sum > 21 && ace ? sum - 10 : sum;
    }

    static int size(Object[] stack) {
        int n = 0;
        // Cards fill a stack from index 0, so the first null ends it.
        while (n < stack.length && stack[n] != null) {
            n++;
        }
        return n;
    }

    /** Moves the cursor to a checkout slot (0-2) or a stack (3-6) with the right key. */
    static void cursorTo(int target) throws Exception {
        Object cursor = phone.field(screen, "cursor");
        int index = ((Integer) phone.field(cursor, "index")).intValue();
        // The seven cursor positions wrap around. From 5 to 1 takes (1 - 5 + 7) % 7 = 3 presses.
        for (int i = 0; i < (target - index + 7) % 7; i++) {
            phone.press(Phone.RIGHT);
        }
    }

    static void play(int slot, int stack) throws Exception {
        cursorTo(slot);
        phone.press(Phone.FIRE);
        // Stacks 0-3 sit at cursor positions 3-6.
        cursorTo(stack + 3);
        phone.press(Phone.FIRE);
    }

    /** The checkout slot and stack of the placement that brings a stack nearest 21, or null. */
    static int[] bestMove() throws Exception {
        int[] best = null;
        int bestTotal = 0;
        for (int c = 0; c < 3; c++) {
            // Empty checkout slots are skipped.
            for (int s = 0; s < 4 && checkout()[c] != null; s++) {
                int t = total(tableau()[s], checkout()[c]);
                // A tie keeps the earlier slot and stack, because only a strictly higher total
                // replaces the best.
                if (t <= 21 && t > bestTotal) {
                    best = new int[] { c, s };
                    bestTotal = t;
                }
            }
        }
        return best;
    }

    /** Plays the best placements, dealing when none fits, until a stack scores. */
    static void scoreOnce() throws Exception {
        int before = score();
        while (score() <= before) {
            int[] move = bestMove();
            if (move == null) {
                // Left soft deals a new card when nothing fits.
                phone.press(Phone.LEFT_SOFT);
            } else {
                play(move[0], move[1]);
            }
        }
    }

    /** Plays on, dealing when nothing fits, until no checkout card is left and the game is over. */
    static void finish() throws Exception {
        // Capped at 300 moves. If the game has not ended by then, waitState fails after 10 s.
        for (int i = 0; i < 300 && !"STATE_SOFT_MENU".equals(phone.state()); i++) {
            int[] move = bestMove();
            if (move == null) {
                phone.press(Phone.LEFT_SOFT);
            } else {
                play(move[0], move[1]);
            }
        }
        phone.waitState("STATE_SOFT_MENU");
    }

    /** Finishes hands until one ends above 0: a hand stuck at the end can deal its score away. */
    static void finishScoring() throws Exception {
        finish();
        // A finished hand can end on 0, so new hands are played until one scores.
        while (score() == 0) {
            phone.press(Phone.FIRE); // NEW HAND
            phone.waitState("StartGame");
            finish();
        }
    }
}
