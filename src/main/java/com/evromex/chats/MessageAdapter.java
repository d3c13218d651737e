/*
 * Renders a chat conversation in a RecyclerView, where each Chat becomes either a date separator
 * row or a message row. getItemViewType picks the row's side (right for the current user's
 * messages, left otherwise) and its kind (text, image or animated GIF), and onCreateViewHolder
 * inflates and presets the matching layout. onBindViewHolder then fills each row: text is scanned
 * for its first URL to show a link preview, and image or GIF rows load a locally saved file or
 * else start a download through FileUtils. After a download succeeds, the local file name is
 * written back to the realtime database under the key held in the map that setData supplies, so
 * later binds can skip the download.
 */
package com.evromex.chats;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evromex.config.Global;
import com.evromex.database.firebase.RealTimeDb;
import com.evromex.library.RoundedTransformation;
import com.evromex.mydiosingapp.R;
import com.evromex.mydiosingapp.ScreenImageReview;
import com.evromex.richlinkpreview.RichLinkViewTwitter;
import com.evromex.richlinkpreview.ViewListener;
import com.evromex.utils.FileUtils;
import com.evromex.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import pl.droidsonroids.gif.GifImageView;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "MessageAdapter";

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; RecyclerView pools holders
     * per code, so each code must stay distinct and map to exactly one layout setup.
     */
    private static final int MSG_TYPE_SEPARATOR_DATE = 6;
    private static final int MSG_TYPE_LEFT_GIF = 4;
    private static final int MSG_TYPE_RIGHT_GIF = 5;
    private static final int MSG_TYPE_LEFT_IMAGE = 2;
    private static final int MSG_TYPE_RIGHT_IMAGE = 3;
    private static final int MSG_TYPE_LEFT = 0;
    private static final int MSG_TYPE_RIGHT = 1;


    /**
     * downloadImageFromUrl casts this to AppCompatActivity to check whether the activity is
     * finishing or destroyed, so the adapter expects to be built with an activity context.
     */
    private Context mContext;
    private List<Chat> mChat;
    /**
     * Links each Chat to its key in the realtime database. It stays empty until setData runs, and
     * while a chat is absent from it updateChatLocalFileName writes nothing.
     */
    private Map<Chat, String> mChatKeyMap = new HashMap<Chat, String>();

    /**
     * One image URL is used as the profile picture on every message row; null shows the
     * placeholder instead.
     */
    private String profileImageUrl;

    MessageAdapter(Context mContext, List<Chat> mChat, String profileImageUrl){
        this.mContext = mContext;
        this.mChat = mChat;
        this.profileImageUrl = profileImageUrl;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets one inflated layout: right layouts for the current user's messages,
        // left for the other side. Image and GIF types reuse those layouts but preset a
        // placeholder, hide the link preview and swap the bubble background. An unknown type falls
        // through to the plain right layout.
        if (viewType == MSG_TYPE_SEPARATOR_DATE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.chat_item_date_separator, parent, false);
            return new DateSeparatorViewHolder(view);
        } else if (viewType == MSG_TYPE_RIGHT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.chat_item_right, parent, false);
            return new ChatViewHolder(view);
        } else if (viewType == MSG_TYPE_LEFT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.chat_item_left, parent, false);
            return new ChatViewHolder(view);
        } else if (viewType == MSG_TYPE_RIGHT_IMAGE) {
            // Image rows show the sticker view; the GIF branches below show the gif view and hide
            // the sticker instead.
            View view = LayoutInflater.from(mContext).inflate(R.layout.chat_item_right, parent, false);
            ((ImageView) view.findViewById(R.id.sticker)).setImageResource(R.drawable.ic_image_black_48);
            view.findViewById(R.id.sticker).setVisibility(View.VISIBLE);
            view.findViewById(R.id.show_link).setVisibility(View.GONE);
            view.findViewById(R.id.linear_link).setBackgroundResource(R.drawable.chat_img_background_right);
            return new ChatViewHolder(view);
        } else if (viewType == MSG_TYPE_LEFT_IMAGE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.chat_item_left, parent, false);
            ((ImageView) view.findViewById(R.id.sticker)).setImageResource(R.drawable.ic_image_black_48);
            view.findViewById(R.id.sticker).setVisibility(View.VISIBLE);
            view.findViewById(R.id.show_link).setVisibility(View.GONE);
            view.findViewById(R.id.linear_link).setBackgroundResource(R.drawable.chat_img_background_left);
            return new ChatViewHolder(view);
        } else if (viewType == MSG_TYPE_RIGHT_GIF) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.chat_item_right, parent, false);
            ((ImageView) view.findViewById(R.id.gif)).setImageResource(R.drawable.ic_image_black_48);
            view.findViewById(R.id.gif).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sticker).setVisibility(View.GONE);
            view.findViewById(R.id.show_link).setVisibility(View.GONE);
            view.findViewById(R.id.linear_link).setBackgroundResource(R.drawable.chat_img_background_right);
            return new ChatViewHolder(view);
        } else if (viewType == MSG_TYPE_LEFT_GIF) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.chat_item_left, parent, false);
            ((ImageView) view.findViewById(R.id.gif)).setImageResource(R.drawable.ic_image_black_48);
            view.findViewById(R.id.gif).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sticker).setVisibility(View.GONE);
            view.findViewById(R.id.show_link).setVisibility(View.GONE);
            view.findViewById(R.id.linear_link).setBackgroundResource(R.drawable.chat_img_background_left);
            return new ChatViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.chat_item_right, parent, false);
            return new ChatViewHolder(view);
        }
    }

    /**
     * Reads the value as epoch milliseconds and keeps only the 24-hour time in the default time
     * zone, so a message sent at 14:05 shows "14:05"; the day is left to the separator rows.
     */
    private String getDate(long timestamp) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(timestamp);
    }

    /**
     * Only writes when the name differs from the one already on the chat, with null counting as
     * different. The sender flag picks which field changes: senderLocalFileName when the current
     * user sent the message, receiverLocalFileName otherwise.
     */
    private void updateChatLocalFileName(Chat chat, String localFileName, boolean sender) {

        // Check if they are different
        if ((sender && (chat.getSenderLocalFileName() == null || !chat.getSenderLocalFileName().equals(localFileName))) ||
                (!sender && (chat.getReceiverLocalFileName() == null || !chat.getReceiverLocalFileName().equals(localFileName)))) {

            // Without a stored key there is no database path to update, so the new name is not
            // saved.
            if (mChatKeyMap.containsKey(chat)) {
                String ref = mChatKeyMap.get(chat);

                HashMap<String, Object> result = new HashMap<>();
                if (sender) {
                    result.put("senderLocalFileName", localFileName);
                } else {
                    result.put("receiverLocalFileName", localFileName);
                }

                // The chat node comes from the pair of participant ids, and a null key aborts.
                // updateChildren changes only the one field named in the map and leaves the
                // message's other fields as they are.
                String chatKey = RealTimeDb.getChatKey(chat.getSender(), chat.getReceiver());
                if (chatKey == null) return;
                RealTimeDb.getRefChats().child(chatKey).child(ref).updateChildren(result);
            }
        }
    }

    /**
     * Does nothing when there is no context or the activity is finishing or destroyed; Glide.with
     * throws for a destroyed activity.
     */
    private void downloadImageFromUrl(Chat chat, String filename, boolean sender, ChatViewHolder holder) {
        if (this.mContext != null) {
            if(!((AppCompatActivity)mContext).isFinishing() && !((AppCompatActivity)mContext).isDestroyed()) {
                // Clear what a previous row left on this holder while the download is pending.
                if (chat.getType().equals("animated_gif")) {
                    // Cancels any load still pending into this recycled view, so a late result for
                    // the row it showed before cannot replace the placeholder. cancelRequest does
                    // the same for Picasso on the sticker view.
                    Glide.with(mContext).clear(holder.gif);
                    holder.gif.setImageResource(R.drawable.ic_image_black_48);
                    holder.gif.setOnClickListener(null);
                } else {
                    Picasso.get().cancelRequest(holder.sticker);
                    holder.sticker.setImageResource(R.drawable.ic_image_black_48);
                    holder.sticker.setOnClickListener(null);
                }
                // filename is null when no local copy has been recorded for this side. On success
                // the callback receives the name the file was saved under.
                FileUtils.downloadImageFromUrl(mContext, filename, chat.getType(), chat.getStorageRefKey(), sender, new FileUtils.DownloadListener() {

                    @Override
                    public void onDownloadImageSuccessful(String filename) {
                        File imageFile = FileUtils.getImageFile(mContext, sender, filename);
                        // The download can finish after the holder has been recycled for another
                        // message, so the image is drawn only while the holder still shows this
                        // exact chat. The name is saved whether or not the image is drawn.
                        if (imageFile != null && isBoundTo(holder, chat)) {
                            try {
                                Picasso.get().load(imageFile)
                                        .resize(800, 800)
                                        .centerInside()
                                        .into(holder.sticker);

                                // Tapping opens the full-screen viewer on the local file; the
                                // false flag marks a still image, and the GIF callback passes
                                // true.
                                holder.sticker.setOnClickListener(view -> ScreenImageReview.startActivity(mContext, imageFile.getAbsolutePath(), false));
                            } catch (Exception e) {
                            }
                        }

                        // Save the local file name so that we don't have to download it again
                        updateChatLocalFileName(chat, filename, sender);
                    }

                    // Same flow as the still-image callback, but loads through Glide into the gif
                    // view so the animation plays.
                    @Override
                    public void onDownloadGifSuccessful(String filename) {
                        File imageFile = FileUtils.getImageFile(mContext, sender, filename);
                        if (imageFile != null && isBoundTo(holder, chat)) {
                            try {
                                Glide.with(mContext).load(imageFile)
                                        .placeholder(R.drawable.ic_image_black_48)
                                        .override(800, 800)
                                        .fitCenter()
                                        .into(holder.gif);

                                holder.gif.setOnClickListener(view -> ScreenImageReview.startActivity(mContext, imageFile.getAbsolutePath(), true));
                            } catch (Exception e) {
                            }
                        }

                        // Save the local file name so that we don't have to download it again
                        updateChatLocalFileName(chat, filename, sender);
                    }

                    // A failed download leaves the placeholder and the empty click listener set
                    // above.
                    @Override
                    public void onDownloadImageFailed(Exception e) {
                    }
                });
            }
        }
    }

    /**
     * Compares by reference, so a chat replaced by a new but equal object counts as unbound. For
     * example, a holder now bound at position 7 to a different Chat returns false, and so does one
     * at NO_POSITION, such as after its item is removed.
     */
    private boolean isBoundTo(ChatViewHolder holder, Chat chat) {
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && position < mChat.size() && mChat.get(position) == chat;
    }

    /**
     * Reads from the sent-images album when sender is true and from the received-images album
     * otherwise, returning whatever FileUtils gives back.
     */
    private Bitmap getBitmap(boolean sender, String filename) {
        Bitmap bitmap = null;
        if (sender) {
            bitmap = FileUtils.getSentImageBitmapFromPrivateAlbum(mContext, filename);
        } else {
            bitmap = FileUtils.getReceivedImageBitmapFromPrivateAlbum(mContext, filename);
        }

        return bitmap;
    }

    /**
     * The holder's class matches the type that getItemViewType reported for this position, which
     * makes the casts below hold.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Chat chat = mChat.get(position);

        if (chat instanceof ChatDateSeparator) {
            DateSeparatorViewHolder viewHolder = (DateSeparatorViewHolder) holder;

            viewHolder.dateSeparator.setText(((ChatDateSeparator) chat).getDate());
        } else {
            String strMessage = chat.getMessage();
            Long timestamp = chat.getTimestamp();

            ChatViewHolder viewHolder = (ChatViewHolder) holder;

            String formattedDate = getDate(timestamp);
            viewHolder.timestamp.setText(formattedDate);

            String link = null;
            // Text rows split the message on whitespace and take the first word that
            // Patterns.WEB_URL matches in full as the link. For example, "look at example.org
            // today" yields "example.org".
            if (!chat.getType().equals("image") && !chat.getType().equals("animated_gif")) {

                final String[] split = strMessage.split("\\s+");

                for (String word : split) {
                    Matcher matcher = Patterns.WEB_URL.matcher(word);
                    if (matcher.matches()) {
                        link = word;
                        break;
                    }
                }

                // Every view is set explicitly on both branches because holders are recycled and
                // may still show a previous row's link or message.
                if (link == null) {
                    viewHolder.showLink.setVisibility(View.GONE);
                    viewHolder.showLinkText.setVisibility(View.GONE);
                    viewHolder.showMessage.setVisibility(View.VISIBLE);
                    viewHolder.showMessage.setText(strMessage);
                    viewHolder.linearLink.setVisibility(View.GONE);

                    // Strip all underline in text
                    Spannable spanText = (Spannable) viewHolder.showMessage.getText();
                    Utils.stripUnderlines(spanText);
                } else {
                    // Any exception while setting up the preview falls back to showing the message
                    // as plain text.
                    try {
                        viewHolder.linearLink.setVisibility(View.VISIBLE);
                        viewHolder.showLink.setVisibility(View.VISIBLE);
                        // This holder is passed as the preview's listener, so its onSuccess can
                        // hide the preview when it reports failure.
                        viewHolder.showLink.setLink(link, viewHolder);
                        viewHolder.showLinkText.setVisibility(View.VISIBLE);
                        viewHolder.showLinkText.setText(chat.getMessage());
                        viewHolder.showMessage.setVisibility(View.GONE);

                        // Strip all underline in text
                        Spannable spanText = (Spannable) viewHolder.showLinkText.getText();
                        Utils.stripUnderlines(spanText);
                    } catch (Exception e) {
                        viewHolder.linearLink.setVisibility(View.GONE);
                        viewHolder.showMessage.setVisibility(View.VISIBLE);
                        viewHolder.showMessage.setText(chat.getMessage());
                    }
                }
            } else {
                // Media rows hide both text views and leave only the sticker or gif view visible.
                viewHolder.showMessage.setVisibility(View.GONE);
                viewHolder.showLinkText.setVisibility(View.GONE);

                if (chat.getImageUrl() != null && !chat.getImageUrl().isEmpty()) {
                    String senderLocalFileName = chat.getSenderLocalFileName();
                    String receiverLocalFileName = chat.getReceiverLocalFileName();

                    // true when the current user sent the message; this decides which local file
                    // name field is used and which album the file lives in.
                    boolean sender = chat.getSender().equals(Global.getUserId());

                    String filename = null;
                    // Uses the local file name recorded for the current user's side. If none is
                    // set, it downloads with no file name, and filename stays null so the
                    // local-load step below is skipped.
                    if (chat.getSender().equals(Global.getUserId()) &&
                            senderLocalFileName != null &&
                            !senderLocalFileName.isEmpty()) {
                        filename = senderLocalFileName;
                    } else if (chat.getReceiver().equals(Global.getUserId()) &&
                            receiverLocalFileName != null &&
                            !receiverLocalFileName.isEmpty()) {
                        filename = receiverLocalFileName;
                    } else {
                        downloadImageFromUrl(chat, null, sender, viewHolder);
                    }

                    // A recorded name whose file can no longer be found (getImageFile returns
                    // null) triggers a fresh download under that same name.
                    if (filename != null) {
                        File imageFile;
                        imageFile = FileUtils.getImageFile(mContext, sender, filename);
                        if (imageFile != null) {

                            // Still images load through Picasso into the sticker view; every other
                            // media type here is an animated GIF, loaded through Glide into the
                            // gif view.
                            if (chat.getType().equals("image")) {
                                Picasso.get().load(imageFile)
                                        .resize(800, 800)
                                        .centerInside()
                                        .into(viewHolder.sticker);

                                viewHolder.sticker.setOnClickListener(view -> ScreenImageReview.startActivity(mContext, imageFile.getAbsolutePath(), false));
                            } else {
                                Glide.with(mContext).load(imageFile)
                                        .placeholder(R.drawable.ic_image_black_48)
                                        .override(800, 800)
                                        .fitCenter()
                                        .into(viewHolder.gif);

                                viewHolder.gif.setOnClickListener(view -> ScreenImageReview.startActivity(mContext, imageFile.getAbsolutePath(), true));
                            }
                        } else {
                            downloadImageFromUrl(chat, filename, sender, viewHolder);
                        }
                    }

                } else {
                    // Without an image URL only the sticker view is reset; nothing is loaded.
                    viewHolder.sticker.setImageResource(R.drawable.ic_image_black_48);
                }
            }

            // A failure to start the Picasso load falls back to the placeholder.
            if (profileImageUrl == null) {
                viewHolder.profileImage.setImageResource(R.drawable.ic_image_black_48);
            } else {
                try {
                    Picasso.get().load(profileImageUrl)
                            .centerCrop()
                            .fit()
                            .transform(new RoundedTransformation(10, 1))
                            .into(viewHolder.profileImage);
                } catch (Exception e) {
                    viewHolder.profileImage.setImageResource(R.drawable.ic_image_black_48);
                }
            }

            // Delivery status shows only on the final row. With 12 items, position 11 shows "seen"
            // with a blue icon if the chat is marked seen, or "delivered" with a grey icon
            // otherwise.
            if (position == mChat.size() - 1) {
                viewHolder.seen.setVisibility(View.VISIBLE);
                if (chat.getIsSeen()) {
                    viewHolder.seen.setText(mContext.getString(R.string.chat_seen));
                    viewHolder.seenIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.blue));
                } else {
                    viewHolder.seen.setText(mContext.getString(R.string.chat_delivered));
                    viewHolder.seenIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
                }
            } else {
                viewHolder.seen.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mChat.size();
    }

    /**
     * Replaces the list and the key map together and rebinds every row. Downloads still running
     * for Chat objects from the old list no longer draw into holders, because isBoundTo compares
     * references.
     */
    public void setData(List<Chat> chat, Map<Chat, String> chatKeyMap) {
        mChat = chat;
        mChatKeyMap = chatKeyMap;
        notifyDataSetChanged();
    }

    /**
     * Date separators get their own type. Other rows take their side from whether the sender id
     * equals the current user's id and their kind from the type string, with any type other than
     * "image" or "animated_gif" treated as text.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        Chat object = mChat.get(position);
        if (object instanceof ChatDateSeparator) {
            viewType = MSG_TYPE_SEPARATOR_DATE;
        } else {
            if (object.getSender().equals(Global.getUserId())) {
                if (object.getType().equals("image")) {
                    viewType = MSG_TYPE_RIGHT_IMAGE;
                } else if (object.getType().equals("animated_gif")){
                    viewType = MSG_TYPE_RIGHT_GIF;
                } else {
                    viewType = MSG_TYPE_RIGHT;
                }
            } else {
                if (object.getType().equals("image")) {
                    viewType = MSG_TYPE_LEFT_IMAGE;
                } else if (object.getType().equals("animated_gif")){
                    viewType = MSG_TYPE_LEFT_GIF;
                } else {
                    viewType = MSG_TYPE_LEFT;
                }
            }
        }

        return viewType;
    }

    /**
     * Holds the views of every message variant, so one holder class serves the text, image and GIF
     * layouts. As the link preview's ViewListener it receives the preview's outcome for its own
     * row.
     */
    protected class ChatViewHolder extends RecyclerView.ViewHolder implements ViewListener {
        private TextView showMessage;
        private ImageView sticker;
        private GifImageView gif;
        private RichLinkViewTwitter showLink;
        private TextView showLinkText;
        private ImageView profileImage;
        private TextView seen;
        private ImageView seenIcon;
        private TextView timestamp;
        private LinearLayout linearLink;

        @Override
        public void onSuccess(boolean status) {
            // When the preview fails, both the preview and the plain message are hidden, and only
            // the link text view remains visible.
            if (!status) {
                showLink.setVisibility(View.GONE);
                showMessage.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(Exception e) {
        }

        /**
         * Both chat_item layouts are inflated into this holder, and onCreateViewHolder already
         * relies on them containing the sticker, gif, show_link and linear_link views.
         */
        public ChatViewHolder(View itemView) {
            super(itemView);
            showMessage = itemView.findViewById(R.id.show_message);
            sticker = itemView.findViewById(R.id.sticker);
            gif = itemView.findViewById(R.id.gif);
            showLink = itemView.findViewById(R.id.show_link);
            showLink.getResources().getColor(R.color.white50);
            showLinkText = itemView.findViewById(R.id.show_link_text);
            profileImage = itemView.findViewById(R.id.user_image);
            seen = itemView.findViewById(R.id.txt_seen);
            seenIcon = itemView.findViewById(R.id.seenIcon);
            timestamp = itemView.findViewById(R.id.timestamp);
            linearLink = itemView.findViewById(R.id.linear_link);
        }
    }

    /**
     * Holds only the separator's date text; its ViewListener callbacks do nothing.
     */
    protected class DateSeparatorViewHolder extends RecyclerView.ViewHolder implements ViewListener {
        private TextView dateSeparator;

        @Override
        public void onSuccess(boolean status) {

        }

        @Override
        public void onError(Exception e) {

        }

        public DateSeparatorViewHolder(View itemView) {
            super(itemView);
            dateSeparator = itemView.findViewById(R.id.date_separator);
        }
    }
}
