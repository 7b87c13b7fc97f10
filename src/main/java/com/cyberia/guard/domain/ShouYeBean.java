/*
 * Holds four lists together with BaseModel's code and msg: SlideShowBean entries, CategoryTreeBean
 * entries and two ProductsBean lists.
 */
package com.cyberia.guard.domain;

import com.cyberia.guard.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ShouYeBean extends BaseModel{

	/**
	 * These string constants are only declared here; no code in this class reads them.
	 */
	public static final String COL_PRODUCTS = "products";
	public static final String COL_TOPPROS = "topPros";
	public static final String COL_CNAME = "cname";
	public static final String COL_CLASSIFYS = "classifys";
	public static final String COL_SLIDESHOW = "slideShow";
	
	private static final long serialVersionUID = 1L;
	
	//轮播图
	private List<SlideShowBean> slideShowList = new ArrayList<>();
	//分类
	private List<CategoryTreeBean> classifyList = new ArrayList<>();
	//为你推荐
	private List<ProductsBean> topProsList = new ArrayList<>();
	//公用商品
	private List<ProductsBean> products = new ArrayList<>();
	/**
	 * Each list starts empty, so the getters return an empty list rather than null unless a setter
	 * has stored null. They return the live list, so callers can append to it directly.
	 */
	public List<SlideShowBean> getSlideShowList() {
		return slideShowList;
	}
	public void setSlideShowList(List<SlideShowBean> slideShowList) {
		this.slideShowList = slideShowList;
	}
	public List<CategoryTreeBean> getClassifyList() {
		return classifyList;
	}
	public void setClassifyList(List<CategoryTreeBean> classifyList) {
		this.classifyList = classifyList;
	}
	public List<ProductsBean> getTopProsList() {
		return topProsList;
	}
	public void setTopProsList(List<ProductsBean> topProsList) {
		this.topProsList = topProsList;
	}
	public List<ProductsBean> getProducts() {
		return products;
	}
	public void setProducts(List<ProductsBean> products) {
		this.products = products;
	}
	
}
