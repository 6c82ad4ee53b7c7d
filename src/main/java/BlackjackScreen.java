import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen: three checkout cards from a single pack are played onto four table stacks. A stack
 * that reaches 21 or fills all five cells scores and is cleared.
 */
public final class BlackjackScreen extends Screen
{
	private Card[][] tableau = new Card[4][5]; // Four hand stacks slots 5 cards deep.
	private Card[] checkout = new Card[3]; // Fixed slots next to deck pile to checkout cards to table.
	private int[] slotX = new int[3], slotY = new int[3]; // Locations for checkout slots.
	/**
	 * Cursor index runs 0-6: 0-2 are the checkout slots, and 3-6 are the table stacks (stack =
	 * index - 3).
	 */
	private CyclicCounter cursor = new CyclicCounter( 7, 1 );
	private Deck deck = null;
	private int[] handTotals = null;
	private int score = 0;
	private boolean cyclicNav = true;
	private Card selectedCard = null; // Card active for moving.
	private int selectedSlot = -1; // If >= 3 then one of four table stacks
	private boolean animating = false;
	private int shownScore = -1; // Compared with score before formatting the score text.
	private String scoreText;
	private Vector floatingTexts = new Vector(); // Array of objects with animated text label over table.
	
	public BlackjackScreen()
	{
		// Configure positions of checkout slots:
		slotX[0] = Resources.hand1X;
		slotY[0] = Resources.hand1Y;
		slotX[1] = Resources.hand2X;
		slotY[1] = Resources.hand2Y;
		slotX[2] = Resources.hand3X;
		slotY[2] = Resources.hand3Y;
	}
	
	/**
	 * Resets table, deck, totals, score and cursor. The three checkout slots are filled straight
	 * from a fresh 52-card deck, so 49 remain afterwards.
	 */
	public final void newGame()
	{
		Resources.gameOver = false;
	
		for(int n = 0; n < 4; n++) {
			for(int m = 0; m < 5; m++) {
				this.tableau[n][m] = null; // Reset table slots.
			}
		}
		
		this.deck = new Deck(); // Single pack.
		
		for(int n = 0; n < 3; n++) {
			this.checkout[n] = this.deck.deal();
		}
		
		this.handTotals = new int[4];
		this.score = 0; // Reset score
		cursor.index = 0;
		cursor.subIndex = 0;
		
		// Apply settings:
		BaseMidlet.setEffectsEnabled( BaseMidlet.getSettingInt("vibra") == 0 );
		BaseMidlet.setMidiEnabled( BaseMidlet.getSettingInt("sound") == 0 );
		BaseMidlet.playMidi("/launchSound.mid");
		
		// Set navigation mode based on screen resolution:
		int w = BaseMidlet.getScreenWidth();
		int h = BaseMidlet.getScreenHeight();
		
		// Only these two resolutions switch to non-cyclic navigation. Nothing here sets it back to
		// true.
		if( (w == 128 && h == 128) || (w == 320 && h == 240) ) {
			this.cyclicNav = false;
		}
	}
	
	/**
	 * Reloads the table background on each update. After game over it returns to the menu after a
	 * delay instead of wiring the buttons.
	 */
	public final void update()
	{
		BaseMidlet.loadBigImage("/table.png");
		if( Resources.gameOver ) {
			BaseMidlet.scheduleDelayedTransition(150, "STATE_SOFT_MENU");
		} else {
			BaseMidlet.setupButtons(this);
		}
	}
	
	public final void moveLeft()
	{
		if( this.cyclicNav ) {
			this.cursor.previous();
		} else { // Else non-cyclic navigation:
		
			// Non-cyclic: stacks 4-6 step back, stack 3 jumps to checkout slot 0, and any checkout
			// slot jumps to the last stack (6).
			if( this.cursor.index > 3 ) {
				this.cursor.previous();
			} else if( this.cursor.index == 3 ) {
				this.cursor.index = 0;
			} else {
				this.cursor.index = 6;
			}
		}
	}
	
