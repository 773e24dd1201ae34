/*
 * Holds one product's detail data as public strings filled from JSON, where images and attrs are
 * themselves JSON text. getInfoImgs and getInfoAttrs parse those two strings on each call into
 * lists of Pair, and return an empty list rather than throwing on bad input.
 */
package com.veldania.model;

import android.text.TextUtils;

import com.veldania.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {

	public String title;		/*title*/
	public String images;		/*Imageurl*/
	public String pname;		/*数据pname*/
	public String attrs;		/*数据attrs*/
	
	public String intro;		/*产品摘要*/
	public String imageurl;		/*产品封面*/

	public String desc;			/*数据描述*/
	public String infotype;		/*8*/
	public String infoid;		/*数据id（后续请求详细产品信息用）*/
	public final static String FORMAT = "json";
	
	public static Product newInstanceWithStr(JSONObject jsonObject) 
	{
		Product info = new Product();
        JSONUtil.newInstanceFromJson(jsonObject, info);
		return info;
	}

    //解析产品中的imgs字段,smallimg和sourceimg
    public List<Pair> getInfoImgs() {
        List<Pair> imgs = new ArrayList<Pair>();
        // Null or empty images gives an empty list.
        if (!TextUtils.isEmpty(this.images)) {
            try {
                // Array form: each element must hold smallimg and sourceimg, giving Pair(small,
                // source); elements missing either are skipped silently.
                JSONArray jsonImages = new JSONArray(this.images);
                for (int i = 0; i < jsonImages.length(); i++) {
                    try {
                        JSONObject jsonImage = jsonImages.getJSONObject(i);
                        Pair pair = new Pair(jsonImage.getString("smallimg"), jsonImage.getString("sourceimg"));
                        imgs.add(pair);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                // Reached when images is not a JSON array; it then tries the single-object form,
                // e.g. {"img":{"smallimg":"a","sourceimg":"b"}} gives one Pair(a, b).
                try {
                    JSONObject oneJsonImg = new JSONObject(this.images).getJSONObject("img");
                    Pair pair = new Pair(oneJsonImg.getString("smallimg"), oneJsonImg.getString("sourceimg"));
                    imgs.add(pair);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return imgs;
    }

    public List<Pair> getInfoAttrs() {
        List<Pair> attrs_res = new ArrayList<Pair>();
        if (!TextUtils.isEmpty(this.attrs)) {
            try {
                // Expects an array of objects with name and value keys; each becomes Pair(name,
                // value), a broken element is logged and skipped, and non-array text is logged and
                // leaves the list empty.
                JSONArray jsonArray = new JSONArray(this.attrs);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject k_v = jsonArray.getJSONObject(i);
                        String k = k_v.getString("name");
                        String v = k_v.getString("value");
                        Pair pair = new Pair(k, v);
                        attrs_res.add(pair);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return attrs_res;
    }
}
