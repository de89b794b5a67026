// Stand-in for the photo picker library's PickConfig (not served by Maven Central).
package me.crosswall.photo.pick;

public class PickConfig {
	public static final int MODE_SINGLE_PICK = 1;
	public static final int MODE_MULTIP_PICK = 2;
}
