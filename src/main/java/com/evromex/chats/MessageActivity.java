/*
 * Runs a one-to-one chat screen on Firebase Realtime Database between the current user
 * (Global.getUserId()) and one receiver named in the intent extras. On create, it shows the
 * receiver's name and picture, either from the extras or from a one-time load of the receiver's
 * user node. It then attaches two persistent listeners to the pair's chat reference, held in
 * mDbRef: one rebuilds the message list with day separators, and one marks received messages as
 * seen. Typed text, keyboard images and GIFs, gallery picks and camera shots all end in
 * sendMessage(String, String), which writes both profiles and then calls the four-argument
 * sendMessage. That method pushes the chat record, uploads image files, creates missing chat-list
 * entries on both sides and sends one notification, gated by the shared notify flag.
 */
package com.evromex.chats;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.UploadTask;
import com.evromex.chats.Notifications.Data;
import com.evromex.chats.Notifications.Notification;
import com.evromex.chats.Notifications.Utils;
import com.evromex.config.Global;
import com.evromex.database.firebase.RealTimeDb;
import com.evromex.library.HelperPermission;
import com.evromex.library.RoundedTransformation;
import com.evromex.mydiosingapp.ActivityAttachRecording;
import com.evromex.mydiosingapp.R;
import com.evromex.util.FirebaseAnalyticsUtil;
import com.evromex.utils.ExifUtil;
import com.evromex.utils.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * ImageEditText calls sendImage and sendGif through the SendImageListener interface when the user
 * inserts an image or GIF from the keyboard.
 */
public class MessageActivity extends AppCompatActivity implements ImageEditText.SendImageListener {

	private static final String TAG = MessageActivity.class.getSimpleName();

	private TextView username;
	private ImageView profile;
	private ImageButton btnSend, btnSendOff;
	private ImageEditText txtSend;
	private RecyclerView recyclerView;

	private MessageAdapter messageAdapter;
	private List<Chat> mChat = new ArrayList<>();
	/**
	 * Maps each displayed Chat to its database key so the adapter can address records; date
	 * separators never get an entry, and the map is rebuilt together with mChat on every data
	 * change.
	 */
	private Map<Chat, String> mChatKeyMap = new HashMap<>();

	/**
	 * Set by fetchMessages and again by seenMessage with the same user pair, so both listeners sit
	 * on one reference; the lifecycle methods use it to detach them.
	 */
	private DatabaseReference mDbRef;
	private ValueEventListener seenListener;
	private ValueEventListener messagesListener;
	private Bundle bundle;

	private String receiverName;
	private String receiverId;
	private String receiverImage;

	/**
	 * Filled only when the intent carried no receiver name, from the loaded User; sendMessage uses
	 * them in place of receiverName and receiverImage.
	 */
	private String nameLink, pictureLink;

	/**
	 * Set to true by each text or image send and cleared by the notification listener, so each
	 * send produces at most one notification.
	 */
	private boolean notify = false;

	/**
	 * Static, so the path stored before the camera launches is still here if this activity is
	 * recreated in the same process; onActivityResult falls back to it when the result carries no
	 * output URI.
	 */
	private static String currentCameraImagePath;
	private static final int REQUEST_GALLERY_IMAGE = 2;
	private static final int REQUEST_IMAGE_CAPTURE = 3;

