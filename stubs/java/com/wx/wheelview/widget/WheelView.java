// Stand-in for the wx wheelview library (not served by any registry): a plain list whose tapped
// row is the selection (the first row until one is tapped); the skin does not change its look.
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {
    public enum Skin {
        Holo
    }

    private ArrayWheelAdapter<T> wheelAdapter;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        wheelAdapter = adapter;
        setAdapter(adapter);
    }

    public void setSkin(Skin skin) {
    }

    public void setWheelData(List<T> data) {
        wheelAdapter.setData(data);
        setItemChecked(0, !data.isEmpty());
    }

    public T getSelectionItem() {
        int position = getCheckedItemPosition();
        return position < 0 || position >= wheelAdapter.getCount() ? null : wheelAdapter.getItem(position);
    }
}
