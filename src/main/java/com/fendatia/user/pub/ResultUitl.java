/*
 * Parses server response strings into flat maps and lists of maps, and turns status codes into
 * display text. Most methods parse the string with jsonToMap and read one key through getData,
 * which returns an empty string for missing or JSON-null values. Nested objects come back from
 * jsonToMap as JSON text, so callers such as getContent and getCompanyInfo parse them a second
 * time. The array helpers differ on empty input: getLists, getAppLists and getPicks return an
 * empty list, while getJSONArrayLists, getJSONArrays and getListMap return null.
 */
package com.fendatia.user.pub;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultUitl {

	/**
	 * 判断是否成功
	 * 
	 * @param result
	 * @return
	 */
	public static boolean isSuccess(String result) {
		// Stays false unless getStatecode yields exactly 1, so empty input (code -100) and any
		// thrown exception both count as failure.
		boolean isSuccess = false;
		try {
			int code = getStatecode(result);
			if (code == 1)
				isSuccess = true;
		} catch (Exception e) {

		}

		return isSuccess;
	}

	/**
	 * The string concatenation turns any value into text, and a null value becomes "null", which
	 * is reset to an empty string. Example: for {"statecode":1} and key "statecode" the result is
	 * "1"; for a missing key or a null map it is "".
	 */
	public static String getData(Map data, String Target) {
		String result = "";
		if (data != null) {
			if (data.containsKey(Target)) {
				result += data.get(Target);
				if (result.equals("null"))
					result = "";
			}

		}
		return result;
	}

	/**
	 * 获取成功码
	 */
	public static int getStatecode(String result) {
		// -100 is kept when the input is empty; otherwise the code is UnitUtil.toInt applied to
		// the "statecode" text.
		int code = -100;
		try {
			if (!TextUtils.isEmpty(result))
				code = UnitUtil.toInt(getData(jsonToMap(result), "statecode"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 获取成功码
	 */
	public static String getStatecodeStr(String result) {

		String code = "";
		// A state code of 1 maps to the fixed success label; any other code returns the server's
		// "code" field, or "" when it is absent.
		int statecode = getStatecode(result);
		if (statecode == 1)
			code = "成功";
		else
			code = getData(jsonToMap(result), "code");

		return code;
	}

	/**
	 * 从传递过来的数据提取消息内容
	 */
	public static Map getContent(String result) {
		// Two-level parse: the outer object's "data" field comes back as JSON text and is parsed
		// again. If "data" is missing, the inner parse of "" fails and an empty map is returned.
		return jsonToMap(getData(jsonToMap(result), "data"));
	}

	// 获取目标数据
	public static String getTargetStr(String result, String Target) {
		return getData(jsonToMap(result), Target);
	}

	/**
	 * 传入json对象转map
	 * 
	 * @param json
	 *            对象
	 * @return Map对象
	 */
	public static Map jsonToMap(String json) {
		// The map is created before parsing, so a JSONException leaves an empty map rather than
		// null.
		Map<String, String> map = null;
		try {
			map = new HashMap();
			JSONObject jsonObject;
			jsonObject = new JSONObject(json);

			Iterator<?> keys = jsonObject.keys();

			while (keys.hasNext()) {
				String key = (String) keys.next();
				// Every value is flattened to a string: nested objects and arrays become JSON
				// text, and JSON null becomes "null", which getData later blanks.
				String value = jsonObject.get(key).toString();
				map.put(key, value);
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Each map becomes one JSON object in order, with its values stored as strings. An entry whose
	 * put throws is dropped without notice.
	 */
	public static String listToJsonArray(List<Map> datas) {
		JSONArray mJsonArray = new JSONArray();
		for (int i = 0; i < datas.size(); i++) {
			Map<String, String> itemMap = datas.get(i);
			Iterator<Entry<String, String>> iterator = itemMap.entrySet().iterator();
			JSONObject object = new JSONObject();
			while (iterator.hasNext()) {
				Entry<String, String> entry = iterator.next();
				try {
					object.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {

				}
			}
			mJsonArray.put(object);
		}

		return mJsonArray.toString();
	}

	/**
	 * 取的data内的lists
	 * 
	 * @param result
	 * @return
	 */
	public static List<Map> getLists(String result) {
		// Returns an empty list, not null, for empty input or a missing "data" array. On a
		// JSONException thrown partway through the loop, the maps already added are kept.
		List<Map> lists = new ArrayList<Map>();
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonRoot = new JSONObject(result);
				JSONArray jArray = jsonRoot.getJSONArray("data");
				String data;
				if (jArray != null && jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {
						// getString gives the element's JSON text. An element that is not an
						// object fails in jsonToMap and is added as an empty map.
						data = jArray.getString(i);
						Map map = jsonToMap(data);
						if (map != null)
							lists.add(map);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lists;
	}

	/**
	 * 解析顶层数组
	 * 
	 * @param result
	 * @return
	 */
	public static List<Map> getAppLists(String result) {
		List<Map> lists = new ArrayList<Map>();
		if (!TextUtils.isEmpty(result)) {
			try {
				// Same element handling as getLists, but here the whole response is the array.
				JSONArray jArray = new JSONArray(result);
				String data;
				if (jArray != null && jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {
						data = jArray.getString(i);
						Map map = jsonToMap(data);
						if (map != null)
							lists.add(map);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lists;
	}

	/**
	 * 取的其中一个数据
	 * 
	 * @param result
	 * @return
	 */
	public static String getString(String result, String dataName) {
		String data = "";
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonRoot = new JSONObject(result);
				// Returns "" for empty input or a missing key; getString also turns numeric values
				// into text.
				data = jsonRoot.getString(dataName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * 取的picks内的lists
	 * 
	 * @param result
	 * @return
	 */
	public static List<Map> getPicks(String result) {
		List<Map> lists = new ArrayList<Map>();
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonRoot = new JSONObject(result);
				// Same pattern as getLists, reading the "picks" array instead of "data".
				JSONArray jArray = jsonRoot.getJSONArray("picks");
				String data;
				if (jArray != null && jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {
						data = jArray.getString(i);
						Map map = jsonToMap(data);
						if (map != null)
							lists.add(map);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lists;
	}

	/**
	 * 得到<code>users</code>数据列表
	 * 
	 * @param result
	 * @return
	 */
	public static List<JSONObject> getMapUsers(String result) {
		// Reads records.users. Yields null when records or users is missing or the array is empty,
		// because every exception is caught here.
		List<JSONObject> users = null;
		try {
			JSONArray jArray = getJSONArray(result, "users");
			users = getJSONArrays(jArray);
		} catch (Exception e) {

		}
		return users;

	}

	/**
	 * 得到<code>companies</code>数据列表
	 * 
	 * @param result
	 * @return
	 */
	public static List<JSONObject> getMapCompanies(String result) {
		// Same as getMapUsers, reading records.companies.
		List<JSONObject> companies = null;
		try {
			JSONArray jArray = getJSONArray(result, "companies");
			companies = getJSONArrays(jArray);

		} catch (Exception e) {

		}
		return companies;

	}

	/**
	 * 得到<code>JSONObject</code>数据列表
	 * 
	 * @param jArray
	 * @return
	 */
	public static List<JSONObject> getJSONArrays(JSONArray jArray) {
		// Returns null, not an empty list, for a null or empty array. A non-object element throws
		// inside the loop, and the objects collected so far are returned.
		List<JSONObject> jObjects = null;
		try {
			JSONObject data;
			if (jArray != null && jArray.length() > 0) {
				jObjects = new ArrayList<JSONObject>();
				for (int i = 0; i < jArray.length(); i++) {
					data = jArray.getJSONObject(i);
					jObjects.add(data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObjects;
	}

	/**
	 * 得到<code>Map</code>数据列表
	 * 
	 * @param data
	 * @param type
	 * @return
	 */
	public static List<Map> getJSONArrays(JSONObject data, String type) {
		// Serializes the array under type and re-parses it through getJSONArrayLists. Yields null
		// when the key is missing or the array is empty.
		List<Map> listMap = null;
		JSONArray jsonArray;
		try {
			jsonArray = data.getJSONArray(type);
			listMap = getJSONArrayLists(jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listMap;
	}

	// 获取 records 对象下的数组
	private static JSONArray getJSONArray(String result, String key) {
		JSONArray jArray = null;
		try {
			JSONObject jsonRoot = getRecords(result);
			jArray = jsonRoot.getJSONArray(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jArray;
	}

	// 解析 records 对象
	private static JSONObject getRecords(String result) {
		// Yields null unless result is an object holding a "records" object; getJSONArray then
		// fails on the null and its public callers catch that.
		JSONObject jsonRoot = null;
		try {
			jsonRoot = new JSONObject(result).getJSONObject("records");
		} catch (JSONException e) {

		}
		return jsonRoot;
	}

	/**
	 * 获取一个lists，数组为空时返回null
	 * 
	 * @param data
	 * @param type
	 * @return
	 * @throws JSONException
	 */
	public static List<Map> getListMap(JSONObject data, String type) throws JSONException {
		// Same as the getJSONArrays overload, except a missing type key throws JSONException to
		// the caller.
		List<Map> listMap = null;
		JSONArray jsonArray;
		jsonArray = data.getJSONArray(type);
		listMap = getJSONArrayLists(jsonArray.toString());
		return listMap;
	}

	/**
	 * 获取目标位置
	 * 
	 * @param arras
	 * @param value
	 * @return
	 */
	public static int getIndex(String[] arras, String value) {

		// Returns the first exact match, or 0 when there is none, so "not found" looks the same as
		// a match at position 0. Example: {"a","b"} with "b" gives 1; with "c" gives 0.
		for (int i = 0; i < arras.length; i++) {
			if (arras[i].equals(value))
				return i;
		}
		return 0;
	}

	/**
	 * 获取目标位置(从1开始连续)
	 * 
	 * @param arras
	 * @param value
	 * @return
	 */
	public static int getIndex1(String[] arras, String value) {

		// One-based version: {"a","b"} with "b" gives 2, and "c" falls back to 1.
		for (int i = 0; i < arras.length; i++) {
			if (arras[i].equals(value))
				return i + 1;
		}
		return 1;
	}

	/**
	 * 根据脚标获取内容
	 * 
	 * @param arras
	 * @param indexText
	 * @return
	 */
	public static String getIndexOfString(String[] arras, String indexText) {
		String msg = "";
		try {
			// A non-numeric or out-of-range index falls back to the first element. Example:
			// {"x","y"} with "1" gives "y"; with "5" gives "x". An empty array throws from the
			// catch block.
			int index = Integer.parseInt(indexText);
			msg = arras[index];
		} catch (Exception e) {
			msg = arras[0];
		}
		return msg;
	}

	/**
	 * 解析jsonArray 数组
	 * 
	 * @param result
	 * @return
	 */
	public static List<Map> getJSONArrayLists(String result) {
		// Returns null for empty input, an empty array or a top-level parse error.
		List<Map> lists = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONArray jArray = new JSONArray(result);
				String data;
				if (jArray != null && jArray.length() > 0) {
					lists = new ArrayList<Map>();
					for (int i = 0; i < jArray.length(); i++) {
						data = jArray.getString(i);
						Map map = jsonToMap(data);
						if (map != null)
							lists.add(map);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lists;
	}

	public static Map<String, String> getCompanyInfo(String result) {
		// companyInfo is a nested object, so its JSON text is parsed a second time.
		return jsonToMap(getData(jsonToMap(result), "companyInfo"));
	}

	/**
	 * 获取申请状态描述 applyStatus:-1未申请/0审核中/1审核通过/2审核不通过
	 * 
	 * @param result
	 * @return
	 */
	public static String getApplyStatusStr(String result) {
		// The status is read from the top level of result. Any value outside -1..2 keeps the same
		// "not applied" label as -1.
		int status = getApplyStatus(result);

		String text = "未申请";
		switch (status) {
		case -1:
			text = "未申请";

			break;

		case 0:
			text = "审核中";
			break;
		case 1:
			text = "审核通过";
			break;
		case 2:
			text = "审核不通过";
			break;

		default:
			break;
		}

		return text;
	}

	/**
	 * 获取认证状态 certificationStatus:-1未认证/0认证中/1认证通过/2认证不通过
	 * 
	 * @param result
	 * @return
	 */
	public static String getCertificationStatusStr(String result) {
		// Same mapping as getApplyStatusStr: values outside -1..2 get the "not certified" label.
		int status = getCertificationStatus(result);

		String text = "未认证";
		switch (status) {
		case -1:
			text = "未认证";

			break;

		case 0:
			text = "认证中";
			break;
		case 1:
			text = "认证通过";
			break;
		case 2:
			text = "认证不通过";
			break;

		default:
			break;
		}

		return text;
	}

	/**
	 * 获取状态码<code>applyStatus</code>
	 * 
	 * @param result
	 * @return
	 */
	public static int getApplyStatus(String result) {
		// Reads applyStatus from the top-level object, not from under "data".
		return UnitUtil.toInt(getData(jsonToMap(result), "applyStatus"));
	}

	/**
	 * 获取状态码<code>certificationStatus</code>
	 * 
	 * @param result
	 * @return
	 */
	public static int getCertificationStatus(String result) {
		return UnitUtil.toInt(getData(jsonToMap(result), "certificationStatus"));
	}

}
