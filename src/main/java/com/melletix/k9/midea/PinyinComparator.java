/*
 * Orders SortModel items by their pinyin string, except that items whose letters are "#" go after
 * all others and tie with each other.
 */
package com.melletix.k9.midea;

import com.branoro.model.SortModel;

import java.util.Comparator;

/**
 * 排序SortModel集合的Comparator实现类。
 *
 */
public class PinyinComparator  implements Comparator< SortModel > {

    @Override
    public int compare(SortModel lhs, SortModel rhs) {
        if (lhs.getLetters().equals("#")) {
            return  "#".equals(rhs.getLetters()) ? 0 : 1 ;
        } else  if ("#".equals(rhs.getLetters())) {
            return  -1 ;
        } else  {
            return lhs.getPinyin().compareTo(rhs.getPinyin());
        }
    }
}
