/*
 * Shows a feed of recordings in a RecyclerView and filters it by singer name. Each holder binds
 * one item: it loads images with Picasso, asks ModelLike for the viewer's like state, and wires
 * buttons to the OnItemClickListener or to the chat and comment screens. It also attaches a
 * Realtime Database listener that shows the viewer's own latest comment and the total comment
 * count. Sending from the inline comment bar writes the user record and pushes the comment under
 * the recording's id. A single-value read, gated by the shared notify flag, then sends a push
 * notification to the recording's owner.
 */
package com.evromex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.evromex.chats.MessageActivity;
import com.evromex.chats.Notifications.Data;
import com.evromex.chats.Notifications.Notification;
import com.evromex.chats.Notifications.Utils;
import com.evromex.chats.User;
import com.evromex.comments.Comment;
import com.evromex.comments.CommentActivity;
import com.evromex.comments.TimeAgo;
import com.evromex.config.Global;
import com.evromex.database.firebase.RealTimeDb;
import com.evromex.library.Helper;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelFeeds;
import com.evromex.model.ModelLike;
import com.evromex.mydiosingapp.R;
import com.evromex.util.FirebaseAnalyticsUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {
    // this is an adapter for a list view
    private static final String TAG = FeedAdapter.class.getSimpleName();
    /**
     * filterList is what the adapter displays. It starts as the very same list object as
     * originalList, so until setFilter runs, changes the caller makes to its list show up on the
     * next notify; setFilter replaces it with a fresh list and never alters originalList.
     */
    private List<ModelFeeds.Item> originalList, filterList;
    private final OnItemClickListener listener;
    private Context mContext;
    /**
     * Fetched again on every bind and used only to hide the keyboard after the send icon is
     * tapped.
     */
    private InputMethodManager mInputMethodManager;
    /**
     * Set to true when the send icon is tapped, and read and cleared by the single-value listener
     * in sendComment; it decides whether a notification goes out. It is one field for the whole
     * adapter, shared by every holder.
     */
    private boolean notify = false;
    private List<Comment> commentList;
    private String theLastComment; // needed for last comment
    /**
     * Server timestamp in milliseconds of the comment held in theLastComment, turned into relative
     * text by TimeAgo.
     */
    private Long theLastTime;

    public FeedAdapter(Context mContext, List<ModelFeeds.Item> originalList, OnItemClickListener listener) {
        this.originalList = originalList;
        this.filterList = originalList;
        this.listener = listener;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_feeds_new, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position indexes filterList, not originalList, so every position later passed to the
        // listener refers to the filtered view.
        ModelFeeds.Item item = filterList.get(position);
        holder.bind(item, listener, position);
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    // To set off the filter put through from a search view for example
    public void setFilter(String s){
        // A new list is built rather than clearing the old one, because before the first call
        // filterList is the caller's originalList, and clearing it would empty the source too.
        filterList = new ArrayList<>();
        // TextUtils.isEmpty is true for both null and "", so either one restores the full list.
        if (TextUtils.isEmpty(s)) {
            filterList.addAll(originalList);
        }else{
            for (ModelFeeds.Item model : originalList){
                // Case-insensitive substring match on the singer name: "ann" matches an item named
                // "Joanna" because both sides are lowercased first.
                if (model.name.toLowerCase().contains(s.toLowerCase()))
                    filterList.add(model);
            }
        }
        // Full refresh, since the filtered list can differ at any position.
        notifyDataSetChanged();
    }

    // callbacks for the hosting screen
    public interface OnItemClickListener {
        void onItemClick(ModelFeeds.Item item, int position);
        void onItemClickUsername(ModelFeeds.Item item, int position, ImageView img);
        void onItemClickListen(ModelFeeds.Item item, int position);
        /**
         * Sing, like and share receive only the adapter position, which indexes the filtered list
         * held by this adapter.
         */
        void onItemClickSing(int position);
        void onItemClickLike(int position);
        void onItemClickShare(int position);
        void onItemClickReport(ModelFeeds.Item item);
        void onItemClickBlockUser(ModelFeeds.Item item);
    }

    /**
     * Holds one row's views plus the comment query it currently listens to, so that a rebind can
     * detach the old listener before attaching a new one.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, singer, time, likeCount, playCount, nameLast, commentLast, commentCount, likeStatus, commentTime;
        private CircleImageView profileImage, profileLast;
        private ImageView icon, singButton, messageButton, ivLike, ivShare, ivComment, more;
        private ImageButton playButton;
        private EditText commentText;
        LinearLayout layoutUsername, commentAdd;
        /**
         * Reference and listener from the last lastComment call, kept so the next bind of this
         * recycled holder can remove the old listener.
         */
        private DatabaseReference commentsRef;
        private ValueEventListener commentsListener;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.feed_title);
            singer = view.findViewById(R.id.feed_singer);
            likeStatus = view.findViewById(R.id.tvLikeStatus);
            icon = view.findViewById(R.id.feed_song);
            //
            ivLike = view.findViewById(R.id.iv_like);
            ivShare = view.findViewById(R.id.iv_share);
            //
            profileImage = view.findViewById(R.id.civ_image_profile);
            playButton = view.findViewById(R.id.btn_play);
            time = view.findViewById(R.id.feed_time);
            likeCount = view.findViewById(R.id.feed_like_count);
            playCount = view.findViewById(R.id.feed_play_count);
            singButton = view.findViewById(R.id.buttonSing);
            //
            layoutUsername = view.findViewById(R.id.layout_username);
            messageButton = view.findViewById(R.id.buttonMessage);
            ivComment = view.findViewById(R.id.iv_comment);
            more = view.findViewById(R.id.btnMore);
            //
            commentText = view.findViewById(R.id.comment_bar);
            profileLast = view.findViewById(R.id.profile_last_comment);
            nameLast = view.findViewById(R.id.name_last_comment);
            commentLast = view.findViewById(R.id.comment_last_comment);
            commentCount = view.findViewById(R.id.comment_count);
            commentAdd = view.findViewById(R.id.comment_add);
            commentTime = view.findViewById(R.id.timestamp);
        }

        /**
         * Runs on every bind and rebind, so each setOnClickListener replaces the handler from the
         * row's previous item, and lastComment switches the comment listener over to this item's
         * recording.
         */
        public void bind(ModelFeeds.Item item, OnItemClickListener listener, int position) {
            title.setText(item.title);
            singer.setText(item.name);
            time.setText(item.time);
            likeCount.setText(String.valueOf(item.countLike));
            playCount.setText(String.valueOf(item.countListen));
            mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

            // callback interface for activity
            more.setOnClickListener(v -> {
                // The popup is anchored to the overflow button. The menu handler returns true for
                // any item, including ids it does not match, so every click counts as consumed.
                PopupMenu popUp = new PopupMenu(mContext, more); // Anchor popUp menu
                popUp.inflate(R.menu.menu_feed_item);

                // for menu listener
                popUp.setOnMenuItemClickListener(item1 -> {
                    int itemId = item1.getItemId();
                    if (itemId == R.id.block_user) {
                        listener.onItemClickBlockUser(item);
                    } else if (itemId == R.id.report) {
                        listener.onItemClickReport(item);
                    }
                    return true;
                });
                // now show popUp
                popUp.show();
            });
            // Only comments written by the signed-in user feed the preview row, while comments
            // from everyone are counted.
            lastComment(Global.getUserId(), String.valueOf(item.recordingId));

            // An empty profile URL falls back to the bundled circle avatar; fit() makes Picasso
            // wait until the ImageView has been measured.
            if (item.urlProfile.isEmpty())
                Picasso.get().load(R.mipmap.ic_profile_circle_blue).centerCrop().fit().into(profileImage);
            else
                Picasso.get().load(item.urlProfile).centerCrop().fit().into(profileImage);

            Picasso.get().load(item.urlPicSong).into(icon);

            // Booth and B2B builds show a star instead of the like status
            if(Global.isMydiosingBooth()||Global.isB2B()){
                ivLike.setImageResource(R.drawable.ic_baseline_star_outline);
            }else {
                // The like check is signed: the current time is formatted as a yyyyMMddHHmmss
                // string (the US locale keeps the digits ASCII) and hashed with the salt. The
                // session, time and hash then go to ModelLike.isLike.
                String sessionId = Global.sessionId;
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String hash = Helper.genSignature(timeStamp, Global.salt);

                ModelLike.isLike(String.valueOf(item.recordingId), sessionId, timeStamp, hash, (isLike, msg) -> {
                    // A null msg means success. The result is also stored in Global.isLike, so
                    // whichever row answers last overwrites it; likeStatus mirrors the state in
                    // this row as "1" or "0".
                    if (msg == null) {
                        Global.isLike = isLike;
                        // Objects.equals compares against the boxed 1, so a null result takes the
                        // blank-heart branch without throwing.
                        if (Objects.equals(Global.isLike, 1)) {
                            ivLike.setBackground(mContext.getResources().getDrawable(R.drawable.ic_heart_red));
                            likeStatus.setText("1");
                        } else {
                            ivLike.setBackground(mContext.getResources().getDrawable(R.drawable.ic_heart_blank));
                            likeStatus.setText("0");
                        }
                    } else {
                        Helper.snackBar(msg.toString());
                    }
                });
            }

            // Opens a chat with the item's owner, passing the receiver id, name and image along
            // with chatKey "default".
            messageButton.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, MessageActivity.class);
                intent.putExtra(mContext.getString(R.string.chat_receiver_id), item.nameId);
                intent.putExtra(mContext.getString(R.string.chat_receiver_name), item.name);
                intent.putExtra(mContext.getString(R.string.chat_receiver_image), item.urlProfile);
                intent.putExtra("chatKey","default");
                v.getContext().startActivity(intent);
            });

            // These handlers capture position as it was at bind time.
            playButton.setOnClickListener(v -> listener.onItemClickListen(item, position));
            singButton.setOnClickListener(v -> listener.onItemClickSing(position));
            ivLike.setOnClickListener(v -> listener.onItemClickLike(position));
            ivShare.setOnClickListener(v -> listener.onItemClickShare(position));
            // Opens the comment screen for this recording; FLAG_ACTIVITY_NEW_TASK lets the start
            // succeed when mContext is not an Activity.
            ivComment.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra(mContext.getString(R.string.chat_receiver_content_id), item.recordingId);
                intent.putExtra(mContext.getString(R.string.chat_receiver_content_name), item.title);
                intent.putExtra(mContext.getString(R.string.chat_receiver_user_id), item.nameId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            });

            //To go to the CommentActivity
            commentCount.setOnClickListener(v -> {
                // Same intent as the comment icon, so both entry points open the same screen.
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra(mContext.getString(R.string.chat_receiver_content_id), item.recordingId);
                intent.putExtra(mContext.getString(R.string.chat_receiver_content_name), item.title);
                intent.putExtra(mContext.getString(R.string.chat_receiver_user_id), item.nameId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            });

            // the send icon (right compound drawable) on click
            commentText.setOnTouchListener( (v, event) -> {
                // Acts only when the finger lifts.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables() is the right drawable, in the order left,
                    // top, right, bottom.
                    final int right_icon = 2;

                    // A tap counts as pressing the icon when its x lies within the icon's width
                    // from the field's right edge. For example, with an 800 px field and a 64 px
                    // icon, any x of 736 or more sends.
                    if(event.getX() >= commentText.getWidth() -  commentText.getCompoundDrawables()[right_icon].getBounds().width())
                    {
                        // Armed before sendComment so that its single-value read sends one
                        // notification.
                        notify = true;

                        // register the user if not already in RTDB
                        DatabaseReference reference = RealTimeDb.getRefUserId();
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("id", Global.getUserId());
                        hashMap.put("username", Global.name);
                        hashMap.put("imageUrl", String.valueOf(Global.uriProfil));
                        reference.child(Global.getUserId()).setValue(hashMap);

                        // Blank text only shows a hint toast; the field is still cleared and the
                        // keyboard hidden below.
                        if(!commentText.getText().toString().equals("")) {
                            sendComment(Global.getUserId(), String.valueOf(item.nameId),String.valueOf(item.recordingId), commentText.getText().toString(), String.valueOf(item.title));
                            Toast.makeText(mContext, "Comment sent", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "Please insert your comment", Toast.LENGTH_SHORT).show();
                        }
                        commentText.setText("");
                        commentText.clearFocus();
                        mInputMethodManager.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                    }
                }

                // Returning false lets the EditText handle the touch as well, so taps outside the
                // icon still move the cursor and take focus.
                return false;
            });

            layoutUsername.setOnClickListener(v -> listener.onItemClickUsername(item, position, profileImage));
        }

        //To send comments to specific user - content
        void sendComment(String sender, String receiver, String content, String message, String title_name) {
            // Comments live under the recording id. push() adds a child with a unique,
            // time-ordered key, so the new comment sorts after the older ones.
            DatabaseReference reference = RealTimeDb.getRefComments().child(content);

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("sender", sender);
            hashMap.put("receiver", receiver);
            hashMap.put("content", content);
            hashMap.put("comment", message);
            // Both deletion flags start false, which lastComment requires before it counts or
            // shows a comment.
            hashMap.put("deletedBySender", false);
            hashMap.put("deletedByReceiver", false);
            // Placeholder that the server replaces with its own time in milliseconds.
            hashMap.put("timestamp", ServerValue.TIMESTAMP);

            // No completion listener is attached; the value listener that lastComment set up for
            // this recording sees the new child and refreshes the preview and count.
            reference.push().setValue(hashMap);

            // The recording id is reused as the notification's message id.
            final String msg_id = content;
            final DatabaseReference database = RealTimeDb.getRefUserId().child(Global.getUserId());

            FirebaseAnalyticsUtil.logNewCommentRecording();
            // A single-value listener fires once with the current data.
            // Only a firing while notify is true sends a notification.
            database.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The notification goes to the recording's owner only while notify is set;
                    // clearing it afterwards keeps a later read from sending again.
                    if(notify){
                        sendNotification(msg_id, receiver, Global.name, title_name);
                    }
                    notify = false;
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        /**
         * Builds the same "<name> commented on your post <title>" text for both the data payload
         * and the display part, addressed to the receiver id. The other Data fields carry the
         * launcher icon, a fixed app title, the "N" flag and the product id.
         */
        private void sendNotification(String msg_id, String receiver, String username, String title_name){
            Utils.sendNotification(receiver, new Data(String.valueOf(msg_id),
                            R.mipmap.ic_launcher,   // notification icon
                            username + " commented on your post " + title_name,
                            "MYDIO Sing",
                            receiver,
                            "N", // megaphone flag
                            Global.getProductId()
                    ),
                    new Notification(
                            username + " commented on your post " + title_name,
                            "MYDIO Sing"
                    ));
        }

        private void lastComment(String senderId, String contentId)
        {
            // The "default" sentinel means no comment by senderId has been seen yet.
            theLastComment = "default";

            commentList = new ArrayList<>();

            // Detaches the listener left by this holder's previous binding first; without this
            // step, a recycled row would keep being rewritten by the old recording's comments.
            if (commentsRef != null) commentsRef.removeEventListener(commentsListener);
            DatabaseReference reference = RealTimeDb.getRefComments().child(contentId);
            commentsRef = reference;
            // addValueEventListener fires once with the current data and again on every change
            // under this recording, until it is removed.
            commentsListener = reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    commentList.clear();
                    // count includes every non-deleted comment from anyone. Only senderId's
                    // comments update the preview, and the last one in key order wins; with push
                    // keys, that is the newest.
                    int count = 0;

                    for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                        Comment comment = snapshot.getValue(Comment.class);

                        if(comment != null && !comment.isDeletedBySender() && !comment.isDeletedByReceiver()) {
                            count++;
                            if (comment.getContent().equals(contentId)) {
                                if (comment.getSender().equals(senderId)) {
                                    theLastComment = comment.getComment();
                                    theLastTime = comment.getTimestamp();
                                }
                            }
                        }
                    }
                    // Loads the viewer's own name and picture into the preview row, read once from
                    // their user node.
                    getUserInfo(profileLast, nameLast, senderId);

                    // With no own comment, the preview is hidden and only the input bar shows.
                    if("default".equals(theLastComment)){
                        commentAdd.setVisibility(View.GONE);
                        commentText.setVisibility(View.VISIBLE);
                    }
                    else {
                        commentAdd.setVisibility(View.VISIBLE);
                        commentText.setVisibility(View.VISIBLE);
                        commentLast.setText(theLastComment);
                        commentTime.setText(TimeAgo.getTimeAgo(theLastTime));
                    }
                    // For example, three non-deleted comments give "View all 3 comments", while
                    // zero hides the link.
                    if(count > 0) {
                        commentCount.setVisibility(View.VISIBLE);
                        commentCount.setText("View all " + count + " comments");
                    }
                    else commentCount.setVisibility(View.GONE);
                    // Reset so the next change event starts again from the sentinel.
                    theLastComment = "default";
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        // Get original commenter - information from RTDB
        void getUserInfo(ImageView imageView, TextView username, String userid) {

            // A single read of the user node. A missing node yields a null User and leaves both
            // views untouched.
            DatabaseReference reference = RealTimeDb.getRefUserId().child(userid);

            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    User user = dataSnapshot.getValue(User.class);
                    if (user == null) return;

                    // A null image URL shows the blank portrait drawable instead of going to
                    // Picasso.
                    if (user.getImageUrl() == null) {
                        imageView.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait);
                    } else {
                        Picasso.get()
                            .load(user.getImageUrl())
                            .centerCrop()
                            .fit()
                            .transform(new RoundedTransformation(10, 1))
                            .into(imageView);
                    }

                    username.setText(user.getUsername());
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

    }  // end MyViewHolder

}
