package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelSearchUser;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * User suggestions under the search box: picture and name. A row tap is reported with the row's
 * picture view. The list is held by reference, so the caller's changes show after
 * notifyDataSetChanged.
 */
public class AdapterSuggestionUser extends BaseAdapter {
    private final List<ModelSearchUser.Item> items;
    private final onIconClick listener;
    private final LayoutInflater inflater;

    public interface onIconClick {
        void onLiteClicked(ModelSearchUser.Item item, ImageView icon);
    }

    public AdapterSuggestionUser(Context context, List<ModelSearchUser.Item> items, onIconClick listener) {
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ModelSearchUser.Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.list_suggestion_user, parent, false);
        ModelSearchUser.Item item = items.get(position);
        ImageView icon = view.findViewById(R.id.thumbnail);
        ((TextView) view.findViewById(R.id.name)).setText(item.name);

        // The "More" and zero-result rows (userId 0) have no picture. A user without one gets the
        // blank portrait.
        icon.setVisibility(item.userId == 0 ? View.GONE : View.VISIBLE);
        if (item.urlPP != null && !item.urlPP.isEmpty()) {
            Picasso.get().load(item.urlPP).transform(new RoundedTransformation(10, 1)).into(icon);
        } else {
            Picasso.get().load(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait).into(icon);
        }

        view.setOnClickListener(v -> listener.onLiteClicked(item, icon));
        return view;
    }
}
