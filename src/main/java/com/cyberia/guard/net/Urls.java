/*
 * Holds the API base address and the relative path of each module, and builds full request URLs
 * from them, adding an English prefix outside a Chinese locale.
 */
package com.cyberia.guard.net;

import com.cyberia.guard.utils.LanguageUtils;

public class Urls {

    public static final String BASE_URL = "http://www.api.example:80";
    /**
     * This one is already absolute, unlike the module paths below, which are relative and meant
     * for getUrl.
     */
    public static final String VERSION_URL = BASE_URL + "/version";  //检查版本更新
    public static final String TEL_URL = "/tel"; //TEL
    public static final String User_URL = "/user"; //用户模块
    public static final String COLLECTION_URL = "/collection"; //收藏模块
    public static final String HOME_URL = "/home"; //首页模块
    public static final String PRODUCTS_URL = "/products"; //产品模块
    public static final String ORDERSSERVICE_URL = "/orders";//订单模块
    public static final String VerifyCode_URL = "/verifyCode";//验证码模块
    public static final String SHOPPINGCART_URL = "/shoppingCart";//购物车模块

    private static final String EnglishStandard = "/en";


    /**
     * 获取完整Api接口地址，非中文环境加英文前缀
     */
    public static String getUrl(String type) {
        // For SHOPPINGCART_URL, a Chinese locale yields BASE_URL + "/shoppingCart" and any other
        // locale yields BASE_URL + "/en/shoppingCart".
        return LanguageUtils.isZh() ? (BASE_URL + type) : (BASE_URL + EnglishStandard + type);
    }

}
