/*
 * Turns each presenter request into an asynchronous Retrofit call on one shared NetworkService,
 * takes the "data" object of a successful JSON reply, maps its inner part with Gson into models,
 * and hands them to the matching view callback. Error handling differs per call: some pass null to
 * the view, some show a dialog or toast, and the dialogs and toasts cast the view to MainActivity,
 * so the view given to the constructor must be that activity. Every request except activeTvMax
 * sends Common.getHeaders(). getLast30Days and getDate work synchronously and count days backward
 * from the current moment.
 */
package com.talroza.itvplus.ui.main;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talroza.itvplus.R;
import com.talroza.itvplus.common.Common;
import com.talroza.itvplus.data.model.ActiveAppModel;
import com.talroza.itvplus.data.model.App;
import com.talroza.itvplus.data.model.Box;
import com.talroza.itvplus.data.model.Broadcast;
import com.talroza.itvplus.data.model.ImagesMain;
import com.talroza.itvplus.data.model.TvChannel;
import com.talroza.itvplus.data.network.NetworkBuilder;
import com.talroza.itvplus.data.network.NetworkService;
import com.talroza.itvplus.ui.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainPresenter implements MainContract.Presenter {

    /**
     * Built once per presenter and shared by all requests below.
     */
    NetworkService networkService = NetworkBuilder.getNetworkService();
    /**
     * Receives every result, and is also cast to MainActivity for dialogs, strings and toasts.
     */
    MainContract.View view;

    public MainPresenter(MainContract.View view) {
        this.view = view;
    }

    @Override
    public void getListChannel() {
        // A successful reply is read as data.chanels, a JSON array of channels, spelled as the
        // server sends it.
        networkService.getListChannel(Common.getHeaders()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject j = response.body().get("data").getAsJsonObject();
                    JsonArray data = j.get("chanels").getAsJsonArray();
                    // The anonymous TypeToken subclass keeps the generic type List<TvChannel>, so
                    // Gson builds TvChannel elements rather than generic maps.
                    List<TvChannel> list = new Gson().fromJson(data, new TypeToken<List<TvChannel>>() {
                    }.getType());
                    view.onListChanelResponse(list);

                } else {
                    Log.d("onResponse code ", response.code() + "");
                    // Null is reported before the dialog is tried, so the view learns of the
                    // failure even if the error body can't be parsed.
                    view.onListChanelResponse(null);

                    // The dialog text comes from erros.message in the error body. If the body can't
                    // be read or holds no erros.message, only the null callback above has happened.
                    try {
                        JsonObject jObjError = new Gson().fromJson(response.errorBody().string(), JsonObject.class);
                        String message = jObjError.get("erros").getAsJsonObject().get("message").getAsString();
                        ((MainActivity) view).showDialogNoActivate(message, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("onFailure", String.valueOf(t.getMessage()));
                // A network failure reports null first, then shows the internet-problem dialog
                // with mode 1.
                view.onListChanelResponse(null);
                ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getString(R.string.internet_have_problem), 1);

            }
        });
    }

    @Override
    public void activeTvMax(ActiveAppModel appModel) {
        // Sends appModel with no Common headers; success yields the string at data.token.
        networkService.activeTvMax(appModel).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject j = response.body().get("data").getAsJsonObject();
                    view.onTokenReponse(j.get("token").getAsString());

                } else {
                    Log.d("onResponse code ", response.code() + "");
                    try {
                        // The message is parsed before the status check, so a 403 whose body lacks
                        // erros.message throws here: no dialog appears, and the catch falls
                        // through to the single null callback below.
                        JsonObject jObjError = new Gson().fromJson(response.errorBody().string(), JsonObject.class);
                        String message = jObjError.get("erros").getAsJsonObject().get("message").getAsString();
                        int code = response.code();
                        Log.e("Check code", "getcode" + code + message);
                        // The status code picks the dialog text: 402 cancelled, 403 not active,
                        // 401 and 404 both paused, all with mode 1.
                        if (code == 402) {
                            ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_acc_cancel), 1);
                        } else if (code == 403) {
                            ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_no_active), 1);
                        } else if (code == 401) {
                            ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_acc_pause), 1);
                        } else if (code == 404) {
                            ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_acc_pause), 1);
                        } else {
                            // Any other code, for example a 500 with erros.message "X", gives one
                            // null callback and a toast reading "X".
                            view.onTokenReponse(null);

                            Toast.makeText(((MainActivity) view), message, Toast.LENGTH_SHORT).show();
                            // This return skips the shared null callback below, so the view gets
                            // onTokenReponse exactly once.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Reached after a 401 to 404 dialog, or when the error body can't be read or
                    // holds no erros.message.
                    view.onTokenReponse(null);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("onFailure", String.valueOf(t.getMessage()));
                ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getString(R.string.internet_have_problem), 1);
                // The dialog is shown before the null token is passed on.
                view.onTokenReponse(null);
            }
        });
    }

    @Override
    public void getInfo() {
        // A successful reply is read as data.box and mapped into one Box.
        networkService.getInfo(Common.getHeaders()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject j = response.body().get("data").getAsJsonObject();
                    JsonObject jsData = j.get("box").getAsJsonObject();
                    Box box = new Gson().fromJson(jsData, Box.class);
                    view.onInfoResponse(box);
                    // Logs the box's raw "end" field after the view already has the Box.
                    Log.e("Check view", "getInfo  " + jsData.get("end"));

                } else {
                    Log.d("onResponse code ", response.code() + "");

                    // HTTP errors never call onInfoResponse; 401, 402 and 403 show a dialog with
                    // mode 3, while every other code, 404 included, shows a fixed toast.
                    int code = response.code();
                    if (code == 402) {
                        ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_acc_cancel), 3);
                    } else if (code == 403) {
                        ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_no_active), 3);
                    } else if (code == 401) {
                        ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_acc_pause), 3);
                    } else {
                        Log.e("Check view", "getInfo");
                        Toast.makeText(((MainActivity) view), "Ma\u0303 kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("onFailure", String.valueOf(t.getMessage()));
                ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getString(R.string.no_internet_client), 1);

                // Only a network failure passes null to the view, after a no-internet dialog with
                // mode 1.
                view.onInfoResponse(null);
            }
        });
    }

    @Override
    public void updateApk() {
        // A successful reply is read as data.app.
        networkService.getUpdateApp(Common.getHeaders()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject j = response.body().get("data").getAsJsonObject();
                    // A JSON null app means no update is offered, so the method returns without
                    // calling the view.
                    if (j.get("app").isJsonNull()) {
                        return;
                    }
                    JsonObject jsData = j.get("app").getAsJsonObject();
                    App app = new Gson().fromJson(jsData, App.class);
                    view.onUpdateApkReponse(app);
                } else {
                    Log.d("onResponse code ", response.code() + "");
                    // The status codes are handled as in getInfo: a dialog with mode 3 for 401 to
                    // 403 and a fixed toast otherwise.
                    int code = response.code();
                    if (code == 402) {
                        ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_acc_cancel), 3);
                    } else if (code == 403) {
                        ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_no_active), 3);
                    } else if (code == 401) {
                        ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_acc_pause), 3);
                    } else {
                        Log.e("Check view", "getInfo");
                        Toast.makeText(((MainActivity) view), "Ma\u0303 kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            // A network failure only shows the no-internet dialog; onUpdateApkReponse is not
            // called.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getString(R.string.no_internet_client), 1);

            }
        });
    }

    @Override
    public List<Date> getLast30Days() {
        // Holds 30 dates: index 0 is now and index i is i days earlier, so index 29 is 29 days
        // back.
        List<Date> dates = new ArrayList<Date>();
        // One snapshot is taken, so all 30 entries share the same time of day; for a call at 14:00
        // on day D the list runs D 14:00, D-1 14:00, down to D-29 14:00.
        Date date = Calendar.getInstance().getTime();

        for (int i = 0; i < 30; i++) {
            dates.add(getDate(date, -i));
        }
        return dates;
    }

    /**
     * channelId and date go to the service unchanged. Any HTTP error or network failure yields
     * null.
     */
    @Override
    public void getBroadcastSchedule(String channelId, String date) {
        // A successful reply is read as data.broads, a JSON array mapped into Broadcast objects.
        networkService.getBroadcast(Common.getHeaders(), channelId, date).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject j = response.body().get("data").getAsJsonObject();
                    JsonArray data = j.get("broads").getAsJsonArray();
                    List<Broadcast> list = new Gson().fromJson(data, new TypeToken<List<Broadcast>>() {
                    }.getType());
                    view.onBroadcastScheduleReponse(list);

                } else {
                    Log.d("onResponse code ", response.code() + "");
                    view.onBroadcastScheduleReponse(null);

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("onFailure", String.valueOf(t.getMessage()));
                view.onBroadcastScheduleReponse(null);

            }
        });
    }

    /**
     * Shifts date by day days, so a negative value moves it back; Calendar.add also moves the
     * year, so January 1 with -1 gives December 31 of the year before.
     */
    public Date getDate(Date date, int day) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_YEAR, day);
            date = cal.getTime();
        } catch (Exception exc) {
            return null;
        }
        return date;
    }

    @Override
    public void getImages() {
        // A successful reply is read as data.files and mapped into one ImagesMain.
        networkService.getImages(Common.getHeaders()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject j = response.body().get("data").getAsJsonObject();
                    // A JSON null files value means there are no images, so the view is not
                    // called.
                    if (j.get("files").isJsonNull()) {
                        return;
                    }
                    JsonObject jsData = j.get("files").getAsJsonObject();
                    ImagesMain images = new Gson().fromJson(jsData, ImagesMain.class);
                    view.onResultImages(images);
                } else {
                    // HTTP errors are only logged, so the view never hears that the images failed
                    // to load.
                    Log.d("onResponse code ", response.code() + "");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Image loading failures are ignored.
            }
        });
    }
}
