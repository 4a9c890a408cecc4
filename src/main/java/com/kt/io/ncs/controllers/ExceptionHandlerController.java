/*
 * Applies to all controllers: an HttpClientErrorException, which Spring's REST client raises on a
 * 4xx reply, is passed back to the caller with its body, headers and status, while any other
 * exception becomes an empty 400 response.
 */
package com.kt.io.ncs.controllers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.client.HttpClientErrorException;

@ControllerAdvice
public class ExceptionHandlerController {

    private static final Logger log = LoggerFactory.getLogger(ExceptionHandlerController.class);

    /**
     * Spring picks the most specific matching handler, so client errors come here rather than to
     * the generic Exception handler below.
     */
    @ExceptionHandler(value = HttpClientErrorException.class)
    ResponseEntity<String> handleHttpClientErrorException(HttpClientErrorException e) {
        System.out.println("HttpClientErrorException released");
        System.out.println(e.getResponseBodyAsString());
        System.out.println(e.getStatusCode());
        ResponseEntity<String> result = new ResponseEntity<String>(e.getResponseBodyAsString(), e.getResponseHeaders(), e.getStatusCode());
        log.info(result.getBody());
        return result;
    }


    @ExceptionHandler(value = Exception.class)
    ResponseEntity<String> handleException(Exception e) {
        log.debug(e.getMessage());
        // The exception message is logged only at debug level and is never sent back to the
        // caller.
        return new ResponseEntity<String>(HttpStatus.BAD_REQUEST);
    }


}
