/*
 * Backs a ListView-style list of coins, showing each coin's logo, name, currency and price beside
 * a checkbox whose state is written straight into the Coin object. One shared listener finds the
 * row's coin through the position stored in the checkbox tag. getBox later collects every coin
 * whose flag is set.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evromex.model.Coin;
import com.evromex.mydiosingapp.R;

import java.util.ArrayList;

public class CoinAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Coin> mCoins;
    private LayoutInflater mInflater;

    public CoinAdapter(Context context, ArrayList<Coin> coins) {
        mContext = context;
        mCoins = coins;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference and redraws; checked flags travel with the Coin objects in the
     * new list.
     */
    public void setCoins(ArrayList<Coin> coins){
        mCoins = coins;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCoins.size();
    }

    @Override
    public Coin getItem(int position) {
        return mCoins.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay stable across setCoins.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are reused when possible, and only a null convertView inflates a new one.
        if (view == null) {
            view = mInflater.inflate(R.layout.row_coin, null);
        }
        Coin coin = getItem(position);
        ((ImageView) view.findViewById(R.id.imgview_row_coin)).setImageResource(coin.getLogo());
        ((TextView) view.findViewById(R.id.tv_row_coin)).setText(coin.getName());
        ((TextView) view.findViewById(R.id.tv_row_money_label)).setText(coin.getCurrency());
        ((TextView) view.findViewById(R.id.tv_row_money)).setText(String.valueOf(coin.getPrice()));
        CheckBox checkBox = view.findViewById(R.id.cb_row_coin);
        checkBox.setOnCheckedChangeListener(myCheckChangList);
        // The tag must be updated before setChecked: if the box changes state there, the shared
        // listener reads the tag and must write to this row's coin, not to the coin the recycled
        // view showed before.
        checkBox.setTag(position);
        checkBox.setChecked(coin.isChecked());
        return view;
    }

    /**
     * Unboxes the tag into a position and copies the new checked state onto that coin.
     */
    private CompoundButton.OnCheckedChangeListener myCheckChangList = (buttonView, isChecked) -> getItem((Integer) buttonView.getTag()).setChecked(isChecked);

    public ArrayList<Coin> getBox() {
        // Returns the checked coins in list order as a new list, which is empty when nothing is
        // checked.
        ArrayList<Coin> box = new ArrayList<>();
        for (Coin p : mCoins){
            if (p.isChecked()) {
                box.add(p);
            }
        }
        return box;
    }

}
