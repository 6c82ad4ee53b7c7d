/*
 * Base menu that owns a MenuList and forwards navigation keys, selection, pointer presses and
 * painting to it, so subclasses such as ItemMenu only add layout and scrolling around that list.
 * The constructor stores the action, subtitle and size given to it as public fields and creates an
 * empty list.
 */
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends Screen {

    public String action;
    public String subtitle;
    public int width;
    public int height;
    private int centerX;
    private int centerY;
    // the items 
    public MenuList items;

    public MenuScreen(String action, String subtitle, int width, int height) {

        items = new MenuList();

        this.action = action;
        this.subtitle = subtitle;
        this.width = width;
        this.height = height;
        this.centerX = BaseMidlet.getScreenWidth() / 2;
        this.centerY = BaseMidlet.getScreenHeight() / 2;

    }

    public final void clearItems() {
        items.clear();
    }

    public final Widget getSelectedItem() {
       return items.getSelected();
    }

    public final void selectItem(int index) {
        items.setSelectedIndex(index);
    }

    public void addItem(Widget lk) {
        items.add(lk);
    }

 
    public void moveUp() {
        items.selectPrevious();
    }

    public void moveDown() {

        items.selectNext();
    }

    public void select() {
        items.activateSelected();
    }

    public void moveLeft() {
      // Left and right change the selected item through the list rather than moving the selection.
      items.decrementSelected();
    }

    public void moveRight() {
        items.incrementSelected();
    }

    public void update() {
        // Registers this screen with the midlet's button handling each time the screen is brought
        // up.
        BaseMidlet.setupButtons(this);
    }

    public void paint(Graphics g) {
       items.paintItems(g);
    }

    public final void onEnter() {
    }

    public void pointerPressed(int x,int y){
        items.pointerPressed(x, y);
    }
}
