/*
 * Covers the scrolling text screens, the line wrapping behind them, the property file reader and
 * bitmap font drawing. One phone is started up to the main menu once for the whole class, and
 * every test reads the game through it by reflection. text and firstShownLine look up the current
 * state on each call, so they reflect whatever screen is showing at that moment. The font test
 * draws one glyph several times into small images and compares the ink masks pixel by pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7: Game Rules, About Us and More Info; the text wrapping and property reading they rest on. */
public class TextScreensTest {
    /**
     * Static because the BeforeClass method fills it. Each test therefore starts wherever the
     * previous test left the phone.
     */
    static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.startToMainMenu(false);
    }

    String text() throws Exception {
        // The current state's wrapped lines, each joined with a trailing space. The startsWith and
        // contains checks are not affected by that space.
        Vector lines = (Vector) phone.field(phone.call("BaseMidlet", "getCurrentState"), "textLines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            text.append(lines.elementAt(i)).append(' ');
        }
        return text.toString();
    }

    int firstShownLine() throws Exception {
        // The cursor's subIndex is used as the index of the top line shown, so it changes when the
        // text scrolls.
        return ((Integer) phone.field(phone.field(phone.call("BaseMidlet", "getCurrentState"), "cursor"), "subIndex")).intValue();
    }

    @Test
    public void textScreensShowTheirFilesAndScroll() throws Exception {
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitState("GameRules");
        assertTrue(text(), text().startsWith("Build blackjack hands on the four table stacks."));
        int rows = ((Integer) phone.field(phone.call("BaseMidlet", "getCurrentState"), "visibleRows")).intValue();
        // The text must have more lines than visibleRows, otherwise the scroll checks below could
        // not move.
        assertTrue(((Vector) phone.field(phone.call("BaseMidlet", "getCurrentState"), "textLines")).size() > rows);
        // Each press moves the view by one line: two DOWNs give 2, and one UP gives 1.
        phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(2, firstShownLine());
        phone.press(Phone.UP);
        assertEquals(1, firstShownLine());
        phone.press(Phone.FIRE);
        phone.waitState("MainMenu");

        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        phone.waitState("About");
        assertTrue(text(), text().contains("Copyright Crown Tables."));
        phone.press(Phone.DOWN);
        assertEquals("a text that fits does not scroll", 0, firstShownLine());
        phone.press(Phone.FIRE);
        phone.waitState("MainMenu");

        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitState("GetRealGame");
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitState("MoreInfo");
        assertTrue(text(), text().startsWith("Crown Tables runs real money"));
        phone.press(Phone.FIRE);
        phone.waitState("GetRealGame");
    }

    @Test
    public void wrapTextBreaksAtSpacesWithinTheWidth() throws Exception {
        Object font = phone.call("BaseMidlet", "loadFont", "whiteFont");
        // The line width is set to exactly the width of "aaa bbb", so adding " ccc" cannot fit and
        // ccc goes to a second line.
        int width = ((Integer) phone.invoke(font, "measureText", "aaa bbb")).intValue();
        Vector lines = new Vector();
        phone.call("BaseMidlet", "wrapText", font, "aaa bbb ccc", Integer.valueOf(width), lines);
        assertEquals("[aaa bbb, ccc]", lines.toString());
        lines.removeAllElements();
        // At half that width the 8-letter word cannot fit on one line. The pieces, joined in order
        // (up to three), must rebuild the word exactly, with no characters lost or added.
        phone.call("BaseMidlet", "wrapText", font, "abcdefgh", Integer.valueOf(width / 2), lines);
        assertTrue("a word wider than the line is cut", lines.size() > 1);
        assertEquals("abcdefgh", lines.elementAt(0) + "" + lines.elementAt(1) + (lines.size() > 2 ? lines.elementAt(2) : ""));
        lines.removeAllElements();
        // A newline forces a break even when the width would allow more.
        phone.call("BaseMidlet", "wrapText", font, "one\ntwo", Integer.valueOf(1000), lines);
        assertEquals("[one, two]", lines.toString());
        lines.removeAllElements();
        phone.call("BaseMidlet", "wrapText", font, "one\n\nthree", Integer.valueOf(1000), lines);
        assertEquals("a blank line stays", "[one, , three]", lines.toString());
        lines.removeAllElements();
        // Empty text gives one empty line, not an empty list.
        phone.call("BaseMidlet", "wrapText", font, "", Integer.valueOf(1000), lines);
        assertEquals(1, lines.size());
        assertEquals("", lines.elementAt(0));
    }

    @Test
    public void propertyFileReadsKeysAndLines() throws Exception {
        Object links = phone.field(phone.midlet, "links");
        assertEquals("http://wap.crowntables.example/", phone.invoke(links, "getString", "Cecure-LinkToWap"));
        // A key that is absent gives null from getString.
        assertNull(phone.invoke(links, "getString", "Cecure-DynamicMenu2"));
        // A missing key gives 0 from getInt.
        assertEquals(Integer.valueOf(0), phone.invoke(links, "getInt", "missing"));
        Vector values = new Vector();
        // Nothing is collected for this key even though a key extending it exists, so keys are
        // matched whole, not by prefix. values is not cleared, which is why it holds exactly one
        // entry after the next call.
        phone.invoke(links, "collectValues", "Cecure-DynamicMenu", values);
        assertEquals(0, values.size());
        phone.invoke(links, "collectValues", "Cecure-DynamicMenu1", values);
        assertEquals("[BlackJack|http://wap.crowntables.example/blackjack.jad|Play real money BlackJack at Crown Tables.]", values.toString());
        assertEquals(3, ((String[]) phone.invoke(links, "getLines")).length);
        assertEquals(Integer.valueOf(176), phone.call("BaseMidlet", "getConfigInt", "width"));
    }

    /** Which pixels "W" inks when drawn at (2, 0) on black with the font's style and a clip of the given width. */
    boolean[] draw(Object font, int style, int clipWidth) throws Exception {
        // The image is filled with black so that any non-black pixel counts as ink. The clip
        // limits drawing to columns below clipWidth.
        Image image = Image.createImage(20, 20);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 20, 20);
        g.setClip(0, 0, clipWidth, 20);
        // The style is set by reflection on the same font object before each draw, so all masks
        // come from one glyph.
        phone.setField(font, "style", Integer.valueOf(style));
        phone.invoke(font, "drawString", g, "W", Integer.valueOf(2), Integer.valueOf(0), Integer.valueOf(Graphics.TOP | Graphics.LEFT));
        int[] pixels = new int[400];
        image.getRGB(pixels, 0, 20, 0, 0, 20, 20);
        boolean[] ink = new boolean[400];
        for (int i = 0; i < 400; i++) {
            // The alpha byte is masked off, so only the RGB channels are compared against black.
            ink[i] = (pixels[i] & 0xFFFFFF) != 0;
        }
        return ink;
    }

    @Test
    public void fontDrawsBoldAndItalicFromTheGlyphAndKeepsTheCallersClip() throws Exception {
        Object font = phone.call("BitmapFont", "load", "whiteFont", Integer.valueOf(0), Boolean.FALSE);
        boolean[] plain = draw(font, 0, 20);
        boolean[] bold = draw(font, 1, 20);
        boolean[] italic = draw(font, 2, 20);
        boolean[] clipped = draw(font, 0, 5);
        // The advance of W bounds the cell: bold ink may extend only while x is less than 2 plus
        // this width.
        int width = ((Integer) phone.invoke(font, "charAdvance", Character.valueOf('W'))).intValue();
        // Half the line height is the row that divides the glyph's top, which italic shifts, from
        // its bottom, which it leaves in place.
        int half = ((Integer) phone.field(font, "lineHeight")).intValue() / 2;
        boolean inkPastTheClip = false;
        for (int y = 0; y < 20; y++) {
            // x starts at 1 because the bold and italic checks read the pixel at i minus 1 on the
            // same row.
            for (int x = 1; x < 20; x++) {
                int i = x + 20 * y;
                // This records whether the plain glyph has ink at x 5 or more in its top half.
                // Without such ink, the clipped comparison below would pass whether or not the
                // clip were kept.
                inkPastTheClip |= plain[i] && x >= 5 && y < half;
                // Bold adds the glyph one pixel to the right within its cell; italic moves its top half one pixel right.
                assertEquals("bold at " + x + "," + y, x < 2 + width && (plain[i] || plain[i - 1]), bold[i]);
                // In the top half, italic ink equals plain ink one pixel to the left. In the
                // bottom half, it equals plain ink in the same place.
                assertEquals("italic at " + x + "," + y, y < half ? plain[i - 1] : plain[i], italic[i]);
                // Clipped ink must match plain ink left of x 5 and be absent beyond it, so drawing
                // keeps the caller's clip.
                assertEquals("clipped at " + x + "," + y, x < 5 && plain[i], clipped[i]);
            }
        }
        assertTrue(inkPastTheClip);
    }
}
