/**
 * Holds an index and a sub index in fixed ranges. When a value leaves its
 * range, it wraps around if cyclic, else it is clamped.
 */
public final class CyclicCounter {
    
    /**
     * The given max.
     */
    private int lastIndex;
    
    /**
     * The given max.
     */
    private int lastSubIndex;
    
    /**
     * Indicates if the index is cyclic || not. 
     */
    private boolean cyclic = true;
    
    /**
     * The current index value.
     */
    public int index;
    
    /**
     * The current subIndex value.
     */
    public int subIndex;
    
    /**
     * Default constructor.
     * - When cyclic is not given it will take true value by default.
     * @param newRowsCount the index count
     * @param newColsCount the subindex count
     */
    public CyclicCounter (final int newRowsCount, 
            final int newColsCount) {
        this(newRowsCount, newColsCount, true);
    }

    /**
     * Initializes the state.
     * @param newRowsCount deduce the new rows number
     * @param newColsCount deduce the new columns number
     * @param newCyclic the new type, cyclic || not.
     */
    public CyclicCounter (final int newRowsCount, 
            final int newColsCount, final boolean newCyclic) {
        // Counts should be at least 1, otherwise the last index becomes -1.
        lastIndex = newRowsCount - 1;
        lastSubIndex = newColsCount - 1;
        cyclic = newCyclic;
    }
    
     /**
     * Previous index number. 
     */
    public final void previous() {
        // Direct writes to index or subIndex are not range-checked. Only these four methods wrap
        // or clamp.
        index--;
        if (index < 0) {
            // When cyclic, going below 0 wraps to the last index. Otherwise the index stays at 0.
            index = cyclic ? lastIndex : 0;
        }
    }

    /**
     * Next index number.
     */
    public final void next() {
        index += 1;
        if (index > lastIndex) {
            // Example with 3 rows: cyclic, 2 goes to 0; non-cyclic, 2 stays 2.
            index = cyclic ? 0 : lastIndex;
        }
    }

    /**
     * Previous subindex number.
     */
    public final void previousSub() {
        subIndex -= 1;
        if (subIndex < 0) {
            subIndex = cyclic ? lastSubIndex : 0;
        }
    }

    /**
     * Next subindex number.
     */
    public final void nextSub() {
        subIndex += 1;
        if (subIndex > lastSubIndex) {
            subIndex = cyclic ? 0 : lastSubIndex;
        }
    }
}
