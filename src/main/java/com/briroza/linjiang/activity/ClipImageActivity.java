/*
 * Screen that lets the user frame a picture and returns the framed part as a file. onCreate shows
 * the circle or the square ClipViewLayout according to the intent's type extra, then loads the
 * intent's data uri into it, and closes at once if loading fails. The OK button crops, writes a
 * JPEG into the cache folder and finishes with RESULT_OK and that file's uri. Back and cancel
 * finish without setting a result.
 */
package com.briroza.linjiang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.briroza.linjiang.BaseActivity;
import com.briroza.linjiang.R;
import com.briroza.linjiang.view.ClipViewLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪：type 1 圆形框，2 方形框；确定后把裁剪结果存成文件，以其 uri 返回
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The visible one of the two layouts; both stay in the view tree and the other is only hidden.
     */
    private ClipViewLayout clipViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        setTopViewHandler();
        ClipViewLayout circle = (ClipViewLayout) findViewById(R.id.clipViewLayout1);
        ClipViewLayout rectangle = (ClipViewLayout) findViewById(R.id.clipViewLayout2);
        // A missing extra means circle, and any value other than 1, not only 2, selects the square
        // frame.
        boolean isCircle = getIntent().getIntExtra("type", 1) == 1;
        circle.setVisibility(isCircle ? View.VISIBLE : View.GONE);
        rectangle.setVisibility(isCircle ? View.GONE : View.VISIBLE);
        clipViewLayout = isCircle ? circle : rectangle;
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        // When loading fails, finish() only marks the activity to close; it goes once onCreate
        // returns.
        if (!clipViewLayout.setImageSrc(getIntent().getData())) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Every other registered view (back arrow, cancel) closes without a result.
        if (v.getId() == R.id.bt_ok) {
            saveAndReturn();
        } else {
            finish();
        }
    }

    private void saveAndReturn() {
        Bitmap bitmap = clipViewLayout.clip();
        if (bitmap == null) {
            Toast.makeText(this, "裁剪失败", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = getExternalCacheDir();
        if (dir == null) {
            dir = getCacheDir();
        }
        // The name is fixed, so each save overwrites the previous crop.
        File file = new File(dir, "clip.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                // The stream is closed even when compress throws; an error while closing falls
                // into the catch below.
                out.close();
            }
        } catch (IOException e) {
            Log.d("LJ", "save clipped picture failed: " + e);
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d("LJ", "clipped picture saved to " + file);
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
