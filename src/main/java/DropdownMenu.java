/*
 * Lays out a column of text items in the bottom-right corner of the screen and draws each item as
 * a filled box with centred bitmap-font text. update() widens the items to fit the longest label,
 * places them and sets each item's bounds, then selects the first item. paint() lets the
 * superclass draw the items, then outlines the whole stack in white. addSimpleItem adds entries.
 * The right soft key, or a tap outside the outline, schedules a transition to the target screen.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A menu supporting more than one visible item.
 */
public final class DropdownMenu extends MenuScreen {
	/**
	 * Width of a menu item.
	 */
	private int itemWidth;
	/**
	 * Height of a menu item.
	 */
	private int itemHeight;
	/**
	 * Half sizes are cached by update(); each item's render uses them to centre its label within
	 * the item box.
	 */
	private int halfHeight, halfWidth;
	/**
	 * left is the horizontal centre of the column, not its left edge, so items start at left -
	 * halfWidth; for example, a 176 px screen and 60 px items give left 146 and items spanning
	 * 116..176.
	 */
	private int top, left;
	private BitmapFont enabledFont;
	private BitmapFont highlightFont;
	private BitmapFont disabledFont;
	private String target;
	/**
	 * Set when the screen is at most 130 px wide; small fonts are then used and highlightFont also
	 * serves as the disabled font.
	 */
	private boolean lowRes = false;
	
	/**
	 * Create menu.
	 * 
	 * @param target    target screen
	 * @param width         minimum item width; can be zero to auto size
	 * @param height        overrides item height; can be zero to auto size
	 */
	public DropdownMenu (String target, int width, int height) {
		super(null, null, 1, 1);
		this.target = target;
		this.itemWidth = width;
		if (BaseMidlet.getScreenWidth() > 130) {
			enabledFont = BaseMidlet.loadFont("whiteGameFont");
			highlightFont = BaseMidlet.loadFont("blackGameFont");
		} else {
			lowRes = true;
			enabledFont = BaseMidlet.loadFont("whiteFont");
			highlightFont = BaseMidlet.loadFont("blackFont");
		}
		// 1 pixel space above and below text
		itemHeight = height != 0 ? height : enabledFont.lineHeight + 2;
	}
	
	public final void paint (Graphics g) {
		super.paint(g);
		g.setColor(0xff, 0xff, 0xff);
		// The outline sits one pixel outside the item stack, and its height covers every item.
		g.drawRect(left - halfWidth - 1, top - 1, itemWidth + 1, itemHeight * items.size());
	}
	
	public final void update() {
		super.update();
		MenuList items = this.items;
		BitmapFont font;
		int maxWidth=0;
		// Only enabledFont is measured; the +4 below leaves 2 px on each side, so a widest label
		// of 50 px with width 0 gives items 54 px wide.
		for (int i=0; i<items.size(); i++) {
			font = enabledFont;
			int w=font.measureText(items.get(i).label);
			if (maxWidth<w) maxWidth=w;
		}
		// itemWidth only grows, so a later update with shorter labels keeps the earlier width.
		if (itemWidth < maxWidth+4) {
			itemWidth=maxWidth+4;
		}
		left = BaseMidlet.getScreenWidth() - itemWidth/2;
		halfHeight = itemHeight/2;
		halfWidth = itemWidth/2;
		// The stack ends exactly at the bottom screen edge: with 3 items of 14 px on a 208 px
		// screen, top is 166.
		top = BaseMidlet.getScreenHeight() - itemHeight*items.size();
		for (int i = 0; i < items.size(); i++) {
			final Widget m = items.get(i);
			m.x = left - halfWidth;
			m.y = top + itemHeight * i;
			m.width = itemWidth;
			m.height = itemHeight;
		}
		selectItem(0);
	}
	
	private void addItem(String action, String text, boolean enabled) {
		String str;
		if (!enabled) {
			if (disabledFont == null) {
				// The disabled font is loaded only when the first disabled item is added.
				disabledFont = lowRes ? highlightFont : BaseMidlet.loadFont("disabledGameFont");
			}
		}

		if (BaseMidlet.getScreenWidth()>130) {
			str=text.toUpperCase();
		} else {
			
			str=text.toLowerCase();
		}
		
		// The item reads the outer fonts and half sizes when drawn, so update() must have run
		// first or labels are placed at the item's corner.
		LinkMenuItem item = new LinkMenuItem(action, str, 0, 0, 0, 0) {
			public final void render (Graphics g) {
				BitmapFont font; 
				if (selected) {
					font = highlightFont;
					g.setColor(0xfc, 0xff, 0);
				} else {
					font = enabledFont;
					if (!enabled)
					{
						g.setColor(5, 89, 35);
					} else
						g.setColor(5, 89, 35);
				}
				if (!enabled) {
					font =  disabledFont;
					if (lowRes&&selected) {
						g.setColor(0x98,0x9b, 0x98);
					}
				}
				g.fillRect(x,  y, width, height);
				font.drawString(g, label, x + halfWidth, y + 1 + halfHeight, Graphics.HCENTER | Graphics.VCENTER);
				g.setColor(0, 0, 0);
				g.drawRect(x,  y, width, height);
			}
		};
		item.enabled = enabled;
		addItem(item);
	}

	public final void addSimpleItem(String action, String text) {
		addItem(action, text, true);
	}

	public final void leftSoftPressed() {
		// nop
	}

	public final void rightSoftPressed() {
		BaseMidlet.scheduleTransition(target);
	}

	public final void pointerPressed(int x, int y) {
		// This is the same rectangle as the outline drawn in paint, so taps on the border still
		// reach the items.
		if (!BaseMidlet.pointInRect(left - halfWidth - 1, top - 1, itemWidth + 1, itemHeight * items.size(), x, y)) {
			BaseMidlet.scheduleTransition(target);
		} else {
			super.pointerPressed(x, y);
		}
	}
}
