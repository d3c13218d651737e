/*
 * An activity that shows the user's server-side image gallery in a three-column grid and returns
 * the chosen clips to its caller as two comma-joined intent extras. A caller opens it with
 * startActivity, which encodes the current selection, and getExtra decodes that selection into
 * selectedClips. Tapping apply calls save, which encodes selectedClips back into the result that
 * the caller reads with getResult. The gallery is requested with a session id, a timestamp and a
 * signature, and onGetGallery fills itemList and attaches the adapter. The adapter reports add
 * taps and selection changes through the listener methods. Adding takes a photo or picks an image,
 * shrinks it and recompresses it to JPEG, uploads it in addItem, and then reloads the gallery.
 */
package com.evromex.mydiosingapp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.adapter.ClipAdapter;
import com.evromex.config.Global;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.model.ModelAds;
import com.evromex.model.ModelGallery;
import com.evromex.util.ImageUtil;
import com.evromex.util.RealPath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScreenGallery extends AppCompatActivity implements ClipAdapter.OnItemClickListener, ModelGallery.IModelGallery {
    static final String TAG = ScreenGallery.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult in showDialog; onActivityResult uses them to
     * route a result to the camera handler or the picker handler.
     */
    private final int REQUEST_CAMERA = 0;
    private final int SELECT_FILE = 1;
    RecyclerView recyclerView;
    /**
     * The same list instance is handed to ClipAdapter, so onGetGallery clears and refills it in
     * place instead of assigning a new list.
     */
    List<ModelGallery.Item> itemList = new ArrayList<>();
    ClipAdapter mAdapter;
    /**
     * Holds the current selection: it is seeded from the launch intent in getExtra, changed by the
     * adapter callbacks, and written out by save.
     */
    List<ModelAds.Item> selectedClips = new ArrayList<>();
    private ProgressDialog pd;
    /**
     * The camera output file, set just before the camera is launched and read back in
     * onCaptureImageResult after the camera returns.
     */
    File fileImages;
    /**
     * Upload progress dialog, separate from pd, which only covers the gallery load.
     */
    private ProgressDialog progressBar;

    /**
     * Builds two parallel strings so that position i in the ids matches position i in the urls;
     * for example, clips (a, u1) and (b, u2) give "a,b" and "u1,u2". The caller receives the
     * result through its own onActivityResult with the given requestCode.
     */
    public static void startActivity(Activity activity, int requestCode, List<ModelAds.Item> selectedClips) {
        Intent intent = new Intent(activity, ScreenGallery.class);
        StringBuilder stringBuilderIds = new StringBuilder();
        StringBuilder stringBuilderUrl = new StringBuilder();
        for (ModelAds.Item c : selectedClips) {
            // Only the first item is appended without a leading comma, so no separator appears at
            // either end.
            if (stringBuilderIds.length() == 0) {
                stringBuilderIds.append(c.clipId);
                stringBuilderUrl.append(c.urlClip);
            } else {
                stringBuilderIds.append(",");
                stringBuilderIds.append(c.clipId);
                stringBuilderUrl.append(",");
                stringBuilderUrl.append(c.urlClip);
            }
        }
        intent.putExtra(INTENT_SELECTEDCLIPSID, stringBuilderIds.toString());
        intent.putExtra(INTENT_SELECTEDCLIPSURL, stringBuilderUrl.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Parses a result made by save; a missing or empty ids extra yields an empty list, which is
     * how an empty selection comes back. The url at each index is paired with the id at the same
     * index, so both strings must hold the same number of entries.
     */
    public static List<ModelAds.Item> getResult(Intent data) {

        String ids = data.getStringExtra(INTENT_SELECTEDCLIPSID);
        String urls = data.getStringExtra(INTENT_SELECTEDCLIPSURL);
        List<ModelAds.Item> itemList = new ArrayList<>();
        if (ids != null && ids.length() > 0) {
            String[] arids = ids.split(",");
            String[] arurls = urls.split(",");
            for (int i = 0; i < arids.length; i++) {
                ModelAds.Item item = new ModelAds.Item();
                item.clipId = arids[i];
                item.urlClip = arurls[i];
                itemList.add(item);
            }
        }
        return itemList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_gallery_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_back);
        TextView titlet = toolbar.findViewById(R.id.toolbar_title);
        titlet.setText("Gallery");
        getExtra();


        String strSessionID = Global.sessionId;
        // The timestamp uses a fixed US locale so its digits stay ASCII on any device, and the
        // signature is derived from it and the shared salt.
        String ts = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(ts, Global.salt);
        // Starts the gallery load; the reply arrives in onGetGallery, which dismisses pd and fills
        // the grid.
        ModelGallery.getAllGallery(strSessionID, ts, signature, this);

        mAdapter = new ClipAdapter(this, itemList, this);
        recyclerView = findViewById(R.id.playlist);
        progressBar = new ProgressDialog(this);
        pd = Helper.progressDialog(this);
        pd.show();

    }

    /**
     * Back behaves like the up button: the result is RESULT_CANCELED, so the caller gets no new
     * selection.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 100 is the id that onOptionsItemSelected maps to save.
        menu.add(Menu.NONE, 100, Menu.NONE, R.string.apply)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 100:
                save();
                return true;
            case android.R.id.home:
                cancel();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void cancel() {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * Uses the same encoding as startActivity, so getResult can parse it. With an empty selection
     * both extras are empty strings, which getResult turns into an empty list.
     */
    void save() {
        Intent data = new Intent();
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder stringBuilderUrl = new StringBuilder();
        for (ModelAds.Item c : selectedClips) {
            if (stringBuilder.length() == 0) {
                stringBuilder.append(c.clipId);
            } else {
                stringBuilder.append(",");
                stringBuilder.append(c.clipId);
            }

            if (stringBuilderUrl.length() == 0) {
                stringBuilderUrl.append(c.urlClip);
            } else {
                stringBuilderUrl.append(",");
                stringBuilderUrl.append(c.urlClip);
            }
        }
        data.putExtra(INTENT_SELECTEDCLIPSID, stringBuilder.toString());
        data.putExtra(INTENT_SELECTEDCLIPSURL, stringBuilderUrl.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    static final String INTENT_SELECTEDCLIPSID = "INTENT_SELECTEDCLIPSID";
    static final String INTENT_SELECTEDCLIPSURL = "INTENT_SELECTEDCLIPSURL";

    /**
     * Rebuilds selectedClips from the launch extras by splitting both strings at commas and
     * pairing them by index; with no ids extra the selection starts empty.
     */
    void getExtra() {
        Intent intent = getIntent();
        String ids = intent.getStringExtra(INTENT_SELECTEDCLIPSID);
        String urls = intent.getStringExtra(INTENT_SELECTEDCLIPSURL);

        if (ids != null) {
            String[] arids = ids.split(",");
            String[] arurls = urls.split(",");
            for (int i = 0; i < arids.length; i++) {
                ModelAds.Item item = new ModelAds.Item();
                item.clipId = arids[i];
                item.urlClip = arurls[i];
                selectedClips.add(item);
            }
        }
    }

    /**
     * Offers the camera or the image picker only while the gallery holds fewer than 20 items; at
     * 20 or more it shows the limit message instead. Permissions are checked when an option is
     * tapped, and if validatePermission returns false nothing is launched.
     */
    private void showDialog() {
        CharSequence[] items;
        items = new CharSequence[]{getString(R.string.takephoto), getString(R.string.choosefromlibrary)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (itemList.size() < 20) {
            builder.setTitle(getString(R.string.choose_one));
            builder.setItems(items, (dialog, item) -> {
                boolean result1 = validatePermission();
                switch (item) {
                    case 0:
                        if (result1) {
                            // The file is named after the current millisecond time, and it is kept
                            // in fileImages because onCaptureImageResult reads the photo from this
                            // path rather than from the returned intent.
                            fileImages = new File(Helper.getPathExternal() + "/" + System.currentTimeMillis() + ".jpg");
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImages));
                            startActivityForResult(intent, REQUEST_CAMERA);
                        }
                        break;
                    case 1:
                        if (result1) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(
                                    Intent.createChooser(intent, "Select File"),
                                    SELECT_FILE);
                        }
                        break;
                }
            });
        } else {
            builder.setMessage(getString(R.string.max_clip, 20));
            builder.setNegativeButton(getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();
            });
        }
        builder.show();
    }

    /**
     * Asks for storage-write and camera access together under request code 1000; the returned
     * boolean decides whether showDialog goes on.
     */
    boolean validatePermission() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        return HelperPermission.requests(this, permissions, 1000);
    }

    /**
     * A cancelled result is dropped before the request code is checked, so neither handler runs
     * when the user backs out.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        switch (requestCode) {
            case REQUEST_CAMERA:
                onCaptureImageResult(data);
                break;
            case SELECT_FILE:
                onSelectFromGalleryResult(data);
                break;

        }

    }

    /**
     * Decodes the photo at reduced size, corrects its orientation, resizes it to 640x480,
     * recompresses it as JPEG at quality 70, overwrites the same file and uploads it. If
     * orientation or resizing throws IOException, the decoded bitmap goes on as it is; if the
     * decode returns null or the write fails, nothing is uploaded.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap decodeOriginFile = decodeImages(fileImages.getAbsolutePath(), 1000, 700);
        if (decodeOriginFile == null)
            return;
        try {
            decodeOriginFile = ImageUtil.modifyOrientation(decodeOriginFile, fileImages.getAbsolutePath());
            decodeOriginFile = ImageUtil.resize(decodeOriginFile, 640, 480);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final ByteArrayOutputStream baosImage = new ByteArrayOutputStream();
        decodeOriginFile.compress(Bitmap.CompressFormat.JPEG, 70, baosImage);
        try {
            fileImages.createNewFile();
            FileOutputStream fos = new FileOutputStream(fileImages);
            fos.write(baosImage.toByteArray());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        addItem(fileImages);
    }

    /**
     * A two-pass decode: the first pass reads only the size, and the second decodes with a
     * subsample factor. For a 4000x3000 image with wi 1000 and hi 700, height 3000 gives
     * round(3000/700) = 4, and 4000/4 = 1000 is not above 1000, so inSampleSize is 4, which yields
     * about 1000x750.
     */
    private Bitmap decodeImages(String filePath, int wi, int hi) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, option);
        final int reqHeight = hi;
        final int reqWidth = wi;
        int scale = 1;
        int height = option.outHeight;
        int width = option.outWidth;
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the memory
        // the decode needs.
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        if (height > reqHeight) {
            scale = Math.round((float) height / (float) reqHeight);
        }
        // The width test uses the height-derived scale, and when the image is still too wide it
        // replaces that scale with the width ratio rather than combining the two.
        if ((width / scale) > reqWidth) {
            scale = Math.round((float) width / (float) reqWidth);
        }
        option.inSampleSize = scale;
        option.inJustDecodeBounds = false;
        Bitmap dummy = BitmapFactory.decodeFile(filePath, option);
        return dummy;
    }


    /**
     * When decoding or writing fails, nothing is passed to addItem. When only the orientation fix
     * fails, the decoded image is sent as it is.
     */
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap selectedImage = null;
        if (data != null) {
            try {
                // Loads the full-size bitmap from the content URI, then reads the orientation from
                // the file path that RealPath resolves for the same URI.
                selectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                selectedImage = ImageUtil.modifyOrientation(selectedImage, RealPath.getRealPath(this, data.getData()));
                selectedImage = ImageUtil.resize(selectedImage, 640, 480);
            } catch (IOException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        if (selectedImage == null)
            return;
        final ByteArrayOutputStream baosImage = new ByteArrayOutputStream();
        if (selectedImage != null)
            selectedImage.compress(Bitmap.CompressFormat.JPEG, 70, baosImage);
        byte[] imgByteArray = baosImage.toByteArray();
        // The copy goes to the app cache directory under a millisecond-time name, so each pick
        // gets its own file.
        File destination = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(imgByteArray);
            fo.flush();
            fo.close();
        } catch (IOException ex) {
            return;
        }
        addItem(destination);
    }

    /**
     * Uploads the file with a fresh signature and shows a horizontal progress dialog from 0 to
     * 100. Only a successful upload reloads the gallery; the dialog is dismissed either way.
     */
    private void addItem(File destination) {
        String strSessionID = Global.sessionId;
        String ts = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(ts, Global.salt);
        ModelGallery.Upload(destination.getAbsolutePath(), strSessionID, ts, signature, new ModelGallery.IModelUploadGallery() {
            // The dialog's maximum, so the percent values passed to onProgress fill the bar
            // directly.
            public static final int MAX_PROGRESS = 100;

            @Override
            public void onPre() {
                progressBar.setCancelable(false);
                progressBar.setMessage(getString(R.string.upload_clip));
                progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressBar.setProgress(0);
                // A null number format hides the "n/max" text, leaving only the bar and its
                // percentage.
                progressBar.setProgressNumberFormat(null);
                progressBar.setMax(MAX_PROGRESS);
                progressBar.show();
            }

            @Override
            public void onProgress(int percent) {
                progressBar.setProgress(percent);
            }

            @Override
            public void onUpload(Exception error, String result) {
                progressBar.dismiss();
                if (error == null) {
                    // Only a successful upload reloads the gallery, so the new image shows up in
                    // the grid.
                    prepareData();
                }
            }
        });
    }

    /**
     * Makes the same signed gallery request as onCreate, but it does not show pd; the reply again
     * lands in onGetGallery.
     */
    private void prepareData() {
        String strSessionID = Global.sessionId;
        String ts = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(ts, Global.salt);
        ModelGallery.getAllGallery(strSessionID, ts, signature, this);
    }

    @Override
    public void onClickAdd() {
        showDialog();
    }

    /**
     * Turns the gallery item into a ModelAds.Item and adds it only if indexOf finds no equal
     * entry. indexOf uses ModelAds.Item equals, so whether a repeat is caught depends on how that
     * class defines equality.
     */
    @Override
    public void onItemSelected(ModelGallery.Item item, int position) {
        ModelAds.Item i = new ModelAds.Item();
        i.clipId = item.clipId;
        i.urlClip = (String) item.urlClip;
        int p = selectedClips.indexOf(i);
        if (p == -1)
            selectedClips.add(i);
    }

    /**
     * Removes the entry that equals this item, found through ModelAds.Item equals in the same way
     * as in onItemSelected.
     */
    @Override
    public void onItemUnselected(ModelGallery.Item item, int position) {
        ModelAds.Item i = new ModelAds.Item();
        i.clipId = item.clipId;
        i.urlClip = (String) item.urlClip;
        int p = selectedClips.indexOf(i);
        if (p >= 0)
            selectedClips.remove(i);
    }

    /**
     * The probe carries only clipId, so a match is found only if ModelAds.Item equality does not
     * depend on urlClip.
     */
    @Override
    public boolean onCheckItemSelected(String id) {
        ModelAds.Item i = new ModelAds.Item();
        i.clipId = id;
        int p = selectedClips.indexOf(i);
        return p >= 0;
    }

    /**
     * Dismissing pd is wrapped because this callback also runs after uploads, when pd has already
     * been dismissed. A finishing activity skips the update, and a null items list makes addAll
     * throw a NullPointerException that is caught, which leaves the grid empty.
     */
    @Override
    public void onGetGallery(List<ModelGallery.Item> items, Exception exeption, int totalPage) {

        try {
            pd.dismiss();
        } catch (Exception e) {
        }
        if (isFinishing()) {
            return;
        }
        itemList.clear();
        try {
            itemList.addAll(items);
            // The layout manager and adapter are set again on every reload, so the grid always
            // shows the freshly filled itemList.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setHasFixedSize(true);

            recyclerView.setAdapter(mAdapter);

        } catch (NullPointerException e) {

        }
    }
}
