/*
 * Builds dropdown menus as PopupWindows around a ListView. The two public factories differ only in
 * the adapter, which serves both as the list's data source and as its item-click listener and is
 * also given the window, the selected position and the tag; setUp then applies the shared window
 * settings. dismiss closes a window only if it is showing.
 */
package com.ixnovel.huijiayou.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.adapter.MenuAdapter;
import com.ixnovel.huijiayou.adapter.MenuWithPicAdapter;

/**
 * 下拉菜单
 */
public class PopupUtils {

    /**
     * Gets the window, the clicked position and its text, and the tag the menu was built with.
     */
    public interface OnPopupItemClickListener {
        void onPopupItemClick(PopupWindow popupWindow, int position, String item, Object tag);
    }

    public static PopupWindow getPopupWindow(Context context, String[] items, OnPopupItemClickListener l,
                                             PopupWindow.OnDismissListener onDismissListener, int width,
                                             int selectedPosition, Object tag) {
        PopupWindow popupWindow = new PopupWindow(context);
        // Passing the adapter twice works because MenuAdapter is both a ListAdapter and an
        // item-click listener, as setUp's parameter types require.
        MenuAdapter adapter = new MenuAdapter(context, items, l, popupWindow, selectedPosition, tag);
        return setUp(context, popupWindow, adapter, adapter, onDismissListener, width, tag);
    }

    public static PopupWindow getPopupWindowWithPic(Context context, String[] items, OnPopupItemClickListener l,
                                                   PopupWindow.OnDismissListener onDismissListener, int width,
                                                   int selectedPosition, String selectedName, Object tag) {
        PopupWindow popupWindow = new PopupWindow(context);
        MenuWithPicAdapter adapter = new MenuWithPicAdapter(context, items, l, popupWindow, selectedPosition, selectedName, tag);
        return setUp(context, popupWindow, adapter, adapter, onDismissListener, width, tag);
    }

    private static PopupWindow setUp(Context context, PopupWindow popupWindow, ListAdapter adapter,
                                     AdapterView.OnItemClickListener onItemClickListener,
                                     PopupWindow.OnDismissListener onDismissListener, int width, Object tag) {
        // Inflated with no parent, so the root's layout attributes are not applied; the window
        // size set below governs instead.
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.layout_popup_list, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // 调用者用tag区分是哪个菜单
        listView.setTag(tag);
        popupWindow.setContentView(listView);
        // Width is in pixels from the caller; height wraps the list.
        popupWindow.setWidth(width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the window take key events such as back; together with the background set
        // below, outside touches also dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        popupWindow.setOnDismissListener(onDismissListener);
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        return popupWindow;
    }

    /**
     * 关闭正在显示的popupWindow,关闭了返回true
     */
    public static boolean dismiss(PopupWindow popupWindow) {
        // Accepts null and an already closed window, returning false for both.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
