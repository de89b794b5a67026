// Stand-in for the android.support library's Pair (not served by Maven Central).
package android.support.v4.util;

/**
 * There is no equals or hashCode here, unlike the library's Pair, which compares first and second.
 */
public class Pair<F, S> {
	public final F first;
	public final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
