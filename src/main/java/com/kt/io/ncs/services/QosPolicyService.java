/*
 * Manages storage QoS policies over a REST API and attaches them to volumes. Each method builds
 * the base URL from the share type through EndpointManager and sends basic-auth credentials from
 * AuthManager. policyMaker and policyModify also get the IOPS and throughput limits from
 * QosManager. A policy is created under the share name plus "_KT" and is later found by that same
 * name to get its uuid. That uuid is what patchQosVolume, policyInfo, policyModify and
 * policyRemove take. Apart from policyMaker, failures are caught: the methods return null or, for
 * removal, a 404 response.
 */
package com.kt.io.ncs.services;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kt.io.ncs.NcsApplication;
import com.kt.io.ncs.components.AuthManager;
import com.kt.io.ncs.components.EndpointManager;
import com.kt.io.ncs.components.QosManager;
import com.kt.io.ncs.models.policyMap.PolicyMapDto;
import com.kt.io.ncs.models.policyMap.RecordsItem;
import com.kt.io.ncs.views.simpleMessage.SimpleMessage;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Keeps no state of its own beyond the three injected managers; every call builds its own headers,
 * entity and RestTemplate reference.
 */
@Service
public class QosPolicyService {

    @Autowired
    private QosManager qosManager;

    @Autowired
    private AuthManager authManager;

    @Autowired
    private EndpointManager endpointManager;


    /**
     * Creates a fixed QoS policy for the given SVM, sized from the share size and the disc type of
     * the share type. Returns the whole response rendered as text, not just the body. Exceptions
     * from the exchange are not caught here and reach the caller.
     */
    public String policyMaker(String svmUuid, String shareName, String shareType, int size) {

        String path = endpointManager.getEndpoint(shareType)
                + "/api/storage/qos/policies";

        // Takes the RestTemplate bean through the static application context rather than through
        // injection.
        RestTemplate restTemplate = NcsApplication.applicationContext.getBean(RestTemplate.class);
        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        HashMap<String, String> policy = new HashMap<String, String>();
        // Throughput is derived from this computed IOPS value, not directly from size, so both
        // limits move together when the IOPS rule changes.
        int iops = qosManager.getIops(size, endpointManager.getDiscType(shareType));

        policy.put("max_throughput_iops",
                Integer.toString(qosManager.getIops(size, endpointManager.getDiscType(shareType))));
        policy.put("max_throughput_mbps",
                Integer.toString(qosManager.getThroughput(iops, endpointManager.getDiscType(shareType))));

        HashMap<String, String> svm = new HashMap<String, String>();
        svm.put("uuid", svmUuid);

        // Request body shape is {"fixed": {...limits}, "svm": {"uuid": svmUuid}, "name":
        // shareName_KT}; limit values are put in as strings, not numbers.
        HashMap<String, Object> params = new HashMap<>();
        params.put("fixed", policy);
        params.put("svm", svm);
        // The "_KT" suffix must stay identical to the one in policyIdGet and policyIdGetByName, or
        // a created policy can no longer be found by share name.
        params.put("name", shareName + "_KT");

        HttpEntity<?> httpEntity = new HttpEntity<>(params, headers);

        ResponseEntity<String> response = restTemplate.exchange(
                path,
                HttpMethod.POST,
                httpEntity,
                String.class
        );

        return response.toString();

    }

