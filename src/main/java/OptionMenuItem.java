import javax.microedition.lcdui.Graphics;

public final class OptionMenuItem extends WrappedTextItem
{
	public int index = 0;
	private String[] options = null;
	private boolean playSound = false; 

	public OptionMenuItem(String description, String title, String activeLabel, String[] options, 
		boolean playSound) 
	{
		super(description, title, activeLabel);

		this.options = options;		
		this.playSound = playSound;
	}
	
	public OptionMenuItem() {
		super("", "", "");
	}

	// Step to the next or previous option, wrapping around:
	private void moveIndex(int delta)
	{
		this.index += delta;
		if( this.index >= this.options.length ) {
			this.index = 0;
		} else if( this.index < 0 ) {
			this.index = this.options.length - 1;
		}
		
		if( this.playSound ) {
			BaseMidlet.setCanvasMode(250);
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
