/*
 * String helpers: null-safe trimming, a blank test and a stack trace as text.
 */
package com.evvivex.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StrUtils {
	public static String trimStr(Object obj) {
		return obj==null ? "" : obj.toString().trim();
	}

	public static boolean isNull(Object obj) {
		// True for null, an empty string or whitespace only, such as "  ".
		return trimStr(obj).isEmpty();
	}

	public static String readStackTrace(Throwable e) {
		StringWriter writer=new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
