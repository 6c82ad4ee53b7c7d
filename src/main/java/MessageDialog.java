/*
 * Shows a modal box built from a 3x3 tile sheet, with wrapped and scrollable text, a caption on
 * top and OK or YES/NO labels at the bottom. The constructors take the tile size from the message
 * box image, then size and centre the box through layout(). They can also load the text lines from
 * a file. setItems wraps the text to the inner width and wraps it again narrower when it overflows
 * the visible rows, leaving room for the scrollbar. cursor carries both the chosen button (index)
 * and the first visible line (subIndex), and update() must rebuild it before input. select, the
 * soft keys and taps set result, and dispatchAction then schedules the matching transition.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A modal dialog.
 */
public class MessageDialog extends MenuScreen {
	public int left = 0;
	public int top = 0;
	private int cellWidth, cellHeight;
	private Image icon;
	private Vector textLines = new Vector(0);
	private BitmapFont font;
	private int lineHeight = 0;
	private int textX = 0;
	private int visibleRows = 0; // displayed

	/**
	 * Placeholder only; update() replaces it with a counter sized to the buttons and the scroll
	 * range.
	 */
	private CyclicCounter cursor = new CyclicCounter(1, 1);

	public int type = 0;
	public int result = 0;
	private int rowCount;
	public String okLabel = "OK";
	public String noLabel = "NO";
	public String okAction = null;
	public String noAction = null;
	private boolean autoSize = false;
	private boolean animate = true;
	/**
	 * Each paint moves alpha by alphaStep and reverses direction at 255 and at minAlpha.
	 */
	public int minAlpha = 200;
	public int alpha = minAlpha;
	public int alphaStep = 15;
	// helpers
	private int lastPointerY = 0;

	public MessageDialog(String action, String subtitle, int width, int height, String propertyFileName, boolean useStream) {
		this(action, subtitle, width, height, propertyFileName, useStream, 0);
	}

	/**
	 * Create "OK" dialog.
	 *
	 * @param action    state to go to
	 * @param subtitle    caption
	 * @param width        outer width
	 * @param height    outer height
	 */
	public MessageDialog(String action, String subtitle, int width, int height) {
		this(action, subtitle, width, height, 0);
	}

	/**
	 * Create modal dialog.
	 *
	 * @param action    state to go to
	 * @param subtitle    caption
	 * @param width        outer width
	 * @param height    outer height
	 * @param type        0="OK", 1="YES/NO"
	 */
	public MessageDialog(String action, String subtitle, int width, int height, int type) {
		super(action, subtitle, width, height);
		this.type = type;
		if (this.type == 1) {
			okLabel = "YES";
			noLabel = "NO";
		}
		icon = BaseMidlet.getMessageBoxImage();
		// The image holds 3x3 equal tiles: corners, edges and the centre.
		cellWidth = icon.getWidth() / 3;
		cellHeight = icon.getHeight() / 3;
		// If the interior left after the top and bottom tile rows is non-zero but smaller than one
		// tile, height grows to three tiles; with 8 px tiles, a height of 20 becomes 24.
		int remainder = (this.height-2*this.cellHeight)%this.cellHeight;
		int rows = (this.height-2*this.cellHeight)/this.cellHeight;
		if (rows == 0 && remainder != 0) {
			this.height = this.cellHeight*3;
		}
		font = BaseMidlet.loadFont("menuFont");
		lineHeight = font.lineHeight;
		layout();
	}

	/**
	 * Create modal dialog.
	 *
	 * @param action    state to go to
	 * @param subtitle    caption
	 * @param width        outer width
	 * @param height    outer height
	 * @param propertyFileName name of the file holding the text, or the text itself
	 * @param useStream   whether to read the lines from the named file
	 * @param type        0="OK", 1="YES/NO"
	 */
	public MessageDialog(String action, String subtitle, int width, int height, String propertyFileName, boolean useStream, int type) {
		// Text is added only after the delegated constructor has run layout(); addItems runs
		// layout() again once the lines exist.
		this(action, subtitle, width, height, type);
		String[] item;
		if (useStream) {
			final PropertyFile pf = new PropertyFile();
			pf.loadFromFile(propertyFileName);
			item = pf.getLines();
		} else {
			item = new String[]{propertyFileName};
		}
		setItems(item);
	}

