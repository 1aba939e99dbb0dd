/*
 * Supplies popup menu rows that pair a station name with its logo, and also serves as the list's
 * item-click listener. The selected row is found by comparing each name with selectedYouzhan
 * instead of by index. The icon comes from BMapEntity.getResid; a name that maps to the default
 * circle gets an empty image instead. Clicks are passed back with the popup window, the position,
 * the name and the caller's tag, just as in the plain menu adapter.
 */
package com.ixnovel.huijiayou.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.entity.BMapEntity;
import com.ixnovel.huijiayou.utils.PopupUtils;

/**
 * PopupWindow菜单适配器
 */
public class MenuWithPicAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	String [] data;
	Context context;
	LayoutInflater inflater;
	
	//PopupWindow子项点击监听
	PopupUtils.OnPopupItemClickListener mOnPopupItemClickListener;
	
	PopupWindow popupWindow;
	
	int selectedPosition;
	
	Object tag;
	
	/**
	 * Compared with equals, so a null value highlights no row and duplicate names are all
	 * highlighted.
	 */
	String selectedYouzhan;
	
	public MenuWithPicAdapter(Context context,
                              String [] data,
                              PopupUtils.OnPopupItemClickListener l,
                              PopupWindow popupWindow,
                              int selectedPosition,String selectedYouzhan,
                              Object tag)
	{
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
		mOnPopupItemClickListener = l;
		this.popupWindow = popupWindow;
		this.selectedPosition = selectedPosition;
		this.selectedYouzhan = selectedYouzhan;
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
		// A row is reused only when its tag is this adapter's ViewHolder; any other view is
		// inflated anew from item_menuwithpic.
		if(convertView!=null && convertView.getTag()!=null && convertView.getTag() instanceof ViewHolder)
		{
			vh = (ViewHolder) convertView.getTag();
			if(vh==null)
			{
				convertView = inflater.inflate(R.layout.item_menuwithpic , null);
				vh = new ViewHolder(convertView);
			}
		}
		else
		{
			convertView = inflater.inflate(R.layout.item_menuwithpic , null);
			vh = new ViewHolder(convertView);
		}
		// For data {"A","B"} with selectedYouzhan "B", only row 1 is marked selected.
		vh.setData(data[position], data[position].equals(selectedYouzhan));
		
		return convertView;
	}
	
	class ViewHolder
	{
		public LinearLayout layout;
		public TextView textView;
		public View view;
		public ImageView imageView;
		
		public ViewHolder(View v)
		{
			// The holder is stored as the tag so getView can reuse this row later.
			v.setTag(this);
			view = v;
			textView = (TextView) v.findViewById(R.id.textwithpic);
			layout = (LinearLayout) v.findViewById(R.id.layoutwithpic);
			// The icon view is looked up once here and then updated on every setData.
			imageView = (ImageView) v.findViewById(R.id.img);
		}
		
		public void setData(String s , boolean b)
		{
			textView.setText(s);
			// The size is in raw pixels, so it is not scaled by density or font settings.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
			layout.setSelected(b);
			
			int resid;
			// -1 means the name has no icon; the ImageView is then cleared, so that a recycled
			// row does not keep the icon of the item it showed before.
			if((resid = getResid(s))!=-1)
			{
				imageView.setImageResource(resid);
			}
			else
			{
				imageView.setImageDrawable(null);
			}
		}
		
		/**
		 * The station name's logo from BMapEntity.getResid; a name with no logo of its own gives -1.
		 */
		public int getResid(String name)
		{
			int resid = BMapEntity.getResid(name);
			// The default circle is mapped to -1, so rows without a logo show no image instead of
			// the placeholder.
			return resid == R.drawable.circle_default ? -1 : resid;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		if(mOnPopupItemClickListener!=null)
		{
			// The position indexes data directly, so the name passed back is the one shown in that
			// row.
			mOnPopupItemClickListener.onPopupItemClick(popupWindow, position, data[position],tag);
		}
	}

}