	public final void moveRight()
	{
		// In non-cyclic mode, right from any checkout slot always lands on the first stack.
		if( this.cyclicNav || this.cursor.index >= 3 ) {
			this.cursor.next();
		} else {			
			this.cursor.index = 3;
		}
	}
	
	public final void moveUp()
	{
		// Cyclic: checkout slot 0-2 moves up to stack 4-6 (index + 4). Non-cyclic: walk the
		// checkout slots upward, wrapping 0 to 2, while stacks stay put.
		if( this.cyclicNav ) {
			if( this.cursor.index < 3 ) {
				this.cursor.index += 4;
			}
		} else { // Else non-cyclic navigation:
		
			if( this.cursor.index > 0 && this.cursor.index < 3 ) {
				this.cursor.index--;
			} else if( this.cursor.index == 0 ) {
				this.cursor.index = 2;
			}
		}
	}
	
	public final void moveDown()
	{
		// Cyclic: stacks 4-6 drop to slots 0-2, and stack 3 has no slot below so it clamps to 0.
		// Non-cyclic: slots step down, wrapping 2 to 0.
		if( this.cyclicNav ) {
			if( this.cursor.index >= 3 ) {
				int index = this.cursor.index - 4;
				if( index < 0 ) {
					index = 0;
				}
				this.cursor.index = index;
			}
		} else {
			if( this.cursor.index < 2 ) {
				this.cursor.index++;
			} else if( this.cursor.index == 2 ) {
				this.cursor.index = 0;
			}
		}
	}
	
	/**
	 * Queues a floating "+n" or "-n" label. A loss is clipped to the current score (score 30,
	 * change -50 shows -30), matching addScore's floor of 0. A zero change shows nothing.
	 */
	private void showScoreChange(int x, int y, int change)
	{
		if( change < 0 && this.score < (-change) ) { // Never show a larger loss than the score holds.
			change = -this.score;
		}
		if( change == 0 ) {
			return;
		}
		
		String prefix = "";
		if( change > 0 ) {
			prefix = "+";
		}			
		this.addFloatingText(x, y, prefix + change);
	}
	
	/**
	 * Costs 50 points. Slot 2's card is dropped, slots 0-1 shift along, and slot 0 takes the next
	 * deck card or stays empty.
	 */
	private void payForDeal()
	{
		// Discard the last checkout card and deal a new one:
		this.clearSelection();
		this.checkout[2] = null;
		this.dealCardToSlot(2);
		
		// Denote loss:
		showScoreChange( 3 * (Resources.cardWidth + Resources.placeHolderStepX) + Resources.cardWidth/2 + Resources.tableX, 
			Resources.tableY + Resources.cardHeight*3, -50 );
		this.addScore(-50);		
	}
	
	/**
	 * The score never goes below zero.
	 */
	private void addScore(int number)
	{
		this.score += number;
		if( this.score < 0 ) {
			this.score = 0;
		}
	}
	
	// Deal a new checkout card, or end the game when no checkout cards are left.
	public final void leftSoftPressed()
	{
		if( Resources.gameOver ) { 
			return; 
		}
	
		// While any checkout card remains this pays for a deal. With all three slots empty it ends
		// the game instead: it records the high score and leaves for the menu after 1500 ms.
		if( this.noCheckoutCards() ) {
			Resources.gameOver = true;
			BaseMidlet.addHighScore("bsjScoring", this.score);
			BaseMidlet.playMidi("/winSound.mid");
			this.animating = false; // Cancel any current animation if any.
			BaseMidlet.scheduleDelayedTransition(1500, "STATE_SOFT_MENU");
			return; // Game over.
		}
		
		// Legal deal to table:
		this.payForDeal();		
	}
	
	public final void rightSoftPressed()
	{
		BaseMidlet.scheduleDelayedTransition(500, "STATE_SOFT_MENU");
	}

