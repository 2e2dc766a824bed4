/*
 * Appends an int's decimal digits to a StringBuilder.
 */
package net.dalrezo.level.core;

public final class TextUtil {
	private TextUtil() {
	}

	public static void appendInt(StringBuilder builder, int value) {
		builder.append(value);
	}
}
