/**
 * This runnable sends the current state the event of its kind.
 */
public final class ActionTask implements Runnable {
    
    /**
     * The key code of the event.
     */
    private int code;
    
    /**
     * The time duration used in the schedulation of this runnable. 
     */
    public int interval = 250;

    /**
     * The type of the event that will be called.
     */
    private int kind;
    
    /**
     * Initializes ActionTask with the kind of event.
     * @param newKind the kind of event
     */
    private ActionTask(final int newKind) {
        this.kind = newKind;
    }

     /**
     * Initializes ActionTask with the kind of event and a key code.
     * @param newKind the kind of event
     * @param newCode the key code
     */
    private ActionTask(final int newKind, final int newCode) {
        this(newKind);
        this.code = newCode;
    }
    
     /**
     * Initializes ActionTask with the kind of event and a key code.
     * @param newKind the kind of event
     * @param newCode the key code
     * @param newInterval not used
     */
    public ActionTask(final int newKind, final int newCode, 
            final int newInterval) {
        this(newKind, newCode);
    }
    
     /**
      * Perform an event depending of the field <code>kind</code>.
      */
    public final void run() {
        // Kinds 0 to 6 map to left, right, up, down, left soft key, right soft key and select. Any
        // other kind does nothing. The current state is looked up when the task runs, not when it
        // is created, so the event goes to whatever state is showing at that moment.
        switch  (kind) {
            case 0:  BaseMidlet.getCurrentState().moveLeft();
            break;
            case 1:  BaseMidlet.getCurrentState().moveRight();
            break;
            case 2:  BaseMidlet.getCurrentState().moveUp();
            break;
            case 3:  BaseMidlet.getCurrentState().moveDown();
            break;
            case 4:  BaseMidlet.getCurrentState().leftSoftPressed();
            break;
            case 5:  BaseMidlet.getCurrentState().rightSoftPressed();
            break;
            case 6:  BaseMidlet.getCurrentState().select();
            break;
        }
    }
    
   /**
    * Checks a key code. 
    * @param keyCode the key code to compare
    * @return <code>true</code> if the key code matches.
    */
    public final boolean hasCode(final int keyCode) {
        // Plain int equality. It lets a caller find the task bound to a given key code.
        return (code == keyCode);
    }
}
