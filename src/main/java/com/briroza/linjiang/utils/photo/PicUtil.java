package com.briroza.linjiang.utils.photo;

import android.content.Context;
import android.content.Intent;

import com.briroza.linjiang.activity.H5Activity;

public class PicUtil {

    /**
     * 相册选中图片的文件路径：content uri 读 MediaStore 的 DATA 列，file uri 取其路径
     */
    public static String getPicturePath(Intent data, Context context) {
        return H5Activity.getRealFilePathFromUri(context, data.getData());
    }
}
