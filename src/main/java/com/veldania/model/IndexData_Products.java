/*
 * Holds one product entry of the index data, filled from JSON or built directly, plus a kind flag
 * and an optional local file; getTestData builds sample entries.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Index数据中的产品中心信息
 *
 */
public class IndexData_Products {

	public String infoID;
	public String title;
	public String desc;
	public String img;	
	
	/**
	 * FILE and RES are the values kind may take; setKind does not check them.
	 */
	public static final int FILE = 0;
	public static final int RES = 1;
	/**
	 * New instances start as RES with no local file.
	 */
	private int kind = RES;
	private File localFile;
	
	public IndexData_Products() {
		
	}
	
	public IndexData_Products(String title,String desc,String img) {
		this.title = title;
		this.desc = desc;
		this.img = img;
		
	}
		
	public static IndexData_Products newInstance(JSONObject jsonObject) 
	{
		IndexData_Products info = new IndexData_Products();
        JSONUtil.newInstanceFromJson(jsonObject, info);

		return info;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}
	public int getKind() {
		return kind;
	}
	public void setLocalFile(File localFile) {
		this.localFile = localFile;
	}
	public File getLocalFile() {
		return localFile;
	}
	
	public static List<IndexData_Products> getTestData(){
		List<IndexData_Products> res = new ArrayList<IndexData_Products>();
		String title = "宝宝贴身哈衣";
		String desc = "舒适、体贴、亲肤,无缝的设计呵护宝宝的皮肤。最佳版型贴心保护宝宝的冷暖,有效防止宝宝因肚脐外露而手凉。品质佳,柔软,易打结,工艺精湛,包边压线处理,不会出现抽须现象。无毒植物染料。高品质纯天然染料,无毒无害,色泽明亮,鲜艳,既环保又健康,细节处体贴宝宝。";
		String img = "http://images.example/space/gallery/2013/04/08/19/b2b_20130308072901995119_120.png";
		for(int i = 0;i < 5;i++){
			// The loop index is appended to the title, so the five entries carry suffixes 0 to 4
			// while sharing one description and image.
			IndexData_Products products = new IndexData_Products(title+i,desc,img);
			res.add(products);
		}
		return res;
	}
}
