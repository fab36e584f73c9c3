/*
 * Gives static access to beans and profiles once Spring has injected the context. Before that,
 * getBean returns null and isProd returns false.
 */
package com.evvivex.repository.core.utils;

import java.util.Arrays;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/* Holds the application context; registered by the library's auto-configuration. */
public class SpringContext implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context=applicationContext;
	}

	public static <T> T getBean(Class<T> clazz) {
		if (context==null) {
			return null;
		}
		// getIfAvailable returns null when no bean of that type exists.
		return context.getBeanProvider(clazz).getIfAvailable();
	}

	public static boolean isProd() {
		// Only an active profile named exactly prod counts.
		return context!=null && Arrays.asList(context.getEnvironment().getActiveProfiles()).contains("prod");
	}
}
