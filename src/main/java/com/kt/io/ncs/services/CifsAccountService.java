/*
 * Manages CIFS local users, share access rules and share lookups on a storage cluster chosen by
 * shareType, through two channels. Commands for the cluster CLI are sent over SSH by
 * EndpointManager.sshExec, with each caller value wrapped by quote, and the outcome is judged by
 * scanning the process output for marker text such as "Error" or "There are no entries matching
 * your query." Password-setting commands answer the CLI prompts by writing to the process input.
 * Share, ACL and SVM listings instead call the cluster REST API with a basic-auth header from
 * AuthManager and map the JSON with Jackson. cifsPermissionOperator ties both together: it grants
 * access over SSH, then polls the REST ACL list until the user appears.
 */
package com.kt.io.ncs.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kt.io.ncs.NcsApplication;
import com.kt.io.ncs.components.AuthManager;
import com.kt.io.ncs.components.EndpointManager;
import com.kt.io.ncs.models.cifs.CifsShareAcls;
import com.kt.io.ncs.models.cifsShares.CifsShares;
import com.kt.io.ncs.models.svm.SvmDto;
import com.kt.io.ncs.views.cifs.acls.Acls;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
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

/**
 * Spring service with no state of its own beyond the three injected collaborators, so calls depend
 * on each other only where one method calls another.
 */
@Service
public class CifsAccountService {


    private static final Logger log = LoggerFactory.getLogger(CifsAccountService.class);

    /**
     * Resolves a share name to a share id, and that id to an SVM UUID, for the REST lookups.
     */
    @Autowired
    ShareService shareService;

    /**
     * Supplies the basic-auth value; the single-argument HttpHeaders.setBasicAuth takes it as
     * already-encoded credentials.
     */
    @Autowired
    AuthManager authManager;

    /**
     * Runs CLI commands over SSH and gives the REST base URL, both keyed by shareType.
     */
    @Autowired
    EndpointManager endpointManager;


    /**
     * Creates a CIFS server in workgroup mode, with admin status up, on the given SVM.
     */
    public void cifsVserverCreate(String svmName, String cifsName, String workGroup , String shareType) throws Exception {

        String cifsCommand = String.format("vserver cifs create -vserver %s -cifs-server %s -workgroup %s -status-admin up\n",quote(svmName), quote(cifsName), quote(workGroup));

        log.debug("CMD : " + cifsCommand);
        Process process = endpointManager.sshExec(shareType, cifsCommand);
        // Blocks until the remote command ends; an interrupt while waiting surfaces as
        // InterruptedException. The method then returns without reading what the CLI printed.
        process.waitFor();

        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        OutputStream pos = process.getOutputStream();
        OutputStreamWriter posr = new OutputStreamWriter(pos);
        BufferedWriter bw = new BufferedWriter(posr);
        Scanner scanner = new Scanner(br);

        is.close();
        isr.close();
        br.close();
        pos.close();
        posr.close();
        bw.close();
        scanner.close();

    }


    /**
     * Returns true unless some output line contains "Error"; empty output also gives true.
     */
    public boolean cifsServerExist(String svmName , String shareType) throws IOException {

        String cmd = String.format("vserver cifs show -vserver %s", quote(svmName));

        log.debug("CMD : vserver cifs show -vserver {}", svmName);
        Process process = endpointManager.sshExec(shareType, cmd);

        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);

        boolean result = true;
        String line = null;

        // Every line is read, so once an error line sets false, no later line can turn the result
        // back to true.
        while ((line = br.readLine()) != null) {
            if (line.contains("Error")){
                result = false;
            }
        }

        is.close();
        isr.close();
        br.close();

