package com.branoro.schedule.util;

/**
 * Repeat choices of RepeatCycleActivity (0 none, 1 daily, 2 weekly, 3 monthly) and the rule text
 * the server keeps (recurringrule), which ScheduleInfoFragment reads by the words DAILY / WEEKLY /
 * MONTHLY.
 */
public class RepeatRule {

    static final String[] RULES = {"", "FREQ=DAILY", "FREQ=WEEKLY", "FREQ=MONTHLY"};
    public static final String[] NAMES = {"无", "每天", "每周", "每月"};

    /**
     * Rule text for a repeat choice; out-of-range choices mean no repeat.
     */
    public static String toRule(int repeat) {
        return repeat > 0 && repeat < RULES.length ? RULES[repeat] : "";
    }

    /**
     * Repeat choice of a rule text: the first of DAILY, WEEKLY, MONTHLY it contains, else 0.
     */
    public static int fromRule(String rule) {
        for (int i = 1; i < RULES.length; i++) {
            if (rule != null && rule.contains(RULES[i].substring(5))) {
                return i;
            }
        }
        return 0;
    }
}
