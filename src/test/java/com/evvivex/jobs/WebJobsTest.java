/*
 * Boots the app on a random port with default properties, then drives it over HTTP through a fresh
 * Client per test, or runs single filters directly on mock requests. It covers filter registration
 * order, gzip request bodies, the per-request ThreadLocalContext and its logged timing, and
 * mainThread/mockType headers forwarded through /call. It also covers session login on .do paths,
 * exceptions turned into JSON, the jar path and RestTemplateUtils. assertLoginTimeout is shared
 * with TokenAuthTest.
 */
package com.evvivex.jobs;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.evvivex.context.ThreadLocalContext;
import com.evvivex.utils.JsonUtils;
import com.evvivex.web.filter.Filter00Gzip;
import com.evvivex.web.filter.Filter00TimeConsuming;
import com.evvivex.web.filter.PathController;
import com.evvivex.web.logger.cache.LoggerCache;
import com.evvivex.web.utils.RestTemplateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.client.RestTemplate;

@SpringBootTest(webEnvironment=SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class WebJobsTest {
	@LocalServerPort
	private int port;
	@Autowired
	private ApplicationContext context;
	private Client client;

	@BeforeEach
	void client() {
		client=new Client(port);
	}

	@Test
	@SuppressWarnings("rawtypes")
	void theJarAloneSetsUpFiltersInOrderAndBeans() {
		// getBeansOfType returns a map with no defined order, so the beans are sorted by their
		// registration order before comparing names.
		List<FilterRegistrationBean> filters=new ArrayList<FilterRegistrationBean>(context.getBeansOfType(FilterRegistrationBean.class).values());
		filters.sort(Comparator.comparingInt(FilterRegistrationBean::getOrder));
		assertThat(filters).extracting(FilterRegistrationBean::getFilterName)
			.containsExactly("filter00gzip", "filter00TimeConsuming", "filter01Authority", "filter02ThreadLocalContext", "filter03Exception");
		// Only the third filter, the authority check, is limited to .do paths; the others see
		// every request.
		assertThat(filters.get(2).getUrlPatterns()).containsExactly("*.do");
		assertThat(context.getBean(RestTemplateUtils.class)).isNotNull();
		assertThat(context.getBean(RestTemplate.class)).isNotNull();
		assertThat(context.getBean(PathController.class)).isNotNull();
		// With no spring.redis.cacheManager property, no LoggerCache bean is made.
		assertThat(context.getBeansOfType(LoggerCache.class)).isEmpty();
	}

	@Test
	void gzipBodyReachesTheHandlerWhole() throws Exception {
		String body="{\"items\":\""+"x".repeat(300)+"\"}";
		Map<String, Object> answer=client.json("/echo", gzip(body.getBytes(StandardCharsets.UTF_8)), "Content-Encoding", "gzip", "Content-Type", "application/json");
		assertThat(answer.get("body")).isEqualTo(body);
	}

	@Test
	void gzipBodyIsReadInItsDeclaredCharsetAndErrorsAfterTheFilterGoOn() throws Exception {
		MockHttpServletRequest request=new MockHttpServletRequest("POST", "/echo");
		request.addHeader("Content-Encoding", "gzip");
		request.setCharacterEncoding("GBK");
		// The body is GBK bytes with GBK declared, so the gzip filter must decode by the declared
		// charset; decoding as UTF-8 would garble it.
		request.setContent(gzip("张三".getBytes("GBK")));
		String[] read=new String[1];
		new Filter00Gzip().doFilter(request, new MockHttpServletResponse(), (req, res) -> read[0]=req.getReader().readLine());
		assertThat(read[0]).isEqualTo("张三");

		// An IOException raised further down the chain must leave the filter with its message
		// unchanged, not be swallowed.
		assertThatThrownBy(() -> new Filter00Gzip().doFilter(request, new MockHttpServletResponse(), (req, res) -> {
			throw new IOException("page not written");
		})).hasMessage("page not written");
	}

	private static byte[] gzip(byte[] body) throws IOException {
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		// Closing the stream writes the gzip trailer; calling toByteArray before the close would
		// give an incomplete stream.
		try (GZIPOutputStream gzip=new GZIPOutputStream(bytes)) {
			gzip.write(body);
		}
		return bytes.toByteArray();
	}

	@Test
	void eachRequestGetsAFreshContextWithItsUrlAndItsTimeIsLogged(CapturedOutput output) throws Exception {
		ThreadLocalContext before=ThreadLocalContext.get();
		// Marking the current thread's context lets the test tell a fresh context from a reused
		// one.
		before.setMainThread("left over");
		ThreadLocalContext[] during=new ThreadLocalContext[1];
		Filter00TimeConsuming.filter.doFilter(new MockHttpServletRequest("GET", "/orders/list"), new MockHttpServletResponse(),
				(request, response) -> during[0]=ThreadLocalContext.get());
		assertThat(during[0]).isNotSameAs(before);
		assertThat(during[0].getMainThread()).isNull();
		assertThat(during[0].getUser().getUrl()).isEqualTo("/orders/list");
		// Once the filter returns, the thread no longer holds the request's context.
		assertThat(ThreadLocalContext.get()).isNotSameAs(during[0]);
		assertThat(output).contains("请求：[/orders/list]耗时：[");
	}

	@Test
	void mainThreadAndMockTypeHeadersGoIntoTheContextAndAreSentOn() throws Exception {
		// /call forwards to the URL in its query, which is encoded because it holds "://" and its
		// own path.
		String call="/call?url="+URLEncoder.encode(client.url("/echo"), StandardCharsets.UTF_8);
		Map<String, Object> answer=client.json(call, null, "mainThread", "main-7", "mockType", "demo");
		assertThat(answer).containsEntry("mainThread", "main-7").containsEntry("mockType", "demo");

		answer=client.json(call, null);
		// Without the header, a non-blank mainThread is still supplied, while mockType stays
		// absent.
		assertThat((String)answer.get("mainThread")).isNotBlank();
		assertThat(answer.get("mockType")).isNull();
	}

	@Test
	void sessionUserLetsDoRequestsThroughWithItsUserCode() throws Exception {
		client.send("/login", "{\"userCode\":\"U001\",\"userName\":\"张三\"}".getBytes(StandardCharsets.UTF_8), "Content-Type", "application/json");
		// This depends on the same Client carrying the session from /login into this call.
		Map<String, Object> user=client.json("/user.do", null);
		assertThat(user).containsEntry("userCode", "U001").containsEntry("url", "/user.do");
	}

	@Test
	void noOrBrokenSessionUserGives203AndTheFailMessage() throws Exception {
		assertLoginTimeout(client.send("/user.do", null));
		// An unparsable body sent as text/plain must leave no usable session user.
		client.send("/login", "{not json".getBytes(StandardCharsets.UTF_8), "Content-Type", "text/plain");
		assertLoginTimeout(client.send("/user.do", null));
	}

	/**
	 * Static so TokenAuthTest reuses it: login refusal is status 203 with successflag false and
	 * the login-timeout text in msgList.
	 */
	static void assertLoginTimeout(HttpResponse<String> response) {
		assertThat(response.statusCode()).isEqualTo(203);
		Map<?, ?> msg=JsonUtils.json2Class(response.body(), Map.class);
		assertThat(msg.get("successflag")).isEqualTo(false);
		assertThat(msg.get("msgList").toString()).contains("登录超时,请重新登录！");
	}

	@Test
	void handlerExceptionsComeBackAsJsonMessages(CapturedOutput output) throws Exception {
		// A msg parameter yields a business failure carrying that text; without it, the generic
		// message and exception detail come back.
		Map<String, Object> business=client.json("/fail?msg="+URLEncoder.encode("余额不足", StandardCharsets.UTF_8), null);
		assertThat(business.get("successflag")).isEqualTo(false);
		assertThat(business.get("msgList").toString()).contains("余额不足");

		Map<String, Object> other=client.json("/fail", null);
		assertThat(other.get("msgList").toString()).contains("出错了");
		assertThat((String)other.get("dtildMsg")).contains("IllegalStateException: broken");
		assertThat(output).contains("evvivex.error");
	}

	@Test
	void jarPathAnswersTheApplicationFolder() throws Exception {
		HttpResponse<String> response=client.send("/web/jarPath", null);
		assertThat(response.statusCode()).isEqualTo(200);
		assertThat(response.body()).startsWith(System.getProperty("user.dir")).endsWith("/");
	}

	@Test
	void restTemplateUtilsCallsOtherServicesAndMasksTheToken(CapturedOutput output) throws Exception {
		String echo=client.url("/echo");
		Map<String, String> token=Map.of("X-Auth-Token", "secret-123");
		Map<String, String> form=Map.of("a", "1");
		// Six calls in order: JSON string, JSON plus token, form map, form map plus token, GET,
		// GET plus token. For example, i=3 expects body {"a":"1"} and the token, while i=4 expects
		// neither.
		String[] answers={RestTemplateUtils.postJson(echo, "{\"a\":\"1\"}"), RestTemplateUtils.postJson(echo, "{\"a\":\"1\"}", token),
			RestTemplateUtils.postJson(echo, form), RestTemplateUtils.postJson(echo, form, token),
			RestTemplateUtils.get(echo), RestTemplateUtils.get(echo, token)};
		for (int i=0; i<answers.length; i++) {
			Map<?, ?> answer=JsonUtils.json2Class(answers[i], Map.class);
			// The first four post a body, and the form map also arrives as the JSON {"a":"1"}.
			assertThat(answer.get("body")).isEqualTo(i<4 ? "{\"a\":\"1\"}" : null);
			assertThat(answer.get("Content-Type")).isEqualTo("application/json;charset=UTF-8");
			assertThat(answer.get("X-Auth-Token")).isEqualTo(i%2==1 ? "secret-123" : null);
		}
		// The logged request headers show the token masked, never its real value.
		assertThat(output).contains("\"X-Auth-Token\":[\"******\"]").doesNotContain("\"X-Auth-Token\":[\"secret-123\"]");
	}
}
