package com.branoro.m;

/**
 * Listener of {@link S}: told when the native check finds a wrong signature.
 */
public interface OE {
    void oe();
}
