/*
 * Integer base-2 logarithm, rounded down.
 */
package app.audio.codec;

public final class IntMath {

	public static int log2(int v) {
		int l = 0;
		// Counts right shifts until v reaches zero: 8 gives 3, 10 gives 3, and 1 or 0 give 0.
		while ((v >>= 1) != 0) {
			l ++;
		}
		return l;
	}

}
