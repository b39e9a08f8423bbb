/*
 * Runs one piece of work for a NativeBridge, chosen by kind. Kinds 0 and 1 load data as a URL in
 * the bridge's WebView. Kind 2 decodes data as a base64 PNG, saves it and reports the outcome to
 * the page through runScript. Any other kind evaluates data as JavaScript. The two-argument
 * constructor always builds kind 2.
 */
package app.network;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import com.jalvenix.k1_browser.WebViewActivity;

import content.PermissionUtils;

import kotlin.Pair;

import io.sentry.W2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.io.CloseableKt;

import support.PermissionActivity;

import kotlin.text.StringsKt;

public final class JsTask implements Runnable {
    public final NativeBridge owner;
    public final String data;
    public final int kind;

    public JsTask(NativeBridge owner, String data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.webView.loadUrl(this.data);
                return;
            case 1:
                this.owner.webView.loadUrl(this.data);
                return;
            case 2:
                // Decodes the base64 part after the last comma, saves it as a PNG under Pictures/K1App
                // and reports the outcome to the page.
                String imageData = this.data;
                NativeBridge nativeBridge = this.owner;
                // Stays false unless the bytes were written and the stream closed.
                boolean saved = false;
                try {
                    // Only the last comma-separated piece is decoded, so a data URL prefix is
                    // dropped, and input with no comma is decoded whole.
                    List parts = StringsKt.split(imageData, new String[]{","}, false, 0);
                    if (parts.isEmpty()) {
                        throw new NoSuchElementException("List is empty.");
                    }
                    // Malformed input throws IllegalArgumentException,
                    // which the catch below turns into a false result.
                    byte[] imageBytes = Base64.decode((String) parts.get(CollectionsKt.getLastIndex(parts)), Base64.DEFAULT);
                    // The millisecond timestamp gives each save a distinct name unless two happen
                    // within the same millisecond.
                    String fileName = "k1_" + System.currentTimeMillis() + ".png";
                    WebViewActivity webViewActivity = nativeBridge.activity;
                    OutputStream outputStream = null;
                    // Android 10 and later insert a MediaStore entry with a relative path, and a
                    // null URI leaves the stream null so the result is false. Older versions need
                    // the write permission and write straight into the public Pictures directory.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_display_name", fileName);
                        contentValues.put("mime_type", "image/png");
                        contentValues.put("relative_path", "Pictures/K1App");
                        Uri imageUri = webViewActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        if (imageUri != null) {
                            outputStream = webViewActivity.getContentResolver().openOutputStream(imageUri);
                        }
                    } else if (PermissionUtils.checkSelfPermission(webViewActivity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "K1App");
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }
                        File imageFile = new File(directory, fileName);
                        FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                        // The file stream is passed through W2.j, and the stream it returns is the
                        // one written to.
                        outputStream = W2.j(fileOutputStream, imageFile);
                    } else {
                        // Without the permission, the method requests it with code 1001 and
                        // reports failure at once; nothing here retries the save.
                        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                        if (((Object) webViewActivity) instanceof PermissionActivity) {
                            ((PermissionActivity) (Object) webViewActivity).validateRequestPermissionsRequestCode(1001);
                        }
                        webViewActivity.requestPermissions(permissions, 1001);
                        nativeBridge.runScript("nativeSaveImgResult", MapsKt.mapOf(new Pair("success", Boolean.FALSE)));
                        return;
                    }
                    if (outputStream != null) {
                        // On a write failure, the stream is closed with the error attached and the
                        // error is rethrown to the outer catch.
                        try {
                            outputStream.write(imageBytes);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(outputStream, th);
                            throw th;
                        }
                        outputStream.close();
                        saved = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    saved = false;
                }
                // Reached on success and on any caught failure; the permission branch already sent
                // its own report and returned.
                nativeBridge.runScript("nativeSaveImgResult", MapsKt.mapOf(new Pair("success", Boolean.valueOf(saved))));
                return;
            default:
                // With a null callback, the script's result is discarded.
                this.owner.webView.evaluateJavascript(this.data, null);
                return;
        }
    }

    /**
     * Shortcut constructor for the image-saving task.
     */
    public JsTask(String data, NativeBridge owner) {
        this.kind = 2;
        this.data = data;
        this.owner = owner;
    }
}
