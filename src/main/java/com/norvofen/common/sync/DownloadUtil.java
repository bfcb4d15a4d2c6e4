/*
 * Provides blocking HTTP helpers that return a status code together with the whole body as a
 * string. GET and Builder requests share one OkHttpClient, which initClient builds lazily with a
 * disk cache sized by OkHttpUtils. postUrl opens a fresh HttpURLConnection for each call. Every
 * path asks for gzip and unwraps the body when the server replies with Content-Encoding gzip, then
 * readIt joins the lines. Each call blocks the calling thread until the body has been read.
 */
package com.norvofen.common.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.norvofen.common.HamroApplication;
import com.norvofen.common.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DownloadUtil {
    private static final String TAG = "DownloadUtil";
    private static final String BIG_CACHE_PATH = "download-cache";
    /**
     * Bounds for the OkHttp disk cache; calculateDiskCacheSize clamps the free-space estimate into
     * this range.
     */
    private static final int MAX_DISK_CACHE_SIZE = 20 * 1024 * 1024; /*bytes*/
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024/*bytes*/;
    /**
     * Null until the first OkHttp request, so getClient returns null before then.
     */
    private static OkHttpClient client;

    /**
     * Blocking GET used by RTDBSyncService; throws IOException on network errors and on any
     * non-2xx status.
     */
    public static WebResult downloadUrl(String urlString) throws IOException {

        return downloadWithOKHttp(urlString);
    }

    public static WebResult downloadWithOKHttp(String urlString) throws IOException {

        // The second argument is sent as the User-Agent header, so this call sends "gzip" there.
        return downloadWithOKHttp(urlString, "gzip");
    }

    public static WebResult downloadWithOKHttp(String urlString, String userAgent) throws IOException {

        InputStream stream = null;
        okhttp3.Response response = null;

        try {
            initClient();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(urlString);
            // Because Accept-Encoding is set by hand, OkHttp does not decompress the body itself,
            // which is why the Content-Encoding check below wraps it in GZIPInputStream.
            requestBuilder.addHeader("Accept-Encoding", "gzip");
            if (!TextUtils.isEmpty(userAgent)) {
                requestBuilder.addHeader("User-Agent", userAgent);
            }
            Request request = requestBuilder.build();

            Call call = client.newCall(request);

            response = call.execute();
            LogUtils.LOGD(TAG,urlString + " [Status:" + response.isSuccessful() + "]");




            // Check that the response is successful. Otherwise
            // throw an exception.
            if (!response.isSuccessful()) {

                // No WebResult is built for failures, so callers of this method only ever receive
                // 2xx codes.
                throw new IOException("Unexpected code " + response + " for url @ " + urlString);
            }

            /**
             * Sometimes the remote server based on url scheme allows
             * gzip so check it out.
             */
            boolean isEncodingGzip = "gzip".equals(response.header(
                    "Content-Encoding"));
            InputStream inputStream;
            if (isEncodingGzip) {
                inputStream = new GZIPInputStream(response.body().byteStream());
            } else {
                inputStream = response.body().byteStream();
            }

            stream = inputStream;
            // Convert the InputStream into a string
            String contentAsString = readIt(stream);
            // The body is fully read into the string before the finally block closes it.
            return new WebResult(response.code(), contentAsString);
        } finally {
            // Both closes are tried, and their errors are only printed, so a failed close does not
            // replace the returned result or an exception already in flight.
            try {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


    public static OkHttpClient getClient() {
        return client;
    }

    private static byte[] getPostData(JsonElement element) throws UnsupportedEncodingException {
        Gson gson = new Gson();
        String data = gson.toJson(element);
        return data.getBytes("UTF-8");
    }

    private static byte[] getPostData(String data) throws UnsupportedEncodingException {

        return data.getBytes("UTF-8");
    }

    private static void initClient() {
        // Fast path without locking once the client exists.
        if (client != null) {
            return;
        }

        synchronized (DownloadUtil.class) {
            // Checked again under the class lock, so two threads that both pass the first check
            // still build only one client.
            if (client != null) {
                return;
            } else {
                final okhttp3.OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // The cache goes in a download-cache folder and is sized between 5 MiB and 20 MiB.
                builder.cache(OkHttpUtils.createCache(HamroApplication.getAppContext(), BIG_CACHE_PATH
                        , MIN_DISK_CACHE_SIZE, MAX_DISK_CACHE_SIZE));

                // Only the connect timeout is set; reads and writes keep OkHttp's defaults.
                int NETWORK_TIMEOUT = 10;
                builder.connectTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS);
                client = builder.build();

            }
        }

    }

    /**
     * Blocking POST of a JSON string; unlike the OkHttp paths, it returns 4xx and 5xx replies as a
     * WebResult instead of throwing.
     */
    public static WebResult postUrl(String urlString, String jsonData) throws IOException {

        HttpURLConnection urlConnection = null;

        InputStream stream = null;
        try {
            URL url = new URL(urlString);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);

            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.setRequestProperty("User-Agent", "gzip");
            // Content-Length has to count bytes, not characters, so it is taken from the UTF-8
            // bytes, where one non-ASCII character takes two to four bytes.
            byte[] outputInBytes = jsonData.getBytes("UTF-8");
            LogUtils.LOGD(TAG, new String(outputInBytes, "UTF-8"));
            OutputStream os = null;

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Content-Length", String.valueOf(outputInBytes.length));

            os = urlConnection.getOutputStream();
            os.write(outputInBytes);

            os.close();
            urlConnection.setReadTimeout(100000);
            urlConnection.setConnectTimeout(150000);
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            InputStream inputStream;
            // Integer division picks the status class: 404 / 100 is 4 and 503 / 100 is 5, so those
            // read the error stream, while 200 or 302 read the normal stream.
            if (responseCode / 100 == 4 || responseCode / 100 == 5) {
                inputStream = urlConnection.getErrorStream();
            } else {
                inputStream = urlConnection.getInputStream();
            }
            // An error reply with no body has no error stream.
            if (inputStream == null) {
                return new WebResult(responseCode, "");
            }

            /**
             * Sometimes the remote server based on url scheme allows
             * gzip so check it out.
             */
            boolean isEncodingGzip = "gzip".equals(urlConnection.getContentEncoding());
            if (isEncodingGzip) {
                inputStream = new GZIPInputStream(inputStream);
            }
            stream = inputStream;
            // Convert the InputStream into a string
            String contentAsString = readIt(stream);


            return new WebResult(responseCode, contentAsString);

        } finally {
            // The stream is closed before the connection is dropped.
            if (stream != null) {
                stream.close();
                LogUtils.LOGD(TAG, "Closed input stream");
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
                LogUtils.LOGD(TAG, "Closed connection");
            }
        }
    }

    /*
     * Reads an InputStream and converts it to a String.
     */
    public static String readIt(InputStream stream) throws IOException {

        // Uses the platform default charset, which is UTF-8 on Android. readLine strips line
        // terminators, so a body "a\nb" comes back as "ab", and an empty stream gives an empty
        // string.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder output = new StringBuilder();
        String line = null;

        while ((line = reader.readLine()) != null) {
            output.append(line);
        }
        return output.toString();


    }

    /**
     * Prints out an HttpURLConnection as an equivalent cURL request.
     *
     * @param connection The HttpURLConnection to print.
     * @return The cURL equivalent command.
     */
    public static String toCurlRequest(HttpURLConnection connection, byte[] data) {
        // Builds a command for logging, in this order: the method, one -H per header with its
        // values joined by spaces, the body as -d if given, and the quoted URL. Each piece ends in
        // a backslash line break; for example, a JSON POST yields -X POST and -H "Content-Type:
        // application/json".
        StringBuilder sb = new StringBuilder("curl -v ");

        // Add the HTTP method.
        sb.append("-X ");
        sb.append(connection.getRequestMethod());
        sb.append(" \\\n  ");

        // Add all the headers.
        for (Map.Entry<String, List<String>> entry : connection.getRequestProperties()
                .entrySet()) {
            sb.append("-H \"");
            sb.append(entry.getKey());
            sb.append(":");
            for (String val : entry.getValue()) {
                sb.append(" ");
                sb.append(val);
            }
            sb.append("\" \\\n  ");
        }

        // Add the request body (if any).
        if (data != null) {
            sb.append("-d '");
            // The body bytes are decoded with the platform default charset.
            sb.append(new String(data));
            sb.append("' \\\n  ");
        }

        // Add the URL.
        sb.append("\"");
        sb.append(connection.getURL());
        sb.append("\"");
        return sb.toString();

    }

    /**
     * Pairs the HTTP status code with the whole decoded body string.
     */
    public static class WebResult {


        int statusCode;
        String content;

        WebResult(int statusCode, String content) {
            this.statusCode = statusCode;
            this.content = content;
        }

        public String getContent() {
            return this.content;
        }

        public <T> T getResult(Class<? extends T> classOfT) {
            Gson gson = new Gson();
            return (T) gson.toJson(this.content, classOfT);
        }

        public int getStatusCode() {
            return this.statusCode;
        }
    }

    /**
     * Collects the URL, headers, body and method; build() then sends the request synchronously on
     * the calling thread through the shared OkHttp client. By default it is a GET with no extra
     * headers and an empty body.
     */
    public static class Builder {
        public static final int TYPE_GET = 0;
        public static final int TYPE_POST = 1;
        String url;
        int type;
        Map<String, String> headers;
        String data;
        Map<String, String> queryParams;

        public Builder(String url) {
            this.url = url;
            this.headers = new HashMap<>();
            this.data = "";
            this.queryParams = new HashMap<>();
            this.type = TYPE_GET;

        }

        /**
         * TODO support for params
         */

        private WebResult downloadUrl(String url, Map<String, String> headers, Map<String, String> queryParams, String postData, int connectionType) throws IOException {
            InputStream stream = null;
            okhttp3.Response response = null;

            try {
                initClient();
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(url);
                requestBuilder.addHeader("Accept-Encoding", "gzip");
                requestBuilder.addHeader("User-Agent", "gzip");

                // Custom headers go after the defaults, and entries with a null value are skipped
                // because OkHttp rejects null header values.
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        String value = headers.get(key);
                        if (value != null) {
                            requestBuilder.addHeader(key, value);
                        }

                    }


                }
                // Only TYPE_POST attaches a body; for a GET the data string is ignored.
                if (connectionType == TYPE_POST) {
                    LogUtils.LOGD(TAG, "Setting connection type: post");
                    byte[] outputInBytes = postData.getBytes("UTF-8");

                    // The body is sent as application/json, encoded in UTF-8.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json")
                            , outputInBytes);

                    requestBuilder.post(requestBody);
                }
                Request request = requestBuilder.build();


                Call call = client.newCall(request);
                response = call.execute();
                LogUtils.LOGD(TAG,url + " [Status:" + response.isSuccessful() + "]");




                // Check that the response is successful. Otherwise
                // throw an exception.
                if (!response.isSuccessful()) {
                    // Same rule as downloadWithOKHttp: any status outside 200–299 becomes an
                    // IOException.
                    throw new IOException("Unexpected code " + response + " for url @ " + url);
                }

                /**
                 * Sometimes the remote server based on url scheme allows
                 * gzip so check it out.
                 */
             boolean isEncodingGzip = "gzip".equals(response.header("Content-Encoding"));
                InputStream inputStream;
                if (isEncodingGzip) {
                    inputStream = new GZIPInputStream(response.body().byteStream());
                } else {
                    inputStream = response.body().byteStream();
                }

                stream = inputStream;
                // Convert the InputStream into a string
                String contentAsString = readIt(stream);

                return new WebResult(response.code(), contentAsString);

            } finally {
                try {
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        public Builder addHeader(String key, String value) {
            this.headers.put(key, value);
            return this;
        }

        public WebResult build() throws IOException {
            // Each call sends a new request, so calling build twice sends it twice.
            return downloadUrl(this.url, this.headers, this.queryParams, this.data, this.type);

        }

        public Builder setAuthorization(String token, String type) {
            this.headers.put(token, type);
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setType(int type) {
            // Any value other than TYPE_POST leaves the builder as a GET.
            switch (type) {
                case TYPE_POST:
                    this.type = TYPE_POST;
                    break;
                case TYPE_GET:
                    this.type = TYPE_GET;
                default:
                    this.type = TYPE_GET;


            }
            return this;
        }


    }

    public static class OkHttpUtils {
        /**
         * The cache may use at most 90% of the free space and at most 25% of the whole volume.
         */
        private static final float MAX_AVAILABLE_SPACE_USE_FRACTION = 0.9f;
        private static final float MAX_TOTAL_SPACE_USE_FRACTION = 0.25f;

        @SuppressLint("NewApi")
        static long calculateAvailableCacheSize(File cacheDir) {
            long availableSize = 0;
            try {
                StatFs statFs = new StatFs(cacheDir.getAbsolutePath());

                long availableBytes;
                long totalBytes;

                // Below API 18, StatFs only reports block counts, so bytes are blocks times block
                // size, multiplied as longs.
                if (Build.VERSION.SDK_INT < 18) {
                    long blockSize = statFs.getBlockSize();
                    long blocksAvailable = statFs.getAvailableBlocks();
                    availableBytes = blocksAvailable * blockSize;
                    totalBytes = statFs.getBlockCount() * blockSize;
                } else {
                    availableBytes = statFs.getAvailableBytes();
                    totalBytes = statFs.getTotalBytes();
                }

                // Example: 8 GiB free on a 32 GiB volume gives min(7.2 GiB, 8 GiB), which is 7.2
                // GiB.
                availableSize = (long) Math.min(availableBytes * MAX_AVAILABLE_SPACE_USE_FRACTION,
                        totalBytes * MAX_TOTAL_SPACE_USE_FRACTION);

            } catch (IllegalArgumentException ignored) {


            }
            // Stays 0 when StatFs rejects the path with IllegalArgumentException.
            return availableSize;
        }

        /**
         * Calculates the disk cache size, bounded by minBytes and maxBytes.
         *
         * @param minBytes The min amount of bytes to be returned.
         * @param maxBytes The maximum amount of bytes to use for the cache.
         */
        static long calculateDiskCacheSize(File dir, int minBytes, int maxBytes) {
            // Clamped into the range [minBytes, maxBytes]. With the 5 MiB and 20 MiB bounds, 7.2
            // GiB free becomes 20 MiB, and 3 MiB free, or the error result 0, becomes 5 MiB. The
            // max is applied last, so minBytes wins if it exceeds maxBytes.
            long size = calculateAvailableCacheSize(dir);
            size = Math.min(size, maxBytes);
            size = Math.max(size, minBytes);

            return size;
        }

        /**
         * Creates a disk cache.
         *
         * @param context  The context of the application cache.
         * @param cacheDir The cache directory for this client.
         */
        public static Cache createCache(Context context, String cacheDir, int minBytes, int maxBytes) {
            final File cache = createDefaultCacheDir(context, cacheDir);
            final long diskCacheSize = calculateDiskCacheSize(cache, minBytes, maxBytes);
            return new Cache(cache, diskCacheSize);
        }

        /**
         * Creates the default cache path using cacheDir as the sub directory.
         *
         * @param context  The context of the application cache.
         * @param cacheDir The cache directory for this client.
         * @return The default cache path.
         */
        static File createDefaultCacheDir(Context context, String cacheDir) {
            // The external cache is preferred; getExternalCacheDir returns null when shared
            // storage is unavailable, so the internal cache is the fallback.
            File cache = context.getApplicationContext().getExternalCacheDir();
            if (cache == null) {
                cache = context.getApplicationContext().getCacheDir();
            }
            final File result = new File(cache, cacheDir);
            // An existing directory is reused together with its cached entries.
            if (!result.exists()) {
                result.mkdirs();
            }
            return result;
        }
    }
}
