/*
 * Millisecond wall-clock access and the difference in seconds between two timestamps.
 */
package com.lc.ibps.base.framework.id;

/**
 * 系统时钟
 */
public class SystemClock {
	public static long now() {
		return System.currentTimeMillis();
	}

	/**
	 * 两个毫秒时间戳相差的秒数
	 */
	public static double diff(long now, long then) {
		// Dividing by 1000.0 keeps fractions: now 5000 and then 2500 give 2.5.
		return (now - then) / 1000.0;
	}
}
