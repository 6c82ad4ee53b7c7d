/*
 * Dialog that shows wrapped description text, a title and the five stored high scores for one
 * record key, laid out in columns, with a publish button offered only when there is a score to
 * publish. The update method must run before paint: it loads the background, wraps description
 * into scoreLines with listFont, works out a centring offset and refreshes scoreLabels from
 * BaseMidlet's high scores. The fields listFont, heading, description and recordKey are set from
 * outside, and listFont has no default here, so setListFont is needed before update.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
High scores table. Displays the five best local scores.
*/
public final class ScoresScreen extends MessageDialog
{
	private Vector scoreLabels = new Vector();
	
	/**
	 * Subtracted from the descriptionY setting so that the block of wrapped lines sits centred on
	 * that position.
	 */
	private int scrollOffset = 0; // Vertical offset to centre the description lines.
	
	private String[] scoreLines;
	
	public String heading;
	
	/**
	 * Static, so it is shared by every instance; when true, publishing also needs valid
	 * credentials and OK goes straight to nextScreen.
	 */
	public static boolean requireLogin = false;
	
	private BitmapFont listFont, titleFont, highlightFont;
	
	public String description;
	
	public String recordKey;
	
	private String nextScreen = null;
	
	private int columnCount = 5;
	
	public ScoresScreen(String name, String nextScreen, int width, int height)
	{
		super(name, "Best Scores", width, height);
		
		okLabel = "OK";
		noLabel = "PUBLISH";
		
		// Default fonts:
		titleFont = BaseMidlet.loadFont("menuFont");
		highlightFont = BaseMidlet.loadFont("yellowFont");
		
		this.nextScreen = nextScreen;
	}	
	
	public final void setListFont(String fontName)
	{
		this.listFont = BaseMidlet.loadFont(fontName);
	}
	
	public final void update()
	{		
		BaseMidlet.loadBigImage("/menuBG.png");
		
		// Wrap text over list content:
		Vector items = new Vector();
		BaseMidlet.wrapText(this.listFont, this.description, 
			BaseMidlet.getScreenWidth() - 16, items);
		
		this.scoreLines = new String[ items.size() ];
		for(int n = 0; n < items.size(); n++) {
			this.scoreLines[n] = (String) items.elementAt(n);
		}
		
		// Centre the wrapped lines on the description position:
		this.scrollOffset = this.listFont.lineHeight * (this.scoreLines.length / 2);
		// With lineHeight 10, three lines give an offset of 10, placing them at -10, 0 and +10
		// around descriptionY; four lines give 20 - 5 = 15, placing them at -15, -5, +5 and +15.
		if( (this.scoreLines.length % 2) == 0 ) { // If a multiple of two:
			this.scrollOffset -= this.listFont.lineHeight / 2;
		}
		
		// High scores:
		this.scoreLabels.removeAllElements();
		// Only index 0 decides whether publishing is offered; all five entries are then listed as
		// text.
		int topScore = BaseMidlet.getHighScore(this.recordKey, 0);
		for(int n = 0; n < 5; n++) {
			this.scoreLabels.addElement( Integer.toString(BaseMidlet.getHighScore(this.recordKey, n)) );
		}
		
		// Validation:
		int state = RegistrationScreen.validateCredentials(BaseMidlet.getSetting("userName"), 
			BaseMidlet.getSetting("userPassword"));
		// A validation result of 0 counts as logged in; every other value is treated as not logged
		// in.
		boolean loggedIn = (state == 0);

		// Enable publish button if top is above zero:
		if( topScore > 0 && (requireLogin == false || loggedIn) ) {
			this.type = 1; // YesNo box.
			this.noLabel = "PUBLISH";
		} else { // Nothing to publish:
			this.type = 0; // OK only.
		}
		
		super.update();
	}
	
	public final void dispatchAction()
	{
		// A result of 0 is the OK button; any other result is handled as publish.
		if( this.result == 0 ) { // Ok button:
			// With login required, OK clears the buttons and goes to the nextScreen given at
			// construction instead of the parent's own move.
			if( requireLogin ) {
				BaseMidlet.setupButtons(null);
				BaseMidlet.scheduleTransition( this.nextScreen );
			} else {
				super.dispatchAction(); // Move as set.
			}
		} else { // Publish:
			BaseMidlet.setupButtons(null);
			BaseMidlet.scheduleTransition("RegistrationProtocol");
		}
	}
	
	public final void paint(Graphics g)
	{
		BaseMidlet.fillBackground(g, 0, 0, 0);
		g.drawImage( BaseMidlet.getBuffer(), 0, 0, 0 );
		
		super.clearBackground(g);
	
		g.setColor(12, 100, 16);

		// Draw vertical lines to create columns:
		int x, y;
		
		// Example: a width of 110 gives (110 - 10) / 5 = 20 per column, and the four dividers land
		// at left+26, 46, 66 and 86.
		int columnWidth = (this.width - 10) / this.columnCount;

		x = this.left + columnWidth + 6;
		
		// Internal column dividers:
		for(int n = 0; n < this.columnCount - 1; n++) {
			g.drawLine( x + n*columnWidth, this.top, x + n*columnWidth, this.top + this.height );
		}

		super.paintContent(g, false);

		// Draw description lines:
		x = BaseMidlet.getScreenWidth() / 2;
		// The screen's vertical middle is used only for the score row; description lines are
		// placed from descriptionY instead.
		y = BaseMidlet.getScreenHeight() / 2;

		for(int n = 0; n < this.scoreLines.length; n++) {
			this.listFont.drawString(g, this.scoreLines[n], x, 
				BaseMidlet.getAppInt("descriptionY") - this.scrollOffset + n*this.listFont.lineHeight, 
				Graphics.HCENTER | Graphics.VCENTER);
		}		
		
		// Render title:
		this.titleFont.drawString(g, this.heading, x, BaseMidlet.getAppInt("menuTitleY"), Graphics.HCENTER | Graphics.VCENTER);
		
		// Labels centre half a column before each divider, so with column width 20 the five scores
		// sit at left+16, 36, 56, 76 and 96.
		x = this.left + columnWidth + 6 - columnWidth/2;
		for(int n = 0; n < this.scoreLabels.size(); n++) {
			String label = (String) this.scoreLabels.elementAt(n);
			highlightFont.drawString(g, label, x + n*columnWidth, y+1, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
