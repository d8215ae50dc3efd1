/*
 * Shows the user's messages in a paged pull-to-refresh list. initData asks the server for page 1,
 * onLoadMore moves page forward and asks for the next one, and onRefresh goes back to page 1 on a
 * fresh list. success appends each returned item to list and then hands list to the adapter. page
 * and list are shared by all three request paths, and a reply whose code is false turns off
 * pull-up loading.
 */
package com.fendatia.user.person;

import android.os.Bundle;

import com.fendatia.user.R;
import com.fendatia.user.adapter.MessageAdapter;
import com.fendatia.user.connect.SystemConnect;
import com.fendatia.user.entity.MessageEntity;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.fendatia.user.pub.MyApplication;
import com.tools.UsualTools;
import com.view.XListView.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends MyActivity implements MHttpUtils.HttpCallback, XListView.IXListViewListener {

	/**
	 * Backs the adapter. onRefresh replaces it rather than clearing it, so the old rows stay on
	 * screen until the next reply calls dataChange.
	 */
	private ArrayList<MessageEntity> list = new ArrayList<MessageEntity>();
	
	private MessageAdapter adapter;
	
	private XListView listView;
	
	private int page = 1;
	
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message);
		// The application-wide flag is cleared when the screen is built, before any message has
		// been fetched.
		MyApplication.havaNewMassage = false;
	}

	@Override
	public void initModule() {
		setBackBtn();
		setMyTitle("消息中心");
	}

	@Override
	public void initData() {
		adapter = new MessageAdapter(this, list);
		listView = (XListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		
		// 请求网络
		SystemConnect.getMessage(this, page, this);
		
	}

	@Override
	public void setSpecialListener() {
		// Uses listView, which initData finds, so initData must have run first.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
	}

	@Override
	public void success(int requestCode, String result) {
		switch (requestCode) {
		case SystemConnect.SYETEM_MESSAGE:
			try {
				JSONObject jo = new JSONObject(result);
				boolean code = jo.getBoolean("code");
				if (code) {
					JSONArray array = jo.getJSONArray("data");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject data = array.getJSONObject(i);
						String content = data.getString("content");
						String send_date = data.getString("send_date");
						// The entity keeps both the raw send_date and its formatted form.
						String conver_send_date = UsualTools.TimestampToDate(send_date, "yyyy-MM-dd HH:mm");
						MessageEntity entity = new MessageEntity();
						entity.setContent(content);
						entity.setSend_date(send_date);
						entity.setConver_send_date(conver_send_date);
						list.add(entity);
					}
				} else {
					// A false code is taken to mean there are no more pages. Pull-up stays off
					// until onRefresh turns it back on.
					listView.setPullLoadEnable(false);
				}
				
				// Both spinners are stopped because this one callback serves refresh and load-more
				// alike.
				listView.stopLoadMore();
				listView.stopRefresh();
				adapter.dataChange(list);
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(MessageActivity.this);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
		// The failed page is asked for again on the next pull-up.
		if (page > 1) {
			page--;
		}
		listView.stopLoadMore();
		listView.stopRefresh();
		UsualTools.showNetErrorToast(getApplicationContext());
	}

	@Override
	public void onRefresh() {
		list = new ArrayList<MessageEntity>();
		// Reset here so that success and fail see page 1 for this request.
		page = 1;
		listView.setPullLoadEnable(true);
		SystemConnect.getMessage(MessageActivity.this, page, MessageActivity.this);
	}
	
	@Override
	public void onLoadMore() {
		page = page + 1;
		SystemConnect.getMessage(MessageActivity.this, page, MessageActivity.this);
	}

}
