// A plain stand-in for Guava's UnsignedInteger that lets google-http-client 1.13 run on the host:
// the Guava that Robolectric needs no longer has asUnsigned(int), which that client's Data class
// calls when it loads. It holds only the members that client calls.
package com.google.common.primitives;

public final class UnsignedInteger extends Number {
	private final int bits;

	private UnsignedInteger(int bits) {
		this.bits = bits;
	}

	public static UnsignedInteger asUnsigned(int bits) {
		return new UnsignedInteger(bits);
	}

	public static UnsignedInteger valueOf(long value) {
		if ((value & 0xffffffffL) != value) {
			throw new IllegalArgumentException("out of range: " + value);
		}
		return new UnsignedInteger((int) value);
	}

	public static UnsignedInteger valueOf(String text) {
		// Past 32 bits this throws IllegalArgumentException; Guava throws NumberFormatException.
		return valueOf(Long.parseLong(text));
	}

	public int intValue() {
		return bits;
	}

	public long longValue() {
		return bits & 0xffffffffL;
	}

	public float floatValue() {
		return longValue();
	}

	public double doubleValue() {
		return longValue();
	}

	public boolean equals(Object other) {
		return other instanceof UnsignedInteger && ((UnsignedInteger) other).bits == bits;
	}

	public int hashCode() {
		return bits;
	}

	public String toString() {
		return Long.toString(longValue());
	}
}
