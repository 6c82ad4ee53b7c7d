/*
 * Checks the game's RunnableScheduler from outside, running each test against a new, started
 * scheduler. Every task is built by note and appends a name to a shared Vector, so the log's order
 * and size show which tasks ran and when. The tests read the log after wall-clock sleeps, so the
 * gaps between the delays and the sleeps are what give the timing checks their slack.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The scheduler the game runs on: posted, timed and repeating tasks. */
public class SchedulerTest {
    /**
     * The returned task appends name to log on each run, so a repeating task adds one entry per
     * run.
     */
    static Runnable note(final Vector log, final String name) {
        return new Runnable() {
            public void run() {
                log.addElement(name);
            }
        };
    }

    @Test
    public void timedTasksRunInTimeOrderAfterTheirDelay() throws Exception {
        RunnableScheduler scheduler = new RunnableScheduler();
        scheduler.start();
        Vector log = new Vector();
        long start = System.currentTimeMillis();
        // The tasks are posted out of due order: c at 300 ms, a at the absolute time start plus
        // 100, b at 200, and now at once. After 50 ms only now has come due.
        scheduler.postDelayed(300, note(log, "c"));
        scheduler.postAt(start + 100, note(log, "a"));
        scheduler.postDelayed(200, note(log, "b"));
        scheduler.post(note(log, "now"));
        Thread.sleep(50);
        assertEquals("[now]", log.toString());
        // At about 450 ms all three timed tasks are due, and they must have run in due order a, b,
        // c rather than in posting order.
        Thread.sleep(400);
        assertEquals("[now, a, b, c]", log.toString());
        // More entries than the pool keeps are still all run.
        for (int i = 0; i < 25; i++) {
            scheduler.postDelayed(10 + i, note(log, "x"));
        }
        Thread.sleep(300);
        // The 4 earlier entries plus 25 more make 29.
        assertEquals(29, log.size());
    }

    @Test
    public void repeatingTaskRunsEachInterval() throws Exception {
        RunnableScheduler scheduler = new RunnableScheduler();
        scheduler.start();
        Vector log = new Vector();
        scheduler.postRepeating(50, note(log, "tick"));
        // The first tick is due at 50 ms, so nothing has run at 30 ms.
        Thread.sleep(30);
        assertEquals(0, log.size());
        Thread.sleep(500);
        // About 530 ms at 50 ms per tick gives roughly 10 runs, and the range 6 to 11 allows for
        // timing jitter.
        assertTrue(log.toString(), log.size() >= 6 && log.size() <= 11);
    }
}
