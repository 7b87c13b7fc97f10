/*
 * Parses order-related JSON responses into OrderBean objects, each static method returning a fresh
 * bean whose code is copied from the response. getAddress reads a single contact, orderDetailParse
 * fills one order with its items in getList, and orderListMethodParse flattens many orders into
 * one list of rows tagged by TYPE. Non-"200" responses keep msg, and JSONException is rethrown as
 * BaseException.
 */
package com.cyberia.guard.domain.DAO;

import android.text.TextUtils;

import com.cyberia.guard.base.BaseException;
import com.cyberia.guard.base.BaseModel;
import com.cyberia.guard.domain.OrderBean;
import com.cyberia.guard.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDao extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no empty check here, and code is read with getString, so empty input or a missing
	 * code throws instead of returning a bean.
	 */
	public static OrderBean getAddress(String json) throws BaseException {
		L.i("SUO", "====updateAddress==Result:::" + json);
		OrderBean orderBeans = new OrderBean();
		try {
			JSONObject root = new JSONObject(json);
			orderBeans.setCode(root.optString("code"));
			if ("200".equals(root.getString("code"))) {
				JSONObject object = root.optJSONObject("data");
				orderBeans.setName(object.optString("name"));
				orderBeans.setAddress(object.optString("address"));
				orderBeans.setTel(object.optString("tel"));
			} else {
				orderBeans.setMsg(root.optString("msg"));
			}
		} catch (JSONException e) {
			throw BaseException.json(e);
		}

		return orderBeans;
	}

	// 订单
	public static OrderBean orderListMethodParse(String json)
			throws BaseException {
		OrderBean orderBean = new OrderBean();
		List<OrderBean> items = new ArrayList<>();

		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject root = new JSONObject(json);
				orderBean.setCode(root.optString("code"));
				orderBean.setMsg(root.optString("msg"));
				if ("200".equals(orderBean.getCode())) {
					JSONArray arrays = root.optJSONArray("data");
					// Code "200" with a missing or empty data array still reaches addAll below and
					// yields an empty list.
					if (arrays != null && arrays.length() > 0) {
						int xcount = arrays.length();
						for (int x = 0; x < xcount; x++) {
							JSONObject objects = arrays.optJSONObject(x);

							OrderBean itemBean = new OrderBean();
							// Each order becomes a header row (TYPE 0), one row per item (TYPE 1)
							// and a footer row (TYPE 2); for example, an order with two items adds
							// four rows, in that order.
							itemBean.setTYPE(0);
							itemBean.setType(objects.optString("type"));
							itemBean.setTotalPrices(objects
									.optString("totalPrices"));
							itemBean.setTime(objects.optString("time"));
							itemBean.setState(objects.optString("state"));
							itemBean.setOid(objects.optString("oid"));
							items.add(itemBean);

							JSONArray orders = objects
									.optJSONArray("items");
							if (orders != null && orders.length() > 0) {
								int ycount = orders.length();
								for (int y = 0; y < ycount; y++) {
									JSONObject order = orders
											.optJSONObject(y);
									OrderBean orderI = new OrderBean();
									orderI.setTYPE(1);
									// Item rows copy type and oid from the enclosing order, so
									// each row can be matched to its order on its own.
									orderI.setType(objects.optString("type"));
									orderI.setOid(objects.optString("oid"));
									orderI.setColor(order.optString("color"));
									orderI.setIid(order.optString("iid"));
									// num is shown with an X prefix: 2 becomes "X2", and a missing
									// num gives just "X".
									orderI.setNum("X" + order.optString("num"));
									orderI.setPid(order.optString("pid"));
									orderI.setPimg("http://www.mall.example:80"
											+ order.optString("pimg"));
									orderI.setPname(order.optString("pname"));
									orderI.setPrices(order.optString("prices"));
									orderI.setSpec(order.optString("spec"));
									items.add(orderI);
								}
							}

							OrderBean orderBottom = new OrderBean();
							orderBottom.setTYPE(2);
							// The footer repeats the order's totalPrices, type and oid, but not
							// its time or state.
							orderBottom.setTotalPrices(objects
									.optString("totalPrices"));
							orderBottom.setType(objects.optString("type"));
							orderBottom.setOid(objects.optString("oid"));
							items.add(orderBottom);

						}

					}
					// 上面的数据没有意外时再添加
					orderBean.getList().addAll(items);

				}
			} catch (JSONException e) {
				throw BaseException.json(e);
			}
		}
		return orderBean;
	}

	public static OrderBean orderDetailParse(String json) throws BaseException {
		// The order's own fields land on this bean and its items go in getList; unlike the list
		// parser, items get no TYPE and there are no header or footer rows.
		OrderBean orderDetailBean = new OrderBean();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject root = new JSONObject(json);
				if ("200".equals(root.optString("code"))) {
					orderDetailBean.setCode(root.optString("code"));
					JSONObject obedata = root.optJSONObject("data");
					orderDetailBean.setAddress(obedata.optString("address"));
					orderDetailBean.setName(obedata.optString("name"));
					orderDetailBean.setOid(obedata.optString("oid"));
					orderDetailBean.setOrderId(obedata.optString("orderId"));
					orderDetailBean.setRemark(obedata.optString("remark"));
					orderDetailBean.setState(obedata.optString("state"));
					orderDetailBean.setTel(obedata.optString("tel"));
					orderDetailBean.setTime(obedata.optString("time"));
					orderDetailBean.setRemark(obedata.optString("remark"));
					orderDetailBean.setTotalPrices(obedata
							.optString("totalPrices"));
					orderDetailBean.setType(obedata.optString("type"));
					JSONArray arrayItems = obedata
							.optJSONArray("items");
					// Checking arrayItems in the loop condition makes a missing items array yield
					// no rows instead of throwing.
					for (int i = 0; arrayItems != null && i < arrayItems.length(); i++) {
						JSONObject orderitem = arrayItems.optJSONObject(i);
						OrderBean orderSecond = new OrderBean();
						orderSecond.setColor(orderitem.optString("color"));
						orderSecond.setType(obedata.optString("type"));
						orderSecond.setIid(orderitem.optString("iid"));
						orderSecond.setNum("X" + orderitem.optString("num"));
						orderSecond.setPid(orderitem.optString("pid"));
						orderSecond.setPimg("http://www.mall.example:80"
								+ orderitem.optString("pimg"));
						orderSecond.setPname(orderitem.optString("pname"));
						orderSecond.setPrices(orderitem.optString("prices"));
						orderSecond.setSpec(orderitem.optString("spec"));
						orderDetailBean.getList().add(orderSecond);
					}
				} else {
					// Code is set in both branches, but msg only on failure.
					orderDetailBean.setCode(root.optString("code"));
					orderDetailBean.setMsg(root.optString("msg"));
				}
			} catch (JSONException e) {
				throw BaseException.json(e);
			}
		}
		return orderDetailBean;
	}

}
