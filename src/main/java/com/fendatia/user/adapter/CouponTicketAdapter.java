/*
 * Binds a list of WalletEntity coupons to list rows. Each row is inflated from
 * adapter_coupon_ticket only when no recycled view is offered, and its four TextViews are cached
 * in a ViewHolder stored as the view's tag. Callers swap in a whole new list through dataChange,
 * which triggers a redraw.
 */
package com.fendatia.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendatia.user.R;
import com.fendatia.user.entity.WalletEntity;

import java.util.ArrayList;

public class CouponTicketAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Context context;
    /**
     * Held by reference and not copied; getCount and getView read it directly, so it must be
     * non-null before the list first asks for rows.
     */
    private ArrayList<WalletEntity> list;

    public CouponTicketAdapter(Context ctx, ArrayList<WalletEntity> list) {
        this.context = ctx;
        this.list = list;
        inflater = LayoutInflater.from(ctx);
    }

    public void dataChange(ArrayList<WalletEntity> list) {
        this.list = list;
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
        // Ids are simply positions, so they shift whenever dataChange replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.adapter_coupon_ticket, null);
            holder.moneyText = (TextView) convertView.findViewById(R.id.money_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
            holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
            holder.tvCondition = (TextView) convertView.findViewById(R.id.tv_conditions);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WalletEntity entity = list.get(position);
        // Concatenating with "" turns the amount into a String, so the CharSequence overload of
        // setText runs whatever numeric type it has; an int passed directly would be read as a
        // resource id.
        holder.moneyText.setText("" + entity.getAmount());
        holder.titleText.setText(entity.getTitle());
        holder.dateText.setText(entity.getFailure_time_convert());

        // Species id 1 always shows the general-coupon label. For any other id, null or empty
        // conditions fall back to the same label, while conditions "50" yields 满50元可以使用.
        if (1 == entity.getCoupon_species_id()) {
            holder.tvCondition.setText("通用券");
        } else {
            holder.tvCondition.setText(TextUtils.isEmpty(entity.getConditions()) ? "通用券" : "满" + entity.getConditions() + "元可以使用");
        }
        return convertView;
    }

    class ViewHolder {
        private TextView moneyText, dateText, titleText,tvCondition;
    }
}
