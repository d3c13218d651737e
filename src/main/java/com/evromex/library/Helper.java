/*
 * Static helpers for the app: hashing and XOR-based signing, key-value storage in one
 * SharedPreferences file named "MyDioData", storage-path discovery, audio muting, date-difference
 * text, tooltips, notifications, logout, push-token handling, and adding songs to a cast queue.
 * Many helpers get the application context from AppMain.getContext(), so they work only after the
 * application object exists. Several features share static state: cached values (app path, app
 * name, device id, formatters), the stream volumes that muteStream saves for restoreStream, and
 * the parallel tooltip lists that showTooltips fills and dismissTooltips walks. Logout, anonymous
 * sign-in and the push-token methods chain through the preference helpers, so the order of reads,
 * clears and rewrites inside them matters.
 */
package com.evromex.library;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.HandlerCompat;

import com.android.billingclient.api.Purchase;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.evromex.cast.CastUtils;
import com.evromex.chats.Notifications.Token;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.database.firebase.RealTimeDb;
import com.evromex.model.ModelDonation;
import com.evromex.model.ModelPackage;
import com.evromex.model.ModelSong;
import com.evromex.model.ModelUser;
import com.evromex.mydiosingapp.AppMain;
import com.evromex.mydiosingapp.R;
import com.evromex.mydiosingapp.ScreenLoginOption;
import com.evromex.mydiosingapp.ScreenParent;
import com.evromex.mydiosingapp.ScreenStartup;
import com.evromex.queue.QueueDataProvider;
import com.evromex.util.DateConverter;
import com.evromex.util.UserDurationReceiver;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Helper {
	private static final String TAG = Helper.class.getSimpleName();
	/**
	 * Set by getAppPath on its first call and never reset, so a later change in storage mount
	 * state is not picked up.
	 */
	private static String appPath = null;
	/**
	 * Set by getApplicationName on first use and kept in the language it was first read in.
	 */
	private static String appName;
	private static String _deviceId = null;
	private static DecimalFormat formatter = null;
	private static SimpleDateFormat sdf = null;
	/**
	 * Milliseconds; used both as each tooltip's auto-close timeout and as the gap between
	 * consecutive tooltips in showTooltips.
	 */
	private static int tooltipDuration = 5000;
	/**
	 * Shared single instances: the getters set duration and fill-after on these same objects each
	 * call, so every caller receives and runs the same Animation object.
	 */
	private static final Animation mEnterAnimation = new AlphaAnimation(0.0f, 1.0f);
	private static final Animation mExitAnimation = new AlphaAnimation(1.0f, 0.0f);

	/**
	 * Parallel lists rebuilt by each showTooltips call; index i in all three refers to the same
	 * tooltip, and dismissTooltips relies on that alignment. Only the latest call's entries are
	 * kept.
	 */
	static List<Tooltip.TooltipView> tooltipViews;
	static List<Handler> handlers;
	static List<Runnable> runnables;


	/**
	 * Opens the first front-facing camera found; the faceCamera == null test keeps any later front
	 * camera from being opened too. A RuntimeException from a busy or failing camera skips that
	 * index and the loop tries the next. Returns null when none opens; the caller owns the
	 * returned camera and must release it.
	 */
	public static Camera getFrontFacingCamera() {
		Camera faceCamera = null;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int i = 0; i < cameraCount; i++) {
			try {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && faceCamera == null) {
					faceCamera = Camera.open(i);
				}
			} catch (RuntimeException e) {

			}
		}
		return faceCamera;

	}

	/**
	 * Mirrors getFrontFacingCamera for the back-facing lens: the first one that opens is kept,
	 * failures move on to the next index, and null means none opened.
	 */
	public static Camera getBackFacingCamera() {
		Camera backCamera = null;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int i = 0; i < cameraCount; i++) {
			try {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCamera == null) {
					backCamera = Camera.open(i);
				}
			} catch (RuntimeException e) {

			}
		}
		return backCamera;

	}


	/**
	 * True only when Build.HARDWARE equals this one literal; any other hardware name gives false.
	 */
	public static boolean isEmulator() {
		String hardware = Build.HARDWARE;
		return "goldfish".equals(hardware);
	}

	/**
	 * Multiplies by the display density with no rounding, e.g. 16 dp at density 2.0 gives 32.0 px.
	 */
	public static float dp2Px(float dp, Context context) {
		Resources resources = context.getResources();
		return dp * resources.getDisplayMetrics().density;
	}

	public static String Sha256(String value) {
		byte[] digest = null;
		try {
			MessageDigest digester = MessageDigest.getInstance("SHA-256");
			digester.update(value.getBytes());
			digest = digester.digest();
		} catch (final NoSuchAlgorithmException e) {
			// Shouldn't happen, algorithm is built-in
			e.printStackTrace();
		}

		// Base64.DEFAULT appends a trailing newline, which trim removes; a 32-byte digest encodes
		// to 44 characters, under the 76-character wrap width, so the result is a single line.
		return Base64.encodeToString(digest, Base64.DEFAULT).trim();
	}

	/**
	 * Repeating-key XOR of the text bytes with the key bytes, then SHA-256 of the result, returned
	 * as Base64. An empty text or empty key returns null before any hashing.
	 */
	public static String genHash(String plainText, String key) {
		byte[] pt = plainText.getBytes();
		byte[] k = key.getBytes();
		byte[] fixed_pt = null;

		String hashed_text = null;

		if (pt.length == 0 || k.length == 0)
			return null;

		// The output is as long as the longer input and the shorter one repeats cyclically; e.g. a
		// 3-byte text with a 5-byte key uses text bytes 0,1,2,0,1 against key bytes 0 to 4.
		if (pt.length >= k.length) {
			fixed_pt = new byte[pt.length];
			for (int i = 0; i < pt.length; i++) {
				byte myPt = pt[i];
				byte myK = k[i % k.length];

				fixed_pt[i] = (byte) (myPt ^ myK);
			}
		} else {
			fixed_pt = new byte[k.length];
			for (int i = 0; i < k.length; i++) {
				byte myPt = pt[i % pt.length];
				byte myK = k[i];

				fixed_pt[i] = (byte) (myPt ^ myK);
			}
		}

		try {
			MessageDigest digester = MessageDigest.getInstance("SHA-256");
			digester.update(fixed_pt);
			byte[] digest = digester.digest();

			// Same encoding as Sha256: always 44 characters after trim.
			hashed_text = Base64.encodeToString(digest, Base64.DEFAULT).trim();
		} catch (final NoSuchAlgorithmException e) {
			// Shouldn't happen, algorithm is built-in
			e.printStackTrace();
		}

		return hashed_text;
	}

	/**
	 * XOR only, no hash: the secret is Base64-decoded into key bytes, XORed cyclically with the
	 * text bytes exactly as in genHash, and the raw XOR bytes are Base64-encoded. A null secret
	 * returns null.
	 */
	public static String genSignature(String plainText, String secretInBase64) {
		if (secretInBase64 == null) {
			return null;
		}

		byte[] pt = plainText.getBytes();
		byte[] k = Base64.decode(secretInBase64, Base64.DEFAULT);
		byte[] fixed_pt = null;

		if (pt.length >= k.length) {
			fixed_pt = new byte[pt.length];
			for (int i = 0; i < pt.length; i++) {
				byte myPt = pt[i];
				byte myK = k[i % k.length];

				fixed_pt[i] = (byte) (myPt ^ myK);
			}
		} else {
			fixed_pt = new byte[k.length];
			for (int i = 0; i < k.length; i++) {
				byte myPt = pt[i % pt.length];
				byte myK = k[i];

				fixed_pt[i] = (byte) (myPt ^ myK);
			}
		}

		// trim removes only leading and trailing whitespace, so when the XOR output exceeds 57
		// bytes (76 Base64 characters) the line breaks Base64.DEFAULT inserts stay inside the
		// string.
		return Base64.encodeToString(fixed_pt, Base64.DEFAULT).trim();
	}

	public static String getPathInternal() {
		Context mContext = AppMain.getContext();
		ApplicationInfo appInfo = mContext.getApplicationInfo();
		return appInfo.dataDir;
	}

	public static String getPathExternal() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Builds the directory once: the public Movies directory plus "/Android/data/" and the package
	 * name when external storage is mounted, else the same suffix under the internal files
	 * directory. The mkdirs result is not checked, and an existing directory is fine.
	 */
	public static String getAppPath(Context ctx) {
		if (appPath == null) {
			String pathAfter = "/Android/data/" + Helper.getPackageName();
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				appPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()
						+ pathAfter;
				new File(appPath).mkdirs();
			} else {
				appPath = ctx.getFilesDir().getAbsolutePath() + pathAfter;
				new File(appPath).mkdirs();
			}
		}
		return appPath;
	}

	/**
	 * Copies the named asset to the absolute path out2 in 1 KB chunks. Returns true only after the
	 * whole copy; a missing asset, an unwritable output or a read error prints the trace and
	 * returns false. The try-with-resources block closes both streams on every path.
	 */
	public static boolean copyFileFromAsset(String filename, String out2) {
		Context mContext = AppMain.getContext();
		AssetManager assetManager = mContext.getAssets();

		try (FileOutputStream out = new FileOutputStream(new File(out2));
			 InputStream in = assetManager.open(filename)) {
			byte[] buffer = new byte[1024];
			int read;

			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

			in.close();
			out.flush();
			out.close();
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes one MINI_KIND frame of the video as a JPEG at quality 100 to imgFile. Any failure,
	 * including a null bitmap when no frame can be extracted, is caught and printed, leaving no
	 * thumbnail written. The finally block closes the stream when opening worked but writing
	 * threw.
	 */
	public static void genThumbnail(String videoFile, String imgFile) {
		Bitmap bitmap;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoFile, MediaStore.Images.Thumbnails.MINI_KIND);
        /* Save the bitmap to a jpeg */
		FileOutputStream fos = null;
		try {
			try {
				fos = new FileOutputStream(imgFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * len random decimal digits from SecureRandom; leading zeros are possible, so the value is a
	 * string rather than a number, and len 0 gives "".
	 */
	public static String randomNumber(int len) {
		final String AB = "0123456789";
		SecureRandom rnd = new SecureRandom();

		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++)
			sb.append(AB.charAt(rnd.nextInt(AB.length())));
		return sb.toString();
	}

	/**
	 * Picks uniformly from 62 characters (digits, upper and lower case letters); getDeviceId uses
	 * this for its 24-character id.
	 */
	private static String randomString(int len) {
		final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		SecureRandom rnd = new SecureRandom();

		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++)
			sb.append(AB.charAt(rnd.nextInt(AB.length())));
		return sb.toString();
	}

	/**
	 * All read helpers open the same "MyDioData" file in private mode 0 and return the default
	 * when the key is absent; reading a key stored under another type throws ClassCastException.
	 */
	public static String readString(String key, String defVal) {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		return preferences.getString(key, defVal);
	}

	public static int readInt(String key, int defVal) {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		return preferences.getInt(key, defVal);
	}

	public static long readLong(String key, long defaultValue) {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		return preferences.getLong(key,defaultValue);
	}

	public static boolean readBoolean(String key, boolean defVal) {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		return preferences.getBoolean(key, defVal);
	}

	/**
	 * The purchase is stored as Gson JSON under "Purchase"; with no stored value the empty-string
	 * default makes Gson return null.
	 */
	public static Purchase readSubsciptionPref() {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		Gson gson = new Gson();
		String json = preferences.getString("Purchase", "");
		return gson.fromJson(json, Purchase.class);
	}

	public static ModelDonation.ListItem readDonationPref(){
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		Gson gson = new Gson();
		String json = preferences.getString("DONATION_ACTIVE", "");
		// Checked explicitly so an absent key yields null instead of parsing the empty default.
		if (preferences.contains("DONATION_ACTIVE")) {
			return gson.fromJson(json, ModelDonation.ListItem.class);
		} else {
			return null;
		}
	}

	/**
	 * commit writes to disk synchronously on the calling thread, unlike the apply used by
	 * writeOpenLanguage and writeSelectLanguage, which persists in the background.
	 */
	public static void writeString(String key, String val) {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, val);
		editor.commit();
	}

	public static void writeSubscriptionPref(Purchase purchase) {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		SharedPreferences.Editor editor = preferences.edit();
		final Gson gson = new Gson();
		String json = gson.toJson(purchase);
		editor.putString("Purchase", json);
		editor.commit();
	}

	public static void writeDonationPref(ModelDonation.ListItem data) {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		SharedPreferences.Editor editor = preferences.edit();
		final Gson gson = new Gson();
		String json = gson.toJson(data);
		editor.putString("DONATION_ACTIVE", json);
		editor.commit();
	}

	/*Helper purpose to limit the email sending*/
	public static boolean isEmailRenewalCanBeSend(){
		// Daily rate limit. The first call ever stores the current time and returns true; later
		// calls return true and restamp only when at least one whole day has passed.
		// TimeUnit.convert truncates, so 23 h 59 min gives 0 days and false, and a clock set back
		// gives a negative difference and also false.
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		SharedPreferences.Editor editor = preferences.edit();

		long emailLastSendMillis = preferences.getLong("EMAIL_RENEWAL_LAST_SENT", 0);
		if(emailLastSendMillis == 0){
			emailLastSendMillis = System.currentTimeMillis();
			editor.putLong("EMAIL_RENEWAL_LAST_SENT", emailLastSendMillis);
			editor.commit();
			return true;
		}else{
			long diffInMillis = System.currentTimeMillis() - emailLastSendMillis;
			long days = TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);

			if(days >= 1){
				editor.putLong("EMAIL_RENEWAL_LAST_SENT", System.currentTimeMillis());
				editor.commit();
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * Returns false as soon as any stored donation's expDate, taken as epoch milliseconds, lies
	 * after now. Returns true when nothing is stored, the list is null or empty, or every entry
	 * has expired.
	 */
	public static boolean isAllDonationExpired() {
		ModelDonation.ListItem donation = Helper.readDonationPref();
		if (donation != null && donation.activeDonations != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			Timestamp today = new Timestamp(calendar.getTimeInMillis());
			for (ModelDonation.Item donationItem : donation.activeDonations) {
				Timestamp tsDonationExpDate = new Timestamp(donationItem.expDate);
				if (tsDonationExpDate.after(today)) {
					return false;
				}
			}
		}
		return true;
	}

	public static void writeInt(String key, int val) {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, val);
		editor.commit();
	}

	public static void writeLong(String key, long val) {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, val);
		editor.commit();
	}

	public static void writeBoolean(String key, boolean val) {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}

	public static boolean isSubscription() {
		// Counts as subscribed when the stored IS_SUBSCRIBE flag is set or any stored donation is
		// still active.
		return readBoolean("IS_SUBSCRIBE", false) || !isAllDonationExpired();
	}

	public static void clearSubscriptionPref() {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("Purchase");
		editor.commit();
	}

	public static void removePref(String val) {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(val);
		editor.commit();
	}

	/**
	 * Removes every key in the file, including login state, email and language; initializeLogout
	 * reads the values it wants to keep before calling this and writes them back afterwards.
	 */
	public static void clearPref() {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	public static void writeOpenLanguage() {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("open_language", false);
		editor.apply();
	}

	public static void writeSelectLanguage(String language) {
		Context mContext = AppMain.getContext();
		SharedPreferences preferences = mContext.getSharedPreferences("MyDioData", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("select_language", language);
		editor.apply();
	}

	/**
	 * Parses /proc/mounts, whose lines start with device and mount point separated by spaces.
	 * Keeps the primary external storage mount point, plus block-device mounts under /mnt that are
	 * not mtdblock, /secure or /mnt/asec and that exist as readable, writable directories. Read
	 * errors are swallowed and whatever was collected is used; an empty list falls back to
	 * getExtSdCardPaths.
	 */
	public static String[] getRemovableStorage(Context mContext) {
		BufferedReader bufReader = null;
		ArrayList<String> list = new ArrayList<String>();

		try {
			bufReader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = bufReader.readLine()) != null) {
				String[] tokens = line.split(" ");
				if (tokens[1].equals(Environment.getExternalStorageDirectory().getPath())) {
					list.add(tokens[1]);
				} else if (tokens[0].contains("/dev/block/") && !tokens[0].contains("/dev/block/mtdblock")
						&& tokens[1].contains("/mnt") && !tokens[1].contains("/secure")
						&& !tokens[1].contains("/mnt/asec")) {
					File mount = new File(tokens[1]);
					if (mount.exists() && mount.isDirectory() && mount.canRead() && mount.canWrite()) {
						list.add(tokens[1]);
					}
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (bufReader != null) {
					bufReader.close();
				}
			} catch (IOException e) {
			}
		}

		if (list.size() == 0) {
			return getExtSdCardPaths(mContext);
		} else {
			String[] files = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				files[i] = list.get(i);
			}
			return files;
		}
	}

	/**
	 * getExternalFilesDirs returns one entry per storage volume, possibly null for an unavailable
	 * one; the primary entry, equal to getExternalFilesDir, is skipped. Each path is cut before
	 * "/Android/data" to get its volume root, e.g.
	 * "/storage/ABCD-1234/Android/data/pkg/files/external" becomes "/storage/ABCD-1234". When
	 * canonicalization fails the uncut root is kept.
	 */
	private static String[] getExtSdCardPaths(Context mContext) {
		List<String> paths = new ArrayList<String>();
		for (File file : mContext.getExternalFilesDirs("external")) {
			if (file != null && !file.equals(mContext.getExternalFilesDir("external"))) {
				int index = file.getAbsolutePath().lastIndexOf("/Android/data");
				if (index >= 0) {
					String path = file.getAbsolutePath().substring(0, index);
					try {
						path = new File(path).getCanonicalPath();
					} catch (IOException e) {
					}
					paths.add(path);

					File[] files = new File(path).listFiles();
					if (files != null) {
						for (File child : files) {
						}
					}
				}
			}
		}
		// Fixed fallback path added when no secondary volume was found, whether or not it exists.
		if (paths.isEmpty()) {
			paths.add("/storage/sdcard1");
		}
		return paths.toArray(new String[0]);
	}

	/**
	 * Below API 23 no check is made; from 23 on, the notification policy permission must be
	 * granted or both mute and restore do nothing.
	 */
	private static boolean isNotificationPolicyGranted(Context ctx) {
		return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(ctx,
				Manifest.permission.ACCESS_NOTIFICATION_POLICY) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Volumes saved by muteStream for restoreStream; they stay 0 until the first mute in this
	 * process.
	 */
	private static int volRing;
	private static int volSystem;
	private static int volAlarm;

	/**
	 * Saves the ring, system and alarm volumes, then sets each to 0 with flags 0 (no volume UI, no
	 * sound). Calling it twice before restoring overwrites the saved values with zeros, so the
	 * later restore leaves the streams silent. A SecurityException is ignored and can leave some
	 * streams changed and others not.
	 */
	public static void muteStream(Context ctx) {
		if (isNotificationPolicyGranted(ctx)) {
			AudioManager audioSvc = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			volRing = audioSvc.getStreamVolume(AudioManager.STREAM_RING);
			volSystem = audioSvc.getStreamVolume(AudioManager.STREAM_SYSTEM);
			volAlarm = audioSvc.getStreamVolume(AudioManager.STREAM_ALARM);
			try {
				audioSvc.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
				audioSvc.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
				audioSvc.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
			} catch (SecurityException se) {
			}
		}
	}

	/**
	 * Writes back the values saved by the last muteStream; without a prior mute in this process
	 * all three streams are set to 0.
	 */
	public static void restoreStream(Context ctx) {
		if (isNotificationPolicyGranted(ctx)) {
			AudioManager audioSvc = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			try {
				audioSvc.setStreamVolume(AudioManager.STREAM_RING, volRing, 0);
				audioSvc.setStreamVolume(AudioManager.STREAM_SYSTEM, volSystem, 0);
				audioSvc.setStreamVolume(AudioManager.STREAM_ALARM, volAlarm, 0);
			} catch (SecurityException se) {
			}
		}
	}

	public static String getApplicationName(Context context) {
		if (appName == null) {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			int stringId = applicationInfo.labelRes;
			// labelRes 0 means the manifest label is a literal string rather than a resource, so
			// nonLocalizedLabel holds it.
			appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
		}
		return appName;
	}

	/**
	 * Replaces the locale in the context's current Configuration and pushes it with
	 * updateConfiguration; lang is a language code, e.g. "en". Views already inflated keep the
	 * strings they were built with.
	 */
	public static void setLocale(Context context, String lang) {
		Locale myLocale = new Locale(lang);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);
	}

	/**
	 * 600 ms fade from alpha 0 to 1; fill-after keeps the final alpha once the animation ends.
	 */
	public static Animation getmEnterAnimation() {
		Animation animation = mEnterAnimation;
		animation.setDuration(600);
		animation.setFillAfter(true);
		return animation;
	}

	public static Animation getmExitAnimation() {
		Animation animation = mExitAnimation;
		animation.setDuration(600);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Relative-time text from the absolute difference, so argument order does not matter. The
	 * largest unit wins: 365+ days in whole years, 30 to 364 days in months of 30 days, 8 to 29
	 * days in weeks, 1 to 7 days in days, then hours, minutes and seconds. E.g. 400 days gives "1
	 * year ago", 45 days "1 month ago", 10 days "1 week ago", 7 days "7 days ago", 90 minutes "1
	 * hour ago".
	 */
	public static String selisihDateTime(Date d1, Date d2) {
		String sel = "";
		long diff = (Math.abs(d1.getTime() - d2.getTime()));
		long diffSeconds = diff / 1000 % 60;
		long diffMinutes = diff / (60 * 1000) % 60;
		long diffHours = diff / (60 * 60 * 1000) % 24;
		long diffDays = diff / (24 * 60 * 60 * 1000);

		if (diffDays >= 365) {
			diffDays = diffDays / 365;
			if (diffDays == 1) {
				sel = diffDays + " year ago";
			} else {
				sel = diffDays + " years ago";
			}
		} else if (diffDays < 365 && diffDays >= 30) {
			diffDays = diffDays / 30;
			if (diffDays == 1) {
				sel = diffDays + " month ago";
			} else {
				sel = diffDays + " months ago";
			}
		} else if (diffDays < 30 && diffDays > 0) {
			if (diffDays > 7) {
				diffDays = diffDays / 7;
				if (diffDays == 1) {
					sel = diffDays + " week ago";
				} else {
					sel = diffDays + " weeks ago";
				}
			} else {
				// A difference of exactly one day falls to the singular "1 day ago".
				if (diffDays <= 7 && diffDays > 1) {
					sel = diffDays + " days ago";
				} else {
					sel = diffDays + " day ago";
				}
			}

		} else if (diffDays == 0) {
			if (diffHours < 24 && diffHours > 0) {
				if (diffHours == 1) {
					sel = diffHours + " hour ago";
				} else {
					sel = diffHours + " hours ago";
				}
			} else if (diffHours == 0) {
				if (diffMinutes < 60 && diffMinutes > 0) {
					if (diffMinutes == 1) {
						sel = diffMinutes + " minute ago";
					} else {
						sel = diffMinutes + " minutes ago";
					}
				} else if (diffMinutes == 0) {
					// Equal dates give "0 seconds ago", in the plural form.
					if (diffSeconds == 1) {
						sel = diffSeconds + " second ago";
					} else {
						sel = diffSeconds + " seconds ago";
					}

				}
			}
		}

		// no relative form matched, fall back to the full breakdown
		if (sel.isEmpty()) {
			sel = diffDays + " hari " + diffHours + " Jam " + diffMinutes + " Menit " + diffSeconds + " Detik";
		}

		return sel;
	}

	/**
	 * Returns {days, hours 0 to 23, minutes 0 to 59, seconds 0 to 59} of the absolute difference,
	 * with milliseconds dropped; e.g. 90,061,000 ms gives {1, 1, 1, 1}.
	 */
	public static long[] selisihWaktu(Date d1, Date d2) {
		long diff = (Math.abs(d1.getTime() - d2.getTime()));
		long diffDetik = diff / 1000 % 60;
		long diffMenit = diff / (60 * 1000) % 60;
		long diffHours = diff / (60 * 60 * 1000) % 24;
		long diffDays = diff / (24 * 60 * 60 * 1000);

		long[] hm = { diffDays, diffHours, diffMenit, diffDetik };

		return hm;

	}

	/**
	 * A null locale falls back to the default locale; a string that does not match the pattern
	 * prints the trace and returns null.
	 */
	public static Date konversiStringkeDate(String date, String format, Locale locale) {

		SimpleDateFormat sdf;
		if (locale == null)
			sdf = new SimpleDateFormat(format);
		else
			sdf = new SimpleDateFormat(format, locale);

		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Shows a short Toast using the application context, so it needs no Activity.
	 */
	public static void snackBar(String msg) {
		Context context = AppMain.getContext();
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The pattern expects a numeric zone offset such as +0700 right after the seconds, and that
	 * offset fixes the parsed instant; any mismatch prints the trace and returns null.
	 */
	public static Date convertTime(String TimeStamp) {
		Date parsed = null;
		TimeZone tz = Calendar.getInstance().getTimeZone(); // get the local
															// time zone.

		SimpleDateFormat outputFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
		outputFmt.setTimeZone(tz);

		try {
			parsed = outputFmt.parse(TimeStamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return parsed;
	}

	/**
	 * Returned without being shown; the caller calls show() and dismiss(). Cancelable,
	 * indeterminate, with the app's custom progress drawable.
	 */
	public static ProgressDialog progressDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context, R.style.ThemeAlert);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
		progressDialog.setIndeterminate(true);
		progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.custom_progress));
		return progressDialog;
	}

	/**
	 * Cached per process and persisted in the internal file "deviceId". readInternal returns ""
	 * when the file is missing or unreadable, which triggers a new 24-character random id that is
	 * then written back.
	 */
	public static String getDeviceId() {
		if (_deviceId == null) {
			_deviceId = readInternal("deviceId");
			if (_deviceId.isEmpty()) {
				_deviceId = randomString(24);
				writeInternal("deviceId", _deviceId);
			}
		}

		return _deviceId;
	}

	/**
	 * Handles only "indonesia"; any other country returns null. Uses "Rp. " as the symbol, '.' for
	 * grouping and no fraction digits with DecimalFormat's default half-even rounding, so
	 * 1500000.75 becomes 1.500.001, with symbol placement taken from the default locale's currency
	 * pattern.
	 */
	public static String FormatCurrency(String country, double intPayment) {
		DecimalFormat decimalFormat;
		DecimalFormatSymbols decimalFormatSymbols;
		String format = null;
		switch (country) {
		case "indonesia":
			decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance();
			decimalFormatSymbols = new DecimalFormatSymbols();
			decimalFormat.setMaximumFractionDigits(0);
			decimalFormatSymbols.setCurrencySymbol("Rp. ");
			decimalFormatSymbols.setMonetaryDecimalSeparator(',');
			decimalFormatSymbols.setGroupingSeparator('.');
			decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
			format = decimalFormat.format(intPayment);
			break;
		}
		return format;
	}

	/**
	 * Maps the display's current rotation, not the requested orientation, to an ActivityInfo
	 * orientation constant; ROTATION_270 and any unexpected value give reverse landscape.
	 */
	public static int getOrientation(Activity activity) {
		int requestedOrientation = activity.getRequestedOrientation();

		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int mode = display.getRotation();

		switch (mode) {
		case Surface.ROTATION_0:
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		case Surface.ROTATION_90:
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		case Surface.ROTATION_180:
			return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		case Surface.ROTATION_270:
		default:
			return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

		}
	}

	public static void lockOrientation(Activity activity, int orientation) {
		activity.setRequestedOrientation(orientation);
	}

	public static void lockLandscapeOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public static String getUrlFromResource(int resourceId) {
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + resourceId;
	}

	public static Uri getUriFromResource(int resourceId) {
			return Uri.parse(getUrlFromResource(resourceId));
	}

	/**
	 * MODE_PRIVATE replaces earlier contents of the file; any failure prints the trace and the
	 * value is left unsaved.
	 */
	private static void writeInternal(String key, String val) {
		Context context = AppMain.getContext();
		try {
			FileOutputStream out = context.openFileOutput(key, Context.MODE_PRIVATE);
			out.write(val.getBytes());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Line breaks are dropped because the lines are concatenated. A missing file or any read error
	 * returns "" or whatever was read so far.
	 */
	private static String readInternal(String filename) {
		Context context = AppMain.getContext();
		StringBuilder result = new StringBuilder();
		try {
			InputStream fis = context.openFileInput(filename);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader inputReader = new BufferedReader(isr);
			String line;
			while ((line = inputReader.readLine()) != null) {
				result.append(line);
			}
			inputReader.close();
			isr.close();
			fis.close();
		} catch (Exception e) {
		}
		return result.toString();
	}

	/**
	 * Groups thousands with the default locale's separator, e.g. 1234567 gives "1,234,567" where
	 * the separator is a comma.
	 */
	public static String formatNumber(int value) {
		if (formatter == null) {
			formatter = new DecimalFormat("#,###,###");
		}
		return formatter.format(value);
	}

	/**
	 * Formats in the device's default time zone with one cached formatter shared by every call.
	 */
	public static String date2YMD(Date d) {
		if (sdf == null)
			sdf = new SimpleDateFormat("yyyy-MM-dd");

		return sdf.format(d);
	}

	/**
	 * The builder id is the current time in milliseconds truncated to an int. The tooltip closes
	 * on a touch inside or outside it or after tooltipDuration, reacts to touches 800 ms after
	 * appearing, and appears 300 ms after show is called.
	 */
	public static Tooltip.TooltipView createTooltipView(Context ctx, View view, String str, Tooltip.Gravity gravity) {

		Calendar now = Calendar.getInstance();
		Tooltip.TooltipView tooltipView =
				Tooltip.make(
						ctx,
						new Tooltip
								.Builder((int) now.getTimeInMillis())
								.anchor(view, gravity)
								.closePolicy(
										new Tooltip
												.ClosePolicy()
												.insidePolicy(true, false)
												.outsidePolicy(true, false), tooltipDuration)
								.activateDelay(800)
								.showDelay(300)
								.text(str)
								.withArrow(true)
								.withOverlay(true)
								.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
								.build()
				);

		return tooltipView;
	}

	/**
	 * The three lists are read in parallel and must hold at least views.size() entries. Tooltip i
	 * is posted after i times tooltipDuration (0, 5000, 10000 ms and so on), so each appears as
	 * the previous one times out. new Handler() binds to the calling thread's looper, so this must
	 * run on a thread with a looper, such as the main thread.
	 */
	public static void showTooltips(Context ctx, List<View> views, List<String> strs, List<Tooltip.Gravity> gravities) {
		tooltipViews = new ArrayList<>();
		handlers = new ArrayList<>();
		runnables = new ArrayList<>();
		for (int i = 0; i < views.size(); i++) {
			Tooltip.TooltipView tooltipView = createTooltipView(ctx, views.get(i), strs.get(i), gravities.get(i));
			tooltipViews.add(tooltipView);
			runnables.add(tooltipView::show);
			handlers.add(new Handler());
		}

		int delay = 0;
		for (int i = 0; i < tooltipViews.size(); i++) {
			handlers.get(i).postDelayed(runnables.get(i), delay);
			delay = delay + tooltipDuration;
		}

	}

	/**
	 * Cancels only the tooltips whose show is still pending and hides them; a tooltip already on
	 * screen is left to its close policy. Returns at once if showTooltips never ran.
	 */
	public static void dismissTooltips() {
		if (handlers == null || runnables == null) {
			return;
		}
		for (int i = 0; i < tooltipViews.size(); i++) {
			if (HandlerCompat.hasCallbacks(handlers.get(i), runnables.get(i))) {
				handlers.get(i).removeCallbacks(runnables.get(i));
				tooltipViews.get(i).hide();
			}
		}
	}

	public static void dialIntent(Context ctx) {
		String phone = ctx.getResources().getString(R.string.call_center);
		// ACTION_DIAL opens the dialer with the call-center number filled in without placing the
		// call.
		ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void launchUrl(Context ctx, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		ctx.startActivity(i);
	}

	public static void launchApp(Context ctx, String pkg) {
		try {
			// getLaunchIntentForPackage returns null when the package has no launchable activity;
			// the resulting NullPointerException is caught and the package's store page is opened
			// by URL instead. Any other failure shows a toast.
			ctx.startActivity(ctx.getPackageManager().getLaunchIntentForPackage(pkg));
		} catch (NullPointerException e) {
			Helper.launchUrl(ctx, "https://play.google.com/store/apps/details?id=" + pkg);
		} catch (Exception e) {
			Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Order matters: release the QR unlock, read the values to keep, sign out of the login
	 * providers, remove the push token, clear all preferences, rewrite the kept values and fixed
	 * defaults, cancel alarms, then restart at the login screen. The three reads must happen
	 * before clearPref or the values would be lost.
	 */
	public static void initializeLogout(Context context) {
		removeQrUnlockSong();
		final String email = Helper.readString("EMAIL", "");
		final String language = Helper.readString("select_language", "");
		final int notification = Helper.readInt(general.getNotification, 0);
		LoginManager.getInstance().logOut();
		GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
				.addApi(Auth.GOOGLE_SIGN_IN_API)
				.build();
		if (googleApiClient != null) {
			try {
				GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
			} catch (Exception e){

			}
		}

		// Runs before clearPref, so it still sees the preference state present before logout.
		removeFcmToken();

		Helper.clearPref();
		// Written after the clear: login state 0 and the in-app tooltip flag true, alongside the
		// restored email, language and notification setting.
		Helper.writeInt("LOGINSTATE", 0);
		Helper.writeString("EMAIL", email);
		Helper.writeString("select_language", language);
		Helper.writeInt(general.getNotification, notification);
		Helper.writeBoolean("show_in_app_tooltip", true);

		if (Global.isMydiosingBooth() || Global.isB2B() || Global.isGlamz()) {
			UserDurationReceiver userDurationReceiver = new UserDurationReceiver();
			// Cancels the alarms with request codes 101 and 100, only when one of the three Global
			// checks is true.
			userDurationReceiver.cancelAlarm(context, 101);
			userDurationReceiver.cancelAlarm(context, 100);
		}

		Intent splash = new Intent(context, ScreenLoginOption.class);
		// NEW_TASK lets a non-Activity context start the screen; CLEAR_TASK drops the existing
		// back stack so Back cannot return to signed-in screens.
		splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(splash);
	}

	/**
	 * Asynchronous: the stored QR_CODE, or "" when none is stored, is sent to
	 * ModelPackage.invalidUnlockSong, and the preference is removed only when the callback reports
	 * success.
	 */
	public static void removeQrUnlockSong() {
		String code = Helper.readString("QR_CODE","");
		ModelPackage.invalidUnlockSong(code, (result, error) -> {
			if(result) {
				Helper.removePref("QR_CODE");
			}
		});
	}

	public static void signInFirebaseAnonymously(Context context) {
		FirebaseAuth mAuth;
		mAuth = FirebaseAuth.getInstance();
		// On success the anonymous uid is stored before updateFcmToken runs; the order matters
		// because updateFcmToken checks for that uid synchronously at its start. Failure only
		// shows a toast.
		mAuth.signInAnonymously().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                mAuth.getCurrentUser();
                Helper.writeString("FAUTH_ANONYMOUS_UID", task.getResult().getUser().getUid());

				Helper.updateFcmToken();
            } else {
                Toast.makeText(context, "Authentication failed.", Toast.LENGTH_SHORT).show();
            }
        });
	}

	public static void updateFcmToken() {
		// Evaluated once, before the asynchronous token fetch, so the later callback uses the
		// value from this moment.
		boolean isHaveAnonymousId = !Helper.readString("FAUTH_ANONYMOUS_UID", "").isEmpty();
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						// The token is pushed only when the fetch succeeded, a user id exists, the
						// token differs case-insensitively from the stored APP_FCM_TOKEN, and an
						// anonymous uid was stored; it then goes both to the realtime database
						// under the user id and to AppMain.registerToken. Database write failures
						// are ignored.
						if (task.isSuccessful() && Global.getUserId() != null) {
							String token = task.getResult();
							String oldToken = Helper.readString("APP_FCM_TOKEN", "");
							if(!oldToken.equalsIgnoreCase(token)){
								if(isHaveAnonymousId){
									RealTimeDb.getRefTokens().child(Global.getUserId())
											.setValue(new Token(token))
											.addOnFailureListener(new OnFailureListener() {
												@Override
												public void onFailure(Exception e) {}
											});

									AppMain.registerToken(token);
								}
							}
						}
					}
				});
	}

	/**
	 * Does nothing without a user id; otherwise removes the user's database token entry, deletes
	 * the device's messaging token and removes the BACKEND_FCM_TOKEN preference.
	 */
	public static void removeFcmToken() {
		if (Global.getUserId() != null) {
			RealTimeDb.getRefTokens().child(Global.getUserId()).removeValue();
			FirebaseMessaging.getInstance().deleteToken();
			Helper.removePref("BACKEND_FCM_TOKEN");
		}
	}

	/**
	 * Reads an end date string from Remote Config under a key held in a string resource. Returns
	 * true only while the current time is before that date; a missing or unparseable value gives
	 * null from the converter and false.
	 */
	public static boolean stillPromoMusictainment(Context context) {
		String endDateStr = FirebaseRemoteConfig.getInstance().getString(context.getString(R.string.free_trial_end_date));
		Date endDate = DateConverter.StringToDate(endDateStr);
		if (endDate == null) {
			return false;
		}
		long endMillis = endDate.getTime();
		long diff = System.currentTimeMillis() - endMillis;
		if (diff < 0) {
			return true;
		}
		return false;
	}

	public static boolean canUnlockWithQr(Context context) {
		return FirebaseRemoteConfig.getInstance().getBoolean(context.getString(R.string.unlock_songs_with_qr_code));
	}


	/**
	 * On API 26+ the "Channel_1" channel is created on every call, which is a no-op once it
	 * exists, and from then on the channel's settings govern sound and vibration. The fixed id 666
	 * makes each alarm notification replace the previous one; tapping it opens ScreenParent.
	 */
	public static void showAlarmNotification(Context context, String title, String message) {
		Class<?> clazz = ScreenParent.class;
		Intent notificationIntent = new Intent(context, clazz);
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_IMMUTABLE);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"Channel_1")
				.setContentIntent(intent)
				.setSmallIcon(R.drawable.ic_setting_notif)
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(message))
				.setColor(ContextCompat.getColor(context, android.R.color.transparent))
				.setVibrate(new long[] { 1000L, 1000L, 1000L, 1000L, 1000L })
				.setSound(soundUri);

		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel("Channel_1", "AlarmManager channel", NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]{1000L, 1000L, 1000L, 1000L, 1000L});
			builder.setChannelId("Channel_1");
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}
		Notification notification = builder.build();
		if (notificationManager != null) {
			notificationManager.notify(666, notification);
		}
	}

	/**
	 * Sets the general badge flag before posting. On API 26+ a high-importance channel is created
	 * from string resources; the fixed id 0 makes each notification replace the last. Tapping
	 * opens ScreenStartup with the title and text as extras.
	 */
	public static void sendNotification(Context context, String title, String message, int icon){
		Helper.writeBoolean("BADGE_NOTIFICATION_GENERAL", true);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


		if (Build.VERSION.SDK_INT >= 26) {
			CharSequence channelName = context.getString(com.ads.control.R.string.default_notification_channel_name);
			String channelDes = "MydioSing Notification Channel";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel notificationChannel = new NotificationChannel(context.getString(R.string.default_notification_channel_id), channelName, importance);
			notificationChannel.setDescription(channelDes);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		Intent intent = new Intent(context, ScreenStartup.class);
		intent.putExtra("title", title);
		intent.putExtra("text", message);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		String channelId = context.getString(R.string.default_notification_channel_id);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
				.setAutoCancel(true)
				.setSound(soundUri).setSmallIcon(icon)
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(message))
				.setPriority(Notification.PRIORITY_MAX)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(pendingIntent);

		notificationManager.notify(0, notificationBuilder.build());
	}

	/**
	 * Fetches the user's profile, works out how many songs the remaining time allows, compares
	 * that with the cast receiver's queue length, then loads or appends the song. When the profile
	 * call returns an error nothing happens.
	 */
	public static void customAddToQueue(Context context, ModelSong.Item data) {
		// Get My Profile
		final String sessionId = Global.sessionId;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		final String timestamp = formatter.format(new Date());
		// The request is signed with genSignature over a yyyyMMddHHmmss timestamp in the US locale
		// and Global.salt.
		ModelUser.getMyProfile(sessionId, timestamp, Helper.genSignature(timestamp, Global.salt), (profile, error) -> {
			if (error == null) {
				try {
					long currentTimeMillis = DateConverter.StringToDate(DateConverter.getUTCDateTimeAsString()).getTime();

					long remainingMillis;
					// For these two Global modes the remaining time is the session end minus the
					// current UTC time; otherwise it is the profile's duration in minutes.
					if (Global.isMydiosingBooth() || Global.isB2B()) {
						remainingMillis = profile.sessionSingingEndInMillis - currentTimeMillis;// difference between current time and session end time
					} else {
						remainingMillis = profile.durationInMinutes * 60L * 1000L;
					}
					long remainingSeconds = remainingMillis / 1000L;
					int remainingMinutes = (int) (remainingSeconds / 60);

					int averageSongDuration = Global.getAverageSongMinutes();
					// E.g. 47 remaining minutes with a 4-minute average allows 11 songs; 3 minutes
					// gives 0, raised to 1 by the next check; under 1 minute stays 0. An average
					// of 0 throws ArithmeticException, which the catch turns into the failure
					// toast.
					int allowSong = remainingMinutes / averageSongDuration;
					if (remainingMinutes < averageSongDuration && remainingMinutes >= 1) {
						allowSong = 1;
					}
					int finalAllowSong = allowSong;

					CastSession castSession = CastUtils.getCastSession(context);
					if (castSession == null) {
						Toast.makeText(context, "Failed to add song to queue.", Toast.LENGTH_LONG).show();
						return;
					}
					RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
					if (remoteMediaClient == null) {
						Toast.makeText(context, "Failed to add song to queue.", Toast.LENGTH_LONG).show();
						return;
					}
					QueueDataProvider provider = QueueDataProvider.getInstance(context);
					int currentQueueSize;
					currentQueueSize = remoteMediaClient.getMediaQueue().getItemCount();

					if (currentQueueSize < finalAllowSong) {
						MediaInfo mInfo = Helper.buildMediaInfo(data.title, data.artist, data.urlPoster, data.uriSong, data.songId);
						MediaQueueItem item = new MediaQueueItem.Builder(mInfo).setAutoplay(true).setPreloadTime(20.0).build();
						MediaQueueItem[] mQI = new MediaQueueItem[1];
						mQI[0] = item;
						// An empty queue is started with queueLoad at index 0 with repeat off;
						// otherwise the item is appended at the end.
						if (currentQueueSize == 0)
							remoteMediaClient.queueLoad(mQI, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
						else
							remoteMediaClient.queueAppendItem(item, null);

						// Slots left after this add, e.g. 5 allowed with 2 queued gives 5 - 2 - 1
						// = 2 and "You may add 2 more songs".
						int remains = finalAllowSong - currentQueueSize - 1;
						String message1 = getDescription(remains);
						Dialog.showMessage(context, message1, "OK", null);
						Toast.makeText(context, "Video Added to Queue", Toast.LENGTH_SHORT).show();
						general.is_delete_queue = 1;

					} else {
						// 0 allowed means no time at all; otherwise the queue already holds as
						// many songs as the time allows.
						if (finalAllowSong == 0) {
							Toast.makeText(context, "Can not add song to queue. Not enough time ", Toast.LENGTH_LONG).show();
						} else {
							if (Global.isMydiosingBooth() || Global.isB2B()) {
								Dialog.showMessage(context, "Your remaining minutes is insufficient to add more songs", "Ok", null);
							} else {
								Toast.makeText(context, "You have insufficient minutes to add more song to ADD TO PLAY", Toast.LENGTH_LONG).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(context, "Failed to add song to queue.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 1 gives the singular message, 0 the full-queue message, any other value the plural message.
	 */
	private static String getDescription(int remains) {
		String message1 = "";
		if (remains == 1) message1 = "You may add " + remains + " more song to ADD TO PLAY";
		else if (remains == 0) message1 = "You have maximum songs on queue.";
		else message1 = "You may add " + remains + " more songs to ADD TO PLAY";
		return message1;
	}

	/**
	 * The first argument goes into KEY_SUBTITLE and the second into KEY_TITLE; the song id and
	 * video URL are also stored under the custom keys "songId" and "vidUrl" so they can be read
	 * back from the queue item. The video URL is the content id too.
	 */
	private static MediaInfo buildMediaInfo(String artis, String songName, String imageUrl, String videoUrl, int songId) {
		MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
		movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, artis);
		movieMetadata.putString(MediaMetadata.KEY_TITLE, songName);
		movieMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
		movieMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
		movieMetadata.putInt("songId", songId);
		movieMetadata.putString("vidUrl", videoUrl);

		return new MediaInfo.Builder(videoUrl)
				.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
				.setContentType("videos/mp4")
				.setMetadata(movieMetadata)
				.setStreamDuration(2596000L)
				.build();
	}

	/**
	 * E.g. "abcdefg" with interval 3 gives ceil(7/3) = 3 pieces: "abc", "def", "g"; the last piece
	 * holds the remainder, and an interval at least the string length gives the whole string as
	 * one piece.
	 */
	public static String[] splitStringEvery(String s, int interval) {
		int arrayLength = (int) Math.ceil(((s.length() / (double) interval)));
		String[] result = new String[arrayLength];

		int j = 0;
		int lastIndex = result.length - 1;
		for (int i = 0; i < lastIndex; i++) {
			result[i] = s.substring(j, j + interval);
			j += interval;
		} //Add the last bit
		result[lastIndex] = s.substring(j);

		return result;
	}

	public static void shareChooser(Context context, String title, String bodyMsg) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		// Plain-text ACTION_SEND wrapped in a chooser titled with the given title, so the user
		// picks the target app every time.
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, bodyMsg);
		context.startActivity(Intent.createChooser(sharingIntent, title));
	}

	/**
	 * Converts each value of a JSON object to its int as a string, e.g. {"gold":5} gives
	 * {"gold":"5"}. Malformed JSON or a value getInt cannot convert throws JSONException, which
	 * returns an immutable empty map and discards entries already collected.
	 */
	public static Map<String, String> getMydioStarsEquivalent(String value) {
		Map<String, String> map;
		try {
			JSONObject json = new JSONObject(value);
			map = new HashMap<>();
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				String key = it.next();
				map.put(key, json.getInt(key) + "");
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Collections.emptyMap();
	}
	/**
	 * Stores the connected access point's BSSID in Global.connectedBssid; the value comes straight
	 * from WifiInfo.getBSSID.
	 */
	public static void fetchWifiBssid(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		String bssid = info.getBSSID();
		Global.connectedBssid = bssid;
	}
	public static void fetchWifiSsid(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// The platform wraps UTF-8 SSIDs in double quotes, which are stripped here, e.g.
		// "\"Home\"" becomes Home.
		String ssid = info.getSSID().replace("\"", "");
		Global.connectedSsid = ssid;
	}

	/**
	 * A literal, not read from the context, so getAppPath and getUrlFromResource always use this
	 * string whatever package is installed.
	 */
	private static String getPackageName() {
		return "com.evromex.mydiosingapp";
	}

}
