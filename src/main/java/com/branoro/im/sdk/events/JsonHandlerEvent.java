/*
 * Generic holder for one payload; GroupListEvent binds it to TeamResp.
 */
package com.branoro.im.sdk.events;

public class JsonHandlerEvent<T> {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
