/*
 * Checks two model rules that need no Android runtime: the order PinyinComparator gives contact
 * entries, and whether a GalleryInfo still equals a copy made by Java serialization. The helper
 * builds a SortModel from a name, its pinyin and its index letter. The tests share no state.
 */
package com.branoro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ModelRulesTest {

    /**
     * Sets only name, pinyin and letter; every other field keeps its default value.
     */
    private static SortModel sortModel(String name, String pinyin, String letters) {
        SortModel model = new SortModel();
        model.setName(name);
        model.setPinyin(pinyin);
        model.setLetters(letters);
        return model;
    }

    /** Contact lists are sorted by pinyin, with names that start with no letter ("#") last. */
    @Test
    public void pinyinComparatorPutsHashLast() {
        List<SortModel> list = new ArrayList<>(Arrays.asList(
                sortModel("张三", "ZHANGSAN", "Z"),
                sortModel("123", "123", "#"),
                sortModel("李四", "LISI", "L"),
                sortModel("安娜", "ANNA", "A")));
        // The input order is Z, #, L, A, and the expected result is A, L, Z, #. So "#" sorts after
        // the letters even though '#' has a lower character code than 'A'.
        Collections.sort(list, new PinyinComparator());
        assertEquals("安娜", list.get(0).getName());
        assertEquals("李四", list.get(1).getName());
        assertEquals("张三", list.get(2).getName());
        assertEquals("123", list.get(3).getName());
    }

    /** A picture ticked in the big-picture selector comes back through a Bundle copy and must still match. */
    @Test
    public void galleryInfoMatchesItsSerializedCopy() throws Exception {
        GalleryInfo info = new GalleryInfo("/sdcard/DCIM/a.jpg", 1024);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(info);
        GalleryInfo copy = (GalleryInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The copy is a separate object with the check flag set. contains uses equals, so this
        // passes only if GalleryInfo equality matches on something other than identity and the
        // check flag.
        copy.setCheck(true);
        List<GalleryInfo> selected = new ArrayList<>();
        selected.add(copy);
        assertTrue(selected.contains(info));
    }
}
