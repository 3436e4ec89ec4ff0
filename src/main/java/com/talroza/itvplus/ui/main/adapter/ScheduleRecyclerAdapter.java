/*
 * Lists Broadcast entries as focusable rows showing the start time, the program title and a status
 * label of previous, live or next. Binding parses the start time, colours live rows, and stores
 * the position of the most recently bound live row in live_possition. Rows bound afterwards read
 * previous or next by comparing against that position. posCurrent picks the row drawn selected on
 * bind. A click clears currentSelectedView's look, highlights the clicked row, stores it and
 * reports its broadcast to OnScheduleItemClick. clearData empties the list and resets the live and
 * selection state so new data starts fresh.
 */
package com.talroza.itvplus.ui.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talroza.itvplus.R;
import com.talroza.itvplus.data.model.Broadcast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScheduleRecyclerAdapter extends RecyclerView.Adapter<ScheduleRecyclerAdapter.ScheduleViewHolder> {
    Activity activity;
    /**
     * Set only by a click and null until the first one. The next click reads it to clear the old
     * row's look.
     */
    View currentSelectedView;
    /**
     * Until a live row has been bound, this is larger than ordinary positions, so every row bound
     * before it is labelled previous. clearData resets it.
     */
    int live_possition = 1000;
    /**
     * -1 matches no position, so no row is drawn selected until a click sets it.
     */
    int posCurrent = -1;
    List<Broadcast> list;
    OnScheduleItemClick onScheduleItemClick;

    public interface OnScheduleItemClick {
        void onScheduleItemClicked(Broadcast broadcast);

        void onScheduleItemfocus(Broadcast broadcast, int position);
    }

    class ScheduleViewHolder extends RecyclerView.ViewHolder {
        OnScheduleItemClick onScheduleItemClick;
        TextView txtSchedule;
        TextView txtScheduleTime;
        TextView txtTitleChannel;

        public ScheduleViewHolder(View view, OnScheduleItemClick onScheduleItemClick) {
            super(view);
            this.onScheduleItemClick = onScheduleItemClick;
            this.txtSchedule = view.findViewById(R.id.txtSchedule);
            this.txtScheduleTime = view.findViewById(R.id.txtScheduleTime);
            this.txtTitleChannel = view.findViewById(R.id.txtTitleChannel);
        }

        /**
         * Applies color_selected_menu to all three labels, the same colours bind gives a live row.
         */
        public void setFocus() {
            this.txtSchedule.setTextColor(activity.getResources().getColor(R.color.color_selected_menu));
            this.txtScheduleTime.setTextColor(activity.getResources().getColor(R.color.color_selected_menu));
            this.txtTitleChannel.setTextColor(activity.getResources().getColor(R.color.color_selected_menu));
        }
    }

    public ScheduleRecyclerAdapter(List<Broadcast> list, OnScheduleItemClick onScheduleItemClick, Activity activity) {
        this.list = list;
        this.onScheduleItemClick = onScheduleItemClick;
        this.activity = activity;
    }

    public ScheduleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_schedule, viewGroup, false);
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        // Every holder gets the adapter's own click callback.
        return new ScheduleViewHolder(itemView, this.onScheduleItemClick);
    }

    public void onBindViewHolder(ScheduleViewHolder scheduleViewHolder, int position) {
        Broadcast broadcast = this.list.get(position);
        // Start times are expected as "yyyy-MM-dd HH:mm:ss" and shown as time only, so a start
        // time ending in 20:30:00 displays "20:30:00". If parsing fails, the error is only printed
        // and the time label stays empty.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        Date startDate = null;
        try {
            startDate = dateTimeFormat.parse(broadcast.getStartTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String startTime = startDate != null ? timeFormat.format(startDate) : "";
        Date endDate = null;
        try {
            endDate = dateTimeFormat.parse(broadcast.getEndTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        scheduleViewHolder.txtScheduleTime.setText(startTime);
        scheduleViewHolder.txtTitleChannel.setText(broadcast.getProgram());
        // A recycled view may carry another row's selection, so both are set from posCurrent.
        scheduleViewHolder.itemView.setSelected(position == this.posCurrent);
        scheduleViewHolder.itemView.setBackgroundResource(position == this.posCurrent ? R.color.soft_opaque : R.color.img_full_opaque);
        // Both listeners are set on every bind because they capture this holder. Each one replaces
        // the listener a recycled view had before.
        scheduleViewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!view.isSelected()) {
                    if (hasFocus) {
                        view.setBackgroundResource(R.color.selected_background2);
                    } else {
                        view.setBackgroundResource(R.color.img_full_opaque);
                    }
                }
            }
        });
        scheduleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clears only the row view recorded by the last click. A row drawn selected by
                // bind is not recorded here.
                if (currentSelectedView != null) {
                    currentSelectedView.setBackgroundResource(R.color.img_full_opaque);
                    currentSelectedView.setSelected(false);
                }
                view.setBackgroundResource(R.color.soft_opaque);
                view.setSelected(true);
                int adapterPosition = scheduleViewHolder.getAdapterPosition();
                // NO_POSITION means the holder has no adapter position. The row is still highlighted,
                // but no broadcast is reported.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    posCurrent = adapterPosition;
                    onScheduleItemClick.onScheduleItemClicked(list.get(adapterPosition));
                }
                currentSelectedView = view;
            }
        });
        // A broadcast counts as live when getLive() is non-null and non-empty. Non-live rows read
        // previous unless the checks below find them after the live row.
        if (broadcast.getLive() == null || broadcast.getLive().size() <= 0) {
            scheduleViewHolder.txtSchedule.setText(this.activity.getString(R.string.previous));
            scheduleViewHolder.txtSchedule.setTextColor(this.activity.getResources().getColor(R.color.text_color));
            scheduleViewHolder.txtScheduleTime.setTextColor(this.activity.getResources().getColor(R.color.text_color));
            scheduleViewHolder.txtTitleChannel.setTextColor(this.activity.getResources().getColor(R.color.text_color));
        } else {
            scheduleViewHolder.txtSchedule.setText(this.activity.getString(R.string.live));
            // If several live rows are bound, the last one bound wins.
            this.live_possition = position;
            scheduleViewHolder.txtSchedule.setTextColor(this.activity.getResources().getColor(R.color.color_selected_menu));
            scheduleViewHolder.txtScheduleTime.setTextColor(this.activity.getResources().getColor(R.color.color_selected_menu));
            scheduleViewHolder.txtTitleChannel.setTextColor(this.activity.getResources().getColor(R.color.color_selected_menu));
        }
        // With live_possition at 3, rows 0 to 2 read previous and rows 4 and up read next, while
        // row 3 keeps live. The result depends on bind order: a row below the live one that is
        // bound before it still reads previous.
        if (position < this.live_possition) {
            scheduleViewHolder.txtSchedule.setText(this.activity.getString(R.string.previous));
        }
        if (position > this.live_possition) {
            scheduleViewHolder.txtSchedule.setText(this.activity.getString(R.string.next));
        }
    }

    /**
     * list.clear() empties the same List object passed to the constructor, because the adapter
     * stores the reference rather than a copy.
     */
    public void clearData() {
        if (this.list != null) {
            this.list.clear();
        }
        // Restores the initial values, so labels and selection do not carry over from the old
        // data.
        this.live_possition = 1000;
        this.posCurrent = -1;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.list.size();
    }
}
