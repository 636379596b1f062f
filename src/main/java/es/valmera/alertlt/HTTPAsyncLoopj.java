/*
 * Wraps an AsyncHttpClient so that GET and POST calls take a path relative to a base URL. The
 * no-argument constructor keeps the default base, and the other constructor replaces it.
 */
package es.valmera.alertlt;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HTTPAsyncLoopj {
    private String BASE_URL = "http://roadbook.example/";
    public AsyncHttpClient client;

    public HTTPAsyncLoopj(String base_url) {
        client = new AsyncHttpClient();
        BASE_URL = base_url;
    }

    public HTTPAsyncLoopj () {
        client = new AsyncHttpClient();
    }

    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Plain concatenation adds no separator, so the base must end in "/" for a relative path such
     * as "list" to land under it.
     */
    private String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }


}
