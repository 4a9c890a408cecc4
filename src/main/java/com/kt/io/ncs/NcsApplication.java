/*
 * Starts the Spring Boot application with a Spring Cloud Stream Processor binding, keeps the
 * started context in a static field, and registers a RestTemplate bean.
 */
package com.kt.io.ncs;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.messaging.Processor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

@SpringBootApplication
@EnableBinding(Processor.class)
public class NcsApplication {

	/**
	 * Stays null until SpringApplication.run returns, so beans reading it during startup see null.
	 */
	public static ApplicationContext applicationContext;

	public static void main(String[] args) {
		applicationContext = SpringApplication.run(NcsApplication.class, args);
	}

	@Bean
	public RestTemplate restTemplate(RestTemplateBuilder builder){
		// Building from the injected builder keeps Spring Boot's configured customizers.
		return builder.build();
	}
}
