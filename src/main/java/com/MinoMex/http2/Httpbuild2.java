/*
 * Builds one OkHttp client with a 10 MiB disk cache, a 10-second read timeout and the token
 * interceptor, and wraps it in a Retrofit instance that parses JSON with Gson and returns RxJava
 * types. initHttpBuild stores the shared instance in a static field, so it must run before
 * httpBuild is used. createApi then produces service interfaces, each call rebuilding the stored
 * Retrofit with a base URL. Two static helpers build a token header map and an MD5 hex digest.
 */
package com.MinoMex.http2;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Httpbuild2 {
    private Retrofit mRetrofit;
    private OkHttpClient client;
    public static Httpbuild2 httpBuild;
    public static Context context;
    public final static  String pictureBaseUrl = "http://203.0.113.10:9000";
    /**
     * Initialised before the constructor body runs, so the Retrofit builder below sees it; the
     * system property plugin.api2 overrides the default, and Retrofit requires the base URL to end
     * in '/'.
     */
    public String BaseUrl = System.getProperty("plugin.api2", "http://api.example:9999/");

    public Httpbuild2(Context context) {
        File cacheFile = new File(context.getApplicationContext().getCacheDir(),
                context.getApplicationContext().getPackageName());
        // 1024 * 1024 * 10 = 10,485,760 bytes, kept in a folder named after the package inside the
        // app cache directory.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);
        OkHttpClient.Builder builder = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).cache(cache);
        builder.addInterceptor(new RequestTokenInterceptor2(context));
        client = builder.build() ;
        mRetrofit = new Retrofit.Builder()
                .client(client)//设置使用okhttp网络请求
                .baseUrl(BaseUrl)//设置服务器路径
                .addConverterFactory(GsonConverterFactory.create())//设置使用Gson解析
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())//配置回调库，采用RxJava
                .build();
    }

    public static boolean isDebug = true ;


    public static void initHttpBuild(Context context){
        httpBuild = new Httpbuild2(context);
    }

    public <T> T createApi(Class<T> service){
        // Each call replaces the stored Retrofit, so this overload always resets to BaseUrl and a
        // custom URL from the other overload does not carry over.
        mRetrofit = mRetrofit.newBuilder()
                .baseUrl(BaseUrl)
                .build();
        return mRetrofit.create(service);
    }

    public <T> T createApi(Class<T> service,String url){
        // The given URL stays in mRetrofit until the next createApi call.
        mRetrofit = mRetrofit.newBuilder()
                .baseUrl(url)
                .build();
        return mRetrofit.create(service);
    }

    public static Map<String, String> getHeaderMap(String token){
        Map<String, String> headMap = new HashMap<>();
        if(!TextUtils.isEmpty(token))
            headMap.put("token",token);
        return headMap;
    }

    public static String toMd5(String keyStr){
        if(TextUtils.isEmpty(keyStr))
            return "";
        try {
            String md5Key = "";
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] md5Bytes =  md5.digest(keyStr.getBytes());
            for(byte byte1:md5Bytes){
                // & 255 turns the signed byte into 0–255 so toHexString gives at most two digits;
                // a byte of 10 yields "a", padded to "0a", making the result 32 lowercase hex
                // characters. getBytes uses the platform default charset.
                String s1 = Integer.toHexString(byte1 & 255);
                if(s1.length()==1)
                    s1="0"+s1;
                md5Key += s1;
            }
            return md5Key;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
