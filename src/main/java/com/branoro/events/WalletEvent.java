package com.branoro.events;

import com.branoro.commonui.model.H5WalletInfo;

/**
 * Result of the wallet login: error is set when it failed, else h5WalletInfo holds the page to open.
 */
public class WalletEvent {
    public String error;
    public H5WalletInfo h5WalletInfo;
}
