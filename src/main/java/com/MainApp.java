/*
 * Sets up process-wide state when the app starts: it publishes the application context statically
 * and gives LJHttpClient this instance, its handler and the stored token as a default header. It
 * then starts JPush and builds the shared ImageLoader and its display options. The handler opens
 * LoginActivity when LJSP reports a logged-in status, so any code holding LJHttpClient.sHandler
 * can trigger that by sending a message.
 */
package com;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.briroza.linjiang.activity.LoginActivity;
import com.briroza.linjiang.constant.Constant;
import com.briroza.linjiang.okhttp.LJHttpClient;
import com.briroza.linjiang.sp.LJSP;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MainApp extends Application {
    
    /**
     * Set in onCreate, so it stays null until the Application has started.
     */
    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;

    public static Context mContext ;

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the Application;
     * the message contents are ignored.
     */
    public Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (LJSP.getInstance(MainApp.this).getLoginStatus()) {
                Intent mIntent = new Intent(MainApp.this, LoginActivity.class);
                // Required because the Activity is started from the Application context, which has
                // no task of its own.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
            } 
        };
    };

    @Override 
    public void onCreate() {

        super.onCreate();
        mContext = getApplicationContext();
        LJHttpClient.sContext = this;
        LJHttpClient.sHandler = sHandler;
        // The token is read once here, and the header keeps that value until other code overwrites
        // it.
        LJHttpClient.headers.put("token",LJSP.getInstance(this).getToken());
        JPushInterface.init(this);

        imageLoader = ImageLoader.getInstance();
        // Fades in over 1000 ms, clears each view before its load, and stores results in the disc
        // cache.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .displayer(new FadeInBitmapDisplayer(1000))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        
        // Must run after imageLoader is assigned above, because initImageLoader calls init on it.
        initImageLoader(mContext, Constant.BASE_IMAGE_CACHE);

    }


    public void initImageLoader(Context context,String imageCachePath) { 	  
    	File cacheDir = StorageUtils.getOwnCacheDirectory(context,imageCachePath);
    	ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
    	config.memoryCacheExtraOptions(480, 800);  
    	config.threadPoolSize(3);   
    	// NORM_PRIORITY is 5, so loader threads run at priority 3.
    	config.threadPriority(Thread.NORM_PRIORITY - 2);
    	config.denyCacheImageMultipleSizesInMemory(); 	 	  
    	config.tasksProcessingOrder(QueueProcessingType.LIFO); 
    	config.memoryCache(new WeakMemoryCache());
    	// 2 * 1024 * 1024 gives 2,097,152 bytes of memory cache; the disc limit below works out to
    	// 52,428,800 bytes.
    	config.memoryCacheSize(2 * 1024 * 1024);  
    	config.discCacheSize(50 * 1024 * 1024);  
    	config.discCacheFileNameGenerator(new Md5FileNameGenerator());   
    	config.discCache(new UnlimitedDiscCache(cacheDir));   
    	imageLoader.init(config.build());   
    }

}
