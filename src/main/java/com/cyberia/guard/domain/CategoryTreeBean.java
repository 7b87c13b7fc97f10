/*
 * Carries a category response: the code and msg set through BaseModel, a first-level category's
 * cid, cname and img, its second-level nodes in list, and a dataList of nested first-level
 * entries. CategoryDAO builds instances: the tree parsers fill dataList, while nodeParse fills
 * list on the outer bean itself.
 */
package com.cyberia.guard.domain;

import com.cyberia.guard.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/** 类别树 */
public class CategoryTreeBean extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * JSON key names that CategoryDAO reads; typeTwos names the nested array of second-level
	 * nodes, and img is read only for second-level entries.
	 */
	public final static String COL_CID = "cid";
	public final static String COL_CNAME = "cname";
	public final static String COL_IMG = "img";
	public final static String COL_TYPETWOS = "typeTwos";
	public final static String COL_TID = "tid";
	public final static String COL_TNAME = "tname";

	// 一级分类的ID
	private String cid;
	// 一级分类的名称
	private String cname;

	// 二级分类集合
	private List<CategoryNodeBean> list = new ArrayList<>();

	private String img;

	// 一级分类的列表，跟上面的ID和名称对应
	private List<CategoryTreeBean> dataList = new ArrayList<>();

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	/**
	 * Returns the live list rather than a copy, and the parsers append to it directly, so storing
	 * null through setList would make those appends throw.
	 */
	public List<CategoryNodeBean> getList() {
		return list;
	}

	public void setList(List<CategoryNodeBean> list) {
		this.list = list;
	}

	public List<CategoryTreeBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<CategoryTreeBean> dataList) {
		this.dataList = dataList;
	}

	public String getImg()
	{
		return img;
	}

	public void setImg(String img)
	{
		this.img = img;
	}

}
