/*
 * Holds the server base URL, the endpoint paths that are appended to it, and paths under external
 * storage. Request code builds a full address as Url plus one path, for example Constant.Url +
 * Constant.ADD.
 */
package com.briroza.linjiang.constant;

import android.os.Environment;

public class Constant {

    public static final String UrlText = "http://203.0.113.1:7081/banmen";
    /**
     * Url is not final, so it can be pointed at another server at run time while UrlText keeps the
     * starting value.
     */
    public static String Url = UrlText;

    //登录
    public static final String LOGIN = "/app/rest/busMember/login";//登录
    public static final String LOGOUT = "/app/rest/busMember/logout";//退出登录
    /**
     * This path and GET_FORGOTPWD_VERCODE end with a slash, unlike the other paths.
     */
    public static final String GETVERCODE = "/app/rest/bmSecurityCode/register/";//获取注册验证码
    public static final String GET_FORGOTPWD_VERCODE = "/app/rest/bmSecurityCode/forgetPassword/";//获取忘记密码验证码
    public static final String REG = "/app/rest/busMember/register";//注册
    public static final String FORGOT_PWD = "/app/rest/busMember/forgetPassword";
    /**
     * RESET_PWD and FORGOT_PWD hold the same path, so both reach the same endpoint.
     */
    public static final String RESET_PWD = "/app/rest/busMember/forgetPassword";
    public static final String HOME_WORDS = "/app/rest/bmWorkItem/workClass";//首页工作类别


    //个人

    public static final String MESSAGE_NUM = "/app/rest/bmRequirement/infoCount";


    //邀请有需求
    public static final String INVITE_NEEDS = "/app/rest/bmRequirement/inviteByMembers";

    //文件上传
    public static final String UPLOAD_PHOTO_URL = "/app/rest/busMember/uploadPicture/Avatar";//头像获取
    /**
     * The three picture-upload paths differ only in their last segment, which names the kind of
     * picture.
     */
    public static final String UPLOAD_CARDZ_URL = "/app/rest/busMember/uploadPicture/Identity_front_pic";//身份证正面
    public static final String UPLOAD_CARDF_URL = "/app/rest/busMember/uploadPicture/Identity_reverse_pic";

    //版本更新
    public static final String UPDATE_VERSION = "/app/rest/appversion/check";

    //个人信息
    public static final String MEMBERINFO = "/app/rest/busMember/info";
    public static final String GETLOCATION = "/app/rest/busMember/location";
    /**
     * UploadLocationService posts each location fix to Url plus this path.
     */
    public static final String ADD = "/app/rest/busMemberLocation/add";
    public static final String GETACTIVEWORKERSLOCATION = "/app/rest/busMemberLocation/getActiveWorkersLocation";
    public static final String DEALURL = "/app/rest/busSiteConfig/getUrlByCode";


    //支付
    public static final String ALIPAY = "/app/rest/alipay/payInfo";
    public static final String WEIXIN_ALIPAY = "/app/rest/wxpay/payInfo";
    public static final String UPPAY_ALIPAY = "/app/rest/unionPay/payInfo";
    //路径

    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String BASE_PATH = SD_PATH + "/briroza/";
    /**
     * This resolves to SD_PATH + "/briroza/linjiang/".
     */
    public static final String BASE_IMAGE_CACHE = BASE_PATH + "linjiang/";
}
