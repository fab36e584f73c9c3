/*
 * Writes request log lines to the logger named evvivex.request, so they can be routed apart from
 * other logs.
 */
package com.evvivex.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestLog {
	private static final Logger logger=LoggerFactory.getLogger("evvivex.request");

	public static void info(String msg) {
		logger.info(msg);
	}
}
