/*
 * Hosts the channel picker: a vertical RecyclerView backed by SelectChannelAdapter, plus four
 * language buttons. The constructor receives the channel list, the click listener, the starting
 * index and the language callback. onCreateView builds the list from them, scrolls to the current
 * channel and, 50 ms later, focuses and highlights its row. Channel clicks go straight to the
 * caller's ItemClickListener, while language clicks become numeric codes passed to
 * SelectChannelListioner. ButterKnife binds the language views in onCreateView, and onDestroyView
 * releases that binding.
 */
package com.talroza.itvplus.ui.tvplaying.selection;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.talroza.itvplus.R;
import com.talroza.itvplus.data.model.TvChannel;

import java.util.List;

public class SelectChannelFragment extends Fragment {
    RecyclerView recyclerView;
    SelectChannelAdapter selectChannelAdapter;

    List<TvChannel> tvChannels;
    SelectChannelAdapter.ItemClickListener itemClickListener;
    /**
     * Adapter index of the channel playing now. It is used both to scroll the list and as the
     * adapter's posCurrent.
     */
    int currentChannelNumber;

    SelectChannelListioner selectChannelListioner;
    @BindView(R.id.view_language)
    LinearLayout view_language;
    @BindView(R.id.tvEnglish)
    TextView tvEnglish;
    @BindView(R.id.tvVietNam)
    TextView tvVietNam;
    @BindView(R.id.tvJapan)
    TextView tvJapan;
    @BindView(R.id.tvKorean)
    TextView tvKorean;


    private String languageCode = "";

    public SelectChannelFragment(List<TvChannel> tvChannels, SelectChannelAdapter.ItemClickListener itemClickListener, int currentChannelNumber, SelectChannelListioner selectChannelListioner) {
        this.tvChannels = tvChannels;
        this.itemClickListener = itemClickListener;
        this.selectChannelListioner = selectChannelListioner;
        this.currentChannelNumber =  currentChannelNumber;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_select_channel, container, false);
        // Binds the language views and their click handler. The Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        recyclerView = v.findViewById(R.id.recycleSelectChannel);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        selectChannelAdapter = new SelectChannelAdapter(tvChannels, itemClickListener);
        recyclerView.setAdapter(selectChannelAdapter);
        // scrollToPosition only brings the row on screen at the next layout, so the posted task
        // below looks up its holder later.
        recyclerView.scrollToPosition(currentChannelNumber);
        Log.d("dana","current: "+currentChannelNumber);
        selectChannelAdapter.setPosCurrent(currentChannelNumber);
        // Give the list time to lay out so the current channel's holder exists
        recyclerView.postDelayed(() -> {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(currentChannelNumber);
            Log.d("dana","current holder : "+viewHolder);
            // viewHolder is null if the row is still not laid out after 50 ms. The row is then
            // marked only by the adapter's posCurrent when it binds.
            if (viewHolder != null) {
                viewHolder.itemView.requestFocus();
                // Recording the view lets the adapter unstyle it when another channel is clicked.
                selectChannelAdapter.setFocus(viewHolder.itemView);
                viewHolder.itemView.setSelected(true);
                viewHolder.itemView.setBackgroundResource(R.color.soft_opaque);
            }
        }, 50);
        // Rebinds every row so the posCurrent set above takes effect.
        selectChannelAdapter.notifyDataSetChanged();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and detaches their click listeners. Unbinding a second time
        // throws.
        unbinder.unbind();
    }

    public interface SelectChannelListioner {
        /**
         * Receives the language code chosen in onViewClicked.
         */
        void callSelecChannel(int channelCode);
    }

    @OnClick({R.id.tvEnglish, R.id.tvJapan, R.id.tvKorean, R.id.tvVietNam})
    public void onViewClicked(View view) {
        // Codes by button: tvEnglish 0, tvVietNam 1, tvJapan 2, tvKorean 3. The codes follow this
        // mapping, not the order of the case labels.
        switch (view.getId()) {
            case R.id.tvEnglish:
                selectChannelListioner.callSelecChannel(0);

                break;
            case R.id.tvJapan:
                selectChannelListioner.callSelecChannel(2);
                break;
            case R.id.tvKorean:
                selectChannelListioner.callSelecChannel(3);
                break;
            case R.id.tvVietNam:
                selectChannelListioner.callSelecChannel(1);
                break;
        }
    }

}