	// Return value: JACK, QUEEN, KING = 10, Ace = 1, other = (rank+2)
	private static int cardValue(int rank)
	{
		// Rank 0-8 maps to 2-10, so rank 8 gives 10.
		if( rank < 9 ) {
			return rank + 2; // Number cards have a value of rank + 2.
		} else if( rank < 12 ) {
			return 10; // Face cards have a value of 10.
		} else {
			return 1; // Ace has a value of 1 (11 if it doesn't result in a bust).
		}
	}
	
	// Compute running total and return total.
	// If sim is set, count the selected card too and leave the stored total alone.
	private int computeTotal(int slot, boolean sim)
	{
		int result = 0;
		boolean aceFound = false;
		
		// Precondition: selectedCard is set when sim is true. The simulated card is counted first,
		// so if it is an ace it takes the single 11.
		if( sim ) {
			result = cardValue(this.selectedCard.rank);
			if( result == 1 ) {
				aceFound = true; // Ace found.
				result = 11;
			}
		}
		
		// Run through cards and compute total:
		for(int n = 0; n < 5; n++) {
			Card c = this.tableau[slot][n];
			if( c != null ) {					
				int v = cardValue(c.rank);
				// Only the first ace counts 11; any later ace counts 1.
				if( v == 1 && aceFound == false ) { // Ace found.
					v = 11; // Make ace 11 unless already have ace.
					aceFound = true;
				}
				result += v;
			}
		}
				
		// Have ace and over 21. Reduce value of ace by automatic rule:
		if( result > 21 && aceFound ) {
			result -= 10;
		}
		
		// Simulated totals are never stored, so a rejected move leaves handTotals unchanged.
		if( sim == false ) {
			this.handTotals[slot] = result;
		}
		
		return result;
	}
	
	// Clear one tableau stack
	private void clearHand(int slot)
	{
		this.startFlash(); // Flash background so user can see they have hit 21.
		
		for(int n = 0; n < 5; n++) {
			this.tableau[slot][n] = null;
		}
		this.handTotals[slot] = 0;
	}
	
	// Return true if no checkout cards are left.
	private boolean noCheckoutCards()
	{
		if( this.checkout[0] == null && this.checkout[1] == null && this.checkout[2] == null ) {
			return true;
		}
		return false;
	}
	
	// Shift checkout cards up to the given slot along and bring in new card. 
	private void dealCardToSlot(int slot)
	{
		for(int n = slot; n > 0; n--) {
			this.checkout[n] = this.checkout[n-1]; // Shift each card along.
		}
		this.checkout[0] = null; // Default to null for bottom card.
		// deal() repeats the last card once the pack is empty, so this check is what leaves the
		// slot empty and lets the game end.
		if( this.deck.remaining() != 0 ) { // There is at least 1 card left:
			this.checkout[0] = this.deck.deal(); // Add new next card if any left.
		}
	}
	
