/*
 * Builds a File from the uri's path part alone, ignoring scheme and authority.
 */
package com.briroza.linjiang.utils.photo;

import android.net.Uri;

import java.io.File;

public class FileUtils {

    /**
     * file:// 的 uri 转成文件
     */
    public static File getFileFromUri(Uri uri) {
        return new File(uri.getPath());
    }
}
