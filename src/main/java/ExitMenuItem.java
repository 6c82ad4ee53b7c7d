public final class ExitMenuItem extends ArrowItem
{
	private String exitLabel = null;
	
	public ExitMenuItem(String description, String title, String exitLabel, String activeLabel) {
		super(description, title, activeLabel);
		
		this.exitLabel = exitLabel;
	}
	
	public final void activate() 
	{
		if( BaseMidlet.openUrl(this.exitLabel) ) {
			BaseMidlet.getInstance().destroyApp(true);
		} else { // Else just a normal arrow:
			super.activate();
		}
	}	
}
