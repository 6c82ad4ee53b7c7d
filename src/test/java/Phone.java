import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts BlackJackSolitaire in MicroEmulator's headless mode and drives it
 * as a player does: key codes and pointer events through the phone's display.
 * Reads what the game holds by reflection on the MIDlet's own class loader.
 */
public class Phone {
    /**
     * Key codes as the display takes them: negative codes for the arrows and soft keys, and the
     * characters '*' and '#' for star and hash.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static final int STAR = 42, HASH = 35;

    /** The links the game handed to the phone with platformRequest. */
    public static final Vector requests = new Vector();

    static {
        // Registered once per JVM. A platformRequest shows up only as a message, and the prefix is
        // cut off to leave the link.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable error) {
                String prefix = "MIDlet requests that the device handle the following URL: ";
                if (text != null && text.startsWith(prefix)) {
                    requests.addElement(text.substring(prefix.length()));
                }
            }
        });
    }

    public final Object midlet;
    private final ClassLoader loader;

    private Phone(Object midlet) {
        this.midlet = midlet;
        // The game's classes must be looked up through the MIDlet's own loader. The same names
        // loaded elsewhere would be different classes.
        this.loader = midlet.getClass().getClassLoader();
    }

    /** Starts the game and waits until it is running; settings are kept in memory. */
    public static Phone start() throws Exception {
        return start("memory");
    }

    /** Starts the game with its settings kept in "memory" or in a "file" under user.home. */
    public static Phone start(String rms) throws Exception {
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] { "--rms", rms, "BlackJackSolitaire", "--propertiesjad", "src/main/midlet.mf", "--quiet" });
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s for a new BlackJackSolitaire MIDlet with a display. Comparing with
        // before skips the MIDlet of an earlier start.
        while (MIDletBridge.getCurrentMIDlet() == before || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("BlackJackSolitaire")
                || MIDletBridge.getMIDletAccess().getDisplayAccess() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(50);
        }
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the game and answers the sound question: fire is YES (sound on), right is NO. */
    public static Phone startToMainMenu(boolean sound) throws Exception {
        Phone phone = start();
        phone.waitState("Splash2");
        Thread.sleep(300);
        if (!sound) {
            // RIGHT moves the answer to NO.
            phone.press(RIGHT);
        }
        phone.press(FIRE);
        phone.waitState("MainMenu");
        return phone;
    }

    /** The phone's display: what it shows and where keys, taps and commands go. */
    public DisplayAccess display() {
        // Looked up on every call, so it follows a restarted MIDlet.
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases the keys one after another. */
    public void press(int... codes) throws InterruptedException {
        for (int i = 0; i < codes.length; i++) {
            display().keyPressed(codes[i]);
            display().keyReleased(codes[i]);
            Thread.sleep(50);
        }
    }

    /** Taps the screen at a point of the canvas. */
    public void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        Thread.sleep(150);
    }

    /** Presses at one point, drags to another and lets go there. */
    public void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
        display().pointerPressed(x1, y1);
        display().pointerDragged(x1 + 5, y1 + 5);
        display().pointerDragged(x2, y2);
        display().pointerReleased(x2, y2);
        Thread.sleep(150);
    }

    /** Calls a public static method of one of the game's classes. */
    public Object call(String className, String method, Object... args) throws Exception {
        Class cls = Class.forName(className, true, loader);
        return run(cls, null, method, args);
    }

    /** Calls a public method of one of the game's objects. */
    public Object invoke(Object target, String method, Object... args) throws Exception {
        return run(target.getClass(), target, method, args);
    }

    /** Calls the public method of that name taking that many arguments. */
    private static Object run(Class cls, Object target, String method, Object[] args) throws Exception {
        Method[] methods = cls.getMethods();
        for (int i = 0; i < methods.length; i++) {
            // The first public method with that name and argument count wins. Overloads that share
            // a count are not told apart.
            if (methods[i].getName().equals(method) && methods[i].getParameterTypes().length == args.length) {
                return methods[i].invoke(target, args);
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + method);
    }

    /** Reads a field of one of the game's objects, or a static one when the target is a class name. */
    public Object field(Object target, String name) throws Exception {
        // A String target is read as a class name, so the fields of a String itself cannot be read
        // this way.
        Class cls = target instanceof String ? Class.forName((String) target, true, loader) : target.getClass();
        while (true) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target instanceof String ? null : target);
            } catch (NoSuchFieldException e) {
                // Walks up the superclasses so that inherited private fields are found.
                cls = cls.getSuperclass();
                if (cls == null) {
                    throw e;
                }
            }
        }
    }

    public void setField(Object target, String name, Object value) throws Exception {
        // Unlike field, this does not walk superclasses, so the field must be declared on the
        // class itself.
        Class cls = target instanceof String ? Class.forName((String) target, true, loader) : target.getClass();
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof String ? null : target, value);
    }

    public String state() throws Exception {
        return (String) call("BaseMidlet", "getStateName");
    }

    /** Waits until the game is in the named state. */
    public void waitState(String name) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 s.
        while (!name.equals(state())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected state " + name + " but the game is in " + state());
            }
            Thread.sleep(20);
        }
        // Every successful wait adds 200 ms after the state is reached.
        Thread.sleep(200);
    }

    /** What the game logged. */
    public String log() throws Exception {
        return field("LogScreen", "logBuffer").toString();
    }

    /** Waits for the next link handed to the phone. */
    public static String nextRequest() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (requests.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Returns the oldest link, or null if none came within 5 s.
        return requests.isEmpty() ? null : (String) requests.remove(0);
    }

    /** The labels of the items of the menu that has the keys. */
    public String labels() throws Exception {
        // The current screen's MenuList keeps its widgets in a Vector that is also named items.
        Object items = field(call("BaseMidlet", "getCurrentState"), "items");
        Vector widgets = (Vector) field(items, "items");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < widgets.size(); i++) {
            text.append(i == 0 ? "" : ",").append(field(widgets.elementAt(i), "label"));
        }
        return text.toString();
    }

    public String setting(String name) throws Exception {
        return (String) call("BaseMidlet", "getSetting", name);
    }
}
