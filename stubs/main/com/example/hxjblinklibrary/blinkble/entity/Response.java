// Stand-in for the HXJ lock SDK (a device's SDK that no registry serves): only the members the app calls.
package com.example.hxjblinklibrary.blinkble.entity;

public class Response<T> {
    public static final int ACK_STATUS_SUCCESS = 1;
    private final int code;
    private final T body;

    public Response(int code, T body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccessful() {
        return code == ACK_STATUS_SUCCESS;
    }

    public int code() {
        return code;
    }

    public T body() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", body=" + body + "}";
    }
}
