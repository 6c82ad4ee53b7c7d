import java.util.Vector;

public final class TimerQueue {

    // shared pool of heap entries
    private static EntryPool entryPool = new EntryPool();

    // this vector holds heap elements
    public Vector heap;

    public TimerQueue() {
        heap = new Vector();
    }

    public final void insert(long time, Object event) {

        int pos = heap.size();

        // obtain an entry object from the pool
        Timestamped entry = entryPool.obtain(time, event);

        // add the entry to the heap
        heap.addElement(entry);

        // min is at index 0
        while (pos > 0) {

            //parent = (pos - 1) div 2
            int j = (pos - 1) >> 1;

            // parent
            Timestamped ne = (Timestamped) heap.elementAt(j);

            // stop once the parent is not later than the new entry
            if (time >= ne.time) {
                break;
            }

            // swap
            heap.setElementAt(entry, j);
            heap.setElementAt(ne, pos);

            pos = j;

        }

    }

    public final Object poll() {

        // obtain the entry with less time stamp
        Timestamped ne = removeMin();

        Object event = null;

        if (ne != null) {
            // take the 'event' of this entry object
            event = ne.value;
        }

        // release the entry
        entryPool.release(ne);
        return event;

    }

    public final int size() {
        return heap.size();
    }

    private Timestamped removeMin() {


        // obtain the entry with least time
        Timestamped last = peek();
        if (last == null) {
            return null;
        }
        
        // get the index of last element,in the heap vector
        int j = heap.size() - 1;

        // obtain the last element
        Timestamped le = (Timestamped) heap.elementAt(j);

        // remove it from heap
        heap.removeElementAt(j);

       // restore the heap when entries remain
       if(heap.size() > 0){

            //  place le to the position of smallest element.
            //  This will prevent the shifting of elements in the heap vector
            heap.setElementAt(le, 0);

            int pos = 0;
            Timestamped ne;

            // shuffle the elements in the heap
            while (2 * pos + 1 < heap.size()) {

                /*
                 the children of pos are at 2*pos + 1 and 2*pos + 2;
                 pick the one with the earlier time
                 */
                int k = (pos << 1) + 1;
                ne = (Timestamped) heap.elementAt(k);

                if (k + 1 < heap.size()) { //  check if k+1 < heap size
                    Timestamped h2 = (Timestamped) heap.elementAt(k + 1);
                    if (h2.time < ne.time) {
                        k++;
                        ne = h2;
                    }
                }

                // stop once the earlier child is later than le
                if (ne.time > le.time) {
                    break;
                }

                // replace le with ne
                heap.setElementAt(le, k);

                // replace ne with <position of where le was>
                heap.setElementAt(ne, pos);


                // update pos with k
                pos = k;
            }
        }
        return last;

    }

   

    public final Timestamped peek() {
        if (heap.size() == 0) {
            return null;
        }
        return (Timestamped) heap.elementAt(0);
    }
}
