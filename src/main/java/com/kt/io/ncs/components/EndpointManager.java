/*
 * Maps a share type to one of two configured backend hosts, giving an HTTP base URL, a disk label
 * or an ssh destination for that host, and runs CLI commands over ssh on it. The three lookup
 * methods use the same test, and only "hdd" or "HDD" select the HDD host; any other value,
 * including "Hdd", falls to the SSD host.
 */
package com.kt.io.ncs.components;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class EndpointManager {

    @Value("${api.ssh.account}")
    private String sshAccount;

    @Value("${api.ssh.password}")
    private String sshPassword;

    @Value("${backend.endpoint.hdd}")
    private String hddEndpoint;

    @Value("${backend.endpoint.ssd}")
    private String ssdEndpoint;


    public String getEndpoint(String shareType) {
        // shareType must not be null, since calling equals on null throws NullPointerException.
        if (shareType.equals("hdd") || shareType.equals("HDD")){
            return "http://" + hddEndpoint;
        } else {
            return "http://" + ssdEndpoint;
        }
    }

    public String getDiscType(String shareType) {
        if (shareType.equals("hdd") || shareType.equals("HDD")){
            return "HDD";
        } else {
            return "SSD";
        }
    }

    public String getSshDestination(String shareType){
        if (shareType.equals("hdd") || shareType.equals("HDD")){
            return sshAccount+"@"+hddEndpoint;
        } else {
            return sshAccount+"@"+ssdEndpoint;
        }
    }

    // Runs a command of the cluster's CLI over ssh; sshpass reads the password from its environment
    public Process sshExec(String shareType, String cliCommand) throws IOException {
        // Arguments go to the process as a list with no local shell, so cliCommand reaches ssh as
        // one argument and is parsed only on the remote side.
        ProcessBuilder processBuilder = new ProcessBuilder("sshpass", "-e", "ssh", getSshDestination(shareType), cliCommand);
        // Setting SSHPASS only in this child's environment keeps the password out of the process's
        // command-line arguments.
        processBuilder.environment().put("SSHPASS", sshPassword);
        // Returns as soon as the process starts; the caller must read its output and wait for it
        // to exit.
        return processBuilder.start();
    }

}
