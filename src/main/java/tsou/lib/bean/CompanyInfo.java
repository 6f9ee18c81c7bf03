/*
 * Holds one company map entry, with every field kept as a string, and turns a JSON array into a
 * list of such entries. getCompanyInfo lazily creates one shared instance, without
 * synchronization, that callers can use to reach shiftCompanylist without building their own
 * object; that instance's fields stay unset.
 */
package tsou.lib.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import tsou.lib.base.TsouBean;

/**
 * 地图上的企业：坐标 maplat/maplng
 */
public class CompanyInfo extends TsouBean {

	private static final long serialVersionUID = 1L;

	private static CompanyInfo sCompanyInfo;

	private String chid1;
	private String cid;
	private String click;
	private String address;
	private String tel;
	private String maplat;
	private String maplng;
	private String score;
	private String sort;

	public static CompanyInfo getCompanyInfo() {
		if (sCompanyInfo == null) {
			sCompanyInfo = new CompanyInfo();
		}
		return sCompanyInfo;
	}

	/** 把 Company_MapCid 返回的 json 转换为企业列表 */
	public List<CompanyInfo> shiftCompanylist(String json) {
		// Null, empty text and an empty JSON array all return a new mutable empty list, so callers
		// never get null for these inputs. Any other text goes straight to Gson, so its parse
		// errors reach the caller.
		if (json == null || json.equals("") || json.equals("[]")) {
			return new ArrayList<CompanyInfo>();
		}
		// The anonymous TypeToken subclass keeps the generic List<CompanyInfo> type at runtime, so
		// Gson builds each array element as a CompanyInfo rather than a map.
		return new Gson().fromJson(json, new TypeToken<List<CompanyInfo>>() {
		}.getType());
	}

	public String getChid1() {
		return chid1;
	}

	public String getCid() {
		return cid;
	}

	public String getClick() {
		return click;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getMaplat() {
		return maplat;
	}

	public String getMaplng() {
		return maplng;
	}

	public String getScore() {
		return score;
	}

	public String getSort() {
		return sort;
	}
}
