/*
 * Parses shopping-cart responses into a ProductsBean whose item lists split cart entries by their
 * delete flag: "0" marks a usable item and "1" an invalid one. For each entry, both parsers fill
 * cid, pid, name, prefixed image, type, price, fullness flag, sid, quantity, spec and color. They
 * substitute the localized default label from the Context when spec or color is missing. The two
 * parsers differ in how the combined item list is ordered and in whether entries with other flag
 * values are kept.
 */
package com.cyberia.guard.domain.DAO;

import android.content.Context;
import android.text.TextUtils;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.domain.ProductsBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：购物车解析
 */
public class ShoppingBusDao {
    /**
     * Each cart entry goes into the combined item list in server order, and also into the usable
     * or invalid list according to delflag; a missing delflag counts as "0". An entry with another
     * flag, such as "2", appears only in the combined list. Example: flags [1,0] give itemList
     * [first, second], itemUseList [second] and itemInvalidList [first].
     */
    public static ProductsBean getShoppingBusList(Context context, String result) throws BaseException {
        ProductsBean bean = new ProductsBean();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                if (jsonObj != null) {
                    bean.setCode(jsonObj.optString("code"));//这里返回200就代表没有错误的
                    // getString makes a response without "code" fail with BaseException. msg is
                    // copied only on the non-200 path, so a successful bean carries no message.
                    if("200".equals(jsonObj.getString("code"))){
                        JSONArray dataArray = jsonObj.optJSONArray("data");
                        if (dataArray != null && dataArray.length() > 0) {
                            int length = dataArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject datObj = dataArray.optJSONObject(i);
                                ProductsBean productsBean = new ProductsBean();
                                productsBean.setCid(datObj.optString("cid"));
                                productsBean.setPid(datObj.optString("pid"));
                                productsBean.setPname(datObj.optString("pname"));
                                productsBean.setPimg("http://www.mall-server.example:80"+datObj.optString("pimg"));
                                productsBean.setPtype(datObj.optString("ptype"));
                                productsBean.setPrices(datObj.optString("prices"));
                                productsBean.setDelflag(datObj.optString("delflag","0"));
                                productsBean.setIsFull(datObj.optString("isFull"));
                                productsBean.setSid(datObj.optString("sid", ""));
                                productsBean.setNum(datObj.optString("num"));
                                // Spec falls back to the default label when its key is missing or
                                // empty. Color, on the next line, falls back only when the key is
                                // absent, so an explicit empty color stays empty.
                                productsBean.setSpec(TextUtils.isEmpty(datObj.optString("spec")) ? context.getString(R.string.txt_default) : datObj.optString("spec"));
                                productsBean.setColor(datObj.optString("color", context.getString(R.string.txt_default)));
                                if (productsBean.getDelflag().equals("0")) {
                                    bean.getItemUseList().add(productsBean);
                                } else if (productsBean.getDelflag().equals("1")) {
                                    bean.getItemInvalidList().add(productsBean);
                                }
                                bean.getItemList().add(productsBean);
                            }
                        }
                    }else{
                        bean.setMsg(jsonObj.optString("msg"));
                    }
                }
            } catch (JSONException e) {
                throw BaseException.json(e);
            }
        }
        return bean;
    }

    /**
     * 描述：购物车数据
     */
    public static ProductsBean parseResult(Context context, String result) throws BaseException {
        // Builds the same three lists as getShoppingBusList, but drops entries whose delflag is
        // neither "0" nor "1" and puts usable items first in the combined list. A missing "code"
        // gives an empty code rather than an exception, so such a response goes down the msg
        // branch.
        ProductsBean dataBean = new ProductsBean();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                dataBean.setCode(jsonObj.optString("code"));
                if ("200".equals(dataBean.getCode())) {
                    JSONArray dataArray = jsonObj.optJSONArray("data");
                    if (dataArray != null && dataArray.length() > 0) {
                        int length = dataArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject datObj = dataArray.optJSONObject(i);
                            ProductsBean productsBean = new ProductsBean();
                            productsBean.setDelflag(datObj.optString("delflag","0"));
                            // delflag is read before any other field because it decides both
                            // whether the entry is kept and which list receives it. The two
                            // branches copy identical fields.
                            if("0".equals(productsBean.getDelflag())){
                                productsBean.setCid(datObj.optString("cid"));
                                productsBean.setPid(datObj.optString("pid"));
                                productsBean.setPname(datObj.optString("pname"));
                                productsBean.setPimg("http://www.mall-server.example:80"+datObj.optString("pimg"));
                                productsBean.setPtype(datObj.optString("ptype"));
                                productsBean.setPrices(datObj.optString("prices"));
                                productsBean.setIsFull(datObj.optString("isFull"));
                                productsBean.setSid(datObj.optString("sid"));
                                productsBean.setNum(datObj.optString("num"));
                                productsBean.setSpec(TextUtils.isEmpty(datObj.optString("spec")) ? context.getString(R.string.txt_default) : datObj.optString("spec"));
                                productsBean.setColor(datObj.optString("color", context.getString(R.string.txt_default)));
                                dataBean.getItemUseList().add(productsBean);
                            }else if("1".equals(productsBean.getDelflag())){
                                productsBean.setCid(datObj.optString("cid"));
                                productsBean.setPid(datObj.optString("pid"));
                                productsBean.setPname(datObj.optString("pname"));
                                productsBean.setPimg("http://www.mall-server.example:80"+datObj.optString("pimg"));
                                productsBean.setPtype(datObj.optString("ptype"));
                                productsBean.setPrices(datObj.optString("prices"));
                                productsBean.setIsFull(datObj.optString("isFull"));
                                productsBean.setSid(datObj.optString("sid"));
                                productsBean.setNum(datObj.optString("num"));
                                productsBean.setSpec(TextUtils.isEmpty(datObj.optString("spec")) ? context.getString(R.string.txt_default) : datObj.optString("spec"));
                                productsBean.setColor(datObj.optString("color", context.getString(R.string.txt_default)));
                                dataBean.getItemInvalidList().add(productsBean);
                            }
                        }

                        // 有效商品在前，失效商品在后
                        dataBean.getItemList().addAll(dataBean.getItemUseList());
                        // Together with the usable entries appended just above, this reorders the
                        // combined list. Example: flags [1,0,0] for entries A, B and C give
                        // itemList [B, C, A], so positions in itemList differ from server order
                        // whenever an invalid item comes before a usable one.
                        dataBean.getItemList().addAll(dataBean.getItemInvalidList());
                    }
                } else {
                    dataBean.setMsg(jsonObj.optString("msg"));
                }
            } catch (JSONException e) {
                throw BaseException.json(e);
            }
        }
        return dataBean;
    }
}
