/*
 * Base for list items carrying only an id and a name, with helpers that turn such lists into name
 * arrays for menus.
 */
package com.ixnovel.huijiayou.entity;

import java.util.List;

/**
 * 服务器列表里只有id和名字的一项(油站品牌、油品)
 */
public class NamedEntity {
    public int id;
    public String name;

    public static String[] toNameArray(List<? extends NamedEntity> list) {
        // A null list yields an empty array instead of throwing.
        int size = list == null ? 0 : list.size();
        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
            names[i] = list.get(i).name;
        }
        return names;
    }

    public static String[] toNameArray(List<? extends NamedEntity> list, String first) {
        String[] names = toNameArray(list);
        // The result is one longer, e.g. names [a, b] with first x become [x, a, b].
        String[] all = new String[names.length + 1];
        all[0] = first;
        System.arraycopy(names, 0, all, 1, names.length);
        return all;
    }
}
