package utils;

/**
 * The event days, as epoch milliseconds (midnight UTC) in ascending order. On each of them, for
 * its first 24 hours, an unsteered scan in normal mode lands right.
 */
public class ReleaseSchedule {
	
	/**
	 * Not final, so it can be replaced at run time, as the tests do. The entries must stay
	 * ascending.
	 */
	public static long[] dates = {
			1802563200000L, // 2027-02-14
			1834099200000L, // 2028-02-14
			1865721600000L, // 2029-02-14
			1897257600000L, // 2030-02-14
	};
}
