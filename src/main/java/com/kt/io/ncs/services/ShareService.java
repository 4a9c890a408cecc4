/*
 * Looks up storage volumes ("shares") over a REST API and returns a volume's uuid, its SVM's uuid
 * or name, or its name and space usage. Every method follows the same path. It picks a base URL
 * from EndpointManager by shareType and appends the volumes path. It sends a GET with basic auth
 * from AuthManager through the RestTemplate bean. It then parses the body with a Jackson mapper
 * that tolerates extra fields. Exceptions are caught and printed, so callers receive null or a
 * partly filled VolumeUsage rather than an error.
 */
package com.kt.io.ncs.services;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kt.io.ncs.NcsApplication;
import com.kt.io.ncs.components.AuthManager;
import com.kt.io.ncs.components.EndpointManager;
import com.kt.io.ncs.models.volume.RecordsItem;
import com.kt.io.ncs.models.volume.VolumesDto;
import com.kt.io.ncs.models.volumeDetail.VolumeDetailDto;
import com.kt.io.ncs.views.volume.VolumeUsage;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class ShareService {
    private static final Logger log = LoggerFactory.getLogger(ShareService.class);

    @Autowired
    private AuthManager authManager;

    @Autowired
    private EndpointManager endpointManager;

    /**
     * Lists the volumes of one SVM using the svm.uuid query parameter, then matches shareName
     * exactly on the client side and returns the first matching uuid.
     */
    public String shareIdGet(String svmUuid, String shareName, String shareType) {
        String shareUuid = null;
        String path = endpointManager.getEndpoint(shareType)
                + "/api/storage/volumes";
        RestTemplate restTemplate = NcsApplication.applicationContext.getBean(RestTemplate.class);
        // Unknown properties are ignored so that response fields absent from the DTO classes do
        // not make readValue throw.
        ObjectMapper objectMapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        // build(false) marks the query value as not yet encoded, and encode() is never called, so
        // toUriString places svmUuid into the URL exactly as given.
        UriComponents builder = UriComponentsBuilder.fromHttpUrl(path).queryParam("svm.uuid", svmUuid).build(false);
        HttpEntity<?> httpEntity = new HttpEntity<>(headers);
        try {
            ResponseEntity<String> responseEntity = restTemplate.exchange(builder.toUriString(),
                    HttpMethod.GET,
                    httpEntity,
                    String.class
            );
            VolumesDto volumesDto = objectMapper.readValue(responseEntity.getBody(), VolumesDto.class);
            List<RecordsItem> recordsItems = volumesDto.getRecords();

            // The name match is exact and case-sensitive, so a server record named "Vol1" does not
            // match shareName "vol1".
            List<String> resultRecords = recordsItems
                    .stream()
                    .filter(s -> shareName.equals(s.getName()))
                    .map(RecordsItem::getUuid)
                    .collect(Collectors.toList());


            // When nothing matches, get(0) throws IndexOutOfBoundsException, which the catch below
            // prints, leaving shareUuid null for the return.
            shareUuid = resultRecords.get(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return shareUuid;
    }

    /**
     * Looks up a volume by name across all SVMs on the endpoint, using the name query parameter,
     * then repeats the exact name check on the returned records.
     */
    public String shareIdGetByName(String shareName, String shareType) {
        String shareUuid = null;
        String path = endpointManager.getEndpoint(shareType)
                + "/api/storage/volumes";
        log.debug("path : {} , shareName : {}", path, shareName);
        RestTemplate restTemplate = NcsApplication.applicationContext.getBean(RestTemplate.class);
        ObjectMapper objectMapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        UriComponents builder = UriComponentsBuilder.fromHttpUrl(path).queryParam("name", shareName).build(false);
        HttpEntity<?> httpEntity = new HttpEntity<>(headers);
        try {
            ResponseEntity<String> responseEntity = restTemplate.exchange(builder.toUriString(),
                    HttpMethod.GET,
                    httpEntity,
                    String.class
            );
            VolumesDto volumesDto = objectMapper.readValue(responseEntity.getBody(), VolumesDto.class);

            // Jackson returns null when the body is the JSON literal null, so this guard avoids a
            // NullPointerException on getRecords.
            if (volumesDto == null) {
                return null;
            }

            List<RecordsItem> recordsItems = volumesDto.getRecords();

            List<String> resultRecords = recordsItems
                    .stream()
                    .filter(s -> shareName.equals(s.getName()))
                    .map(RecordsItem::getUuid)
                    .collect(Collectors.toList());

            // An empty match list is checked here, so a missing volume returns null without going
            // through an exception.
            if (resultRecords.size() == 0) {
                return null;
            }

            shareUuid = resultRecords.get(0);

            // A matching record may carry a null uuid; both branches then return null, so this
            // check does not change the result.
            if (shareUuid != null) {
                return shareUuid;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return shareUuid;
        }
    }

    /**
     * share 의 uuid 로 연관 된 SVM 의 uuid 를 찾는 함수
     */
    public String svmIdGetByShareId(String shareUuid, String shareType) {
        String svmUuid = null;
        // The uuid is concatenated into the path as a segment, so this reads the detail record of
        // a single volume.
        String path = endpointManager.getEndpoint(shareType)
                + "/api/storage/volumes/" + shareUuid;

        RestTemplate restTemplate = NcsApplication.applicationContext.getBean(RestTemplate.class);
        ObjectMapper objectMapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        HttpEntity<?> httpEntity = new HttpEntity<>(headers);
        try {
            ResponseEntity<String> responseEntity = restTemplate.exchange(
                    path, HttpMethod.GET, httpEntity, String.class);
            VolumeDetailDto volumeDetailDto = objectMapper.readValue(
                    responseEntity.getBody(), VolumeDetailDto.class);

            // If the response has no svm object, getSvm() returns null, the resulting
            // NullPointerException is caught, and the method returns null.
            svmUuid = volumeDetailDto.getSvm().getUuid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return svmUuid;
    }

    /**
     * Sends the same single-volume GET as svmIdGetByShareId but returns the SVM's name instead of
     * its uuid.
     */
    public String svmNameGetByShareId(String shareUuid, String shareType) {
        String svmName = null;
        String path = endpointManager.getEndpoint(shareType)
                + "/api/storage/volumes/" + shareUuid;

        RestTemplate restTemplate = NcsApplication.applicationContext.getBean(RestTemplate.class);
        ObjectMapper objectMapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        HttpEntity<?> httpEntity = new HttpEntity<>(headers);
        try {
            ResponseEntity<String> responseEntity = restTemplate.exchange(
                    path, HttpMethod.GET, httpEntity, String.class);
            VolumeDetailDto volumeDetailDto = objectMapper.readValue(
                    responseEntity.getBody(), VolumeDetailDto.class);

            // A missing svm object fails as in svmIdGetByShareId and yields null.
            svmName = volumeDetailDto.getSvm().getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return svmName;
    }

    /**
     * share 의 이름과 사용량 (size, available, used) 정보를 가져오는 함수
     */
    public VolumeUsage shareUsageInfo(String shareUuid, String shareType) {

        // Reads the same single-volume detail record as the two SVM lookups.
        String path = endpointManager.getEndpoint(shareType)
                + "/api/storage/volumes/" + shareUuid;

        RestTemplate restTemplate = NcsApplication.applicationContext.getBean(RestTemplate.class);
        ObjectMapper objectMapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        HttpEntity<?> httpEntity = new HttpEntity<>(headers);
        // Created before the try so that the method never returns null; after a failure the caller
        // gets whatever fields were set before the exception.
        VolumeUsage volumeUsage = new VolumeUsage();

        try {
            ResponseEntity<String> responseEntity = restTemplate.exchange(
                    path, HttpMethod.GET, httpEntity, String.class);
            VolumeDetailDto volumeDetailDto = objectMapper.readValue(
                    responseEntity.getBody(), VolumeDetailDto.class);

            volumeUsage.setName(volumeDetailDto.getName());
            // If the response lacks a space object, the name is already set, but size, available
            // and used stay unset because the NullPointerException stops the copying here.
            volumeUsage.setSize(volumeDetailDto.getSpace().getSize());
            volumeUsage.setAvailable(volumeDetailDto.getSpace().getAvailable());
            volumeUsage.setUsed(volumeDetailDto.getSpace().getUsed());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return volumeUsage;
    }
}
