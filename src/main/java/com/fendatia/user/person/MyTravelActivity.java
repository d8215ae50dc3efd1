/*
 * Lists the user's trips in a paged pull-to-refresh list and lets the user delete several at once.
 * The title's right button toggles editMode: entering mode 2 puts the adapter into select mode,
 * and leaving it runs deleteRecord. deleteRecord sends one delete request at a time and reloads
 * the list once every request has been answered. onChange relabels the button as rows are ticked.
 * page, list and delIdList are shared between the request methods and the two HTTP callbacks,
 * which tell replies apart by requestCode.
 */
package com.fendatia.user.person;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.style.Mdialog;
import com.fendatia.user.R;
import com.fendatia.user.adapter.MyTravelAdapter;
import com.fendatia.user.connect.OrderConnect;
import com.fendatia.user.entity.TravelEntity;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MyActivity;
import com.fendatia.user.pub.Utils;
import com.tools.UsualTools;
import com.view.XListView.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTravelActivity extends MyActivity implements MyTravelAdapter.SelectChangeListener,
		MHttpUtils.HttpCallback, XListView.IXListViewListener {
	
	private ArrayList<TravelEntity> list = new ArrayList<TravelEntity>();
	
	private MyTravelAdapter adapter;
	
	/**
	 * Shown only while a delete run is in flight. mDataDialog covers the first list load.
	 */
	private ProgressDialog dialog;
	
	// 显示模式：1为普通模式，2为编辑模式
	private int editMode = 1;
	
	private XListView listView;
	
	private int page = 1;
	
	private ProgressDialog mDataDialog;
	
	/**
	 * Queue of trip ids still to be deleted. The head is the id whose reply is being awaited.
	 */
	private ArrayList<String> delIdList = new ArrayList<String>();
	
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_travel);
	}

	@Override
	public void initModule() {
		setBackBtn();
		setMyTitle("我的行程");
		setRightButton("编辑");
		// Found here rather than in initData because initData sets its adapter.
		listView = (XListView) findViewById(R.id.list_view);
	}

	@Override
	public void initData() {
		dialog = Mdialog.createProgressDialog(this);
		dialog.setMessage("正在删除记录，请稍候...");
		adapter = new MyTravelAdapter(this, list);
		listView.setAdapter(adapter);
		
		// 开启数据加载进度条
		mDataDialog = new ProgressDialog(this);
		mDataDialog.setMessage("数据加载中...");
		mDataDialog.setCancelable(true);
		mDataDialog.show();
		
		// 请求网络
		OrderConnect.getOrderList(MyTravelActivity.this, page, this);
	}

	@Override
	public void setSpecialListener() {
		adapter.setSelectChangeListener(this);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			switch (editMode) {
			case 1:	
				editMode = 2;
				adapter.modeChange(editMode);
				break;
			case 2:
				// editMode is reset before deleteRecord runs, because deleteRecord passes it to
				// the adapter to leave select mode.
				editMode = 1;
				deleteRecord();
				break;
			}
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onChange() {
		// Looks for any ticked row. The label 删除 means the next tap deletes; 完成 means the tap only
		// leaves edit mode, since no id will be queued.
		boolean selected = false;
		int length = list.size();
		for (int i = 0; i < length; i++) {
			if (list.get(i).isSelect()) {
				selected = true;
				break;
			}
		}
		if (selected) {
			setRightButton("删除");
		} else {
			setRightButton("完成");
		}
	}
	
	/**
	 * Ids of the selected trips are queued in delIdList. Only the first is sent here, and success
	 * case 11 sends the rest in order, past any that the server refuses.
	 */
	private void deleteRecord() {
		// 收集选中记录的id
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isSelect()) {
				String id = list.get(i).getId();
				delIdList.add(id);
			}
		}
		
		// Select mode is left even when nothing was ticked. In that case no request is sent and
		// the dialog never shows.
		adapter.modeChange(editMode);
		setRightButton("编辑");
		if (delIdList.size() != 0) {
			dialog.show();
			
			// The visible list is emptied at once. onRefresh reloads it after the last delete
			// is answered.
			list = new ArrayList<TravelEntity>();
			adapter.dataChange(list);
			
			OrderConnect.delOrder(MyTravelActivity.this, delIdList.get(0), this);
		}
	}
	
	@Override
	public void success(int requestCode, String result) {
		switch (requestCode) {
		// 删除订单
		case OrderConnect.DEL_ORDER:
			sPM(result);
			try {
				JSONObject jo = new JSONObject(result);
				boolean code = jo.getBoolean("code");
				if (!code) {
					// A refused delete is told and skipped; the reload at the end shows the trip again.
					showMsg(jo);
				}
			} catch (JSONException e) {
				// A reply that cannot be parsed still counts as answered, so the queue keeps
				// moving.
				UsualTools.showDataErrorToast(this);
			}
			// The head id has been answered, so it is dropped before the next one is sent.
			delIdList.remove(0);
			if (delIdList.size() == 0) {
				dialog.dismiss();
				// 重新加载我的行程页面
				onRefresh();
			} else {
				OrderConnect.delOrder(MyTravelActivity.this, delIdList.get(0), this);
			}
			break;
		// 获取订单列表
		case OrderConnect.OLDER_LIST:
			// Closed on the first list reply. Later pages and refreshes never show this dialog.
			if (mDataDialog.isShowing()) {
				mDataDialog.dismiss();
			}
			sPM(result);
			try {
				JSONObject jo = new JSONObject(result);
				boolean code = jo.getBoolean("code");
				if (code) {
					JSONArray array = jo.getJSONArray("data");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject data = array.getJSONObject(i);
						String uid = data.getString("uid");
						String user_status = data.getString("user_status");
						String id = data.getString("id");
						String departure_time = data.getString("departure_time");
						String departure = data.getString("departure");
						String destination = data.getString("destination");
						int status = data.getInt("status");
						// The raw timestamp is overwritten, so the entity keeps only the formatted
						// text.
						departure_time = UsualTools.TimestampToDate(departure_time, "yyyy年MM月dd日  HH:mm");
						
						String statusText = Utils.getStatusText(status);
						TravelEntity entity = new TravelEntity();
						entity.setUid(uid);
						entity.setUser_status(user_status);
						entity.setId(id);
						entity.setDeparture_time(departure_time);
						entity.setDeparture(departure);
						entity.setDestination(destination);
						entity.setStatus(status);
						entity.setStatusText(statusText);
						entity.setShowHint(false);
						list.add(entity);
						// The adapter receives the list after every row, not once after the loop.
						adapter.dataChange(list);
					}
				} else {
					// A false code means there are no further pages. onRefresh turns pull-up back
					// on.
					listView.setPullLoadEnable(false);
				}
				
				// The hint flag goes only to the second entry of the whole list, counted across
				// all loaded pages. Every row is first set to false, so a list with one trip shows
				// no hint.
				if (list.size() > 1) {
					TravelEntity entity = list.get(1);
					entity.setShowHint(true);
				}
				
				listView.stopLoadMore();
				listView.stopRefresh();
				// Redraws after the hint change, because the dataChange calls in the loop ran
				// before it.
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(MyTravelActivity.this);
			}
			break;
		}
		
	}

	@Override
	public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
		// Dismissed for either request kind, since a failed delete ends the run.
		dialog.dismiss();
		if (mDataDialog.isShowing()) {
			mDataDialog.dismiss();
		}
		if (requestCode == OrderConnect.DEL_ORDER) {
			// The delete run ends here, so a later one starts with only its own ids.
			delIdList.clear();
		} else if (page > 1) {
			// The failed page is asked for again on the next pull-up.
			page--;
		}
		listView.stopLoadMore();
		listView.stopRefresh();
		UsualTools.showNetErrorToast(MyTravelActivity.this);
	}

	@Override
	public void onRefresh() {
		list = new ArrayList<TravelEntity>();
		// Unlike MessageActivity, the old rows disappear at once instead of staying until the
		// reply arrives.
		adapter.dataChange(list);
		page = 1;
		listView.setPullLoadEnable(true);
		OrderConnect.getOrderList(MyTravelActivity.this, page, MyTravelActivity.this);
	}

	@Override
	public void onLoadMore() {
		// Moved forward before the request is sent. fail moves it back.
		page = page + 1;
		OrderConnect.getOrderList(MyTravelActivity.this, page, MyTravelActivity.this);
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For each of these request codes, RESULT_OK is passed back to this screen's caller and
        // the list reloads from page 1. Other codes and results are only forwarded to super.
        switch (requestCode) {
            case 8:
                if (resultCode == RESULT_OK) {
                	setResult(RESULT_OK);
                	onRefresh();
                }
                break;
            case 9:
            	if (resultCode == RESULT_OK) {
            		setResult(RESULT_OK);
                	onRefresh();
                }
            	break;
            case 14:
            	if (resultCode == RESULT_OK) {
            		setResult(RESULT_OK);
                	onRefresh();
                }
            	break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
}
