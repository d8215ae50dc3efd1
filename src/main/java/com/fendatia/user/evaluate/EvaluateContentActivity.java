/*
 * Offers seven preset driver comments plus a free-text note and hands the merged text back to the
 * calling activity. Each row tap toggles its string in list and swaps its check icon. The post
 * button joins the ticked strings with ", " and appends the note after "，" when both exist. It
 * then finishes with RESULT_OK and the text under the extra "mEvaluate", the key EvaluateActivity
 * reads.
 */
package com.fendatia.user.evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendatia.user.R;
import com.fendatia.user.pub.MyActivity;
import com.tools.ViewTools;

import java.util.ArrayList;

public class EvaluateContentActivity extends MyActivity {
	/**
	 * Ticked comment strings in tap order, none repeated.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_evaluate_content);
	}

	@Override
	public void initModule() {
		setBackBtn();
		setMyTitle("评价司机");
		setRListener(R.id.evaluate_layout1);
		setRListener(R.id.evaluate_layout2);
		setRListener(R.id.evaluate_layout3);
		setRListener(R.id.evaluate_layout4);
		setRListener(R.id.evaluate_layout5);
		setRListener(R.id.evaluate_layout6);
		setRListener(R.id.evaluate_layout7);
		ViewTools.setButtonListener(this, R.id.post_btn, this);
	}

	private void setRListener(int id) {
		ViewTools.setRelativeLayoutListener(this, id, this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void setSpecialListener() {

	}
	private void onSelect(int strId,int imgId){
		String evaluate = getResources().getString(strId);
		// A second tap on a row removes its string and restores the unselected icon.
		if(list.contains(evaluate)){
			list.remove(evaluate);
			ViewTools.setImageViewBackround(this, imgId, R.drawable.select);
		}else{
			list.add(evaluate);
			ViewTools.setImageViewBackround(this, imgId, R.drawable.select_true);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.post_btn:
			// E.g. ticked comments "a" and "b" with the note "n" yield "a, b，n".
			String content = list.toString().replace("[", "").replace("]", "");
			String note = ViewTools.getStringFromEdittext(this, R.id.mark_edit);
			if(!note.equals("")&&!content.equals("")){
				content += "，";
			}
			content += note;
			sPM(content);
			Intent data = new Intent();
			data.putExtra("mEvaluate", content);
			// RESULT_OK is returned even when nothing was ticked or typed, so the caller may
			// receive an empty string.
			setResult(RESULT_OK, data);
			finish();
			break;
			
		case R.id.evaluate_layout1:
			onSelect(R.string.evaluate1, R.id.eva_cb1);
			break;
		case R.id.evaluate_layout2:
			onSelect(R.string.evaluate2, R.id.eva_cb2);
			break;
		case R.id.evaluate_layout3:
			onSelect(R.string.evaluate3, R.id.eva_cb3);
			break;
		case R.id.evaluate_layout4:
			onSelect(R.string.evaluate4, R.id.eva_cb4);
			break;
		case R.id.evaluate_layout5:
			onSelect(R.string.evaluate5, R.id.eva_cb5);
			break;
		case R.id.evaluate_layout6:
			onSelect(R.string.evaluate6, R.id.eva_cb6);
			break;
		case R.id.evaluate_layout7:
			onSelect(R.string.evaluate7, R.id.eva_cb7);
			break;

		default:
			break;
		}
		super.onClick(v);
	}
}
