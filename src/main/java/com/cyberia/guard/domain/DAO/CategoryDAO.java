/*
 * Turns category JSON responses into CategoryTreeBean objects through three static parsers that
 * handle the envelope the same way: an empty or null string yields an empty bean with no code,
 * code and msg are copied, and only code "200" reads the data array. treeParseRevious builds the
 * full two-level tree in dataList, treeParse keeps only first-level ids and names in dataList, and
 * nodeParse produces a flat list of second-level nodes. Malformed JSON surfaces as a
 * BaseException.
 */
package com.cyberia.guard.domain.DAO;

import android.text.TextUtils;

import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.domain.CategoryNodeBean;
import com.cyberia.guard.domain.CategoryTreeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDAO {

	/**
	 * 解析 一级二级树的数据
	 */
	public static CategoryTreeBean treeParseRevious(String json)
			throws BaseException {
		CategoryTreeBean treeParseBean = new CategoryTreeBean();
		// 为了处理解析过程中意外数据，创建一个临时集合存放数据，当没有意外时再添加到treeParseBean中
		List<CategoryTreeBean> items = new ArrayList<>();

		// Skipping the parse on empty input leaves code null, so callers comparing it to "200" see
		// a failure without any exception.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject root = new JSONObject(json);
				treeParseBean.setCode(root.optString("code"));
				treeParseBean.setMsg(root.optString("msg"));
				// optString turns a numeric code into text, so both 200 and "200" in the response
				// pass this check.
				if ("200".equals(treeParseBean.getCode())) {
					JSONArray data = root
							.optJSONArray("data");
					if (data != null) {
						int s = data.length();
						for (int x = 0; x < s; x++) {
							CategoryTreeBean item = new CategoryTreeBean();
							JSONObject trees = data.optJSONObject(x);
							// 一级id、name
							item.setCid(trees.optString(CategoryTreeBean.COL_CID));
							item.setCname(trees.optString(CategoryTreeBean.COL_CNAME));
							// 二级数据
							JSONArray nodes = trees.optJSONArray(CategoryTreeBean.COL_TYPETWOS);
							if (nodes != null) {
								int m = nodes.length();
								for (int y = 0; y < m; y++) {
									JSONObject node = nodes.optJSONObject(y);
									CategoryNodeBean trueNode = new CategoryNodeBean();
									trueNode.setTid(node.optString(CategoryTreeBean.COL_TID));
									trueNode.setTname(node.optString(CategoryTreeBean.COL_TNAME));
									item.getList().add(trueNode);
								}
							}

							items.add(item);
						}

						// 上面的数据没有意外时再添加
						treeParseBean.getDataList().addAll(items);

					}
				}
			} catch (JSONException e) {
				// Only JSONException is wrapped; for example, input "abc" fails in the JSONObject
				// constructor and reaches the caller as a BaseException.
				throw BaseException.json(e);
			}
		}

		return treeParseBean;
	}

	// 解析第一层数据
	public static CategoryTreeBean treeParse(String json) throws BaseException {
		// Unlike treeParseRevious, typeTwos is ignored here, so every entry in dataList has an
		// empty list.
		CategoryTreeBean treeBeans = new CategoryTreeBean();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject root = new JSONObject(json);
				treeBeans.setCode(root.optString("code"));
				treeBeans.setMsg(root.optString("msg"));
				if ("200".equals(treeBeans.getCode())) {
					JSONArray trees = root
							.optJSONArray("data");
					if (trees != null) {
						int s = trees.length();
						for (int x = 0; x < s; x++) {
							CategoryTreeBean treeParseBean = new CategoryTreeBean();
							JSONObject firsts = trees.optJSONObject(x);
							treeParseBean.setCname(firsts
									.optString(CategoryTreeBean.COL_CNAME));
							treeParseBean.setCid(firsts
									.optString(CategoryTreeBean.COL_CID));
							treeBeans.getDataList().add(treeParseBean);
						}
					}
				}
			} catch (JSONException e) {
				throw BaseException.json(e);
			}
		}
		return treeBeans;
	}

	/**
	 * 解析二级数据
	 */
	public static CategoryTreeBean nodeParse(String json) throws BaseException {
		// Here data holds second-level nodes directly; they go into this bean's list, and dataList
		// stays empty.
		CategoryTreeBean treenBeans = new CategoryTreeBean();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject root = new JSONObject(json);
				treenBeans.setCode(root.optString("code"));
				treenBeans.setMsg(root.optString("msg"));
				if ("200".equals(treenBeans.getCode())) {
					JSONArray trees = root
							.optJSONArray("data");
					if (trees != null && trees.length() > 0) {
						int s = trees.length();
						for (int x = 0; x < s; x++) {
							JSONObject secondObject = trees.optJSONObject(x);
							CategoryNodeBean secondBean = new CategoryNodeBean();
							secondBean.setTid(secondObject
									.optString(CategoryTreeBean.COL_TID));
							secondBean.setTname(secondObject
									.optString(CategoryTreeBean.COL_TNAME));
							// The image path is appended to a fixed host prefix; a missing img
							// yields the prefix alone, because optString returns an empty string.
							secondBean.setTimg("http://www.mall.example:80"
									+ secondObject
											.optString(CategoryTreeBean.COL_IMG));
							treenBeans.getList().add(secondBean);

						}
					}
				}
			} catch (JSONException e) {
				throw BaseException.json(e);
			}
		}
		return treenBeans;
	}

}
