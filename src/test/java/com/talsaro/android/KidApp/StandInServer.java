package com.talsaro.android.KidApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;

/** Starts stubs/server on the storyhub.api port when nothing answers there yet. */
public final class StandInServer {
    private static Process process;

    public static synchronized String url() throws Exception {
        String api = System.getProperty("storyhub.api", "http://127.0.0.1:8089");
        URI uri = URI.create(api);
        if (process == null && !answers(uri)) {
            process = new ProcessBuilder("sh", new File("stubs/server/run.sh").getAbsolutePath(),
                    String.valueOf(uri.getPort())).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            // Blocks until a line containing listening arrives or output ends, echoing earlier
            // lines; afterwards the daemon thread keeps reading, so the child's output is still
            // consumed for as long as it runs.
            while ((line = out.readLine()) != null && !line.contains("listening")) {
                System.out.println(line);
            }
            Thread log = new Thread(() -> out.lines().forEach(System.out::println));
            log.setDaemon(true);
            log.start();
            // The hook destroys the child at JVM exit; a server that was already answering was not
            // started here and is left alone.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        }
        return api;
    }

    private static boolean answers(URI uri) {
        try (Socket s = new Socket(uri.getHost(), uri.getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The SMS code the server issued for a phone, as the user would read it. */
    public static String smsCode(String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url() + "/sms/last?phone=" + phone).openConnection();
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            String body = s.useDelimiter("\\A").next();
            // The pattern keeps only the digits of the "code" field; if nothing matches,
            // replaceAll returns the whole body unchanged.
            return body.replaceAll(".*\"code\"\\s*:\\s*\"(\\d+)\".*", "$1");
        }
    }
}
