import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Link menu item whose description is wrapped into lines.
 */
public class WrappedTextItem extends LinkMenuItem {

  /** The padding for the text. */
  public int padding = 8;

  /** The wrapped description lines. */
  public String[] lines = ItemMenu.emptyLines;

  /**
   * Wrapped text menu item constructor.
   * @param newState new state
   * @param newTitle new text item title
   * @param newText new text item description
   */
  public WrappedTextItem(final String newState,
          final String newTitle,
          final String newText) {
    super(newState, newTitle, 0, 0,
          ItemMenu.imageWidth, ItemMenu.imageRowHeight);

    // padding already holds 8 here, because field initializers run right after super(). Example:
    // on a 176 px screen the wrap width is 176 - 16 = 160.
    int max = BaseMidlet.getScreenWidth() - (padding * 2);
    Vector textLines = new Vector();
    BaseMidlet.wrapText(ItemMenu.font, newText, max,
                                                     textLines);
    String extra = " - {200 Bonus!";
    // On screens 128 px wide or less, the " - {200 Bonus!" suffix is dropped from the label.
    if (BaseMidlet.getScreenWidth() <= 128) {
      if (newTitle != null
              && newTitle.endsWith(extra)) {

        label = newTitle.substring(0, newTitle.length()
                - extra.length());
      }
    }
    // Screens 160 px high or less keep at most 3 description lines.
    if (BaseMidlet.getScreenHeight() <= 160) {
      trimLines(3, textLines);
    }
    lines = new String[textLines.size()];
    for (int i = 0; i < textLines.size(); i++) {
      lines[i] = (String) textLines.elementAt(i);
    }
  }

  /** 
   * Keeps only the first lines, cutting the last kept one after its final period. 
   */
  private static void trimLines(final int count, final Vector lines) {
    // Example: 5 lines with count 3 keep 3 lines. If the third reads "Foo. Bar" it becomes "Foo.";
    // a line with no period stays whole.
    if (lines.size() > count) {
        lines.setSize(count);
        String iLine = (String) lines.elementAt(count - 1);
        int index = iLine.lastIndexOf('.');
        if (index != -1) {
        iLine = iLine.substring(0, index + 1);
        lines.setElementAt(iLine, count - 1);
        }
    }
  }

  /** 
   *  Renders a menu item. 
   */
  public void render(final Graphics g) {
    // Sprite frame depends on the item and menu state.
    int state;
    // While selected, frames 0 and 1 alternate with the blinker. Frame 2 is used when not
    // selected.
    if (selected) {
      state = ItemMenu.blinker.toggled
               ? 0
               : 1;
    } else {
       state = 2;
    }
    
    int baseline = ItemMenu.imageRowHeight / 2;

    BaseMidlet.drawSprite(g, ItemMenu.background,
                                      padding, y, 0, state,
                                      ItemMenu.imageWidth,
                                      ItemMenu.imageRowHeight);

    ItemMenu.subtitleFont.drawString(g, label, padding + 5,
                                           y + baseline, Graphics.VCENTER | Graphics.LEFT);
  }

  /**
   * Paints the given string to the right on the item.
   * @param g the graphics context
   * @param s the string to be shown
   */
  public final void paintText(final Graphics g,
                               
  final String s) {
    int baseline = ItemMenu.imageRowHeight / 2;
    // Right-aligned at padding + imageWidth, which is the sprite's right edge.
    ItemMenu.subtitleFont.drawString(g, s,
                                            padding + ItemMenu.imageWidth,
                                            y + baseline, Graphics.VCENTER | Graphics.RIGHT);
  }
}
