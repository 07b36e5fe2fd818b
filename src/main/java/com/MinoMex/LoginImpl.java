/*
 * Drives the device's login, version check and upload of stored connection records, all through
 * Httpbuild.httpBuild and the activity's schedulers. isLogin checks the stored token. Without one,
 * loginTokenError fetches an encrypted code by the device MAC, decrypts and trims it, and logs in.
 * With one, isLogin checks the version when asked and uploads records, and a successful login
 * likewise stores the new token and then does both. A login failing with result code "2" can
 * register the MAC and log in again, and a "401" from the version check starts the token flow
 * over; version results reach an optional NewVersionListener.
 */
package com.MinoMex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.MinoMex.api.AuthInfoApi;
import com.MinoMex.api.RequestCallBackStr;
import com.alibaba.fastjson.JSONObject;
import com.tornelio.plugin.ActivityBase;
import com.tornelio.plugin.dataConfig.Configs;
import com.tornelio.plugin.questionSuper.util.HawkUtil;
import com.comm.LogHelper;
import com.config.ConnectActionBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.litepal.LitePal;

public class LoginImpl {
    ActivityBase activity;
    /**
     * Result code that the version check treats as a missing or expired token; pushActionData
     * matches it against the failure message.
     */
    public static final String tokenError ="401";
    /**
     * Last values from the server: the version fields come from getVersionNum, code is the trimmed
     * verification code, and mac is the MAC read by loginTokenError.
     */
    private String pageSize,loadUrl,serveVersion,updateContent,code,dnlUrl3rd,mac;
    public boolean hasGetVersionSuccess = false;
    private boolean hasNewVersion = false,isK10Product =false;
    /**
     * isCreate is true only until the first pushActionData call finishes, so its auto-connect log
     * line can appear at most once per instance.
     */
    private boolean isCreate = true,isShowDownLoad = true;
    private boolean isNeedAutoConnect = false;
    /**
     * Holds the batch last read for upload; the upload's success handler deletes the rows held in
     * this field.
     */
    List<ConnectActionBean> listAll = new ArrayList<>();
    public  void setNeedAutoConnect(boolean needAutoConnect) {
        isNeedAutoConnect = needAutoConnect;
    }
    public LoginImpl(ActivityBase activity){
        this.activity = activity;
    }
    private NewVersionListener newVersionListener;


