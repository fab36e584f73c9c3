/*
 * Checks token sign-in end to end: at class load it starts a JDK HttpServer on a free loopback
 * port, and the booted app's security base URL is pointed at it. That embedded server logs each
 * request body in securityCalls and answers by the X-Auth-Token value: "good" gets a user, "down"
 * gets a bare 500, and anything else gets a fail message. The tests then call /user.do through the
 * app with those tokens, and check the prod-profile error JSON and the beans that
 * spring.redis.cacheManager adds.
 */
package com.evvivex.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import com.evvivex.msg.Return;
import com.evvivex.utils.JsonUtils;
import com.evvivex.web.logger.cache.LoggerCache;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/* Token login against an in-test security service; also the prod profile and spring.redis.cacheManager. */
@SpringBootTest(webEnvironment=SpringBootTest.WebEnvironment.RANDOM_PORT,
	properties={"test.auth=token", "evvivex.api.security.authToken=/security/authToken", "spring.redis.cacheManager=redis"})
@ActiveProfiles("prod")
class TokenAuthTest {
	// The server's handler thread writes here while the test thread reads, hence the concurrent
	// list. It is never cleared between tests, so assertions use contains.
	private static final List<String> securityCalls=new CopyOnWriteArrayList<String>();
	// As a static initializer this runs before the Spring context resolves
	// evvivex.api.security.baseUrl, so the port is already known there.
	private static final HttpServer security=startSecurity();

	@LocalServerPort
	private int port;
	@Autowired
	private ApplicationContext context;

	/* Knows the token "good"; answers in the ReturnMsg JSON form. */
	private static HttpServer startSecurity() {
		try {
			// Port 0 lets the OS choose a free port, and backlog 0 takes the system default.
			HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/security/authToken", exchange -> {
				securityCalls.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String token=exchange.getRequestHeaders().getFirst("X-Auth-Token");
				if ("down".equals(token)) {
					// A length of -1 sends no body at all.
					exchange.sendResponseHeaders(500, -1);
					exchange.close();
					return;
				}
				Return answer=new Return();
				if ("good".equals(token)) {
					// The keys are snake_case; the app must map them to camelCase, and union_id
					// goes into userExtendInfo alongside the token.
					answer.getDataTable().putAll(Map.of("user_no", "U009", "user_name", "李四", "open_id", "o-9", "pk_uuid", "p-9", "union_id", "u-9"));
				} else {
					answer.setFailMsg("token无效");
				}
				// The Content-Length below is the UTF-8 byte count, not the character count,
				// because the user name is multi-byte.
				byte[] body=JsonUtils.toJson(answer.msg()).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
			return server;
		} catch (IOException e) {
			// A static field initializer cannot throw a checked exception.
			throw new UncheckedIOException(e);
		}
	}

	@DynamicPropertySource
	static void securityBaseUrl(DynamicPropertyRegistry registry) {
		registry.add("evvivex.api.security.baseUrl", () -> "http://127.0.0.1:"+security.getAddress().getPort());
	}

	@AfterAll
	static void stopSecurity() {
		security.stop(0);
	}

	@Test
	void tokenCheckedByTheSecurityServiceFillsTheUser() throws Exception {
		Map<String, Object> user=new Client(port).json("/user.do", null, "X-Auth-Token", "good");
		assertThat(user).containsEntry("userCode", "U009").containsEntry("userName", "李四").containsEntry("openId", "o-9")
			.containsEntry("pkUuid", "p-9").containsEntry("userExtendInfo", Map.of("X-Auth-Token", "good", "union_id", "u-9"));
		// This proves the app posted the requested path as JSON to the security service.
		assertThat(securityCalls).contains("{\"url\":\"/user.do\"}");
	}

	@Test
	void missingOrRefusedTokenGives203AndTheFailMessage() throws Exception {
		Client client=new Client(port);
		// A missing header and a refused token must both give the same 203 login-timeout answer.
		WebJobsTest.assertLoginTimeout(client.send("/user.do", null));
		WebJobsTest.assertLoginTimeout(client.send("/user.do", null, "X-Auth-Token", "stolen"));
	}

	@Test
	void failingSecurityServiceGivesAnErrorNotAnEmptySuccess() throws Exception {
		// A 500 from the security service must surface as a 500, not as a success with no user.
		assertThat(new Client(port).send("/user.do", null, "X-Auth-Token", "down").statusCode()).isEqualTo(500);
	}

	@Test
	void prodProfileLeavesTheStackTraceOut() throws Exception {
		Map<String, Object> other=new Client(port).json("/fail", null);
		assertThat(other.get("msgList").toString()).contains("出错了");
		// Under prod, dtildMsg is absent, while WebJobsTest on the default profile sees the
		// exception text there.
		assertThat(other.get("dtildMsg")).isNull();
	}

	@Test
	void cacheManagerPropertyMakesTheLoggerCacheAndHandsItOn() {
		// WebJobsTest asserts no LoggerCache without the property, so this bean comes from
		// spring.redis.cacheManager=redis.
		assertThat(context.getBean(LoggerCache.class)).isNotNull();
		assertThat(context.containsBean("initCacheManager")).isTrue();
	}
}