	/**
	 * Plays the held card onto a stack. A full stack or a bust does nothing and keeps the
	 * selection.
	 */
	private void playCard(int slot)
	{
		int freeCell = this.firstFreeCell(slot);
		if( freeCell != -1 ) { // If there is a free cell in the slot:
			
			// Checked before the card leaves its source, so a rejected move changes nothing.
			int tot = this.computeTotal(slot, true); // Compute total simulating current card.
			if( tot > 21 ) { // Bust not allowed.
				return;
			}
			
			// Move card from selected slot:
			if( this.selectedSlot < 3 ) { // Checkout slots:
				this.dealCardToSlot(this.selectedSlot);
			} else { // Existing tableau card:
				// A card picked from the table is always that stack's top card.
				int cell = this.lastCellIndex( this.selectedSlot-3 );
				this.tableau[this.selectedSlot-3][cell] = null;
			}		
		
			// Place selected card:
			this.tableau[slot][freeCell] = this.selectedCard;
			
			tot = this.computeTotal(slot, false); // Now apply normal total with actual new card.
			
			// Compute score:
			int scoreDelta = 0;
			
			// Compute flag for 21:
			boolean hit21 = false;
			if( tot == 21 ) {
				hit21 = true;
			}
			
			// Now compute flag for a full stack without 21:
			boolean fullStack = false;
			if( this.firstFreeCell(slot) == -1 && hit21 == false ) {
				fullStack = true; // Stack full without 21.
			}
			
			// If 21 hit or stack full this means score and hand reset:
			if( hit21 || fullStack ) {
				scoreDelta = 100; // Bonus for hitting 21 or filling the stack.
				
				// Full stack or 21 with two cards:
				if( fullStack || this.firstFreeCell(slot) == 2 ) {
					scoreDelta += 200; // Big bonus.
				}
				
				// Bonus for cards taken from the first checkout slots:
				if( this.selectedSlot == 0 ) {
					scoreDelta += 50;
				} else if( this.selectedSlot == 1 ) {
					scoreDelta += 25;
				}
				
				// Must follow the firstFreeCell checks above, which read the stack before it is
				// emptied.
				this.clearHand(slot); // Remove cards and flash effect.
			}
			
			// Moving a card between table stacks costs points:
			if( this.selectedSlot >= 3 ) {
				// Applies even when the move also scores, giving 100 - 5 = 95.
				scoreDelta -= 5;
			}
			
			// Show score delta:
			if( scoreDelta != 0 ) {
				this.showScoreChange( slot * (Resources.cardWidth + Resources.placeHolderStepX) + Resources.cardWidth/2 + Resources.tableX, 
					Resources.tableY + Resources.cardHeight*3, scoreDelta );
			}
			
			this.addScore(scoreDelta);

			this.clearSelection(); // Done with card:
			
			// Compute each hand total:
			for(int n = 0; n < 4; n++) {
				this.computeTotal(n, false);
			}
		}
	}
	
	// Return first free cell in tableau stack.
	private int firstFreeCell(int slot)
	{
		for(int n = 0; n < 5; n++) {
			if( this.tableau[slot][n] == null ) { // Found first free cell.
				return n;
			}
		}
		return -1; // No free cells.
	}
	
	// Return index of last occupied cell.
	private int lastCellIndex(int slot)
	{
		// Yields -1 for an empty stack and 4 for a full one.
		int result = this.firstFreeCell(slot);
		if( result == -1 ) {
			result = 5; // Indicate last cell was full.
		}
		
		return result - 1;
	}	
	
	private void clearSelection()
	{
		this.selectedCard = null;
		this.selectedSlot = -1;
	}
	
	// Select card in slot
	private void pickFromSlot()
	{
		// Ignored while a card is already held, so checkout cards are never played onto each
		// other.
		if( this.selectedCard == null ) {
			this.selectedSlot = this.cursor.index;
			this.selectedCard = this.checkout[this.selectedSlot];
		}		
	}
	
	// Pick from or play onto the table stack under the cursor:
	private void pickFromTable()
	{
		int slot = this.cursor.index - 3;
		// A held card is played here; otherwise the stack's top card is picked up.
		if( this.selectedCard != null ) {
			this.playCard(slot);
		} else {
			int cell = this.lastCellIndex(slot);
			if( cell == -1 ) {
				return; // empty stack.
			}
			this.selectedCard = this.tableau[slot][cell];
			selectedSlot = this.cursor.index;
		}
	}
	
	public final void select()
	{
		if( Resources.gameOver ) {
			return; 
		}
	
		// Deselect simply unselects selected card:
		if( this.selectedSlot == this.cursor.index ) {
			this.clearSelection();
			return;
		}
		
		if( this.cursor.index < 3 ) {
			this.pickFromSlot();
		} else {
			// Stack card. Get the current stack card location.
			this.pickFromTable();
		}
	}
	
