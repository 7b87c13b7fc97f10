/*
 * Turns raw JSON response strings from the mall server into bean objects for the home page,
 * purchase and exchange lists, search results, product details and order submission. The parsers
 * share one pattern: an empty input yields a fresh bean with nothing set, the top-level "code" and
 * "msg" are copied onto the result bean, and only when code equals "200" is the "data" payload
 * walked and its items added to lists on that bean. Relative image paths from the server are
 * joined to a fixed host prefix before they are stored. Any JSONException is rethrown as the
 * BaseException built by BaseException.json, so callers handle one exception type. The methods
 * share no state and can be called in any order.
 */
package com.cyberia.guard.domain.DAO;

import android.content.Context;
import android.text.TextUtils;

import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.domain.CategoryTreeBean;
import com.cyberia.guard.domain.ProductsBean;
import com.cyberia.guard.domain.PropertyBean;
import com.cyberia.guard.domain.ShouYeBean;
import com.cyberia.guard.domain.SlideShowBean;
import com.cyberia.guard.utils.L;
import com.cyberia.guard.utils.WebViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：首页解析
 */
public class ProductsBeanDAO {
    private static final long serialVersionUID = 1L;

    /**
     * Builds the home page model from four optional arrays under "data" (slideShow, topPros,
     * classifys and products), each mapped into its own list on the returned ShouYeBean. A missing
     * or empty array leaves its list unchanged. A missing "data" object leaves every list empty,
     * while code and msg are still set.
     */
    public static ShouYeBean homeParse(String jsonString) throws BaseException {
        L.i("--->" + jsonString);
        ShouYeBean bean = new ShouYeBean();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // Unlike the optString calls elsewhere, getString throws when "code" is absent, so
                // a response without a code fails with BaseException instead of returning a bean
                // with an empty code. A numeric 200 still matches, because org.json coerces the
                // value to a string.
                if ("200".equals(jsonObject.getString("code"))) {
                    bean.setCode(jsonObject.optString("code"));
                    bean.setMsg(jsonObject.optString("msg"));
                    JSONObject jsonObj = jsonObject.optJSONObject("data");
                    if (jsonObj != null) {
                        /* 焦点列表 */
                        JSONArray slideShowArray = jsonObj.optJSONArray("slideShow");
                        if (slideShowArray != null && slideShowArray.length() > 0) {
                            int length = slideShowArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject slideShowObj = slideShowArray.optJSONObject(i);
                                SlideShowBean slideShowBean = new SlideShowBean();
                                // The server sends image paths relative to its host, so each one
                                // is prefixed with the fixed host and port. A missing "img" key
                                // gives just the bare prefix, because optString returns an empty
                                // string.
                                slideShowBean.setImg("http://www.mall-server.example:80"+slideShowObj.optString("img"));
                                slideShowBean.setFlag(slideShowObj.optString("flag"));
                                slideShowBean.setType(slideShowObj.optString("type"));
                                slideShowBean.setCname(slideShowObj.optString("cname"));
                                bean.getSlideShowList().add(slideShowBean);
                            }
                        }
                        /* 热卖列表 */
                        JSONArray topProsArray = jsonObj.optJSONArray("topPros");
                        if (topProsArray != null && topProsArray.length() > 0) {
                            int length = topProsArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject topProsObj = topProsArray.optJSONObject(i);
                                ProductsBean productsBean = new ProductsBean();
                                productsBean.setPid(topProsObj.optString("pid"));
                                productsBean.setPimg("http://www.mall-server.example:80"+topProsObj.optString("pimg"));
                                productsBean.setPname(topProsObj.optString("pname"));
                                productsBean.setPrices(topProsObj.optString("prices"));
                                bean.getTopProsList().add(productsBean);
                            }
                        }
                        /* 分类列表，末尾追加一个“更多”入口 */
                        JSONArray classifysArray = jsonObj.optJSONArray("classifys");
                        if (classifysArray != null && classifysArray.length() > 0) {
                            int length = classifysArray.length();
                            // The bound is inclusive on purpose. Indexes 0 to length-1 copy the
                            // server categories, and the extra pass at i == length appends one
                            // synthetic entry. For example, 3 categories produce 4 list entries,
                            // the last being the "more" tile. An empty or absent array skips the
                            // loop, so no tile is added in that case.
                            for (int i = 0; i <= length; i++) {
                                if(i < length){
                                    JSONObject classifysObj =classifysArray.optJSONObject(i);
                                    CategoryTreeBean categoryTreeBean = new CategoryTreeBean();
                                    categoryTreeBean.setImg("http://www.mall-server.example:80"+classifysObj.optString("img"));
                                    categoryTreeBean.setCname(classifysObj.optString("cname"));
                                    categoryTreeBean.setCid(classifysObj.optString("cid"));
                                    bean.getClassifyList().add(categoryTreeBean);
                                }else if(i == length){
                                    CategoryTreeBean categoryTreeBean = new CategoryTreeBean();
                                    categoryTreeBean.setImg("res://com.cyberia.guard/" + R.drawable.img_more);
                                    categoryTreeBean.setCname("");
                                    categoryTreeBean.setCid(-1 + "");
                                    bean.getClassifyList().add(categoryTreeBean);
                                }
                            }
                        }
                        /* 商品列表 */
                        JSONArray productsArray = jsonObj.optJSONArray("products");
                        if (productsArray != null && productsArray.length() > 0) {
                            int length = productsArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject productsObj = productsArray.optJSONObject(i);
                                ProductsBean productsBean = new ProductsBean();
                                productsBean.setPname(productsObj.optString("pname"));
                                productsBean.setPimg("http://www.mall-server.example:80"+productsObj.optString("pimg"));
                                productsBean.setPid(productsObj.optString("pid"));
                                productsBean.setPrices(productsObj.optString("prices"));
                                bean.getProducts().add(productsBean);
                            }
                        }
                    }
                } else {
                    // On any code other than "200" only code and msg are filled. A failed response
                    // therefore yields a bean whose lists are all empty and whose msg carries the
                    // server text.
                    bean.setCode(jsonObject.optString("code"));;
                    bean.setMsg(jsonObject.optString("msg"));;
                }
            } catch (JSONException e) {
                throw BaseException.json(e);
            }
        }
        return bean;
    }

    /**
     * Parses a product list for the purchase and exchange flow. Code and msg are always copied.
     * When code is "200", each element of the "data" array becomes a ProductsBean with name,
     * price, id, delete flag, prefixed image and type, and is appended to the result's data list
     * in server order. Unlike homeParse, a missing code does not throw here: optString yields an
     * empty code, which simply fails the "200" test.
     */
    public static ProductsBean BuyParse(String jsonString) throws BaseException {
        L.i("SUO", "====购买==兑换===" + jsonString);
        ProductsBean bean = new ProductsBean();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject != null) {
                    bean.setCode(jsonObject.optString("code"));;
                    bean.setMsg(jsonObject.optString("msg"));;
                    if ("200".equals(bean.getCode())) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObj = jsonArray.optJSONObject(i);
                                ProductsBean productsBean = new ProductsBean();
                                productsBean.setPname(jsonObj.optString("pname"));
                                productsBean.setPrices(jsonObj.optString("prices"));
                                productsBean.setPid(jsonObj.optString("pid"));
                                productsBean.setDelflag(jsonObj.optString("delflag"));
                                productsBean.setPimg("http://www.mall-server.example:80"+jsonObj.optString("pimg"));
                                productsBean.setPtype(jsonObj.optString("ptype"));
                                bean.getDataList().add(productsBean);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                throw BaseException.json(e);
            }
        }
        return bean;
    }

    //解析兑换列表
    public static ProductsBean exchangeParse(String jsonString) throws BaseException {
        // Uses the same field mapping and control flow as BuyParse, applied to the exchange list
        // response. A missing or non-array "data" leaves the data list empty, even when the code
        // is "200".
        ProductsBean bean = new ProductsBean();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject != null) {
                    bean.setCode(jsonObject.optString("code"));
                    bean.setMsg(jsonObject.optString("msg"));
                    if ("200".equals(bean.getCode())) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObj = jsonArray.optJSONObject(i);
                                ProductsBean productsBean = new ProductsBean();
                                productsBean.setPname(jsonObj.optString("pname"));
                                productsBean.setPrices(jsonObj.optString("prices"));
                                productsBean.setPid(jsonObj.optString("pid"));
                                productsBean.setDelflag(jsonObj.optString("delflag"));
                                productsBean.setPimg("http://www.mall-server.example:80"+jsonObj.optString("pimg"));
                                productsBean.setPtype(jsonObj.optString("ptype"));
                                bean.getDataList().add(productsBean);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                throw BaseException.json(e);
            }
        }
        return bean;
    }

    //解析搜索结果
    public static ProductsBean searchParse(String jsonString) throws BaseException {
        // Search hits get the same six fields as BuyParse: name, prefixed image, id, type, price
        // and delete flag. They are added to the data list in server order. An empty data array
        // yields an empty list alongside code "200".
        ProductsBean bean = new ProductsBean();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                bean.setCode(jsonObject.optString("code"));;
                bean.setMsg(jsonObject.optString("msg"));
                if ("200".equals(bean.getCode())) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null) {
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObj = jsonArray.optJSONObject(i);
                            ProductsBean productsBean = new ProductsBean();
                            productsBean.setPname( jsonObj.optString("pname"));
                            productsBean.setPimg("http://www.mall-server.example:80"+jsonObj.optString("pimg"));
                            productsBean.setPid(jsonObj.optString("pid"));
                            productsBean.setPtype(jsonObj.optString("ptype"));
                            productsBean.setPrices( jsonObj.optString("prices"));
                            productsBean.setDelflag( jsonObj.optString("delflag"));
                            bean.getDataList().add(productsBean);
                        }
                    }
                }
            } catch (JSONException e) {
                throw BaseException.json(e);
            }
        }
        return bean;
    }

    /**
     * 描述：商品详情数据解析
     */
    public static ProductsBean detailParse(Context context, String jsonStr) throws BaseException {
        // Fills a single ProductsBean with the product detail taken from the "data" object: ids,
        // name, image gallery, price, description, the details text after it passes through
        // WebViewUtils' XML_Parse, delete flag, collection flag and the list of specifications.
        // The Context is used only to read the localized default label when the product has no
        // "specs" array.
        ProductsBean dataBean = new ProductsBean();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                dataBean.setCode(jsonObj.optString("code"));;
                dataBean.setMsg(jsonObj.optString("msg"));
                if ("200".equals(dataBean.getCode())) {
                    JSONObject jsonObject = jsonObj.optJSONObject("data");
                    dataBean.setPid(jsonObject.optString("pid"));
                    dataBean.setPname(jsonObject.optString("pname"));
                    dataBean.setPimg("http://www.mall-server.example:80"+jsonObject.optString("pimg"));
                    JSONArray jsonArr = jsonObject.optJSONArray("pimgs");
                    if (jsonArr != null) {
                        // An empty "pimgs" array still produces one entry, an empty string, so the
                        // gallery list has size 1 rather than 0. An absent array leaves the list
                        // untouched. Example: ["a.jpg","b.jpg"] gives two prefixed URLs, while []
                        // gives [""].
                        if (jsonArr.length() > 0) {
                            for (int i = 0; i < jsonArr.length(); i++) {
                                dataBean.getPimgs().add("http://www.mall-server.example:80"+jsonArr.optString(i));
                            }
                        } else {
                            dataBean.getPimgs().add("");
                        }
                    }
                    dataBean.setPtype(jsonObject.optString("ptype"));
                    dataBean.setPrices(jsonObject.optString("prices"));
                    dataBean.setDescription(jsonObject.optString("description"));
                    dataBean.setDetails(WebViewUtils.getInstance().XML_Parse(jsonObject.optString("details")));
                    L.i("Update-->" + dataBean.getDetails());
                    dataBean.setDelflag(jsonObject.optString("delflag"));
                    dataBean.setIsCollection(jsonObject.optString("isCollection"));
                    if (jsonObject.optJSONArray("specs") != null) {
                        int length = jsonObject.optJSONArray("specs").length();
                        for (int i = 0; i < length; i++) {
                            JSONObject specsObj = jsonObject.optJSONArray("specs").optJSONObject(i);
                            PropertyBean propertyBean = new PropertyBean();
                            propertyBean.setSid(specsObj.optString("sid"));
                            propertyBean.setSpec(specsObj.optString("spec"));
                            propertyBean.setSimg("http://www.mall-server.example:80"+specsObj.optString("simg"));
                            // A spec without "sprices" is priced "0" instead of the empty string
                            // that optString would otherwise return.
                            propertyBean.setSprices(specsObj.optString("sprices", "0"));
                            JSONArray colorArray = specsObj.optJSONArray("colors");
                            // Colors are optional per spec. Without them the spec's color list
                            // stays empty; otherwise each entry is added as its string value, in
                            // array order.
                            if (colorArray != null && colorArray.length() > 0) {
                                int colorCount = colorArray.length();
                                for (int j = 0; j < colorCount; j++) {
                                    propertyBean.getColors().add(colorArray.getString(j));
                                }
                            }
                            dataBean.getSpecsList().add(propertyBean);
                        }
                    } else {
                        // 没有规格时生成一个默认规格
                        PropertyBean propertyBean = new PropertyBean();
                        // When there is no "specs" array, a single default spec is built from the
                        // product itself: an empty sid, the localized default label as both its
                        // name and its only color, the product image and the product price. The
                        // spec list then always holds exactly one entry. A present but empty
                        // "specs" array yields zero specs instead.
                        propertyBean.setSid("");
                        propertyBean.setSpec(context.getResources().getString(R.string.txt_default));
                        propertyBean.setSimg("http://www.mall-server.example:80"+jsonObject.optString("pimg"));
                        propertyBean.setSprices(jsonObject.optString("prices"));
                        propertyBean.getColors().add(context.getResources().getString(R.string.txt_default));
                        dataBean.getSpecsList().add(propertyBean);
                    }
                }
            } catch (JSONException e) {
                throw BaseException.json(e);
            }
        }
        return dataBean;
    }

    /**
     * 描述：提交订单 解析
     */
    public static ProductsBean submitOrder(String result) throws BaseException {
        L.i("SUO", "====提交订单 ==" + result);
        // Parses the order submission reply. Unlike the other parsers, it does not check for code
        // "200": the order and payment fields under "data" are copied whenever a "data" object is
        // present, whatever the code. The server key "totalPrices" is stored as totalMoney, and
        // "oid" and "orderId" are kept as separate fields.
        ProductsBean productsBean = new ProductsBean();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                productsBean.setCode(jsonObject.optString("code"));
                productsBean.setMsg(jsonObject.optString("msg"));
                JSONObject jsonObj = jsonObject.optJSONObject("data");
                if (jsonObj != null) {
                    productsBean.setNotifyURL(jsonObj.optString("notifyURL"));
                    productsBean.setSeller(jsonObj.optString("seller"));
                    productsBean.setPrivate_key(jsonObj.optString("private_key"));
                    productsBean.setPartner(jsonObj.optString("partner"));
                    productsBean.setOid(jsonObj.optString("oid"));
                    productsBean.setTotalMoney(jsonObj.optString("totalPrices"));
                    productsBean.setOrderId(jsonObj.optString("orderId"));
                    productsBean.setType(jsonObj.optString("type"));
                }
            } catch (JSONException e) {
                throw BaseException.json(e);
            }
        }
        return productsBean;
    }
}
