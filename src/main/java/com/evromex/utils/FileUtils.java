/*
 * Keeps chat images in album folders under the app's external Pictures directory, split by sent or
 * received and by GIF or other image. Bitmaps are saved as JPEG with the source's EXIF data copied
 * and the media scanner notified, while GIFs are copied byte for byte; both background savers
 * report through listeners. Stored files can also be read back as bitmaps, uploaded to or
 * downloaded from Firebase Storage, and sampled into thumbnails. Every use of a caller-given file
 * name is checked with isInsideDir first, and generated names share the imageIndex counter.
 */
package com.evromex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.evromex.database.firebase.RealTimeDb;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class FileUtils {

    public static final String TAG                     = "FileUtils";
    public static final String MYDIO_CAMERA_DIR        = "MYDIO Camera";
    private static final String MYDIO_IMAGES_DIR       = "MYDIO Images";
    private static final String MYDIO_GIFS_DIR         = "MYDIO GIFs";
    private static final String MYDIO_SENT_IMAGES_DIR  = "MYDIO Images/Sent";
    private static final String MYDIO_SENT_GIFS_DIR    = "MYDIO GIFs/Sent";

    /**
     * Shared by every createImageFileName call and never reset here, so names made within the same
     * second still differ by their numeric suffix.
     */
    private static int imageIndex = 0;

    public static String saveSentImageToPrivateAlbum(Context context, String fileName, Bitmap bitmap, Uri uri) {
        return saveImageToPrivateAlbum(context, fileName, true, bitmap, uri);
    }

    public static String saveReceivedImageToPrivateAlbum(Context context, String fileName, Bitmap bitmap, Uri uri) {
        return (saveImageToPrivateAlbum(context, fileName, false, bitmap, uri));
    }

    public static Bitmap getSentImageBitmapFromPrivateAlbum(Context context, String fileName) {
        return getImageBitmapFromPrivateAlbum(context, true, fileName);
    }

    public static Bitmap getReceivedImageBitmapFromPrivateAlbum(Context context, String fileName) {
        return getImageBitmapFromPrivateAlbum(context, false, fileName);
    }

    /**
     * Returns null when the name escapes the album or the file does not exist. The album is picked
     * by the name's own extension, so a .gif name is looked up in the GIF folder.
     */
    public static File getImageFile(Context context, boolean isSentImage, String fileName) {
        String extension = getExtension(fileName);

        File storageDir;
        if (isSentImage) {
            storageDir = getSentImageAlbumStorageDir(context, extension);
        } else {
            storageDir = getReceivedImageAlbumStorageDir(context, extension);
        }
        File file = new File(storageDir, fileName);
        return (isInsideDir(storageDir, file) && file.exists() ? file : null);
    }

    /**
     * Canonical paths resolve '..' segments and symbolic links before comparing, so a name like
     * '../x.jpg' lands outside and fails. The appended separator keeps a sibling folder whose name
     * merely starts with the album's name from passing, and makes the album directory itself count
     * as outside. An IOException also counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static String getAbsoluteImageFilePath(Context context, boolean isSentImage, String fileName) {
        String extension = getExtension(fileName);

        File storageDir;
        if (isSentImage) {
            storageDir = getSentImageAlbumStorageDir(context, extension);
        } else {
            storageDir = getReceivedImageAlbumStorageDir(context, extension);
        }
        File file = new File(storageDir, fileName);

        if (isInsideDir(storageDir, file) && file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Lowercases the text after the last dot. Returns an empty string for null, empty or dotless
     * names, and for names whose only dot is the first character. For example, 'a.JPG' gives
     * 'jpg', while '.gif' and 'a.' both give ''.
     */
    public static String getExtension(String fileName) {
        if (fileName != null && !fileName.isEmpty()) {
            int lastIndexOf = fileName.lastIndexOf(".");
            if (lastIndexOf > 0) {
               return fileName.substring(lastIndexOf+1).toLowerCase();
            }
        }

        return "";
    }

    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * mkdirs also creates missing parents, which the nested Sent folders need.
     */
    private static File getPrivateAlbumStorageDir(Context context, String albumName) {
        File file = new File(context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), albumName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * The extension must already be lowercase, as getExtension makes it; any value other than
     * 'gif' selects the images folder.
     */
    private static File getSentImageAlbumStorageDir(Context context, String extension) {
        if (extension.equals("gif")) {
            return getPrivateAlbumStorageDir(context, MYDIO_SENT_GIFS_DIR);
        } else {
            return getPrivateAlbumStorageDir(context, MYDIO_SENT_IMAGES_DIR);
        }
    }

    /**
     * Received files go to the top-level album folders, which also contain the Sent subfolders.
     */
    private static File getReceivedImageAlbumStorageDir(Context context, String extension) {
        if (extension.equals("gif")) {
            return getPrivateAlbumStorageDir(context, MYDIO_GIFS_DIR);
        } else {
            return getPrivateAlbumStorageDir(context, MYDIO_IMAGES_DIR);
        }
    }

    /**
     * The file is created directly in the Pictures directory, outside the album folders.
     * createTempFile inserts a generated unique part between the prefix and the .jpg suffix and
     * creates the empty file.
     */
    public static File createCameraImageFile(Context context) throws IOException {
        File file = File.createTempFile(
                "IMG-MYDIO",
                ".jpg",
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        );
        return file;
    }

    /**
     * A null extension gives .jpg, an empty one no suffix, 'gif' gives .gif and anything else
     * .jpg. The seventh call in a process yields IMG-<yyyyMMddHHmmss>-MYDIO0007.jpg, and past 9999
     * the counter prints more digits.
     */
    public static String createImageFileName(String extension) {
        String suffix = ".jpg";
        if (extension != null) {
            if (extension.isEmpty()) {
                suffix = "";
            } else if (extension.equals("gif")) {
                suffix = ".gif";
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        imageIndex += 1;
        String imageFileName = "IMG-" + timeStamp + "-MYDIO" + String.format(Locale.US, "%04d", imageIndex) + suffix;
        return imageFileName;
    }

    /**
     * Each retry advances the shared counter, so a taken name is replaced by a fresh one until an
     * unused one turns up. No file is created here.
     */
    private static File createNewImageFile(File storageDir, String extension) {
        File file = new File(storageDir, createImageFileName(extension));
        while (file.exists()) {
            file = new File(storageDir, createImageFileName(extension));
        }
        return file;
    }

    /**
     * Returns null when the album cannot be written or external storage is not mounted writable;
     * saveImageToPrivateAlbum then gives up before writing anything.
     */
    private static File getStorageDir(Context context, boolean isSentImage, String extension) {
        File storageDir;

        if (isSentImage) {
            storageDir = getSentImageAlbumStorageDir(context, extension);
        } else {
            storageDir = getReceivedImageAlbumStorageDir(context, extension);
        }

        // Check the storage dir is available to save images
        if (storageDir != null && storageDir.canWrite() && isExternalStorageWritable()) {
            return storageDir;
        }
        return null;
    }

    /**
     * The name's extension only picks the album, while a generated name takes its suffix from the
     * URI. A given name is used as is but must stay inside the album. Returns the saved file's
     * name, or null if any step inside the try fails.
     */
    private static String saveImageToPrivateAlbum(Context context, String fileName, boolean isSentImage, Bitmap bitmap, Uri uri) {
        String extension = getExtension(fileName);
        File storageDir = getStorageDir(context, isSentImage, extension);
        if (storageDir == null) {
            return null;
        }

        // getFileExtensionFromUrl returns "" for URIs without an extension, which is typical of
        // content URIs, hence the jpg default. A GIF that comes this way is saved as its decoded
        // JPEG, in the album chosen above.
        extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension.isEmpty() || extension.equals("gif")) {
            extension = "jpg";
        }

        File file;
        if ((fileName == null) || fileName.isEmpty()) {
            file = createNewImageFile(storageDir, extension);
        } else {
            file = new File(storageDir, fileName);
            if (!isInsideDir(storageDir, file)) {
                return null;
            }
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Every bitmap is written as JPEG whatever the extension; saveGifToPrivateAlbum
                // copies GIF bytes unchanged.
                bitmap.compress(Bitmap.CompressFormat.JPEG, getCompressionQuality(bitmap.getByteCount()), out);

                out.flush();
            } finally {
                out.close();
            }

            // EXIF is read from the source URI and copied onto the written JPEG. An exception here
            // also returns null, even though the file has already been written.
            ContentResolver resolver = context.getContentResolver();
            InputStream inputStream = resolver.openInputStream(uri);
            ExifInterface exifInterface = ExifUtil.getExif(inputStream);
            closeQuietly(inputStream);
            if (exifInterface != null) {
                ExifUtil.copyExif(file.getAbsolutePath(), exifInterface);
            }

            // Tell the media scanner about the new file so that it is immediately available to the user.
            informMediaScanner(context, file);

        } catch (Exception e) {
            return null;
        }

        return file.getName();
    }


    /**
     * Both callbacks run on the background thread that did the save, not on the main thread.
     */
    public interface OnSaveImageToPrivateAlbumSuccessListener{
        void onSuccess(String fileName);
        void onFailed();
    }

    /**
     * AsyncTask.execute queues the work on AsyncTask's shared serial executor, so saves run one
     * after another off the calling thread.
     */
    public static void saveImageToPrivateAlbum(Context context, boolean isSentImage, Uri uri, OnSaveImageToPrivateAlbumSuccessListener listener) {
        AsyncTask.execute(() ->
                saveImageToPrivateAlbumImpl(context, isSentImage, uri, listener)
        );
    }

    /**
     * Decodes the whole image at full size, then saves it under a freshly generated name. A source
     * that fails to decode leaves bitmap null, so compress throws inside the save's catch-all and
     * the save returns null, which triggers onFailed. An unopenable URI also ends in onFailed.
     */
    private static void saveImageToPrivateAlbumImpl(Context context, boolean isSentImage, Uri uri, OnSaveImageToPrivateAlbumSuccessListener listener) {
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    Objects.requireNonNull(context.getContentResolver().openFileDescriptor(uri, "r"));
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            if (fileDescriptor != null) {
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                closeQuietly(parcelFileDescriptor);
                String fileName;
                if (isSentImage) {
                    fileName = saveSentImageToPrivateAlbum(context, null, bitmap, uri);
                } else {
                    fileName = saveReceivedImageToPrivateAlbum(context, null, bitmap, uri);
                }

                if (listener != null) {
                    if (fileName != null) {
                        listener.onSuccess(fileName);
                    } else {
                        listener.onFailed();
                    }
                }
            } else {
                closeQuietly(parcelFileDescriptor);
                if (listener != null) {
                    listener.onFailed();
                }
            }
        } catch (FileNotFoundException e) {
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    /**
     * The byte count is the bitmap's in-memory size, not its file size. For ARGB_8888, a 300x300
     * bitmap holds 360000 bytes, which is above 256000, so it gets quality 25; a 250x250 bitmap
     * holds 250000 and keeps 100.
     */
    private static int getCompressionQuality(long byteCount) {
        if (byteCount > (250 * 1024)) {
            return 25;
        } else {
            return 100;
        }
    }

    public interface OnSaveGifToPrivateAlbumSuccessListener {
        void onSuccess(String fileName);
        void onFailed();
    }

    public static void saveGifToPrivateAlbum(Context context, boolean isSentImage, Uri uri, OnSaveGifToPrivateAlbumSuccessListener listener) {
        AsyncTask.execute(() ->
                saveGifToPrivateAlbumImpl(context, isSentImage, uri, listener)
        );
    }

    /**
     * Copies the source bytes unchanged, so animation survives, into a freshly named .gif file in
     * the sent or received GIF folder. onSuccess receives the new name, and a failed copy or
     * unopenable URI gives onFailed.
     */
    private static void saveGifToPrivateAlbumImpl(Context context, boolean isSentImage, Uri uri,
                                                  OnSaveGifToPrivateAlbumSuccessListener listener) {
        try {
            ContentResolver resolver = context.getContentResolver();
            InputStream inputStream = resolver.openInputStream(uri);
            File file = createNewImageFile(getStorageDir(context, isSentImage, "gif"), "gif");
            boolean created = createFileFromStream(inputStream, file);
            closeQuietly(inputStream);
            if (created) {
                if (listener != null) {
                    listener.onSuccess(file.getName());
                }
            } else {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        } catch (FileNotFoundException e) {
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    /**
     * Copies in 4096-byte chunks until read signals end of stream. The output is closed by
     * try-with-resources, while the input is left for the caller to close. Any exception,
     * including an IOException mid-copy, gives false.
     */
    private static boolean createFileFromStream(InputStream inputStream, File file) {
        try (OutputStream outputStream = new FileOutputStream(file)){
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Accepts null and swallows IOException from close, so cleanup steps do not fail on them.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void informMediaScanner(Context context, File file) {
        galleryAddImage(context, file.getAbsolutePath());
    }

    public static void informMediaScanner(Context context, Uri uri) {
        Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);
    }

    private static void galleryAddImage(Context context, String imageName) {
        Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imageName);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    private static Bitmap getImageBitmapFromPrivateAlbum(Context context, boolean isSentImage, String fileName) {
        String extension = getExtension(fileName);

        File storageDir;
        if (isSentImage) {
            storageDir = getSentImageAlbumStorageDir(context, extension);
        } else {
            storageDir = getReceivedImageAlbumStorageDir(context, extension);
        }

        // Returns null when the album is unreadable, storage is unmounted, the name escapes the
        // album, or BitmapFactory cannot decode the file, including when it is missing.
        if (storageDir != null && storageDir.canRead() && isExternalStorageReadable()
                && isInsideDir(storageDir, new File(storageDir, fileName))) {
            return BitmapFactory.decodeFile(storageDir.getAbsolutePath() + "/" + fileName);
        }
        return null;
    }

    /**
     * Uploads to chatKey/folder/fileName in the default bucket, always reading the file from the
     * sent album. Nothing happens and the listener is never called when RealTimeDb gives no chat
     * key or the local file check fails.
     */
    public static void saveImageToFirebaseStorage(Context context, String folder, String senderId,
                                                  String receiverId, String fileName, OnCompleteListener<UploadTask.TaskSnapshot> listener) {
        String chatKey = RealTimeDb.getChatKey(senderId, receiverId);
        if (chatKey == null) {
            return;
        }

        StorageReference reference = FirebaseStorage.getInstance().getReference(chatKey).child(folder).child(fileName);
        File storageDir = getSentImageAlbumStorageDir(context, getExtension(fileName));
        if (storageDir != null && storageDir.canRead() && isExternalStorageReadable()
                && isInsideDir(storageDir, new File(storageDir, fileName))) {
            putImageInFirebaseStorage(reference, storageDir.getAbsolutePath() + "/" + fileName, listener);
        }
    }

    /**
     * A missing file is ignored without calling the listener. Otherwise the open stream goes to
     * putStream and the listener is attached to the upload task.
     */
    private static void putImageInFirebaseStorage(StorageReference reference, String filePath, OnCompleteListener<UploadTask.TaskSnapshot> listener) {
        try {
            InputStream stream = new FileInputStream(new File(filePath));
            reference.putStream(stream).addOnCompleteListener(listener);
        } catch (FileNotFoundException e) {}
    }

    /**
     * Images and GIFs share the failure callback; only success is split by type.
     */
    public interface DownloadListener {
        void onDownloadImageSuccessful(String fileName);
        void onDownloadImageFailed(Exception e);
        void onDownloadGifSuccessful(String fileName);
    }

    /**
     * A type of exactly 'animated_gif' selects GIF folder and naming, and anything else selects
     * JPEG. The url is a path under the storage root, downloaded into the chosen local file. A
     * name that escapes the album triggers the failure callback at once, and no download starts.
     */
    public static void downloadImageFromUrl(Context context, String fileName, String type, String url,
                                            boolean isSentImage, DownloadListener listener) {
        String extension;
        if (type.equals("animated_gif")) {
            extension = "gif";
        } else {
            extension = "jpg";
        }

        if (fileName == null || fileName.isEmpty()) {
            fileName = FileUtils.createImageFileName(extension);
        }

        File storageDir;
        if (isSentImage) {
            storageDir = getSentImageAlbumStorageDir(context, extension);
        } else {
            storageDir = getReceivedImageAlbumStorageDir(context, extension);
        }
        File file = new File(storageDir, fileName);
        if (!isInsideDir(storageDir, file)) {
            listener.onDownloadImageFailed(new IOException("Invalid file name: " + fileName));
            return;
        }
        File file1 = file;

        FirebaseStorage.getInstance().getReference().child(url).getFile(file).addOnSuccessListener(taskSnapshot -> {
            if (type.equals("animated_gif")) {
                listener.onDownloadGifSuccessful(file1.getName());
            } else {
                listener.onDownloadImageSuccessful(file1.getName());
            }
        }).addOnFailureListener(e -> {
            listener.onDownloadImageFailed(e);
        });
    }

    public static void downloadImageFromFirebaseStorage(StorageReference reference, File file, OnCompleteListener listener) {
        reference.getFile(file).addOnCompleteListener(listener);
    }

    /**
     * Decodes twice: first only the bounds, then the pixels with a power-of-two inSampleSize
     * derived from the longest side. The stream is reopened because the bounds pass consumes it.
     * Returns null when the bounds are unknown or on IOException.
     */
    public static Bitmap getBitmapThumbnail(Context context, Uri uri, double thumbSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            ContentResolver resolver = context.getContentResolver();
            InputStream inputStream = resolver.openInputStream(uri);

            options.inJustDecodeBounds = true;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            BitmapFactory.decodeStream(inputStream, null, options);
            Objects.requireNonNull(inputStream).close();

            // BitmapFactory leaves -1 in outWidth and outHeight when it cannot read the image.
            if ((options.outWidth == -1) || (options.outHeight == -1)) {
                return null;
            }

            double sampleRatio;
            // A 4000x3000 image with thumbSize 500 gives ratio 8.0 and is sampled by 8 to 500x375.
            // A 1500-pixel longest side gives ratio 3.0 but is sampled only by 2 to 750, so the
            // result can approach twice thumbSize.
            double originalSize = (options.outHeight > options.outWidth) ? options.outHeight : options.outWidth;
            if (originalSize > thumbSize) {
                sampleRatio = originalSize / thumbSize;
            } else {
                sampleRatio = 1.0;
            }

            // Fresh options drop inJustDecodeBounds, so the second pass returns pixels.
            options = new BitmapFactory.Options();

            options.inSampleSize = getPowerOfTwoForSampleRatio(sampleRatio);
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            inputStream = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            Objects.requireNonNull(inputStream).close();

            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Floors the ratio, then keeps its highest set bit, the largest power of two not above it.
     * Ratios below 1 floor to 0, for which highestOneBit is 0, so 1 is returned instead.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        if (k == 0) return 1;
        else return k;
    }
}
