package com.kt.io.ncs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kt.io.ncs.components.EndpointManager;
import com.kt.io.ncs.services.ShareService;
import com.kt.io.ncs.views.cifs.acls.Acls;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * Starts the service once, the way NcsApplication.main does, against what stubs/start runs,
 * and calls its endpoints the way its users do.
 */
public abstract class RunningService {

    protected static final TestRestTemplate rest = new TestRestTemplate();

    static {
        // a call that hangs fails its test
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        // 60000 ms, so a stalled call fails after one minute.
        requestFactory.setReadTimeout(60000);
        rest.getRestTemplate().setRequestFactory(requestFactory);
    }

    protected static String base;

    @BeforeAll
    static void startService() {
        // @BeforeAll runs for each subclass; this check keeps every test class on one running
        // service.
        if (NcsApplication.applicationContext == null) {
            // Port 0 lets the server pick a free port; base reads back the port it actually got.
            NcsApplication.main(new String[]{"--server.port=0"});
        }
        base = "http://localhost:"
                + ((WebServerApplicationContext) NcsApplication.applicationContext).getWebServer().getPort() + "/ncs";
    }

    /** A call with a body sends it as JSON; one without sends no Content-Type, as plain clients do. */
    protected static ResponseEntity<String> call(HttpMethod method, String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        if (body != null) {
            headers.setContentType(MediaType.APPLICATION_JSON);
        }
        // TestRestTemplate returns 4xx and 5xx responses instead of throwing, so tests can assert
        // on their status and body.
        return rest.exchange(base + path, method, new HttpEntity<>(body, headers), String.class);
    }

    protected static JsonNode json(ResponseEntity<String> response) throws Exception {
        return new ObjectMapper().readTree(response.getBody());
    }

    protected static Acls accounts(String shareName) throws Exception {
        return new ObjectMapper().readValue(call(HttpMethod.GET, "/cifs/hdd/account/" + shareName, null).getBody(), Acls.class);
    }

    /** The QoS policy attached to the share's volume, as ONTAP's REST API shows it: the service has no call for it. */
    protected static String policyOfVolume(String shareName) throws Exception {
        Environment settings = bean(Environment.class);
        // Goes straight to the storage endpoint with the configured credentials, bypassing the
        // service.
        String path = bean(EndpointManager.class).getEndpoint("hdd") + "/api/storage/volumes/"
                + bean(ShareService.class).shareIdGetByName(shareName, "hdd");
        // A volume with no policy yields an empty string, since at() gives a missing node there.
        return json(rest.withBasicAuth(settings.getProperty("kt.netapp.user"), settings.getProperty("kt.netapp.password"))
                .getForEntity(path, String.class)).at("/qos/policy/name").asText();
    }

    protected static <T> T bean(Class<T> type) {
        return NcsApplication.applicationContext.getBean(type);
    }
}
