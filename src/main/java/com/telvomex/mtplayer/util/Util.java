package com.telvomex.mtplayer.util;

import android.content.Context;
import android.util.TypedValue;

import com.telvomex.mtplayer.MetubeApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 공통 유틸
 */
public class Util {

	private static final String DIGITS_62 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * 재생시간 표시: 65 gives "1:05", 3725 gives "1:02:05"; a negative time shows as "0:00".
	 */
	public static String getTimeString(Context context, long seconds) {
		if (seconds < 0)
			seconds = 0;
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		if (h > 0)
			return String.format("%d:%02d:%02d", h, m, s);
		return String.format("%d:%02d", m, s);
	}

	/**
	 * ISO 8601 duration as YouTube gives it to seconds: "PT1H2M3S" gives 3723, "P1DT1S" 86401.
	 * Before the "T" an M counts months, which YouTube does not use, so it is skipped.
	 */
	public static long parseYTDuration(char[] duration) {
		long total = 0;
		long number = 0;
		boolean isTime = false;
		for (char c : duration) {
			if (c >= '0' && c <= '9') {
				// Digits build up a number until a letter uses it. Any other character, such as W
				// or '.', drops the number before it, so "P1W" gives 0.
				number = number * 10 + (c - '0');
				continue;
			}
			if (c == 'T')
				isTime = true;
			else if (c == 'D')
				total += number * 86400;
			else if (c == 'H')
				total += number * 3600;
			else if (c == 'M' && isTime)
				total += number * 60;
			else if (c == 'S')
				total += number;
			// Every non-digit, the T included, starts the next number at 0.
			number = 0;
		}
		return total;
	}

	public static String getDateString(String fmt) {
		return getDateString(fmt, System.currentTimeMillis());
	}

	public static String getDateString(String fmt, long millis) {
		// A new formatter on each call means no instance is shared across threads, since
		// SimpleDateFormat is not thread-safe. The default locale and time zone apply.
		return new SimpleDateFormat(fmt).format(new Date(millis));
	}

	/**
	 * 날짜 형식 변환; a date that does not parse gives "".
	 */
	public static String getDateString(String fromFmt, String date, String toFmt) {
		try {
			// Any exception, a null date included, gives "".
			return getDateString(toFmt, new SimpleDateFormat(fromFmt).parse(date).getTime());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 날짜를 millisecond 로; a date that does not parse gives 0.
	 */
	public static long getDate(String date, String fmt) {
		try {
			return new SimpleDateFormat(fmt).parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public static float dpToPx(int dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Stored thumbnail values are already full URLs.
	 */
	public static String getImageUrl(String image) {
		return image;
	}

	/**
	 * 서비스 서버의 endpoint URL
	 */
	public static String getBaseUrl(String name) {
		// For example, SERVICE_HOST plus name gives the full URL, and hostUrl may then point it at
		// another host.
		return hostUrl(MetubeApplication.SERVICE_HOST + name);
	}

	/**
	 * A service URL with its scheme and host swapped for the base URL in the "metube.api" system
	 * property (e.g. "http://127.0.0.1:8080"), or unchanged when the property is not set.
	 */
	public static String hostUrl(String url) {
		String base = System.getProperty("metube.api");
		if (base == null || base.equals(""))
			return url;
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return base + (path < 0 ? "" : url.substring(path));
	}

	/**
	 * 10진수 번호를 62진수로: "61" gives "Z", "62" gives "10".
	 */
	public static String getdecTo62(String number) {
		// The number must be a decimal that fits in a long, or Long.parseLong throws
		// NumberFormatException.
		long value = Long.parseLong(number);
		StringBuilder sb = new StringBuilder();
		// Because the loop runs at least once, "0" gives "0". 3843 = 61 * 62 + 61 gives "ZZ".
		do {
			sb.insert(0, DIGITS_62.charAt((int) (value % 62)));
			value /= 62;
		} while (value > 0);
		return sb.toString();
	}

	/**
	 * 이동통신사 코드: the SIM operator's MCC+MNC, or "" when there is no SIM.
	 */
	public static String getHpCorpCordSim(String simOperator) {
		return simOperator == null ? "" : simOperator;
	}
}
