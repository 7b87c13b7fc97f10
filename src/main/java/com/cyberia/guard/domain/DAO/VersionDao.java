/*
 * Turns the app version-check response into a VersionBean. On code "200" it holds the version,
 * description and download url; otherwise it holds the server msg.
 */
package com.cyberia.guard.domain.DAO;

import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.domain.VersionBean;
import com.cyberia.guard.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionDao {
    //版本更新解析
    public static VersionBean getVersiom(String json) throws BaseException {
        L.i("SUO", "====VERSION:" + json);
        VersionBean bean = new VersionBean();
        try {
            // A malformed string fails here with BaseException, before any field is set.
            JSONObject jsonObject = new JSONObject(json);
            if (json != null) {
                bean.setCode(jsonObject.optString("code"));;
                if("200".equals(bean.getCode())){
                    JSONObject jsonObj = jsonObject.optJSONObject("data");
                    bean.setVersion(jsonObj.optString("version"));
                    bean.setDescription(jsonObj.optString("description"));
                    bean.setUrl(jsonObj.optString("url"));
                }else{
                    bean.setMsg(jsonObject.optString("msg"));
                }
            }
        } catch (JSONException e) {
            throw  BaseException.json(e);
        }
        return bean;
    }
}
