/*
 * Keeps an ordered list of Widgets with one selected index, keeping each widget's selected flag in
 * step with that index. Navigation wraps around and skips disabled widgets, and activate,
 * increment, decrement and pointer presses go to the selected or touched widget.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuList {
  public int selectedIndex = 0;
  private Vector items = new Vector();

  public final void clear() {
    this.items.removeAllElements();
    this.selectedIndex = 0;
  }

  public final void add(Widget widget) {
    this.items.addElement(widget);
    // The first widget added is flagged selected to match selectedIndex 0.
    if (this.items.size() == 1) widget.selected = true; 
  }

  public final int size() {
    return this.items.size();
  }

  public final Widget get(int index) {
    return (Widget) this.items.elementAt(index);
  }

  public final Widget getSelected() {
    if (this.items.size() == 0) return null; 
    return (Widget) this.items.elementAt(this.selectedIndex);
  }

  private int nextIndex(int index) {
    if (index < this.items.size() - 1) return index + 1; 
    return 0;
  }

  private int previousIndex(int index) {
    if (index > 0) return index - 1; 
    return this.items.size() - 1;
  }

  // Skips disabled items, stopping once the search wraps back to the current one.
  public final void selectNext() {
    if (this.items.size() == 0) {
      return;
    }
    int index = this.selectedIndex, next;
    // Example: with three items, 0 selected and 1 disabled, next=1 is skipped and 2 is chosen. If
    // all others are disabled the loop comes back to the current index and reselects it.
    while ((next = nextIndex(index)) != this.selectedIndex && !get(next).enabled)
      index = next; 
    setSelectedIndex(next);
  }

  public final void selectPrevious() {
    if (this.items.size() == 0) {
      return;
    }
    int index = this.selectedIndex, previous;
    while ((previous = previousIndex(index)) != this.selectedIndex && !get(previous).enabled)
      index = previous; 
    setSelectedIndex(previous);
  }

  public final void activateSelected() {
    if (this.items.size() == 0) {
      return;
    }
    ((Widget) this.items.elementAt(this.selectedIndex)).activate();
  }

  public final void decrementSelected() {
    if (this.items.size() == 0) {
      return;
    }
    ((Widget) this.items.elementAt(this.selectedIndex)).decrement();
  }

  public final void incrementSelected() {
    if (this.items.size() == 0) {
      return;
    }
    ((Widget) this.items.elementAt(this.selectedIndex)).increment();
  }

  public final void paintItems(Graphics graphics) {
    for (int i = 0; i < this.items.size(); i++) {
      ((Widget) this.items.elementAt(i)).renderIfVisible(graphics);
    } 
  }

  /**
   * Out-of-range indices wrap: -1 becomes the last item, size becomes 0. The old widget's flag is
   * cleared before the new one is set; on an empty list elementAt throws.
   */
  public final void setSelectedIndex(int index) {
    if (index < 0) {
      index = this.items.size() - 1;
    } else if (index >= this.items.size()) {
      index = 0;
    } 
    ((Widget) this.items.elementAt(this.selectedIndex)).selected = false;
    this.selectedIndex = index;
    ((Widget) this.items.elementAt(this.selectedIndex)).selected = true;
  }

  /**
   * The first widget in list order whose hitTest passes is selected and then activated; a press on
   * no widget does nothing.
   */
  public final void pointerPressed(int x, int y) {
    for (int i = 0; i < this.items.size(); i++) {
      Widget widget = (Widget) this.items.elementAt(i);
      if (widget.hitTest(x, y)) {
        setSelectedIndex(i);
        widget.activate();
        return;
      } 
    } 
  }
}
