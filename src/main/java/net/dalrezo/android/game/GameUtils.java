/*
 * Static helpers for bitmap decoding options, clamping, URL encoding, CRC32, hex conversion,
 * reading streams, wiring click-to-finish buttons and showing dialogs. The one decodeOptions
 * object is shared by every caller, so a change to it affects all later decodes.
 */
package net.dalrezo.android.game;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.zip.CRC32;

public class GameUtils {
	
	private static Random random = new Random();
	
	/**
	 * ビットマップのデコードオプション。inScaled を無効にしてある。
	 */
	private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	/**
	 * The shared instance is returned, not a copy.
	 */
	public static BitmapFactory.Options getDecodeOptions() {
		return GameUtils.decodeOptions;
	}
	
	static {
		try {
			GameUtils.decodeOptions.inScaled = false;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: clampInt(15, 0, 10) returns 10, and clampInt(-3, 0, 10) returns 0.
	 */
	public static int clampInt(int value, int min, int max) {
		if (value < min) {
			return min;
		} else if (value > max) {
			return max;
		}
		return value;
	}
	public static float clampFloat(float value, float min, float max) {
		if (value < min) {
			return min;
		} else if (value > max) {
			return max;
		}
		return value;
	}
	
	public static String urlEncode(String source) {
		String encoded;
		try {
			encoded = URLEncoder.encode(source, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// This falls back to the platform-default overload only if UTF-8 is reported as
			// unsupported.
			encoded = URLEncoder.encode(source);
		}
		return encoded;
	}
	
	public static long crc32OfString(String text) {
		CRC32 crc = new CRC32();
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// -1 lies outside the CRC32 range of 0 to 2^32-1, so callers can tell it apart from a
			// real checksum.
			return -1;
		}
		crc.update(bytes);
		return crc.getValue();
	}
	
	public static long crc32OfBytes(byte[] bytes) {
		CRC32 crc = new CRC32();
		crc.update(bytes);
		return crc.getValue();
	}
	
	public static void setClickFinish(final Activity target, int id, final int result)
	{
		View view = target.findViewById(id);
		// If the id is not in the activity's current layout, the call quietly does nothing.
		if (view != null) {
			setClickFinishOnView(target, view, result);
		}
	}
	public static void setClickFinishOnView(final Activity target, View view, final int result) {
		view.setOnClickListener(new FinishClickListener(target, result));
	}
	
	public static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		int len;
		// Reads in 256-byte chunks until read returns -1, then closes the stream and returns
		// everything read.
		while ((len = is.read(buffer)) >= 0) {
			baos.write(buffer, 0, len);
		}
		is.close();
		return baos.toByteArray();
	}
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The mask strips the sign bits that the arithmetic shift copies in, so byte -1 (0xff)
			// gives "ff" rather than an out-of-range index.
			sb.append( "0123456789abcdef".charAt((b >> 4) & 0xf) );
			sb.append( "0123456789abcdef".charAt( b & 0xf) );
			
		}
		return sb.toString();
	}
	private static int hexDigitValue(char c) {
		int v;
		if ((c >= '0') && (c <= '9')) {
			v = c - '0';
		} else if ((c >= 'a') && (c <= 'f')) {
			v = 10 + c - 'a';
		} else if ((c >= 'A') && (c <= 'F')) {
			v = 10 + c - 'A';
		} else {
			throw new NumberFormatException();
		}
		return v;
	}
	public static byte[] fromHex(String str) {
		int n = str.length();
		// Each byte needs two digits, so an odd length is rejected.
		if ((n & 1) != 0) {
			// 奇数の場合
			throw new NumberFormatException();
		}
		byte[] bytes = new byte[n >> 1];
		for (int i = 0; i < bytes.length; ++i) {
			// Example: "7F" gives 7*16+15 = 127, and "ff" gives 255, which the cast stores as -1.
			int v = hexDigitValue(str.charAt(i * 2 + 0)) * 16
			+ hexDigitValue(str.charAt(i * 2 + 1));
			bytes[i] = (byte)v;
		}
		return bytes;
	}
	public static void showDialog(Dialog dialog) {
		// The dialog cannot be dismissed by a touch outside it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
