/*
 * Feeds a ListView with messages, each row showing the content and the converted send date. The
 * list is held by reference; dataChange replaces it and redraws. getView reuses recycled rows
 * through a ViewHolder kept in the row tag.
 */
package com.fendatia.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendatia.user.R;
import com.fendatia.user.entity.MessageEntity;

import java.util.ArrayList;

/**
 * Messages: the text and its formatted send date.
 */
public class MessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Must not be null; getCount reads its size directly.
     */
    private ArrayList<MessageEntity> list;

    public MessageAdapter(Context ctx, ArrayList<MessageEntity> list) {
        this.list = list;
        inflater = LayoutInflater.from(ctx);
    }

    public void dataChange(ArrayList<MessageEntity> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating only when no row is recycled keeps the findViewById calls to once per row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_message, parent, false);
            holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageEntity entity = list.get(position);
        holder.contentText.setText(entity.getContent());
        // Shows conver_send_date rather than send_date.
        holder.dateText.setText(entity.getConver_send_date());
        return convertView;
    }

    class ViewHolder {
        private TextView contentText, dateText;
    }
}