	/**
	 * Runs seven times at 200 ms intervals: six toggles of animating, then it is cleared. It
	 * vibrates on steps where animating is set and effects are on.
	 */
	private void startFlash()
	{
		this.animating = true;
		flashStep(new Runnable() {
			private int step = 0;
			public final void run()
			{
				// Draw in animation:
				if( animating && BaseMidlet.getEffectsEnabled() ) {
					BaseMidlet.vibrate( 200 );
				}
			
				if( this.step++ < 5) {
					animating = !animating;
					flashStep(this);
				} else {
					animating = false; // Done with animation.
				}
			}
		});
	}
	
	private static void flashStep(Runnable r) 
	{
		BaseMidlet.getMainQueue().postDelayed(200, r);
	}
	
	// Render the cursor border at the current checkout slot or table stack.
	private void drawSlots(Graphics g)
	{
		if( Resources.gameOver ) {
			return; // No displaying on game end.
		}
		
		int x = 0, y = 0;
		if( this.cursor.index < 3 ) {
			x = this.slotX[this.cursor.index] - 2; // Checkout slot.
			y = this.slotY[this.cursor.index];
		} else {
			int col = this.cursor.index - 3; // Column displaying selected card for.			
			x = col * (Resources.cardWidth + Resources.placeHolderStepX) + Resources.tableX - 2; 

			int row = 0; // Assume empty stack to begin with.
			for(int n = 0; n < 5; n++) {
				if( this.tableau[col][n] != null ) {
					row = n + 1; // First free row.
				} else {
					break;
				}
			}
			// With a card from elsewhere held, the border stays on the free row where the card
			// would land. Otherwise it marks the top card.
			if( row > 0 ) {
				// Point at the top card unless a card from another place is selected:
				if( this.selectedCard == null || (this.selectedSlot - 3) == col ) {
					row = row - 1;
				}
			}
			
			// Same row step that paint uses for stacked cards.
			y = Resources.tableY + row*(Resources.kindHeight + Resources.suiteHeight + 3);
		}

		// Draw default place for hand card:
		g.drawImage( Resources.getBorderImage(), x, y - 2, 0 );
	}
	
	/**
	 * A held card is drawn only once: only in the inHand pass while dragging, and only in its own
	 * place otherwise.
	 */
	private void drawCard(Graphics g, Card card, int x, int y, boolean inHand)
	{
		Image buff = Resources.getCardImage();
		boolean showDragToken = (this.selectedCard == card);		
		if( showDragToken ) {
			if( inHand != BaseMidlet.isDragging() ) { // Not supposed to show.
				return;
			}
		
			// Draw card at scaled location:
			g.setColor(255, 255, 0); // Use solid yellow for selected card:
			
			// Compute location of card if selected:
			if( BaseMidlet.isDragging() ) {
				// The touch offset stored by startDrag keeps the grab point under the pointer.
				x = BaseMidlet.getPointerX() + BaseMidlet.getTouchX();
				y = BaseMidlet.getPointerY() + BaseMidlet.getTouchY();
			}
		} else {
			g.setColor(255, 255, 255); // Default colour for card is white.
		}

		g.fillRect( x + 1, y + 1, buff.getWidth() - 2, buff.getHeight() - 2 );	
		g.drawImage( buff, x, y, 0 );
		
		// Draw kind:
		int suite = card.suit;
		// Suits 0-1 use frame row 0 and suits 2-3 use row 1.
		BaseMidlet.drawSprite( g, Resources.getKindsImage(), x + 2, y + 2, 
			card.rank, (suite < 2) ? 0 : 1, Resources.kindWidth, Resources.kindHeight );
			
		// Draw suite, in the corner for small resolutions:
		int width = BaseMidlet.getScreenWidth();
		int suiteX = x + 2;
		int suiteY = y + Resources.kindHeight + 3;
		if( width < 130 ) {
			suiteX = x + buff.getWidth() - Resources.suiteWidth - 2;
			suiteY = y + Resources.kindHeight + 1;
		}
		
		BaseMidlet.drawSprite( g, Resources.getSuitesImage(), suiteX, 
			suiteY, suite, 0, Resources.suiteWidth, Resources.suiteHeight);
	}
	
