/*
 * Collects headers and multipart parts for one request, then execute builds and sends it
 * synchronously and wraps the response in a LocalizedString. Callers chain the add methods and
 * call execute last. Every instance sends through one static client set up with a 10000 ms value.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NetworkRequestBuilder {
    /**
     * Created once in the static block and shared by every instance, so the millisecond setting
     * applies to all requests.
     */
    private static final b91 sharedClient;

    private final Map<String, String> defaultHeaders;
    private final Map<String, String> headers;
    private final String url;
    /**
     * Created lazily by the first addFilePart or addFormPart call. It stays null when neither is
     * called, and execute then passes a null body.
     */
    private a91.a multipartBuilder = null;
    private final RequestSource requestSource;

    static {
        b91 httpClient = new b91(new b91.a());
        b91.a clientBuilder = new b91.a(httpClient);
        clientBuilder.a(10000L, TimeUnit.MILLISECONDS);
        sharedClient = new b91(clientBuilder);
    }

    public NetworkRequestBuilder(RequestSource requestSource, String url, Map<String, String> defaultHeaders) {
        this.requestSource = requestSource;
        this.url = url;
        this.defaultHeaders = defaultHeaders;
        this.headers = new HashMap<>();
    }

    public NetworkRequestBuilder addFilePart(String name, String fileName, String mimeType, File file) {
        z81 mediaType = z81.f.b(mimeType);
        g91 requestBody = g91.a.a(mediaType, file);
        // Same lazy setup as addFormPart, so file and form parts share one builder and keep their
        // call order.
        if (multipartBuilder == null) {
            a91.a builder = new a91.a();
            builder.a(a91.h);
            multipartBuilder = builder;
        }
        multipartBuilder.a(name, fileName, requestBody);
        return this;
    }

    public NetworkRequestBuilder addFormPart(String name, String value) {
        if (multipartBuilder == null) {
            a91.a builder = new a91.a();
            builder.a(a91.h);
            multipartBuilder = builder;
        }
        multipartBuilder.a(name, value);
        return this;
    }

    public String getSourceName() {
        return requestSource.name();
    }

    public NetworkRequestBuilder addHeader(String key, String value) {
        // A repeated key replaces the earlier value, so only the last value for each key is sent.
        this.headers.put(key, value);
        return this;
    }

    public NetworkRequestBuilder addHeader(Map.Entry<String, String> entry) {
        String key = entry.getKey();
        String value = entry.getValue();
        this.headers.put(key, value);
        return this;
    }

    public LocalizedString execute() throws IOException, IllegalAccessException, InvocationTargetException {
        // Build the request
        e91.a requestBuilder = new e91.a();
        h81.a cacheControlBuilder = new h81.a();
        cacheControlBuilder.b();
        h81 cacheControl = cacheControlBuilder.a();
        String cacheControlConfig = cacheControl.toString();
        // An empty config string removes the Cache-Control entry; otherwise it is set to that
        // string.
        if (cacheControlConfig.length() == 0) {
            requestBuilder.a("Cache-Control");
        } else {
            requestBuilder.b("Cache-Control", cacheControlConfig);
        }
        x81.a urlBuilder = x81.k.c(url).h();

        // The default entries go to the URL builder, not to requestBuilder's headers as the
        // addHeader entries do. The map must not be null, because entrySet is called on it
        // directly.
        for (Map.Entry<String, String> defaultHeader : defaultHeaders.entrySet()) {
            urlBuilder.a(defaultHeader.getKey(), defaultHeader.getValue());
        }
        requestBuilder.a(urlBuilder.a());

        // Add the new headers
        for (Map.Entry<String, String> header : headers.entrySet()) {
            requestBuilder.b(header.getKey(), header.getValue());
        }

        a91 body = multipartBuilder == null ? null : multipartBuilder.a();
        // The RequestSource constant's name is passed together with the body, so each constant's
        // name is what the request builder receives here.
        requestBuilder.a(requestSource.name(), body);
        e91 request = requestBuilder.a();

        // Build the response
        h91 response = ((d91) sharedClient.a(request)).b();
        String responseText;
        // A response with no body yields null text rather than an empty string.
        if (response.f() == null) {
            responseText = null;
        } else {
            j91 responseBody = response.f();
            kc1 source = responseBody.h();
            try {
                z81 contentType = responseBody.g();
                Charset charset;
                // Falls back to v71.a when there is no content type or it names no charset.
                if (contentType == null || (charset = contentType.a(v71.a)) == null) {
                    charset = v71.a;
                }
                responseText = source.a(o91.a(source, charset));
            } catch (Throwable t) {
                // On any failure, the source is closed with that throwable attached and the
                // throwable is rethrown. On success, it is closed with null below.
                try {
                    throw t;
                } finally {
                    xv0.a(source, t);
                }
            }
            xv0.a((Closeable) source, (Throwable) null);
        }
        // The result pairs response.i() and response.l() with the decoded text, which may be null.
        return new LocalizedString(response.i(), responseText, response.l());
    }
}
