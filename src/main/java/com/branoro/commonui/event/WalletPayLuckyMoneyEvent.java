package com.branoro.commonui.event;

import java.util.TreeMap;

/** Pay a red packet through the wallet, with the signed order parameters. */
public class WalletPayLuckyMoneyEvent {
    private final TreeMap<String, String> map;

    public WalletPayLuckyMoneyEvent(TreeMap<String, String> map) {
        this.map = map;
    }

    public TreeMap<String, String> getMap() {
        return map;
    }
}