	private void addFloatingText(int x, int y, String text)
	{
		// Entry layout: [0] x, [1] y, [2] text, [3] frames of life left, starting at 20.
		Object[] item = new Object[4];
		item[0] = new Integer(x);
		item[1] = new Integer(y);
		item[2] = text;
		item[3] = new Integer(20);
		
		this.floatingTexts.addElement(item);
	}
	
	private void drawFloatingTexts(Graphics g)
	{
		Object[] item;
		
		int count = this.floatingTexts.size();
		// Iterates backwards so that removeElementAt does not skip the following entry.
		for(int n = count-1; n >= 0; n--) {
			item = (Object[]) this.floatingTexts.elementAt(n);
			
			// Animate upwards where life is not expired:
			Integer life = (Integer) item[3];
			if( life.intValue() > 0 ) {
				item[3] = new Integer(life.intValue() - 1);
				// Rises 5 pixels per paint, about 100 pixels over its 20-frame life.
				item[1] = new Integer( ((Integer)item[1]).intValue() - 5 );
				
				// Draw item:
				Resources.getScoreFont().drawString( g, item[2].toString(), 
					((Integer)item[0]).intValue(), 
					((Integer)item[1]).intValue(), 
					Graphics.HCENTER );
			} else {
				// Dead. Remove from queue:
				this.floatingTexts.removeElementAt(n);
			}
		}
	}
	
	public final void paint(Graphics g)
	{
		BaseMidlet.fillBackground(g, 0, 0, 0);
		g.drawImage( BaseMidlet.getBuffer(), 0, 0, 0 );
	
		// Check if game over by looking for no checkout cards:
		if( this.noCheckoutCards() ) {
			int halfHeight = Resources.getEndGameImage().getHeight() / 2;
			// Pose 1 shows while the checkout is empty but the game is not yet ended, and pose 0
			// shows after game over.
			int curPose = Resources.gameOver ? 0 : 1;
			
			BaseMidlet.drawSprite(g, Resources.getEndGameImage(), 0, BaseMidlet.getScreenHeight() - halfHeight,
				0, curPose, Resources.getEndGameImage().getWidth(), halfHeight);
		}
		
		// Place current pack as a card if any left:
		if( this.deck.remaining() != 0 ) {
			g.drawImage( Resources.getPackImage(), Resources.packX, Resources.packY, 0 );
		}
		
		int x, y;
		Card card;
		
		// Draw tableau cards:
		for(int col = 0; col < 4; col++) {
			for(int row = 0; row < 5; row++) { // Draw cards under each card.
				card = this.tableau[col][row];
				if( card == null ) {
					continue;
				}
				x = col * (Resources.cardWidth + Resources.placeHolderStepX) + Resources.tableX;
				y = row * (Resources.kindHeight + Resources.suiteHeight + 3) + Resources.tableY;
				this.drawCard(g, card, x, y, false);
			}
		}
		
		// Draw checkout cards last so top:
		for(int n = 0; n < 3; n++) {
			card = this.checkout[n];
			if( card == null ) {
				continue;
			}
			this.drawCard(g, card, this.slotX[n], this.slotY[n], false);
		}

		// Draw card counter next to pack:
		Resources.getYellowFont().drawString( g, Integer.toString(this.deck.remaining()), 
			Resources.cardCounterX, Resources.cardCounterY, Graphics.BASELINE | Graphics.HCENTER );		
		
		this.drawFloatingTexts(g);
		
		// Draw score under each stack of cards:
		for(int n = 0; n < 4; n++) {
			Resources.getYellowFont().drawString( g, Integer.toString(this.handTotals[n]), 
				n*(Resources.cardWidth + Resources.placeHolderStepX) + Resources.scoreCounterX, 
				Resources.scoreLineY, Graphics.HCENTER );
		}
		
		// Update current score:
		if( this.shownScore != this.score ) {
			this.scoreText = BaseMidlet.padNumber(this.score, 4);
		}
		
		Resources.getGreenDigitalFont().drawString( g, this.scoreText, 
			Resources.totalScoreX, Resources.totalScoreY, Graphics.BASELINE | Graphics.HCENTER );
		
		// Draw slots:
		this.drawSlots(g);
			
		// Draw selected card on top so no matter where it has moved to:
		if( this.selectedCard != null ) {
			this.drawCard(g, this.selectedCard, 0, 0, true);
		}
	}
	
