/*
 * Handles a WebView's file inputs, popup windows and JavaScript dialogs. A file pick starts in
 * onShowFileChooser or an openFileChooser overload, which stores the page's callback and launches
 * a chooser that offers a gallery pick and a camera capture. The hosting activity must forward its
 * result to onActivityResult, which reads the EXIF orientation, may re-encode the image into
 * MediaStore and hands a URI back to the stored callback. Fields such as mFilePathCallback,
 * mCameraPhotoPath and isCamera carry state from the launch to that result. onCreateWindow layers
 * a child WebView into the activity and onCloseWindow removes it, while ChildWebViewClient and
 * JavaChildBridge route that child's navigations and script calls.
 */
package com.altevik.core.webview.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.altevik.R;
import com.altevik.core.global.Constants;
import com.altevik.core.util.FBLog;
import com.altevik.core.webview.FBWebView;
import com.altevik.core.webview.ifaces.JavascriptChildListener;
import com.altevik.view.BaseWebActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built around the FBWebView it serves; getContext resolves through that view, so mWebView must be
 * set before any chooser, dialog or popup path runs.
 */
public class FBWebChromeClient extends FullscreenableChromeClient {

    /**
     * Used to inflate the popup layout, as the FileProvider context, and cast to BaseWebActivity
     * when a popup is added or removed, so it must be that activity.
     */
    public Context         mContext;
    /**
     * Set by onCreateWindow and nulled by onCloseWindow; a non-null container means a popup is on
     * screen.
     */
    public WebView         mChildWebView;
    public RelativeLayout  mContainerChildView;
    public FBWebView       mWebView = null;
    public Uri             mTempCameraUri;
    /**
     * Written by takeImageReferrer before the camera launches: a bare absolute path from Android 7
     * on, a "file:"-prefixed path before that. onActivityResult reads it when the camera returns
     * no data, then clears it.
     */
    public String          mCameraPhotoPath;
    public ValueCallback<Uri>      mUploadMessage;
    /**
     * The pending callback from onShowFileChooser. Each one must be answered exactly once, so a
     * stale one is answered with null before it is replaced, and the field is nulled after each OK
     * or cancelled result.
     */
    public ValueCallback<Uri[]>    mFilePathCallback;
    public JavascriptChildListener mJavascriptChildListener;

    /**
     * True when any accept type equals Constants.VIDEO_IMAGE; it picks video capture over image
     * capture and skips re-encoding of the picked item.
     */
    public boolean isRecordVideo = false;
    /**
     * When non-null after a result, a MediaStore deletion is scheduled; onActivityResult resets it
     * to null before handling each result.
     */
    public String mInsertPath = null;
    public Uri mResultUri = null;
    /**
     * Records which result branch ran last; exifOrientationToDegrees uses it to read a camera
     * photo below Android 10 by file path instead of through the ContentResolver.
     */
    public boolean isCamera = false;

    /**
     * Android 10 (API 29) and above, where images are read through the ContentResolver and
     * ImageDecoder rather than by file path.
     */
    private boolean useOsVersion10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The gallery pick is the chooser's main intent and the capture intent is added as an extra
     * entry. Building the capture intent sets mCameraPhotoPath as a side effect, and the chosen
     * result arrives at the activity under INPUT_FILE_REQUEST_CODE, which must be passed to
     * onActivityResult. getContext must be an Activity or the cast throws.
     */
    private void imageChooser() {
        Intent takeIntent = null;

        FBLog.d("Android API24 up in");
        if (isRecordVideo) {
            takeIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            takeVideoReferrer(takeIntent);
        } else {
            takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takeImageReferrer(takeIntent);
        }

        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType(Constants.TYPE_IMAGE);
        pickIntent.setType("vnd.android.cursor.dir/image");

        Intent[]  takePathIntent    = {takeIntent};
        Intent    chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        // EXTRA_INITIAL_INTENTS lists the camera beside the apps that answer the pick intent.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, takePathIntent);

        ((Activity) getContext()).startActivityForResult(chooserIntent, Constants.INPUT_FILE_REQUEST_CODE);
        FBLog.d(" chooserIntent : " + getContext() + "," + chooserIntent);
    }

