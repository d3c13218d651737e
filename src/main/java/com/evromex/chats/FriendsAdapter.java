/*
 * Lists the accounts the user follows and turns a tap into a chat. Rows are drawn from filterList,
 * which starts as the very list passed in and is replaced by a filtered copy in setFilter. The
 * Action given at construction fixes what a tap does: CHAT shows a profile popup whose message
 * button starts MessageActivity, while SHARE starts MessageActivity at once with the share URL
 * attached. Receiver details travel as intent extras keyed by string resources, so MessageActivity
 * must read the same keys.
 */
package com.evromex.chats;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.config.Global;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelFollowing;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {

    private static final String TAG = "FriendsAdapter";

    /**
     * Chosen once per adapter; decides whether a tap opens the profile popup or goes straight to
     * sharing.
     */
    public enum Action {
        CHAT,
        SHARE
    }

    private Context mContext;
    private List<ModelFollowing.Item> followingList;
    private List<ModelFollowing.Item> filterList;
    private Action mAction;
    /**
     * Used only in SHARE mode, where it is passed to the chat screen.
     */
    private String mShareUrl;

    FriendsAdapter(Context mContext, List<ModelFollowing.Item> followingList, Action mAction, String mShareUrl) {
        this.mContext = mContext;
        this.followingList = followingList;
        // Starts as the caller's own list, so until setFilter runs, changes to that list show here
        // after a notify. setFilter then swaps in a new list and leaves followingList unchanged.
        this.filterList = followingList;
        this.mAction = mAction;
        this.mShareUrl = mShareUrl;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(filterList.get(position), position);
        // The listener is reset on every bind and reads rows by the position bound here.
        holder.itemView.setOnClickListener(v -> {

            if (mAction == Action.CHAT) {
                // Copied out now, so the message button below uses the row's values as they were
                // when tapped.
                int otherId = filterList.get(position).otherId;
                String otherName = filterList.get(position).otherName;
                String otherUrlPic = filterList.get(position).otherUrlPic;


                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.activity_popup_friends);

                ImageView pop_up_image = dialog.findViewById(R.id.pop_up_image);
                TextView pop_up_name = dialog.findViewById(R.id.pop_up_name);
                Button message_button = dialog.findViewById(R.id.message_button);
                LinearLayout pop_up_gallery = dialog.findViewById(R.id.pop_up_gallery);
                Button close_button = dialog.findViewById(R.id.close_button);


                // Only a null URL falls back to the blank portrait here, whereas bind also treats
                // an empty URL as missing.
                if (filterList.get(position).otherUrlPic != null) {
                    Picasso.get().load(filterList.get(position).otherUrlPic).centerCrop()
                            .fit().into(pop_up_image);
                } else {
                    pop_up_image.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait);
                }
                pop_up_name.setText(filterList.get(position).otherName);

                // If button is clicked, close the custom dialog
                close_button.setOnClickListener(view -> dialog.dismiss());

                message_button.setOnClickListener(view -> {
                    Intent chatIntent = new Intent(mContext, MessageActivity.class);

                    // Gives the chat opened from the popup the "default" chat key; the share path
                    // sends no chat key.
                    chatIntent.putExtra("chatKey", "default");

                    chatIntent.putExtra(mContext.getString(R.string.chat_receiver_id), otherId);
                    chatIntent.putExtra(mContext.getString(R.string.chat_receiver_name), otherName);
                    chatIntent.putExtra(mContext.getString(R.string.chat_receiver_image), otherUrlPic);
                    mContext.startActivity(chatIntent);
                });

                // The gallery entry only logs a debug message.
                pop_up_gallery.setOnClickListener(view -> Log.d(TAG, "Gallery is not active"));

                // A transparent window background lets the layout's own shape show; requireNonNull
                // throws if the dialog has no window.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // setCanceledOnTouchOutside(true) also makes a non-cancelable dialog cancelable,
                // so from here both the back key and an outside tap close it, even though
                // setCancelable(false) was called above.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }

            else if (mAction == Action.SHARE) {

                Intent chatIntent = new Intent(mContext, MessageActivity.class);

                // Same receiver extras as the popup path, taken straight from the tapped row.
                chatIntent.putExtra(mContext.getString(R.string.chat_receiver_id), filterList.get(position).otherId);
                chatIntent.putExtra(mContext.getString(R.string.chat_receiver_name), filterList.get(position).otherName);
                chatIntent.putExtra(mContext.getString(R.string.chat_receiver_image), filterList.get(position).otherUrlPic);

                // The share URL rides along so the chat screen receives the link.
                chatIntent.putExtra(mContext.getString(R.string.chat_share_url), mShareUrl);
                mContext.startActivity(chatIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    /**
     * Caches the row's name, picture and last-message views, which are found once when the holder
     * is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_on;
        private ImageView img_off;
        private TextView username;
        private TextView last_message;
        private ImageView profile_image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            username = itemView.findViewById(R.id.user_name);
            profile_image = itemView.findViewById(R.id.user_image);
            last_message = itemView.findViewById(R.id.last_msg);
        }

        public void bind(ModelFollowing.Item item, int position) {
            // The row for the current user shows the localized "you" text. Ids are compared as
            // strings, so otherId 42 matches a user id of "42".
            if (Objects.equals(String.valueOf(item.otherId), Global.getUserId())) {
                username.setText(R.string.you);
            } else {
                username.setText(item.otherName);
            }
            if (item.otherUrlPic != null && !item.otherUrlPic.isEmpty()) {
                // Pictures are center-cropped to the view and drawn with RoundedTransformation(10,
                // 1); a null or empty URL shows the blank portrait.
                Picasso.get().load(item.otherUrlPic).centerCrop().fit().
                        transform(new RoundedTransformation(10, 1)).into(profile_image);
            } else {
                profile_image.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait);
            }

            // The last-message line is always hidden in this list.
            last_message.setVisibility(View.GONE);
        }
    }

    //Filter chats
    private void setFilter(String newText) {
        // A fresh list is built on each call, so filtering never changes followingList itself.
        filterList = new ArrayList<>();

        // Empty or null text restores every row.
        if (TextUtils.isEmpty(newText)) {
            filterList.addAll(followingList);
        } else {
            for (ModelFollowing.Item loop : followingList) {
                // Case-insensitive substring match on the name: "an" matches both "Anna" and
                // "Dan".
                if (loop.otherName.toLowerCase().contains(newText.toLowerCase())) {
                    filterList.add(loop);
                }
            }
        }
        /*Update the list*/
        notifyDataSetChanged();
    }
}
