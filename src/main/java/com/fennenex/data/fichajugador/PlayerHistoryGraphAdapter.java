/*
 * Builds each graph slot in code as an 18dp-wide, full-height FrameLayout holding one bar view;
 * binding sets the bar's height and colour from its item. setGraphItems only swaps the list
 * reference and does not notify the RecyclerView.
 */
package com.fennenex.data.fichajugador;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one bottom-aligned bar per match of the history graph; tapping a match's bar calls the
 * listener. The closing item is an empty slot that cannot be tapped.
 */
public class PlayerHistoryGraphAdapter extends RecyclerView.Adapter<PlayerHistoryGraphAdapter.BarHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, PlayerHistoryGraphItem item);
	}

	private Context context;
	private List<PlayerHistoryGraphItem> items = new ArrayList<PlayerHistoryGraphItem>();
	private OnItemClickListener listener;

	public PlayerHistoryGraphAdapter(Context context) {
		this.context = context;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setGraphItems(List<PlayerHistoryGraphItem> items) {
		this.items = items;
	}

	public PlayerHistoryGraphItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public BarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		FrameLayout slot = new FrameLayout(context);
		// With 3dp of padding on each side, an 18dp slot leaves a 12dp-wide bar, so neighbouring
		// bars sit 6dp apart.
		int gap = (int) Functions.convertDpToPixel(3);
		slot.setPadding(gap, 0, gap, 0);
		slot.setLayoutParams(new RecyclerView.LayoutParams((int) Functions.convertDpToPixel(18), ViewGroup.LayoutParams.MATCH_PARENT));
		View bar = new View(context);
		// The height starts at 0, and Gravity.BOTTOM keeps the bar anchored to the slot's bottom
		// as onBindViewHolder sets its real height.
		slot.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
		return new BarHolder(slot, bar);
	}

	@Override
	public void onBindViewHolder(BarHolder holder, int position) {
		final PlayerHistoryGraphItem item = items.get(position);
		// The float height is truncated to whole pixels (42.8 becomes 42); requestLayout is needed
		// because editing the params object in place does not lay the view out again.
		holder.bar.getLayoutParams().height = (int) item.getHeight();
		holder.bar.setBackgroundColor(item.getFillColor());
		holder.bar.requestLayout();
		// Holders are recycled, so the description and click listener are reset on every bind; for
		// the closing item or with no listener they are cleared rather than left over from another
		// match.
		holder.itemView.setContentDescription(item.isLastItem() ? null : item.getDescription());
		holder.itemView.setOnClickListener(item.isLastItem() || listener == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(v, item);
			}
		});
	}

	static class BarHolder extends RecyclerView.ViewHolder {
		final View bar;

		BarHolder(View itemView, View bar) {
			super(itemView);
			this.bar = bar;
		}
	}
}
