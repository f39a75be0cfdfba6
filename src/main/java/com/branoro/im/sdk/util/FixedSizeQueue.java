/*
 * Keeps the most recent elements up to a capacity in a LinkedList and drops the oldest on each add
 * once full; get indexes from oldest to newest.
 */
package com.branoro.im.sdk.util;

import java.util.LinkedList;

public class FixedSizeQueue<E> {
    private LinkedList<E> elements;
    private int capacity;

    public FixedSizeQueue(int size) {
        elements = new LinkedList<>();
        capacity = size;
    }

    public void add(E element) {
        // With capacity 3 holding a, b, c, adding d removes a first, which leaves b, c, d.
        if (elements.size() >= capacity) {
            elements.poll();
        }
        elements.offer(element);
    }

    public E get(int index) {
        return elements.get(index);
    }

    public E getLast() {
        return elements.getLast();
    }

    public E getFirst() {
        return elements.getFirst();
    }

    public int getCapacity() {
        return capacity;
    }

    public int size() {
        return elements.size();
    }
}
