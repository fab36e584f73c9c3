/*
 * Converts any failure thrown below it into a JSON message written to the response. A
 * BusinessException carries its own message, either directly or as the cause of a
 * ServletException. Other errors go to ExceptionToFile, fetched once from the Spring context, or
 * to a generic "出错了" reply when that or the error-log writer is absent. The response status is not
 * changed here.
 */
package com.evvivex.web.filter;

import com.evvivex.logger.Ulog;
import com.evvivex.msg.Return;
import com.evvivex.msg.ReturnMsg;
import com.evvivex.msg.exception.BusinessException;
import com.evvivex.repository.core.utils.SpringContext;
import com.evvivex.utils.StrUtils;
import com.evvivex.web.utils.ExceptionToFile;
import com.evvivex.web.utils.RequestUtils;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;
import java.io.PrintWriter;

public class Filter03Exception implements Filter {
	/**
	 * Lazily looked up and cached; while the lookup yields null it is retried on each failure.
	 */
	private ExceptionToFile sysError=null;

	public void init(FilterConfig filterConfig) throws ServletException {
	}
	public void destroy() {
	}
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		try {
			chain.doFilter(request, response);
		} catch (BusinessException e) {
			returnPage(request, response, e.getReturnMsg());
		} catch (ServletException e) {
			Throwable cause=e.getCause();
			if (cause instanceof BusinessException) {
				returnPage(request, response, ((BusinessException)cause).getReturnMsg());
				return;
			}
			// Reports the underlying cause when there is one; a ServletException with no cause is
			// reported itself.
			returnPage(request, response, catchException(cause==null ? e : cause));
		} catch (Throwable e) {
			returnPage(request, response, catchException(e));
		}
	}
	private ReturnMsg catchException(Throwable e) {
		ReturnMsg msg=null;
		
		if (e==null) {
			return msg;
		}
		
		if (sysError==null) {
			sysError=SpringContext.getBean(ExceptionToFile.class);
		}
		// Fallback path: logs directly and adds the stack trace to the reply only outside
		// production.
		if (Ulog.getErrorLoggerWrite()==null || sysError==null) {
			Ulog.error(e);
			Return r=new Return();
			r.setAutoRollback(false);
			r.setFailMsg("出错了");
			if (!SpringContext.isProd()) {
				r.setDtildMsg(StrUtils.readStackTrace(e));
			}
			
			return r.msg();
		}
		
		try {
			msg=sysError.catchException(e);
		} catch (BusinessException e2) {
			msg=e2.getReturnMsg();
		} catch (Exception e3) {
			Ulog.error(e3);
			Ulog.error(e);
			Return r=new Return();
			r.setFailMsg("出错了");
			msg=r.msg();
		}
		
		return msg;
	}
	
	private void returnPage(ServletRequest request, ServletResponse response, ReturnMsg msg) throws IOException, ServletException {
		String jsonStr=RequestUtils.return2Json(msg);
    	response.setContentType("text/html;charset=utf-8");
    	try(PrintWriter out=response.getWriter();){
			out.print(jsonStr);
			out.flush();
		}
	}
}
