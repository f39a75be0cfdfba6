/*
 * Collects tid strings singly or as a list, clears them, and offers receipt with no arguments.
 */
package com.branoro.im.sdk.manager;

import java.util.List;

public interface TidManager {

    void add(String tid);

    void add(List<String> tids);

    void clear();

    void receipt();

}
