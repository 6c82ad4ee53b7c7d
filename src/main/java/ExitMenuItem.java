/**
 * Menu entry that opens its stored URL and ends the app when BaseMidlet.openUrl returns true,
 * otherwise activating like its parent.
 */
public final class ExitMenuItem extends ArrowItem
{
	private String url = null;
	
	public ExitMenuItem(String state, String title, String url, String text) {
		super(state, title, text);
		
		this.url = url;
	}
	
	public final void activate() 
	{
		if( BaseMidlet.openUrl(this.url) ) {
			BaseMidlet.getInstance().destroyApp(true);
		} else { // Else just a normal arrow:
			super.activate();
		}
	}	
}
