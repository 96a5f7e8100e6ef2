/*
 * Hosts a bridged WebView that shows the local H5 page named by the "fileUrl" extra, and answers
 * the page's bridge calls by opening native screens, dialing a number, starting payment or taking
 * and uploading a photo. The photo path runs from a camera or gallery handler, which stores the
 * upload endpoint in UPLOAD_URL, through onActivityResult to ClipImageActivity, back into
 * onActivityResult under PHOTORESULT, and on to uploadPhoto. The session Token, built from LJSP
 * and Global, is sent to the page as JSON once at startup and again after each good upload. A
 * "pay_back" broadcast, read against the pageFrom left by the last OrderPayBack call, either tells
 * the page of the payment or reloads it.
 */
package com.briroza.linjiang.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.briroza.linjiang.BaseH5Activity;
import com.briroza.linjiang.R;
import com.briroza.linjiang.constant.Constant;
import com.briroza.linjiang.modle.Global;
import com.briroza.linjiang.modle.Token;
import com.briroza.linjiang.okhttp.LJHttpClient;
import com.briroza.linjiang.sp.LJSP;
import com.briroza.linjiang.utils.ProcessingDialog;
import com.briroza.linjiang.utils.photo.FileUtils;
import com.briroza.linjiang.utils.photo.PicUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5界面
 */
public class H5Activity extends BaseH5Activity {
    ValueCallback<Uri> mUploadMessage;
    /**
     * PHOTOGRAPH, GALLERY and PHOTOZOOM share values with REQUEST_CAMERA and REQUEST_PICK. Only
     * REQUEST_CAMERA, REQUEST_PICK and PHOTORESULT are case labels in onActivityResult, and those
     * three values must stay distinct or the switch will not compile.
     */
    public static final int PHOTOGRAPH = 1;// 拍照
    public static final int PHOTORESULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private BridgeWebView webView;
    private String picPath;
    private LJSP sp;
    private Intent mIntent;
    /**
     * The page is loaded from here once, in initJSBridge. The receiver also rewrites this field,
     * but only initJSBridge reads it.
     */
    private String fileUrl = "";
    private String workItemId = "";
    private String child_workItemId = "";
    private String child_workItem = "";
    private View topView;
    private Bitmap photo = null;
    private SimpleDateFormat format;
    private Context context;
    /**
     * Sent unchanged to ClipImageActivity as the "type" extra.
     */
    private int type = 2;
    /**
     * Set once per activity instance in onCreate, so getPicture returns the same file on every
     * call and each new camera shot overwrites the last.
     */
    private String ImageName = "";
    /**
     * Endpoint path that uploadPhoto appends to Constant.Url. Each photo bridge handler overwrites
     * it before starting its pick or capture, so the most recent handler decides where the next
     * upload goes.
     */
    private String UPLOAD_URL;
    /**
     * OrderPayBack sets this only when the page sends "pagefrom"; otherwise it keeps its earlier
     * value. While it is null or matches neither name, the pay_back receiver does nothing.
     */
    private String pageFrom;

