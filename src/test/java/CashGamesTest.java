import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 8: the cash games of links.txt hand their links to the phone, or show a dialog. */
public class CashGamesTest {
    @Test
    public void entriesHandTheirLinksToThePhoneOrShowTheDialog() throws Exception {
        Phone phone = Phone.startToMainMenu(false);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitState("GetRealGame");
        assertEquals("Poker,BlackJack,More Info,Back", phone.labels());
        // Cleared so that nextRequest reads only the link that the next press hands over.
        Phone.requests.clear();
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("http://wap.crowntables.example/blackjack.jad", Phone.nextRequest());
        // A refused link leaves the menu where it was.
        phone.waitState("GetRealGame"); // the phone refused it: the game stays open

        // Started again with issue.cantInstallWithPlatformRequest=ONLYDIALOG, as the config would set it.
        MIDletBridge.getMIDletAccess().destroyApp(true);
        phone = Phone.start();
        // Set before Splash2 is passed, so the value is in place by the time the menu is reached.
        phone.setField("BaseMidlet", "installIssue", "ONLYDIALOG");
        phone.waitState("Splash2");
        phone.press(Phone.FIRE);
        phone.waitState("MainMenu");
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitState("GetRealGame");
        phone.press(Phone.FIRE);
        phone.waitState("CantDownloadPoker");
        assertEquals("Download Poker", phone.field(phone.call("BaseMidlet", "getCurrentState"), "subtitle"));
        phone.press(Phone.FIRE);
        phone.waitState("GetRealGame");
        // With ONLYDIALOG no link is handed over, so nextRequest gives up after 5 s and returns
        // null.
        assertEquals(null, Phone.nextRequest());
    }
}
