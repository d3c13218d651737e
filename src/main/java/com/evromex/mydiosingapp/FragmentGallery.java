/*
 * Shows the user's uploaded gallery images in a three-column grid and lets the user add a photo
 * from the camera or the device library, or delete one. prepareData asks ModelGallery for the
 * list, sending the session id, a yyyyMMddHHmmss timestamp and a signature built from that
 * timestamp. onGetGallery then replaces itemList and stores the server's counter, which showDialog
 * checks against a limit of 20. A new picture comes back through onActivityResult and is rotated
 * or resized and written to a file. addItem uploads that file, its callbacks drive the progress
 * dialog, and a successful upload reloads the list.
 */
package com.evromex.mydiosingapp;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.adapter.GalleryAdapter;
import com.evromex.config.Global;
import com.evromex.library.Dialog;
import com.evromex.library.DialogNew;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.model.ModelGallery;
import com.evromex.model.ModelListen;
import com.evromex.util.ImageUtil;
import com.evromex.util.RealPath;
import com.evromex.utils.ExifUtil;
import com.evromex.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentGallery extends Fragment implements GalleryAdapter.OnItemClickListener, ModelGallery.IModelGallery  {
    public static final String TAG = "FragmentGallery";

    View root;
    private ProgressDialog pd, progressBar;
    private boolean lock;
    /**
     * The adapter is built over this same list object, so clearing, filling or removing entries
     * here followed by notifyDataSetChanged is how the grid changes.
     */
    private List<ModelGallery.Item> itemList = new ArrayList<>();
    private GalleryAdapter mAdapter;

    //for image chooser
    private String userChoosenTask;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to route a result
     * to the camera or library handler.
     */
    private int REQUEST_IMAGE_CAPTURE = 3;
    private int SELECT_FILE = 1;
    /**
     * Being static, this path is shared by all instances and outlives this one while the camera
     * activity is in front. onCaptureImageResult falls back to it when the camera returns no
     * Intent or no output URI.
     */
    private static String currentCameraImagePath;
    /**
     * Server counter from the last onGetGallery; showDialog offers the add choices only while it
     * is below 20.
     */
    private int count;
    private File imageFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_gallery, container, false);
        lock = true;

        RecyclerView recyclerView = root.findViewById(R.id.playlist);

        mAdapter = new GalleryAdapter(getContext(), itemList, this);
        // pd covers loading the list, while progressBar is a separate dialog used only for upload
        // progress.
        pd = Helper.progressDialog(getContext());
        progressBar = new ProgressDialog(getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(mAdapter);

        prepareData();

        return root;
    }

    private void prepareData() {
        // pd stays up until onGetGallery dismisses it.
        pd.show();
        String sessionId = Global.sessionId;
        String dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(dateTime, Global.salt);

        ModelGallery.getAllGallery(sessionId, dateTime, signature, this);
    }

    @Override
    public void onClickAdd() {
        showDialog();
    }

    @Override
    public void onItemClick(ModelGallery.Item item, int position) {
        ScreenImageReview.startActivity(getContext(), item.urlClip);
    }

    @Override
    public void onDeleteGallery(ModelGallery.Item item, int position) {
        // The callback compares the chosen button label with the yes string, and the dialog is
        // dismissed on either answer.
        DialogNew.showMessage(getContext(), getString(R.string.sure_delete), getString(R.string.yes),getString(R.string.no), (cd,result)-> {
            if (result.equals(getString(R.string.yes))){

                String sessionId 	= Global.sessionId;
                String dateTime 	= new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String signature 	= Helper.genSignature(dateTime, Global.salt);

                ModelListen.deleteClips(item.clipId, sessionId, dateTime, signature, (v, e)->{
                    // On a failed delete the local list is left untouched, so the grid keeps
                    // showing the item.
                    if (e != null) return;
                    // Removes by object, so the position argument is not needed here.
                    itemList.remove(item);
                    mAdapter.notifyDataSetChanged();
                });
            }
            cd.dismiss();
        });
    }

    private void showDialog(){
        final CharSequence[] items = {getString(R.string.takephoto), getString(R.string.choosefromlibrary)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // At 20 or more items the builder gets only a message and an OK button instead of the two
        // choices.
        if (count < 20) {
            builder.setTitle(getString(R.string.choose_one));
            builder.setItems(items, (dialog, item) -> {
                // Checked before the branch; when it returns false neither branch starts an
                // activity, so the tap does nothing and the user has to choose again.
                boolean result = validatePermission();
                if (item == 0) {
                    userChoosenTask = "Take Photo";
                    if (result) {

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Ensure that there's a camera activity to handle the intent
                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                photoFile = FileUtils.createCameraImageFile(getContext());
                                if (photoFile != null) {
                                    imageFile = photoFile;
                                    // The authority string must match a FileProvider declared for
                                    // this app, otherwise getUriForFile throws
                                    // IllegalArgumentException.
                                    Uri photoURI = FileProvider.getUriForFile(getContext(), "com.evromex.mydiosingapp", photoFile);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    // Kept in the static field so onCaptureImageResult can find
                                    // the photo even when the camera returns no output URI.
                                    currentCameraImagePath = photoFile.getAbsolutePath();
                                }
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                                return;
                            }
                            // When createCameraImageFile returned null, the camera is still
                            // started but without EXTRA_OUTPUT.
                            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                        }

                    }
                } else if (item == 1) {
                    userChoosenTask = "Choose from Library";
                    if (result) {
                        Intent galleryIntent = new Intent();
                        galleryIntent.setType("image/*");
                        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), SELECT_FILE);
                    }
                }
            });
        } else {
            builder.setMessage(getString(R.string.max_clip,20));
            builder.setNegativeButton(getString(R.string.ok),(dialog, which) -> dialog.dismiss());
        }
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed activities are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                onCaptureImageResult(data);
            } else if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
        }
    }

    /**
     * Decodes in two passes, first reading only the dimensions and then decoding with a sample
     * size. For example, a 4000x1000 image with a 640x480 target first gets round(1000/480)=2, but
     * 4000/2=2000 is still wider than 640, so it becomes round(4000/640)=6.
     */
    private Bitmap decodeImages(String path,int newWidth, int newHeight ){
        int height, width,inSampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        height = options.outHeight;
        width = options.outWidth;

        // RGB_565 uses two bytes per pixel instead of four and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (height > newHeight) {
            inSampleSize = Math.round((float)height / (float)newHeight);
        }

        // Sample by width instead if the image is still too wide
        if ((width / inSampleSize) > newWidth) {
            inSampleSize = Math.round((float)width / (float)newWidth);
        }

        // BitmapFactory treats the sample size as a hint and may round it down to a power of two.
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        Bitmap scaledBitmap = BitmapFactory.decodeFile(path, options);
        return scaledBitmap;
    }

    boolean validatePermission(){
        String[] requests = {WRITE_EXTERNAL_STORAGE, CAMERA};
        // The boolean from HelperPermission is returned straight to showDialog, and 1000 is the
        // permission request code.
        return HelperPermission.requests(this, requests, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
    }

    private void onCaptureImageResult(Intent data) {
        Uri imageFileUri = null;
        // The output URI is taken from the returned intent when present. Otherwise the path stored
        // before launch is used, but only if the file exists.
        if (data != null)
            imageFileUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (imageFileUri == null && currentCameraImagePath != null) {
            File file = new File(currentCameraImagePath);
            imageFileUri = file.exists() ? FileProvider.getUriForFile(getContext(), "com.evromex.mydiosingapp", file) : null;
        }
        if (imageFileUri == null) return;

        try {
            Bitmap capturedImageBitmap;
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream in = getContext().getContentResolver().openInputStream(imageFileUri)) {
                capturedImageBitmap = BitmapFactory.decodeStream(in);
            }
            Bitmap resizedCameraImageBitmap = ExifUtil.rotateBitmap(getContext(),
                    capturedImageBitmap, imageFileUri);
            String adjustedImageFileUri = FileUtils.saveSentImageToPrivateAlbum(
                    getContext(), null, resizedCameraImageBitmap, imageFileUri);
            // The return value only gates the upload; the file sent is the one at
            // currentCameraImagePath.
            if (adjustedImageFileUri != null)
                addItem(new File(currentCameraImagePath));
        } catch (SecurityException | IOException e) {
        }
    }

    private void onSelectFromGalleryResult(Intent data) {

        Bitmap bm = null;
        if (data != null) {

            try {
                // Loads the full bitmap, applies the orientation for the resolved file path, then
                // passes 640 and 480 to ImageUtil.resize. A failure at any step leaves bm at its
                // last value, and only a null bm shows the failure message.
                bm = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), data.getData());
                String realPath= RealPath.getRealPath(getContext(), data.getData());
                bm = ImageUtil.modifyOrientation(bm, realPath);
                bm = ImageUtil.resize(bm, 640, 480);
            } catch (IOException | IllegalArgumentException | OutOfMemoryError e) {
            }
            if (bm == null) {
                Dialog.showMessage(getContext(), "Failed to get image from gallery", getString(R.string.ok), null);
                return;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 70 before writing, so the uploaded file is this
            // compressed copy and not the library original.
            bm.compress(Bitmap.CompressFormat.JPEG, 70, bos); //bm is the bitmap object
            byte[] data1 = bos.toByteArray();
            // Named by the current time in milliseconds in the app cache directory.
            File outFile = new File(getContext().getCacheDir(), System.currentTimeMillis()+".jpg");
            try {
                outFile.createNewFile();
                //write the bytes in file
                try (FileOutputStream fos1 = new FileOutputStream(outFile)) {
                    fos1.write(data1);
                    fos1.flush();
                }
            } catch (IOException e) {
                Dialog.showMessage(getContext(), "Failed to get image from gallery", getString(R.string.ok), null);
                return;
            }

            addItem(outFile);
        } else {
            Dialog.showMessage(getContext(), "Failed to get image from gallery", getString(R.string.ok), null);
        }
    }

    /**
     * Signs the request the same way prepareData does, then uploads the file at its absolute path.
     */
    private void addItem(File file) {
        String sessionId 	= Global.sessionId;
        String dateTime 	= new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature 	= Helper.genSignature(dateTime, Global.salt);

        ModelGallery.Upload(file.getAbsolutePath(), sessionId, dateTime, signature, new ModelGallery.IModelUploadGallery() {
            @Override
            public void onPre() {
                // Non-cancelable horizontal bar from 0 to 100. setProgressNumberFormat(null) hides
                // the numeric x/100 text and leaves only the bar and percentage.
                progressBar.setCancelable(false);
                progressBar.setMessage(getString(R.string.upload_clip));
                progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressBar.setProgress(0);
                progressBar.setProgressNumberFormat(null);
                progressBar.setMax(100);
                progressBar.show();
            }

            @Override
            public void onProgress(int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onUpload(Exception e, String url) {
                progressBar.dismiss();
                if (e == null) {
                    // A successful upload reloads the whole list so the new item and the updated
                    // counter come from the server. After a failure the dialog is only dismissed.
                    prepareData();
                }

            }
        });
    }

    @Override
    public void onGetGallery(List<ModelGallery.Item> items, Exception e,int mCounter) {
        // Dismissal is wrapped because the dialog may no longer be attached to a window by the
        // time the response arrives.
        try {if (pd !=null) pd.dismiss(); } catch (Exception a){}
        // Skips touching the list or adapter once the fragment is detached or its activity is gone
        // or finishing.
        if (isDetached() || getActivity() == null || getActivity().isFinishing()) return;
        if (e == null && items != null) {
            itemList.clear();
            itemList.addAll(items);
        }
        // The counter is stored even when the request failed or items is null. In that case the
        // old list is kept and only the counter changes.
        this.count = mCounter;
        mAdapter.notifyDataSetChanged();
    }
}
