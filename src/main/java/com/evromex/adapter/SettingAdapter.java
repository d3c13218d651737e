/*
 * Renders settings rows from a list of Setting objects, each inflated from list_setting. A row's
 * opt value picks its trailing widget: 1 shows a text field, 2 a switch and 3 a right arrow. Row
 * taps and switch changes are passed to OnItemClickListener with the item and its position. The
 * notification switch state is read from the integer stored under general.getNotification through
 * Helper.readInt. The language row is shown disabled.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.model.Setting;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.MyViewHolder> {
    private List<Setting> originalList;
    /**
     * Points at the same list as originalList; both the bound rows and the item count are read
     * through this field.
     */
    private List<Setting> filterList;

    private final OnItemClickListener listener;
    private Context mContext;

    public interface OnItemClickListener {
        public void onItemClick(Setting item, int position);
        /**
         * Reports only changes made after bind, not the state that bind itself sets, because bind
         * clears the listener before calling setChecked.
         */
        public void onSwitchChanged(Setting item, int position, boolean isChecked);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView field;
        public ImageView right;
        public Switch swtch;
        public ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name_setting);
            field = view.findViewById(R.id.textview);
            right = view.findViewById(R.id.right_arrow);
            swtch = view.findViewById(R.id.switchh);
            icon = view.findViewById(R.id.icon);
        }

        public void bind(final Setting item, final OnItemClickListener listener, int position) {
            Picasso.get().load(item.getIcon()).into(icon);
            // Clearing the listener first keeps the setChecked calls below, and the recycled
            // holder's previous listener, from reporting a change for the wrong item.
            swtch.setOnCheckedChangeListener(null);

            name.setText(item.getName());
            field.setText(item.getField());

            // Each branch sets the visibility of all three widgets, so a recycled row shows only
            // the widget that matches its opt.
            if (item.getOpt() == 1) {
                field.setVisibility(View.VISIBLE);

                swtch.setVisibility(View.GONE);
                right.setVisibility(View.GONE);
            }
            else if (item.getOpt() == 2) {
                field.setVisibility(View.GONE);

                swtch.setVisibility(View.VISIBLE);
                right.setVisibility(View.GONE);

                // Only the row whose name equals the notification string takes its state from
                // storage: a stored 1 checks the switch, while 2 or any other value, including the
                // default 0, unchecks it.
                if (item.getName().equals(mContext.getString(R.string.notification))) {
                    if (Helper.readInt(general.getNotification, 0) == 2) {
                        swtch.setChecked(false);
                    }
                    else
                    if (Helper.readInt(general.getNotification, 0) == 1) {
                        swtch.setChecked(true);
                    }
                    else
                        swtch.setChecked(false);

                }
            }
            else if (item.getOpt() == 3) {
                field.setVisibility(View.GONE);

                swtch.setVisibility(View.GONE);
                right.setVisibility(View.VISIBLE);
            }

            // Enabled is reset on every bind, so a recycled holder that last showed the language
            // row becomes clickable again.
            itemView.setEnabled(true);
            if (item.getName().equals(mContext.getString(R.string.language))) {
                itemView.setEnabled(false);
            }

            itemView.setOnClickListener(v -> listener.onItemClick(item, position));

            swtch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                listener.onSwitchChanged(item, position, isChecked);
            });
        }
    }


    public SettingAdapter(Context mContext, List<Setting> originalList, OnItemClickListener listener) {
        this.originalList = originalList;
        this.filterList = originalList;
        this.listener = listener;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_setting, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.bind(filterList.get(position), listener, position);
    }


    @Override
    public int getItemCount() {
        return filterList.size();
    }
}
