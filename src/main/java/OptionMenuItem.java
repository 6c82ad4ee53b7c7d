/*
 * Menu item that cycles through a fixed list of option strings and draws the current one after its
 * base rendering. Activate and increment step forward, decrement steps back, and both ends wrap
 * around.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionMenuItem extends WrappedTextItem
{
	public int index = 0;
	private String[] options = null;
	private boolean vibrate = false; 

	public OptionMenuItem(String state, String title, String text, String[] options, 
		boolean vibrate) 
	{
		super(state, title, text);

		this.options = options;		
		this.vibrate = vibrate;
	}
	
	public OptionMenuItem() {
		super("", "", "");
	}

	// Step to the next or previous option, wrapping around:
	private void moveIndex(int delta)
	{
		// Example: with three options, index 2 plus 1 wraps to 0, and index 0 minus 1 wraps to 2.
		this.index += delta;
		if( this.index >= this.options.length ) {
			this.index = 0;
		} else if( this.index < 0 ) {
			this.index = this.options.length - 1;
		}
		
		if( this.vibrate ) {
			BaseMidlet.vibrate(250);
		} 
	}
	
	public final void render(Graphics g) 
	{
		super.render(g);
		
		super.paintText(g, this.options[this.index]);
	}
	
	public final void activate()
	{
		this.moveIndex(1);
	}
	
	public final void increment() 
	{
		this.moveIndex(1);
	}
	
	public final void decrement()
	{
		this.moveIndex(-1);
	}
}
