package com.evvivex.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/* Date.toString()'s form comes with a date-formatted cell. */
	private static final String[] PATTERNS={"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd", "EEE MMM dd HH:mm:ss zzz yyyy"};

	public static boolean isValidDate(String str) {
		return string2Date(str)!=null;
	}

	/* null where the text is no date in one of the forms. */
	public static Date string2Date(String str) {
		String text=StrUtils.trimStr(str);
		for (String pattern:PATTERNS) {
			SimpleDateFormat format=new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			ParsePosition position=new ParsePosition(0);
			Date date=format.parse(text, position);
			if (date!=null && position.getIndex()==text.length()) {
				return date;
			}
		}
		return null;
	}
}