	public final void pointerReleased(int x, int y)
	{
		tableauHit(x, y);
	}
	
	// Return true if tap a stack
	private boolean tableauHit(int x, int y)
	{
		// Each column's hit area runs from tableY to the bottom of a card drawn in row 3. A hit
		// moves the cursor to that stack and acts as select.
		int r = 3 * (Resources.kindHeight + Resources.suiteHeight + 3) + Resources.tableY + 
			Resources.cardHeight;
		int c;
		
		for(int col = 0; col < 4; col++) {
			c = col * (Resources.cardWidth + Resources.placeHolderStepX) + Resources.tableX;
			if( BaseMidlet.pointInRect(c, Resources.tableY, Resources.cardWidth, r, x, y) ) {
				this.cursor.index = col + 3; // Adjust cursor to this stack.
				this.select();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Touching a checkout card selects it for dragging, replacing any held card, and stores the
	 * grab offset.
	 */
	public final boolean startDrag(int x, int y)
	{
		if( Resources.gameOver ) {
			return false;
		}
		
		for(int n = 0; n < this.checkout.length; n++) {
			if( BaseMidlet.pointInRect(this.slotX[n], this.slotY[n], 
				Resources.getCardImage().getWidth(), Resources.getCardImage().getHeight(),
				x, y) ) { // Touch start detected on a card. Drag it to location.
				
				if( this.selectedSlot == n ) { // Clear previous selection of this slot:
					this.clearSelection();
				} 
				
				BaseMidlet.setTouchPosition( this.slotX[n] - x, this.slotY[n] - y);
				this.selectedSlot = n;
				this.selectedCard = this.checkout[n];
				this.cursor.index = n;
				return true;
			}
		}
	
		// Otherwise activate the table stack under the press:
		if( this.tableauHit(x, y) ) {
			return true;
		}
		return false;
	}
	
	public final void pointerTapped(int x, int y)
	{
		if( Resources.gameOver ) {
			return;
		}
		
		int w, h;
		
		// In order of importance while hit test these:
		if( BaseMidlet.pointInRect( Resources.packX, Resources.packY, 
			Resources.getPackImage().getWidth(), 
			Resources.getPackImage().getHeight(), x, y) ) {
			
			// Push checkout to next state:
			this.payForDeal();
			return;
		}
		
		if( this.checkoutSlotHit(x, y) ) {
			return;
		}
		
		// End game buttons:
		w = BaseMidlet.getScreenWidth() / 2;
		h = BaseMidlet.getScreenHeight() - 20;
		if( BaseMidlet.pointInRect(w, h, w, 20, x, y) ) {
			this.rightSoftPressed();
			return;
		}				
		if( BaseMidlet.pointInRect(0, h, w, 20, x, y) ) {
			this.leftSoftPressed();
			return;
		}
		
		if( this.tableauHit(x, y) ) {
			return;
		}
	}

	// Return true if one of the checkout slots hit
	private boolean checkoutSlotHit(int x, int y)
	{
		for(int n = 0; n < this.checkout.length; n++) {
			if( BaseMidlet.pointInRect(this.slotX[n], this.slotY[n], 
				Resources.getCardImage().getWidth(), Resources.getCardImage().getHeight(),
				x, y) ) {
				
				if( this.selectedSlot == n ) { // Toggle select state:
					this.clearSelection();
					return true;
				} 
				
				this.selectedSlot = n;
				this.selectedCard = this.checkout[n];
				this.cursor.index = n;
				return true;
			}
		}
		return false;
	}
}
