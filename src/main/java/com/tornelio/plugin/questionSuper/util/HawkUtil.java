/*
 * Wraps the Hawk key-value store with typed getters and setters for app preferences: login type,
 * tokens, counters, flags, the current product and cached JSON lists. JSON values are stored as
 * strings and parsed back with fastjson on read, giving null or an empty string when nothing is
 * stored. Most keys are fixed constants, but click counters and product flags use a caller's
 * string directly as the key, and product lists prefix the product id, so these share one key
 * space with the fixed keys.
 */
package com.tornelio.plugin.questionSuper.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.hawk.Hawk;

public class HawkUtil {

    public static String TOKEN = "token";
    public static String TOKEN2 = "token2";
    private static String productPictureList = "productLictureList";
    public static String currentProduct = "currentProduct";
    public static final String currentConnectWifi = "current_connect_wifi";
    private static final String clicNumber = "clickNumber";
    private static final String cateGory="cateGoryKey";
    private static final String cateGoryProductKey = "categoryProductKey";
    private static final String currentSelectedOpen = "currentSelectedOpen";
    public static String FEED_BACK = "feedback";
    private static final String scall_times = "scalltimes";
    private static final String showWorkCover = "showWorkCover";
    private static final String loginType = "loginType";
    private static final String lastUpdatePrd = "lastupdateproduct";

    public static String getLoginType() {
        return Hawk.get(loginType,"0");
    }

    public static void setLoginType(String value){
        Hawk.put(loginType,value);
    }

    public static int getScallTimes(){
        return Hawk.get(scall_times,0);
    }

    public static void setScallTimes(int value){
        Hawk.put(scall_times,value);
    }

    public static boolean getShowWorkCover(){
        return Hawk.get(showWorkCover,true);
    }

    public static void setShowWorkCover(){
        // This class only ever stores false here, so after this call getShowWorkCover keeps
        // returning false.
        Hawk.put(showWorkCover,false);
    }
    public static void setCurrentSelectedOpen(int position){
        Hawk.put(currentSelectedOpen,position);
    }
    public static int getCurrentSelectedOpen(){
        // Defaults to position 1, not 0, when nothing has been stored.
        return Hawk.get(currentSelectedOpen,1);
    }
    public static JSONArray getCateGory(){
        // Missing or empty stored text yields null instead of an empty array.
        String json = Hawk.get(HawkUtil.cateGory);
        if (!TextUtils.isEmpty(json)) {
            return JSONArray.parseArray(json);
        }
        return null;
    }

    public static void setFeedBack(JSONObject feed) {
        // Stored as text, so each read parses a new JSONObject rather than returning the saved
        // instance.
        Hawk.put(FEED_BACK, feed.toJSONString());
    }

    public static JSONObject getFeedBack() {
        String json = Hawk.get(FEED_BACK);
        if (!TextUtils.isEmpty(json)) {
            return JSON.parseObject(json);
        }
        return null;
    }
    //当前连接的wifi的ssid
    public static String getCurrentConnectWifi() {
         return  Hawk.get(HawkUtil.currentConnectWifi);
    }
    //当前连接的wifi的ssid
    public static void setCurrentConnectWifi(String wifiSsid) {
        Hawk.put(HawkUtil.currentConnectWifi,wifiSsid);

   }

    public static void setCateGory(String category){
        Hawk.put(HawkUtil.cateGory,category);
    }

    public static boolean getByProductId(String pid){
        // The product id itself is the key, and the result is false when nothing is stored under
        // it.
        return Hawk.get(pid,false);
    }

    public static void setClickNumByName(String tag){
        int num = getClickNumberByName(tag);
        // Caps the count: 49 becomes 50, and from 50 on further calls change nothing.
        if(num >= 50){
            return;
        }else{
            Hawk.put(tag,num + 1);
        }
    }

    public static int getClickNumberByName(String tag){
        return Hawk.get(tag,0);
    }


    public static boolean getIsNeedShowHelp(String tag){
        int clickNum = getClickNumberByName(tag);
        // Help shows while the count is at most 5; once a sixth click is recorded, the count is 6
        // and this returns false.
        if(clickNum > 5){
            return false;
        }
        return true;
    }

    public static void setCurrentProduct(JSONObject product) {
        Hawk.put(HawkUtil.currentProduct, product.toJSONString());
    }

    public static String getCurrentProductId() {
        String productJsonStr = Hawk.get(HawkUtil.currentProduct);
        // No stored product gives an empty string, while a stored object without the field gives
        // null from getString.
        if (TextUtils.isEmpty(productJsonStr)) {
            return "";
        }

        JSONObject productJsonObj = JSONObject.parseObject(productJsonStr, JSONObject.class);
        if (productJsonObj != null) {
            return productJsonObj.getString("productid");
        } else {
            return "";
        }

    }

    public static String getCurrentProductName() {
        String productJsonStr = Hawk.get(HawkUtil.currentProduct);
        if (TextUtils.isEmpty(productJsonStr)) {
            return "";
        }

        JSONObject productJsonObj = JSONObject.parseObject(productJsonStr, JSONObject.class);
        if (productJsonObj != null) {
            return productJsonObj.getString("name");
        } else {
            return "";
        }

    }

    public static String getToken() {
        // No default is passed, so the result is null until a token has been stored.
        return Hawk.get(TOKEN);
    }

    public static void setToken(String token) {
        Hawk.put(TOKEN, token);
    }

    public static void setToken2(String token2) {
        Hawk.put(TOKEN2, token2);
    }

    public static String getToken2() {
        return Hawk.get(TOKEN2);
    }
    public static void setProductList(String json,String pid) {
        // Uses the same derived key that getProductPictureList reads, so lists saved here are the
        // ones it returns.
        Hawk.put(getCateGoryKey(pid), json);
    }

    public static JSONArray getProductPictureList(String pId){
        String json=Hawk.get(getCateGoryKey(pId));
        if(!TextUtils.isEmpty(json)){
            return JSONArray.parseArray(json);
        }
        return null;
    }

    /**
     * Example: pid "12" gives the key "categoryProductKey12"; a null pid appends the text "null".
     */
    public static String getCateGoryKey(String pid){
        StringBuilder sb = new StringBuilder();
        sb.append(HawkUtil.cateGoryProductKey);
        sb.append(pid);
        return sb.toString();
    }

    public static void setTestClick(){
        // Increments by reading and then writing, with no cap, unlike setClickNumByName.
        Hawk.put(clicNumber,getTestClick() + 1);
    }

    public static int getTestClick(){
        return Hawk.get(clicNumber,0);
    }

}
