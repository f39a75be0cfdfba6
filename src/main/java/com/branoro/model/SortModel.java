package com.branoro.model;

import java.io.Serializable;

/**
 * A name with its pinyin for alphabetical lists. letters is the section letter (the first letter
 * of the upper-case pinyin, or "#"); PinyinComparator orders by it.
 */
public class SortModel implements Serializable {

    private String name;
    private String pinyin;
    private String letters;
    private String positionName;
    private int num;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
