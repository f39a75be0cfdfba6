/*
 * Generic holder of one value of type T, null until setT assigns it.
 */
package com.branoro.events;

public class McBaseEvent<T> {
    private T t;

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }
}
