/*
 * OkHttp interceptor that adds a token header when one is stored, a fixed language header and a
 * phoneModel header built from device fields and the app version, then forwards the request. When
 * Httpbuild.isDebug is set it also logs the method, URL and request body text. The app version is
 * looked up once and kept in a field for later requests.
 */
package com.MinoMex.http2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.MinoMex.Httpbuild;
import com.MinoMex.StringUtil;
import com.tornelio.plugin.questionSuper.util.HawkUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.jetbrains.annotations.NotNull;

public class RequestTokenInterceptor2 implements Interceptor {
    private Context context ;

    public RequestTokenInterceptor2(Context context){
        this.context = context ;
    }
    /**
     * Used only to decode the copied request body for the log line.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody requestBody = request.body();
        StringBuilder p = new StringBuilder();
        Request.Builder raqBuilder = request.newBuilder();
        // Read from storage on every request, so a new token takes effect without rebuilding the
        // client; the header is left out when the token is empty.
        String token = getToken();
        if (!TextUtils.isEmpty(token)) {
            raqBuilder.addHeader("token", token);
        }
        raqBuilder.addHeader("language", "cn");
        String phoneBranTint = Build.BRAND;//手机品牌
        String phoneModelTint = Build.MODEL;//手机型号
        String phoneDeviceTint = Build.DEVICE;//设备名称
        String phoneVersionTint = Build.VERSION.RELEASE;//操作系统版本号
        String productSign = "";
        try {
                    /*#region 获取程序版本号*/
            if(StringUtil.isEmpty(appVersion)){
                // Looked up only while appVersion is empty; a lookup failure is ignored and the
                // header then ends in "null", e.g. "Brand|Model|device|13|null".
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if(info != null){
                    appVersion = info.versionName;
                }
            }
        } catch (Exception e) {
        }
        productSign += phoneBranTint + "|" + phoneModelTint + "|" + phoneVersionTint;
        // Five fields joined by '|': brand, model, device name, OS release and app version, e.g.
        // "Brand|Model|device|13|1.4.2".
        raqBuilder.addHeader("phoneModel", phoneBranTint + "|" + phoneModelTint + "|" + phoneDeviceTint + "|" + phoneVersionTint + "|" + appVersion);

        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(request.method());
        logBuilder.append(request.url());
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            // The body is written into a separate buffer only to read it as UTF-8 text for the
            // log; p is never filled, so the line reads method, URL, '?' and then the body.
            requestBody.writeTo(buffer);

            logBuilder.append("?");
            logBuilder.append(p);
            logBuilder.append(buffer.readString(UTF8));
        }
        // Gated by the isDebug flag of Httpbuild in com.MinoMex, not by Httpbuild2's.
        if(Httpbuild.isDebug) {
            Log.e("请求信息",logBuilder.toString());
        }
        // The rebuilt request, not the original, is forwarded, so the added headers reach the
        // server.
        return chain.proceed(raqBuilder.build());
    }
    String appVersion;

    /**
     * Protected, so a subclass can supply the token from elsewhere.
     */
    protected String getToken() {
        return HawkUtil.getToken2();
    }

}
