/*
 * Abstract base for on-screen controls holding a label, a rectangle, and selected, visible and
 * enabled flags. Subclasses supply render, while activate, increment and decrement default to
 * doing nothing.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
	public String label;
	public int x, y;
	public int width, height;

	public boolean selected = false;
	public boolean visible = true;
	public boolean enabled = true;

	public Widget(String l, int x, int y, int w, int h)
	{
		this.label = l;

		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}
	
	public final void renderIfVisible(Graphics g) {
		if( this.visible ) {
			this.render(g);
		}
	}		
				
	public abstract void render(Graphics g);
	
	public void activate() { };

	public void increment() { };
	
	public void decrement() { };
	
	/**
	 * Hidden or disabled widgets return false for any coordinates.
	 */
	public final boolean hitTest(int x, int y)
	{
		if( this.visible && this.enabled ) {
			return BaseMidlet.pointInRect(this.x, this.y, 
				this.width, this.height, x, y);
		}
		return false;
	}
}
