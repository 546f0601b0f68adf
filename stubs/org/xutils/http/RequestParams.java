// Stand-in for the xUtils3 SDK (org.xutils.http.RequestParams), written for this app: only the members the app calls.
package org.xutils.http;

public class RequestParams {

    String uri;

    public RequestParams() {
    }

    public RequestParams(String uri) {
        this.uri = uri;
    }
}
