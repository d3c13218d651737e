/*
 * Shows and posts comments for one piece of content stored in the Firebase Realtime Database.
 * onCreate reads the content id, receiver id and content name from the launching intent.
 * showComment then attaches a live listener to that content's comment node, and on every change it
 * rebuilds the visible list and a position-to-key map for CommentAdapter. Sending first writes the
 * current user's profile record. Then sendComment pushes the comment with a server timestamp and,
 * guarded by the notify flag, sends a push notification to the receiver. The live listener is
 * detached in onDestroy.
 */
package com.evromex.comments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.evromex.chats.ImageEditText;
import com.evromex.chats.Notifications.Data;
import com.evromex.chats.Notifications.Notification;
import com.evromex.chats.Notifications.Utils;
import com.evromex.config.Global;
import com.evromex.database.firebase.RealTimeDb;
import com.evromex.mydiosingapp.R;
import com.evromex.util.FirebaseAnalyticsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentActivity extends AppCompatActivity {

    private static final String TAG = "CommentActivity";

    private RecyclerView recyclerView;
    private CommentAdapter commentAdapter;
    /**
     * One list instance for the activity's life: showComment clears and refills it on each update,
     * and each rebuilt adapter is handed this same list.
     */
    private List<Comment> mComment;

    private ImageEditText textSend;
    private String nameContent;
    private String receiverId;
    private String contentId;

    private ImageButton btnSend;
    private ImageButton btnSendOff;

    /**
     * Kept as fields so onDestroy can detach the live comment listener; the locals also named
     * reference in the send path are separate references and are never detached.
     */
    private DatabaseReference reference;
    private ValueEventListener eventListener;

    /**
     * Set on each send click and read by the one-shot callback in sendComment, which clears it
     * after checking, so a callback that runs after the flag was cleared sends nothing.
     */
    private boolean notify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        Toolbar toolbar =findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.mydio_comment));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_left_back));
        toolbar.setNavigationOnClickListener(view->finish());

        recyclerView = findViewById(R.id.comment_recycler);
        textSend = findViewById(R.id.text_send);
        btnSend = findViewById(R.id.btn_send);
        btnSendOff = findViewById(R.id.btn_send_off);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for an absent key, so a missing id becomes the path segment "0";
        // both ids are turned into strings because they serve as database child names and stored
        // values.
        int contentId = bundle.getInt(getString(R.string.chat_receiver_content_id));
        int receiverId = bundle.getInt(getString(R.string.chat_receiver_user_id));
        nameContent = bundle.getString(getString(R.string.chat_receiver_content_name));
        this.receiverId = String.valueOf(receiverId);
        this.contentId = String.valueOf(contentId);

        // Must come after the ids are stored, because showComment reads this.contentId to locate
        // the comment node.
        showComment();

        textSend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the disabled send button while the field is empty and the active one
                // otherwise; this runs on every edit, including the clear after sending.
                if(s.toString().equals("")){
                    btnSendOff.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.GONE);
                }else{
                    btnSendOff.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnSend.setOnClickListener(view -> {

            notify = true;

            String msg = textSend.getText().toString();
            // Rewrites the sender's user record before the comment is stored, so the adapter's
            // name and picture lookup for this sender finds a record.
            DatabaseReference reference = RealTimeDb.getRefUserId()
                    .child(Global.getUserId());

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", Global.getUserId());
            hashMap.put("username", Global.name);
            hashMap.put("imageUrl", String.valueOf(Global.uriProfil));

            if (msg.equals("")){
                Toast.makeText(this, "Please insert your comment", Toast.LENGTH_SHORT).show();
            } else {
                // sendComment runs once the profile write completes, whether or not it succeeded,
                // since the listener never inspects the task result.
                reference.setValue(hashMap).addOnCompleteListener(task -> {
                    sendComment(Global.getUserId(), this.receiverId, this.contentId, msg);
                });
            }
            // Cleared right away; msg was already captured, so the pending write still stores the
            // typed text.
            textSend.setText("");
        });
    }

    public void sendComment(String sender, String receiver, String content, String comment){
        // The path uses the contentId field; the content parameter only ends up as a stored value
        // in the record.
        DatabaseReference reference = RealTimeDb.getRefComments().child(contentId);

        HashMap<String, Object> hashmap = new HashMap<>();
        hashmap.put("sender", sender);
        hashmap.put("receiver", receiver);
        hashmap.put("content", content);
        hashmap.put("comment", comment);
        hashmap.put("deletedBySender", false);
        hashmap.put("deletedByReceiver", false);
        // Replaced by the server's clock when the write is applied, so the stored time doesn't
        // depend on the device clock; the adapter reads it back as milliseconds.
        hashmap.put("timestamp", ServerValue.TIMESTAMP);

        // push() creates a new unique key that sorts by creation time, so comments read back in
        // send order.
        reference.push().setValue(hashmap);

        DatabaseReference reference2 = RealTimeDb.getRefUserId()
                .child(Global.getUserId());

        HashMap<String, String> hashMap2 = new HashMap<>();
        hashMap2.put("id", Global.getUserId());
        hashMap2.put("username", Global.name);
        hashMap2.put("imageUrl", String.valueOf(Global.uriProfil));

        reference2.setValue(hashMap2);

        DatabaseReference reference3;
        reference3 = RealTimeDb.getRefUserId()
                .child(Global.getUserId());

        FirebaseAnalyticsUtil.logNewCommentRecording();

        // A single-value listener fires once right away with the current data, so the notification
        // goes out soon after the send.
        reference3.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Check and clear happen together, so this one-shot callback sends at most one
                // notification for the click; receiver is the id taken from the intent extras.
                if(notify){
                    sendNotification(receiver,Global.name,nameContent);
                }
                notify = false;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    private void sendNotification(String receiver, String username, String content) {
        // Both payloads carry the text "<username> commented on your post <content name>", for
        // example user X on post Y gives "X commented on your post Y". The title is the app_name
        // string.
        Data data = new Data(contentId, R.mipmap.ic_launcher, username + " "
                + "commented on your post " + content, getString(com.bytedance.R.string.app_name), receiver,"N", Global.getProductId());

        Notification notification = new Notification(username + " "
                + "commented on your post " + content, getString(com.bytedance.R.string.app_name));

        Utils.sendNotification(receiver, data, notification);
    }

    public void showComment(){
        mComment = new ArrayList<>();
        // Maps the adapter position of each visible comment to its database key
        Map<Integer, String> map = new HashMap<Integer, String>();

        reference = RealTimeDb.getRefComments().child(contentId);

        eventListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                mComment.clear();
                // i counts only kept comments, so it equals each comment's adapter position.
                int i = 0;
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    Comment comment = dataSnapshot.getValue(Comment.class);
                    if(comment != null
                            && !comment.isDeletedBySender()
                            && !comment.isDeletedByReceiver()) {
                        mComment.add(comment);
                        // Keys 0 to n-1 are overwritten on each update without clearing the map;
                        // the adapter only looks up positions below the list size, so leftover
                        // higher keys aren't read. Example: children k1 (deleted by sender), k2,
                        // k3 give the list [k2's comment, k3's comment] and the map {0: k2, 1:
                        // k3}.
                        map.put(i, dataSnapshot.getKey());
                        i++;
                    }
                }

                // A fresh adapter is set on every change, so it always gets the current positions
                // and key map.
                commentAdapter = new CommentAdapter(CommentActivity.this, mComment, contentId, map);
                recyclerView.setAdapter(commentAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the listener would keep firing and rebuilding adapters for a finished
        // activity.
        reference.removeEventListener(eventListener);
    }
}
