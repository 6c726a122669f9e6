package com.vmware.vsphere.vcde.diagnostics;

/**
 * Publishing methods for unit of measurement for a given diagnostic metric.  The enum is used as a common suffix for metrics of common
 * types, as well as to know how to normalize values for graphing, or charts.  The value by itself is arbitrary, with proper naming, but ideally
 * labels can get constructed such that the unit of measurement is obvious, and that values can be normalized. 
 */
public enum Unit {
	/** 
	 * default counter value - no indication of the unit of measure, but if we get 3 of these, then we have 
	 * three of something.  This is different than the "COUNT" which would indicate a total of related object
	 * values.
	 */
	COUNTER,
	/** 
	 * used to represent the sum total of objects.
	 */
	COUNT,
	/** unit of measurement - milliseconds */
	MILLISECONDS,
	/** unit of measurement - seconds */
	SECONDS,
	/** unit of measurement - bytes */
	BYTES,
	/** unit of measurement - kilobytes aka kibibytes (2^10) */
	KILOBYTES,
	/** unit of measurement - megabytes aka mebibytes (2^20) */
	MEGABYTES,
	/** unit of measurement - gigabytes aka gibibytes (2^30) */
	GIGABYTES,
	/** unit of measure - bits */
	BITS,
	/** unit of measure - kilobits */
	KILOBITS,
	/** unit of measure - megabits */
	MEGABITS,
	/** unit of measure - gigabits */
	GIGABITS,
	/** a boolean value that should display with its explicit value */
	BOOLEAN,
}
