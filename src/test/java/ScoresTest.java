import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Job 5: best scores after finished hands, and the top-5 insertion they rest on. */
public class ScoresTest {
    @Test
    public void twoFinishedHandsAreListedBestFirst() throws Exception {
        Phone phone = Hand.start();
        int[] scores = new int[2];
        for (int hand = 0; hand < 2; hand++) {
            Hand.finishScoring();
            scores[hand] = Hand.score();
            // A new hand is started only after the first hand, so each hand is scored on its own.
            if (hand == 0) {
                phone.press(Phone.FIRE); // NEW HAND
                phone.waitState("StartGame");
            }
        }
        phone.press(Phone.DOWN, Phone.FIRE); // B.SCORES
        phone.waitState("STATE_HIGH_SCORES");
        Vector labels = (Vector) phone.field(phone.call("BaseMidlet", "getCurrentState"), "scoreLabels");
        // The table is ordered by score, not by which hand came first.
        int best = Math.max(scores[0], scores[1]), other = Math.min(scores[0], scores[1]);
        assertTrue(other > 0);
        // The table always has five places, and places that are not filled show 0.
        assertEquals("[" + best + ", " + other + ", 0, 0, 0]", labels.toString());

        // A score enters the top 5 at its rank, pushing lower ones down and the lowest out.
        int[] added = { 50, 70, 60, 70, 10, 90, 5 };
        for (int i = 0; i < added.length; i++) {
            phone.call("BaseMidlet", "addHighScore", "test", Integer.valueOf(added[i]));
        }
        StringBuffer top = new StringBuffer();
        for (int i = 0; i < 5; i++) {
            top.append(phone.call("BaseMidlet", "getHighScore", "test", Integer.valueOf(i))).append(' ');
        }
        // Equal scores each keep a place (70, 70). The 10 and the 5 rank below the fifth place and
        // are left out.
        assertEquals("90 70 70 60 50 ", top.toString());
    }
}
