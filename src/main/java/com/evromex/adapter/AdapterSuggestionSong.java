package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evromex.model.ModelSearchSong;

import java.util.List;

/**
 * Song suggestions under the search box: title over artist. The list is held by reference, so the
 * caller's changes show after notifyDataSetChanged. Row taps go to the ListView's item listener.
 */
public class AdapterSuggestionSong extends BaseAdapter {
    private final List<ModelSearchSong.Item> items;
    private final LayoutInflater inflater;

    public AdapterSuggestionSong(Context context, List<ModelSearchSong.Item> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ModelSearchSong.Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        ModelSearchSong.Item item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.artist);
        return view;
    }
}
