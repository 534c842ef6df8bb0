/*
 * Sends GET and POST requests through HttpURLConnection and returns the response body as a string,
 * or a user-facing message when a request fails. GET returns null for statuses other than 200 and
 * 301. The constructor first installs process-wide HTTPS defaults that pass certificate and
 * host-name checks to the platform. It then, while the static baseUrl is unset, probes the ping
 * address to choose a scheme and prepends that scheme to the service addresses. The last opened
 * connection is kept in a field so disconnect can abort it.
 */
package app.client;

import android.util.Log;

import app.common.ReceiptUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpClient {
    /**
     * User-facing messages indexed by classifyError, from 0 to 3; index 1 is also the reply for
     * any POST status other than 200.
     */
    private static final String[] errorMessages = {
            "عدم دسترسی به اینترنت. لطفا اتصال داده خود را روشن کنید",
            "خطا در برقراری ارتباط با سرور موبایل",
            "خطای نامشخص در برقراری ارتباط",
            "لغو درخواست"};
    private static final String tag = "e";
    private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    public static String baseUrl;
    /**
     * Replaced on each post or get, so disconnect reaches only the most recent request.
     */
    private HttpURLConnection connection;

    /**
     * The SSL defaults must be installed before detectBaseUrl so that its https probe already uses
     * them.
     */
    public HttpClient() {
        usePlatformSslChecks();
        detectBaseUrl();
    }

    /**
     * Probes the ping address over https, then http, and remembers the scheme that answers.
     */
    private void detectBaseUrl() {
        String serviceUrl = WebServiceUrls.pingUrl();
        // Probing runs only for a ping address without a scheme, and only while no earlier
        // instance has set baseUrl.
        if (!(serviceUrl.startsWith("http") || serviceUrl.startsWith("https"))
                && HttpClient.baseUrl == null) {
            // A successful body ends with a newline, so "true\n" passes startsWith("true"). Null
            // and the error strings fail, which drops the probe to http.
            String statusRequest = get("https://" + serviceUrl);
            if (statusRequest != null && statusRequest.startsWith("true")) {
                HttpClient.baseUrl = "https://";
            } else {
                statusRequest = get("http://" + serviceUrl);
                if (statusRequest != null && statusRequest.startsWith("true"))
                    HttpClient.baseUrl = "http://";
                else HttpClient.baseUrl = "invalid";
            }
        }

        if (!serviceUrl.startsWith("http") && HttpClient.baseUrl.startsWith("http"))
            WebServiceUrls.prependBaseUrl(HttpClient.baseUrl);
    }

    /**
     * Builds a log line such as "Response from 'u'\nStatus Code: 404 Not Found Request". The
     * caller always receives the same generic server message, whatever the code.
     */
    private String handleErrorResponse(String url, int responseCode) {

        String responseMessage = "Response from '" + url + "'\nStatus Code: "
                + responseCode;

        switch (responseCode) {
            case 400:
                responseMessage += " Bad Request";
                break;
            case 401:
                responseMessage += " Unauthorized Request";
                break;
            case 403:
                responseMessage += " Forbidden Request";
                break;
            case 404:
                responseMessage += " Not Found Request";
                break;
            case 405:
                responseMessage += " Method Not Allowed";
                break;
            default:
                responseMessage += " unhandled status.";
                break;
        }

        Log.w(tag, responseMessage);

        return errorMessages[1];
    }

    /**
     * Appends '\n' after every line, the last one included, and decodes with the default charset.
     * On an IOException it returns the text read so far, and the finally block closes the stream
     * either way.
     */
    private String readStream(InputStream is) {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Makes every HTTPS connection check the server certificate and host name as the platform does.
     */
    private static void usePlatformSslChecks() {
        // platformTrustManager throws IllegalStateException when no default factory is available,
        // and that exception propagates out of the constructor.
        final X509TrustManager platform = platformTrustManager();
        TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return platform.getAcceptedIssuers();
            }

            public void checkClientTrusted(
                    X509Certificate[] certs,
                    String authType) {
            }

            // Server chains are accepted or rejected exactly as the platform's default trust
            // manager decides.
            public void checkServerTrusted(
                    X509Certificate[] certs,
                    String authType) throws CertificateException {
                platform.checkServerTrusted(certs, authType);
            }
        }};

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            // These defaults are static and apply to every HttpsURLConnection opened afterwards in
            // the process, not only to this client's connections.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return platformHostnameVerifier.verify(hostname, session);
                }
            });
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * A TrustManagerFactory initialised with a null KeyStore uses the system's default trusted
     * certificates. The first manager it returns is taken as the X509 one.
     */
    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Maps an exception message, lower-cased, to an index into errorMessages. Unreachable network
     * gives 0, refused or timed-out connect gives 1, and an ended stream or closed socket gives 3.
     * Null or anything else gives 2.
     */
    private int classifyError(String message) {
        if (message == null) return 2;
        message = message.toLowerCase();
        if (message.contains("network is unreachable"))
            return 0;

        if (message.contains("connection refused")
                || message.contains("connect timed out"))
            return 1;

        if (message.contains("unexpected end of stream")
                || message.contains("socket closed"))
            return 3;

        return 2;
    }

    /**
     * The subtype checks come before the general fallback, because SocketTimeoutException is
     * itself an IOException and would otherwise reach classifyError.
     */
    private String handleException(Exception e) {
        if (e instanceof MalformedURLException) {
            Logger.errorWithTag(tag, "MalformedURLException: " + e.getMessage());
            return "فرمت درخواست ارسالی صحیح نیست";
        }

        if (e instanceof ProtocolException) {
            Logger.errorWithTag(tag, "ProtocolException: " + e.getMessage());
            return "خطا در پروتکل های لایه های زیرین. لطفا با پشتیبانی تماس بگیرید";
        }

        if (e instanceof SocketTimeoutException) {
            Logger.errorWithTag(tag, "SocketTimeoutException: " + e.getMessage());
            return "پایان زمان درخواست";
        }

        Logger.errorWithTag(tag, "IOException: " + e.getMessage());
        return errorMessages[classifyError(e.getMessage())];
    }

    /**
     * Can be called while another thread waits inside post or get, so that the blocked call fails.
     * Any exception thrown here is swallowed.
     */
    public void disconnect() {
        if (this.connection != null)
            try {
                this.connection.disconnect();
            } catch (Exception e) { /* IGNORED */}
    }

    public String post(String reqAddress, String reqParameters) {
        String result;

        if (HttpClient.baseUrl != null && HttpClient.baseUrl.equals("invalid"))
            return "آدرس نامعتبر است";
        try {
            URL url = new URL(reqAddress);
            URLConnection conn = url.openConnection();

            // Both branches store the connection as HttpURLConnection. A URL with another scheme
            // throws ClassCastException here, and the catch turns it into a classified message.
            if (conn instanceof HttpsURLConnection)
                this.connection = (HttpsURLConnection) conn;
            else this.connection = (HttpURLConnection) conn;

            this.connection.setRequestMethod("POST");
            this.connection.setDoInput(true);
            this.connection.setDoOutput(true);
            this.connection.setRequestProperty("User-Agent", "mobileBank-app-v0.1");
            this.connection.setRequestProperty("Content-Type", "application/json");
            this.connection.setRequestProperty("Accept", "application/json");
            // The declared length and the bytes written both come from getBytes() with the default
            // charset, so they match. This must be set before connect().
            this.connection.setFixedLengthStreamingMode(reqParameters.getBytes().length);
            // Three seconds to establish the connection; no read timeout is set here.
            this.connection.setConnectTimeout(3000);
            this.connection.connect();

            OutputStream os = new BufferedOutputStream(this.connection.getOutputStream());
            os.write(reqParameters.getBytes());

            os.flush();
            os.close();

            Logger.infoWithTag(tag, "POST Requesting for " + reqAddress);
            Logger.infoWithTag(tag, "Sending Parameters: " + reqParameters);

            // A 200 status returns the body with its trailing newline. Any other status returns
            // the generic server message.
            int responseCode = this.connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = new BufferedInputStream(this.connection.getInputStream());
                result = readStream(is);
            } else result = handleErrorResponse(reqAddress, responseCode);
        } catch (Exception e) {
            result = handleException(e);
        }

        return result;
    }

    public String get(String reqAddress) {
        String result;

        if (HttpClient.baseUrl != null && HttpClient.baseUrl.equals("invalid"))
            return "آدرس نامعتبر است";
        try {
            URL url = new URL(reqAddress);
            URLConnection conn = url.openConnection();

            if (conn instanceof HttpsURLConnection)
                this.connection = (HttpsURLConnection) conn;
            else this.connection = (HttpURLConnection) conn;

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            connection.setRequestProperty("User-Agent", "sampleMobileBank/1.0 (Android)");
            // Five seconds to connect. getResponseCode below opens the connection implicitly,
            // since connect() is not called.
            connection.setConnectTimeout(5000);

            Logger.infoWithTag(tag, "GET Requesting for " + url);

            int responseCode = this.connection.getResponseCode();
            // A 301 body is read just like a 200 body. Every other status yields null, which
            // detectBaseUrl treats as a failed probe.
            if (responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                InputStream is = new BufferedInputStream(this.connection.getInputStream());
                result = readStream(is);
            } else result = null;
        } catch (Exception e) {
            // When the device reports no internet, that message replaces the exception's own
            // classification.
            if (!ReceiptUtils.isInternetAvailable())
                result = "اتصال اینترنت قطع است";
            else result = handleException(e);
        }

        return result;
    }
}
