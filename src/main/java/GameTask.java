/*
 * Runs one of several fixed actions chosen by taskType: startup, shutdown, a state change, a
 * repeating callback, or flipping toggled. The repeating kind registers a timestamp key for its
 * callback in BaseMidlet.pendingRunnables and re-posts itself to the main queue after each run for
 * as long as that entry still holds its key.
 */
import javax.microedition.lcdui.Display;

public final class GameTask implements Runnable {
  private int taskType;
  private String argument;
  private ActionTask callback;
  private long intervalMillis;
  private long nextRunTime;
  private Long callbackKey;
  private boolean firstRun = true;
  
  public boolean toggled = false;

  public GameTask(int taskType) {
    this.taskType = taskType;
  }

  public GameTask(int taskType, String argument) {
    this(taskType);
    this.argument = argument;
  }

  public GameTask(int taskType, long intervalMillis, ActionTask callback) {
    this(taskType);
    this.callback = callback;
    this.callbackKey = new Long(System.currentTimeMillis());
    // Registering another task for the same callback replaces this key, which stops this older
    // task at its next run.
    BaseMidlet.pendingRunnables.put(this.callback, this.callbackKey);
    this.intervalMillis = intervalMillis;
    this.nextRunTime = System.currentTimeMillis();
  }

  public final void run() {
    Object registeredKey;
    switch (this.taskType) {
      case -1:
        return;

      case 0:
        BaseMidlet.initialize();
        BaseMidlet.showSplash();
        return;

      case 1:
        BaseMidlet.stopAudio();
        Display.getDisplay(BaseMidlet.getInstance()).setCurrent(null);
        BaseMidlet.getInstance().notifyDestroyed();
        return;

      case 2:
        String state;
        // A null from resolveState falls back to the raw argument.
        if ((state = BaseMidlet.getInstance().resolveState(BaseMidlet.getStateName(), this.argument)) == null)
          state = this.argument;
        BaseMidlet.setState(state);
        return;

      case 3:
        // Repeats only while this task's key is still the one registered for the callback.
        registeredKey = BaseMidlet.pendingRunnables.get(this.callback);
        if (this.firstRun || (registeredKey != null && this.callbackKey
          .equals(registeredKey))) {
          this.callback.run();
          this.nextRunTime = System.currentTimeMillis() + this.intervalMillis;
          // The next run is timed from after the callback returns, so the period is the interval
          // plus the callback's own run time.
          BaseMidlet.getMainQueue().postAt(this.nextRunTime, this);
        } 
        this.firstRun = false;
        return;

      case 4:
        this.toggled = !this.toggled;
        return;
    } 
    // Every defined case returns, so only unknown task types reach here.
    throw new IllegalStateException("Task is not defined:" + this.taskType);
  }
}
