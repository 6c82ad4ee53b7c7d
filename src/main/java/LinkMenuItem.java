public abstract class LinkMenuItem extends Widget
{
	private String url;
	
	public LinkMenuItem(String url, String text, int x, int y, int w, int h) {
		super(text, x, y, w, h);
		
		this.url = url;
	}

	public void activate()
	{
		BaseMidlet.scheduleTransition(this.url);
	}
}
