/*
 * Holds one gas station from search results and turns its brand into a map marker icon. Instances
 * travel between screens inside a Bundle under KEY_ENTITY, which is why the class is Serializable.
 * Icons are shared through a static brand-to-drawable map that getIcon fills lazily and
 * clearSiteMap empties.
 */
package com.ixnovel.huijiayou.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.ixnovel.huijiayou.R;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 地图上的一个油站
 */
public class BMapEntity implements Serializable {
    /**
     * Bundle key used by toBundle; readers must use the same constant to get the entity back.
     */
    public static final String KEY_ENTITY = "entity";

    /**
     * 本次搜索结果里各品牌的图标,重新画标注前清空
     */
    private static final HashMap<String, Drawable> siteMap = new HashMap<String, Drawable>();

    private String name;
    private String groupCompany;
    private String lat;
    private String lon;
    private String tel;
    private String address;
    private String money;
    private String card;

    public String getName() {
        return name;
    }

    public String getGroupCompany() {
        return groupCompany;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getMoney() {
        return money;
    }

    public String getCard() {
        return card;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ENTITY, this);
        return bundle;
    }

    /**
     * 品牌的图标,没有图标的品牌用circle_default
     */
    public static int getResid(String brand) {
        // A null brand skips the switch, since switching on a null String would throw.
        if (brand != null) {
            switch (brand) {
                case "中石油":
                case "中国石油":
                    return R.drawable.icon_zsy;
                case "中石化":
                case "中国石化":
                    return R.drawable.icon_zsh;
                case "中海油":
                    return R.drawable.icon_zhy;
                case "壳牌":
                    return R.drawable.icon_qp;
            }
        }
        // Six spellings map to four icons; any other brand, or null, falls back to this default.
        return R.drawable.circle_default;
    }

    public Drawable getIcon(Context context) {
        // The map is keyed by brand, so all stations of one brand share one Drawable; the first
        // call for a brand loads it from resources.
        Drawable icon = siteMap.get(groupCompany);
        if (icon == null) {
            icon = context.getResources().getDrawable(getResid(groupCompany));
            siteMap.put(groupCompany, icon);
        }
        return icon;
    }

    public static void clearSiteMap() {
        siteMap.clear();
    }
}