	public final void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
		layout();
	}

	private void layout() {
		if (autoSize) {
			// With auto size on, the height is text lines times line height plus the two border
			// rows, capped at the screen height.
			int h = textLines.size() * lineHeight + cellHeight * 2;
			if (h > BaseMidlet.getScreenHeight()) {
				h = BaseMidlet.getScreenHeight();
			}
			this.height = h;
		}
		this.left = BaseMidlet.getScreenWidth() / 2 - this.width / 2;
		this.top = BaseMidlet.getScreenHeight() / 2 - this.height / 2;
		// rowCount is the number of full middle tiles per side column, and is forced to 1 when any
		// interior space exists.
		rowCount = (height-2*cellHeight)/cellHeight;
		if (rowCount == 0 && height > cellHeight * 2) {
			rowCount = 1;
		}
		// visibleRows never exceeds the line count, so visibleRows < textLines.size() means the
		// text overflows.
		visibleRows = (height-2*cellHeight)/lineHeight;
		if (visibleRows > textLines.size()) {
			visibleRows = textLines.size();
		}
	}

	public void update() {
		BaseMidlet.setupButtons(this);
		// The counter is built from the button count (1 + type) and the number of scroll offsets;
		// for example, 10 lines with 4 visible give 7 offsets (0..6).
		cursor = new CyclicCounter(1+this.type, textLines.size()-visibleRows+1, false);
	}

	public void dispatchAction() {
		BaseMidlet.setupButtons(null);
		String next = action;
		// result 0 picks okAction and 1 picks noAction; when that action is null, the
		// constructor's action is used.
		if (result == 0 && okAction != null) {
			next = okAction;
		} else if (result == 1 && noAction != null) {
			next = noAction;
		}
		BaseMidlet.scheduleTransition(next);
	}

	/**
	 * Handle default action.
	 */
	public final void select() {
		result = cursor.index;
		dispatchAction();
	}

	public final void leftSoftPressed() {
		cursor.index = 0;
		select();
	}

	public final void rightSoftPressed() {
		if (type==1) {
			cursor.index = 1;
			select();
		}
	}

	/**
	 * Set content text.
	 *
	 * @param list    lines
	 */
	public final void setItems(String[] list) {
		textX = left + cellWidth;
		textLines.removeAllElements();
		// The first pass wraps to width minus both border tiles; the second pass takes one more
		// tile off for the scrollbar.
		addItems(list, left+ this.width -cellWidth -textX);
		if (visibleRows < textLines.size()) {
			textLines.removeAllElements();
			addItems(list, left+ this.width -cellWidth-cellWidth- textX);
		}
	}

	private void addItems(String[] list, int maxWidth) {
		if (list != null) {
			for (int i=0;i<list.length;i++) {
				String line = list[i];
				// Lines starting with "###" are pictures; for example, a 30 px picture with 10 px
				// lines reserves the marker plus 4 blank lines.
				if (line==null||!line.startsWith("###")) {
					BaseMidlet.wrapText(font, line, maxWidth, textLines);
				} else {
					// picture line: reserve empty lines for its height
					final int h = BaseMidlet.getPictureHeight(line);
					final int num = h / lineHeight + 1;
					textLines.addElement(line);
					for (int j=0; j<num; j++) {
						textLines.addElement("");
					}
				}
			}
		}
		layout();
	}

	private void drawTile(Graphics g, int x, int y, int index) {
		// The tile index maps to column index % 3 and row index / 3; rows use bases 0 and 6, and
		// columns use 3 and 5.
		BaseMidlet.drawSprite(g, icon, x, y,index % 3, index / 3, cellWidth, cellHeight);
	}

	private void drawColumn(Graphics g, int base, int left) {
		int top = this.top + cellHeight;
		int i;
		for (i = 0; i < rowCount; i++) {
			drawTile(g, left, top + i * cellHeight, base);
		}
		if (rowCount > 0) {
			// One extra tile is placed flush with the bottom border, so an interior that is not a
			// multiple of the tile height is still covered.
			drawTile(g, left, this.top + height - cellHeight * 2, base);
		}
	}

	private void drawRow(Graphics g, int base, int top) {
		drawTile(g, left, top, base);
		int left = this.left + cellWidth;
		int textIndex = (width-2*cellWidth)/cellWidth;
		int i;
		for (i = 0; i < textIndex; i++) {
			drawTile(g, left + i * cellWidth, top, base + 1);
		}
		// An extra middle tile is placed flush with the right corner to cover any remainder of the
		// width.
		drawTile(g, this.left + width - cellWidth-cellWidth, top, base + 1);
		drawTile(g, this.left + width - cellWidth, top, base + 2);
	}

	public final void moveUp() {
		cursor.previousSub();
	}

	public final void moveDown() {
		cursor.nextSub();
	}

	public final void moveLeft() {
		cursor.previous();
		result = cursor.index;
	}

	public final void moveRight() {
		cursor.next();
		result = cursor.index;
	}

	public void paint(Graphics g) {
		if (animate) BaseMidlet.fillBackground(g,0,0,0);
		alpha += alphaStep;
		if (alpha > 255) {
			alpha = 255;
			alphaStep = -alphaStep;
		} else
		if (alpha < minAlpha) {
			alpha = minAlpha;
			alphaStep = -alphaStep;
		}
		paintContent(g,true);
	}

	public final void clearBackground(Graphics g) {
		g.setColor(0x00);
		g.fillRect(left, top, this.width, this.height);
	}
	
	public final void paintContent(Graphics g, boolean rectangle) {

		if (rectangle) {
        	clearBackground(g);
		}
		
		drawRow(g, 0, top);
		drawRow(g, 6, top + height - cellHeight);
		drawColumn(g, 3, left);
		drawColumn(g, 5, left + this.width - cellWidth);
		
		// y is the bottom baseline of the first line, because lines are drawn with BOTTOM
		// anchoring.
		int y = top + cellHeight + lineHeight;

		// A single line is drawn centred on the screen instead of in the scrolling area.
		if (textLines.size()!=1) {
		for(int i=0;i<textLines.size();i++) {
			String line = (String)textLines.elementAt(i);
			final int ty = y + (i-cursor.subIndex)*lineHeight;
			// Picture marker lines in or above the window are not drawn as text.
			if (i < cursor.subIndex + visibleRows && line.startsWith("###")) {
				continue;
			}
			if (i>=cursor.subIndex&&i<cursor.subIndex+visibleRows) {
				font.drawString(g, line, textX, ty,Graphics.LEFT | Graphics.BOTTOM);
			}
		}
		} else {
			String line = (String)textLines.elementAt(0);
			font.drawString(g, line, BaseMidlet.getScreenWidth()/2, BaseMidlet.getScreenHeight()/2,Graphics.HCENTER | Graphics.VCENTER);
		}

		if (visibleRows < textLines.size()) {
			int x = (left + this.width - cellWidth - 4);
			int ys = (top + this.cellHeight - 4);
			int width = 4, x2=x+2;
			int h = this.height - cellHeight * 2 + 8;
			// For example, a 48 px track, 12 lines, 4 visible lines and subIndex 3 give a thumb
			// starting 12 px down and about 16 px long, minus 4 px padding.
			int sc = (cursor.subIndex) * h / textLines.size(); // scroll position
			// On narrow screens the track collapses to a zero-width outline and the thumb moves
			// onto it.
			if (BaseMidlet.getScreenWidth()<=128) {
				x2 = x+4;x =x2;
				width=0;
			}
			g.setColor(0x00ff00);
			g.drawRoundRect(x, ys, width, h, 5, 5);
			g.setColor(0xffffff);
			g.drawLine(x2,ys+sc+2,  x2, ys+sc+visibleRows*h/textLines.size()-2);
		}
        g.setColor(0xFFFFFF);
        final int y2 = top + height - 5;
		font.drawString(g, subtitle, left + this.width / 2, top + 4, Graphics.HCENTER | Graphics.TOP);
		// mark selected item
		if (type == 0) {
			font.drawString(g, okLabel, left + cellWidth, top + height - 3,Graphics.LEFT | Graphics.BOTTOM);
			g.drawLine(left+ cellWidth,y2, left + cellWidth + font.getTextWidth(okLabel), y2);
		} else if (type == 1) {
			font.drawString(g, okLabel, left + cellWidth, top + height - 3,Graphics.LEFT | Graphics.BOTTOM);
			font.drawString(g, noLabel, left+ width-cellWidth, top + height - 3,Graphics.RIGHT | Graphics.BOTTOM);

			int x = left+ cellWidth;
			int w = font.getTextWidth(okLabel);
			// Only the selected label is underlined, and the underline spans that label's width.
			if (cursor.index == 1) {
				w = font.getTextWidth(noLabel);
				x = left+ width-cellWidth-w;
			}
			g.drawLine(x,y2, x+ w, y2);
		}
		// The superclass paints last, on top of the dialog.
		super.paint(g);
	}

	public final void pointerMoved(int y) {
		int dy = lastPointerY - y;
		boolean up = dy > 0;
		if (dy < 0) {
			dy = -dy;
		}
		// Moves shorter than half a line are ignored, and lastPointerY is not updated for them, so
		// a slow drag adds up until one step fires.
		if (dy < font.lineHeight/2) return;
		if (up) {
	        moveUp();
		} else {
	        moveDown();
		}
		this.lastPointerY = y;
	}

	public final void pointerPressed(int x, int y) {
		this.lastPointerY = y;
		// The hit box starts at the bottom tile row and is twice the label width and two tiles
		// high, larger than the drawn label.
		if (type == 0 && BaseMidlet.pointInRect(left + cellWidth, top + height - cellHeight, font.getTextWidth(okLabel) * 2, cellHeight * 2, x, y)) {
			select();
		} else if (type == 1) {
			if (BaseMidlet.pointInRect(left + cellWidth, top + height - cellHeight, font.getTextWidth(okLabel) * 2, cellHeight * 2, x, y)) {
				cursor.index = 0;
				select();
				result = cursor.index;
			} else {
				int tempOffset = font.getTextWidth(noLabel);
				if (BaseMidlet.pointInRect(left + width - cellWidth-tempOffset, top + height - cellHeight, tempOffset * 2, cellHeight * 2, x, y)) {
					cursor.index = 1;
					select();
					result = cursor.index;
				}
			}
		}
	}
}
