package com.sydalia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Debian's Samba (smbd) on 127.0.0.1:445 with one read-only share, "share", for the SMB tests: a child process
 * that start() runs with the project's test config and stop() ends. The share takes the user and password that
 * the app's SMB code sends.
 */
public final class SambaServer {

    private static Process smbd;
    private static File dir;

    private SambaServer() {
    }

    /** Starts smbd and returns the folder that the share serves; fails when Samba is not installed. */
    public static synchronized File start() throws Exception {
        // Repeat calls while smbd runs return the same folder instead of starting a second server
        // on port 445.
        if (smbd != null && smbd.isAlive()) {
            return new File(dir, "share");
        }
        dir = Files.createTempDirectory("samba").toFile();
        // the share is read as the local account "nobody"
        dir.setReadable(true, false);
        // Execute permission lets other accounts pass through the temp folder to the share.
        dir.setExecutable(true, false);
        for (String sub : new String[] {"lock", "state", "cache", "private", "pid", "ncalrpc", "share"}) {
            new File(dir, sub).mkdirs();
        }
        String conf;
        try (InputStream in = SambaServer.class.getResourceAsStream("/samba/smb.conf")) {
            // Each run gets its own temporary folder, which replaces @DIR@ in the config template.
            conf = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@DIR@", dir.getPath());
        }
        File confFile = new File(dir, "smb.conf");
        Files.write(confFile.toPath(), conf.getBytes(StandardCharsets.UTF_8));
        // Samba's username map: a client logging in as smbuser acts as the local account nobody.
        Files.write(new File(dir, "users.map").toPath(), "nobody = smbuser\n".getBytes(StandardCharsets.UTF_8));

        // -s reads the password from standard input, given twice (new and repeated), instead of
        // prompting; -a adds the account.
        Process passwd = new ProcessBuilder("/usr/bin/smbpasswd", "-c", confFile.getPath(), "-s", "-a", "nobody")
                .redirectErrorStream(true).redirectOutput(new File(dir, "smbpasswd.log")).start();
        try (OutputStream in = passwd.getOutputStream()) {
            in.write("PASSWORD_PLACEHOLDER\nPASSWORD_PLACEHOLDER\n".getBytes(StandardCharsets.UTF_8));
        }
        if (passwd.waitFor() != 0) {
            throw new IllegalStateException("smbpasswd failed: " + log("smbpasswd.log"));
        }
        smbd = new ProcessBuilder("/usr/sbin/smbd", "--foreground", "--debug-stdout", "-s", confFile.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "smbd.out")).start();
        // Waits up to 15 s for port 445 to accept, trying every 200 ms with a 500 ms connect
        // timeout; if smbd exits, the loop ends early.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && smbd.isAlive()) {
            try (Socket probe = new Socket()) {
                probe.connect(new InetSocketAddress("127.0.0.1", 445), 500);
                return new File(dir, "share");
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        // Ends a process that is alive but not listening before its log is read.
        stop();
        throw new IllegalStateException("smbd did not start: " + log("smbd.out"));
    }

    public static synchronized void stop() throws InterruptedException {
        if (smbd != null) {
            smbd.destroy();
            smbd.waitFor();
            smbd = null;
        }
    }

    /**
     * Reads from the folder of the latest start(), so it is only meaningful after start() has set
     * it.
     */
    private static String log(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }
}
