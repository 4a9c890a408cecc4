/*
 * Builds a Base64 token from the configured user and password joined by a colon, the credential
 * form HTTP Basic authentication uses.
 */
package com.kt.io.ncs.components;

import java.util.Base64;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AuthManager {

    @Value("${kt.netapp.user}")
    String user;

    @Value("${kt.netapp.password}")
    String password;

    public String getAuthBasic() {
        return Base64.getEncoder().encodeToString((user+":"+password).getBytes());
    }

}
