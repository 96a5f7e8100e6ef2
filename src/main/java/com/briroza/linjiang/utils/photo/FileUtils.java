package com.briroza.linjiang.utils.photo;

import android.net.Uri;

import java.io.File;

public class FileUtils {

    /**
     * file:// 的 uri 转成文件；其它 uri 返回 null
     */
    public static File getFileFromUri(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
            return null;
        }
        return new File(uri.getPath());
    }
}