	private static final int REQUEST_CAMERA_AND_STORAGE = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_left_back));
		toolbar.setNavigationOnClickListener(v -> {
			// This click runs only after onCreate has assigned bundle. A screen opened with a
			// chatKey extra just closes; otherwise it opens the chat list first and then closes.
			if (bundle.getString("chatKey") != null) {
				finish();
			} else {
				startActivity(new Intent(MessageActivity.this, ChatActivity.class));
				finish();
			}
		});


		profile = findViewById(R.id.msg_image);
		username = findViewById(R.id.msg_username);

		btnSend = findViewById(R.id.btn_send);
		ImageEditText eMsg = txtSend = findViewById(R.id.text_send);
		eMsg.setListener(this);
		btnSendOff = findViewById(R.id.btn_send_off);
		ImageButton btnAttach = findViewById(R.id.attach);

		recyclerView = findViewById(R.id.message_recycler);
		recyclerView.setHasFixedSize(true);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
		// Stacking from the end keeps the newest messages at the bottom of the screen, as in a
		// chat.
		linearLayoutManager.setStackFromEnd(true);
		recyclerView.setLayoutManager(linearLayoutManager);

		bundle = getIntent().getExtras();

		receiverImage = bundle.getString(getString(R.string.chat_receiver_image));
		receiverName = bundle.getString(getString(R.string.chat_receiver_name));
		// The id arrives as an int extra and is kept as a String key; when the extra is absent,
		// getInt gives 0, so the key becomes "0".
		receiverId = String.valueOf(bundle.getInt(getString(R.string.chat_receiver_id)));

		DatabaseReference refUser = RealTimeDb.getRefUserId().child(receiverId);

		messageAdapter = new MessageAdapter(MessageActivity.this, mChat, receiverImage);
		recyclerView.setAdapter(messageAdapter);

		// No name in the extras means the header and the profile fields sent with messages come
		// from a single read of the receiver's user node.
		if (receiverName == null) {
			refUser.addListenerForSingleValueEvent(new ValueEventListener() {

				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					User user = dataSnapshot.getValue(User.class);
					if (user == null) {
						return;
					}
					nameLink = user.getUsername();
					pictureLink = user.getImageUrl();

					if (pictureLink != null) {
						Picasso.get().load(pictureLink).centerCrop().fit().transform(new RoundedTransformation(10, 1)).into(profile);
					} else {
						profile.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait);
					}
					username.setText(nameLink);
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {

				}
			});
		} else {
			if (receiverImage != null) {
				// If Picasso throws while setting up the load, the blank portrait is shown
				// instead.
				try {
					Picasso.get().load(receiverImage).centerCrop().fit().transform(new RoundedTransformation(10, 1)).into(profile);
				} catch (Exception e) {
					profile.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait);
				}
			} else {
				profile.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait);
			}
			username.setText(receiverName);
		}

		fetchMessages(Global.getUserId(), receiverId, receiverImage);

		txtSend.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// An empty field shows the inactive send button and hides the active one, so a
				// click cannot send an empty text.
				if (cs.toString().equals("")) {
					btnSend.setVisibility(View.GONE);
					btnSendOff.setVisibility(View.VISIBLE);
				} else {
					btnSend.setVisibility(View.VISIBLE);
					btnSendOff.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Text
		btnSend.setOnClickListener(v -> {
			// The field is cleared before sending; an empty string reaching sendMessage only
			// produces a toast.
			String msg = txtSend.getText().toString();
			txtSend.setText("");
			sendMessage(msg, "text");
		});

		// Attachment
		btnAttach.setOnClickListener(v -> {
			View attachmentView = View.inflate(MessageActivity.this, R.layout.dialog_attach, null);
			final AlertDialog dialog = new AlertDialog.Builder(MessageActivity.this).setView(attachmentView).create();
			// The option views only exist after the dialog has been shown, so their click
			// listeners are bound in the show listener.
			dialog.setOnShowListener(dialog1 -> {
				dialog.findViewById(R.id.recording).setOnClickListener(view -> {
					dialog.dismiss();
					showDialogAttachMyRecording();
				});
				dialog.findViewById(R.id.gallery).setOnClickListener(view -> {
					dialog.dismiss();
					showDialogAttachPhoto();
				});
				dialog.findViewById(R.id.camera).setOnClickListener(view -> {
					dialog.dismiss();
					// When this returns false, the camera is opened later by
					// onRequestPermissionsResult, which handles the same request code.
					if (validateCameraAndStoragePermission()) {
						showDialogAttachCamera();
					}
				});
			});
			dialog.setCancelable(true);
			dialog.show();
		});

		// Preset for share URL
		String shareURL = bundle.getString(getString(R.string.chat_share_url));
		// Prefilling the field fires the text watcher, so the active send button shows at once.
		if (shareURL != null) {
			txtSend.setText(shareURL);
		}
	}

	private void hideKeyboard(View v) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}

	/**
	 * Used by the keyboard image and GIF paths, which need the soft keyboard closed before the
	 * send.
	 */
	private void sendMessage(View v, String msg, String chatType) {
		hideKeyboard(v);
		sendMessage(msg, chatType);
	}

	/**
	 * On every call, overwrites the sender's and the receiver's user nodes with id, username and
	 * imageUrl, then hands non-empty messages to the four-argument overload.
	 */
	private void sendMessage(String msg, String chatType) {
		notify = true;
		DatabaseReference refReceiver = RealTimeDb.getRefUserId().child(receiverId);

		DatabaseReference refChatList = RealTimeDb.getRefUserId().child(Global.getUserId());
		HashMap<String, Object> userReceiverMap = new HashMap<>();

		// If the profile load has not finished yet, nameLink and pictureLink are still null, and
		// nulls are what gets written.
		if (receiverName != null) {
			userReceiverMap.put("id", receiverId);
			userReceiverMap.put("username", receiverName);
			userReceiverMap.put("imageUrl", receiverImage);
		} else {
			userReceiverMap.put("id", receiverId);
			userReceiverMap.put("username", nameLink);
			userReceiverMap.put("imageUrl", pictureLink);
		}

		HashMap<String, String> userSenderMap = new HashMap<>();
		userSenderMap.put("id", Global.getUserId());
		userSenderMap.put("username", Global.name);
		// String.valueOf turns a null profile URI into the text "null", not a missing value.
		userSenderMap.put("imageUrl", String.valueOf(Global.uriProfil));

		refChatList.setValue(userSenderMap);

		// The sender profile has already been written by this point, even when the message is
		// empty.
		if (!msg.equals("")) {
			// The chat record is written only once the receiver profile write completes. It runs
			// whether that write succeeded or failed. Without a loaded profile it is written at once.
			if (receiverName == null && nameLink == null) {
				sendMessage(Global.getUserId(), receiverId, msg, chatType);
			} else {
				refReceiver.setValue(userReceiverMap).addOnCompleteListener(task -> sendMessage(Global.getUserId(), receiverId, msg, chatType));
			}
		} else {
			if (!MessageActivity.this.isFinishing()) {
				Toast.makeText(MessageActivity.this, "You can't send empty message", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showDialogAttachMyRecording() {
		Intent myrecording = new Intent(MessageActivity.this, ActivityAttachRecording.class);
		myrecording.putExtra(getString(R.string.chat_receiver_id), receiverId);
		myrecording.putExtra(getString(R.string.chat_receiver_name), receiverName);
		myrecording.putExtra(getString(R.string.chat_receiver_image), receiverImage);
		startActivity(myrecording);
	}

	private void showDialogAttachPhoto() {
		// Opens the system document picker limited to images; the picked URI comes back in
		// onActivityResult under REQUEST_GALLERY_IMAGE.
		Intent intentGetImage = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intentGetImage.addCategory(Intent.CATEGORY_OPENABLE);
		intentGetImage.setType("image/*");
		startActivityForResult(intentGetImage, REQUEST_GALLERY_IMAGE);
	}

	private File createImageFile() throws IOException {
		return FileUtils.createCameraImageFile(this);
	}

	private boolean validateCameraAndStoragePermission() {
		return HelperPermission.requests(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_CAMERA_AND_STORAGE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CAMERA_AND_STORAGE:
				// Any denied permission stops here; the camera opens only when no result is a
				// denial, including when the arrays are empty.
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int grantResult = grantResults[i];
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						return;
					}
				}
				showDialogAttachCamera();
				break;
		}
	}

	private void showDialogAttachCamera() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// If no app can take pictures, nothing happens and no message is shown.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File imageFile = null;
			try {
				imageFile = createImageFile();
			} catch (IOException ignored) {
				Toast.makeText(this, "Unable to open the camera", Toast.LENGTH_SHORT).show();
			}
			if (imageFile != null) {
				// The authority must match the FileProvider declared by the app. The camera writes
				// the full-size image to this URI, and the absolute path is kept for the fallback
				// in onActivityResult.
				Uri imageURI = FileProvider.getUriForFile(this, "com.evromex.mydiosingapp", imageFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						imageURI);
				currentCameraImagePath = imageFile.getAbsolutePath();
				startActivityForResult(takePictureIntent,
						REQUEST_IMAGE_CAPTURE);
			}
		}
	}

	/**
	 * Writes one chat record for text, image or GIF messages and keeps chat lists and
	 * notifications in step with it; it is public, unlike the other overloads.
	 */
	public void sendMessage(String myId, String receiverId, String msg, String chatType) {
		String firebaseNotificationMsg = msg;

		DatabaseReference chatsRef = RealTimeDb.getRefChats(myId, receiverId);

		String chatKey = RealTimeDb.getChatKey(myId, receiverId);

		// When the pair has no chat reference yet but a key exists, the key is first written as a
		// value under the chats root; the push below then adds the record under that same key.
		if (chatsRef == null && chatKey != null) {
			DatabaseReference refChat = RealTimeDb.getRefChats();
			refChat.child(chatKey).setValue(chatKey);
		}

		// From here on, chatsRef is the root of all chats, and records live at
		// root/chatKey/pushKey.
		chatsRef = RealTimeDb.getRefChats();
		HashMap<String, Object> chatMap = new HashMap<>();
		chatMap.put("sender", myId);
		chatMap.put("receiver", receiverId);
		chatMap.put("deletedBySender", false);
		chatMap.put("deletedByReceiver", false);
		chatMap.put("type", chatType);
		// Null entries store nothing; imageUrl and receiverLocalFileName are filled in later,
		// imageUrl by the upload below.
		chatMap.put("imageUrl", null);
		chatMap.put("isSeen", false);

		// Images and GIFs carry the local file name; the message text is a placeholder emoticon
		if (chatType.equals("image") || chatType.equals("animated_gif")) {
			chatMap.put("senderLocalFileName", msg);
			chatMap.put("message", Chat.EMOTICON_MILKY_WAY);
			firebaseNotificationMsg = Chat.EMOTICON_MILKY_WAY;
		} else {
			chatMap.put("message", msg);
			chatMap.put("senderLocalFileName", null);
		}

		chatMap.put("receiverLocalFileName", null);
		// The server replaces this placeholder with its own time in milliseconds, which
		// fetchMessages uses for grouping by day.
		chatMap.put("timestamp", ServerValue.TIMESTAMP);

		// Analytics
		FirebaseAnalyticsUtil.logNewMessageMydioMessenger();

		// Without a chat key no record is written, but the chat-list checks and the notification
		// below still run.
		if (chatKey != null) {
			DatabaseReference refChildChat = chatsRef.child(chatKey);
			// The push key names the record and is also passed to the Storage upload, which ties
			// the stored file to this message.
			String chatChildKey = refChildChat.push().getKey();
			refChildChat.child(chatChildKey)
					.setValue(chatMap)
					.addOnSuccessListener(aVoid -> {
						// The upload starts only after the record was saved, so the message
						// appears first with the placeholder text and gets its imageUrl and
						// storage path later.
						if (chatType.equals("image") || chatType.equals("animated_gif")) {
							FileUtils.saveImageToFirebaseStorage(MessageActivity.this, chatChildKey, myId, receiverId, msg, task -> {
								if (task.isSuccessful()) {
									task.getResult().getMetadata().getReference().getDownloadUrl().addOnCompleteListener(MessageActivity.this, task2 -> {
										// If the download URL cannot be read, the record keeps no
										// imageUrl even though the file was uploaded.
										if (!task2.isSuccessful()) {
											return;
										}
										HashMap<String, Object> map = new HashMap<>();
										map.put("imageUrl", task2.getResult().toString());
										map.put("storageRefKey", task.getResult().getMetadata().getReference().getPath());
										refChildChat.child(chatChildKey).updateChildren(map);
									});
								} else {
									if (!MessageActivity.this.isFinishing()) {
										Toast.makeText(MessageActivity.this, getString(R.string.chat_failed_to_send_msg), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					});
		}

		// Each chat-list entry is written only when it does not exist yet, so existing entries are
		// never overwritten.
		DatabaseReference refChatList = RealTimeDb.getRefChatlist().child(Global.getUserId()).child(this.receiverId); // setup sender end

		refChatList.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if (!dataSnapshot.exists()) {
					HashMap<String, Object> chatListMap = new HashMap<>();
					chatListMap.put("sender", Global.getUserId());
					chatListMap.put("id", MessageActivity.this.receiverId);
					refChatList.setValue(chatListMap);
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});

		DatabaseReference refChatListReceiver = RealTimeDb.getRefChatlist().child(this.receiverId).child(Global.getUserId()); // setup receiver end
		refChatListReceiver.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if (!dataSnapshot.exists()) {
					HashMap<String, Object> chatListMap = new HashMap<>();
					chatListMap.put("sender", MessageActivity.this.receiverId);
					chatListMap.put("id", Global.getUserId());
					refChatListReceiver.setValue(chatListMap);
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});

		// send notification
		String notificationMsg = firebaseNotificationMsg;
		DatabaseReference refUserId = RealTimeDb.getRefUserId().child(Global.getUserId());
		// This listener fires once. The notify flag limits it to one notification per
		// sendMessage(String, String) call: the callback sends the notification and clears the
		// flag until the next send sets it again.
		refUserId.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if (notify) {
					sendNotification(receiverId, Global.name, notificationMsg);
				}
				notify = false;
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
	}

	private void sendNotification(String receiver, String userName, String msg) {
		// The body joins the sender name and text; a text message "hi" becomes "<name>: hi", and
		// images show the placeholder emoticon instead of the file name.
		Data data = new Data(Global.getUserId(), R.mipmap.ic_launcher, userName + ": " + msg, getString(R.string.mydio_messenger), this.receiverId, "M", Global.getProductId());
		Notification notification = new Notification(msg, getString(R.string.mydio_messenger));
		Utils.sendNotification(receiver, data, notification);
	}

	/**
	 * This marks the messages under this chat reference that the current user received as seen.
	 * The listener is persistent until onPause removes it.
	 */
	private void seenMessage(String myId, String userId) {
		// A null reference means no chat exists for this pair, so no listener is added, and
		// onResume and onPause skip their work.
		mDbRef = RealTimeDb.getRefChats(myId, userId);
		if (mDbRef == null) {
			return;
		}
		seenListener = mDbRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
					Chat chat = snapshot.getValue(Chat.class);

					// A child that cannot be read as a Chat ends the whole pass, so later children
					// are not marked seen in it.
					if (chat == null) {
						return;
					}
					if (!myId.equals(chat.getReceiver())) {
						continue;
					}

					HashMap<String, Object> hasSeenMap = new HashMap<>();
					hasSeenMap.put("isSeen", true);
					snapshot.getRef().updateChildren(hasSeenMap);
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
	}


	private void fetchMessages(String myId, String userId, String imageUrl) {
		// Clearing before attaching drops anything left over from an earlier call, including when
		// mDbRef turns out null and no listener is added.
		mChat.clear();
		mChatKeyMap.clear();

		mDbRef = RealTimeDb.getRefChats(myId, userId);

		if (mDbRef == null) {
			return;
		}

		messagesListener = mDbRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				mChat.clear();
				mChatKeyMap.clear();
				String pattern = "EEE, LLL dd yyyy";
				Map<String, Boolean> dates = new HashMap<>();
				for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
					Chat chat = snapshot.getValue(Chat.class);

					if (chat == null) {
						continue;
					}
					// Because && binds tighter than ||, a record is shown when the user is its
					// sender and has not deleted it, or its receiver and has not deleted it.
					if (myId.equals(chat.getSender()) && !chat.isDeletedBySender() || myId.equals(chat.getReceiver()) && !chat.isDeletedByReceiver()) {
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(chat.getTimestamp());
						Date chatDate = cal.getTime();
						// Today and Yesterday are calendar days in the device's time zone.
						String dateHuman;
						if (DateUtils.isToday(chatDate.getTime())) {
							dateHuman = "Today";
						} else if (DateUtils.isToday(chatDate.getTime() + DateUtils.DAY_IN_MILLIS)) {
							dateHuman = "Yesterday";
						} else {
							// Older days use the device's default locale for day and month names.
							dateHuman = new SimpleDateFormat(pattern).format(chatDate);
						}
						// Insert a date separator before the first message of each day
						if (!dates.containsKey(dateHuman)) {
							ChatDateSeparator sp = new ChatDateSeparator();
							sp.setDate(dateHuman);
							mChat.add(sp);
							dates.put(dateHuman, true);
						}
						mChat.add(chat);
						mChatKeyMap.put(chat, snapshot.getKey());
					}
				}
				messageAdapter.setData(mChat, mChatKeyMap);
				// Jumps to the last item after each rebuild so new messages stay in view.
				recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});

		// Attached after the message listener, on the same pair reference.
		seenMessage(myId, userId);
	}

	@Override
	public void onBackPressed() {
		// Finishing first closes the screen without opening the chat list, unlike the toolbar's up
		// arrow.
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume follows onCreate, where the listener was just added; removing it
		// first keeps a single registration.
		if (seenListener != null) {
			mDbRef.removeEventListener(seenListener);
			mDbRef.addValueEventListener(seenListener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused, incoming messages are not marked seen.
		if (seenListener != null) {
			mDbRef.removeEventListener(seenListener);
		}
	}

	@Override
	protected void onDestroy() {
		// The message listener stays attached through pauses and is detached only here, so the
		// list keeps updating in the background.
		if (messagesListener != null) {
			mDbRef.removeEventListener(messagesListener);
		}
		super.onDestroy();
	}

	@Override
	public void sendImage(View v, Uri uri) {
		// The image is copied into the app's private album, and its file name is sent as an image
		// message; failures are silently dropped.
		FileUtils.saveImageToPrivateAlbum(this, true, uri, new FileUtils.OnSaveImageToPrivateAlbumSuccessListener() {
			@Override
			public void onSuccess(String fileName) {
				sendMessage(v, fileName, "image");
			}

			@Override
			public void onFailed() {

			}
		});
	}

	@Override
	public void sendGif(View v, Uri uri) {
		FileUtils.saveGifToPrivateAlbum(this, true, uri, new FileUtils.OnSaveGifToPrivateAlbumSuccessListener() {
			@Override
			public void onSuccess(String fileName) {
				// A null file name means no GIF was saved, so nothing is sent.
				if (fileName == null) {
					return;
				}
				sendMessage(v, fileName, "animated_gif");
			}

			@Override
			public void onFailed() {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GALLERY_IMAGE && resultCode == RESULT_OK) {
			saveImageToPrivateAlbum(data);
		} else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			Uri imgPath;
			// Camera results rarely carry EXTRA_OUTPUT; the usual path is the stored file, which
			// is used only if the camera actually wrote it.
			if (data != null && data.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null) {
				imgPath = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				FileUtils.informMediaScanner(this, imgPath);
				saveImageToPrivateAlbum(imgPath);
			} else if (currentCameraImagePath != null) {
				File imgFile = new File(currentCameraImagePath);
				if (imgFile.exists()) {
					FileUtils.informMediaScanner(this, imgFile);
					// Same authority as when the camera was launched, so the saved image is read
					// back through the app's own provider.
					imgPath = FileProvider.getUriForFile(this, "com.evromex.mydiosingapp", imgFile);
					saveImageToPrivateAlbum(imgPath);
				}
			}
		}
	}

	private void saveImageToPrivateAlbum(Intent data) {
		// A result without data, or without a URI, sends nothing.
		if (data != null) {
			Uri imgPath = data.getData();
			saveImageToPrivateAlbum(imgPath);
		}
	}

	private void saveImageToPrivateAlbum(Uri imgPath) {
		// The stream closes automatically. The bitmap is rotated by its EXIF orientation before
		// saving, and a lost URI permission or a read error is swallowed without feedback.
		try (InputStream in = getBaseContext().getContentResolver().openInputStream(imgPath)) {
			Bitmap bm = BitmapFactory.decodeStream(in);
			bm = ExifUtil.rotateBitmap(this, bm, imgPath);
			// The returned file name becomes the record's senderLocalFileName and the source of
			// the Storage upload.
			String fileName = FileUtils.saveSentImageToPrivateAlbum(this, null, bm, imgPath);
			if (fileName == null) {
				return;
			}
			sendMessage(fileName, "image");

		} catch (SecurityException | IOException ignored) {
		}
	}

}
