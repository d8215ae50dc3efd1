/*
 * Wraps four server calls: fetching a page of the user's messages, posting feedback, uploading an
 * image and checking for an app update. Each call builds RequestParams and hands them to
 * MHttpUtils.connect together with one of the request codes below. The caller's HttpCallback gets
 * that code back, so one callback can serve several calls and branch on it. Every call except
 * update first reads the user id from Utils.
 */
package com.fendatia.user.connect;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.Utils;

import java.io.File;
import java.io.FileNotFoundException;

public class SystemConnect {
	// 系统消息
	public static final int SYETEM_MESSAGE = 1;
	// 投诉建议
	public static final int SUGGEST = 2;
	// 上传图片
	public static final int UPLOAD_PIC = 3;
	public static final int UPDATE = 4;

	public static void getMessage(Context context, int page,
			MHttpUtils.HttpCallback httpCallback) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		// The page number is sent as its decimal string, e.g. 2 becomes "2".
		params.put("page", page + "");
		MHttpUtils.connect(context,
				"https://api.ridehail.example/users/user/get_message", params,
				SYETEM_MESSAGE, httpCallback);
	}

	/**
	 * 投诉建议
	 */
	public static void sendSuggest(Context context, String content,
			MHttpUtils.HttpCallback httpBack) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		params.put("content", content);
		MHttpUtils.connect(context,
				"https://api.ridehail.example/users/user/feedback", params, SUGGEST, httpBack);
	}

	/**
	 * @param upfile
	 *            图片文件
	 */
	public static void uploadPic(Context context, File upfile,
			MHttpUtils.HttpCallback httpBack) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		// If the file cannot be opened, the trace is printed and the request is still sent,
		// carrying only user_id and img_type.
		try {
			System.out.println("upfile="+upfile.length());
			params.put("upfile", upfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("img_type", "1");
		MHttpUtils.connect(context, "https://api.ridehail.example/system/upload_img",
				params, UPLOAD_PIC, httpBack);
	}
	public static void update(Context context,MHttpUtils.HttpCallback httpCallback){
		// No parameters are added, so the request carries only the URL.
		RequestParams params = new RequestParams();
		MHttpUtils.connect(context, "https://api.ridehail.example/system/app_update/1", 
				params, UPDATE, httpCallback);
	}
}
