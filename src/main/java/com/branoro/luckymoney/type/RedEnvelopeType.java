package com.branoro.luckymoney.type;

import com.branoro.luckymoney.R;

/**
 * Red-packet kind. The code is what the server and the chat message carry (lmType):
 * 1 = Lucky (random split), 2 = Common (same amount each), 3 = Direct (to chosen people).
 */
public enum RedEnvelopeType {
    Lucky(1), Common(2), Direct(3);

    private final int type;

    RedEnvelopeType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Unknown codes count as Lucky.
     */
    public static RedEnvelopeType getLmType(int type) {
        for (RedEnvelopeType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return Lucky;
    }

    /**
     * String resource naming the kind, for a TextView.
     */
    public static int getLmTypeName(int type) {
        switch (getLmType(type)) {
            case Common:
                return R.string.lm_common_luckymoney;
            case Direct:
                return R.string.lm_directional_luckymoney;
            default:
                return R.string.lm_fightluck_luckymoney;
        }
    }
}
