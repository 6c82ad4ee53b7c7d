import javax.microedition.lcdui.Graphics;

/**
 * Wrapped text menu item that has two arrows to the right.
 */
public class ArrowItem extends WrappedTextItem {

  /**
   * Creates the item.
   * @param newState the state to start
   * @param newTitle the title to be used
   * @param newText the text to be wrapped and shown
   */
  public ArrowItem(final String newState,
          final String newTitle,
          final String newText) {
    super(newState, newTitle, newText);
  }

  /**
   * Renders the menu item with two arrows to the right.
   * @param g the graphics context
   */
  public final void render(final Graphics g) {
    super.render(g);

    // Drawn after the base render, so the arrows sit over the sprite. paintText right-aligns them
    // at the sprite's right edge.
    paintText(g, ">>");
  }
}
