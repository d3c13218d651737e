/*
 * An EditText that accepts images committed by a soft keyboard through the commit-content API,
 * advertising PNG, GIF, JPEG and WebP. Each committed URI goes to the SendImageListener set with
 * setListener, to sendGif or sendImage. Without a listener, the content is still accepted and then
 * ignored.
 */
package com.evromex.chats;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.MimeTypeMap;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.os.BuildCompat;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

public class ImageEditText extends AppCompatEditText {
    private Context mContext;
    private SendImageListener mSendImageListener;

    public interface SendImageListener {
        void sendImage(View view, Uri imageUri);
        void sendGif(View view, Uri imageUri);
    }

    public ImageEditText(Context context) {
        // The two-argument constructor called here already stores the context.
        this(context, null);
        mContext = context;
    }

    public ImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ImageEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setListener(SendImageListener listener) {
        mSendImageListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        final InputConnection ic = super.onCreateInputConnection(editorInfo);
        String[] mimeTypes = new String[]{
                "image/png",
                "image/gif",
                "image/jpeg",
                "image/webp"
        };
        // Keyboards offer image insertion only for the MIME types advertised in editorInfo.
        EditorInfoCompat.setContentMimeTypes(editorInfo, mimeTypes);

        InputConnectionCompat.OnCommitContentListener callback =
                (inputContentInfo, flags, opts) -> {
                    // On API 25 and later, a keyboard that grants read access needs
                    // requestPermission before the URI is read; if that fails, returning false
                    // tells the keyboard the content was rejected.
                    if (BuildCompat.isAtLeastNMR1() && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                        try {
                            inputContentInfo.requestPermission();
                        } catch (Exception e) {
                            return false;
                        }
                    }
                    Uri imageUri = inputContentInfo.getContentUri();
                    if (mSendImageListener != null) {
                        // GIFs are told apart by the MIME type in the content description or by the
                        // URI's .gif file extension; anything else goes to sendImage.
                        if (inputContentInfo.getDescription().hasMimeType("image/gif")
                                || MimeTypeMap.getFileExtensionFromUrl(imageUri.toString()).equals("gif")) {
                            mSendImageListener.sendGif(this, imageUri);
                        } else {
                            mSendImageListener.sendImage(this, imageUri);
                        }
                    }
                    // True reports the content as consumed, even when no listener was set.
                    return true;  // return true if succeeded
                };

        // The wrapper sends commitContent calls to callback and forwards all other calls to ic.
        return InputConnectionCompat.createWrapper(ic, editorInfo, callback);
    }
}
