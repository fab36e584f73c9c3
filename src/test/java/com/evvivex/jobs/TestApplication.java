/*
 * A Spring Boot application for the tests. It registers the login check chosen by test.auth, and
 * handlers that store a login in the session, return the context user, echo what arrived, call a
 * URL and raise both kinds of error.
 */
package com.evvivex.jobs;

import com.evvivex.context.ThreadLocalContext;
import com.evvivex.context.pojo.User;
import com.evvivex.msg.exception.BusinessException;
import com.evvivex.web.filter.Filter01AuthDefault;
import com.evvivex.web.filter.Filter01AuthToken;
import com.evvivex.web.filter.Filter01Authority;
import com.evvivex.web.utils.RestTemplateUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/* An application that adds the library, as a user's would. */
@SpringBootApplication
public class TestApplication {

	@Bean
	public Filter01Authority authority(@Value("${test.auth:session}") String auth) {
		// Only the value token selects Filter01AuthToken. The default session, or any other value,
		// gets Filter01AuthDefault.
		return "token".equals(auth) ? new Filter01AuthToken() : new Filter01AuthDefault();
	}

	/**
	 * The class is static and nested, so Spring can create it without an outer instance, and
	 * component scanning picks it up with the application.
	 */
	@RestController
	public static class Handlers {
		@RequestMapping("/login")
		public String login(@RequestBody String user, HttpSession session) {
			session.setAttribute("UserAuthority", user);
			return "ok";
		}

		@RequestMapping("/user.do")
		public User user() {
			return ThreadLocalContext.get().getUser();
		}

		@RequestMapping("/echo")
		public Map<String, Object> echo(@RequestBody(required=false) String body, HttpServletRequest request) {
			Map<String, Object> answer=new LinkedHashMap<String, Object>();
			answer.put("body", body);
			// Each listed header is echoed by name, with null when it is absent, so a test can see
			// which headers reached the server.
			for (String name:new String[] {"Content-Type", "mainThread", "mockType", "X-Auth-Token"}) {
				answer.put(name, request.getHeader(name));
			}
			return answer;
		}

		@RequestMapping("/call")
		public String call(@RequestParam String url) {
			return RestTemplateUtils.get(url);
		}

		@RequestMapping("/fail")
		public String fail(@RequestParam(required=false) String msg) {
			// Any given msg, even an empty one, raises a BusinessException. Without msg, the
			// handler raises an IllegalStateException, which is not a business error.
			if (msg!=null) {
				throw new BusinessException(msg);
			}
			throw new IllegalStateException("broken");
		}
	}
}
