import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashesAndSoundQuestionLeadToTheMainMenu() throws Exception {
        Phone phone = Phone.start();
        phone.waitState("Splash0");
        phone.waitState("Splash2");
        phone.press(Phone.FIRE);
        phone.waitState("MainMenu");
        assertEquals("0", phone.setting("sound"));
        String log = phone.log();
        assertFalse(log, log.replaceAll(" Context: Media[^\n]*\n Exception: [^\n]*\n Message: [^\n]*\n", "").contains("Exception"));
    }
}
