/**
 * Pool for Timestamped elements.
 */
public final class EntryPool extends ObjectPool {

  /** Default constructor. */
  public EntryPool() {
    // The pool is named "QueueEntryPool", holds 10 entries, and creates them with ItemFactory.
    super("QueueEntryPool",
          10,
          new ItemFactory(),
          null,
          null);
  }

  /**
   * Creates and returns new timestamped node, linked with element.
   *
   * @param time deduce the new time
   * @param element deduce the new element
   *
   * @return the new timestamped node, linked with element
   */
  public Timestamped obtain(final long time, final Object element) {
    Timestamped entry = (Timestamped) acquire();

    // set is called on every acquire, so an entry never keeps the time or element it held before.
    entry.set(time, element);
    return entry;
  }

}
