/*
 * Authorizes a request by posting its X-Auth-Token header and the current URL to a security
 * service. The reply's user fields fill the thread-local user before the chain continues. A
 * missing token or a failed reply ends the request through Filter01AuthDefault.returnPage.
 */
package com.evvivex.web.filter;

import com.evvivex.context.ThreadLocalContext;
import com.evvivex.logger.Ulog;
import com.evvivex.msg.Return;
import com.evvivex.utils.StrUtils;
import com.evvivex.web.utils.RestTemplateUtils;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;

/*token验证*/
public class Filter01AuthToken implements Filter01Authority {
	@Value("${evvivex.api.security.baseUrl}")
	private String securityBaseApi;
	@Value("${evvivex.api.security.authToken}")
	private String authToken;
	
	@SuppressWarnings("unchecked")
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest request=(HttpServletRequest)servletRequest;
		
		String token=request.getHeader("X-Auth-Token");
		// Stored before the emptiness check, so even a blank or missing token is recorded in the
		// user's extra info.
		ThreadLocalContext.get().getUser().getUserExtendInfo().put("X-Auth-Token", token);
		if (StrUtils.isNull(token)) {
			Filter01AuthDefault.returnPage(request, servletResponse, "登录超时,请重新登录！");
			return;
		}
		
		Map<String, String> header=new HashMap<String, String>(1);
		header.put("X-Auth-Token", token);
		Map<String, String> param=new HashMap<String, String>(1);
		// The URL comes from the thread-local user, so it must already be set there when this
		// filter runs.
		param.put("url", ThreadLocalContext.get().getUser().getUrl());
		
		// The service URL is the base value followed directly by the path value, with no separator
		// added.
		String returnMsg=RestTemplateUtils.postJson(securityBaseApi+authToken, param, header);
		Return ret=Return.wrapperReturn(returnMsg);
		if (!ret.isSuccessflag()) {
			Filter01AuthDefault.returnPage(request, servletResponse, "登录超时,请重新登录！");
			return;
		}
		
		// Each field is trimmed; "user_no" from the reply becomes the user code and "union_id"
		// goes into the extra info map.
		ThreadLocalContext.get().getUser().setOpenId(StrUtils.trimStr(ret.getDataTable().get("open_id")));
		ThreadLocalContext.get().getUser().setPkUuid(StrUtils.trimStr(ret.getDataTable().get("pk_uuid")));
		ThreadLocalContext.get().getUser().setUserName(StrUtils.trimStr(ret.getDataTable().get("user_name")));
		ThreadLocalContext.get().getUser().setUserCode(StrUtils.trimStr(ret.getDataTable().get("user_no")));
		ThreadLocalContext.get().getUser().getUserExtendInfo().put("union_id", StrUtils.trimStr(ret.getDataTable().get("union_id")));
		
		try {
			filterChain.doFilter(servletRequest, servletResponse);
		} catch (Throwable e) {
			Ulog.error(e);
			throw e;
		}
	}
}
