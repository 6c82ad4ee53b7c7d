/*
 * Serves as the shared base of a MIDP game. The constructor opens the persistent settings store,
 * reads the packed image and resource archives, and loads config.properties and app.properties for
 * key codes, options and screen size. startApp then shows the canvas, starts two run queues and
 * posts this object as a repeating job whose run paints the active screen each frame. Named
 * screens live in a table filled by registerState or lazily by createState, and setState moves
 * between them, calling exit, enter and update hooks in a fixed order. Key presses are matched
 * against ActionTask bindings and posted to the main queue, while pointer events go straight to
 * the current input screen.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class BaseMidlet extends MIDlet implements CommandListener, Runnable, PlayerListener {
    /**
     * Single drawing surface for every screen, created in the constructor and made current in
     * startApp and again after each form command.
     */
    private static GameView canvas;
    /**
     * Receives the repeating frame job, delayed state transitions and every posted key action.
     */
    private static RunnableScheduler mainQueue = new RunnableScheduler();
    /**
     * Within this class it is only started, counted in the debug overlay and given an idle task on
     * destroy.
     */
    private static RunnableScheduler secondaryQueue = new RunnableScheduler();
    /**
     * Key bindings checked on each key press, rebuilt whenever applyState runs.
     */
    private static Vector tasks = new Vector();
    /**
     * Bindings here are always posted unwrapped, whatever queueCommands says.
     */
    private static Vector deferredTasks = new Vector();
    /**
     * Period in milliseconds of the repeating frame job; the no-argument constructor uses 100.
     */
    private int frameDelay;
    private boolean started = false;
    private static BitmapFont defaultFont;
    /**
     * Fallback input target, so currentState is never null after applyState.
     */
    private static final Screen emptyState = new Screen();
    /**
     * Screen that receives pointer events and owns the bindings; it is set by applyState,
     * separately from activeState, which is painted.
     */
    private static Screen currentState = emptyState;
    private static PropertyFile configProps = new PropertyFile();
    private static PropertyFile appProps = new PropertyFile();
    /**
     * When true, matching bindings are posted wrapped in a GameTask that carries the binding's
     * interval.
     */
    private boolean queueCommands = true;
    private static boolean debugVisible = false;
    private boolean introShown = false;
    /**
     * Default key codes, replaced by the values in config.properties when that file loads.
     */
    private static int upKey = -1;
    private static int downKey = -2;
    private static int leftKey = -3;
    private static int rightKey = -4;
    private static int fireKey = -5;
    private static int leftSoftKey = -6;
    private static int rightSoftKey = -7;
    private static boolean effectsEnabled = true;
    private static boolean midiEnabled = true;
    public static boolean whitePixelFont = false;
    public static String installIssue = null;
    public static boolean bigPngTransparent = false;
    /**
     * Maps an archive entry name to its index in the resource arrays below.
     */
    private static Hashtable resourceIndex = new Hashtable();
    private static String[] resourceNames;
    private static int[] resourceSizes;
    private static int[] resourceOffsets;
    /**
     * Last key code seen, shown only in the debug overlay.
     */
    private static int lastKeyCode = 0;
    private static int pointerX = 0;
    private static int pointerY = 0;
    /**
     * Alternate key bindings read from config; applyState adds them back after every reset.
     */
    private static Vector buttons = new Vector();
    private static String trace = "";
    private static boolean dragging = false;
    private static boolean clicking = false;
    private static int touchX = 0;
    private static int touchY = 0;
    private static String versionInfo;
    /**
     * Record store holding one record per setting, each stored as the bytes of name, colon, value.
     */
    private static RecordStore settingsStore;
    /**
     * Maps a setting name to an Object[3] of record id (Integer), name and value, so reads never
     * touch the store.
     */
    private static Hashtable settingsCache = new Hashtable();
    private static Image messageBoxImage;
    private static Hashtable fonts = new Hashtable();
    private static Hashtable images = new Hashtable();
    private static DataInputStream resourceStream;
    /**
     * True while a non-canvas Displayable is shown; tick draws nothing until commandAction clears
     * it.
     */
    private static boolean displayPending = false;
    private static int screenWidth;
    private static int screenHeight;
    private static BaseMidlet instance;
    /**
     * Holds the whole im.bin data block only while loadImageArchive decodes it.
     */
    private static byte[] imageBuffer;
    /**
     * Cleared by clearTasks; removePending drops entries keyed by binding objects.
     */
    public static Hashtable pendingRunnables = new Hashtable();
    /**
     * Progress through the "##**" sequence, from 0 to 4.
     */
    private int tapCount = 0;
    private long lastTapTime = 0L;
    private static boolean resourcesInJar = false;
    private static int archiveOffset = 0;
    /**
     * Press point used for the drag threshold, starting far off-screen so no real press is near
     * it.
     */
    private int pressX = -1000;
    private int pressY = -1000;
    /**
     * Input screen saved by showDisplayable and given back its bindings in commandAction.
     */
    private static Screen previousState;
    private static Screen activeState;
    /**
     * Blank screen shared by the START_STATE and APP_EXIT names.
     */
    private static Screen startState;
    private static String currentStateName;
    private static Hashtable states = new Hashtable();
    /**
     * Splash screens in display order, later named Splash0, Splash1 and so on by linkSplashStates.
     */
    private static Vector splashStates = new Vector();
    private static String mainMenuState = "MainMenu";
    /**
     * Current media player, its source path and its stream; playingUrl decides whether playMedia
     * can reuse the player.
     */
    private static Player player = null;
    private static String playingUrl = null;
    private static InputStream mediaStream = null;
    private static boolean musicEnabled = true;
    private static boolean vibrationEnabled = true;
    /**
     * Full-screen off-screen image, row pixel buffer and last raw image drawn, used by
     * loadBigImage.
     */
    private static Image buffer;
    private static int[] rowBuffer;
    private static String lastImageName;

    public BaseMidlet() {
        this(100);
    }

    /**
     * Order matters: the settings store must be open before loadSettings, and the archive is read
     * before the property files and the default font are loaded.
     */
    public BaseMidlet(int frameDelayMillis) {
        canvas = new GameView(this);
        this.frameDelay = frameDelayMillis;
        instance = this;
        
        try {
            // Passing true creates the store when absent; any failure aborts construction, since
            // settings reads and writes depend on it.
            settingsStore = RecordStore.openRecordStore("Settings", true);
        } catch (RecordStoreException error) {
            error.printStackTrace();
            throw new RuntimeException("Cannot create or open 'Settings' store");
        }
        
        loadSettings();
        
        // Both reserved names get the same blank screen, so setState finds them before any game
        // screen is registered.
        startState = new Screen();
        activeState = startState;
        registerDefaultState("START_STATE");
        registerDefaultState("APP_EXIT");
        currentStateName = "START_STATE";
        
        loadResourceArchive();
        
        if (configProps.loadFromFile("/config.properties")) {
            whitePixelFont = configProps.getInt("initFontByWhitePixel") == 1;
            installIssue = configProps.getString("issue.cantInstallWithPlatformRequest");
            bigPngTransparent = configProps.getInt("issue.cannotParseBigPngWithTransparency") == 1;
            upKey = configProps.getInt("upKey");
            downKey = configProps.getInt("downKey");
            leftKey = configProps.getInt("leftKey");
            rightKey = configProps.getInt("rightKey");
            fireKey = configProps.getInt("fireKey");
            leftSoftKey = configProps.getInt("leftSoftKey");
            rightSoftKey = configProps.getInt("rightSoftKey");
            // Action numbers match setupButtons: 0 left, 1 right, 2 up, 3 down, 4 and 5 soft keys,
            // 6 fire.
            addAltKeys("altUpKey", 2);
            addAltKeys("altDownKey", 3);
            addAltKeys("altLeftKey", 0);
            addAltKeys("altRightKey", 1);
            addAltKeys("altFireKey", 6);
            addAltKeys("altLeftSoftKey", 4);
            addAltKeys("altRightSoftKey", 5);
        }
        
        defaultFont = loadFont("whiteFont");
        
        // Unlike config.properties, which is optional, a missing app.properties stops start-up.
        if (!appProps.loadFromFile("/app.properties")) {
            throw new IllegalStateException("Cannot find app.properties file");
        }
        
        if (getConfigFlag("noMusic")) {
            setMusicEnabled(false);
        }
        
        if (getConfigFlag("noVibra")) {
            setVibrationEnabled(false);
        }
        
        // With MIDlet-Version 1.2 and no build.number the result is "Version: 1.2.test".
        versionInfo = "Version: " + this.getAppProperty("MIDlet-Version");
        String buildNumber = this.getAppProperty("build.number");
        if (buildNumber == null) {
            buildNumber = "test";
        }
        versionInfo = versionInfo + "." + buildNumber;
        
        // Sizes come from config first; initialize may replace them with visible or canvas sizes.
        screenWidth = getConfigInt("width");
        screenHeight = getConfigInt("height");
    }

    public static BaseMidlet getInstance() {
        return instance;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getAppInt(String key) {
        return appProps.getInt(key);
    }

    public static int getPictureHeight(String name) {
        throw new IllegalStateException("Cannot return height for picture: " + name);
    }

    /**
     * Each font is built once per name and reused, so callers share one object.
     */
    public static BitmapFont loadFont(String name) {
        BitmapFont font = (BitmapFont)fonts.get(name);
        if (font == null) {
            font = BitmapFont.load(name, 0, whitePixelFont);
            fonts.put(name, font);
        }
        return font;
    }

    /**
     * Images preloaded from im.bin sit in the same table under their archive names, so an archive
     * entry named like name plus .png is served without reading a stream. Read failures become
     * IllegalStateException.
     */
    public static Image loadImage(String name) {
        Image image = (Image)images.get(name + ".png");
        if (image == null) {
            try {
                images.put(name + ".png", Image.createImage(openStream("/" + name + ".png", true)));
            } catch (IOException error) {
                throw new IllegalStateException("Cannot load image: " + name);
            }
            image = (Image)images.get(name + ".png");
        }
        return image;
    }

    public static Image getMessageBoxImage() {
        if (messageBoxImage == null) {
            messageBoxImage = loadImage("messageBoxElements");
        }
        return messageBoxImage;
    }

    public static String getVersion() {
        return versionInfo;
    }

    /**
     * Every config value collected under the prefix becomes a binding with a 200 ms interval; a
     * value that is not an integer throws NumberFormatException out of the constructor.
     */
    private static void addAltKeys(String prefix, int action) {
        Vector values = new Vector();
        configProps.collectValues(prefix, values);
        for (int i = 0; i < values.size(); i++) {
            buttons.addElement(new ActionTask(action, Integer.parseInt((String)values.elementAt(i)), 200));
        }
    }

    /**
     * Layout is a count byte, then per entry a length byte, the name bytes and a 4-byte big-endian
     * size, then all image bytes back to back. The count is a signed byte, so at most 127 entries
     * fit.
     */
    private static void loadImageArchive() throws IOException {
        resourceStream = new DataInputStream("".getClass().getResourceAsStream("/im.bin"));
        byte resourceCount = resourceStream.readByte();
        resourceSizes = new int[resourceCount];
        resourceNames = new String[resourceCount];
        int totalSize = 0;
        
        for (int i = 0; i < resourceCount; i++) {
            byte nameLength = resourceStream.readByte();
            byte[] nameBytes = new byte[nameLength];
            resourceStream.readFully(nameBytes);
            String name = new String(nameBytes);
            resourceIndex.put(name, new Integer(i));
            resourceNames[i] = name;
            resourceSizes[i] = resourceStream.readInt();
            totalSize += resourceSizes[i];
        }
        
        // The whole data block is read at once, with entries in index order.
        imageBuffer = new byte[totalSize];
        resourceStream.readFully(imageBuffer);
        resourceStream.close();
        resourceStream = null;
        archiveOffset = 0;
        
        // Entries are cut from the block by running offset; sizes 100 and 250 give images at
        // offsets 0 and 100 in a 350-byte block.
        for (int i = 0; i < resourceCount; i++) {
            images.put(resourceNames[i], Image.createImage(imageBuffer, archiveOffset, resourceSizes[i]));
            archiveOffset += resourceSizes[i];
        }
        
        // The raw bytes are dropped after decoding so only the Image objects stay in memory.
        imageBuffer = null;
        System.gc();
    }

    /**
     * Reads only the index of resources.bin; entry data is read on demand by openResourceStream,
     * which reopens the file each time.
     */
    private static void loadResourceArchive() {
        try {
            loadImageArchive();
            archiveOffset = 0;
            resourceStream = new DataInputStream("".getClass().getResourceAsStream("/resources.bin"));
            byte resourceCount = resourceStream.readByte();
            resourceSizes = new int[resourceCount];
            resourceOffsets = new int[resourceCount];
            resourceNames = new String[resourceCount];
            int offset = 0;
            int indexSize = 1;
            
            for (int i = 0; i < resourceCount; i++) {
                byte nameLength = resourceStream.readByte();
                byte[] nameBytes = new byte[nameLength];
                resourceStream.readFully(nameBytes);
                // indexSize counts header bytes: one count byte, plus per entry one length byte,
                // the name and four size bytes.
                indexSize += nameBytes.length + 1;
                String name = new String(nameBytes);
                resourceIndex.put(name, new Integer(i));
                resourceNames[i] = name;
                resourceSizes[i] = resourceStream.readInt();
                indexSize += 4;
                resourceOffsets[i] = offset;
                offset += resourceSizes[i];
            }
            
            // Offsets are relative to the data block, which follows the index header
            for (int i = 0; i < resourceCount; i++) {
                // Two entries with 5-byte names and sizes 10 and 20 give indexSize 1 + 2 × 10 =
                // 21, so absolute offsets 21 and 31.
                resourceOffsets[i] += indexSize;
            }
            
            resourceStream.close();
            resourceStream = null;
            System.gc();
        } catch (Throwable error) {
            error.printStackTrace();
            LogScreen.logError("loading resources", error);
        }
    }

    public static String getConfigString(String key) {
        return configProps.getString(key);
    }

    public static int getConfigInt(String key) {
        return configProps.getInt(key);
    }

    /**
     * Only the exact lowercase string "true" counts as set.
     */
    public static boolean getConfigFlag(String key) {
        return "true".equals(getConfigString(key));
    }

    /**
     * The Error screen is registered before onLoaded so setState's fallback exists, and onLoaded
     * runs before linking so splash screens it adds get names and links. When build.number is
     * present, a visible size of 0 falls back to the canvas size, for example 240 for a 240-wide
     * canvas.
     */
    public static void initialize() {
        registerState("Error", new LogScreen());
        instance.onLoaded();
        linkSplashStates();
        
        String buildNumber = instance.getAppProperty("build.number");
        if (buildNumber != null) {
            int visibleWidth = getConfigInt("visibleWidth");
            screenWidth = visibleWidth != 0 ? visibleWidth : canvas.getWidth();
            int visibleHeight = getConfigInt("visibleHeight");
            screenHeight = visibleHeight != 0 ? visibleHeight : canvas.getHeight();
        }
    }

    /**
     * Subclass hook, run once from initialize to register screens and splashes.
     */
    public void onLoaded() {
    }

    /**
     * Splash0 is the name linkSplashStates gives the first splash screen.
     */
    public static void showSplash() {
        scheduleTransition("Splash0");
    }

    /**
     * Called by the main queue every frameDelay milliseconds after startApp posts it.
     */
    public void run() {
        tick();
    }

    /**
     * Hook run last in setState, after the new screen's update.
     */
    public void onStateReady(String stateName) {
    }

    /**
     * Hook run once activeState and currentStateName already refer to the new screen.
     */
    public void onStateSwitching(String stateName) {
    }

    /**
     * When this returns non-null, setState goes to that name instead of the requested one.
     */
    public static String getRedirectState() {
        return null;
    }

    /**
     * Hook run with the old screen's name after its onExit, including before APP_EXIT.
     */
    public void onStateLeaving(String stateName) {
    }

    public String resolveState(String current, String next) {
        return next;
    }

    /**
     * Posts a GameTask carrying the name to the main queue after the delay, so the change happens
     * on that queue, not in the caller.
     */
    public static void scheduleDelayedTransition(long delay, String stateName) {
        getMainQueue().postDelayed(delay, new GameTask(2, stateName));
    }

    public static void scheduleTransition(String stateName) {
        scheduleDelayedTransition(150L, stateName);
    }

    /**
     * Drops all bindings and pending entries, swaps the input target (null becomes emptyState),
     * then re-adds the config alternate keys.
     */
    private static void applyState(Screen newState) {
        clearTasks();
        cancelTasks();
        currentState = newState;
        if (currentState == null) {
            currentState = emptyState;
        }
        
        for (int i = 0; i < buttons.size(); i++) {
            addTask((ActionTask)buttons.elementAt(i));
        }
    }

    /**
     * Each direction gets both a keypad digit and the configured key; fire repeats every 1000 ms
     * and others every 200 ms, and soft keys go to the deferred list so they are never wrapped.
     */
    public static void setupButtons(Screen state) {
        applyState(state);
        addTask(new ActionTask(0, Canvas.KEY_NUM4, 200));
        addTask(new ActionTask(0, getLeftKey(), 200));
        addTask(new ActionTask(1, Canvas.KEY_NUM6, 200));
        addTask(new ActionTask(1, getRightKey(), 200));
        addTask(new ActionTask(2, getUpKey(), 200));
        addTask(new ActionTask(2, Canvas.KEY_NUM2, 200));
        addTask(new ActionTask(6, Canvas.KEY_NUM5, 1000));
        addTask(new ActionTask(6, getFireKey(), 1000));
        addTask(new ActionTask(3, getDownKey(), 200));
        addTask(new ActionTask(3, Canvas.KEY_NUM8, 200));
        addDeferredTask(new ActionTask(4, getLeftSoftKey(), 250));
        addDeferredTask(new ActionTask(5, getRightSoftKey(), 250));
    }

    public static Screen getCurrentState() {
        return currentState;
    }

    public static BitmapFont getDefaultFont() {
        return defaultFont;
    }

    public static void stopAudio() {
        stopPlayback();
    }

    /**
     * Loop count 1 plays the tune once; playMedia still returns early when music is off.
     */
    public static void playMidi(String resourcePath) {
        if (getMidiEnabled()) {
            playMedia(resourcePath, "audio/midi", 1);
        }
    }

    public static void vibrate(int millis) {
        canvas.vibrate(millis);
    }

    public static void addDeferredTask(ActionTask task) {
        deferredTasks.addElement(task);
    }

    public static void addTask(ActionTask task) {
        tasks.addElement(task);
    }

    /**
     * Clears pending entries and both binding lists; the cancelTasks call runs while the bindings
     * still exist.
     */
    public static void clearTasks() {
        pendingRunnables.clear();
        cancelTasks();
        tasks.removeAllElements();
        deferredTasks.removeAllElements();
    }

    public static RunnableScheduler getMainQueue() {
        return mainQueue;
    }

    public static RunnableScheduler getSecondaryQueue() {
        return secondaryQueue;
    }

    /**
     * A second call, after a pause, only re-posts a transition to the current screen. The first
     * call shows the canvas, starts both queues, posts the frame job, and posts GameTask(0) after
     * 300 ms once.
     */
    public void startApp() {
        LogScreen.log(" startApp ");
        if (started) {
            scheduleTransition(getStateName());
            return;
        }
        started = true;
        Display.getDisplay(this).setCurrent(canvas);
        mainQueue.start();
        mainQueue.postRepeating(frameDelay, this);
        secondaryQueue.start();
        if (!introShown) {
            introShown = true;
            getMainQueue().postDelayed(300L, new GameTask(0));
        }
    }

    /**
     * Only logs; queues and media keep their state.
     */
    public void pauseApp() {
        LogScreen.log(" pause 1 ");
        LogScreen.log(" pause 2 ");
    }

    public static boolean isDragging() {
        return dragging;
    }

    /**
     * Gives each queue an idle task, then closes the settings store; close failures are only
     * printed.
     */
    public void destroyApp(boolean unconditional) {
        secondaryQueue.setIdleTask(new GameTask(1));
        mainQueue.setIdleTask(new GameTask(-1));
        try {
            settingsStore.closeRecordStore();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }

    private void dispatchTask(ActionTask task) {
        enqueueTask(task, queueCommands);
    }

    /**
     * With queued true the binding is wrapped in a GameTask with the binding's interval; otherwise
     * the binding itself is posted.
     */
    private static void enqueueTask(ActionTask task, boolean queued) {
        Runnable runnable;
        if (queued) {
            runnable = new GameTask(3, task.interval, task);
        } else {
            runnable = task;
        }
        mainQueue.post(runnable);
    }

    /**
     * Always returns 0; only the table entry matters.
     */
    private static int removePending(Runnable task) {
        pendingRunnables.remove(task);
        return 0;
    }

    /**
     * Advances tapCount by one on the first target key and by one more if the second comes within
     * 300 ms, else resets to 0. Other keys leave the count as it is, so "#", "5", "#" still
     * counts.
     */
    private void detectDoubleTap(int keyCode, int targetKey, int previousTaps) {
        if (tapCount == previousTaps && keyCode == targetKey) {
            tapCount = previousTaps + 1;
            lastTapTime = System.currentTimeMillis();
        } else if (tapCount == previousTaps + 1 && keyCode == targetKey) {
            tapCount = System.currentTimeMillis() - lastTapTime < 300L ? previousTaps + 2 : 0;
        }
    }

    // Quickly typing "##" then "**" toggles the debug overlay
    private void handleKey(int keyCode) {
        if (tapCount < 2) {
            detectDoubleTap(keyCode, Canvas.KEY_POUND, 0);
        } else {
            detectDoubleTap(keyCode, Canvas.KEY_STAR, 2);
        }
        // Reaching 4 flips the overlay and starts the sequence over.
        if (tapCount == 4) {
            debugVisible = !debugVisible;
            tapCount = 0;
        }
    }

    /**
     * Every matching binding is posted, so a key bound twice posts two jobs; the tap check and
     * lastKeyCode update run before any matching.
     */
    public final void dispatchKey(int keyCode) {
        handleKey(keyCode);
        lastKeyCode = keyCode;
        
        for (int i = 0; i < tasks.size(); i++) {
            ActionTask task = (ActionTask)tasks.elementAt(i);
            if (task.hasCode(keyCode)) {
                dispatchTask(task);
            }
        }
        
        for (int i = 0; i < deferredTasks.size(); i++) {
            ActionTask task = (ActionTask)deferredTasks.elementAt(i);
            if (task.hasCode(keyCode)) {
                enqueueTask(task, false);
            }
        }
    }

    /**
     * Removes each current binding from pendingRunnables; the binding lists themselves stay.
     */
    public static void cancelTasks() {
        for (int i = 0; i < tasks.size(); i++) {
            ActionTask task = (ActionTask)tasks.elementAt(i);
            removePending(task);
        }
    }

    public static void cancelTasksForKey(int keyCode) {
        for (int i = 0; i < tasks.size(); i++) {
            ActionTask task = (ActionTask)tasks.elementAt(i);
            if (task.hasCode(keyCode)) {
                removePending(task);
            }
        }
    }

    /**
     * Any command returns to the canvas, lets tick draw again and restores bindings for the screen
     * saved by showDisplayable; only an OK command submits the form and calls onCommand.
     */
    public void commandAction(Command command, Displayable displayable) {
        Display.getDisplay(this).setCurrent(canvas);
        displayPending = false;
        setupButtons(previousState);
        if (command.getCommandType() == Command.OK) {
            Screen.submitForm(displayable);
            onCommand();
        }
    }

    public void onCommand() {
    }

    /**
     * Skips drawing while a Displayable is up; any error is logged with the screen name and never
     * reaches the queue.
     */
    public final void tick() {
        try {
            if (displayPending) {
                return;
            }
            Graphics graphics = canvas.getGraphics();
            if (graphics != null) {
                renderState(graphics);
                canvas.refresh();
            }
        } catch (Throwable error) {
            LogScreen.log(" state:" + getStateName());
            LogScreen.logError("tick", error);
        }
    }

    /**
     * Edges are excluded: for a rectangle at 0,0 of 10×10, point 5,5 is inside but 0,5 and 10,5
     * are not.
     */
    public static boolean pointInRect(int rectX, int rectY, int rectWidth, int rectHeight, int pointX, int pointY) {
        if (rectX < pointX && pointX < rectX + rectWidth && rectY < pointY && pointY < rectY + rectHeight) {
            return true;
        }
        return false;
    }

    /**
     * The debug overlay is drawn after the screen so it sits on top.
     */
    public final void renderState(Graphics graphics) {
        activeState.paint(graphics);
        if (debugVisible) {
            drawDebug(graphics);
        }
    }

    /**
     * Three 10-pixel text rows in a 30-pixel black strip; jobs is the sum of both queues' counts.
     */
    private void drawDebug(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getScreenWidth(), 30);
        String dimensions = Integer.toString(canvas.getWidth()) + "x" + Integer.toString(canvas.getHeight());
        getDefaultFont().drawString(graphics, dimensions + " " + Runtime.getRuntime().freeMemory() + 
            " / " + Runtime.getRuntime().totalMemory() + " jobs=" + (mainQueue.queuedCount + secondaryQueue.queuedCount), 0, 0, 0);
        getDefaultFont().drawString(graphics, "key=" + lastKeyCode + " X=" + pointerX + " Y=" + pointerY + 
            " Tr=" + trace + " b:" + getAppProperty("build.number") + " ", 0, 10, 0);
        getDefaultFont().drawString(graphics, "Exc=" + LogScreen.getErrorCount() + " click=" + clicking + " drag=" + dragging, 0, 20, 0);
    }

    public static void fillBackground(Graphics graphics, int r, int g, int b) {
        graphics.setColor(r, g, b);
        graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
    }

    public static int getUpKey() {
        return upKey;
    }

    public static int getDownKey() {
        return downKey;
    }

    public static int getLeftKey() {
        return leftKey;
    }

    public static int getRightKey() {
        return rightKey;
    }

    public static int getFireKey() {
        return fireKey;
    }

    public static int getLeftSoftKey() {
        return leftSoftKey;
    }

    public static int getRightSoftKey() {
        return rightSoftKey;
    }

    public static boolean getEffectsEnabled() {
        return effectsEnabled;
    }

    public static boolean getMidiEnabled() {
        return midiEnabled;
    }

    public static boolean isDebugVisible() {
        return debugVisible;
    }

    public static void setEffectsEnabled(boolean enabled) {
        effectsEnabled = enabled;
    }

    public static void setMidiEnabled(boolean enabled) {
        midiEnabled = enabled;
    }

    /**
     * Frames sit on a grid; frame column 2 of width 16 at x 50 draws the image at 18, so pixels 32
     * to 47 show in the clip 50 to 65. The clip is then reset to the whole screen, not to the
     * caller's clip.
     */
    public static void drawSprite(Graphics graphics, Image image, int x, int y, int frameX, int frameY, int frameWidth, int frameHeight) {
        graphics.setClip(x, y, frameWidth, frameHeight);
        graphics.drawImage(image, x - frameX * frameWidth, y - frameY * frameHeight, 0);
        graphics.setClip(0, 0, getScreenWidth(), getScreenHeight());
    }

    /**
     * Called by getState for names not yet registered; subclasses override it to build screens on
     * demand.
     */
    public Screen createState(String name) {
        throw new IllegalStateException("Delayed loading for state: createState must be overriden. Cannot create state with name: " + name);
    }

    /**
     * Always reads from the JAR.
     */
    public static InputStream openResource(String path) {
        return openResourceStream(path, true);
    }

    /**
     * Reads from the JAR or from resources.bin according to resourcesInJar.
     */
    public static InputStream openStream(String path, boolean useImageStore) {
        return openResourceStream(path, resourcesInJar);
    }

    /**
     * The archive path strips the leading slash, reopens resources.bin, skips to the entry's
     * absolute offset and copies the entry into memory. A name missing from the index fails inside
     * the try and surfaces as IllegalStateException.
     */
    private static InputStream openResourceStream(String path, boolean fromJar) {
        System.out.println(path);
        if (fromJar) {
            InputStream stream = path.getClass().getResourceAsStream(path);
            if (stream == null) {
                throw new IllegalStateException("Resource not found: " + path);
            }
            return stream;
        }
        try {
            String name = path.substring(1);
            int index = ((Integer)resourceIndex.get(name));
            resourceStream = new DataInputStream("".getClass().getResourceAsStream("/resources.bin"));
            resourceStream.skipBytes(resourceOffsets[index]);
            byte[] buffer = new byte[resourceSizes[index]];
            resourceStream.readFully(buffer);
            resourceStream.close();
            resourceStream = null;
            System.gc();
            return new ByteArrayInputStream(buffer);
        } catch (Throwable error) {
            LogScreen.log("BaseMidlet.getResource: " + error);
            throw new IllegalStateException("Cannot read resource = " + path);
        }
    }

    /**
     * With 6-pixel characters and maxWidth 30, "ab cd ef" gives "ab cd" and "ef"; "abcdef" gives
     * "abcde" and "f", because a break with no space steps back one character. Null or empty text
     * adds one empty line.
     */
    public static Vector wrapText(BitmapFont font, String text, int maxWidth, Vector lines) {
        if (text == null || text.length() == 0) {
            lines.addElement("");
            return lines;
        }
        int currentWidth = 0;
        int lastSpace = -1;
        int lineStart = 0;
        
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // The space's own width counts before a break, and a newline's width is added then
            // reset.
            currentWidth += font.charAdvance(ch);
            if (' ' == ch) {
                lastSpace = i;
            }
            
            if (ch == '\n') {
                lines.addElement(text.substring(lineStart, i));
                currentWidth = 0;
                lastSpace = -1;
                lineStart = i + 1;
            }
            
            if (maxWidth < currentWidth) {
                if (lastSpace != -1) {
                    lines.addElement(text.substring(lineStart, lastSpace));
                    i = lastSpace;
                    lastSpace = -1;
                    currentWidth = 0;
                    lineStart = i + 1;
                } else {
                    lines.addElement(text.substring(lineStart, i));
                    currentWidth = 0;
                    lineStart = i;
                    i--;
                }
            }
        }
        
        // A text ending in a newline adds no trailing empty line, because the width is 0 there.
        if (currentWidth > 0) {
            lines.addElement(text.substring(lineStart));
        }
        
        return lines;
    }

    /**
     * 7 with length 3 gives "007"; a number already that long is returned unchanged.
     */
    public static String padNumber(int number, int length) {
        String result = Integer.toString(number);
        while (result.length() < length) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * "a,,b" with ',' gives "a", "" and "b"; a trailing delimiter yields a trailing empty string
     * and empty text yields one empty string.
     */
    public static String[] split(String text, char delimiter) {
        Vector parts = new Vector();
        int index;
        while ((index = text.indexOf(delimiter)) != -1) {
            parts.addElement(text.substring(0, index));
            text = text.substring(index + 1);
        }
        parts.addElement(text);
        String[] result = new String[parts.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = parts.elementAt(i).toString();
        }
        return result;
    }

    /**
     * The press point is kept for the drag threshold in onPointerDragged; errors from the screen
     * are logged, not thrown.
     */
    public final void onPointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pressX = x;
        pressY = y;
        clicking = true;
        try {
            currentState.pointerPressed(x, y);
        } catch (Throwable error) {
            LogScreen.logError("BaseMidlet.pointerPressed", error);
        }
    }

    /**
     * A finished drag goes to pointerReleased, otherwise to pointerTapped. setState calls this
     * with -1,-1 to end any gesture before leaving a screen.
     */
    public static void onPointerReleased(int x, int y) {
        if (dragging) {
            currentState.pointerReleased(x, y);
        } else {
            currentState.pointerTapped(x, y);
        }
        dragging = false;
        clicking = false;
    }

    public static int getPointerX() {
        return pointerX;
    }

    public static int getPointerY() {
        return pointerY;
    }

    public static int getTouchX() {
        return touchX;
    }

    public static int getTouchY() {
        return touchY;
    }

    public static void setTouchPosition(int x, int y) {
        touchX = x;
        touchY = y;
    }

    /**
     * The move must exceed 3 pixels on either axis: from a press at 100,100, 103,100 is still a
     * click and 104,100 calls startDrag, whose result sets dragging. pointerMoved receives only y.
     */
    public final void onPointerDragged(int x, int y) {
        if (clicking && (Math.abs(pressX - x) > 3 || Math.abs(pressY - y) > 3)) {
            clicking = false;
            dragging = currentState.startDrag(x, y);
        }
        pointerX = x;
        pointerY = y;
        currentState.pointerMoved(y);
    }

    /**
     * Saves the input screen, empties bindings, stops painting and routes the Displayable's
     * commands to commandAction.
     */
    public static void showDisplayable(Displayable displayable) {
        previousState = currentState;
        setupButtons(null);
        displayPending = true;
        displayable.setCommandListener(instance);
        Display.getDisplay(instance).setCurrent(displayable);
    }

    /**
     * Letters are ASCII only, while digits use Character.isDigit.
     */
    public static boolean isAlphanumeric(char ch) {
        if (ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' || Character.isDigit(ch)) {
            return true;
        }
        return false;
    }

    public static boolean hasSetting(String name) {
        return settingsCache.containsKey(name);
    }

    /**
     * Returns "" when the name was never stored.
     */
    public static String getSetting(String name) {
        Object[] record = (Object[])settingsCache.get(name);
        if (record != null) {
            return (String)record[2];
        }
        return "";
    }

    /**
     * A new name gets a new record and its id; an existing name rewrites its record by id. The
     * cache changes only after the store write succeeds; store errors are printed and otherwise
     * ignored.
     */
    private static void storeSetting(String name, String value) {
        Object[] record = (Object[])settingsCache.get(name);
        
        try {
            if (record == null) {
                record = createSetting(name, value);
            } else {
                updateSetting(((Integer)record[0]).intValue(), name, value);
                record[1] = name;
                record[2] = value;
            }
            settingsCache.put(name, record);
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }

    public static void setSetting(String name, String value) {
        storeSetting(name, value);
    }

    public static void setSettingInt(String name, int value) {
        storeSetting(name, Integer.toString(value));
    }

    /**
     * Missing or non-numeric values both read as 0.
     */
    public static int getSettingInt(String name) {
        int result = 0;
        Object[] record = (Object[])settingsCache.get(name);
        if (record != null) {
            try {
                result = Integer.parseInt((String)record[2]);
            } catch (NumberFormatException error) {
                result = 0;
            }
        }
        return result;
    }

    public static int getHighScore(String prefix, int rank) {
        return getSettingInt(prefix + "_score" + rank);
    }

    /**
     * Slots prefix_score0 to 4 hold the best first. With 50, 40, 30, 20, 10, adding 35 writes 35
     * to slot 2, moves 30 and 20 down, and drops 10. The test is strict, so a tie goes below the
     * equal score, and a score not above any slot is not stored.
     */
    public static void addHighScore(String prefix, int score) {
        int[] highScores = new int[5];
        for (int i = 0; i < 5; i++) {
            highScores[i] = getSettingInt(prefix + "_score" + i);
        }
        
        for (int i = 0; i < 5; i++) {
            if (score > highScores[i]) {
                setSettingInt(prefix + "_score" + i, score);
                for (int j = i + 1; j < 5; j++) {
                    setSettingInt(prefix + "_score" + j, highScores[j - 1]);
                }
                return;
            }
            highScores[i] = getSettingInt(prefix + "_score" + i);
        }
    }

    /**
     * Every record is parsed and cached by name; if two records share a name, the one enumerated
     * later wins.
     */
    private static void loadSettings() {
        try {
            RecordEnumeration enumeration = settingsStore.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
                int recordId = enumeration.nextRecordId();
                Object[] record = loadSetting(recordId);
                settingsCache.put(record[1], record);
            }
            enumeration.destroy();
        } catch (RecordStoreException error) {
            error.printStackTrace();
            LogScreen.logError("readSettings", error);
        }
    }

    public static String getStateName() {
        return currentStateName;
    }

    /**
     * Builds and stores a missing screen through createState, so later calls reuse it; a null
     * result makes putState throw.
     */
    private static Screen getState(String name) {
        Screen state = (Screen)states.get(name);
        if (state == null) {
            state = instance.createState(name);
            putState(name, state);
            if (state == null) {
                throw new IllegalStateException("'" + name + "' state cannot be created.");
            }
        }
        return state;
    }

    /**
     * Three splashes link Splash0 to Splash1, Splash1 to Splash2, and Splash2 to the main menu
     * name; elements must be SplashScreen instances.
     */
    private static void linkSplashStates() {
        if (splashStates.size() == 0) {
            return;
        }
        SplashScreen lastSplash = null;
        for (int i = 0; i < splashStates.size(); i++) {
            SplashScreen splash = (SplashScreen)splashStates.elementAt(i);
            lastSplash = splash;
            registerState("Splash" + Integer.toString(i), splash);
            splash.nextScreen = "Splash" + Integer.toString(i + 1);
        }
        if (lastSplash != null) {
            lastSplash.nextScreen = mainMenuState;
        }
    }

    public static Screen registerState(String name, Screen screen) {
        return putState(name, screen);
    }

    /**
     * Maps the name to the shared blank start screen.
     */
    public static Screen registerDefaultState(String name) {
        return putState(name, startState);
    }

    private static Screen putState(String name, Screen screen) {
        if (screen == null) {
            throw new IllegalStateException("State cannot be null");
        }
        states.put(name, screen);
        return screen;
    }

    public static void addSplashState(Screen screen) {
        splashStates.addElement(screen);
    }

    /**
     * With music on, a SoundSplash is sized from the screen: 240 by 320 gives 192 and 106, using
     * integer division.
     */
    public final void addSoundSplash(String imageName, String songFile, int delayMillis) {
        addSplashState(isMusicEnabled() ? new SoundSplash(imageName, songFile, getScreenWidth() * 4 / 5, getScreenHeight() / 3, delayMillis) : new SplashScreen(imageName, delayMillis));
    }

    /**
     * getState runs first so a bad name fails before the old screen is left. Then any gesture
     * ends, the old screen exits and onStateLeaving runs. APP_EXIT stops here after destroyApp,
     * with activeState unchanged. Otherwise the new screen is entered, named, reported to
     * onStateSwitching, updated, and reported to onStateReady. Any error switches to the Error
     * screen registered in initialize.
     */
    public static void setState(String name) {
        try {
            String redirectState = getRedirectState();
            if (redirectState != null) {
                name = redirectState;
            }
            getState(name);
            onPointerReleased(-1, -1);
            activeState.onExit();
            instance.onStateLeaving(currentStateName);
            if ("APP_EXIT".equals(name)) {
                instance.destroyApp(true);
                return;
            }
            System.gc();
            activeState = getState(name);
            activeState.onEnter();
            currentStateName = name;
            instance.onStateSwitching(currentStateName);
            activeState.update();
            instance.onStateReady(currentStateName);
        } catch (Throwable error) {
            LogScreen.logError("BaseMidlet.setState", error);
            activeState = getState("Error");
            activeState.onEnter();
            currentStateName = "Error";
            activeState.update();
        }
    }

    /**
     * Bindings are cleared before the request; an exception whose class name contains
     * FutureException counts as success, and any other error returns false.
     */
    public static boolean openUrl(String url) {
        boolean result = false;
        try {
            setupButtons(null);
            result = instance.platformRequest(url);
        } catch (Throwable error) {
            if (error.getClass().toString().indexOf("FutureException") != -1) {
                result = true;
            } else {
                LogScreen.logError("BaseMidlet.gotoUrl", error);
            }
        }
        return result;
    }

    /**
     * Record bytes are "name:value" in the platform's default encoding; the new record id becomes
     * slot 0 of the cached entry.
     */
    private static Object[] createSetting(String name, String value) throws RecordStoreException {
        String dataString = name + ":" + value;
        byte[] data = dataString.getBytes();
        int recordId = settingsStore.addRecord(data, 0, data.length);
        Object[] record = new Object[3];
        record[0] = new Integer(recordId);
        record[1] = name;
        record[2] = value;
        return record;
    }

    private static void updateSetting(int recordId, String name, String value) throws RecordStoreException {
        String dataString = name + ":" + value;
        byte[] data = dataString.getBytes();
        settingsStore.setRecord(recordId, data, 0, data.length);
    }

    /**
     * Splits at the first colon, so a name must not contain one while a value may: "volume:3:5"
     * gives name "volume" and value "3:5".
     */
    private static Object[] loadSetting(int recordId) throws RecordStoreException {
        byte[] data = settingsStore.getRecord(recordId);
        String dataString = new String(data);
        int separatorIndex = dataString.indexOf(':');
        Object[] record = new Object[3];
        record[0] = new Integer(recordId);
        record[1] = dataString.substring(0, separatorIndex);
        record[2] = dataString.substring(separatorIndex + 1);
        return record;
    }

    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    /**
     * The same path reuses the existing player and only starts it again; a new path releases the
     * old player, then opens, realizes and prefetches a fresh one with this object as listener.
     * The stream is closed after each start, and a create error returns before start.
     */
    public static void playMedia(String resourcePath, String mimeType, int loopCount) {
        if (!isMusicEnabled()) {
            return;
        }
        
        boolean newMedia = !resourcePath.equals(playingUrl);
        releasePlayer(newMedia);
        
        if (newMedia) {
            playingUrl = resourcePath;
            mediaStream = openStream(resourcePath, false);
            try {
                player = Manager.createPlayer(mediaStream, mimeType);
                player.realize();
                player.prefetch();
                player.addPlayerListener(instance);
                player.setLoopCount(loopCount);
            } catch (Throwable error) {
                LogScreen.logError("Media.play", error);
                return;
            }
        }
        
        try {
            player.start();
        } catch (Throwable error) {
            LogScreen.logError("Media.play start", error);
        }
        
        if (mediaStream != null) {
            try {
                mediaStream.close();
            } catch (IOException error) {
                LogScreen.logError("Media.play close stream", error);
            }
        }
    }

    /**
     * Does nothing unless force is true; clearing playingUrl makes the next playMedia build a new
     * player.
     */
    private static void releasePlayer(boolean force) {
        if (force && player != null) {
            try {
                player.removePlayerListener(instance);
                player.stop();
                player.deallocate();
                player.close();
                player = null;
                playingUrl = null;
            } catch (Throwable error) {
                LogScreen.logError("Media._stop", error);
            }
        }
    }

    public static void stopPlayback() {
        releasePlayer(true);
    }

    /**
     * On end of media the player is released, so the next play of the same path builds a fresh
     * player.
     */
    public void playerUpdate(Player player, String event, Object data) {
        if (event.equals("endOfMedia")) {
            try {
                releasePlayer(true);
            } catch (Throwable error) {
                LogScreen.logError("Media.playerUpdate", error);
            }
        }
    }

    /**
     * Unless config sets load.image.excluded to "RGB", the file is decoded as an image into
     * buffer. The RGB path reads a raw format: a skipped byte, a part count on the first file
     * only, width and height shorts, then 3 bytes per pixel drawn one row at a time.
     */
    public static void loadBigImage(String resourcePath) {
        if (resourcePath.equals(lastImageName)) {
            return;
        }
        
        if (!"RGB".equals(configProps.getString("load.image.excluded"))) {
            try {
                buffer = Image.createImage(openResource(resourcePath));
            } catch (IOException error) {
                throw new IllegalStateException("Cannot load image: " + resourcePath);
            }
            return;
        }
        
        // Set only on the RGB path, so only that path skips repeated requests for the same image.
        lastImageName = resourcePath;
        Graphics graphics = getBuffer().getGraphics();
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        DataInputStream dataStream = new DataInputStream(openResource(resourcePath));
        
        try {
            byte partCount = 1;
            int currentRow = 0;
            
            // Raw RGB data, possibly split into several part files, drawn row by row
            for (int part = 0; part < partCount; part++) {
                if (part != 0) {
                    System.gc();
                    // Further parts are named path plus ".part", the part number and ".png";
                    // currentRow keeps counting across parts so rows stack.
                    dataStream = new DataInputStream(openResource(resourcePath + ".part" + part + ".png"));
                }
                
                dataStream.readByte();
                if (part == 0) {
                    partCount = dataStream.readByte();
                }
                
                short width = dataStream.readShort();
                short height = dataStream.readShort();
                byte[] rgbData = new byte[3];
                
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        dataStream.readFully(rgbData);
                        // Alpha is fixed at 255, so bytes 0x12, 0x34, 0x56 give 0xFF123456.
                        int pixel = (((255 << 8) + (rgbData[0] & 0xFF) << 8) + (rgbData[1] & 0xFF) << 8) + (rgbData[2] & 0xFF);
                        rowBuffer[x] = pixel;
                    }
                    // rowBuffer holds one screen width, so a part's width must not exceed the
                    // screen width.
                    graphics.drawRGB(rowBuffer, 0, getScreenWidth(), 0, currentRow++, getScreenWidth(), 1, false);
                }
            }
        } catch (Throwable error) {
            throw new IllegalStateException("Cannot load image: " + resourcePath);
        }
    }

    /**
     * Creates the full-screen image and the row buffer together on first use; later calls return
     * the same image.
     */
    public static Image getBuffer() {
        if (buffer == null) {
            rowBuffer = new int[getScreenWidth()];
            buffer = Image.createImage(getScreenWidth(), getScreenHeight());
        }
        return buffer;
    }
}
