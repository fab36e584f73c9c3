/*
 * Authorizes a request from the user stored in the HTTP session, then copies that user's code into
 * the thread-local context before continuing the chain. A missing, blank or unparsable session
 * user stops the request with a JSON failure message. returnPage is shared with the token filter.
 */
package com.evvivex.web.filter;

import com.evvivex.context.ThreadLocalContext;
import com.evvivex.context.pojo.User;
import com.evvivex.logger.Ulog;
import com.evvivex.msg.Return;
import com.evvivex.msg.pojo.Message;
import com.evvivex.utils.JsonUtils;
import com.evvivex.utils.StrUtils;
import com.evvivex.web.utils.RequestUtils;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;

public class Filter01AuthDefault implements Filter01Authority {
	
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest request=(HttpServletRequest)servletRequest;
		User user=null;
		try {
			user=initUser(request);
		} catch (Exception e) {
			// A session value that fails to parse is dropped, so later requests fail fast as "no
			// user" instead of failing to parse again.
			request.getSession().removeAttribute("UserAuthority");
			Ulog.error(e);
		}
		if (user==null) {
			// The chain is not continued, so the request ends here with the failure body.
			returnPage(request, servletResponse, "登录超时,请重新登录！");
			return;
		}
		
		// Only the user code is copied; other session user fields are not put in the context.
		ThreadLocalContext.get().getUser().setUserCode(user.getUserCode());
		
		try {
			filterChain.doFilter(servletRequest, servletResponse);
		} catch (Throwable e) {
			Ulog.error(e);
			throw e;
		}
	}
	
	private static User initUser(HttpServletRequest request) {
		// getSession() with no argument creates a session when none exists, so an anonymous
		// request gets a new, empty session and then fails below.
		Object sessionUser=request.getSession().getAttribute("UserAuthority");
		// Accepts either a stored User object or a User serialized as JSON text; any other type or
		// a blank string counts as no user.
		if (sessionUser instanceof User) {
			return (User)sessionUser;
		}else if ((sessionUser instanceof String)) {
			String userStr=StrUtils.trimStr(sessionUser);
			if (!StrUtils.isNull(userStr)) {
				return JsonUtils.json2Class(userStr, User.class);
			}
		}
		return null;
	}
	
	public static void returnPage(ServletRequest request, ServletResponse response, String returnMsg) throws ServletException, IOException {
		Return msg=new Return();
		msg.setFailMsg(new Message("999", returnMsg));
		msg.setAutoRollback(false);
        HttpServletResponse httpResponse=(HttpServletResponse)response;
		httpResponse.setContentType("text/html;charset=utf-8");
		// Status 203 plus a failure code "999" in the JSON body mark an authorization failure;
		// autoRollback is off because no work was done.
		httpResponse.setStatus(HttpServletResponse.SC_NON_AUTHORITATIVE_INFORMATION);
		// Closing the writer completes the response, so callers must return afterwards and not
		// continue the chain.
		try(PrintWriter out=httpResponse.getWriter();){
			out.print(RequestUtils.return2Json(msg.msg()));
			out.flush();
		}
	}
}