    /**
     * Looks up a policy uuid by share name: it sends a GET with a name query parameter, parses the
     * records and returns the uuid of the first record whose name matches exactly. Returns null if
     * the request fails, the body cannot be parsed, or nothing matches.
     */
    public String policyIdGet(String shareName, String shareType) {
        String path = endpointManager.getEndpoint(shareType)
                + "/api/storage/qos/policies";
        // Unknown JSON properties are ignored, so the response may carry fields that PolicyMapDto
        // does not declare.
        ObjectMapper objectMapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        RestTemplate restTemplate = NcsApplication.applicationContext.getBean(RestTemplate.class);
        String policyUuid = null;

        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        String policyName = shareName + "_KT";
        UriComponents builder = UriComponentsBuilder.fromHttpUrl(path).queryParam("name", policyName).build(false);

        HttpEntity<?> httpEntity = new HttpEntity<>(headers);

        try {
            ResponseEntity<String> responseEntity = restTemplate.exchange(builder.toUriString(),
                    HttpMethod.GET,
                    httpEntity,
                    String.class
            );

            PolicyMapDto policyMapDto = objectMapper.readValue(responseEntity.getBody(), PolicyMapDto.class);
            List<RecordsItem> recordsItems = policyMapDto.getRecords();
            // Re-checks each record's name for exact equality, so any record whose name differs
            // from policyName is dropped even if the server returned it.
            List<String> resultRecords = recordsItems
                    .stream()
                    .filter(s -> policyName.equals(s.getName()))
                    .map(RecordsItem::getUuid)
                    .collect(Collectors.toList());
            // With no match the list is empty and get(0) throws; the catch below swallows that and
            // the method returns null.
            policyUuid = resultRecords.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return policyUuid;
    }


    /**
     * Assigns a QoS policy to a volume by PATCHing {"qos": {"policy": {"uuid": policyUuid}}}.
     * Returns null if the exchange throws, so callers must null-check.
     */
    public ResponseEntity patchQosVolume(String shareUuid, String policyUuid, String shareType) {
        String path = endpointManager.getEndpoint(shareType)
                + "/api/storage/volumes/" + shareUuid;

        ObjectMapper objectMapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Uses an HttpComponents request factory, which supports PATCH; the JDK
        // HttpURLConnection-based factory does not.
        RestTemplate restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> policy = new HashMap<>();
        HashMap<String, String> qos = new HashMap<>();

        qos.put("uuid", policyUuid);
        policy.put("policy", qos);
        params.put("qos", policy);

        HttpEntity<?> httpEntity = new HttpEntity<>(params, headers);

        ResponseEntity<String> response = null;

        try {
            response = restTemplate.exchange(
                    path,
                    HttpMethod.PATCH,
                    httpEntity,
                    String.class
            );
        } catch (Exception e) {
            // Only the message is logged; the cause and status are lost and the caller receives
            // null.
            System.out.println(e.getMessage());
        }

        return response;
    }

    /**
     * Fetches one policy by uuid with a GET and returns the raw response, or null when the
     * exchange throws.
     */
    public ResponseEntity policyInfo(String policyUuid, String shareType) {

        String path = endpointManager.getEndpoint(shareType)
                + "/api/storage/qos/policies/" + policyUuid;

        RestTemplate restTemplate = NcsApplication.applicationContext.getBean(RestTemplate.class);
        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

       HttpEntity<?> httpEntity = new HttpEntity<>(headers);

        ResponseEntity<String> response = null;

        try {
            response = restTemplate.exchange(
                    path,
                    HttpMethod.GET,
                    httpEntity,
                    String.class
            );
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return response;

    }

    /**
     * Recomputes the limits for a new size and PATCHes only the "fixed" block, so the policy's
     * name and SVM stay as created. Returns null when the exchange throws.
     */
    public ResponseEntity policyModify(String policyUuid, String shareType, int size) {

        String path = endpointManager.getEndpoint(shareType) + "/api/storage/qos/policies/" + policyUuid;
        // Built with its own HttpComponents factory for the same PATCH reason as in
        // patchQosVolume.
        RestTemplate restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        HashMap<String, String> policy = new HashMap<String, String>();
        // Same derivation as in policyMaker: IOPS from size and disc type, then throughput from
        // that IOPS.
        int iops = qosManager.getIops(size, endpointManager.getDiscType(shareType));
        policy.put("max_throughput_iops",
                Integer.toString(qosManager.getIops(size, endpointManager.getDiscType(shareType))));
        policy.put("max_throughput_mbps",
                Integer.toString(qosManager.getThroughput(iops, endpointManager.getDiscType(shareType))));


        HashMap<String, Object> params = new HashMap<>();
        params.put("fixed", policy);

        HttpEntity<?> httpEntity = new HttpEntity<>(params, headers);

        ResponseEntity<String> response = null;

        try {
            response = restTemplate.exchange(
                    path,
                    HttpMethod.PATCH,
                    httpEntity,
                    String.class
            );
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return response;
    }


    /**
     * Same lookup as policyIdGet, with the same query, exact-name filter, first-match choice and
     * null on any failure.
     */
    public String policyIdGetByName(String shareName, String shareType) {
        String path = endpointManager.getEndpoint(shareType)
                + "/api/storage/qos/policies";
        String policyName = shareName + "_KT";
        ObjectMapper objectMapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        RestTemplate restTemplate = NcsApplication.applicationContext.getBean(RestTemplate.class);
        String policyUuid = null;

        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        UriComponents builder = UriComponentsBuilder.fromHttpUrl(path).queryParam("name", policyName).build(false);

        HttpEntity<?> httpEntity = new HttpEntity<>(headers);
        ResponseEntity<String> responseEntity = null;

        try {
            responseEntity = restTemplate.exchange(builder.toUriString(),
                    HttpMethod.GET,
                    httpEntity,
                    String.class
            );
            PolicyMapDto policyMapDto = objectMapper.readValue(responseEntity.getBody(), PolicyMapDto.class);
            List<RecordsItem> recordsItems = policyMapDto.getRecords();
            List<String> resultRecords = recordsItems
                    .stream()
                    .filter(s -> policyName.equals(s.getName()))
                    .map(RecordsItem::getUuid)
                    .collect(Collectors.toList());

            // An empty match list makes get(0) throw; the exception is caught and null is
            // returned.
            policyUuid = resultRecords.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return policyUuid;
    }

    /**
     * Deletes a policy by uuid and returns the server's response on success.
     */
    public ResponseEntity policyRemove(String policyUuid, String shareType) {
        String path = endpointManager.getEndpoint(shareType)
                + "/api/storage/qos/policies/" + policyUuid;

        RestTemplate restTemplate = NcsApplication.applicationContext.getBean(RestTemplate.class);
        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        HttpEntity<?> httpEntity = new HttpEntity<>(headers);
        ResponseEntity<String> response = null;
        // Created before the call but only used on the failure path.
        SimpleMessage simpleMessage = new SimpleMessage();

        try {
            response = restTemplate.exchange(
                    path,
                    HttpMethod.DELETE,
                    httpEntity,
                    String.class
            );
            return response;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            simpleMessage.setMessage("Resource Not Found");
            // Any exception, whatever its cause, is reported to the caller as 404 with the message
            // "Resource Not Found".
            return new ResponseEntity(simpleMessage, HttpStatus.NOT_FOUND);
        }
    }
}