    public static final int NONE = 0;
    public static final int GALLERY = 2;
    public static final int PHOTOZOOM = 2;// 缩放
    private ProcessingDialog proDig;
    protected ProcessingDialog processingDialog;
    public static final String RECEIVER = "pay_back";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        context = this;
        format = new SimpleDateFormat("yyyyMMddHHmmss");
        // A 14-digit local timestamp plus ".png" names the camera file for this instance.
        ImageName = format.format(new Date()) + ".png";
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER);
        // Registered here and unregistered in onDestroy, so the receiver listens only while this
        // activity exists.
        registerReceiver(receiver, filter);
        sp = LJSP.getInstance(this);
        mIntent = getIntent();
        fileUrl = mIntent.getStringExtra("fileUrl");
        webView = (BridgeWebView) findViewById(R.id.webview);
        setTopViewHandler();
        // initJSBridge needs webView and sp set above, because it loads the page and reads the
        // token from LJSP.
        initJSBridge();
    }

    /**
     * Runs on a "pay_back" broadcast and picks its action from pageFrom.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context mContext, Intent intent) {
            if ("UserRequirementsList".equals(pageFrom)) {
                fileUrl = "file:///android_asset/pages/UserRequirementsList.html";
                // The requirements list page is updated in place by a Token that carries only the
                // token id and payBack "1", without a reload.
                Token backToken = new Token();
                backToken.setTokenid(sp.getToken());
                backToken.setPayBack("1");
                webView.send(new Gson().toJson(backToken));
            } else if ("orderDetails".equals(pageFrom)) {
                fileUrl = "file:///android_asset/pages/orderDetails.html";

                // Order details is handled by reloading the WebView's current page in full.
                webView.reload();
            }
        }
    };

    /**
     * Builds a file Uri for a new JPEG named image-<millis>.jpg inside the app's external cache
     * directory, or inside a "linjiang" folder on external storage when that directory is
     * unavailable.
     */
    @SuppressLint("NewApi")
    private Uri generateUri() {
        File cacheFolder = getExternalCacheDir();
        if (cacheFolder == null) {
            File externalStorage = Environment.getExternalStorageDirectory();
            cacheFolder = new File(externalStorage + File.separator + "linjiang");
        }
        Log.d("LJ", "cacheFolder path = " + cacheFolder.getAbsolutePath());
        if (!cacheFolder.exists()) {
            try {
                // mkdir creates one level only. Its result is just logged, and the Uri is built
                // either way.
                boolean result = cacheFolder.mkdir();
                Log.d("LJ", "generateUri " + cacheFolder + " result: " + (result ? "succeeded" : "failed"));
            } catch (Exception e) {
                Log.e("LJ", "generateUri failed: " + cacheFolder, e);
            }
        }
        String name = String.format("image-%d.jpg", System.currentTimeMillis());
        return Uri.fromFile(cacheFolder).buildUpon().appendPath(name).build();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first, and leaves the activity only when there
        // is no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there.
     * It expects a Uri in msg.obj, turns it into a File and uploads it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Uri uri = (Uri) msg.obj;
            File pic = FileUtils.getFileFromUri(uri);
            uploadPhoto(pic);
        };
    };

    private void initJSBridge() {
        WebSettings ws = webView.getSettings();
        // The bridge depends on JavaScript being enabled.
        ws.setJavaScriptEnabled(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);
        // The database and the app cache both live in the app's private cache directory.
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        ws.setDatabasePath(cacheDirPath);
        ws.setAppCachePath(cacheDirPath);
        ws.setAllowFileAccess(true);
        ws.setAppCacheEnabled(true);
        webView.loadUrl(fileUrl);

        // None of the handlers below calls its CallBackFunction, so the page never gets a reply.
        // Only MemberMap, Phone and OrderPayBack read the data they receive.
        webView.registerHandler("finish", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
            }
        });

        webView.registerHandler("gologin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                startActivity(new Intent(H5Activity.this, LoginActivity.class));
            }
        });

        webView.registerHandler("modifyPassword", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(H5Activity.this, RegActivity.class);
                intent.putExtra("tag", "modifyPassword");
                startActivity(intent);
            }
        });

        // The camera handlers write to getPicture(), and onActivityResult reads the image back
        // from that same file rather than from the result Intent.
        webView.registerHandler("cameraHeader", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UPLOAD_URL = Constant.UPLOAD_PHOTO_URL;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPicture()));
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });

        // The gallery handlers open a picker for external images, and the chosen Uri comes back
        // under REQUEST_PICK.
        webView.registerHandler("galleryHeader", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UPLOAD_URL = Constant.UPLOAD_PHOTO_URL;
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, REQUEST_PICK);
            }
        });

        webView.registerHandler("galleryCardZ", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UPLOAD_URL = Constant.UPLOAD_CARDZ_URL;
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, REQUEST_PICK);
            }
        });

        // Same capture flow as cameraHeader, but with the CARDZ upload endpoint.
        webView.registerHandler("cameraCardZ", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UPLOAD_URL = Constant.UPLOAD_CARDZ_URL;
                mCameraFileUri = generateUri();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPicture()));
                // 此处文件路径是你要存储的本地路径
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });

        webView.registerHandler("galleryCardF", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UPLOAD_URL = Constant.UPLOAD_CARDF_URL;
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, REQUEST_PICK);
            }
        });

        // Same capture flow as cameraHeader, but with the CARDF upload endpoint.
        webView.registerHandler("cameraCardF", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UPLOAD_URL = Constant.UPLOAD_CARDF_URL;
                mCameraFileUri = generateUri();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPicture()));
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });

        /** 地图定位，点击跳转至地图界面 */
        webView.registerHandler("MemberMap", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("LJ", data);
                try {
                    // The page sends "param" as a JSON string nested inside the JSON message. For
                    // example, {"param":"{\"memberid\":\"7\"}"} gives memberid "7". Any parse
                    // error is only printed, and no screen opens.
                    JSONObject jsonObject = new JSONObject(data);
                    String param = jsonObject.getString("param");
                    JSONObject jsonObject2 = new JSONObject(param);
                    String memberid = jsonObject2.getString("memberid");
                    Intent intent2 = new Intent(H5Activity.this, ShowLocationMap.class);
                    intent2.putExtra("memberid", memberid);
                    startActivity(intent2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /** 拨打电话 */
        webView.registerHandler("Phone", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("LJ", data);
                try {
                    // Here "param" is plain text, the number shown in the confirm dialog, for
                    // example {"param":"123"}.
                    JSONObject jsonObject = new JSONObject(data);
                    String param = jsonObject.getString("param");
                    showDialog(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 跳转支付.paycount
        webView.registerHandler("OrderPayBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("LJ", data);
                try {
                    // orderid and paycount are required inside the nested param JSON, and a
                    // missing one stops the handler before PaymentActivity starts. pagefrom is
                    // optional and is kept for the pay_back receiver.
                    JSONObject jsonObject = new JSONObject(data);
                    String param = jsonObject.getString("param");
                    JSONObject jsonObject2 = new JSONObject(param);
                    String orderid = jsonObject2.getString("orderid");
                    String paycount = jsonObject2.getString("paycount");
                    if (jsonObject2.has("pagefrom")) {
                        pageFrom = jsonObject2.getString("pagefrom");
                    }
                    Intent intent2 = new Intent(H5Activity.this, PaymentActivity.class);
                    intent2.putExtra("orderId", orderid);
                    intent2.putExtra("paycount", paycount);
                    startActivity(intent2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Built after the handlers are registered, then sent once as JSON. reloadHandler resends
        // this same object after an upload, so it keeps the values read here, including the Global
        // ids that onDestroy later clears.
        token = new Token();
        token.setTokenid(sp.getToken());
        token.setMemberid(sp.getMemberId());
        token.setCityName(sp.getCity());
        token.setAreaName(sp.getDistrict());
        token.setProviceName(sp.getProvince());
        token.setWorkItemId(Global.workItemId);
        token.setChild_workItemId(Global.child_workItemId);
        token.setChild_workItem(Global.child_workItem);
        Log.d("LJ", "token:" + new Gson().toJson(token));

        webView.send(new Gson().toJson(token));
    }

    /**
     * Resends the startup token. The upload callback posts to this handler so that webView.send
     * runs on the main thread, which created the handler during construction.
     */
    Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            webView.send(new Gson().toJson(token));
        };
    };

    private Token token;

    /**
     * Asks the system crop action for a square 150x150 image, written to the same file that
     * getPicture returns. The result comes back under PHOTORESULT, just like the clip screen's.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("scale", true);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!path.endsWith("/")) {
            path = path + "/linjiang/";
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        path = path + ImageName;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESULT);
    }

    /**
     * Builds the path from external storage plus ImageName and creates the folder if it is
     * missing. The camera writes to this file, and the REQUEST_CAMERA case reads from it.
     */
    public File getPicture() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!path.endsWith("/")) {
            path = path + "/linjiang/";
        }
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        path = path + ImageName;
        return new File(path);
    }

    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_PICK = 2;
    public static final int REQUEST_CROP = 3;

    private Uri mCameraFileUri;

    /**
     * Only RESULT_OK is handled, so a cancelled camera, picker or clip screen changes nothing.
     * Camera and gallery results both go through gotoClipActivity, whose result returns as
     * PHOTORESULT and is then uploaded.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CAMERA:
                uri = Uri.fromFile(getPicture());
                gotoClipActivity(uri);
                break;

            case REQUEST_PICK:// 直接从相册获取
                // 获取图片路径
                picPath = PicUtil.getPicturePath(data, this);
                uri = Uri.parse("file://" + picPath);
                // The Uri returned by the picker is the one handed to the clip screen.
                uri = data.getData();
                gotoClipActivity(uri);
                break;

            case PHOTORESULT:
                // The Uri of the clipped or cropped image is turned into a filesystem path before
                // upload.
                uri = data.getData();
                if (uri != null) {
                    String path = getRealFilePathFromUri(getApplicationContext(), uri);
                    File file = new File(path);
                    uploadPhoto(file);
                }
                break;
            }
        }
    }

    /**
     * Shows a progress dialog and posts the single file to Constant.Url plus the endpoint chosen
     * by the last photo handler. The dialog is dismissed on either outcome.
     */
    private void uploadPhoto(File picture) {
        proDig = new ProcessingDialog(H5Activity.this, "上传中", true, null);
        proDig.show();
        String url = Constant.Url + UPLOAD_URL;
        LJHttpClient.upLoadImage(url, new File[] { picture }, new LJHttpClient.CallBack() {

            @Override
            public void onSuccess(String suc, String s) {
                proDig.dismiss();
                // Only the exact string "true" counts as success; any other value shows the retry
                // toast.
                if ("true".equals(suc)) {
                    Toast.makeText(H5Activity.this, "上传成功", 1000).show();
                    reloadHandler.sendEmptyMessage(0);
                } else {
                    Toast.makeText(H5Activity.this, "上传失败，请重试", 1000).show();
                }
            }

            @Override
            public void onError(String result, Exception e) {
                proDig.dismiss();
                // A null or empty error text falls back to the generic retry message.
                Toast.makeText(H5Activity.this, result == null || "".equals(result) ? "上传失败，请重试" : result, 1000).show();
            }
        });
    }

    /**
     * Asks for confirmation before dialing. The positive button calls the trimmed number directly
     * with ACTION_CALL, which needs the CALL_PHONE permission; cancel just closes the dialog.
     */
    private void showDialog(final String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("拨打电话");
        builder.setMessage(content);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + content.trim());
                intent.setData(data);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A null Uri is ignored. Otherwise ClipImageActivity gets the image as Intent data and type as
     * an extra, and its result comes back as PHOTORESULT.
     */
    public void gotoClipActivity(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.putExtra("type", type);
        intent.setData(uri);
        startActivityForResult(intent, PHOTORESULT);
    }

    /**
     * Posts a newly generated cache Uri to mHandler, which uploads the file behind that Uri on the
     * main thread.
     */
    public class CompressRunnable implements Runnable {

        Uri original;

        public CompressRunnable(Uri original) {
            this.original = original;
        }

        @Override
        public void run() {
            Uri compressUri = generateUri();
            Message message = new Message();
            message.obj = compressUri;
            mHandler.sendMessage(message);
        }
    }

    /**
     * @Title: getRealFilePathFromUri
     * @Description:根据图片地址返回图片路径
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        // A Uri with no scheme or a file scheme yields its path. A content Uri is queried for the
        // MediaStore DATA column, and the first row's value is used. A null Uri, any other scheme,
        // a null cursor or an empty cursor returns null.
        String filePath = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null)
                filePath = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                ContentResolver contentResolver = context.getContentResolver();
                Cursor cursor = contentResolver.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int nIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (nIndex > -1) {
                            filePath = cursor.getString(nIndex);
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    /**
     * Unregisters the pay_back receiver and clears the Global work item ids, so a later H5Activity
     * token does not carry them over.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        Global.workItemId = "";
        Global.child_workItemId = "";
        Global.child_workItem = "";
    };
}