    /**
     * Creates an empty file in the public Pictures directory, named "JPEG_" plus a timestamp, "_",
     * a random suffix and ".jpg", for the camera to write into; throws IOException when the file
     * cannot be created.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        FBLog.d("imageFileName = " + imageFileName);
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    private void takeVideoReferrer(Intent takeIntent) {
        // The quality extra is added only when some app can handle the capture intent.
        if(takeIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // 녹화 퀄리티를 High(1)로 설정함
            takeIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        }
    }

    /**
     * Only when a camera app resolves, creates the target file and passes it as EXTRA_OUTPUT so
     * the full-size photo is written there rather than returned as a thumbnail.
     */
    private void takeImageReferrer(Intent takeIntent) {
        if(takeIntent.resolveActivity(getContext().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                takeIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if(photoFile != null) {
                // From Android 7 a file URI handed to another app throws, so a FileProvider
                // content URI is passed instead; the stored path stays bare there, while the older
                // branch adds "file:" so Uri.parse yields a file URI.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoURI = FileProvider.getUriForFile(mContext, "com.altevik.fileprovider", photoFile);
                    mCameraPhotoPath = photoFile.getAbsolutePath();
                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                } else {
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives
     * 180, ROTATE_270 gives 270; flips, a missing tag or an IOException give 0.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public int exifOrientationToDegrees(Context context, Uri uri) {
        ExifInterface oldExif = null;
        InputStream inputStream = null;
        try {
            if(useOsVersion10() || !isCamera) {
                inputStream = context.getContentResolver().openInputStream(uri);
                try {
                    // ExifInterface reads its tags while it is constructed, so the stream can be
                    // closed in finally right after.
                    oldExif = new ExifInterface(inputStream);
                } finally {
                    inputStream.close();
                }
            } else {
                // Below Android 10 a camera photo is read by its path, e.g. "file:/x/JPEG_a.jpg"
                // gives "/x/JPEG_a.jpg" from getPath.
                oldExif = new ExifInterface(uri.getPath());
            }
            int exifOrientation = oldExif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Queries the DATA column and returns the first row's value. When the query gives no cursor or
     * no rows, the URI's own path is returned instead. The cursor is closed in finally on both
     * paths.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(proj[0]);
                return cursor.getString(index);
            }
            return contentUri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Decodes the image, then applies its EXIF orientation. Normal or undefined returns the
     * decoded bitmap as it is. A horizontal flip scales x by -1, so a 400-wide image spans
     * -400..0, and the 400 shift brings it back to 0..400; the vertical flip does the same with
     * the height. Any other orientation rotates by exifDegree about the centre. Returns null when
     * EXIF cannot be read.
     */
    private Bitmap decodeExifBitmap(String url, int exifDegree) {
        Bitmap resultBitmap = getCreateBitmap(url);
        try {
            ExifInterface oldExif;

            String filePath = getRealPathFromURI(getContext(), Uri.parse(url));

            oldExif = new ExifInterface(filePath);

            int exifOrientation = oldExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if(exifOrientation == ExifInterface.ORIENTATION_NORMAL || exifOrientation == ExifInterface.ORIENTATION_UNDEFINED) return resultBitmap;

            Matrix matrix = new Matrix();

            if (exifOrientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
                matrix.setScale(-1, 1);
                matrix.postTranslate(resultBitmap.getWidth(), 0);

            } else if (exifOrientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) {

                matrix.setScale(1, -1);
                matrix.postTranslate(0, resultBitmap.getHeight());

            } else {
                matrix.setRotate(exifDegree, resultBitmap.getWidth() / 2, resultBitmap.getHeight() / 2);
            }

            // createBitmap sizes the output to the transformed bounds, so a 90 degree turn of a
            // 400x300 bitmap yields 300x400.
            return Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);

        } catch(IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rotate an image if required.
     */
    private Bitmap rotate(Bitmap img, int degree) {
        // For degree 0 or a null bitmap the input comes back untouched; on success the old bitmap
        // is recycled, and on OutOfMemoryError the unrotated original is returned.
        FBLog.d("Bitmap rotate in");
        FBLog.d("bitmap = " + img);
        FBLog.d("degrees = " + degree);
        if(degree != 0 && img != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree, img.getWidth()/2f, img.getHeight() /2f);
            try {
                Bitmap newBitMap = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix,true);
                if(img != newBitMap) {
                    img.recycle();
                    img = newBitMap;
                }
            } catch(OutOfMemoryError e) {
                FBLog.e(e);
            }
        }
        return img;
    }

    /**
     * From Android 10 decodes through ImageDecoder from the content resolver; on an IOException
     * there, or on older versions, BitmapFactory decodes the path from getRealPathFromURI and
     * returns null if it cannot.
     */
    private Bitmap getCreateBitmap(String url) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ImageDecoder.Source source = ImageDecoder.createSource(getContext().getContentResolver(), Uri.parse(url));
                return ImageDecoder.decodeBitmap(source);
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeFile(getRealPathFromURI(getContext(), Uri.parse(url)));
    }

    /**
     * Copies the decoded bitmap through an identity matrix, so no rotation is applied here; the
     * image is rebuilt so it can be re-inserted into MediaStore.
     */
    private Bitmap getConvertBitmap(String url) {
        Bitmap resultBitmap = null;
        try {
            Matrix matrix = new Matrix();

            resultBitmap = getCreateBitmap(url);
            Bitmap newBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
            // createBitmap may hand back the source itself for an identity matrix over the full
            // size, and recycling it then would destroy the result.
            if (resultBitmap != newBitmap) {
                resultBitmap.recycle();
                resultBitmap = newBitmap;
            }
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
        }
        return resultBitmap;
    }

    /**
     * Prefers the intent's data string; with no intent or an empty string it falls back to
     * mCameraPhotoPath, or null when that is unset.
     */
    private Uri getResultUri(Intent imageReturnedIntent) {
        Uri result = null;
        if(imageReturnedIntent == null || TextUtils.isEmpty(imageReturnedIntent.getDataString())) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                result = mCameraPhotoPath != null ? Uri.parse(mCameraPhotoPath) : null;
            }
        } else {
            result = Uri.parse(imageReturnedIntent.getDataString());
        }
        return result;
    }

    /**
     * Asks the media scanner to rescan the path so the gallery index drops a file that was
     * deleted.
     */
    private void notifySDcard(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * insertImage stores the bitmap as a new gallery image titled "Title" and returns its content
     * URI as a string, which is parsed here.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String url = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(url);
    }

    /**
     * Returns true only when exactly one row was deleted.
     */
    public boolean deleteFileFromMediaStore(File originFile, Uri targetUri) {
        File file;
        ContentResolver contentResolver = getContext().getContentResolver();
        int deletedRows = 0;

        // From Android 7 the row is deleted directly through its content URI.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            deletedRows = contentResolver.delete(targetUri, null, null);
            FBLog.d("###  삭제 안되나 ? :" + deletedRows);
        } else {
            try {
                file = new File(originFile.getCanonicalPath());
            } catch (IOException e) {
                file = new File(originFile.getAbsolutePath());
            }
            // Older versions match the DATA column against the canonical path in the external
            // files table, then retry with the absolute path when the two differ and nothing was
            // removed, for instance when a symlink is involved.
            Uri uri = MediaStore.Files.getContentUri("external");
            String selection = MediaStore.Images.Media.DATA + " = ?";
            deletedRows = contentResolver.delete(uri, selection, new String[]{file.getAbsolutePath()});
            if (deletedRows == 0) {
                String absPath = originFile.getAbsolutePath();
                if (!absPath.equals(file.getAbsolutePath())) {
                    deletedRows = contentResolver.delete(uri, selection, new String[]{absPath});
                }
            }
        }

        if (originFile != null) {
            notifySDcard(originFile.getPath());
        }

        return deletedRows == 1;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        isRecordVideo = false;
        // Every accept type is scanned, so a single video entry among several types switches to
        // video capture.
        for(int i = 0; i < fileChooserParams.getAcceptTypes().length; i++) {
            if(Constants.VIDEO_IMAGE.equals(fileChooserParams.getAcceptTypes()[i])) {
                isRecordVideo = true;
            }
        }
        // Requests the storage group first; on grant any earlier callback is answered with null
        // before the new one is stored and the chooser opens.
        AndPermission.with(getContext())
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        FBLog.d("onPermissionGranted");
                        if (FBWebChromeClient.this.mFilePathCallback != null) {
                            FBLog.d("mFilePathCallback not null in");
                            FBWebChromeClient.this.mFilePathCallback.onReceiveValue(null);
                        }
                        FBWebChromeClient.this.mFilePathCallback = filePathCallback;
                        FBLog.d("mFilePathCallback = " + FBWebChromeClient.this.mFilePathCallback);
                        imageChooser();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        FBLog.d("onPermissionDenied");
                        // The page's file input waits for an answer before it takes another pick.
                        filePathCallback.onReceiveValue(null);
                    }
                })
                .start();
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        FBLog.d("onCreateWindow : " + view.getUrl());

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.window_open, null, false);
        mContainerChildView = mView.findViewById(R.id.containerView);
        mChildWebView = mView.findViewById(R.id.childWebView);
        mChildWebView.getSettings().setJavaScriptEnabled(true);
        mChildWebView.getSettings().setUseWideViewPort(true);
        mChildWebView.getSettings().setLoadWithOverviewMode(true);
        mChildWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString());
        // JavaChildBridge is registered under the name "JavascriptInterface" so the child page can
        // call it.
        mChildWebView.addJavascriptInterface(new JavaChildBridge(), "JavascriptInterface");
        mChildWebView.getSettings().setBuiltInZoomControls(true);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mChildWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        mCookieManager.setAcceptThirdPartyCookies(mChildWebView, true);

        // 자식창 웹뷰 설정(chrome client)
        mChildWebView.setWebChromeClient(FBWebChromeClient.this);

        // 자식창 웹뷰 설정(webview client)
        mChildWebView.setWebViewClient(new ChildWebViewClient());

        ((BaseWebActivity)mContext).getContainerView().addView(mContainerChildView);

        // The parent loads the popup's URL only once the transport holds the child and the message
        // is sent; returning true below confirms that a window was made.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(mChildWebView);
        resultMsg.sendToTarget();

        View closeChild = mView.findViewById(R.id.childButton);
        closeChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mContainerChildView != null) {
                    // Runs window.close in the child instead of removing the view directly, so the
                    // WebView routes the close through onCloseWindow.
                    mChildWebView.loadUrl("javascript:window.close();");
                }
            }
        });

        return true;
    }

    @Override
    public void onCloseWindow(WebView view) {
        // 창 닫기인데. 클라인언트에서 창을 닫으라라고 하면(ex. javascript:window.close) 이곳으로 들어온다.
        FBLog.d("onCloseWindow");
        // Acts only while a popup is showing; nulling the fields lets the next popup start fresh
        // and stops the close button from acting again.
        if(view != null && mContainerChildView != null) {
            ((BaseWebActivity)mContext).getContainerView().removeView(mContainerChildView);
            mContainerChildView = null;
            mChildWebView.setWebViewClient(null);
            mChildWebView = null;
        }

        super.onCloseWindow(view);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        FBLog.d("openFileChooser For 3.0 <= Android Version < 4.1 in");
        // Forwards with an empty capture value to the three-argument overload.
        openFileChooser(uploadMsg, acceptType, "");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        FBLog.d("openFileChooser For 4.1 <= Android Version < 5.0 in");
        FBLog.d("openFileChooser : "+acceptType+"/"+capture);
        mUploadMessage = uploadMsg;
        imageChooser();
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        FBLog.d("openFileChooser For Android Version < 3.0 in");
        mUploadMessage = uploadMsg;
        // Opens a plain content picker for openable items of Constants.TYPE_IMAGE.
        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooserIntent.setType(Constants.TYPE_IMAGE);
        ((Activity) getContext()).startActivityForResult(chooserIntent, Constants.INPUT_FILE_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.P)
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        FBLog.d("@@@ onActivityResult = " + mCameraPhotoPath+"::::"+requestCode+"::"+imageReturnedIntent+":::"+resultCode);
        if (requestCode != Constants.INPUT_FILE_REQUEST_CODE) return;

        mInsertPath = null;
        if (mFilePathCallback == null) return;

        // A gallery photo with ROTATE_90 on Android 9 gives exifDegree 90, so decodeExifBitmap
        // turns it and the copy's new MediaStore URI is returned; video, or a photo without
        // rotation, keeps its original URI.
        if (resultCode == Activity.RESULT_OK) {
            // A camera may return an intent without data; its photo is then at mCameraPhotoPath.
            if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                isCamera = false;
                String imagePath = imageReturnedIntent.getData().toString();
                Uri mUri = Uri.parse(imagePath);
                FBLog.d("@@@ 사진 =" +  mUri);
                int exifDegree = exifOrientationToDegrees(getContext(), mUri);
                FBLog.d("@@@ exifDegree =" + exifDegree);
                if (isRecordVideo) {
                    mUri = Uri.parse(imagePath);
                } else if (useOsVersion10() && exifDegree > 0) {
                    Bitmap resultBitmap = getConvertBitmap(imagePath);
                    mUri = getImageUri(getContext(), resultBitmap);
                } else if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && exifDegree > 0) {
                    Bitmap resultBitmap = decodeExifBitmap(imagePath, exifDegree);
                    mUri = getImageUri(getContext(), resultBitmap);
                } else {
                    mUri = Uri.parse(imagePath);
                }
                Uri[] result = new Uri[]{mUri};

                if(mInsertPath != null) {
                    mResultUri = mUri;
                    // The Handler runs on the looper of the calling thread and reads mResultUri
                    // and mInsertPath when it fires 1500 ms later, not when it is posted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deleteFileFromMediaStore(new File(mInsertPath), mResultUri);
                        }
                    }, 1500);

                }

                mFilePathCallback.onReceiveValue(result);
            } else {
                // The camera branch re-encodes every photo from Android 10 on, whatever its
                // degree, and below that only when the photo is rotated.
                isCamera = true;
                FBLog.d("@@@ 카메라 =" + mCameraPhotoPath+"::"+imageReturnedIntent);
                String imagePath = mCameraPhotoPath;
                Uri mUri = Uri.parse(imagePath);
                int exifDegree = exifOrientationToDegrees(getContext(), mUri);
                FBLog.d("@@@ exifDegree =" + exifDegree);
                if(useOsVersion10()) {
                    Bitmap resultBitmap = getConvertBitmap(imagePath);
                    mUri = getImageUri(getContext(), resultBitmap);
                } else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && exifDegree > 0) {
                    Bitmap resultBitmap = decodeExifBitmap(imagePath, exifDegree);
                    mUri = getImageUri(getContext(), resultBitmap);
                } else {
                    // mCameraPhotoPath is a bare path from Android 7 on; the page needs a file URI.
                    mUri = Uri.fromFile(new File(Uri.parse(imagePath).getPath()));
                }
                Uri[] result = new Uri[]{mUri};

                if(mInsertPath != null) {
                    mResultUri = mUri;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deleteFileFromMediaStore(new File(mInsertPath), mResultUri);
                        }
                    }, 1500);

                }
                mFilePathCallback.onReceiveValue(result);
            }

            mFilePathCallback = null;
            mCameraPhotoPath = null;
        } else if(resultCode == Activity.RESULT_CANCELED) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
            mCameraPhotoPath = null;
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){
                                result.confirm();
                            }
                        })
                .setCancelable(false)
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .setCancelable(false)
                .show();
        return true;
    }


    public FBWebChromeClient(final FBWebView view, Context context) {
        super(view);
        mWebView = view;
        mContext = context;
    }

    /**
     * Taken from mWebView, not mContext; it must be an Activity for the startActivityForResult
     * casts.
     */
    public Context getContext() {
        return mWebView.getContext();
    }

    public WebView getChildWebView() {
        return mChildWebView;
    }

    public void setJavascriptChildListener(JavascriptChildListener listener) {
        mJavascriptChildListener = listener;
    }

    /**
     * Handles navigations inside the popup only; the parent WebView uses its own client.
     */
    public class ChildWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            FBLog.d("ChildWebViewClient onPageFinished : "+url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            FBLog.d("ChildWebViewClient onPageStarted : "+url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            FBLog.d("ChildWebViewClient shouldOverrideUrlLoading : "+url);
            for(String ext : Constants.EXT_BROWSER_URLS) {
                // A substring match anywhere in the URL is enough to hand it to an outside app.
                if(url.indexOf(ext) != -1) {
                    Intent intent       = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        FBLog.e(e);
                    }
                    return true;
                }
            }

            if (url.startsWith("intent://")) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        // With BROWSABLE added and component and selector cleared, the page cannot
                        // aim the intent at a specific component; only apps that accept browsable
                        // intents can receive it.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        getContext().startActivity(intent);
                    }
                } catch (URISyntaxException e) {
                } catch (ActivityNotFoundException e) {
                    // When no app handles the intent, its package, if any, is opened in the store
                    // instead.
                    String packageName = intent.getPackage();
                    if (packageName != null && !packageName.equals("")) {
                        try {
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GOOGLE_PLAY_STORE_PREFIX + packageName)));
                        } catch (ActivityNotFoundException storeMissing) {
                            FBLog.e(storeMissing);
                        }
                    }
                }
                return true;

            } else if (url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith(Constants.GOOGLE_PLAY_STORE_PREFIX)) {
                String packageName = Uri.parse(url).getQueryParameter("id");
                if (packageName != null && !packageName.equals("")) {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GOOGLE_PLAY_STORE_PREFIX + packageName)));
                    } catch (ActivityNotFoundException e) {
                        FBLog.e(e);
                    }
                }
                return true;

            } else {
                return false;
            }
        }
    }

    /**
     * Bridge methods are called on a WebView background thread, not the UI thread, so listeners
     * that touch views must switch threads themselves.
     */
    public class JavaChildBridge {

        @JavascriptInterface
        public void loadUrl(String msg) {
            FBLog.d("### onLoadUrl: "+msg);
            // Calls are dropped while no listener is set.
            if(mJavascriptChildListener != null) {
                mJavascriptChildListener.onLoadUrl(msg);
            }
        }

        @JavascriptInterface
        public void loginSuccess(String msg) {
            // Expects JSON with a string field "userCode": {"userCode":"u1"} calls
            // loginSuccessChild("u1"), while malformed JSON or a missing key is only logged.
            FBLog.d("### 새창 loginSuccess: "+msg);
            try {
                JSONObject userInfo = new JSONObject(msg);
                String userCode = userInfo.getString("userCode");
                if(mJavascriptChildListener != null) {
                    mJavascriptChildListener.loginSuccessChild(userCode);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
