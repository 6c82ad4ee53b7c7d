import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 4: Sound and Vibration switches, kept in RMS across runs and applied to the next hand. */
public class SettingsTest {
    @Test
    public void switchesAreSavedAppliedAndKept() throws Exception {
        // A fresh user.home makes whatever the emulator keeps there start empty, so earlier runs
        // do not leak settings into this one.
        File home = Files.createTempDirectory("bjs-home").toFile();
        System.setProperty("user.home", home.getPath());
        Phone phone = Phone.start("file");
        phone.waitState("Splash2");
        phone.press(Phone.FIRE); // sound: YES
        phone.waitState("MainMenu");
        // A stored "0" means on and "1" means off.
        assertEquals("0", phone.setting("sound"));

        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitState("STATE_SETTINGS_MENU");
        phone.press(Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.FIRE); // Sound OFF, Vibration OFF, Back
        phone.waitState("MainMenu");
        // Both switches are stored as soon as the menu is left with Back.
        assertEquals("1", phone.setting("sound"));
        assertEquals("1", phone.setting("vibra"));

        phone.press(Phone.FIRE);
        phone.waitState("StartGame");
        // The switches take effect on the next hand that is started.
        assertEquals(Boolean.FALSE, phone.call("BaseMidlet", "getMidiEnabled"));
        assertEquals(Boolean.FALSE, phone.call("BaseMidlet", "getEffectsEnabled"));

        // The phone closes the MIDlet; started again, it reads the switches back from RMS.
        MIDletBridge.getMIDletAccess().destroyApp(true);
        phone = Phone.start("file");
        // These are read before the splash answers anything, so they can only come from the stored
        // record.
        assertEquals("1", phone.setting("sound"));
        assertEquals("1", phone.setting("vibra"));
        phone.waitState("Splash2");
        // Answering NO here must leave the stored Vibration switch alone.
        phone.press(Phone.RIGHT, Phone.FIRE); // sound: NO
        phone.waitState("MainMenu");
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitState("STATE_SETTINGS_MENU");
        // Index 1 is the OFF position kept from the first run.
        assertEquals(Integer.valueOf(1), phone.field(phone.field(phone.midlet, "vibrationItem"), "index"));
        assertEquals("Sound,Vibration,Back,See Log", phone.labels());
        // The log entry keeps its label but stays hidden.
        assertEquals(Boolean.FALSE, phone.field(phone.field(phone.midlet, "logItem"), "visible"));
    }
}
