/**
 * Timestamped value.
 */
public final class Timestamped {
	/**
	 * Time when the value below was set.
	 */
	public long time;
	/**
	 * Stored value.
	 */
	public Object value;

	/**
	 * Set time and value.
	 *
	 * @param t    time
	 * @param v    value
	 */
	public final void set(long t, Object v) {
		// Both fields are overwritten together; nothing checks that t is later than the stored
		// time.
		time = t;
		value = v;
	}
}
