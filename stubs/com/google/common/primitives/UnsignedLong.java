// A plain stand-in for Guava's UnsignedLong that lets google-http-client 1.13 run on the host:
// the Guava that Robolectric needs no longer has asUnsigned(long), which that client's Data class
// calls when it loads. It holds only the members that client calls.
package com.google.common.primitives;

import java.math.BigInteger;

public final class UnsignedLong extends Number {
	private final long bits;

	private UnsignedLong(long bits) {
		this.bits = bits;
	}

	public static UnsignedLong asUnsigned(long bits) {
		return new UnsignedLong(bits);
	}

	public static UnsignedLong valueOf(BigInteger value) {
		if (value.signum() < 0 || value.bitLength() > 64) {
			throw new IllegalArgumentException("out of range: " + value);
		}
		return new UnsignedLong(value.longValue());
	}

	public static UnsignedLong valueOf(String text) {
		// Out-of-range text throws IllegalArgumentException here; Guava throws
		// NumberFormatException.
		return valueOf(new BigInteger(text));
	}

	public BigInteger bigIntegerValue() {
		BigInteger value = BigInteger.valueOf(bits & Long.MAX_VALUE);
		return bits < 0 ? value.setBit(63) : value;
	}

	public int intValue() {
		return (int) bits;
	}

	public long longValue() {
		return bits;
	}

	public float floatValue() {
		return bigIntegerValue().floatValue();
	}

	public double doubleValue() {
		return bigIntegerValue().doubleValue();
	}

	public boolean equals(Object other) {
		return other instanceof UnsignedLong && ((UnsignedLong) other).bits == bits;
	}

	public int hashCode() {
		return Long.hashCode(bits);
	}

	public String toString() {
		return Long.toUnsignedString(bits);
	}
}
