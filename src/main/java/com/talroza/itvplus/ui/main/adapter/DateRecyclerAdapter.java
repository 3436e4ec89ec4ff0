/*
 * Shows a list of dates as focusable rows, each labelled with a short day name in the given locale
 * plus day/month, and keeps one row marked selected. posCurrent picks the row that gets the
 * selected look on bind, and that bound view becomes currentSelectedView. A click or
 * ressetSelected moves the look to another view, clears the recorded one and updates both fields.
 * Only a click with a valid adapter position reports the date at that position to the
 * DateSelectionListener.
 */
package com.talroza.itvplus.ui.main.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talroza.itvplus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateRecyclerAdapter extends RecyclerView.Adapter<DateRecyclerAdapter.DateViewHolder> {
    Context context;
    /**
     * Set by bind for the row at posCurrent, and by a click or ressetSelected. A later selection
     * reads it to clear the old row's background and flag.
     */
    View currentSelectedView;
    List<Date> dateList;
    DateSelectionListener listener;
    Locale locale;
    /**
     * Starts at 0, so the first date in the list is drawn selected until a click or ressetSelected
     * moves it.
     */
    int posCurrent = 0;

    public interface DateSelectionListener {
        void onDateClicked(Date date);
    }

    /**
     * Holds the date label, found once per inflated row.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView year;

        public DateViewHolder(View view) {
            super(view);
            this.date = view.findViewById(R.id.txtDate);
        }
    }

    public DateRecyclerAdapter(Context context, List<Date> dateList, DateSelectionListener dateSelectionListener, Locale locale) {
        this.dateList = dateList;
        this.listener = dateSelectionListener;
        this.locale = locale;
        this.context = context;
    }

    /**
     * Moves the selected look to view without notifying the listener. The view's parent is cast to
     * RecyclerView to find its position, so view must be a direct child of a RecyclerView.
     */
    public void ressetSelected(View view) {
        if (this.currentSelectedView != null) {
            this.currentSelectedView.setBackgroundResource(R.color.black);
            this.currentSelectedView.setSelected(false);
        }
        view.setBackgroundResource(R.color.img_full_opaque);
        view.setSelected(true);
        ((TextView) view.findViewById(R.id.txtDate)).setTextColor(this.context.getResources().getColor(R.color.white));
        this.currentSelectedView = view;
        this.posCurrent = ((RecyclerView) view.getParent()).getChildAdapterPosition(view);
    }

    public DateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_date, viewGroup, false);
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        // Only unselected rows react to focus: a focused row gets the img_full_opaque background
        // with color_selected_menu text, and an unfocused row returns to white text on black. The
        // return keeps the unfocused reset from undoing the focused look.
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!view.isSelected()) {
                    if (hasFocus) {
                        view.setBackgroundResource(R.color.img_full_opaque);
                        ((TextView) view.findViewById(R.id.txtDate)).setTextColor(context.getResources().getColor(R.color.color_selected_menu));
                        return;
                    }
                    ((TextView) view.findViewById(R.id.txtDate)).setTextColor(context.getResources().getColor(R.color.white));
                    view.setBackgroundResource(R.color.black);
                }
            }
        });
        // The holder is built before the click listener so the listener can read the holder's
        // position at click time. The listener is attached once per inflated view, not per bind,
        // so a captured position would go stale.
        final DateViewHolder dateViewHolder = new DateViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clears the previously selected row's background and flag so only one row appears
                // selected.
                if (currentSelectedView != null) {
                    currentSelectedView.setBackgroundResource(R.color.black);
                    currentSelectedView.setSelected(false);
                }
                view.setBackgroundResource(R.color.img_full_opaque);
                view.setSelected(true);
                ((TextView) view.findViewById(R.id.txtDate)).setTextColor(context.getResources().getColor(R.color.white));
                int adapterPosition = dateViewHolder.getAdapterPosition();
                // NO_POSITION means the holder has no adapter position. The visual selection still
                // moves, but no date is reported.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    posCurrent = adapterPosition;
                    listener.onDateClicked(dateList.get(adapterPosition));
                }
                currentSelectedView = view;
            }
        });
        return dateViewHolder;
    }

    public void onBindViewHolder(DateViewHolder dateViewHolder, int position) {
        // Only the selected position, at first the newest date, gets the selected look here, and
        // it becomes currentSelectedView each time it is bound. Other rows are reset, because a
        // recycled view may still carry the selected look.
        if (position == this.posCurrent) {
            dateViewHolder.itemView.setBackgroundResource(R.color.img_full_opaque);
            dateViewHolder.itemView.setSelected(true);
            this.currentSelectedView = dateViewHolder.itemView;
        } else {
            dateViewHolder.itemView.setBackgroundResource(R.color.black);
            dateViewHolder.itemView.setSelected(false);
        }
        Date date = this.dateList.get(position);
        // The day name comes from the adapter's locale, and "dd" and "MM" are two-digit. In an
        // English locale, a Monday falling on 5 March reads "Mon 05/03".
        String dayName = new SimpleDateFormat("EEE", this.locale).format(date);
        dateViewHolder.date.setText(dayName + " " + DateFormat.format("dd", date) + "/" + DateFormat.format("MM", date));
    }

    public int getItemCount() {
        return this.dateList.size();
    }
}
