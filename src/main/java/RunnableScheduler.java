/**
 * Sorted by time executing the Runnable events.
 */
public final class RunnableScheduler implements Runnable {
	
    /**
   * Events to run as soon as possible, in the order they were posted.
   */
  private final ObjectQueue queue;

    /** 
     * Stopped state. 
     */
    private boolean stopped;

    /** 
     * Events to run at a given time. 
     */
    private TimerQueue timedQueue;

    /** 
     * Time of the next timed event. 
     */
    private long nextDeadline;

    /** 
    * Waiting state. 
    */
    private boolean waiting;

    /** 
    * The current thread. 
    */
    private Thread thread;
    
    /** 
     *  No dead lines are expected at this time. 
     */
    private static long NO_DEADLINE = -1;
    
    /** 
     * Creates the scheduler and its thread.
     */
    public RunnableScheduler() {
        queue = new ObjectQueue();
        stopped = false;
        timedQueue = new TimerQueue(); 
        nextDeadline = 0L;
        waiting = false;
        thread = new Thread(this);
    }

    /** 
     * Post an event running as soon as possible.
     */
    public void post(final Runnable action) {
        // The queue's monitor guards the queue and is the one the loop waits on, so notify wakes
        // the loop.
        synchronized (queue) {
            queue.add(action);
            queue.notify();
        }
    }

    /**
     * Schedule an event running on <code>whenMillisec</code>.
     */
    public void postAt(final long whenMillisec, final Runnable action) {
        synchronized (timedQueue) {
            timedQueue.insert(whenMillisec, action);
            // A deadline of 0 is always in the past, so the loop re-reads the timed queue on its
            // next pass.
            nextDeadline = 0;
        }
        synchronized (queue) {
            queue.notify();
        }
    }
	
    /** 
     *  Schedule an event running after delayMilliseconds. 
     */	
    public void postDelayed(final long delayMilliseconds, 
                            final Runnable action) {
        synchronized (timedQueue) {
            timedQueue.insert(System.currentTimeMillis() 
                                    + delayMilliseconds, action);
            nextDeadline = 0;
        }
        synchronized (queue) {
            queue.notify();
        }
    }

    /** 
     * Schedule an event running periodically afterwards. 
     */	
    public void postRepeating(final long interval, 
                                        final Runnable objRun) {
        /** Runs the task and posts itself again after the interval. */
        class RepeatingTask implements Runnable {
            private final Runnable run = objRun;
            private long delay = interval;
            
            public void run() {
                run.run();
                // The next run is timed from the end of this one, so the period drifts by the run
                // time. Setting current to match the wrapped task stops the repeat.
                if (!run.equals(current)) {
                    postAt(System.currentTimeMillis() + delay, this);
                }
                current = null;
                }

            public boolean equals(final Object obj) {
                    if (this == obj) {
                        return true;
                    }
                    if (obj == null) {
                        return false;
                    }
                    Object other = obj;
                    // A wrapper equals another wrapper of the same task
                    // and the task itself.
                    if (other instanceof RepeatingTask) {
                        other = ((RepeatingTask) other).run;
                    }
                    if (this.run == null) {
                        if (other != null) {
                            return false;                        
                        } 
                    } else if (!this.run.equals(other)) {
                        return false;
                    }
                    return true;
            }

            /**
             * Uses the wrapped task's hash, to stay consistent with equals.
             */
            public int hashCode() {
                return this.run.hashCode();
            }
        }
        postDelayed(interval, new RepeatingTask());
    }
	
    /** 
     * The current event, which is performed at the time. 
     */    
    private Runnable current;
  	
    /** 
     * the current bg job, if any, or null - performed when queue is empty 
     */
    private Runnable idleTask;

    /** 
     * This is the MOST current number of queued events. 
     */
    public int queuedCount = 0; 

    /**
     * Main loop: runs the due timed events and the posted events until
     * stopped.
     */
    private void loop() {
        while (!stopped) {
            // A snapshot of the counts, read without taking either lock.
            queuedCount = timedQueue.size() + queue.size;
  
            if (nextDeadline != NO_DEADLINE) { 
                if (System.currentTimeMillis() > nextDeadline) {
                    synchronized (timedQueue) {
                        nextDeadline = processTimed();
                    }
                }
            }
            Runnable action = null;

            synchronized (queue) {
                if (!queue.isEmpty()) {
                    action = (Runnable) queue.remove();
                } else {
                    try {
                        // Waits with no time limit when nothing timed is pending, otherwise until
                        // the next deadline. Any post notify ends the wait early. A delay of 0 or
                        // less skips the wait.
                        if (waiting || nextDeadline == NO_DEADLINE) {
                            queue.wait();
                        } else {
                            long delay = nextDeadline - System.currentTimeMillis();
                            if (delay > 0) {
                                queue.wait(delay);
                            }
                        }
                    } catch (InterruptedException e) {
                        reportException(e);
                    }
                }
            }
            // Passes the notify on so that another thread waiting on the queue also wakes.
            if (stopped) {
                synchronized (queue) {
                    queue.notify();
                }
                return;
            }
            // The idle task is recognized by identity. It runs outside runSafely, and the loop
            // then returns, ending the thread.
            if (idleTask != null) {
                if (idleTask == action) {
                    idleTask.run();
                    return;
                }
            }
            if (action != null) {
                runSafely(action);
            }
        }
    }
	
    /** 
     * Runs the main loop, printing any error that escapes it. 
     */
    public void run() {
        // Errors that escape the loop are only printed. The thread then ends.
        try {
            loop();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** 
     * Starts new thread for the current queue. 
     */
    public void start() {
        thread.start();
    }

    /** 
     * Sets the value of the background job. 
     */
    public void setIdleTask(final Runnable idle) {
        idleTask = idle;
        // Posted like any other event, so it runs once it reaches the head of the queue.
        post(idleTask);
    }

    /**
     * Runs all timed events that are due.
     * @return new deadline
     */
    private long processTimed() {
        // Called with timedQueue locked. Due actions run under that lock, so postAt from other
        // threads waits until they finish, while the same thread may re-post because the lock is
        // reentrant.
        if (timedQueue.size() == 0) {
            return NO_DEADLINE;
        }
        long deadline = timedQueue.peek().time;
        if (deadline > System.currentTimeMillis()) {
            return deadline;
        }
        
        while (deadline <= System.currentTimeMillis()) {
            runSafely((Runnable) timedQueue.poll());
            Timestamped next = timedQueue.peek();
            
            if (next == null) {
                return NO_DEADLINE;
            }
            deadline = next.time;
        }
        return deadline;
    }
    
    /**
     * Run action in try-catch block.
     * @param action Action to run
     */
    private void runSafely(final Runnable action) {
        // Any Throwable is logged and swallowed, so one failing event does not stop the loop.
        try	{
            action.run();
        } catch (Throwable t) {
            reportException(t);
        }
    }

    /**
     * Error handling in case catched exception.
     * @param t deduce the thrown Throwable
     */
    private static void reportException(final Throwable t) {
        LogScreen.logError("DefaultExceptionHandler", t);
    }

}
