/*
 * Exposes one shared context filter, created once by RunWithLoader from a class named by string
 * when the interface is first initialized.
 */
package com.evvivex.web.filter;

import com.evvivex.license.RunWithLoader;

import jakarta.servlet.Filter;

public interface Filter02ThreadLocalContext extends Filter{
	public static final Filter filter=(Filter)RunWithLoader.getInstance().newInstance("com.evvivex.web.filter.Filter02ThreadLocalContextImpl", Filter.class, new Object[0]);
}
