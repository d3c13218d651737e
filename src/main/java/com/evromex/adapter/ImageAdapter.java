/*
 * Supplies a BaseAdapter for a grid whose cells each pair a label from mobileValues with an icon
 * picked by position. The icon set depends on whether the session from CastUtils.getCastSession is
 * connected.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastSession;
import com.evromex.cast.CastUtils;
import com.evromex.mydiosingapp.R;

public class ImageAdapter extends BaseAdapter
{
    private Context context;
    private final String[] mobileValues;

    public ImageAdapter(Context context, String[] mobileValues)
    {
        this.context = context;
        this.mobileValues = mobileValues;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Text and icon are only set when a new cell is inflated; a recycled convertView is
        // returned as it is.
        if (convertView == null)
        {
            View gridView = new View(context);

            // get layout from grid_layout.xml
            convertView = inflater.inflate(R.layout.grid_layout, null);

            // set value into textview
            TextView textView = convertView.findViewById(R.id.grid_item_label);
            textView.setText(mobileValues[position]);

            // set icon into imageview
            ImageView imageView = convertView.findViewById(R.id.grid_item_image);

            String mobile = mobileValues[position];
            CastSession castSession = CastUtils.getCastSession(context);
            // While connected, position 0 gets my_like_btn, position 1 gets my_queue_btn, and
            // later positions get no icon from this code. Otherwise 0 is my_like_btn, 1 is
            // my_vocal_btn and every other position is my_rec_btn.
            if (castSession != null && castSession.isConnected()) {
                if (position == 0) {
                    imageView.setImageResource(R.drawable.my_like_btn);
                } else  if (position == 1) {
                    imageView.setImageResource(R.drawable.my_queue_btn);
                }
            }
            else {
                if (position == 0) {
                    imageView.setImageResource(R.drawable.my_like_btn);
                } else  if (position == 1) {
                    imageView.setImageResource(R.drawable.my_vocal_btn);
                }else {
                    imageView.setImageResource(R.drawable.my_rec_btn);
                }
            }

        }
        else
        {
            return convertView;
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // One cell per string, so the grid length follows mobileValues.
        return mobileValues.length;
    }

    @Override
    public Object getItem(int position) {
        // No model object is exposed per cell: callers get null here and 0 from getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
