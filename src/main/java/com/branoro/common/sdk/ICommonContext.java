package com.branoro.common.sdk;

/**
 * Marks the application object that hosts the common SDK (ConnectApplication implements it).
 */
public interface ICommonContext {
}
