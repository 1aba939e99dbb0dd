/*
 * Supplies the rows of a popup menu from a string array and also serves as the list's item-click
 * listener. Each row is inflated from item_menu and its text set. The row whose index equals
 * selectedPosition is marked selected. A click hands the popup window, the position, the row's
 * text and the caller's tag back through OnPopupItemClickListener, so the caller can tell menus
 * apart and close the popup.
 */
package com.ixnovel.huijiayou.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.utils.PopupUtils;

/**
 * PopupWindow菜单适配器
 */
public class MenuAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	String [] data;
	Context context;
	LayoutInflater inflater;
	
	//PopupWindow子项点击监听
	PopupUtils.OnPopupItemClickListener mOnPopupItemClickListener;
	
	PopupWindow popupWindow;
	
	/**
	 * Matched by index only; a value outside 0 to count-1 highlights no row.
	 */
	int selectedPosition;
	
	/**
	 * Returned unchanged in every click callback.
	 */
	Object tag;
	
	public MenuAdapter(Context context,
                       String [] data,
                       PopupUtils.OnPopupItemClickListener l,
                       PopupWindow popupWindow,
                       int selectedPosition,
                       Object tag)
	{
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
		mOnPopupItemClickListener = l;
		this.popupWindow = popupWindow;
		this.selectedPosition = selectedPosition;
		this.tag = tag;
	}

	@Override
	public int getCount()
	{
		return data == null ? 0 : data.length;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public String getItem(int position) 
	{
		return data[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh =null;
		// A recycled view is reused only when its tag is this adapter's ViewHolder; any other view
		// is replaced by a fresh inflation.
		if(convertView!=null && convertView.getTag()!=null && convertView.getTag() instanceof ViewHolder)
		{
			vh = (ViewHolder) convertView.getTag();
			if(vh==null)
			{
				convertView = inflater.inflate(R.layout.item_menu , null);
				vh = new ViewHolder(convertView);
			}
		}
		else
		{
			convertView = inflater.inflate(R.layout.item_menu , null);
			vh = new ViewHolder(convertView);
		}
		// With selectedPosition 1, row 1 is marked selected and every other row is cleared, so
		// recycled rows don't keep a stale highlight.
		vh.setData(data[position], selectedPosition == position);
		
		return convertView;
	}
	
	class ViewHolder
	{
		public LinearLayout layout;
		public TextView textView;
		public View view;
		
		public ViewHolder(View v)
		{
			// Storing the holder as the tag is what lets getView recognise and reuse this row
			// later.
			v.setTag(this);
			view = v;
			textView = (TextView) v.findViewById(R.id.text);
			layout = (LinearLayout) v.findViewById(R.id.layout);
		}
		
		public void setData(String s , boolean b)
		{
			textView.setText(s);
			// The size is in raw pixels, so the text is not scaled by screen density or the user's
			// font setting.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
			layout.setSelected(b);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		if(mOnPopupItemClickListener!=null)
		{
			// Nothing happens when no listener was given.
			mOnPopupItemClickListener.onPopupItemClick(popupWindow, position, data[position],tag);
		}
	}

}
