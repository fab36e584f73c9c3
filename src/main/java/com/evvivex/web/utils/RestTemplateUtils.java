/*
 * Static helpers send JSON POST and GET requests through one shared RestTemplate. They add default
 * headers taken from the current thread's ThreadLocalContext. They log the URL, body, headers with
 * the auth token masked, the response body and the elapsed seconds through RequestLog. The
 * RestTemplate sits in a static field that only the constructor sets, so an instance must be built
 * before any static call runs. Every overload ends in postJson(url, String, Map) or get(url, Map),
 * and both build default headers through initDefHeaders before applying the caller's map.
 */
package com.evvivex.web.utils;

import com.evvivex.context.ThreadLocalContext;
import com.evvivex.logger.RequestLog;
import com.evvivex.utils.JsonUtils;
import com.evvivex.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RestTemplateUtils {
    /**
     * Shared by all static calls and replaced each time an instance is constructed, so the most
     * recently constructed instance's RestTemplate is the one used.
     */
    private static RestTemplate restTemplate;

    public RestTemplateUtils(RestTemplate restTemplate){
        RestTemplateUtils.restTemplate =restTemplate;
    }

    public static String postJson(String url, String jsonBody) {
        return postJson(url, jsonBody, new HashMap<String, String>(0));
    }

    public static String postJson(String url, String jsonBody, Map<String, String> headers) {
        RequestLog.info("开始调用：[" + url + "]");
        RequestLog.info("请求参数：" + jsonBody);
        HttpHeaders httpHeaders = new HttpHeaders();
        initDefHeaders(httpHeaders);
        // Caller headers override defaults because the key is removed before it is added. For
        // example, a caller Content-Type of text/plain replaces the JSON default instead of
        // becoming a second value.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            httpHeaders.remove(entry.getKey());
            httpHeaders.add(entry.getKey(), entry.getValue());
        }
        RequestLog.info("请求头信息：" + JsonUtils.toJson(maskHeaders(httpHeaders)));
        HttpEntity<String> entity = new HttpEntity<String>(jsonBody, httpHeaders);
        long start = System.currentTimeMillis();
        // The timer covers only the HTTP call and reading the body; dividing by 1000.0 logs
        // seconds, so 1250 ms is logged as 1.25.
        ResponseEntity<String> response = restTemplate.postForEntity(url, entity, String.class);
        String resBody = response.getBody().toString();
        RequestLog.info("返回报文：" + resBody);
        RequestLog.info("调用结束：[" + (System.currentTimeMillis() - start) / 1000.0 + "]秒");
        return resBody;
    }

    public static String postJson(String url, Map<String, String> body) {
        return postJson(url, JsonUtils.toJson(body));
    }

    public static String postJson(String url, Map<String, String> body, Map<String, String> headers) {
        return postJson(url, JsonUtils.toJson(body), headers);
    }

    public static String get(String url) {
        return get(url, new HashMap<String, String>(0));
    }

    public static String get(String url, Map<String, String> headers) {
        RequestLog.info("开始调用：[" + url + "]");
        HttpHeaders httpHeaders = new HttpHeaders();
        initDefHeaders(httpHeaders);
        // Here no remove runs first, so a caller key that matches a default header, such as
        // Content-Type, is added as a second value under that header.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            httpHeaders.add(entry.getKey(), entry.getValue());
        }
        RequestLog.info("请求头信息：" + JsonUtils.toJson(maskHeaders(httpHeaders)));
        HttpEntity<String> entity = new HttpEntity<String>(httpHeaders);
        long start = System.currentTimeMillis();
        ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.GET, entity, String.class);
        String resBody = response.getBody().toString();
        RequestLog.info("返回报文：" + resBody);
        RequestLog.info("调用结束：[" + (System.currentTimeMillis() - start) / 1000.0 + "]秒");
        return resBody;
    }

    // 日志输出用的请求头副本，隐藏认证令牌
    private static HttpHeaders maskHeaders(HttpHeaders source) {
        HttpHeaders masked = new HttpHeaders();
        masked.putAll(source);
        if (masked.containsKey("X-Auth-Token")) {
            masked.set("X-Auth-Token", "******");
        }
        return masked;
    }

    /**
     * Reads the thread's context each time. mainThread, the user's X-Auth-Token and the mockType
     * extension value are each added only when StrUtils.isNull reports them present. The token and
     * mockType are trimmed first.
     */
    private static void initDefHeaders(HttpHeaders postHeader) {
        postHeader.add("Content-Type", "application/json;charset=UTF-8");
        if (!StrUtils.isNull(ThreadLocalContext.get().getMainThread())) {
            postHeader.add("mainThread", ThreadLocalContext.get().getMainThread());
        }
        if (!StrUtils.isNull(ThreadLocalContext.get().getUser().getUserExtendInfo().get("X-Auth-Token"))) {
            postHeader.add("X-Auth-Token",
                    StrUtils.trimStr(ThreadLocalContext.get().getUser().getUserExtendInfo().get("X-Auth-Token")));
        }

        if (!StrUtils.isNull(ThreadLocalContext.get().getExtendInfo().get("mockType"))) {
            postHeader.add("mockType", StrUtils.trimStr(ThreadLocalContext.get().getExtendInfo().get("mockType")));
        }
    }
}
