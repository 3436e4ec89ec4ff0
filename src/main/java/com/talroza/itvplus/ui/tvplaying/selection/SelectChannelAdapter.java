/*
 * Shows TV channels as numbered rows, keeps one row highlighted as the current channel, and
 * reports clicks to an ItemClickListener. posCurrent and currentSelectedView together track the
 * highlighted row. onBindViewHolder styles each row from posCurrent, while the click handler
 * restyles the old and new views directly and then updates both fields. Focus changes tint only
 * rows that are not selected, so the current row keeps its highlight while focus moves across the
 * others.
 */
package com.talroza.itvplus.ui.tvplaying.selection;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talroza.itvplus.R;
import com.talroza.itvplus.data.model.TvChannel;

import java.util.List;

public class SelectChannelAdapter extends RecyclerView.Adapter<SelectChannelAdapter.SelectionViewHolder> {
    List<TvChannel> list;

    /**
     * Adapter position of the highlighted row. The owner sets it through setPosCurrent before
     * binding, and each click replaces it.
     */
    int posCurrent = 1000;
    ItemClickListener itemClickListener;

    public void setPosCurrent(int posCurrent) {
        this.posCurrent = posCurrent;
    }

    /**
     * View last marked as current, either by setFocus or by a click. It is unstyled when another
     * row is clicked.
     */
    View currentSelectedView;

    public SelectChannelAdapter(List<TvChannel> list, ItemClickListener itemClickListener) {
        this.list = list;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the backing list and rebinds every row. posCurrent is kept, so it now indexes into
     * the new list.
     */
    public void setList(List<TvChannel> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    public void setFocus(View view) {
        if (currentSelectedView != null) {
            currentSelectedView.setSelected(true);
        }
        currentSelectedView = view;
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_channel, parent, false);
        return new SelectionViewHolder(view,itemClickListener);
    }

    @Override
    public void onBindViewHolder(SelectionViewHolder holder, int position) {
        // The listener is set on each bind, replacing the one from the holder's previous position.
        // Gaining focus tints the row and marks its name text selected, and losing focus resets
        // both. Rows already selected skip both branches.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!holder.itemView.isSelected()) {
                    if (b) {
                        view.setBackgroundResource(R.color.selected_background2);
                        holder.txtChannelName.setSelected(true);
                    } else {
                        view.setBackgroundResource(R.color.img_full_opaque);
                        holder.txtChannelName.setSelected(false);
                    }
                }
            }
        });
        TvChannel tvChannel = list.get(position);
        // Numbers are one-based and padded to two digits: position 0 shows 01, position 8 shows
        // 09, and position 9 shows 10.
        if (position < 9) {
            holder.txtChannelNumber.setText("0" + String.valueOf(position + 1));
        } else {
            holder.txtChannelNumber.setText(String.valueOf(position + 1));
        }
        holder.txtChannelName.setText(tvChannel.getName());
        Log.e("SelectChannelAdapter", "posCurrent:" + posCurrent);
        // Binding decides the highlight from posCurrent alone, so a recycled view never keeps the
        // selected state of the row it showed before.
        if (position == posCurrent) {
            holder.itemView.setBackgroundResource(R.color.soft_opaque);
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setBackgroundResource(R.color.img_full_opaque);
            holder.itemView.setSelected(false);
        }
        holder.itemView.setOnClickListener((v) -> {
            // The previously clicked row is cleared only when a different row is clicked. It is
            // bound again too, since its view may be unknown or recycled.
            if (posCurrent != position) {
                notifyItemChanged(posCurrent);
            }
            if (posCurrent != position && currentSelectedView != null) {
                currentSelectedView.setBackgroundResource(R.color.img_full_opaque);
                currentSelectedView.setSelected(false);
            }
            // The clicked view is styled at once instead of waiting for a rebind, and the listener
            // is told before posCurrent changes.
            v.setBackgroundResource(R.color.soft_opaque);
            v.setSelected(true);
            itemClickListener.onItemClicked(list.get(position), position);


            // The rebind requested by notifyItemChanged runs on a later layout pass, after this
            // assignment, so the old row then binds as unselected.
            posCurrent = position;
            currentSelectedView = v;
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns null when the list is empty. Any other out-of-range pos makes list.get throw.
     */
    public TvChannel getItem(int pos) {
        if (list.size() > 0) {
            return list.get(pos);
        }
        return null;
    }

    /**
     * Caches the row's views, found once for each inflated item_select_channel layout.
     */
    class SelectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtChannelNumber, txtChannelName;
        LinearLayout itemMenu;
        ImageView imgChannelLogo;
        ItemClickListener itemClickListener;

        public SelectionViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);
            itemMenu = itemView.findViewById(R.id.selectItem);
            txtChannelNumber = itemView.findViewById(R.id.txtChannelNumber);
            txtChannelName = itemView.findViewById(R.id.txtChannelName);
            this.itemClickListener = itemClickListener;
        }


        @Override
        public void onClick(View view) {
            itemClickListener.onItemClicked(list.get(getAdapterPosition()), getAdapterPosition());
        }
    }


    /**
     * Receives the clicked channel together with its adapter position.
     */
    public interface ItemClickListener {
        void onItemClicked(TvChannel tvChannel, int position);
    }
}
