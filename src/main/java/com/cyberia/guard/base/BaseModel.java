/*
 * Holds the code and msg fields common to JSON responses and parses them from response text. parse
 * reads only those two keys and uses optString, so a missing key yields an empty string rather
 * than an error. Only text that is not a JSON object throws, wrapped as a TYPE_JSON BaseException.
 */
package com.cyberia.guard.base;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel implements Serializable {

	/**
	 * default serializable identify.
	 */
	private static final long serialVersionUID = 1L;

	/** status. */
	private String code;

	/** return message. */
	private String msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * status identify
	 */
	public static final String COL_CODE = "code";
	/** message identify */
	public static final String COL_MSG = "msg";
	/** result identify */
	public static final String COL_DATA = "data";

	public static final String COL_PAGE = "page";
	/** success code. */
	public static final String SUCCESS_CODE = "200";

	public static final String COL_METHOD = "method";
	/**
	 * parser json result to BaseModel entity.
	 * 
	 * @param jsData
	 * @return
	 * @throws BaseException
	 */
	public static BaseModel parse(String jsData) throws BaseException {
		BaseModel mBaseModel = new BaseModel();
		try {
			JSONObject jsonData = new JSONObject(jsData);
			// optString turns a numeric 200 into the text "200", so the code can be compared with
			// SUCCESS_CODE as a string.
			mBaseModel.setCode(jsonData.optString(COL_CODE));
			mBaseModel.setMsg(jsonData.optString(COL_MSG));

		} catch (JSONException e) {
			throw BaseException.json(e);
		}

		return mBaseModel;
	}

	
}
