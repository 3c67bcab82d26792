// Stand-in for the outside API core library's base request (obfuscated name a_2): a Volley request
// whose domain, path or full URL, method, form body and headers are set after construction, and whose
// reply body the subclass parses.
package jp.co.valvilio.api.core;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class a_2<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> bodyParams = new LinkedHashMap<>();
    private String domain;
    private String urlPath = "";
    private String url;
    private int method = Method.GET;

    protected a_2(Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, null, errorListener);
        this.listener = listener;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    /** A full URL, used instead of domain and path. */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    /** A null value leaves the parameter out. */
    public void setBodyParam(String name, String value) {
        if (value == null) {
            bodyParams.remove(name);
        } else {
            bodyParams.put(name, value);
        }
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public int getMethod() {
        return method;
    }

    /** The full URL when one was set, else the domain and the path joined by one slash. */
    @Override
    public String getUrl() {
        if (url != null) {
            return url;
        }
        String base = domain.endsWith("/") ? domain.substring(0, domain.length() - 1) : domain;
        return urlPath.startsWith("/") ? base + urlPath : base + "/" + urlPath;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return bodyParams;
    }

    /** Adds this request to the queue and returns it. */
    public Request<T> queue(RequestQueue queue) {
        return queue.add(this);
    }

    protected abstract T parseResponse(String body) throws Exception;

    protected T parseResponse(NetworkResponse response) throws Exception {
        return parseResponse(new String(response.data, getResponseCharset(response)));
    }

    /** The charset the reply's Content-Type names, UTF-8 when it names none. */
    protected Charset getResponseCharset(NetworkResponse response) {
        return Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(parseResponse(response), HttpHeaderParser.parseCacheHeaders(response));
        } catch (VolleyError e) {
            return Response.error(e);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
