/*
 * Shows the user's chat partners in a RecyclerView, one row per user, with name, avatar and a live
 * preview of the newest message. A tap opens MessageActivity, but only while no row is selected. A
 * long press toggles selection, counted in numOfSelectedItem, and while that count is above zero a
 * tap selects rows instead of opening them. A selected row shows a delete button; after
 * confirmation it flags each message in the conversation as deleted for the current user's side
 * and removes the partner from the current user's chat list. Because rows are recycled, binding
 * resets selection and the preview listener checks the view's tag before writing.
 */
package com.evromex.chats;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.evromex.config.Global;
import com.evromex.database.firebase.RealTimeDb;
import com.evromex.library.DialogNew;
import com.evromex.library.RoundedTransformation;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {
    private static final String TAG = "UserAdapter";
    private Context mContext;
    private List<User> mUser = new ArrayList<>();
    private boolean isChat;
    /**
     * Scratch value shared by every row's preview listener; "default" means no visible message was
     * found, and it is reset after each use.
     */
    private String theLastMessage;

    /**
     * Number of rows currently selected. Any value above zero switches taps from opening a chat to
     * selecting.
     */
    private int numOfSelectedItem = 0;

    UserAdapter(Context mContext, boolean isChat){
        this.mContext = mContext;
        this.isChat = isChat;
    }

    @NonNull
    @Override
    public UserAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_item,parent, false);
        return new UserAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserAdapter.ViewHolder holder, int position) {

        // Binding runs again whenever a recycled row is reused, so every listener below is
        // reattached and captures this position's user.
        final User user = mUser.get(position);
        holder.username.setText(user.getUsername());

        // With no URL a blank portrait is shown; if Picasso throws while setting up the load, the
        // same placeholder is used.
        if(user.getImageUrl()==null){
            holder.profileImage.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait);
        }else{
            try {
                Picasso.get().load(user.getImageUrl()).centerCrop().fit().transform(new RoundedTransformation(10, 1)).into(holder.profileImage);
            } catch(Exception e) {
                holder.profileImage.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait);
            }
        }

        // Attaches a live listener for this row's preview; the listener detaches itself once the
        // row is bound to someone else.
        lastMessage(user.getId(), holder.last_message);

        // A recycled row starts unselected, so its selection never carries over to another user.
        deselectItem(holder.layout, holder.deleteButton);

        holder.layout.setOnClickListener(view -> {
            // if item is currently selected, deselect
            if(view.isSelected()){
                deselectItem(view, holder.deleteButton);
            }
            // otherwise,
            else{
                // if select mode is disabled, go to MessageActivity
                if(numOfSelectedItem == 0) {
                    Intent intent = new Intent(mContext, MessageActivity.class);
                    // The receiver id is passed as an int, so a user id that isn't numeric throws
                    // NumberFormatException on tap.
                    intent.putExtra(mContext.getString(R.string.chat_receiver_id), Integer.parseInt(user.getId()));
                    intent.putExtra(mContext.getString(R.string.chat_receiver_name), user.getUsername());
                    intent.putExtra(mContext.getString(R.string.chat_receiver_image), user.getImageUrl());
                    intent.putExtra("chatKey", "default"); // default chat key, "default"
                    mContext.startActivity(intent);
                }
                // otherwise, mark item as selected
                else{
                    selectItem(view, holder.deleteButton);
                }
            }

        });

        // Returning true consumes the long press, so the click listener does not also fire and
        // undo the toggle.
        holder.layout.setOnLongClickListener(view -> {
            // toggle the item's selection
            if (view.isSelected()) {
                deselectItem(view, holder.deleteButton);
            } else {
                selectItem(view, holder.deleteButton);
            }
            return true;
        });

        // The dialog reports the chosen button's label, so the answer is checked against the
        // localised "yes" string.
        holder.deleteButton.setOnClickListener(view1 -> DialogNew.showMessage(mContext,
                mContext.getResources().getString(R.string.prompt_delete_conversation),
                mContext.getResources().getString(R.string.yes),
                mContext.getResources().getString(R.string.no),
                (di, answer) -> {
                    if (Objects.equals(answer, mContext.getResources().getString(R.string.yes))) {
                        // If there is no chat reference, this returns before the chat-list removal
                        // and the deselect below.
                        DatabaseReference ref = RealTimeDb.getRefChats(Global.getUserId(), user.getId());
                        if (ref == null) return;
                        ref.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        Map<String, Object> chatMap = new HashMap<>();
                                        // Messages stay in the database; only the side-specific
                                        // deleted flag changes. For example, a message sent by me
                                        // gets deletedBySender, while one sent to me gets
                                        // deletedByReceiver.
                                        for (DataSnapshot child : snapshot.getChildren()) {
                                            Chat chat = child.getValue(Chat.class);
                                            if (chat == null) continue;
                                            if (chat.getSender().equals(Global.getUserId())) chat.setDeletedBySender(true);
                                            else if (chat.getReceiver().equals(Global.getUserId())) chat.setDeletedByReceiver(true);
                                            // Each whole Chat is written back under its original
                                            // key, so updateChildren rewrites all flagged messages
                                            // in one multi-path update.
                                            chatMap.put(Objects.requireNonNull(child.getKey()), chat);
                                        }
                                        // An empty conversation produces no write at all.
                                        if (!chatMap.isEmpty()) ref.updateChildren(chatMap);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {}
                                }
                        );
                        // Runs straight away rather than after the read above finishes, so the
                        // chat-list entry can disappear before the messages are flagged.
                        RealTimeDb.getRefChatlist().child(Global.getUserId()).child(user.getId()).removeValue();
                    } else di.cancel();
                    // Runs for both answers, so the row leaves select mode whether the user
                    // confirmed or cancelled.
                    deselectItem(holder.layout, holder.deleteButton);
                }
        ));
    }

    /**
     * The isSelected guard means the counter rises at most once per row, however often this is
     * called.
     */
    private void selectItem(View view, ImageButton deleteButton) {
        if(!view.isSelected()){
            view.setSelected(true);
            view.setBackgroundColor(mContext.getResources().getColor(R.color.grey));
            deleteButton.setVisibility(View.VISIBLE);
            numOfSelectedItem++;
        }
    }

    /**
     * Only a selected row lowers the counter, and the count is clamped at zero so select mode
     * can't get stuck below it.
     */
    private void deselectItem(View view, ImageButton deleteButton) {
        if(view.isSelected()){
            view.setSelected(false);
            view.setBackgroundColor(mContext.getResources().getColor(R.color.whitef0));
            deleteButton.setVisibility(View.GONE);
            numOfSelectedItem--;
            if(numOfSelectedItem < 0)
                numOfSelectedItem = 0;
        }
    }

    /**
     * The caller's list is stored, not copied, so later addUser calls append to that same list.
     */
    public void setUsers(List<User> users){
        mUser = users;
        notifyDataSetChanged();
    }

    /**
     * A linear scan by id drops duplicates. Adding id "7" to a list that already holds "7" returns
     * without notifying.
     */
    void addUser(User user) {
        for (User x: mUser) {
            if (x.getId().equals(user.getId())) {
                return;
            }
        }
        mUser.add(user);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mUser.size();
    }

    /**
     * Caches the row's child views, so binding does not repeat findViewById for each reuse.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView username;
        TextView last_message;
        ImageView profileImage;
        ImageButton deleteButton;
        ImageView img_on;
        ImageView img_off;
        RelativeLayout layout;

        public ViewHolder(View itemView){
            super(itemView);

            layout = itemView.findViewById(R.id.chat_item_layout);
            username = itemView.findViewById(R.id.user_name);
            profileImage = itemView.findViewById(R.id.user_image);
            img_on = itemView.findViewById(R.id.status_online);
            img_off = itemView.findViewById(R.id.status_offline);
            last_message = itemView.findViewById(R.id.last_msg);
            deleteButton = itemView.findViewById(R.id.delete_conversation);
        }
    }

    /**
     * Tagging the view with the user id lets the listener see later whether this row still belongs
     * to the same user; the text is cleared so a recycled row does not show the previous user's
     * preview.
     */
    private void lastMessage(String userId, TextView last_msg){
        theLastMessage = "default";
        last_msg.setTag(userId);
        last_msg.setText("");

        final String myId = Global.getUserId();

        DatabaseReference ref = RealTimeDb.getRefChats(myId, userId);
        if (ref == null) return;

        // Only the newest message is read. If it was deleted on my side, the row shows blank
        // rather than falling back to an older message.
        final Query query = ref.limitToLast(1);
        // A persistent listener, so the preview updates each time a new last message arrives, not
        // just once.
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The row now shows another chat, so this listener stops writing into it.
                if (!userId.equals(last_msg.getTag())) {
                    query.removeEventListener(this);
                    return;
                }
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Chat chat = snapshot.getValue(Chat.class);
                    // A message that can't be mapped ends the update and leaves the text as it
                    // was.
                    if (chat == null) return;
                    // skip messages deleted on this user's side
                    if (!(myId.equals(chat.getSender()) && chat.isDeletedBySender() || myId.equals(chat.getReceiver()) && chat.isDeletedByReceiver()))
                        theLastMessage = chat.getMessage();
                }

                // The sentinel still being set means nothing visible was found, so the row shows
                // empty text.
                if ("default".equals(theLastMessage)) {
                    last_msg.setText("");
                } else {
                    last_msg.setText(theLastMessage);
                }

                // Reset because the field is shared, so one row's message can't appear in the next
                // listener's result.
                theLastMessage = "default";
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
