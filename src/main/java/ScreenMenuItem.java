import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ScreenMenuItem extends WrappedTextItem
{
	private Displayable screen = null;
	public String label2;
		
	public ScreenMenuItem(String description, String title, String activeLabel, Displayable screen) {
		super(description, title, activeLabel);
		
		this.screen = screen;
	}

	public final void render(Graphics g)
	{
		super.render(g);
		
		super.paintText(g, "[" + this.label2 + "]");
	}
	
	public final void activate()
	{
		BaseMidlet.showDisplayable(this.screen);
	}
}
