/**
 * Widget whose default activation schedules a transition to the state name stored at construction.
 */
public abstract class LinkMenuItem extends Widget
{
	private String state;
	
	public LinkMenuItem(String state, String text, int x, int y, int w, int h) {
		super(text, x, y, w, h);
		
		this.state = state;
	}

	public void activate()
	{
		BaseMidlet.scheduleTransition(this.state);
	}
}
