/*
 * Pairs the playing screen with its presenter: the presenter fetches channels and posts log
 * entries, and hands the channel list back through View.
 */
package com.talroza.itvplus.ui.tvplaying;

import com.talroza.itvplus.data.model.LogModel;
import com.talroza.itvplus.data.model.TvChannel;

import java.util.List;

/** Interface TvPlayingContract . */
public interface TvPlayingContract {
  interface View {

    /** Return list channel from server */
    void onListChanelResponse(List<TvChannel> tvChannels);
  }

  interface Presenter {
    void getListChannel();

    void writeLog(LogModel logModel);
  }
}
