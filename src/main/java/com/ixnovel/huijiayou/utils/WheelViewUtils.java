/*
 * Builds a bottom popup with three wheel pickers: fuel type from the given list, a date from the
 * next seven days, and a site loaded through SettingUtils.getSiteArray. Pressing the search button
 * maps the chosen type name back to its GasolineType. It hands the type and the two text
 * selections to the listener, then dismisses the popup. The site wheel may be filled later than
 * the others, because a cache miss makes the site list arrive after a network call.
 */
package com.ixnovel.huijiayou.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.entity.GasolineType;
import com.ixnovel.huijiayou.entity.SiteEntity;
import com.ixnovel.utils.AppConfig;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class WheelViewUtils {
    /**
     * types must be non-null, because it is iterated to fill the wheel and searched again on
     * click. The listener may be null, in which case the button only closes the popup.
     */
    public PopupWindow getPopup(Context context, final ArrayList<GasolineType> types, final OnWheelChoosedListener mOnWheelChoosedListener) {
        final PopupWindow popupWindow = new PopupWindow(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.layout__search_wheel, null);
        final WheelView<String> wheel_type = (WheelView<String>) layout.findViewById(R.id.wheel_type);
        final WheelView<String> wheel_time = (WheelView<String>) layout.findViewById(R.id.wheel_time);
        final WheelView<String> wheel_site = (WheelView<String>) layout.findViewById(R.id.wheel_site);

        wheel_type.setWheelAdapter(new ArrayWheelAdapter(context)); // 文本数据源
        wheel_type.setSkin(WheelView.Skin.Holo); // Holo皮肤

        wheel_time.setWheelAdapter(new ArrayWheelAdapter(context)); // 文本数据源
        wheel_time.setSkin(WheelView.Skin.Holo); // Holo皮肤

        wheel_site.setWheelAdapter(new ArrayWheelAdapter(context)); // 文本数据源
        wheel_site.setSkin(WheelView.Skin.Holo); // Holo皮肤


        ArrayList<String> data_time = new ArrayList<>();
        // Builds seven entries. Offsets 0 to 2 use fixed labels for today, tomorrow and the day
        // after, and offsets 3 to 6 are today plus i days formatted as yyyy-MM-dd. For example, i
        // = 3 yields the date three days ahead.
        for(int i=0; i< 7; i++){
            switch (i) {
                case 0:
                    data_time.add("今天");
                    break;
                case 1:
                    data_time.add("明天");
                    break;
                case 2:
                    data_time.add("后天");
                    break;
                default:
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, i);
                    data_time.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
                    break;
            }
        }
        wheel_time.setWheelData(data_time);

        // Wheel entries are type names, so types with the same name cannot be told apart on
        // selection.
        ArrayList<String> data_types = new ArrayList<>();
        for(GasolineType t : types){
            data_types.add(t.name);
        }
        wheel_type.setWheelData(data_types);

        // A fixed "all" label is placed first and followed by the site names. If loading fails,
        // the site wheel is left without data.
        SettingUtils.getSiteArray(new AQuery(context), new SettingUtils.OnSiteArrayCallback() {
            @Override
            public void onSiteArrayCallback(int code, ArrayList<SiteEntity> siteData, String msg) {
                if(code == AppConfig.CODE.SUCCESS) {
                    ArrayList<String> data_site = new ArrayList<>();
                    data_site.add("全部");
                    data_site.addAll(Arrays.asList(SiteEntity.toNameArray(siteData)));
                    wheel_site.setWheelData(data_site);
                }
            }
        });

        layout.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnWheelChoosedListener != null){
                    // Takes the first GasolineType whose name equals the selected text, or null if
                    // none matches.
                    String typeName = wheel_type.getSelectionItem();
                    GasolineType type = null;
                    for(int i=0; i<types.size(); i++){
                        GasolineType item = types.get(i);
                        if(typeName.equals(item.name)){
                            type = item;
                            break;
                        }
                    }
                    // Concatenation with an empty string turns each selection into a String; a
                    // null selection becomes the text null.
                    mOnWheelChoosedListener.onWheelChoosedCallback(type
                            , "" + wheel_site.getSelectionItem()
                            , "" + wheel_time.getSelectionItem());
                }
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow.setContentView(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // An outside touch dismisses the popup; the background drawable set next is what lets
        // PopupWindow detect such touches.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        return popupWindow;
    }

    public interface OnWheelChoosedListener{
        void onWheelChoosedCallback(GasolineType type, String site, String time);
    }
}
