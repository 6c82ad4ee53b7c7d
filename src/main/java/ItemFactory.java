/**
 * Each createItem call returns a fresh Timestamped instance typed only as Object.
 */
public final class ItemFactory
{
	public final Object createItem()
	{
		return new Timestamped();
	}
}
