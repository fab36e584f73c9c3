/*
 * Makes sure every request's context has a mainThread id, reusing the caller's header or making a
 * new one. It records mockType only when one is sent.
 */
package com.evvivex.web.filter;

import com.evvivex.context.ThreadLocalContext;
import com.evvivex.utils.StrUtils;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.UUID;

/* Puts the mainThread and mockType headers into the thread context. */
public class Filter02ThreadLocalContextImpl implements Filter02ThreadLocalContext {
	public void doFilter(ServletRequest servletRequest, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request=(HttpServletRequest)servletRequest;
		String mainThread=request.getHeader("mainThread");
		// A missing or blank header gets a random UUID. A non-blank header is stored exactly as
		// received, untrimmed.
		ThreadLocalContext.get().setMainThread(StrUtils.isNull(mainThread) ? UUID.randomUUID().toString() : mainThread);
		String mockType=request.getHeader("mockType");
		// A blank mockType is skipped, so the key is absent from extendInfo rather than set to an
		// empty value.
		if (!StrUtils.isNull(mockType)) {
			ThreadLocalContext.get().getExtendInfo().put("mockType", mockType);
		}
		chain.doFilter(servletRequest, response);
	}
}
