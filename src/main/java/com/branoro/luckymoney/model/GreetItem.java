package com.branoro.luckymoney.model;

/**
 * One ready-made greeting: its kind label and its text.
 */
public class GreetItem {
    private String type;
    private String name;

    public GreetItem(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
