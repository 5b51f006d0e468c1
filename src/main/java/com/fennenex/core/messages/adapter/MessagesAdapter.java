/*
 * Binds the inbox rows in a RecyclerView. refresh and setItemColor each rebind every row. Taps on
 * a row or its delete button go to the Callback with that row's message, and the caller decides
 * what happens.
 */
package com.fennenex.core.messages.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennenex.core.R;
import com.fennenex.core.messages.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the inbox: title, date, an unread mark in the item color and a delete button.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    private final Callback callback;
    /**
     * Starts empty, so the list shows no rows before the first refresh.
     */
    private List<Message> messages = new ArrayList<>();
    private int itemColor;

    public MessagesAdapter(Callback callback) {
        this.callback = callback;
    }

    public void refresh(List<Message> messages) {
        // Keeps the given list itself, with no copy made; later changes to it show only after
        // another notify.
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Every bound row is redrawn so the unread marks take the new colour.
     */
    public void setItemColor(int color) {
        this.itemColor = color;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.messages_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Message message = messages.get(position);
        holder.tvTitle.setText(message.getTitle());
        holder.tvDate.setText(message.getDate());
        holder.vUnread.setBackgroundColor(itemColor);
        // INVISIBLE rather than GONE keeps the mark's space, so read and unread rows line up.
        holder.vUnread.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);
        // Listeners are set on every bind, so a recycled row always reports the message it now
        // shows.
        holder.itemView.setOnClickListener(v -> callback.onMessageClick(message));
        holder.btDelete.setOnClickListener(v -> callback.onDeleteMessageButtonClick(message));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Looks each child view up once, when the row is created, and reuses it on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle, tvDate;
        final View vUnread, btDelete;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.messages_item_tv_title);
            tvDate = itemView.findViewById(R.id.messages_item_tv_date);
            vUnread = itemView.findViewById(R.id.messages_item_v_unread);
            btDelete = itemView.findViewById(R.id.messages_item_bt_delete);
        }
    }

    public interface Callback {
        void onMessageClick(Message message);

        void onDeleteMessageButtonClick(Message message);
    }
}
