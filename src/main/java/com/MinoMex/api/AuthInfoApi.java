/*
 * Retrofit declarations of the sign-in server's endpoints. Each one returns an RxJava 1 Observable
 * of the raw JSON reply, which a RequestCallBackStr subscriber unwraps.
 */
package com.MinoMex.api;

import com.alibaba.fastjson.JSONObject;
import com.config.ConnectActionBean;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

public interface AuthInfoApi {

    /**
     * LoginImpl2 posts the decrypted code here, with the value the code was requested for sent as
     * mac.
     */
    @FormUrlEncoded
    @POST("auth/login")
    Observable<JSONObject> login(@Field("code") String code, @Field("mac") String mac);

    @GET("app/version")
    Observable<JSONObject> getVersion(@Query("type") String type, @Query("platform") String platform);

    //获取验证码，回复 data 的 verificationCode 为加密串
    @FormUrlEncoded
    @POST("auth/code")
    Observable<JSONObject> getCodeMessage(@Field("type") String type, @Field("value") String value);

    /**
     * The verification code goes in the query string, and the user object is sent as the JSON
     * body.
     */
    @POST("auth/register")
    Observable<JSONObject> register(@Query("verificationCode") String verificationCode, @Body JSONObject user);

    //上传连接记录
    @POST("action/history")
    Observable<JSONObject> pushActionHistory(@Body List<ConnectActionBean> list);
}
