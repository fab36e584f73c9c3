/*
 * A servlet filter that wraps the rest of the chain. It stores the request URI in the context user
 * and clears the thread context before and after the request.
 */
package com.evvivex.web.filter;

import com.evvivex.context.ThreadLocalContext;
import com.evvivex.logger.RequestLog;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

/* Gives each request a fresh thread context and logs its time. */
public class Filter00TimeConsumingImpl implements Filter00TimeConsuming {
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		String uri=((HttpServletRequest)request).getRequestURI();
		long start=System.currentTimeMillis();
		// Clearing first drops any context that a pooled thread kept from an earlier request.
		ThreadLocalContext.remove();
		ThreadLocalContext.get().getUser().setUrl(uri);
		try {
			chain.doFilter(request, response);
		} finally {
			// This runs even when the chain throws. Milliseconds are divided by 1000.0, so 1234 ms
			// is logged as 1.234 seconds, and the context is cleared afterwards.
			RequestLog.info("请求：["+uri+"]耗时：["+(System.currentTimeMillis()-start)/1000.0+"]秒");
			ThreadLocalContext.remove();
		}
	}
}
