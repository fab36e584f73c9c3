/*
 * Wraps every request so a gzip-encoded body is read decompressed by all later filters and
 * handlers. Any error from further down the chain is logged and then rethrown unchanged.
 */
package com.evvivex.web.filter;

import com.evvivex.logger.Ulog;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

public class Filter00Gzip implements Filter {
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		try {
			chain.doFilter(new GZipRequestWrapper((HttpServletRequest)request), response);
		} catch (Throwable e) {
			Ulog.error(e);
			// Rethrowing keeps the exception visible to the container and outer filters; logging
			// alone would swallow it.
			throw e;
		}
	}
}
