/*
 * Shows the user's trips as list rows and runs in one of two modes. With editMode 1, tapping a row
 * opens a screen chosen by the trip's status. With any other value, rows show a check image, and
 * tapping flips the trip's select flag on the entity itself, so the caller reads selections back
 * from the list it passed in. In selection mode, each bind and each toggle calls the
 * SelectChangeListener, which must be set through setSelectChangeListener before modeChange leaves
 * 1.
 */
package com.fendatia.user.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendatia.user.PayActivity;
import com.fendatia.user.R;
import com.fendatia.user.entity.TravelEntity;
import com.fendatia.user.evaluate.EvaluateActivity;
import com.fendatia.user.person.TravelDetailActivity;
import com.tools.PictureUtil;
import com.tools.UsualTools;

import java.util.ArrayList;

public class MyTravelAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<TravelEntity> list;

    /**
     * Decoded once in the constructor and shared by every row, so binding never reloads these
     * drawables.
     */
    private Bitmap selectBitmap, selectTrueBitmap;

    /**
     * 1 means normal browsing; getView and the click handler treat every other value as selection
     * mode.
     */
    private int editMode = 1;
    private SelectChangeListener sChangeListener;

    public MyTravelAdapter(Activity activity, ArrayList<TravelEntity> list) {
        this.activity = activity;
        this.list = list;
        inflater = LayoutInflater.from(activity);
        selectBitmap = PictureUtil.readBitMap(activity, R.drawable.select);
        selectTrueBitmap = PictureUtil.readBitMap(activity, R.drawable.select_true);
    }

    public void dataChange(ArrayList<TravelEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The new mode also governs rows already on screen, because their click handler reads this
     * field at tap time rather than at bind time.
     */
    public void modeChange(int editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.adapter_my_travel, null);
            holder.historyText = (TextView) convertView.findViewById(R.id.history_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
            holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
            holder.startText = (TextView) convertView.findViewById(R.id.start_text);
            holder.endText = (TextView) convertView.findViewById(R.id.end_text);
            holder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);
            holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.detail_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TravelEntity entity = list.get(position);
        holder.statusText.setText(entity.getStatusText());
        // The colour is set on every bind because a recycled row still carries the colour of its
        // previous trip.
        statusJudge(entity.getStatus(), holder.statusText);
        holder.timeText.setText(entity.getDeparture_time());
        holder.startText.setText(entity.getDeparture());
        holder.endText.setText(entity.getDestination());
        // Visibility is set in both branches for the same reason: a reused row keeps whatever
        // state it last had.
        if (entity.isShowHint()) {
            holder.historyText.setVisibility(View.VISIBLE);
        } else {
            holder.historyText.setVisibility(View.GONE);
        }
        if (editMode == 1) {
            holder.selectImg.setVisibility(View.GONE);
        } else {
            holder.selectImg.setVisibility(View.VISIBLE);

            boolean isSelect = entity.isSelect();
            if (isSelect) {
                holder.selectImg.setImageBitmap(selectTrueBitmap);
            } else {
                holder.selectImg.setImageBitmap(selectBitmap);
            }

            // Runs once for each row bound in selection mode, so one refresh can call the listener
            // several times.
            sChangeListener.onChange();
        }

        // A new listener is attached on every bind so that it captures this position's entity; one
        // left over from a recycled row would act on another trip.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode == 1) {
                    int status = entity.getStatus();
                    // Status 5 or 9 opens PayActivity with order_id and status under request code
                    // 8. Status 6 opens EvaluateActivity with only order_id under code 9. Statuses
                    // 1 to 3 close the hosting activity with RESULT_OK. Any other status opens
                    // TravelDetailActivity under code 14.
                    switch (status) {
                        case 5:
                        case 9:// 待支付状态
                            Bundle b = new Bundle();
                            b.putString("order_id", entity.getId());
                            b.putInt("status", status);
                            UsualTools.jumpActivityForResult(activity, PayActivity.class, b, 8);
                            break;
                        case 6:// 待评价状态
                            Bundle bundle = new Bundle();
                            bundle.putString("order_id", entity.getId());
                            UsualTools.jumpActivityForResult(activity, EvaluateActivity.class, bundle, 9);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            // setResult has to come before finish for the result to reach whoever
                            // started this activity.
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                            break;
                        default:
                            Bundle args = new Bundle();
                            args.putInt("status", status);
                            args.putString("order_id", entity.getId());
                            UsualTools.jumpActivityForResult(activity, TravelDetailActivity.class, args, 14);
                            break;
                    }
                } else {
                    if (entity.isSelect()) {
                        entity.setSelect(false);
                    } else {
                        entity.setSelect(true);
                    }
                    // Re-binding redraws the check image from the new flag; the listener is then
                    // told once more for the click itself.
                    notifyDataSetChanged();
                    sChangeListener.onChange();
                }

            }
        });

        return convertView;
    }

    /**
     * Statuses 6 and 7 get the orange theme colour and every other status gets the grey text
     * colour, so status 5, for example, is grey.
     */
    private void statusJudge(int status, TextView statusText) {
        switch (status) {
            case 6:
                statusText.setTextColor(activity.getResources().getColor(R.color.theme_orange));
                break;
            case 7:
                statusText.setTextColor(activity.getResources().getColor(R.color.theme_orange));
                break;
            default:
                statusText.setTextColor(activity.getResources().getColor(R.color.theme_grey_text));
                break;
        }
    }

    public void setSelectChangeListener(SelectChangeListener sChangeListener) {
        this.sChangeListener = sChangeListener;
    }

    class ViewHolder {
        private TextView historyText, timeText, startText, endText, statusText;
        private ImageView selectImg;
        private RelativeLayout detailLayout;
    }

    /**
     * The adapter passes no details with onChange, so an implementation has to rescan the list to
     * learn what is selected.
     */
    public interface SelectChangeListener {
        void onChange();
    }
}
