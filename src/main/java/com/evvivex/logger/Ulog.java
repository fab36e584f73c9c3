/*
 * Static log helpers over the evvivex logger. Also gives access to the evvivex.error logger that
 * ExceptionToFile writes stack traces to, and stores a log cache.
 */
package com.evvivex.logger;

import com.evvivex.web.logger.cache.LoggerCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ulog {
	private static final Logger logger=LoggerFactory.getLogger("evvivex");
	private static final Logger errorLoggerWrite=LoggerFactory.getLogger("evvivex.error");
	private static LoggerCache cacheManager;

	public static void error(Throwable e) {
		// The throwable's toString becomes the message, and passing the throwable itself adds its
		// stack trace.
		logger.error(String.valueOf(e), e);
	}

	public static void debug(String msg) {
		logger.debug(msg);
	}

	public static void setCacheManager(LoggerCache loggerCache) {
		cacheManager=loggerCache;
		logger.info("日志缓存：["+loggerCache+"]");
	}

	public static Logger getErrorLoggerWrite() {
		return errorLoggerWrite;
	}
}
