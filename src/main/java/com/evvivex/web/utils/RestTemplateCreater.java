/*
 * Builds RestTemplate instances whose connect and read timeouts come from RestTemplateProperties.
 */
package com.evvivex.web.utils;

import com.evvivex.web.config.RestTemplateProperties;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class RestTemplateCreater {
	private RestTemplateProperties properties;

	public RestTemplateCreater(RestTemplateProperties properties) {
		this.properties=properties;
	}

	/**
	 * Each call makes a new template and reads the properties at that moment, so changed timeouts
	 * apply only to later calls.
	 */
	public RestTemplate restTemplate() {
		SimpleClientHttpRequestFactory factory=new SimpleClientHttpRequestFactory();
		factory.setConnectTimeout(properties.getConnectTimeout());
		factory.setReadTimeout(properties.getReadTimeout());
		return new RestTemplate(factory);
	}
}
