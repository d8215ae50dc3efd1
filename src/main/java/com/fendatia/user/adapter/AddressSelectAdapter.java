/*
 * Feeds a ListView with places, showing each MapEntity's name above its address. The list is held
 * by reference, not copied, so dataChange swaps in a new list and redraws. getView reuses recycled
 * rows through a ViewHolder stored in each row's tag.
 */
package com.fendatia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendatia.user.R;
import com.fendatia.user.entity.MapEntity;

import java.util.ArrayList;

/**
 * Address choices: a place name and its address below it.
 */
public class AddressSelectAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Must not be null: getCount calls size() on it directly.
     */
    private ArrayList<MapEntity> list;

    public AddressSelectAdapter(Context ctx, ArrayList<MapEntity> list) {
        this.list = list;
        inflater = LayoutInflater.from(ctx);
    }

    public void dataChange(ArrayList<MapEntity> list) {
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
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag, so views are looked up only once
        // per row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_address_select, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.addressText = (TextView) convertView.findViewById(R.id.address_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MapEntity entity = list.get(position);
        holder.nameText.setText(entity.getName());
        holder.addressText.setText(entity.getAddress());
        return convertView;
    }

    class ViewHolder {
        private TextView nameText, addressText;
    }
}
