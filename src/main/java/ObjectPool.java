import java.util.Vector;

/**
 * Pool of reusable items made by a factory, shared between threads.
 */
public class ObjectPool {

  /** Items released and ready to be acquired again. */
  private final Vector free = new Vector();

  /** Makes a new item when none is free. */
  private final ItemFactory factory;

  /** Most items kept for reuse. */
  private final int capacity;

  /**
   * Creates an empty pool.
   *
   * @param name the pool name
   * @param capacity the most items kept for reuse
   * @param factory makes new items
   * @param onAcquire not used
   * @param onRelease not used
   */
  public ObjectPool(final String name, final int capacity,
                    final ItemFactory factory, final Object onAcquire,
                    final Object onRelease) {
    this.capacity = capacity;
    this.factory = factory;
  }

  /**
   * @return a free item, or a new one when none is free
   */
  public final synchronized Object acquire() {
    if (free.isEmpty()) {
      return factory.createItem();
    }
    Object item = free.lastElement();
    free.removeElementAt(free.size() - 1);
    return item;
  }

  /**
   * Gives an item back for reuse; <code>null</code> is ignored.
   *
   * @param item the item to release
   */
  public final synchronized void release(final Object item) {
    if (item != null && free.size() < capacity) {
      free.addElement(item);
    }
  }
}
