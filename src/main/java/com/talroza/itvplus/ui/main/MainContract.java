/*
 * Declares the two sides of the main screen's model-view-presenter pair: Presenter methods start
 * the box-info, activation, channel, schedule, app-update and image requests, and each one reports
 * back through its matching View callback.
 */
package com.talroza.itvplus.ui.main;

import com.talroza.itvplus.data.model.ActiveAppModel;
import com.talroza.itvplus.data.model.App;
import com.talroza.itvplus.data.model.Box;
import com.talroza.itvplus.data.model.Broadcast;
import com.talroza.itvplus.data.model.ImagesMain;
import com.talroza.itvplus.data.model.TvChannel;

import java.util.Date;
import java.util.List;

public interface MainContract {
    interface View {
        void onUpdateApkReponse(App app);

        void onInfoResponse(Box box);

        void onTokenReponse(String token);

        void onListChanelResponse(List<TvChannel> tvChannels);

        void onBroadcastScheduleReponse(List<Broadcast> broadcasts);

        void onResultImages(ImagesMain images);
    }

    interface Presenter {
        void getInfo();

        void activeTvMax(ActiveAppModel appModel);

        void getListChannel();

        /**
         * The date string is passed to the service as given, so callers must format it the way the
         * service expects.
         */
        void getBroadcastSchedule(String channelId, String date);

        void updateApk();

        /**
         * This is the only Presenter method that returns its result directly instead of through a
         * View callback.
         */
        List<Date> getLast30Days();

        void getImages();

    }
}
