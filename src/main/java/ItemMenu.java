/*
 * Builds a scrollable menu screen on top of MenuScreen. Items are stacked in rows of fixed height
 * below topMargin. When update finds more items than fit above bottomY, only visibleRows of them
 * are shown, and moveUp and moveDown slide that window after the base class has changed the
 * selection. Layout values, fonts, the background and the title-scroll timing are static and
 * shared by every instance, so the setters must run before items are added. Each paint also
 * advances a timed horizontal title scroll and prints the selected item's wrapped lines centred on
 * bottomY.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemMenu extends MenuScreen {

   /**
    * Created by the first constructor call and posted on the main queue to repeat every 500 ms;
    * being static, this one task serves every ItemMenu created afterwards.
    */
   public static GameTask blinker = null;
   public static int rowStep=0;
   public static int topMargin;
   public static int bottomY;
   public static int titleY;
   public static Image background;
   public static int imageWidth;
   /**
    * Set by setBackground to a third of the image height; added to rowStep, it gives the row pitch
    * used for each item's y position and for the visible-row capacity.
    */
   public static int imageRowHeight;

   // holds the value to decide whether to scroll the items or not
   private boolean scrollEnabled = false;

    // visible items on this menu
    private int visibleRows =0;

    // stops the audio when the menu opens
    private static boolean stopsAudio = true;

    // menu background image
    public static Image menuBackground = null;

    // font for the description lines of the selected item
    public static BitmapFont font;

    // subtitle font
    public static BitmapFont subtitleFont;

    private String titleText;

    // a counter used by tickscroll
    private int tickCount = 0;

    // how many pixels to scroll the subtitle
    private int scrollOffset = 0;
    /**
     * Time at which the current title-scroll pass began; tickScroll derives the text position from
     * the milliseconds elapsed since then.
     */
    private static long pauseStart = 0;
    /**
     * Static like pauseStart, so the scroll phase is shared by all ItemMenu instances rather than
     * kept per screen.
     */
    private static boolean bounceActive = false;
    /**
     * Returned when the selected item has no wrapped lines, so the loop in paint draws nothing
     * instead of having to handle null.
     */
    public static final String[] emptyLines = new String[0];

    public static void setTopMargin(int topMargin_) {
        topMargin = topMargin_;
    }

    public static void setRowStep(int rowStep_) {
        rowStep = rowStep_;
    }

    public static void setStopsAudio(boolean stopsAudio_) {
        stopsAudio = stopsAudio_;
    }

    public static void setTitleY(int titleY_) {
        titleY = titleY_;
    }

    public static void setBottomY(int bottomy_) {
        bottomY = bottomy_;
    }

    public final ScreenMenuItem addTextItem(String state, String title, String text, Displayable screen) {
        ScreenMenuItem i = new ScreenMenuItem(state, title, text, screen);
        addItem(i);
        return i;
    }

    public final ArrowItem addLabelItem(String state, String title, String text) {
        ArrowItem i = new ArrowItem(state, title, text);
        addItem(i);
        return i;
    }



    public final ExitMenuItem addButtonItem(String state, String title, String url, String text) {
        ExitMenuItem i = new ExitMenuItem(state, title, url, text);
        addItem(i);
        return i;
    }

    public final OptionMenuItem addChoiceItem(String state, String title, String text, String[] choices, boolean vibrate) {
        OptionMenuItem o = new OptionMenuItem(state, title, text, choices, vibrate);
        addItem(o);
        return o;
    }

    public final void addItem(Widget lk) {
        // items.size() before the add is the new item's index, so with topMargin 40, rowStep 4 and
        // imageRowHeight 36 the third item gets y = 40 + 40 * 2 = 120.
        lk.y = topMargin + (rowStep + imageRowHeight) * items.size();
        super.addItem(lk);
    }

    public static void setBackground(Image img) {
             
        background = img;
        imageWidth = background.getWidth();
        // A 120-pixel-high image gives rows of 40 pixels; setBackground must be called before
        // items are added, or they are placed with a row height of 0.
        imageRowHeight = background.getHeight() / 3;
    }

    public ItemMenu(String action, String subtitle, int width, int height) {
       super(action,subtitle,width,height);
       // The null check keeps repeated menu construction from posting more than one repeating
       // task.
       if (blinker == null) {
         blinker = new GameTask(4);
         BaseMidlet.getMainQueue().postRepeating(500L, blinker);
       }
    }

    public static void setFont(BitmapFont b) {
        font = b;
    }


    public static void setSubtitleFont(BitmapFont b) {
        subtitleFont = b;
    }

    public final void update() {
                
        BaseMidlet.loadBigImage("/menuBG.png");
        menuBackground = BaseMidlet.getBuffer();

        // Selection is reset to the first item, which matches the scroll window below that starts
        // at index 0.
        selectItem(0);

        if (stopsAudio) {
            BaseMidlet.stopAudio();
        }

        super.update();

        // The band below bottomY is counted twice, once for the bottom and once for the top. With
        // screen height 320, bottomY 280 and topMargin 40 this gives 320 - 80 - 40 = 200, and with
        // a 40-pixel row pitch that is 5 rows.
        int spaceLeft = (BaseMidlet.getScreenHeight() - (BaseMidlet.getScreenHeight() - bottomY) * 2 - topMargin);
        if (spaceLeft < 0) {
            // When the doubled bottom band leaves negative space, only the area between topMargin
            // and bottomY is used.
            spaceLeft = bottomY - topMargin;
        }

        // if more items are present.. then enable menu scroll
        int capacity = spaceLeft / (rowStep + imageRowHeight);

        MenuList localItems = items;
        if (capacity < localItems.size()) {

            // enable the scrolling
            scrollEnabled = true;

            visibleRows = capacity;


            // put visible states for all items
            for (int i = 0; i < localItems.size(); i++) {
                Widget lk = localItems.get(i);
                // Only the first capacity items start visible, matching the selection set to 0
                // above.
                lk.visible = (i < capacity);
            }

            // adjust their y positions
            layoutRows();

        } else {

            // no need of scrolling , when all items are visible
            visibleRows = localItems.size();

        }

    }

    /*
     stacks the visible items one row after another
     */
    private void layoutRows() {

        // set the y position for all the visible labels
        int rowIndex = 0;
        MenuList localItems = items;
        for (int i = 0; i < localItems.size(); i++) {

            Widget lk = localItems.get(i);
            // Hidden items keep their old y and are skipped, so the visible ones are packed from
            // topMargin without gaps.
            if (lk.visible) {

                // set y position for the visible items
                lk.y = topMargin + (rowStep + imageRowHeight) * (rowIndex++);
            }
        }
    }

    /**
     * scrolls the items, only when necessary
     */
    public final void moveUp() {

        super.moveUp();
        if (scrollEnabled) {

            MenuList localItems = items;
            Widget lk = localItems.getSelected();

            // Moving up from the first item wraps to the last, so the window jumps to the final
            // visibleRows items; with 8 items and 5 rows, indices 3 to 7 are shown.
            if (localItems.selectedIndex == localItems.size() - 1) {

                for (int i = 0; i < localItems.size(); i++) {
                    localItems.get(i).visible = (localItems.size() - i <= visibleRows);
                }

            } else if (!lk.visible) {

                for (int i = 0; i < localItems.size(); i++) {
                    localItems.get(i).visible = false;
                }

                // The window is rebuilt starting at the newly selected item, which becomes the top
                // row.
                for (int i = localItems.selectedIndex; i < localItems.selectedIndex + visibleRows; i++) {
                    localItems.get(i).visible = true;
                }

            }

            // arrange the visible labels
            layoutRows();

        }
    }

    /**
     * scrolls the items, only when necessary
     */
    public final void moveDown() {

        super.moveDown();

        if (scrollEnabled) {
            MenuList localItems = items;
            Widget lk = localItems.getSelected();

            // Moving down from the last item wraps to index 0, so the window returns to the first
            // visibleRows items.
            if (localItems.selectedIndex == 0) {

                for (int i = 0; i < localItems.size(); i++) {
                    localItems.get(i).visible = (i < visibleRows);
                }

            } else if (!lk.visible) {

                for (int i = 0; i < localItems.size(); i++) {
                    localItems.get(i).visible = false;
                }

                // The window ends at the selected item and extends visibleRows - 1 items above it,
                // so the selection becomes the bottom row.
                for (int i = localItems.selectedIndex; i > localItems.selectedIndex - visibleRows; i--) {
                    localItems.get(i).visible = (true);
                }


            }

            // arrange the visible labels
            layoutRows();

        }


    }

    /**
     * Advances the scrolling text; called on every paint.
     */
    private void tickScroll() {

        if (bounceActive) {
            // The text moves left one pixel every 25 ms. With screen width 240 and scrollOffset 0,
            // tickCount is 160 after 2000 ms, and the pass ends after about 6000 ms, when the
            // value drops below 0.
            tickCount = BaseMidlet.getScreenWidth() + scrollOffset - (int) (System.currentTimeMillis() - pauseStart)/25;
            if (tickCount < 0) {
                bounceActive = false;
                tickCount = 0;
            }
        } else {

            tickCount++;

            // After 20 idle paints a new pass starts, and its starting position is the right edge
            // plus scrollOffset.
            if (tickCount == 20) {
                bounceActive = true;
                tickCount = BaseMidlet.getScreenWidth() + scrollOffset ;
                pauseStart = System.currentTimeMillis();
            }
        }
    }

    public final void paint(Graphics g) {
               
        tickScroll();

        BaseMidlet.fillBackground(g,0,0,0);
        // What is drawn is the midlet buffer loaded by update; menuBackground only serves as the
        // sign that this loading has happened.
        if(menuBackground != null)
            g.drawImage(BaseMidlet.getBuffer(), 0, 0, 0);
        
        super.paint(g);


        // The scrolling title is drawn at x = tickCount - scrollOffset - 20, so a pass starts 20
        // pixels inside the right edge and then moves left.
        int centerX = BaseMidlet.getScreenWidth() / 2;

        // draw the scrolling text while active, else the subtitle
        if (titleText != null && bounceActive)
            subtitleFont.drawString(g, titleText, tickCount - scrollOffset - 20, titleY, Graphics.VCENTER | Graphics.LEFT);
        else
            subtitleFont.drawString(g, subtitle, centerX, titleY, Graphics.HCENTER | Graphics.VCENTER);


        String[] text = currentItemLines();

        // The lines are centred on bottomY. With lineHeight 12, three lines give ypos 12 and are
        // drawn at bottomY - 12, bottomY and bottomY + 12; two lines give ypos 6 and are drawn at
        // bottomY - 6 and bottomY + 6.
        int ypos = font.lineHeight * (text.length / 2);

        if (text.length % 2 == 0) 
            ypos -= font.lineHeight / 2;


        for (int i = 0; i < text.length; i++) {
            font.drawString(g, text[i], centerX, bottomY - ypos + i * font.lineHeight, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private String[] currentItemLines() {

        Widget item = getSelectedItem();
        // Only wrapped-text items supply description lines.
        if (item instanceof WrappedTextItem) {
            return ((WrappedTextItem)item).lines;
        }

        return emptyLines;
    }

    public final void moveRight() {
        Widget m = getSelectedItem();
        // Unlike the base class, left and right act only on option items and call the widget
        // directly.
        if (m instanceof OptionMenuItem) {
            m.increment();
        }
    }

    public final void moveLeft() {
        Widget m = getSelectedItem();
        if (m instanceof OptionMenuItem) {
            m.decrement();
        }
    }

    public final void pointerPressed(int x,int y){
        // Pointer input goes straight to the list; the scroll window is not adjusted here.
        items.pointerPressed(x, y);
    }

}
