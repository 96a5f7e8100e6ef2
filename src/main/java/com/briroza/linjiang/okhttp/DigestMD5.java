/*
 * Signs a request body by serializing it to JSON with a new Gson and returning the MD5 hex of that
 * text from EncryptUtils.
 */
package com.briroza.linjiang.okhttp;

import com.briroza.linjiang.utils.EncryptUtils;
import com.google.gson.Gson;

public class DigestMD5 {

    /**
     * 签名：请求体按 Gson 序列化后的 MD5（小写十六进制）
     */
    public static String signHash(Object obj) {
        return EncryptUtils.md5(new Gson().toJson(obj));
    }
}
