/*
 * Unchecked exception that carries nothing but its type.
 */
package com.branoro.im.sdk.exception;

public class IMClientInitException extends RuntimeException {
}
