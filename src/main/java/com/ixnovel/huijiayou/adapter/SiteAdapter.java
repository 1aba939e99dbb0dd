/*
 * Shows a list of sites, each a name with an image, built from a map of names to drawable ids. One
 * extra "其他" entry using the default circle is always added last. Each row shows the name and sets
 * the image. If setting the image throws, the default circle is shown instead.
 */
package com.ixnovel.huijiayou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnovel.huijiayou.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SiteAdapter extends BaseAdapter
{
	Entity [] data;
	Context context;

	public class Entity
	{
		public int resid;
		public String name;
		
		public Entity(String s,int i)
		{
			this.name = s;
			this.resid = i;
		}
	}
	public SiteAdapter(Context context , HashMap<String, Integer> siteAndImages)
	{
		this.context = context;
		//其他默认加一个
		this.data = new Entity[siteAndImages.size()+1];
		// HashMap iteration order is unspecified, so the sites before "其他" follow no fixed order.
		Iterator< Map.Entry<String, Integer> > iterator = siteAndImages.entrySet().iterator();
		int i=0;
		while(iterator.hasNext())
		{
			Map.Entry<String, Integer> entry = iterator.next();
			this.data[i++] = new Entity(entry.getKey(), entry.getValue());
		}
		// After the loop i equals the map size, which is the last slot.
		this.data[i] = new Entity("其他", R.drawable.circle_default);
	}

	@Override
	public int getCount() 
	{
		return data==null ? 0 : data.length;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public Entity getItem(int position) 
	{
		return data[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;
			
			// A view is reused only when its tag is a ViewHolder; any other view is inflated anew
			// from item_site.
			if(convertView!=null && convertView.getTag()!=null && convertView.getTag() instanceof ViewHolder)
			{
				vh = (ViewHolder) convertView.getTag();
				if(vh == null)
				{
					convertView = LayoutInflater.from(context).inflate(R.layout.item_site, null);
					vh = new ViewHolder(convertView);
				}
			}
			else
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.item_site, null);
				vh = new ViewHolder(convertView);
			}

		Entity e = getItem(position);
		vh.txt.setText(e.name);
			try 
			{
				// Any exception thrown here falls back to the default circle, so a bad entry still
				// shows an image.
				vh.img.setImageResource(e.resid);
			} 
			catch (Exception e2)
			{
				vh.img.setImageResource(R.drawable.circle_default);
			}	
		
		return convertView;
	}

	public class ViewHolder
	{
		public ImageView img;
		public TextView txt;
		
		public ViewHolder(View v)
		{
			img = (ImageView) v.findViewById(R.id.image);
			txt = (TextView) v.findViewById(R.id.text);
			// Storing the holder as the tag lets getView reuse this row later.
			v.setTag(this);
		}
	}

}
