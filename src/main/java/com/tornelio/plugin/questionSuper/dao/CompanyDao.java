/*
 * Loads a JSON company tree from an app asset after a 500 ms delay, flattens it depth-first into
 * BaseCompany records and posts the list on the default EventBus as a MessageBean with code 1000.
 * new Handler() binds to the calling thread's looper, so the caller must be on a looper thread,
 * and the parsing runs there. Configs.mContext must already be set for the asset read. Nothing is
 * posted unless the message field equals the success text, so subscribers get no event on failure.
 */
package com.tornelio.plugin.questionSuper.dao;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tornelio.plugin.dataConfig.Configs;
import com.tornelio.plugin.questionSuper.bean.BaseCompany;
import com.tornelio.plugin.questionSuper.bean.MessageBean;
import com.comm.FileHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CompanyDao {
    private static String RESPONSE;
    public static void getCompamyList(String assetFileName) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RESPONSE = FileHelper.getAssets(Configs.mContext,assetFileName);
                List<BaseCompany> companyList = new ArrayList<>();
                JSONObject jObj = JSON.parseObject(RESPONSE);
                int code = jObj.getIntValue("error");
                String msg = jObj.getString("message");
                if (msg.equals("成功")) {
                    JSONArray dataList = jObj.getJSONArray("data");
                    getCustomerList(companyList, dataList, 0);
                    MessageBean messageBean = new MessageBean(1000);
                    messageBean.obj = companyList;
                    EventBus.getDefault().post(messageBean);
                }

            }
        }, 500);
    }

    /**
     * Appends each node before its children, so parents come before their descendants. Roots get
     * level 0 and each nesting adds one. Example: root A with children B and C, where B has child
     * D, gives A0, B1, D2, C1, and A and B are marked as having children. The return value is the
     * number of direct entries in data, which the caller uses as the child count.
     */
    private static int getCustomerList(List<BaseCompany> customerList, JSONArray data, int level) {
        for (int i = 0; i < data.size(); i++) {
            JSONObject element = data.getJSONObject(i);
            BaseCompany customer = new BaseCompany();
            customer.setCompanyID(element.getString("identifier"));
            customer.setCompanyName(element.getString("name"));
            customer.setCompanyLevel(level);
            customer.setParentCompanyID(element.getString("superior_customer_identifier"));
            customerList.add(customer);
            int childCount = getCustomerList(customerList, element.getJSONArray("child_customers"),level + 1);
            // An empty child_customers array returns 0 and marks the node as a leaf.
            if(childCount == 0) {
                customer.setHasChildCompany(false);
            } else {
                customer.setHasChildCompany(true);
            }
        }
        return data.size();
    }
}
