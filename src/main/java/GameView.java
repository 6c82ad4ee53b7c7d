import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// Custom view that naturally extends game canvas:
public final class GameView extends GameCanvas 
{
	private BaseMidlet game;
	
	private boolean fullScreenApplied = false; // True if set full so that only do once.
	
	public GameView(BaseMidlet game) 
	{
		// false keeps keyPressed events flowing for game keys.
		super(false);
		
		// Save reference to the game midlet:
		this.game = game;
	}
	
	public final Graphics getGraphics()
	{
		return super.getGraphics();
	}
	
	public final void keyPressed(int keyCode) {
		this.game.dispatchKey(keyCode);
	}
	
	public final void keyReleased(int keyCode) {
		// Releasing a key cancels the tasks tied to it.
		BaseMidlet.cancelTasksForKey(keyCode);
	}
	
	public final void vibrate(int millis) 
	{
		// Honours the vibration setting before asking the display.
		if( BaseMidlet.isVibrationEnabled() == false ) {
			return;
		}

		Display.getDisplay( this.game ).vibrate(millis);
	}
	
	public final void pointerPressed(int x, int y)
	{
		this.game.onPointerPressed(x, y);
	}

	public final void pointerReleased(int x, int y)
	{	
		BaseMidlet.onPointerReleased(x, y);
	}
	
	public final void pointerDragged(int x, int y)
	{
		this.game.onPointerDragged(x, y);
	}
	
	public final void refresh()
	{
		super.repaint();
	}
	
	public final void paint(Graphics g) 
	{
		if( this.fullScreenApplied == false ) {
			// Set full screen mode once on first paint:
			setFullScreenMode(true);
			this.fullScreenApplied = true;
		}

		super.paint(g);
	}
}
