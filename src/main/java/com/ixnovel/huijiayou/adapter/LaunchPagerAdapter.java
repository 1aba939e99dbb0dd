/*
 * Turns an array of drawable resource ids into pages and tabs for an indicator view pager. Each
 * page is a plain full-size View that shows its image as the background, and each tab is a circle
 * ImageView that is also cached by position so callers can fetch it with getTabView. A click on a
 * page is passed to the listener with the page's resource id and position, which are read back
 * from the view's tag.
 */
package com.ixnovel.huijiayou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.interfaces.IOnImageClickListener;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.HashMap;

public class LaunchPagerAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter implements View.OnClickListener
{
	Context context;
	LayoutInflater inflater;
	int [] images;
	/**
	 * Holds the last view built for each tab position, so getTabView returns null for a tab not
	 * yet built.
	 */
	HashMap<Integer, ImageView> tabs = new HashMap<Integer, ImageView>();
	
	public LaunchPagerAdapter(Context context , int [] imgs)
	{
		this.context = context;
		this.images = imgs;
		inflater = LayoutInflater.from(context);
	}
	

	
	@Override
	public View getViewForTab(int position, View convertView, ViewGroup container) 
	{
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.circlelayout, container, false);
		}
		
		//缓存tab子控件，供外部使用
		ImageView circleimg = (ImageView)convertView;
		// A later build of the same position replaces the cached view.
		tabs.put(position, circleimg);
		return convertView;
	}
	
	public ImageView getTabView(int position)
	{
		return tabs.get(position);
	}
	
	@Override
	public int getCount() 
	{
		// A null array gives zero pages and zero tabs.
		return images == null ? 0 : images.length;
	}

	
	IOnImageClickListener mOnImageClickListener;
	
	public void setOnImageClickListener(IOnImageClickListener l)
	{
		mOnImageClickListener = l;
	}

	@Override
	public View getViewForPage(int position, View convertView, ViewGroup container) 
	{
		if (convertView == null) 
		{
			convertView = new View(context);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			convertView.setLayoutParams(lp);
		}
		convertView.setBackgroundResource(images[position]);
		convertView.setOnClickListener(this);
		// onClick reads the position from this tag, so it is set again on every bind, including
		// for recycled views.
		convertView.setTag(position);
		return convertView;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(mOnImageClickListener!=null)
		{
			int position = (Integer) v.getTag();
			// Index 2 sends the listener images[2] and 2.
			mOnImageClickListener.OnImageClickListener(v,images[position],position);
		}
	}

}
