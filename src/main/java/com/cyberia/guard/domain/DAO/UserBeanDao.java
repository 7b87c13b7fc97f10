/*
 * Parses user-account responses: the login profile, cash withdrawal records, rebate records, a
 * collect result and a contact phone number. The class also serves as the result container for the
 * two record parsers; each creates a new instance, sets its code, and fills its money and
 * recordList. The other parsers return UserBean objects. Only a code of "200" leads to reading
 * "data", other codes copy msg, and JSONException becomes BaseException via BaseException.json.
 */
package com.cyberia.guard.domain.DAO;

import android.text.TextUtils;

import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseModel;
import com.cyberia.guard.domain.UserBean;
import com.cyberia.guard.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBeanDao extends BaseModel {

    private static final long serialVersionUID = 1L;
    /**
     * Account balance taken from the "money" field of the withdrawal-record response; only
     * getCashRecord sets it.
     */
    private String money;
    /**
     * Starts as an empty list, so the record parsers can append to it without a null check.
     */
    private List<UserBean> recordList = new ArrayList<UserBean>();

    public List<UserBean> getRecordList() {
        return recordList;
    }
    public void setRecordList(List<UserBean> recordList) {
        this.recordList = recordList;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
    /**
     * A null input returns a bean with nothing set, while an empty string reaches the JSONObject
     * constructor and fails with BaseException. Inside "data", the "code" key holds the invite
     * code, which is separate from the top-level result code.
     */
    public static UserBean LoginParse(String json) throws BaseException {
        UserBean bean = new UserBean();
        try {
            if (json != null) {
                JSONObject jsonObj = new JSONObject(json);
                bean.setCode(jsonObj.optString("code"));
                if ("200".equals(jsonObj.getString("code"))) {
                    JSONObject dataObj = jsonObj.optJSONObject("data");
                    bean.setInviteCode(dataObj.optString("code"));
                    bean.setHeadImg("http://www.mall-server.example:80"+dataObj.optString("headImg"));
                    bean.setIntegral(dataObj.optString("integral"));
                    bean.setMoney(dataObj.optString("money"));
                    bean.setRole(dataObj.optString("role"));
                    bean.setTel(dataObj.optString("tel"));
                    bean.setUserName(dataObj.optString("userName"));

                }else{
                    bean.setMsg(jsonObj.optString("msg"));
                }
            }
        } catch (JSONException e) {
            throw BaseException.json(e);
        }
        return bean;
    }

    public static UserBeanDao getCashRecord(String result) throws BaseException {
        L.i("SUO","====提现记录:"+result);
        UserBeanDao bean = new UserBeanDao();
        try {
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj != null) {
                bean.setCode(jsonObj.optString("code"));
                if ("200".equals(jsonObj.getString("code"))) {
                    JSONObject jsonObject = jsonObj.optJSONObject("data");
                    // The balance comes from data.money, and each record's own "money" is stored
                    // as cashMoney, so the two amounts stay separate. A missing "drawCashs" array
                    // leaves the record list empty, because the loop condition checks for null
                    // first.
                    JSONArray jsonArray = jsonObject.optJSONArray("drawCashs");
                    bean.setMoney(jsonObject.optString("money"));
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject cashObj = jsonArray.optJSONObject(i);
                        UserBean listBean = new UserBean();
                        listBean.setDid(cashObj.optString("did"));
                        listBean.setBankCard(cashObj.optString("bankCard"));
                        listBean.setCashMoney(cashObj.optString("money"));
                        listBean.setName(cashObj.optString("name"));
                        listBean.setState(cashObj.optString("state"));
                        listBean.setTime(cashObj.optString("time"));
                        bean.getRecordList().add(listBean);
                    }
                }else{
                    bean.setMsg(jsonObj.optString("msg"));
                }
            }
        } catch (JSONException e) {
            throw BaseException.json(e);
        }
        return bean;
    }

    //-------------------------------获取返利记录-------------------------
    public static UserBeanDao getBackRecord(String result) throws BaseException {
        L.i("SUO","====getBackRecord==="+result);
        UserBeanDao bean = new UserBeanDao();
        try {
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj != null) {
                bean.setCode(jsonObj.optString("code"));

                if ("200".equals(jsonObj.getString("code"))) {
                    // Here "data" is itself the record array, not an object wrapping it as in
                    // getCashRecord. Each entry's money goes into the record's money field.
                    JSONArray jsonArray = jsonObj.optJSONArray("data");
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        UserBean listBean = new UserBean();
                        listBean.setName(jsonObject.optString("name"));
                        listBean.setTime(jsonObject.optString("time"));
                        listBean.setMid(jsonObject.optString("mid"));
                        listBean.setLevel(jsonObject.optString("level"));
                        listBean.setMoney(jsonObject.optString("money"));
                        bean.getRecordList().add(listBean);
                    }
                }else{
                    bean.setMsg(jsonObj.optString("msg"));
                }
            }
        } catch (JSONException e) {
            throw BaseException.json(e);
        }
        return bean;
    }
    //-------------------------------------商品收藏------------------------------------------------
    public static UserBean doCollect(String json) throws BaseException {
        // Returns null in every case. The only work done is checking that a non-empty string
        // parses as JSON, which raises BaseException when it does not.
        UserBean bean = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                new JSONObject(json);
            } catch (JSONException e) {
                throw  BaseException.json(e);
            }
        }
        return bean;
    }

    /**
     * Reads only the "tel" field from the "data" object on code "200". A null input returns an
     * empty bean.
     */
    public static UserBean doCall(String json) throws BaseException {
        UserBean bean = new UserBean();
        try {
            if (json != null) {
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj != null) {
                    bean.setCode(jsonObj.optString("code"));
                    if ("200".equals(jsonObj.getString("code"))) {
                        JSONObject object = jsonObj.optJSONObject("data");
                        bean.setTel(object.optString("tel"));
                    }else{
                        bean.setMsg(jsonObj.optString("msg"));
                    }
                }
            }
        } catch (JSONException e) {
            throw BaseException.json(e);
        }
        return bean;
    }
}
