/*
 * Unchecked wrapper whose one constructor takes both a message and the causing throwable.
 */
package com.branoro.im.sdk.exception;

/**
 * 文件通道初始化失败
 */
public class FileSocketException extends RuntimeException {

    public FileSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
