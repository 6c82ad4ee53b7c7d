import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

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

    @Test
    public void packWritesAnArchiveNamedWithoutAFolder() throws Exception {
        File dir = Files.createTempDirectory("pack").toFile();
        new File(dir, "in").mkdir();
        Files.write(new File(dir, "in/a.txt").toPath(), "abc".getBytes("UTF-8"));
        Process pack = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                new File("src/build/Pack.java").getAbsolutePath(), "out.bin", "in").directory(dir).inheritIO().start();
        assertEquals(0, pack.waitFor());
        byte[] archive = Files.readAllBytes(new File(dir, "out.bin").toPath());
        assertEquals("\u0001\u0005a.txt\u0000\u0000\u0000\u0003abc", new String(archive, "ISO-8859-1"));
    }
}
