/**
 * FIFO queue of objects.
 */
public final class ObjectQueue {
  /** Size of the queue. */
  public int size;
  
  /** Anchor. */
  private final Object[] anchor;
  
  /** Entry in the head of the queue. */
  private Object[] head;
  
  /** Entry in the tail of the queue. */
  private Object[] tail;
  
  
  /**
   * Queue with head and tail initialized at anchor.
   */
  public ObjectQueue() {
    size = 0;
    // The anchor is a sentinel node of the form [element, next] whose next points to itself. head
    // == anchor means the queue is empty.
    anchor = new Object[2];
    head = anchor;
    tail = anchor;
    anchor[0] = null;
    anchor[1] = anchor;
  }
  
  /**
   * Adds the element at the end of the queue.
   * @param element - new object for adding in the queue.
   */
  public void add(final Object element) {
    Object[] newEntry = new Object[]{element, anchor};

    // On an empty queue, tail may still point at a removed entry, so the new entry becomes the
    // head instead of being linked from there.
    if (head == anchor) {
        head = newEntry;
    } else {
        tail[1] = newEntry;
    }
    tail = newEntry;
    ++size;
  }

  /**
   * Removes from the queue.
   * @return the element first added in the queue, or <code>null</code> if empty.
   */
  public Object remove() {
    if (head == anchor) {
        return null;
    }
    Object toReturn = head[0];
    // The last entry's next is always the anchor, so removing it brings head back to empty.
    head = (Object[]) head[1];
    --size;    
    return toReturn;
  }

  /**
   * @return <code>true</code> if the queue is empty.
   */
  public boolean isEmpty() {
    return head == anchor;
  }
}
