/*
 * Registers the servlet filter chain and the HTTP client beans for the web module. Filters run in
 * ascending order value: gzip decoding (1), timing (2), authority on "*.do" only (3), thread-local
 * context (4), exception-to-JSON (5). Because the exception filter is innermost, it only turns
 * failures from controllers into JSON. Failures in the filters before it are not converted by it.
 * The logger cache and CorsUtils beans appear only when the Redis cache-manager property is set.
 */
package com.evvivex.web.config;

import com.evvivex.logger.Ulog;
import com.evvivex.web.filter.Filter00Gzip;
import com.evvivex.web.filter.Filter00TimeConsuming;
import com.evvivex.web.filter.Filter01Authority;
import com.evvivex.web.filter.Filter02ThreadLocalContext;
import com.evvivex.web.filter.Filter03Exception;
import com.evvivex.web.logger.cache.LoggerCache;
import com.evvivex.web.utils.CorsUtils;
import com.evvivex.web.utils.RestTemplateCreater;
import com.evvivex.web.utils.RestTemplateUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
@ComponentScan(basePackages="com.evvivex.web")
public class WebFilterConfig {
	
    /**
     * Feeds RestTemplateCreater when this module builds its own RestTemplate.
     */
    @Autowired
    private RestTemplateProperties restTemplateProperties;
    
    @Bean
    public FilterRegistrationBean filter00gzip() {
        FilterRegistrationBean registration=new FilterRegistrationBean(); 
        registration.setFilter(new Filter00Gzip());
        registration.addUrlPatterns("/*");
        registration.setName("filter00gzip");
        // Lowest order runs first, so every later filter and servlet sees the decompressed body
        // and the adjusted Content-Length.
        registration.setOrder(1);
        return registration;
    }
    
    @Bean
    public FilterRegistrationBean filter00TimeConsuming() {
        FilterRegistrationBean registration=new FilterRegistrationBean(); 
        // The registration reuses the single shared instance held by the interface constant, not a
        // fresh filter.
        registration.setFilter(Filter00TimeConsuming.filter);
        registration.addUrlPatterns("/*");
        registration.setName("filter00TimeConsuming");
        registration.setOrder(2);
        return registration;
    }
    
    /**
     * Registered only when some bean implements Filter01Authority. Which check, session or token,
     * depends on which implementation is a bean; with none, no authority filter is added.
     */
    @Bean
    @ConditionalOnBean(Filter01Authority.class)
    public FilterRegistrationBean filter01Authority(@Autowired Filter01Authority filter01Authority) {
        FilterRegistrationBean registration=new FilterRegistrationBean(); 
        registration.setFilter(filter01Authority);
        // Unlike the other filters, this one sees only request paths ending in ".do".
        registration.addUrlPatterns("*.do");
        registration.setName("filter01Authority");
        registration.setOrder(3);
        return registration;
    }
    
    @Bean
    public FilterRegistrationBean filter02ThreadLocalContext() {
        FilterRegistrationBean registration=new FilterRegistrationBean(); 
        registration.setFilter(Filter02ThreadLocalContext.filter);
        registration.addUrlPatterns("/*");
        registration.setName("filter02ThreadLocalContext");
        registration.setOrder(4);
        return registration;
    }
    
    @Bean
    public FilterRegistrationBean filter03Exception() {
        FilterRegistrationBean registration=new FilterRegistrationBean(); 
        registration.setFilter(new Filter03Exception());
        registration.addUrlPatterns("/*");
        registration.setName("filter03Exception");
        registration.setOrder(5);
        return registration;
    }
    
    /**
     * Built here only when neither discovery configuration class is on the classpath; otherwise
     * the RestTemplate parameter of restTemplateUtils must be supplied by another bean.
     */
    @Bean
    @ConditionalOnMissingClass({"com.evvivex.zookeeper.discovery.config.ZookeeperDiscoveryConfig", "com.evvivex.nacos.discovery.config.NacosDiscoveryConfig"})
    public RestTemplate restTemplate() {
    	return new RestTemplateCreater(restTemplateProperties).restTemplate();
    }
    
    /**
     * The qualifier lets callers pick this utility bean by name; the injected RestTemplate may be
     * the one above or a discovery-provided one.
     */
    @Bean
    @Qualifier("evvivexDiscoveryRestTemplate")
    public RestTemplateUtils restTemplateUtils(RestTemplate restTemplate) {
    	return new RestTemplateUtils(restTemplate);
    }
    
    /**
     * Matches when the property is present and not set to "false".
     */
    @Bean 
    @ConditionalOnProperty(name="spring.redis.cacheManager")
    public LoggerCache logger() {
    	return new LoggerCache();
    }
    
    @Bean 
    @ConditionalOnBean(LoggerCache.class)
    public CorsUtils initCacheManager(@Autowired LoggerCache loggerCache, @Autowired ApplicationContext context) {
		// The static side effect on Ulog is the point of this method; the returned CorsUtils
		// exists only so the call runs as part of bean creation.
		Ulog.setCacheManager(loggerCache);
 		return new CorsUtils();
    }
}
