/*
 * Declares the PushSocket type, which has no fields or methods.
 */
package com.branoro.push;

public class PushSocket {
}
