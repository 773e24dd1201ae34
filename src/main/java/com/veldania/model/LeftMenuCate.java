/*
 * Models one left-menu category as a tree: each node has an id, name, type, source and isdef flag,
 * plus an optional list of child nodes. newInstanceWithStr builds the tree recursively from JSON,
 * addChild and setChild build it in code, and size, getChild and getTagName read it, with children
 * left null until needed.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;
import com.veldania.util.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftMenuCate {
	/**
	 * 所有的条目都是这个model
	 */
	
	public static final int NEWS = 1;
	public static final int PRODUCTS = 2;
	public static final int CONTACT = 3;
	public static final int HOME = 4;
	
	
	public static final String TAG = "LeftMenuCate";
	public String id;
	public String name;
	public int type;
	public String src;
	public int isdef;

	public List<LeftMenuCate> children;

	public LeftMenuCate() {

	}

	/**
	 * 构造方法
	 * 
	 * @param id
	 * @param name
	 * @param type
	 * @param src
	 * @param isDef
	 */
	public LeftMenuCate(String id, String name, int type, String src, int isDef) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.src = src;
		this.isdef = isDef;
	}

	public String getTagName() {
		// HOME gives IndexFragment; other types give TAG plus type plus 1 if there are children,
		// else 0, e.g. PRODUCTS with ten children gives LeftMenuCate21 and CONTACT with none gives
		// LeftMenuCate30.
		return type == HOME ? "IndexFragment" : TAG + type + (size() > 0 ? 1 : 0);
	}
	
	/**
	 * 从JSON创建栏目，包括"child"中的子栏目
	 * @return
	 */
	public static LeftMenuCate newInstanceWithStr(JSONObject jsonObject) {
		LeftMenuCate cate = new LeftMenuCate();
        JSONUtil.newInstanceFromJson(jsonObject, cate);
	
		try {
			// getJSONArray throws JSONException when child is absent, and getJSONObject throws
			// when an element is not an object; either way the whole list is dropped and children
			// stays null.
			JSONArray children = jsonObject.getJSONArray("child");
			List<LeftMenuCate> childs = new ArrayList<LeftMenuCate>();
			for (int i = 0; i < children.length(); i++) {
				LeftMenuCate c = newInstanceWithStr(children.getJSONObject(i));
				childs.add(c);
			}
			cate.children = childs;
		} catch (JSONException e) {
			LogDebugUtil.v("JSON", "no child");
		}
		return cate;
	}

	/**
	 * 设置子栏目
	 */
	public void setChild(List<LeftMenuCate> child) {
		// The old list is cleared before it is replaced, unless it is the list passed in.
		if (this.children != null && this.children != child) {
			this.children.clear();
		}
		this.children = child;
	}

	public void addChild(LeftMenuCate child) {
		// The list is created lazily on the first add.
		if (children == null) {
			children = new ArrayList<LeftMenuCate>();
		}
		children.add(child);
	}

	public LeftMenuCate getChild(int index) {
		// Null when there are no children or index is at or past the end.
		return (children != null && index < children.size()) ? children.get(index) : null;
	}

	public int size() {
		return null == children ? 0 : children.size();
	}

	/**
	 * 测试方法
	 * 
	 * @return
	 */
	public static List<LeftMenuCate> getTestData() {
		List<LeftMenuCate> res = new ArrayList<LeftMenuCate>();
		LeftMenuCate index = new LeftMenuCate("1", "首页", HOME, "index.jsp", 1);
		res.add(index);

		String pgn = "产品中心";
		LeftMenuCate prod = new LeftMenuCate("2", pgn, PRODUCTS, "index.jsp", 1);
		res.add(prod);

		for (int i = 0; i < 10; i++) {
			// 20 + i is added before the string concatenation, so ids run from "20" to "29".
			LeftMenuCate p1 = new LeftMenuCate(20 + i + "", pgn + i, PRODUCTS, "home.jsp", 1);
			prod.addChild(p1);
		}

		String ngn = "新闻动态";
		LeftMenuCate news = new LeftMenuCate("3", ngn, NEWS, "index.jsp", 1);
		res.add(news);

		for (int i = 0; i < 10; i++) {
			LeftMenuCate n1 = new LeftMenuCate(30 + i + "", ngn + i, NEWS, "home.jsp", 1);
			news.addChild(n1);
		}

		LeftMenuCate cont = new LeftMenuCate("4", "联系我们", CONTACT, "index.jsp", 1);
		res.add(cont);
		return res;
	}

}
