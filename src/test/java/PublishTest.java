/*
 * Plays until a hand scores, accepts the offer to publish and waits in the publish menu, which
 * every test uses and returns to, so the tests can run in any order. They cover credentials
 * refused before any connection, a publish through stubs/ScoreServer.java run as a separate Java
 * process and reached as the HTTP proxy, and the error shown when nothing listens on the proxy
 * port. The process is destroyed after the class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 6: publishing the best score to the score server (the stand-in in stubs/),
 * the credential checks, and the error path when no server answers.
 */
public class PublishTest {
    static Phone phone;
    static Process server;

    @BeforeClass
    public static void scoreAHandAndOpenThePublishMenu() throws Exception {
        phone = Hand.start();
        Hand.finishScoring();
        // MAIN MENU offers to publish the new personal best; YES opens the publish menu.
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitState("RegistrationProtocol");
        assertTrue(dialogText(), dialogText().startsWith("Publish your personal best score?"));
        phone.press(Phone.FIRE);
        phone.waitState("STATE_REGISTRATION");
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    /** The text of the dialog that has the keys, once one is shown. */
    static String dialogText() throws Exception {
        Object dialog = phone.call("BaseMidlet", "getCurrentState");
        // Polls up to 50 times every 100 ms; if no MessageDialog appears, reading textLines from
        // another state fails the test.
        for (int i = 0; i < 50 && !dialog.getClass().getName().equals("MessageDialog"); i++) {
            Thread.sleep(100);
            dialog = phone.call("BaseMidlet", "getCurrentState");
        }
        Vector lines = (Vector) phone.field(dialog, "textLines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            // Wrapped lines are joined with single spaces so the whole message compares as one
            // sentence.
            text.append(i == 0 ? "" : " ").append(lines.elementAt(i));
        }
        return text.toString();
    }

    /** Types into the phone's text box opened by a publish menu row and presses its Ok. */
    static void enter(int row, String text) throws Exception {
        // DOWN steps count from the focused row; publish relies on focus staying on the row just
        // edited, so one DOWN after the nick reaches the password and one more reaches Publish.
        for (int i = 0; i < row; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        Thread.sleep(200);
        // The row opens a TextBox as the display's current screen; the text is set directly and an
        // OK command is sent as if chosen on the phone.
        TextBox box = (TextBox) phone.display().getCurrent();
        box.setString(text);
        phone.display().commandAction(new Command("Ok", Command.OK, 0), box);
        Thread.sleep(200);
    }

    /** From the publish menu: enters nick and password, then selects Publish. */
    static void publish(String nick, String password) throws Exception {
        phone.waitState("STATE_REGISTRATION");
        enter(0, nick);
        enter(1, password);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitState("RegistrationProtocol");
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; closing it leaves the port free with nothing
        // listening.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    static void proxy(int port) {
        // These standard JVM properties make HTTP connections in this JVM go through the local
        // port, which the tests rely on to catch the game's requests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    @Test
    public void credentialsAreCheckedBeforeAnyRequest() throws Exception {
        // Result 1 marks a bad nick (too short, or holding a space), 2 a bad password (four
        // letters too few, nine too many), 0 both accepted.
        assertEquals(Integer.valueOf(1), phone.call("RegistrationScreen", "validateCredentials", "ab", "secret1"));
        assertEquals(Integer.valueOf(1), phone.call("RegistrationScreen", "validateCredentials", "ace 7", "secret1"));
        assertEquals(Integer.valueOf(2), phone.call("RegistrationScreen", "validateCredentials", "ace_7", "abcd"));
        assertEquals(Integer.valueOf(2), phone.call("RegistrationScreen", "validateCredentials", "ace_7", "abcdefghi"));
        assertEquals(Integer.valueOf(0), phone.call("RegistrationScreen", "validateCredentials", "a.c-e,7@x", "s_e.c-1"));

        ServerSocket listener = new ServerSocket(0);
        // Any connection made during the two refused publishes waits in the backlog, so the later
        // accept returns it; the timeout lets accept give up after 500 ms when none was made.
        listener.setSoTimeout(500);
        proxy(listener.getLocalPort());
        publish("ab", "secret1");
        assertTrue(dialogText(), dialogText().startsWith("Nick should be at least 3 characters"));
        phone.press(Phone.FIRE);
        publish("ace_7", "abcd");
        assertTrue(dialogText(), dialogText().startsWith("Password should be at least 6 characters"));
        phone.press(Phone.FIRE);
        phone.waitState("STATE_REGISTRATION");
        Socket request = null;
        try {
            request = listener.accept();
        } catch (java.net.SocketTimeoutException none) {
            // no request was sent
        }
        listener.close();
        assertNull("no request is sent", request);
    }

    @Test
    public void bestScoreIsPublishedToTheScoreServer() throws Exception {
        int port = freePort();
        // Runs the server file with the launcher of the JRE running the tests, its output merged
        // with its errors.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/ScoreServer.java", Integer.toString(port)).redirectErrorStream(true).start();
        // Waits up to about ten seconds, 100 ms per try, until the server accepts a connection.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        proxy(port);
        publish("ace_7", "secret1");
        assertEquals("ace_7", phone.setting("userName"));
        assertEquals("secret1", phone.setting("userPassword"));
        // The brackets make stray spaces in the nick item's value visible in a failure.
        assertEquals("[ace_7]", "[" + phone.field(phone.field(phone.midlet, "nickItem"), "value") + "]");
        String best = phone.call("BaseMidlet", "getHighScore", "bsjScoring", Integer.valueOf(0)).toString();
        // The request holds nick, password, best score and the game's id: its length comes back.
        int sent = ("ace_7" + "secret1" + best + "bjs").length();
        assertEquals("Score received: " + sent + " characters.", dialogText());
        assertEquals(best, phone.setting("maxScore"));
        // A longer request breaks into rows of 76 characters, as MIME's Base64 does.
        byte[] data = new byte[120];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        // 120 bytes give 160 Base64 characters, split into rows of 76, 76 and 8 joined by a
        // newline.
        assertEquals(Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(data), phone.call("Base64Encoder", "encode", data));
        phone.press(Phone.FIRE);
        phone.waitState("STATE_REGISTRATION");
    }

    @Test
    public void withoutAServerItRetriesOnceThenGivesUp() throws Exception {
        // The port was freed, so connections to it are refused.
        proxy(freePort());
        publish("ace_7", "secret1");
        String error = "Web site temporarily not available. Please try publishing your best score later.";
        for (int i = 0; i < 50 && !dialogText().equals(error); i++) {
            Thread.sleep(100);
        }
        assertEquals(error, dialogText());
        assertEquals(Integer.valueOf(1), phone.field("RegistrationScreen", "sessionCount"));
        phone.press(Phone.FIRE);
        // The error leads back to the main menu; DOWN, DOWN, FIRE reopens the publish menu so the
        // next test finds it open.
        phone.waitState("MainMenu");
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitState("STATE_REGISTRATION");
    }
}
