/*
 * Encrypts and decrypts a fixed MP4 file in external storage with AES in CBC mode, and plays the
 * unencrypted file. onCreate generates a random AES key and a 16-byte IV once per activity
 * instance. The encrypt button turns original.mp4 into encrypted.mp4 using key. The decrypt button
 * turns encrypted.mp4 into decryped.mp4 using key2, which is rebuilt from the same encoded bytes
 * and shares the same IV. Because neither the key nor the IV is stored, decryption only works on a
 * file encrypted by the same instance. encrypt and decrypt share one streaming loop and differ
 * only in cipher mode.
 */
package com.evromex.mydiosingapp;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evromex.library.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TestMediaPlayer extends AppCompatActivity {

    private static final String ALGO_RANDOM_NUM_GENERATOR = "SHA1PRNG";
    private static final String ALGO_SECRET_KEY_GENERATOR = "AES";
    private static final String ALGO_VIDEO_ENCRYPTOR      = "AES/CBC/PKCS5Padding";
    private static final int DEFAULT_READ_WRITE_BLOCK_BUFFER_SIZE = 1024;
    /**
     * Matches the AES block size, which CBC requires as the IV length.
     */
    private static final int IV_LENGTH = 16;
    private static final String TAG = TestMediaPlayer.class.getSimpleName();

    /**
     * key2 holds the same key bytes as key, wrapped in a SecretKeySpec.
     */
    SecretKey key, key2;
    byte[] keyData;
    AlgorithmParameterSpec paramSpec;

    File inFile, outFile, outFile_dec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_media_player);

        inFile = new File(Helper.getPathExternal() + "/original.mp4");
        outFile = new File(Helper.getPathExternal() + "/encrypted.mp4");
        outFile_dec = new File(Helper.getPathExternal() + "/decryped.mp4");

        try {
            keyData          = (key = KeyGenerator.getInstance(ALGO_SECRET_KEY_GENERATOR).generateKey()).getEncoded();
            key2             = new SecretKeySpec(keyData, 0, keyData.length, ALGO_SECRET_KEY_GENERATOR);

            // Both buttons share this IV, since CBC decryption must use the IV that was used for
            // encryption.
            byte[] iv = new byte[IV_LENGTH];
            SecureRandom sr = SecureRandom.getInstance(ALGO_RANDOM_NUM_GENERATOR);
            sr.nextBytes(iv);

            paramSpec = new IvParameterSpec(iv);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        findViewById(R.id.encrypt).setOnClickListener((v) -> {
            // Try-with-resources closes only the input stream. The output stream is closed inside
            // encrypt, either through cos.close or through the init-failure path.
            try (FileInputStream fis = new FileInputStream(inFile)) {
                encrypt(key, paramSpec, fis, new FileOutputStream(outFile));
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IOException e) {
                e.printStackTrace();
            }
        });

        findViewById(R.id.decrypt).setOnClickListener((v) -> {
            try (FileInputStream fis = new FileInputStream(outFile)) {
                decrypt(key2, paramSpec, fis, new FileOutputStream(outFile_dec));
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IOException e) {
                e.printStackTrace();
            }
        });

        // Opening and closing the stream first throws FileNotFoundException, an IOException, when
        // the file is missing or unreadable, so MediaPlayer.create is skipped. create returns null
        // on failure, and a created player is released when playback completes.
        findViewById(R.id.player).setOnClickListener( (v) -> {
            try {
                FileInputStream fis = new FileInputStream(inFile);
                fis.close();

                File in = new File(inFile.toString());
                Uri uri = Uri.fromFile(in);
                MediaPlayer mp = MediaPlayer.create( this, uri);
                Toast.makeText(this, uri.toString(), Toast.LENGTH_SHORT).show();
                if (mp != null) {
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * If getting or initialising the cipher fails, out is closed before the error is rethrown.
     * Otherwise closing cos writes the final padded block and closes out. PKCS5 padding rounds up
     * to the next multiple of 16, so a 1000-byte input yields 1008 bytes, and a 1024-byte input
     * yields 1040.
     */
    public void encrypt(SecretKey skey, AlgorithmParameterSpec ivSpec,
                        InputStream in, OutputStream out) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IOException {
        Cipher cipher;
        CipherOutputStream cos;

        try {
            cipher = Cipher.getInstance(ALGO_VIDEO_ENCRYPTOR);
            cipher.init(Cipher.ENCRYPT_MODE, skey, ivSpec);
            cos = new CipherOutputStream(out, cipher);
        } catch (Throwable e) {
            out.close();
            throw e;
        }

        try {
            byte[] buffer = new byte[DEFAULT_READ_WRITE_BLOCK_BUFFER_SIZE];
            int count;
            // read returns -1 only at end of stream, and a zero-length read writes nothing.
            while ((count = in.read(buffer)) >= 0) {
                cos.write(buffer, 0, count);
            }
        } finally {
            cos.close();
        }

        Toast.makeText(this, "Encrpted", Toast.LENGTH_SHORT).show();

    }

    /**
     * Mirrors encrypt in decrypt mode. Closing the stream strips the padding, so the 1008-byte
     * ciphertext above becomes the original 1000 bytes again.
     */
    public void decrypt(SecretKey skey, AlgorithmParameterSpec ivSpec,
                        InputStream in, OutputStream out) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IOException {
        Cipher cipher;
        CipherOutputStream cos;

        try {
            cipher = Cipher.getInstance(ALGO_VIDEO_ENCRYPTOR);
            cipher.init(Cipher.DECRYPT_MODE, skey, ivSpec);
            cos = new CipherOutputStream(out, cipher);
        } catch (Throwable e) {
            out.close();
            throw e;
        }

        try {
            byte[] buffer = new byte[DEFAULT_READ_WRITE_BLOCK_BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) >= 0) {
                cos.write(buffer, 0, count);
            }
        } finally {
            // Closing finishes the cipher, handling the last block and its padding.
            cos.close();
        }

        Toast.makeText(this, "Decrpted", Toast.LENGTH_SHORT).show();
    }

}
