import java.util.Random;
import java.util.Vector;

/*
Reflects a pack of cards either a single card pack or a twin pack.
*/
public final class Deck
{
	/**
	 * Shared by all decks and seeded from the clock when the class loads.
	 */
	private static Random random = new Random( System.currentTimeMillis() );
	
	private Card[] cards;
	
	private int position = -1; // Last card dealt.
	private int size;
	
	private int packCount = 1; // 1 IS DEFAULT. SET TO 2 FOR A TWIN PACK.
	
	public Deck() { 
		this(1); // Single card pack default.
	}
	
	// 1 = single pack, 2 = two packs.
	private Deck(int packNumber)
	{
		this.packCount = packNumber;
		if( this.packCount < 1 ) {
			throw new IllegalArgumentException("packNumber must be more than 0.");
		}
	
		int totalCards = 52 * this.packCount;
		this.cards = new Card[totalCards];
		this.size = this.cards.length;
		
		// Create source deck and pick from this:
		Vector source = new Vector(totalCards);
		
		int n;
		
		// Generate full pack of pack number multiplier:
		for(int m = 0; m < this.packCount; m++) {
			for(n = 0; n < 52; n++) {
				source.addElement( Card.fromIndex(n) );
			}
		}
		
		for(n = 0; n < totalCards; n++) {
			// Draws without replacement. Math.abs is needed because nextInt() can be negative and
			// % keeps that sign.
			int v = Math.abs(Deck.random.nextInt() % source.size());
			Card c = (Card) source.elementAt(v);
			source.removeElementAt(v);
			
			this.cards[n] = c;
		}
	}
	
	// Deal next card; repeats the last card once the pack is empty:
	public final Card deal()
	{
		this.position++;
		if( this.position == this.size ) {
			position = this.size - 1; // Repeat last.
		}
		return this.cards[this.position];
	}
	
	// Return number cards remaining:
	public final int remaining()
	{
		if( this.position == -1 ) {
			return this.size; // No cards dealt.
		} 
		
		// With 52 cards and position 2 (three dealt), 49 remain.
		return this.size - this.position - 1;
	}

	public final String toString()
	{
		int lastIndex = cards.length - 1;
		StringBuffer b = new StringBuffer();
		
		for(int n = 0; n < lastIndex; n++) {
			b.append(this.cards[n].toString());
			b.append(",");
		}
		b.append(this.cards[lastIndex].toString());
		
		return b.toString();
	}
}
