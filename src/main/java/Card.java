/*
Basic single card representation:
*/
public final class Card
{
	public int suit = 0; // 0 = Diamond, 1 = Hearts, 2 = Spades, 3 = Clubs.
	public int rank = 0; // 0 = 2, 1 = 3... 12 = Ace.
	
	// DON'T USE: USE FACTORY INSTEAD:
	private Card(int index)
	{
		this.suit = index / 13;
		this.rank = index % 13;
	}
	
	// Return instance of card given card index:
	public static Card fromIndex(int index)
	{
		if( index < 0 || index > 51 ) {
			throw new IllegalArgumentException("Card index should be from 0 to 51");
		}
	
		return new Card(index);
	}
	
	public final String toString()
	{
		String suit = null;
		
		// Decode suit part of card (Heart, Diamond, Spade or Club)
		switch(this.suit) {
			case 0:
				suit = "D";
				break;
			case 1:
				suit = "H";
				break;
			case 2:
				suit = "S";
				break;
			case 3:
				suit = "C";
				break;
			default:
				break;
		}
		
		// Decode rank part of card:
		String result = null;
		// Ranks 0-7 print as 2-9. Rank 8 prints T, so every card text is two characters.
		if( this.rank < 8 ) {
			result = suit + Integer.toString(this.rank + 2);
		} else if( this.rank == 8 ) {
			result = suit + "T";
		} else if( this.rank == 9 ) {
			result = suit + "J";
		} else if( this.rank == 10 ) {
			result = suit + "Q";
		} else if( this.rank == 11 ) {
			result = suit + "K";
		} else if( this.rank == 12 ) {
			result = suit + "A";
		} else { // Invalid rank:
			result = suit;
		}
		
		return result;
	} 
}
