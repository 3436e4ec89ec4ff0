/*
 * Shows a list of TvChannel entries as focusable rows, each with a zero-padded number and the
 * channel name, and keeps one row marked as current. posCurrent decides which row gets the
 * selected look on bind. currentSelectedView holds the row view that a click or setFocus recorded,
 * so the next click on another row can clear that row's look. A click first reports the channel
 * and its adapter position to the ChannelSelectionListener, then updates both fields. setList and
 * setPosCurrent reset or move the current position and rebind every row.
 */
package com.talroza.itvplus.ui.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talroza.itvplus.R;
import com.talroza.itvplus.data.model.TvChannel;

import java.util.List;

public class ChannelRecyclerAdapter extends RecyclerView.Adapter<ChannelRecyclerAdapter.ChannelViewHolder> {
    /**
     * The row view last recorded by a click or setFocus. It is null before any click and after
     * setList, and bind never sets it.
     */
    View currentSelectedView;
    List<TvChannel> list;
    ChannelSelectionListener listener;
    /**
     * Starts at 0, so the first channel is drawn as current until a click, setList or
     * setPosCurrent changes it.
     */
    int posCurrent = 0;

    public ChannelRecyclerAdapter(List<TvChannel> list, ChannelSelectionListener channelSelectionListener) {
        this.list = list;
        this.listener = channelSelectionListener;
    }

    /**
     * Clears the recorded row's selected flag and forgets it, then rebinds. With posCurrent back
     * at 0, the first channel of the new list is drawn selected.
     */
    public void setList(List<TvChannel> newList) {
        if (this.currentSelectedView != null) {
            this.currentSelectedView.setSelected(false);
            this.currentSelectedView = null;
        }
        this.posCurrent = 0;
        this.list = newList;
        notifyDataSetChanged();
    }

    /**
     * Rebinding every row lets the old current row lose the selected look and the new one gain it.
     * There is no range check, so a position outside the list leaves no row selected.
     */
    public void setPosCurrent(int position) {
        this.posCurrent = position;
        notifyDataSetChanged();
    }

    /**
     * Records view as the one the next click on another row will deselect, and deselects the one
     * recorded before.
     */
    public void setFocus(View view) {
        // Passing the same view again changes nothing. Passing null clears the recorded row's look
        // and then forgets it.
        if (this.currentSelectedView != null && this.currentSelectedView != view) {
            this.currentSelectedView.setBackgroundResource(R.color.img_full_opaque);
            this.currentSelectedView.setSelected(false);
        }
        this.currentSelectedView = view;
    }

    public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_channel, viewGroup, false);
        // Focusable in touch mode, so remote or D-pad navigation moves focus between rows and the
        // focus listener below runs.
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // Only unselected rows react to focus, so the selected row keeps its soft_opaque
                // background when focus enters or leaves it.
                if (!view.isSelected()) {
                    if (hasFocus) {
                        view.setBackgroundResource(R.color.selected_background2);
                    } else {
                        view.setBackgroundResource(R.color.img_full_opaque);
                    }
                }
            }
        });
        return new ChannelViewHolder(itemView);
    }

    public void onBindViewHolder(ChannelViewHolder channelViewHolder, int position) {
        TvChannel tvChannel = this.list.get(position);
        // Numbers are 1-based and padded to two digits: position 0 shows "01", position 8 shows
        // "09", position 9 shows "10" and position 99 shows "100".
        if (position < 9) {
            channelViewHolder.txtChannelNumber.setText("0" + String.valueOf(position + 1));
        } else {
            channelViewHolder.txtChannelNumber.setText(String.valueOf(position + 1));
        }
        // Both branches set the background and the selected flag, because a recycled view may
        // still carry another row's look.
        if (position == this.posCurrent) {
            channelViewHolder.itemView.setBackgroundResource(R.color.soft_opaque);
            channelViewHolder.itemView.setSelected(true);
        } else {
            channelViewHolder.itemView.setBackgroundResource(R.color.img_full_opaque);
            channelViewHolder.itemView.setSelected(false);
        }
        channelViewHolder.txtChannelName.setText(tvChannel.getName());
        channelViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Compares against the position captured at bind time. Clicking the row that is
                // already current skips clearing and simply reapplies the selected look.
                if (posCurrent != position && currentSelectedView != null) {
                    currentSelectedView.setBackgroundResource(R.color.img_full_opaque);
                    currentSelectedView.setSelected(false);
                }
                view.setBackgroundResource(R.color.soft_opaque);
                view.setSelected(true);
                // The position is read from the holder at click time, not the bound one, because
                // items may have moved since this row was bound.
                int adapterPosition = channelViewHolder.getAdapterPosition();
                listener.onChannelSelected(list.get(adapterPosition), adapterPosition);
                posCurrent = adapterPosition;
                currentSelectedView = view;
            }
        });
    }

    public int getItemCount() {
        return this.list.size();
    }

    public interface ChannelSelectionListener {
        void onChannelSelected(TvChannel tvChannel, int position);
    }

    /**
     * Looks up the row's views once per inflated view, so binding does not search the layout
     * again.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemMenu;
        TextView txtChannelName;
        TextView txtChannelNumber;

        public ChannelViewHolder(View view) {
            super(view);
            this.itemMenu = view.findViewById(R.id.selectItem);
            this.txtChannelNumber = view.findViewById(R.id.txtChannelNumber);
            this.txtChannelName = view.findViewById(R.id.txtChannelName);
        }
    }
}
