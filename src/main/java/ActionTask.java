/**
 * This runnable sends the current state the event of its kind.
 */
public final class ActionTask implements Runnable {
    
    /**
     * The code of the event.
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
     * @param keyCode the kind of event
     */
    private ActionTask(final int keyCode) {
        this.kind = keyCode;
    }

     /**
     * Initializes ActionTask with the kind of event and a status code.
     * @param keyCode the kind of event
     * @param keyInterval the status code
     */
    private ActionTask(final int keyCode, final int keyInterval) {
        this(keyCode);
        this.code = keyInterval;
    }
    
     /**
     * Initializes ActionTask with the kind of event and a status code.
     * @param keyCode the kind of event
     * @param keyInterval the status code
     * @param newCode not used
     */
    public ActionTask(final int keyCode, final int keyInterval, 
            final int newCode) {
        this(keyCode, keyInterval);
    }
    
     /**
      * Perform an event depending of the field <code>kind</code>.
      */
    public final void run() {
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
    * Checks an status code. 
    * @param status the status required to analyse
    * @return <code>true</code> if the status match.
    */
    public final boolean hasCode(final int status) {
        return (code == status);
    }
}
