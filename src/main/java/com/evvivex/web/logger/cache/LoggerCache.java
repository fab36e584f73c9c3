package com.evvivex.web.logger.cache;

/* The logger's cache, made when spring.redis.cacheManager is set. */
public class LoggerCache {
}
