/*
 * Edits the signed-in user's profile and photo. onCreate wires the views and then requests the
 * current profile, signed with a yyyyMMddHHmmss timestamp and a signature made from that timestamp
 * and a shared salt; onGetProfile fills the fields when it returns. Name and mood are edited in a
 * text dialog, the birthday in a date picker, and gender and relationship through radio groups
 * that store short codes. Save sends all of these values and closes the screen at once, and the
 * server's answer is handled later in a callback. For a photo, the user picks the camera or the
 * gallery; onActivityResult routes the result by request code, and the image is decoded, rotated,
 * resized and compressed, then uploaded by updatePhoto, which publishes the returned URL.
 */
package com.evromex.mydiosingapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseReference;
import com.evromex.config.Global;
import com.evromex.database.firebase.RealTimeDb;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.model.ModelUser;
import com.evromex.util.ImageUtil;
import com.evromex.util.RealPath;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class ScreenEditProfile extends AppCompatActivity implements ModelUser.IModelMyProfile {
    private static final String TAG = "ScreenEditProfile";
    private Toolbar toolbar;
    private TextView tittle;
    final int MENU_SAVE = 100;
    private ImageView mImage;

    private TextView mBirthdate, mName, mMood;
    private RadioGroup radioGender,radioRelation;
    private ProgressDialog pd;
    /**
     * tglLahir is the birthday sent on save. The date listener sets it as yyyy-MM-dd, while
     * onGetProfile sets it as dd MMM yyyy, and updateProfile sends whichever was set last.
     */
    private String mGender,mRelation,tglLahir;
    private Calendar calendar;
    private DatePickerDialog.OnDateSetListener dt;
    private InputMethodManager imm;
    private String userChoosenTask;
    /**
     * onActivityResult matches these two request codes to the camera and gallery results.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * Set by createImageFile just before the camera launches, and read back in
     * onCaptureImageResult.
     */
    private String currentPhotoPath;
    File fileImages;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState  );
        setContentView(R.layout.screen_edit_profile  );
        // The path is restored here, before any camera result can arrive, so a screen recreated
        // while the camera was open still finds the photo file.
        if (savedInstanceState != null)
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");

        toolbar = findViewById(R.id.toolbar  );
        EditText search = toolbar.findViewById(R.id.toolbar_search);
        search.setVisibility(View.GONE);
        setSupportActionBar(toolbar  );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true  );
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_back  );
        tittle    = toolbar.findViewById(R.id.toolbar_title);
        tittle.setText(R.string.edit_profile);
        calendar = Calendar.getInstance();
        // The shared calendar is updated, so the next picker opens on the chosen date. For
        // example, picking 5 March 2000 (month index 2) shows 05 Mar 2000, using the default
        // locale's month name, and stores 2000-03-05.
        dt = (view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "dd MMM yyyy";
            String newFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf  = new SimpleDateFormat(myFormat);
            SimpleDateFormat sdf1 = new SimpleDateFormat(newFormat);
            mBirthdate.setText(sdf.format(calendar.getTime()));
            tglLahir = sdf1.format(calendar.getTime());

        };

        mImage      = findViewById(R.id.image  );
        mBirthdate  = findViewById(R.id.tvBirthDate  );
        mName       = findViewById(R.id.tvName  );
        mMood       = findViewById(R.id.tvMood  );
        radioGender = findViewById(R.id.radioGroup1  );
        radioRelation = findViewById(R.id.radioGroup2  );

        FloatingActionButton fabRecord = findViewById(R.id.fab_record  );

        pd = Helper.progressDialog(this  );

        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        mImage.setOnClickListener(view -> {
            selectImage();
        });

        mName.setOnClickListener(view -> {
            if (isFinishing()){
                return;
            }
            // This dialog changes only the TextView. Nothing is sent to the server until save.
            View items = View.inflate(ScreenEditProfile.this, R.layout.pop_up_text, null);
            final EditText fieldMessage = items.findViewById(R.id.field_message);
            TextView messageN = items.findViewById(R.id.message);

            messageN.setText(getString(R.string.your_name));

            fieldMessage.setText(mName.getText().toString());
            AlertDialog.Builder builder  = new AlertDialog.Builder(ScreenEditProfile.this);
            builder.setView(items)
                    .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                        imm.hideSoftInputFromWindow(fieldMessage.getWindowToken(), 0);
                        mName.setText(fieldMessage.getText().toString());
                        dialog.dismiss();
                    })
                    .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                        imm.hideSoftInputFromWindow(fieldMessage.getWindowToken(), 0);
                        dialog.dismiss();
                    });
            builder.show();
            // Focus is requested and the keyboard forced open after the dialog is shown. Both OK
            // and Cancel hide the keyboard again.
            fieldMessage.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        });

        mMood.setOnClickListener(view -> {
            if (isFinishing()){
                return;
            }
            View items = View.inflate(ScreenEditProfile.this, R.layout.pop_up_text, null);
            final EditText fieldMessage = items.findViewById(R.id.field_message);
            TextView messageN = items.findViewById(R.id.message);

            messageN.setText(getString(R.string.your_mood));

            fieldMessage.setText(mMood.getText().toString());
            // Works like the name dialog, but edits the mood text.
            imm.showSoftInput(fieldMessage, 0);
            AlertDialog.Builder builder  = new AlertDialog.Builder(ScreenEditProfile.this);
            builder.setView(items)
                    .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                        imm.hideSoftInputFromWindow(fieldMessage.getWindowToken(), 0);
                        mMood.setText(fieldMessage.getText().toString());
                        dialog.dismiss();
                    })
                    .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                        imm.hideSoftInputFromWindow(fieldMessage.getWindowToken(), 0);
                        dialog.dismiss();
                    });
            builder.show();
            fieldMessage.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        });

        mBirthdate.setOnClickListener(view -> {
            final DatePickerDialog datePicker = new DatePickerDialog(ScreenEditProfile.this, dt, calendar
                    .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.getDatePicker().setLayoutMode(ViewGroup.LAYOUT_MODE_OPTICAL_BOUNDS);
            datePicker.show();
        });

        // Gaining focus also opens a picker, in addition to the click listener above.
        mBirthdate.setOnFocusChangeListener((view, b) -> {
            if (b) {
                final DatePickerDialog datePicker = new DatePickerDialog(ScreenEditProfile.this, dt, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePicker.getDatePicker().setLayoutMode(ViewGroup.LAYOUT_MODE_OPTICAL_BOUNDS);
                datePicker.show();
            }
        });

        radioGender.setOnCheckedChangeListener((group, checkedId) -> {
            // Only these two ids set mGender; any other id leaves its value unchanged.
            switch(checkedId){
                case R.id.radioFemale:
                    mGender = "F";
                    break;
                case R.id.radioMale:
                    mGender = "M";
                    break;
            }
        });
        radioRelation.setOnCheckedChangeListener((group, checkedId) -> {
            // Only these two ids set mRelation; any other id leaves its value unchanged.
            switch(checkedId){
                case R.id.radioMerried:
                    mRelation = "MERRIED";
                    break;
                case R.id.radioSingle:
                    mRelation = "SINGLE";
                    break;
            }
        });

        View saveButton = findViewById(R.id.save_button  );
        saveButton.setOnClickListener(view -> {
            // The update is asynchronous and finish runs without waiting for it, so the result
            // callback arrives after the screen has begun closing.
            updateProfile();
            finish();
        });
        // The progress dialog stays up until onGetProfile dismisses it.
        pd.show();
        String sessionId = Global.sessionId;
        // Locale.US keeps the timestamp digits ASCII whatever the device locale, and the signature
        // is computed from this same string.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(timeStamp,Global.salt);
        ModelUser.getMyProfile(sessionId,timeStamp,signature,this);

    }

    @Override
    public void onGetProfile(ModelUser.Item item, Exception e) {
        try {
            // Any exception thrown by dismiss is ignored.
            pd.dismiss();

        }catch (Exception xx){}
        // On an error or a null item, the fields stay as they are and nothing is reported to the
        // user.
        if(e == null && item != null){
            // Example: 2000-03-05 becomes 05 Mar 2000. A value that fails to parse becomes an
            // empty string. A null birthday leaves tglLahir as it was, which is null on the first
            // load.
            if (item.birthday != null) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdff = new SimpleDateFormat("dd MMM yyyy");
                    Date testDate = sdf.parse(item.birthday);
                    tglLahir = sdff.format(testDate);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    tglLahir = "";
                }
            }
            try {
                // Picasso rejects an empty path with IllegalArgumentException. That exception is
                // swallowed and the current image stays.
                Picasso.get().load(item.urlPP).into(mImage);
            }catch (IllegalArgumentException  xx){}
            mName.setText(item.name);
            mMood.setText(item.mood);
            mBirthdate.setText(tglLahir);
            if(item.gender!=null) {
                // Any gender other than M checks Female. Checking a button also fires the radio
                // listener above.
                if (item.gender.equals("M")) {
                    radioGender.check(R.id.radioMale);
                } else {
                    radioGender.check(R.id.radioFemale);
                }
            }
            if(item.relationship!=null) {
                // Any relationship other than SINGLE checks the married button.
                if (item.relationship.equals("SINGLE")) {
                    radioRelation.check(R.id.radioSingle);
                } else {
                    radioRelation.check(R.id.radioMerried);
                }
            }
            // Overrides whatever the radio listeners set while checking
            mGender = item.gender;
            mRelation = item.relationship;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:{
                finish();
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    private void updateProfile(){
        String apikey = Global.sessionId;
        String dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(dateTime, Global.salt);
        // Sends the current TextView text together with mGender, mRelation and tglLahir, any of
        // which may be null if nothing ever set it.
        ModelUser.updateUserProfile(mName.getText().toString(), mMood.getText().toString(), mGender, tglLahir, mRelation, apikey, dateTime, signature, (json, ex) -> {

            try {
                pd.dismiss();
            }catch (Exception xx){}
            // A transport error shows only a generic message and leaves Global unchanged.
            if(ex != null){
                Helper.snackBar(getString(R.string.http_error));
                return;
            }

            try {
                // On success, name and mood go into Global and are persisted under the keys NAME
                // and MOOD. A JSONException, for a missing or non-boolean result field, shows the
                // exception text.
                if (json.getBoolean("result")) {
                    Global.name = mName.getText().toString();
                    Global.timeline = mMood.getText().toString();

                    Helper.writeString("NAME", Global.name);
                    Helper.writeString("MOOD", Global.timeline);
                    Helper.snackBar(getString(R.string.update_success));
                }else{
                    Helper.snackBar(getString(R.string.update_failed));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Helper.snackBar(e.toString());
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the request code chooses the handler.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            } else if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            }
        }
    }
    /**
     * Decodes a file scaled down to roughly widthF by heightF. The first pass reads only the
     * bounds; the second decodes the pixels with the chosen inSampleSize.
     */
    private Bitmap decodeImages(String path,int widthF,int heightF) {
        // Decode image size
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inJustDecodeBounds = true;

        int scale = 1;
        // For an unreadable file, the bounds come back as -1, so scale stays 1 and the second
        // decode returns null.
        BitmapFactory.decodeFile(path, options2);

        final int REQUIRED_HEIGHT = heightF;
        final int REQUIRED_WIDTH = widthF;
        final int HEIGHT = options2.outHeight;
        final int WIDTH = options2.outWidth;
        // RGB_565 uses two bytes per pixel and has no alpha.
        options2.inPreferredConfig = Bitmap.Config.RGB_565;

        // Example with 1000 by 700: a 4000x3000 photo gives round(3000/700) = 4; then 4000/4 =
        // 1000 is not above 1000, so the image is decoded at sample size 4.
        if (HEIGHT > REQUIRED_HEIGHT) {
            scale = Math.round((float) HEIGHT / (float) REQUIRED_HEIGHT);
        }
        // When the width still exceeds the limit, scale is recomputed from the width alone rather
        // than combined with the height scale. Example: 5000x1000 gives 1 from the height, then
        // round(5000/1000) = 5.
        if ((WIDTH / scale) > REQUIRED_WIDTH) {
            scale = Math.round((float) WIDTH / (float) REQUIRED_WIDTH);
        }

        // The decoder uses a power of two no larger than this value, so 5 decodes as 4.
        options2.inSampleSize = scale;
        options2.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options2);
    }

    /**
     * The camera writes to currentPhotoPath through EXTRA_OUTPUT, so data is not read. The path is
     * kept in the saved state, for a screen recreated while the camera is open. The file is then
     * overwritten with a 70% JPEG of the resized image before upload; one that can't be decoded is
     * reported and nothing is uploaded.
     */
    private void onCaptureImageResult(Intent data) {
        fileImages = new File(currentPhotoPath);
        Bitmap bm = decodeImages(fileImages.getAbsolutePath(),1000,700);
        if (bm == null) {
            Helper.snackBar(getString(R.string.update_failed));
            return;
        }
        try {
            // An IOException here is only logged, and bm keeps the result of the last step that
            // completed.
            bm = ImageUtil.modifyOrientation(bm,fileImages.getAbsolutePath());
            bm = ImageUtil.resize(bm,640,480);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
        FileOutputStream fo;
        try {
            // createNewFile does nothing when the file already exists, and the FileOutputStream
            // truncates it before writing.
            fileImages.createNewFile();
            fo = new FileOutputStream(fileImages);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The upload goes ahead even if writing failed, using whatever is on disk at that path.
        updatePhoto(fileImages);
        // The local file is shown at once; updatePhoto shows the server URL if the upload
        // succeeds.
        Picasso.get().load(fileImages).into(mImage);
    }

    /**
     * The picked image is copied into a new cache file named by the current millisecond as an 80%
     * JPEG, and that copy is uploaded. The resolved path is used only to correct orientation. An
     * image that can't be read or decoded is reported and nothing is uploaded.
     */
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm=null;
        String picturePath = null;
        if (data != null) {
            try {
                Context context = ScreenEditProfile.this;
                // The resolved path is passed to modifyOrientation, while the pixels are read
                // through the content URI.
                picturePath = RealPath.getRealPath(context, data.getData());
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                if (bm != null) {
                    bm = ImageUtil.modifyOrientation(bm,picturePath);
                    bm = ImageUtil.resize(bm,640,480);
                }
            } catch (IOException | IllegalArgumentException e) {
            }
        }
        if (bm == null) {
            Helper.snackBar(getString(R.string.update_failed));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bytes);

        byte[] arrays = bytes.toByteArray();
        // Each pick writes a new cache file, because the name is the current millisecond.
        File outputFile = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
        FileOutputStream fos ;
        try {
            outputFile.createNewFile();
            fos = new FileOutputStream(outputFile);
            fos.write(arrays);
            fos.flush();
            fos.close();
        } catch (IOException e) {
        }
        updatePhoto(outputFile);
        Picasso.get().load(outputFile).into(mImage);
    }

    /**
     * Shows the progress dialog and uploads the file with a fresh signed timestamp. On success,
     * msg holds the new photo URL.
     */
    private void updatePhoto(File fileImages ){
        String filePath = fileImages.getPath();
        String apikey = Global.sessionId;
        String dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(dateTime,Global.salt);
        pd.show();

        ModelUser.updatePP(filePath, apikey, dateTime, signature, (result, code, msg, ex) -> {
            try {
                pd.dismiss();
            }catch (Exception exx){}
            if (ex != null) {
                // A transport error shows the exception text.
                Helper.snackBar(ex.toString());
                return;
            }
            if (result) {
                // The URL is kept in Global.uriProfil and persisted under URLPP before the image
                // is reloaded from it.
                Global.uriProfil = Uri.parse(msg);
                Helper.writeString("URLPP", msg);
                Picasso.get().load(Global.uriProfil).into(mImage);
                Helper.snackBar(getString(R.string.update_success));
                // The Realtime Database is updated only when a user id is known. updateChildren
                // writes only imageUrl and leaves the user's other children intact.
                if(Global.getUserId()!=null) {
                    DatabaseReference user = RealTimeDb.getRefUserId().child(Global.getUserId());
                    Map<String, Object> userUpdates = new HashMap<>();
                    userUpdates.put("imageUrl", msg);
                    user.updateChildren(userUpdates);
                }
            } else {
                Helper.snackBar(getString(R.string.update_failed));
            }
        });
    }

    /**
     * Creates an empty file in the app's external pictures folder. createTempFile adds a unique
     * part after the timestamp prefix. Setting currentPhotoPath here is what lets
     * onCaptureImageResult find the photo, so this must run before the camera is launched.
     */
    File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        Log.d("Image",storageDir.toString());

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }


    private void selectImage() {
        PopupMenu popup = new PopupMenu(this, mImage);
        popup.getMenuInflater().inflate(R.menu.menu_picture, popup.getMenu());
        popup.setGravity(Gravity.CENTER);
        popup.setOnMenuItemClickListener(item -> {
            // Both permissions are requested with code 1000 before either choice is handled, and a
            // choice goes ahead only when this returns true.
            boolean result=validatePermission();
            switch(item.getItemId()){
                case R.id.photo:
                    userChoosenTask ="Take Photo";
                    if(result) {
                        Intent takePictureUriIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        try {
                            // The authority must match a FileProvider declared for the app,
                            // otherwise getUriForFile throws IllegalArgumentException.
                            Uri uriFile = FileProvider.getUriForFile(ScreenEditProfile.this,
                                    "com.evromex.mydiosingapp", createImageFile());

                            takePictureUriIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
                            startActivityForResult(takePictureUriIntent, REQUEST_CAMERA);
                        } catch (IOException e) {
                            // If the file can't be created, the camera is not launched.
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.gallery:
                    userChoosenTask ="Choose from Library";
                    if(result) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // The chooser result arrives as SELECT_FILE, with the picked image's URI
                        // in data.getData().
                        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                    }
                    break;
            }
            return false;
        });
        popup.show();
    }

    boolean validatePermission(){
        return HelperPermission.requests(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loop only inspects the grant results and starts nothing, so after granting, the user
        // picks the menu item again.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            if(grantResult!= PackageManager.PERMISSION_GRANTED){
                return;
            }
        }
    }

}
