/*
 * Publishes the player's best score by sending a GET request that carries the encoded credentials
 * and score. When pending is set, update first asks for confirmation in a dialog. The dialog's
 * state is taken from the state field, which decides where confirming leads. Otherwise update
 * posts a job on the secondary queue that validates the stored nick and password, fetches the
 * reply and shows the text found between two marker strings. A 30-second watchdog posted on the
 * main queue and the job share busy and cancelled under lock, so a late reply after a timeout is
 * ignored. One automatic retry is made when a reply lacks the markers.
 */
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

public final class RegistrationScreen extends Screen implements Runnable {

    /**
     * Guards busy and cancelled between the worker job and the watchdog run.
     */
    private final Object lock;
    private MessageDialog dialog;
    private boolean busy;
    private boolean cancelled;
    private String state;
    private long startTime;
    /**
     * fetchUrl makes this equal to startTime once the connection is open and then changes
     * startTime after reading, so the two are equal only while a request is still in progress.
     */
    private long lastTime;
    public int publishedScore;
    public int bestScore;
    public String gameId;
    public String publishedKey;
    public static boolean pending = false;
    /**
     * Static retry counter; 0 allows exactly one automatic retry through the RegistrationProtocol
     * state.
     */
    private static int sessionCount;

    static {
        sessionCount = 0;
    }

    public RegistrationScreen() {
        this.lock = new Object();
        this.busy = false;
        this.cancelled = false;
        this.publishedScore = 0;
        this.bestScore = 0;

    }

    public final void onEnter() {
        // The current state name is captured on entry; update compares it and also passes it to
        // dialogs.
        this.state = BaseMidlet.getStateName();
    }

    public final void update() {

        this.busy = false;
        this.cancelled = false;
        this.dialog = null;

        BaseMidlet.setupButtons(null);

        // A retry re-enters this state, so its dialogs are given MainMenu as their state and
        // sessionCount keeps its value; any other entry resets the counter.
        if (this.state.equals("RegistrationProtocol")) {

            this.state = "MainMenu";

        } else {

            // reset the retry counter
            sessionCount = 0;
        }

        // Check if the registration is pending
        if (pending) {

            // nothing to publish unless there is a new personal best
            if (this.publishedScore >= this.bestScore) {
                // Example: with published 500 and best 500 the screen returns to the main menu;
                // with best 620 it goes on to ask.
                BaseMidlet.scheduleTransition("MainMenu");
                return;
            }

            // get the validity status of stored user name and password.
            int validityStatus = validateStoredCredentials();

            // stored credentials are not valid
            if (validityStatus != 0) {

                // The dialog is given this state, so confirming with invalid credentials leads to
                // the registration state instead of sending.
                this.state = "STATE_REGISTRATION";

                this.showDialog("Publish Score", "Publish your personal best score?", 1);

            } else {

                this.state = "RegistrationProtocol";

                // offer to publish the new personal best
                String message = "New personal best score of " + this.bestScore + " points during this game session! Publish now?";
                this.showDialog("Publish Score", message, 1);
            }

            // no action on 'No' selection
            this.dialog.noAction = "MainMenu";

            return;
        }

        Runnable job= new Runnable() {

            public final void run() {

                String fetchedData;
                String userName = BaseMidlet.getSetting("userName");
                String userPassword = BaseMidlet.getSetting("userPassword");

                int validStatus = validateCredentials(userName, userPassword);

                if (validStatus == 0) {

                    // Stores bestScore under publishedKey only when it is higher than what is
                    // saved there.
                    if (BaseMidlet.getSettingInt(publishedKey) < bestScore)
                       BaseMidlet.setSettingInt(publishedKey, bestScore);

                    String keyData = userName + userPassword;

                    if (bestScore > 0) {
                        // The score and game id are added only for a positive score; otherwise
                        // only the nick and password are encoded.
                        keyData = keyData + bestScore + gameId;
                    }

                    String base64data = Base64Encoder.encode(keyData.getBytes());
                    // Trailing padding is stripped: 10 bytes encode to 16 characters ending in two
                    // '=', and 14 characters are sent.
                    while (base64data.endsWith("="))
                        base64data = base64data.substring(0, base64data.length() - 1);

                    String url = "http://www.game-scores.example/scrproxy.aspx?s=";
                    url += base64data;

                    fetchedData = fetchUrl(url);

                } else {
                    switch (validStatus) {

                        case 1:
                            // Validation errors are wrapped in the same markers as a server reply,
                            // so the shared code below shows them as a dialog without a request.
                            fetchedData = "0xdedaboba:Nick should be at least 3 characters and contain letters (A-z), digits (0-9) or symbols ,_.@-:0xdedac0c0";
                            break;

                        case 2:
                            fetchedData = "0xdedaboba:Password should be at least 6 characters and contain letters (A-z), digits (0-9) or symbols ,_.@-:0xdedac0c0";
                            break;
                        default:
                            fetchedData = "";
                    }
                }

                synchronized (lock) {

                    // The watchdog may already have shown an error and set cancelled; the reply is
                    // then dropped.
                    if (!cancelled) {

                        // Set under the lock so a watchdog run that comes later sees the reply as
                        // handled and shows nothing.
                        busy = true;

                        int scoreStartIndex = fetchedData.indexOf("0xdedaboba:");
                        int scoreEndIndex = fetchedData.indexOf(":0xdedac0c0");
                        // Both markers must be present; a network failure message lacks them and
                        // reaches this branch.
                        if (scoreStartIndex == -1 || scoreEndIndex == -1) {

                            LogScreen.log(fetchedData);

                            // The first failure schedules RegistrationProtocol again for one
                            // retry; the second shows the error dialog.
                            if (sessionCount == 0) {
                                sessionCount++;
                                BaseMidlet.scheduleTransition("RegistrationProtocol");
                                return;
                            }

                            showMessage("Error", "Web site temporarily not available. Please try publishing your best score later.");
                            return;
                        }

                        sessionCount = 0;

                        // Only the text between the end of the start marker and the start of the
                        // end marker is shown.
                        String str = fetchedData.substring(scoreStartIndex + "0xdedaboba:".length(), scoreEndIndex);
                        showMessage("Publish Score", str);
                    }
                }
            }
        };
        // The job runs on the secondary queue, so the blocking read does not hold the main queue
        // on which the watchdog is posted.
        BaseMidlet.getSecondaryQueue().post(job);

    }

