/*
 * Binds the evvivex.rest-template settings, which RestTemplateCreater reads.
 */
package com.evvivex.web.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/* Timeouts of the RestTemplate, in milliseconds. */
@Component
@ConfigurationProperties(prefix="evvivex.rest-template")
public class RestTemplateProperties {
	/**
	 * Defaults are 5000 ms to connect and 60000 ms to wait for data. Relaxed binding maps
	 * connect-timeout and read-timeout onto these fields.
	 */
	private int connectTimeout=5000;
	private int readTimeout=60000;

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout=connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout=readTimeout;
	}
}
