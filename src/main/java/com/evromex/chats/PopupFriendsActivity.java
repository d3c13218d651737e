/*
 * Shows a small popup with a friend's picture and name taken from the launching intent. The close
 * button dismisses it, and the message button opens MessageActivity for that friend with the chat
 * key "default" before finishing the popup.
 */
package com.evromex.chats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

public class PopupFriendsActivity extends Activity{

    private static final String TAG = "PopupFriendsActivity";
    ImageView profileImage;
    TextView profileName;
    Button chat;
    LinearLayout gallery;
    Button close;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_friends);
        // Sizes the window to its content, so the screen appears as a popup rather than full
        // screen.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        profileImage = findViewById(R.id.pop_up_image);
        profileName = findViewById(R.id.pop_up_name);
        chat = findViewById(R.id.message_button);
        gallery = findViewById(R.id.pop_up_gallery);
        close = findViewById(R.id.close_button);

        final Bundle extra = getIntent().getExtras();
        String profile = extra.getString("profile");
        String realname = extra.getString("username");

        // Without a profile URL the blank portrait from the Facebook SDK resources is shown.
        if (profile != null)
            Picasso.get()
                    .load(profile)
                    .centerCrop()
                    .fit()
                    .into(profileImage);
        else
            profileImage.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait);

        profileName.setText(realname);

        close.setOnClickListener(v -> finish());

        chat.setOnClickListener(v -> {
            Intent i = new Intent(this, MessageActivity.class);
            i.putExtra("chatKey", "default");
            // The friend's id is read as an int; Bundle.getInt gives 0 when the extra is missing.
            i.putExtra(getString(R.string.chat_receiver_id), extra.getInt("userid"));
            i.putExtra(getString(R.string.chat_receiver_name), extra.getString("username"));
            i.putExtra(getString(R.string.chat_receiver_image), extra.getString("profile"));
            startActivity(i);
            // Finishing here means going back from the chat skips the popup.
            finish();
        });
    }
}
