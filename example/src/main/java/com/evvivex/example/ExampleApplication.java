/*
 * Starts a Spring Boot application that uses the evvivex-web library and chooses which
 * Filter01Authority login check to register.
 */
package com.evvivex.example;

import com.evvivex.web.filter.Filter01AuthDefault;
import com.evvivex.web.filter.Filter01AuthToken;
import com.evvivex.web.filter.Filter01Authority;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/* An application that adds the evvivex-web jar and declares the login check it wants. */
@SpringBootApplication
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@Bean
	public Filter01Authority authority(@Value("${example.auth:session}") String auth) {
		// Only the exact value token selects the token check. A missing property defaults to
		// session, and any other value also gets Filter01AuthDefault.
		return "token".equals(auth) ? new Filter01AuthToken() : new Filter01AuthDefault();
	}
}
