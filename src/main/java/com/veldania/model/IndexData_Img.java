package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * 首页引导图: pos is 1-based, url the image address, ver its version.
 */
public class IndexData_Img {

	public String pos;
	public String url;
	public String ver;

	public static IndexData_Img newInstance(JSONObject jsonObject) {
		IndexData_Img info = new IndexData_Img();
		JSONUtil.newInstanceFromJson(jsonObject, info);
		return info;
	}

	/**
	 * Same pos, url and ver means the same guide image; IndexImgsService reloads on any change.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof IndexData_Img)) {
			return false;
		}
		IndexData_Img other = (IndexData_Img) o;
		return same(pos, other.pos) && same(url, other.url) && same(ver, other.ver);
	}

	@Override
	public int hashCode() {
		int h = pos == null ? 0 : pos.hashCode();
		h = 31 * h + (url == null ? 0 : url.hashCode());
		return 31 * h + (ver == null ? 0 : ver.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
