/*
 * Binds each visible comment to a row showing its text, its formatted time, and the sender's name
 * and picture fetched from the sender's user record. CommentActivity supplies the filtered comment
 * list, the content id and a map from row position to database key, and the delete action uses
 * that map to reach the exact comment node. Deleting keeps the node: it rereads the comment, sets
 * the sender or receiver deletion flag for the current user and writes it back. The activity's
 * live listener then drops that comment from the list.
 */
package com.evromex.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.evromex.chats.User;
import com.evromex.config.Global;
import com.evromex.database.firebase.RealTimeDb;
import com.evromex.library.DialogNew;
import com.evromex.library.RoundedTransformation;
import com.evromex.mydiosingapp.R;
import com.evromex.util.TimestampFormatter;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private static final String TAG = "CommentAdapter";

    private Context mContext;
    private List<Comment> mComment;
    private String contentId;
    /**
     * Must hold a key for every position below mComment's size, since the delete action looks up
     * the bound position here.
     */
    private Map<Integer, String> mCommentKeyMap;

    public CommentAdapter(Context mContext,
                          List<Comment> mComment,
                          String contentId,
                          Map<Integer, String> mCommentKeyMap){
        this.mContext = mContext;
        this.mComment = mComment;
        this.contentId = contentId;
        this.mCommentKeyMap = mCommentKeyMap;
    }

    @NonNull
    @Override
    public CommentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.comment_item, parent, false);
        return new CommentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentAdapter.ViewHolder holder, int position) {
        // position indexes the same filtered list the activity built, so it lines up with the keys
        // in mCommentKeyMap.
        Comment comment = mComment.get(position);
        holder.showComment.setText(comment.getComment());

        Long timeStamp = comment.getTimestamp();
        TimestampFormatter timestampFormatter = new TimestampFormatter();
        // The stored server timestamp is milliseconds since the epoch, wrapped in a Date for the
        // formatter.
        holder.showTime.setText(timestampFormatter.format(new Date(timeStamp)));

        String receiver = comment.getReceiver();
        String sender = comment.getSender();
        // The name and picture arrive from a separate asynchronous lookup, so they can appear
        // after the text and time.
        getUserInfo(holder.profileImage,holder.showName, sender);

        // Only the comment's sender or receiver gets a delete button.
        if(Global.getUserId().equals(sender) || Global.getUserId().equals(receiver)){
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(view->{
                DialogNew.showMessage(mContext,
                        mContext.getResources().getString(R.string.prompt_delete_comment),
                        mContext.getResources().getString(R.string.yes),
                        mContext.getResources().getString(R.string.no),
                        (dialog, text) -> {

                            // The dialog reports the label of the chosen button, so yes is
                            // detected by comparing it with the same string resource.
                            if (Objects.equals(text, mContext.getResources().getString(R.string.yes))) {

                                // position and the key map belong to this adapter instance; the
                                // activity replaces the adapter on every data change, so both come
                                // from the same update.
                                final DatabaseReference reference = RealTimeDb.getRefComments().child(contentId)
                                        .child(mCommentKeyMap.get(position));
                                // Reads the current record first, so the write keeps its other
                                // fields and any flag the other party has already set.
                                reference.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        Comment comment = dataSnapshot.getValue(Comment.class);
                                        if(comment == null) {
                                            return;
                                        }

                                        // When the user is both sender and receiver, only the
                                        // sender flag is set; either flag alone hides the comment
                                        // in the activity's filter.
                                        if (comment.getSender().equals(Global.getUserId())) {
                                            comment.setDeletedBySender(true);
                                        } else if (comment.getReceiver().equals(Global.getUserId())) {
                                            comment.setDeletedByReceiver(true);
                                        }

                                        // Writing the whole object back fires the activity's live
                                        // listener, which rebuilds the list without this comment.
                                        reference.setValue(comment);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            } else {
                                dialog.cancel();
                            }
                        });
            });
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            // Recycled holders can carry a listener from an earlier row, so it is removed along
            // with hiding the button.
            holder.deleteButton.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return mComment.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView showName;
        TextView showComment;
        ImageView profileImage;
        TextView showTime;
        ImageButton deleteButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            showName =  itemView.findViewById(R.id.show_name);
            showComment = itemView.findViewById(R.id.show_message);
            profileImage = itemView.findViewById(R.id.user_image);
            showTime = itemView.findViewById(R.id.timestamp);
            deleteButton = itemView.findViewById(R.id.delete_button);
        }
    }

    /**
     * Loads the row's name and picture once from the sender's user record. A missing record
     * leaves both unchanged.
     */
    private void getUserInfo(ImageView profileImage, TextView showName, String senderId){
        DatabaseReference reference = RealTimeDb.getRefUserId().child(senderId);

        // The tag records which sender this row expects. If the holder is rebound to another
        // sender before the lookup returns, the check below discards the stale result.
        showName.setTag(senderId);
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                User user = snapshot.getValue(User.class);
                if(user == null || !senderId.equals(showName.getTag())) {
                    return;
                }

                if (user.getImageUrl()!= null) {
                    try {
                        // Only exceptions thrown while building the request reach the catch; the
                        // image itself is fetched asynchronously.
                        Picasso.get().load(user.getImageUrl()).centerCrop().fit().
                                transform(new RoundedTransformation(10,1)).
                                into(profileImage);
                    }catch (Exception e){
                        profileImage.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait);
                    }
                }
                showName.setText(user.getUsername());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

}
