import javax.microedition.lcdui.Graphics;

/**
 * Splash that asks whether to switch the sound on.
 * 
 */
public final class SoundSplash  extends SplashScreen {

    /**
     * Path to the Splash Screen song.
     */
    private String songPath;
    
    /** Soundmenu.*/
    private MessageDialog soundMenu;
    
    /** Whether the sound choice has been made.*/
    private boolean finished = false;
    
    /** Sound dialog width.*/
    private int dialogWidth;
    
    /** Sound dialog height.*/
    private int dialogHeight;
    
    
    /**
     * Creates a splash that contains the logo and sound choise.
     * @param newImage the path of the logo image
     * @param newPath the path to the spalsh screen song
     * @param newWidth sound dialog width
     * @param newHeight sound dialog height
     * @param newMillis the splash duration
     */
    public SoundSplash(final String newImage,
                        final String newPath,
                        final int newWidth, 
                        final int newHeight, 
                        final int newMillis) {
        super(newImage, newMillis);
        songPath = newPath;
        dialogWidth = newWidth;
        dialogHeight = newHeight;
    }

    /**
     * Triggered when the splash screen loads.
     */
    public void onEnter() {
    }

    /**
     * Shows image and dialog until the sound choice is made.
     */
    public void update() {
        // Until the choice is made, the splash's own update is skipped, so the splash stays up
        // until the dialog is answered.
        if (!finished) {
            loadImage();
            getSoundMenu().update();
        } else {
            super.update();
        }
    }

    /**
     * Show image and dialog until the sound choice is made.
     * @param g the graphics context
     */
    public void paint(final Graphics g) {
        // The dialog is drawn over the splash image.
        super.paint(g);
        if (!finished) {
            getSoundMenu().paintContent(g, true);
        }
    }

    /**
     * Stores the sound choice and starts the song on the first exit,
     * then leaves the splash.
     */
    public void onExit() {
        // The first onExit is the dialog's answer. It stores the result under "sound", sets
        // "vibra" to 0 only if it is unset, and enables effects and MIDI when the value is 0,
        // which is <ON> in the settings menu. Only a later onExit leaves the splash.
        if (!finished) {
                BaseMidlet.setSettingInt("sound", getSoundMenu().result);
                if (!BaseMidlet.hasSetting("vibra")) {
                    BaseMidlet.setSettingInt("vibra", 0);
                }
                BaseMidlet.setEffectsEnabled(BaseMidlet.getSettingInt("vibra") == 0);
                BaseMidlet.setMidiEnabled(BaseMidlet.getSettingInt("sound") == 0);
                BaseMidlet.playMidi("/" + songPath);
                finished = true;
        } else {
            super.onExit();
        }
    }

    /**
     * @return the <code>MessageDialog</code> used to switch the sound on/off
     */
    private MessageDialog getSoundMenu() {
        if (soundMenu == null) {
            String message;
            // Screens narrower than 130 px get a shorter message and a dialog 10 px taller. The
            // dialog is built only once, so the height grows only once.
            if (BaseMidlet.getScreenWidth() < 130) {
                message = "Enable sound?";
                dialogHeight += 10;
            } else {
                message = "Do you want sound?";
            }
            // The dialog's return state is the state name at the time of first use.
            soundMenu = new MessageDialog(BaseMidlet.getStateName(), 
                                        "Sound", dialogWidth, dialogHeight, message, 
                                        false, 1);
        }
        return soundMenu;
    }
}