    private static int validateStoredCredentials() {

        String nick = BaseMidlet.getSetting("userName");
        String password = BaseMidlet.getSetting("userPassword");
        return validateCredentials(nick, password);

    }

    public static int validateCredentials(String nick, String password) {
        // Nick must be 3 to 12 characters and password 6 to 8, each made of alphanumerics or @ _ .
        // - ,; the nick is checked first, so "ab" with any password returns 1.
        if (nick.length() < 3 || nick.length() > 12 || !isValidName(nick)) {

            return 1;
        }

        if (password.length() < 6 || password.length() > 8 || !isValidName(password))
            return 2;

        return 0;
    }

    private static boolean isValidName(String nick) {
        for (int i = 0; i < nick.length(); i++) {
            if (!BaseMidlet.isAlphanumeric(nick.charAt(i)) && !isAllowedChar(nick.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isAllowedChar(char c) {
        return (c == '@' || c == '_' || c == '.' || c == '-' ||  c == ',');
    }

    public final void onExit() {
    }

    private void showDialog(String title, String text, int button) {

        int width = BaseMidlet.getScreenWidth();
        int height = BaseMidlet.getScreenHeight();
        // The dialog spans the full width and a third of the height and carries the current state.
        this.dialog = new MessageDialog(this.state, title, width, height / 3, text, false, button);
        this.dialog.setAutoSize(true);
        this.dialog.update();
    }

    private void showMessage(String title, String text) {

        this.showDialog(title, text, 0);
    }

    public final void run() {

        // Equal times mean fetchUrl has not yet finished reading.
        if (this.lastTime == this.startTime) {
            synchronized (this.lock) {
                if (!this.busy) {
                    this.cancelled = true;
                    showMessage("Error", "Web site temporarily not available. Please try publishing your best score later.");
                }
            }
        }
    }

    public final void paint(Graphics graphics) {
        if (this.dialog != null) {
            this.dialog.paint(graphics);
        }
    }

    private String fetchUrl(String url) {
        HttpConnection connection = null;
        DataInputStream inputStream = null;

        StringBuffer buffer = new StringBuffer();

        startTime = System.currentTimeMillis();

        try {

            connection = (HttpConnection) Connector.open(url, Connector.READ, false);
            connection.setRequestMethod(HttpConnection.GET);

            this.lastTime = this.startTime;
            // The watchdog is posted only after the open succeeds; if opening throws, the catch
            // below handles the failure instead.
            BaseMidlet.getMainQueue().postDelayed(30000L, this);

            // read the response
            inputStream = new DataInputStream(connection.openInputStream());


            int ch;
            while ((ch = inputStream.read()) != -1) {
                // Each byte becomes one char with no charset decoding, so a multi-byte character
                // arrives as several chars.
                buffer.append((char) ch);
            }

            System.out.println(buffer);

            LogScreen.log("response: " + buffer);

        } catch (Exception  exception) {

            LogScreen.logError("RegistrationProtocol.sendHttpGet", exception);

            LogScreen.log("response: " + buffer);

            buffer.setLength(0);
            // This replacement text has no markers, so the job treats it as a failed reply,
            // retries once and then shows an error.
            buffer.append("No network connection. Please try publishing your best score later.");

        } finally {

            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // Changing startTime after the read makes the pending watchdog see the request as
        // finished.
        this.startTime = System.currentTimeMillis();

        return buffer.toString();
    }
}
