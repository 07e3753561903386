// Stand-in for SMSSDK's cn.smssdk.SMSSDK (SMS verification codes): asks the stand-in server to
// issue a code for the phone. The server keeps and logs it; signup and reset check it there.
package cn.smssdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

    /** The key and secret name an account of the real service; the stand-in needs none. */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * POSTs zone and phone to /sms/code on a background thread, then tells every registered
     * handler, on that thread, whether the server issued the code.
     */
    public static void getVerificationCode(final String zone, final String phone) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String body = postCode(zone, phone);
                    if (body.contains("true")) {
                        dispatch(RESULT_COMPLETE, null);
                    } else {
                        dispatch(RESULT_ERROR, new Throwable(body));
                    }
                } catch (IOException e) {
                    dispatch(RESULT_ERROR, e);
                }
            }
        }.start();
    }

    private static void dispatch(int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
        }
    }

    private static String postCode(String zone, String phone) throws IOException {
        String api = System.getProperty("storyhub.api", "https://api.storyhub.example");
        HttpURLConnection connection = (HttpURLConnection) new URL(api + "/sms/code").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "zone=" + URLEncoder.encode(zone, "UTF-8") + "&phone=" + URLEncoder.encode(phone, "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "HTTP " + connection.getResponseCode();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
