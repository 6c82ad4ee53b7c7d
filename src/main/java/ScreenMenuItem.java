/*
 * Menu item that shows its public value in square brackets after the base text and, when
 * activated, passes its stored Displayable to BaseMidlet.showDisplayable.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ScreenMenuItem extends WrappedTextItem
{
	private Displayable screen = null;
	public String value;
		
	public ScreenMenuItem(String state, String title, String text, Displayable screen) {
		super(state, title, text);
		
		this.screen = screen;
	}

	public final void render(Graphics g)
	{
		super.render(g);
		
		super.paintText(g, "[" + this.value + "]");
	}
	
	public final void activate()
	{
		BaseMidlet.showDisplayable(this.screen);
	}
}
