// Stand-in for the xUtils3 SDK (org.xutils.ex.HttpException), written for this app: an HTTP reply whose status is not 2xx.
package org.xutils.ex;

import java.io.IOException;

public class HttpException extends IOException {

    private final int code;
    private final String result;

    public HttpException(int code, String message, String result) {
        super(message);
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        return message == null || message.isEmpty() ? "errorCode: " + code : message;
    }

    public String getResult() {
        return result;
    }
}
