/*
 * Volley GET request for an XML document. The response body is decoded with the charset named in
 * the response headers and mapped by simple-xml's Persister onto an instance of the given class.
 * The result is delivered to the listener together with cache entries built from the response
 * headers. Any failure while decoding or mapping becomes a ParseError for the error listener.
 */
package wm.usceshoppingcenter.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.simpleframework.xml.core.Persister;

/**
 * GET request whose XML answer is read by simple-xml into an instance of the given class.
 */
public class XmlRequest<T> extends Request<T> {

    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public XmlRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and Volley falls back to its default
            // charset when the header names none.
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new Persister().read(clazz, xml), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
