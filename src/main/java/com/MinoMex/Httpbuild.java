/*
 * Builds one shared Retrofit service factory for the app's API. The constructor sets up an OkHttp
 * client with a 10 MiB response cache in a folder named after the package, a 10 second read
 * timeout and a RequestTokenInterceptor, then adds Gson conversion and RxJava call adapters.
 * initHttpBuild must run before any code reads the static httpBuild, as the login flow does. Two
 * static helpers build a token header map and an MD5 hex string.
 */
package com.MinoMex;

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

public class Httpbuild {
    private Retrofit mRetrofit;
    /**
     * Read from the system property plugin.api1 when it is set. createApi reads this field on
     * every call, so reassigning it redirects APIs created later.
     */
    public String BaseUrl = System.getProperty("plugin.api1", "http://203.0.113.1:9003/api/");
    public static Httpbuild httpBuild;
    private OkHttpClient client;
    public static boolean isDebug = true;
    public static Context context;


    public Httpbuild(Context context) {
        File httpCacheDirectory = new File(context.getApplicationContext().getCacheDir(), context.getApplicationContext().getPackageName());
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        Cache cache = new Cache(httpCacheDirectory, cacheSize);

        //读取网络请求缓存
        OkHttpClient.Builder okBuiler = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .cache(cache);

            okBuiler.addInterceptor(new RequestTokenInterceptor(context));


        client = okBuiler.build();
        mRetrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(BaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }



    public static void initHttpBuild(Context context){
        httpBuild = new Httpbuild(context);
    }

    public <T> T createApi(Class<T> cls) {

        // Rebuilding keeps the client and the factories and only swaps in the current BaseUrl.
        mRetrofit = mRetrofit.newBuilder()
                .baseUrl(BaseUrl)
                .build();
        return mRetrofit.create(cls);
    }


    public static Map<String, String> getHeaderMap(String token) {
        Map<String, String> headerMap = new HashMap<>();
        // A null or empty token yields an empty map, so callers get no token entry.
        if (!TextUtils.isEmpty(token)) {
            headerMap.put("token", token);
        }
        return headerMap;
    }
    public static String toMd5(String value) {
        if (TextUtils.isEmpty(value)) return "";
        String result = "";
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] digest = instance.digest(value.getBytes());
            for (byte b : digest) {
                // Masking with 0xFF turns a negative byte into 0..255, and one-digit results are
                // zero-padded. For example, byte 10 gives "a" and then "0a", so the 16-byte digest
                // makes 32 lowercase hex characters.
                String h = Integer.toHexString(b & 0xFF);
                if (h.length() == 1) h = "0" + h;
                result += h;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

}