    /**
     * show decides whether the version check runs, while the upload runs whenever a token exists.
     * Both flags are stored, and isK10Product also shapes the version handling after a fresh
     * login.
     */
    public void isLogin(boolean show,boolean isK10Product,boolean isShowDownLoad){
        this.isShowDownLoad = isShowDownLoad;
        String token = HawkUtil.getToken();
        this.isK10Product = isK10Product;
        if(TextUtils.isEmpty(token)){
            loginTokenError();
        }else{
            if(show){
                getVersionNum(isK10Product);
            }

            pushActionData();
        }
    }
    public void loginTokenError(){
        mac = Configs.DriveMac;
        // Without a MAC there is nothing to request a code for, so the flow stops quietly.
        if(mac .isEmpty()){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                getMessage("mac",mac);

            }
        }).start();
    }

    /**
     * isRegister lets a failed login register the device once. The retry after registration passes
     * false, so a second result code "2" ends the chain instead of registering again.
     */
    private void login(String mac,final String code,final boolean isRegister){
        Httpbuild.httpBuild.createApi(AuthInfoApi.class)
                .login(code,mac)
                .compose(activity.<JSONObject>applySchedulers())
                .subscribe(new RequestCallBackStr<JSONObject>() {
                    @Override
                    public void success(JSONObject joData, String s) throws JSONException {
                        HawkUtil.setToken(joData.getString("token"));
                        getVersionNum(isK10Product);
                        pushActionData();
                    }

                    @Override
                    public void fail(String resultCode, String message) {
                        // Registration uses the MAC stored by loginTokenError rather than the mac
                        // argument, and every other profile field is left empty.
                        if("2".equals(resultCode) && isRegister && !TextUtils.isEmpty(LoginImpl.this.mac) ){
                            register(code,"","",LoginImpl.this.mac,"","","");
                        }
                    }
                });
    }

    public interface NewVersionListener {
        void checkFailed();
        void checkNewVersion(boolean hasServeNewVersion);
    }
    public void getVersionNum(final boolean isK10Product){
        Httpbuild.httpBuild.createApi(AuthInfoApi.class)
                .getVersion("0","0")
                .compose(activity.<JSONObject>applySchedulers())
                .subscribe(new RequestCallBackStr<JSONObject>() {
                    @Override
                    public void success(JSONObject joData, String s) throws JSONException {
                        hasGetVersionSuccess = true;
                        loadUrl = joData.getString("attachUrl");
                        serveVersion = joData.getString("version");
                        // For a K10 product only the download URL and the version are stored; no
                        // update text is read and the listener is not called.
                        if(!isK10Product){
                            String updateContentTemp = joData.getString("content");
                            dnlUrl3rd = joData.getString("dnlUrl3rd");
                            // The content field arrives Base64-encoded and is decoded with the
                            // platform default charset into the update text.
                            updateContent =  new String(Base64.decode(updateContentTemp,Base64.NO_WRAP));
                            pageSize = joData.getString("size");
                            String localVersion = getLocalVersion(activity);
                            // 本地版本低于服务器版本时,说明有新版本
                            if(!TextUtils.isEmpty(serveVersion)&& !TextUtils.isEmpty(localVersion) && compareVersion(serveVersion,localVersion)<0){
                                hasNewVersion = true;
                                if(newVersionListener!=null){
                                    newVersionListener.checkNewVersion(true);
                                }
                            }else{
                                hasNewVersion = false;
                                if(newVersionListener!=null){
                                    newVersionListener.checkNewVersion(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void fail(String code, String message) {
                        LogHelper.e("LoginImpl","没有token或者token过期");
                        // Only a 401 restarts the token flow, but the listener hears of every
                        // failure.
                        if(tokenError.equals(code)){
                            loginTokenError();
                        }
                        if(newVersionListener!=null){
                            newVersionListener.checkFailed();
                        }
                    }
                });
    }
    private void getMessage(String type, final String value){
        Httpbuild.httpBuild.createApi(AuthInfoApi.class)
                .getCodeMessage(type,value)
                .compose(activity.<JSONObject>applySchedulers())
                .subscribe(new RequestCallBackStr<JSONObject>() {
                    @RequiresApi(api = Build.VERSION_CODES.O)
                    @Override
                    public void success(JSONObject joData, String s) throws com.alibaba.fastjson.JSONException {
                        try {
                            String verificationCode = joData.getString("verificationCode");
                            String decrypt = AESOperator.getInstance().decrypt(verificationCode);
                            if(TextUtils.isEmpty(decrypt) ){
                                return;
                            }
                            // 去掉首尾各一个字符
                            if( decrypt.length()>2){
                                LoginImpl.this.code = decrypt.substring(1,decrypt.length()-1);
                                login(LoginImpl.this.mac,LoginImpl.this.code,true);
                            }
                        }catch (Exception e){
                            LogHelper.e("LoginImpl",e.getMessage());
                        }
                    }

                    @Override
                    public void fail(String code, String message) {
                        Log.e("LoginImpl",message);
                    }
                });
    }
    private void register(final String verificationCode, String ages, String email, final String mac, String mobile, String openId, String sex){
        JSONObject object = new JSONObject();
        object.put("ages",ages);
        object.put("email",email);
        object.put("mac",mac);
        object.put("mobile",mobile);
        object.put("openId",openId);
        object.put("sex",sex);

        Httpbuild.httpBuild.createApi(AuthInfoApi.class)
                .register(verificationCode,object)
                .compose(activity.<JSONObject>applySchedulers())
                .subscribe(new RequestCallBackStr<JSONObject>() {
                    @Override
                    public void success(JSONObject joData, String s) throws com.alibaba.fastjson.JSONException {
                        login(mac,verificationCode,false);
                    }

                    @Override
                    public void fail(String code, String message) {
                        Log.e("LoginImpl",message);
                    }
                });

    }
    public void pushActionData(){
        try {

            listAll.clear();
            // Reads at most 100 stored records per call. Because a successful upload deletes them,
            // the next call sends the following batch.
            listAll = LitePal.limit(100).find(ConnectActionBean.class);
            if(listAll!=null && listAll.size() != 0){
                Httpbuild.httpBuild.createApi(AuthInfoApi.class)
                        .pushActionHistory(listAll)
                        .compose(activity.<JSONObject>applySchedulers())
                        .subscribe(new RequestCallBackStr<JSONObject>() {
                            @Override
                            public void success(JSONObject joData, String s) throws JSONException{
                                if(listAll!=null&&listAll.size()>0){
                                    for(ConnectActionBean conTemp:listAll){
                                        conTemp.delete();
                                    }
                                }
                            }

                            @Override
                            public void fail(String code, String message) {
                                // Here the failure message, not the code, is matched against
                                // tokenError before the token flow restarts.
                                if(tokenError.equals(message)){
                                    loginTokenError();
                                }
                            }
                        });
            }else if(isCreate&&isNeedAutoConnect){
                LogHelper.printLog("connectBestWifi");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        isCreate = false;

    }

    /**
     * Compares dotted numeric versions part by part and returns the sign of verTag2 minus verTag1
     * as 1, 0 or -1. Equal strings return 0 at once, and a part that is not a whole number throws
     * NumberFormatException.
     */
    public static int compareVersion(String verTag1, String verTag2) {
        if(verTag2.equals(verTag1)){
            return 0;
        }
        String[] verTag2Arr = verTag2.split("\\.");
        String[] verTag1Arr = verTag1.split("\\.");
        int conversionVerTag2;
        int conversionVerTag1;
        int minLen = Math.min(verTag2Arr.length,verTag1Arr.length);
        int diff = 0;
        Log.d("HomePageActivity","verTag2=2222="+verTag2Arr[0]);
        int i = 0;
        // Parts are compared as numbers, so "1.10" is above "1.9". The loop stops at the first
        // part that differs.
        for( ;i < minLen; i ++) {
            conversionVerTag2 = Integer.parseInt(verTag2Arr[i]);
            conversionVerTag1 = Integer.parseInt(verTag1Arr[i]);
            diff = conversionVerTag2 - conversionVerTag1;
            if (diff != 0) {
                break;
            }
        }

        // When the shared parts match, i equals minLen and only the longer version has parts left;
        // any nonzero part makes that version higher, and trailing zeros are ignored. For example,
        // "1.2" and "1.2.0" give 0, but "1.2.1" as verTag2 against "1.2" gives 1.
        if (0 == diff) {
            diff = 0;
            for (int j = i ; j < verTag2Arr.length; j++) {
                conversionVerTag2 = Integer.parseInt(verTag2Arr[j]);
                if (conversionVerTag2 > 0) {
                    diff = 1;
                    break;
                }
            }

            for (int j = i; j < verTag1Arr.length; j++) {
                conversionVerTag1 = Integer.parseInt(verTag1Arr[j]);
                if (conversionVerTag1 > 0) {
                    diff = -1;
                    break;
                }
            }
        } else {
            // Only the sign of the first difference is kept, so parts 5 in verTag2 and 2 in
            // verTag1 give 3, returned as 1.
            if (diff > 0) {
                diff = 1;
            } else {
                diff = -1;
            }
        }
        return diff;
    }


    /**
     * Returns the installed versionName, or an empty string when the lookup throws, which makes
     * the version check report no new version.
     */
    public String getLocalVersion(Context ctx) {
        String localVersion = "";

        try {
            PackageInfo packageInfo = ctx
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            localVersion = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return localVersion;
    }
}