        return result;
    }


    /**
     * Creates an enabled local user and sets its password through the CLI prompts. Returns
     * "Success" when no failure branch is hit. Returns "Failed: " plus the words read so far if
     * output ends before the confirm prompt, or the error text otherwise.
     */
    public String localUserCreate(String userId, String svmName, String password , String shareType) throws IOException {
        String cmd = String.format("vserver cifs users-and-groups local-user create -user-name %s -is-account-disabled false -vserver %s", quote(userId), quote(svmName));

        log.debug("CMD : vserver cifs users-and-groups local-user create -user-name {} -is-account-disabled false -vserver {}", userId, svmName);

        Process process = endpointManager.sshExec(shareType, cmd);
        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        OutputStream pos = process.getOutputStream();
        OutputStreamWriter posr = new OutputStreamWriter(pos);
        BufferedWriter bw = new BufferedWriter(posr);
        // The Scanner splits output on whitespace, so prompts are matched on the words rejoined
        // with single spaces.
        Scanner scanner = new Scanner(br);

        String line = "";
        String result = "";
        // Answer the interactive password prompts of the remote CLI
        while (true) {
            if (scanner.hasNext()) {
                // Each word is appended with a trailing space. After "Enter", "the" and
                // "password:" the buffer is "Enter the password: ", which matches the prompt check
                // below.
                line = line + scanner.next() + " ";
            } else {
                result = "Failed: " + line;
                break;
            }

            if (line.contains("Enter the password: ")) {
                bw.write(password + "\n");
                bw.flush();
                // Clearing the buffer keeps the first prompt from matching again and lets the
                // confirm prompt be found on its own.
                line = "";
                continue;
            } else if (line.contains("Confirm the password: ")) {
                bw.write(password + "\n");
                bw.flush();
                // Leaving after the second answer hands the rest of the output to the line reader
                // below.
                break;
            }

            // An error before the prompts ends the dialogue. The rest of the output is appended,
            // and the whole buffer, including words already read, becomes the result.
            if (line.contains("Error:")) {
                result = "";
                while (scanner.hasNextLine()) {
                    line = line + scanner.nextLine();
                }
                result = line;
                break;
            }
        }

        // Only the first line containing "Error:" after the prompts is added to the result; the
        // lines after it are not read.
        while ((line = br.readLine()) != null) {
            if (line.contains("Error:")) {
                result = result + line;
                break;
            }
        }

        is.close();
        isr.close();
        br.close();
        pos.close();
        posr.close();
        bw.close();
        scanner.close();

        // Only an empty result means neither a failure branch nor an error line was hit.
        if (result.equals("")) {
            result = "Success";
        }

        return result;
    }


    /**
     * Grants Full_Control on the share to the user or group. The output is joined into one
     * space-separated string and printed to standard output, but nothing in it changes the
     * outcome. cifsPermissionOperator therefore confirms the grant by reading the ACL afterwards.
     */
    public void userPermissionCreate(String svmName, String shareName, String userId, String shareType) throws IOException {

        String cifsCommand = String.format("vserver cifs share access-control create -vserver %s -share %s -user-or-group %s -permission Full_Control\n",quote(svmName), quote(shareName), quote(userId));

        log.debug("CMD : " + cifsCommand);
        Process process = endpointManager.sshExec(shareType, cifsCommand);

        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        OutputStream pos = process.getOutputStream();
        OutputStreamWriter posr = new OutputStreamWriter(pos);
        BufferedWriter bw = new BufferedWriter(posr);
        Scanner scanner = new Scanner(br);

        String line = "";
        while (scanner.hasNextLine()) {
            line = line + scanner.nextLine() +" ";
        }

        System.out.println("result :" + line);

        is.close();
        isr.close();
        br.close();
        pos.close();
        posr.close();
        bw.close();
        scanner.close();
    }


    /**
     * Deletes a local user and returns "Success", or the last output line containing "Error" with
     * its first 22 characters dropped. An Error line shorter than 22 characters would throw
     * StringIndexOutOfBoundsException.
     */
    public String localUserDelete(String userId, String svmName , String shareType) throws IOException {
        String cmd = String.format("vserver cifs users-and-groups local-user delete -vserver %s -user-name %s", quote(svmName), quote(userId));

        log.debug("CMD : vserver cifs users-and-groups local-user delete -vserver {} -user-name {}", svmName, userId);
        Process process = endpointManager.sshExec(shareType, cmd);
        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);

        String message = null;
        String line = null;

        while ((line = br.readLine()) != null) {
            log.debug("result : " + line);
            if (line.contains("Error")) {
                message = line.substring(22);
            }
        }

        if (message == null) {
            message = "Success";
        }

        is.close();
        isr.close();
        br.close();

        return message;
    }


    /**
     * Removes the user's Full_Control entry from the share; shareType comes first here, unlike the
     * parameter order of the other methods. The returned message follows the same rule as
     * localUserDelete.
     */
    public String userPermissionDelete(String shareType , String shareName, String svmName, String userId) throws IOException {

        String cmd = String.format("vserver cifs share access-control delete -vserver %s -share %s -user-or-group %s -permission Full_Control", quote(svmName), quote(shareName), quote(userId));

        log.debug("CMD : vserver cifs share access-control delete -vserver {} -share {} -user-or-group {} -permission Full_Control",svmName,shareName,userId);
        Process process = endpointManager.sshExec(shareType, cmd);

        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);


        String message = null;
        String line = null;

        while ((line = br.readLine()) != null) {
            if (line.contains("Error")) {
                message = line.substring(22);
            }
        }

        if (message == null) {
            message = "Success";
        }

        is.close();
        isr.close();
        br.close();


        return message;
    }


    /**
     * Sets a new password through the same prompt dialogue as localUserCreate, matching the "new
     * password" prompts. This loop has no Error check. An error before the prompts runs the
     * scanner to the end of the output and yields "Failed: " followed by every word read.
     */
    public String localUserPasswordChange(String userId, String svmName, String password , String shareType) throws IOException {
        String cmd = String.format("cifs users-and-groups local-user set-password -vserver %s -user-name %s", quote(svmName), quote(userId));

        log.debug("CMD : cifs users-and-groups local-user set-password -vserver {} -user-name {}", svmName, userId);
        Process process = endpointManager.sshExec(shareType, cmd);

        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        OutputStream pos = process.getOutputStream();
        OutputStreamWriter posr = new OutputStreamWriter(pos);
        BufferedWriter bw = new BufferedWriter(posr);
        Scanner scanner = new Scanner(br);

        String line = "";
        String result = "";
        // Answer the interactive password prompts of the remote CLI
        while (true) {
            if (scanner.hasNext()) {
                line = line + scanner.next() + " ";
            } else {
                result = "Failed: " + line;
                break;
            }

            if (line.contains("Enter the new password: ")) {
                bw.write(password + "\n");
                bw.flush();
                line = "";
                continue;
            } else if (line.contains("Confirm the new password: ")) {
                bw.write(password + "\n");
                bw.flush();
                break;
            }
        }

        // After the answers, the first output line with "Error:" is appended; if there is none,
        // result stays empty and becomes "Success".
        while ((line = br.readLine()) != null) {
            log.debug("line : " + line);
            if (line.contains("Error:")) {
                result = result + line;
                break;
            }
        }

        is.close();
        isr.close();
        br.close();
        pos.close();
        posr.close();
        bw.close();
        scanner.close();

        if (result.equals("")) {
            result = "Success";
        }

        return result;
    }


    /**
     * Reads the share's ACL over REST and returns its record count and the user-or-group names in
     * response order. The SVM UUID comes from two ShareService lookups on the share name. It is
     * placed with the share name into the path .../cifs/shares/{svmUuid}/{shareName}/acls.
     */
    public Acls localUserInfo(String shareName , String shareType) throws IOException {

        String svmUuid = shareService.svmIdGetByShareId(shareService.shareIdGetByName(shareName , shareType), shareType);
        String path = String.format(endpointManager.getEndpoint(shareType) + "/api/protocols/cifs/shares/%s/%s/acls",svmUuid,shareName);

        log.debug("API : " + path);
        RestTemplate restTemplate = NcsApplication.applicationContext.getBean(RestTemplate.class);
        // Unknown JSON properties are ignored, so extra fields in the response don't fail the
        // mapping.
        ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);


        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        HttpEntity<String> httpEntity = new HttpEntity<>(headers);

        ResponseEntity<String> responseEntity = restTemplate.exchange(path, HttpMethod.GET, httpEntity, String.class);
        // A mapping failure throws JsonProcessingException, which is an IOException, and this
        // method passes it on, while the list methods below catch it.
        CifsShareAcls cifsShareAcls = objectMapper.readValue(responseEntity.getBody(), CifsShareAcls.class);

        ArrayList<String> userIds = new ArrayList<>();
        cifsShareAcls.getRecords().stream().forEach(s -> userIds.add(s.getUserOrGroup()));

        Acls acls = new Acls();
        // The count comes from getNumRecords() in the response, not from userIds.size().
        acls.setRecords(cifsShareAcls.getNumRecords());
        acls.setUserIds(userIds);

        return acls;

    }


    /**
     * Returns false only when the CLI prints "There are no entries matching your query."; any
     * other output, including an error or empty output, yields true.
     */
    public boolean userIdExist(String svmName, String userId, String shareType) throws IOException {
        String cmd = String.format("vserver cifs users-and-groups local-user show -vserver %s -user %s", quote(svmName), quote(userId));

        log.debug("CMD : vserver cifs users-and-groups local-user show -vserver {} -user {}", svmName, userId);

        Process process = endpointManager.sshExec(shareType, cmd);
        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);

        Boolean result = true;
        String line = null;

        while ((line=br.readLine()) != null) {
            if (line.contains("There are no entries matching your query.")) {
                result = false;
            }
        }

        is.close();
        isr.close();
        br.close();

        return result;
    }


    /**
     * Same rule as userIdExist, but the command names no vserver and filters by share name alone.
     */
    public boolean cifsShareExist(String shareName,String shareType) throws IOException {
        String cmd = String.format("vserver cifs share show -share-name %s", quote(shareName));

        Process process = endpointManager.sshExec(shareType, cmd);

        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);

        Boolean result = true;
        String line = null;

        while ((line=br.readLine()) != null) {
            if (line.contains("There are no entries matching your query.")) {
                result = false;
            }
        }

        is.close();
        isr.close();
        br.close();

        return result;
    }


    /**
     * Lists share names on the SVM that owns the given share. The SVM UUID is found as in
     * localUserInfo; the rest matches cifsShareListBySvmUuid.
     */
    public ArrayList<String> cifsShareList(String shareName,String shareType) {

        String svmUuid = shareService.svmIdGetByShareId(shareService.shareIdGetByName(shareName , shareType),shareType);
        String path = String.format(endpointManager.getEndpoint(shareType) + "/api/protocols/cifs/shares/%s",svmUuid);

        log.debug("API : " + path);
        // Administrative share names to drop from the result; matching is exact and
        // case-sensitive.
        String[] exceptionList= new String[]{"admin$","c$","ipc$"};

        RestTemplate restTemplate = NcsApplication.applicationContext.getBean(RestTemplate.class);
        ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        HttpEntity<String> httpEntity = new HttpEntity<>(headers);
        ArrayList<String> sharesName = new ArrayList<>();

        ResponseEntity<String> responseEntity = restTemplate.exchange(path, HttpMethod.GET, httpEntity, String.class);
        CifsShares cifsShares;
        try {
            cifsShares = objectMapper.readValue(responseEntity.getBody(), CifsShares.class);

            for (com.kt.io.ncs.models.cifsShares.RecordsItem recordsItem : cifsShares.getRecords()) {
                sharesName.add(recordsItem.getName());
                log.debug("share name : " + recordsItem.getName());
            }
        } catch (JsonProcessingException e) {
            // A body that can't be mapped is printed to standard error and an empty list is
            // returned, since names are added only after the mapping succeeds.
            e.printStackTrace();
        }

        for (String volume : exceptionList) {
            if (sharesName.contains(volume)) {
                // ArrayList.remove(Object) drops only the first occurrence, so a name listed twice
                // would keep one copy.
                sharesName.remove(volume);
            }
        }

        return sharesName;
    }


    /**
     * Grants the permission, then confirms it by reading the ACL, since userPermissionCreate
     * reports nothing itself. Returns on the first read that lists userId. Otherwise it grants
     * again, waits one second and reads again.
     */
    public void cifsPermissionOperator(String svmName, String shareName, String userId, String shareType) throws IOException, InterruptedException {

        long start = System.currentTimeMillis();
        userPermissionCreate(svmName, shareName, userId, shareType);
        Acls acls = localUserInfo(shareName, shareType);

        // Retry until the user shows up in the share ACL, 10 times at most
        for (int retry = 0; ; retry++) {
            for (String s : acls.getUserIds()) {
                if (s.equals(userId)) {
                    long end = System.currentTimeMillis();
                    // Logs elapsed time in seconds; for example, 2350 ms logs 2.35.
                    log.debug("퍼미션 처리 시간 : " + (end - start) / 1000.0);
                    return;
                }
            }
            // Traced: the first read plus ten rereads give eleven checks and eleven grant calls.
            // If the check at retry 10 also fails, the IOException is thrown after about ten
            // seconds of sleeping.
            if (retry == 10) {
                throw new IOException(String.format("%s has no permission on %s", userId, shareName));
            }

            userPermissionCreate(svmName, shareName, userId, shareType);
            Thread.sleep(1000);
            acls = localUserInfo(shareName, shareType);
        }
    }


    /**
     * Finds an SVM UUID by exact name via GET /api/svm/svms with a name query parameter. Returns
     * "" if the body can't be mapped. If no record's name equals svmName, get(0) throws
     * IndexOutOfBoundsException, which this method doesn't catch.
     */
    public String svmUuidGetByName(String svmName , String shareType){

        String svmUuid="";
        String path = endpointManager.getEndpoint(shareType)+"/api/svm/svms";

        ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        RestTemplate restTemplate = NcsApplication.applicationContext.getBean(RestTemplate.class);
        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        UriComponents builder = UriComponentsBuilder.fromHttpUrl(path)
                .queryParam("name", svmName)
                .build(false);

        HttpEntity<String> httpEntity = new HttpEntity<>(headers);
        ResponseEntity<String> responseEntity = null;
        try{
            responseEntity= restTemplate.exchange(builder.toUriString(), HttpMethod.GET, httpEntity, String.class );
            SvmDto svmDto = objectMapper.readValue(responseEntity.getBody(), SvmDto.class);
            List<com.kt.io.ncs.models.svm.RecordsItem> recordsItems = svmDto.getRecords();


            // Keeps only records whose name equals svmName character for character, then takes the
            // UUID of the first.
            List<String> resultRecords = recordsItems.stream().filter(s -> svmName.equals(s.getName())).map(com.kt.io.ncs.models.svm.RecordsItem::getUuid).collect(Collectors.toList());
            svmUuid = resultRecords.get(0);
        }catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return svmUuid;
    }


    /**
     * Same as cifsShareList, but the SVM UUID is given directly, so the ShareService lookups are
     * skipped.
     */
    public ArrayList<String> cifsShareListBySvmUuid(String svmUuid, String shareType) {

        String path = String.format(endpointManager.getEndpoint(shareType) + "/api/protocols/cifs/shares/%s",svmUuid);

        log.debug("API : " + path);
        String[] exceptionList= new String[]{"admin$","c$","ipc$"};

        RestTemplate restTemplate = NcsApplication.applicationContext.getBean(RestTemplate.class);
        ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(authManager.getAuthBasic());

        HttpEntity<String> httpEntity = new HttpEntity<>(headers);
        ArrayList<String> sharesName = new ArrayList<>();

        ResponseEntity<String> responseEntity = restTemplate.exchange(path, HttpMethod.GET, httpEntity, String.class);
        CifsShares cifsShares;
        try {
            cifsShares = objectMapper.readValue(responseEntity.getBody(), CifsShares.class);

            for (com.kt.io.ncs.models.cifsShares.RecordsItem recordsItem : cifsShares.getRecords()) {
                sharesName.add(recordsItem.getName());
                log.debug("share name : " + recordsItem.getName());
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        for (String volume : exceptionList) {
            if (sharesName.contains(volume)) {
                sharesName.remove(volume);
            }
        }

        return sharesName;
    }


    /**
     * Deletes every local user of the SVM by passing the wildcard "*" as the user name, outside
     * quote.
     */
    public String cifsAccountRemoveAll(String svmName, String shareType) throws IOException {


        String cmd = String.format("vserver cifs users-and-groups local-user delete -vserver %s -user-name *", quote(svmName));
        // The logged command uses the raw SVM name, so it differs from the sent one only by the
        // missing quotes.
        log.debug("CMD : " + String.format("vserver cifs users-and-groups local-user delete -vserver %s -user-name *" , svmName));

        String result;
        Process process = endpointManager.sshExec(shareType, cmd);
        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        Scanner scanner = new Scanner(br);

        ArrayList<String> lines = new ArrayList<>();
        while (scanner.hasNextLine()) {
            lines.add(scanner.nextLine());
        }
        // Returns the ninth output line when there are more than eight; otherwise all lines joined
        // by spaces. For example, the three lines "a", "b" and "c" give "a b c".
        result = lines.size() > 8 ? lines.get(8) : String.join(" ", lines);

        OutputStream pos = process.getOutputStream();
        OutputStreamWriter posr = new OutputStreamWriter(pos);
        BufferedWriter bw = new BufferedWriter(posr);


        is.close();
        isr.close();
        br.close();
        pos.close();
        posr.close();
        bw.close();
        scanner.close();

        return result;
    }


    // A value for the remote CLI: one word in double quotes, which the CLI takes as it is
    private static String quote(String value) {
        // String.valueOf turns null into "null", so a null value passes the check and goes into
        // the command as the quoted word null; for example, svm1 becomes svm1 wrapped in double
        // quotes.
        if (String.valueOf(value).contains("\"")) {
            throw new IllegalArgumentException("A value with a double quote can't be given to the CLI: " + value);
        }
        return "\"" + value + "\"";
    }
}
