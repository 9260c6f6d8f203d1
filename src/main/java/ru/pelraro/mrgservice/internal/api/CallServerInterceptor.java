/*
 * Performs the actual HTTP exchange at the end of an interceptor chain. intercept opens an
 * HttpURLConnection from the chain's request and timeouts, copies the request headers onto it,
 * then dispatches by method to performRequest. performRequest writes any body, reads the status
 * line and headers, reads body text only for a 200 response, and disconnects in its finally block.
 * Any failure during the exchange reaches the caller as an IOException that wraps the original
 * cause.
 */
package ru.pelraro.mrgservice.internal.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.utils.MRGSPair;
import ru.pelraro.mrgservice.utils.MRGSStreamUtils;

final class CallServerInterceptor implements Interceptor {
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	
	private static final String twoHyphens = "--";
	private static final String lineEnd = "\r\n";
	/**
	 * Fixed once at class initialization from the clock, so every multipart Content-Type sent by
	 * this process carries the same boundary value.
	 */
	private static final String boundary = "mrgsclient-" + System.currentTimeMillis();
	
    private void addBodyIfExists(HttpURLConnection connection, HttpRequest request, MediaType mediaType) throws IOException {
        if (request.body() != null) {
            // setDoOutput has to be set before getOutputStream is requested, which also makes the
            // connection send a request body.
            connection.setDoOutput(true);

            // Content-Type is only added when there is a body, and for multipart it includes the
            // boundary.
            connection.addRequestProperty(HEADER_CONTENT_TYPE, getBodyContentType(mediaType));
            try {
                request.body().writeTo(connection.getOutputStream());
                MRGSStreamUtils.closeSilently(connection.getOutputStream());
            } catch (IOException e) {
                MRGSLog.error("Error adding POST body", e);
                // Rethrown after logging so that performRequest's catch wraps it and its finally
                // block still disconnects.
                throw e;
            }
        }
    }

    private void addHeaders(HttpURLConnection connection, HttpRequest request) {
        for (MRGSPair<String, String> header : request.headers()) {
            connection.addRequestProperty(header.first, header.second);
        }
        // Added after the request's own headers, so every request asks the server to close the
        // connection after the response; addRequestProperty appends rather than replaces.
        connection.addRequestProperty("Connection", "close");
    }

    private static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            // readLine drops line terminators and lines are appended with no separator, so a body
            // of "a\nb" becomes "ab". The whole result is then trimmed.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
            throw e;
        } finally {
        	// Both the reader and the underlying stream are closed whether reading succeeds or
        	// fails. performRequest closes the stream again in its own finally block.
        	MRGSStreamUtils.closeSilently(reader);
        	MRGSStreamUtils.closeSilently(is);
        }
        return sb.toString().trim();
    }

    private String getBodyContentType(MediaType mediaType) {
        // Example: for MULTIPART_FORM the header becomes the media type string followed by
        // ";boundary=mrgsclient-" and the class-load millis.
        if (mediaType == MediaType.MULTIPART_FORM) {
            return mediaType.toString() + ";boundary=" + boundary;
        } else
            return mediaType.toString();
    }

    private HttpURLConnection openConnection(HttpRequest request, int connectionTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.url().openConnection();

        // Copies the process-wide follow-redirects default onto this connection. Caching is turned
        // off so each call goes to the server.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        connection.setConnectTimeout(connectionTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setUseCaches(false);

        connection.setRequestMethod(request.method().toString());

        return connection;
    }

    private HttpResponse performRequest(HttpURLConnection connection, HttpRequest request, MediaType mediaType) throws IOException {
    	MRGSLog.vp("MRGSRestClient performRequest: " + connection.getURL());
        HttpResponse result = null;

        InputStream is = null;
        try {

            addBodyIfExists(connection, request, mediaType);

            // HttpURLConnection returns -1 when the response is not valid HTTP, and that case is
            // turned into an IOException here.
            int responseCode = connection.getResponseCode();
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            HttpResponse.Builder builder = new HttpResponse.Builder()
            		.request(request)
			        .code(responseCode)
			        .message(connection.getResponseMessage());

            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection stores the status line under a null key, so that entry is
                // skipped. Only the first value of a repeated header is kept.
                if (entry.getKey() != null)
                    builder.addHeader(entry.getKey(), entry.getValue().get(0));
            }

            // Only 200 reads the body. Any other code, such as 201, 204 or 404, still builds a
            // response but with an empty body string.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
            }

            if (is != null)
                builder.body(convertStreamToString(is));
            else
                builder.body("");

            result = builder.build();
        } catch (Throwable e) {
        	MRGSLog.error(e.getMessage(), e);
        	throw new IOException(e.getMessage(), e);
        } finally {
            // Cleanup errors are only logged, so they never replace the result or the exception
            // from the try block.
            try {
            	MRGSStreamUtils.closeSilently(is);
                connection.disconnect();
            } catch (Exception ex) {
            	MRGSLog.error(ex.getMessage(), ex);
            }
        }

        return result;
    }
    
	/**
	 * GET and DELETE pass TEXT_PLAIN, and only POST uses the request's own media type. Any other
	 * method throws before a body is written.
	 */
	public HttpResponse execute(HttpURLConnection connection, HttpRequest request) throws IOException {
        switch (request.method()) {
            case GET:
            case DELETE:
                return performRequest(connection, request, MediaType.TEXT_PLAIN);
            case POST:
                return performRequest(connection, request, request.mediaType());
            default:
                throw new IOException("Unknown request method: " + request.method());
        }
    }

	@Override
	public HttpResponse intercept(Chain chain) throws IOException {
		final HttpRequest request = chain.request();
		// The timeouts and the method are set in openConnection, and headers are added before
		// execute because request properties can't be changed once the connection is made.
		final HttpURLConnection connection = openConnection(request, chain.connectTimeoutMillis(), chain.readTimeoutMillis());
		addHeaders(connection, request);
		return execute(connection, request);
	}

}
