/*
 * Decompresses the request body when Content-Encoding mentions gzip, case-insensitively, and hides
 * the compressed Content-Length in every header and length accessor. Plain requests pass through
 * untouched. One decompressing stream is created per request and reused, so getInputStream and
 * getReader share one position in the body.
 */
package com.evvivex.web.filter;

import com.evvivex.utils.StrUtils;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

class GZipRequestWrapper extends HttpServletRequestWrapper {
	/**
	 * Kept separately so the wrapper reads the raw stream and headers of the wrapped request.
	 */
	private HttpServletRequest request;
	/**
	 * Created on the first gzip read and then returned to every later caller.
	 */
	private ServletInputStream gzipStream;
	public GZipRequestWrapper(HttpServletRequest request) {
		super(request);
		this.request=request;
	}
	
	/* The decompressed body is longer than the Content-Length that was sent: none is reported. */
	private boolean isGzip() {
		return StrUtils.trimStr(request.getHeader("Content-Encoding")).toLowerCase(Locale.ROOT).contains("gzip");
	}

	@Override
	public String getHeader(String name) {
		return "Content-Length".equalsIgnoreCase(name) && isGzip() ? null : super.getHeader(name);
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		return "Content-Length".equalsIgnoreCase(name) && isGzip() ? Collections.emptyEnumeration() : super.getHeaders(name);
	}

	@Override
	public long getContentLengthLong() {
		// -1 is the servlet value for an unknown length.
		return isGzip() ? -1 : super.getContentLengthLong();
	}

	@Override
	public int getContentLength() {
		return isGzip() ? -1 : super.getContentLength();
	}

	@Override
	public BufferedReader getReader() throws IOException {
		String encoding=getCharacterEncoding();
		// Built on the decompressed stream, using the request's declared charset or the platform
		// default when none is set.
		return new BufferedReader(encoding==null ? new InputStreamReader(getInputStream()) : new InputStreamReader(getInputStream(), encoding));
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		// The raw stream is fetched on every call, even when the cached gzip stream is returned.
		ServletInputStream stream=request.getInputStream();
		if (!isGzip()) {
			return stream;
		}
		if (gzipStream!=null) {
			return gzipStream;
		}
		
		// The GZIPInputStream constructor reads the gzip header at once, so a body that is not
		// gzip fails here with an IOException.
		final GZIPInputStream gzipInputStream=new GZIPInputStream(stream);
        gzipStream=new ServletInputStream(){
			@Override
			public int read() throws IOException {
				return gzipInputStream.read();
			}
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return gzipInputStream.read(b, off, len);
			}
			@Override
			public void close() throws IOException {
				gzipInputStream.close();
			}
			@Override
			public boolean isFinished() {
				return false;
			}
			@Override
			public boolean isReady() {
				return false;
			}
			@Override
			public void setReadListener(ReadListener readListener) {
			}
        };
        return gzipStream;
	}
}
