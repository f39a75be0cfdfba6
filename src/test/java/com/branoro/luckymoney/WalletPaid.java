package com.branoro.luckymoney;

import com.branoro.stub.modules.LuckyMoneyEndpoints;

/**
 * Test-side hook for a payment that went through: the wallet's stand-in answers every payment
 * unpaid, so a test that needs a paid packet marks it paid here, in the red-packet server's state.
 */
public final class WalletPaid {
    private WalletPaid() {
    }

    public static void pay(LuckyMoneyEndpoints lm, int rid) {
        lm.packet(rid).paid = true;
    }
}
