/*
 * Serves as both the result model and its parser: getCollectionList reads a JSON response into a
 * new instance and copies code. On code "200" it turns each data element into a CollectionBean in
 * collectList; otherwise it copies msg.
 */
package com.cyberia.guard.domain.DAO;

import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseModel;
import com.cyberia.guard.domain.CollectionBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionBeanDao extends BaseModel {
	private List<CollectionBean> collectList = new ArrayList<>();

	public List<CollectionBean> getCollectList() {
		return collectList;
	}

	public void setCollectList(List<CollectionBean> collectList) {
		this.collectList = collectList;
	}

	public static CollectionBeanDao getCollectionList(String json)
			throws BaseException {
		CollectionBeanDao collectionDao = new CollectionBeanDao();

		try {
			JSONObject root = new JSONObject(json);
			if (root != null) {
				collectionDao.setCode(root.optString("code"));
				// getString throws when code is absent, so a response without it becomes a
				// BaseException rather than an empty result.
				if ("200".equals(root.getString("code"))) {
					JSONArray array = root.optJSONArray("data");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject objects = array.optJSONObject(i);
							CollectionBean collectionBean = new CollectionBean();
							collectionBean.setPid(objects.optString("pid"));
							collectionBean.setPname(objects.optString("pname"));
							// pimg is appended to a fixed host prefix; a missing pimg leaves just
							// the prefix.
							collectionBean.setPimg("http://www.mall.example:80"
									+ objects.optString("pimg"));
							collectionBean.setPtype(objects.optString("ptype"));
							collectionBean
									.setPrices(objects.optString("prices"));
							collectionBean
									.setDelflag(objects.optString("delflag"));
							collectionDao.getCollectList().add(collectionBean);
						}
					}
				} else {
					collectionDao.setMsg(root.optString("msg"));
				}
			}
		} catch (JSONException e) {
			// No empty check precedes parsing, so an empty string also ends up here as malformed
			// JSON.
			throw BaseException.json(e);
		}
		return collectionDao;
	}

}
