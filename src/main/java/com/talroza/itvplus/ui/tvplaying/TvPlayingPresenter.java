/*
 * Fetches the channel list and posts log entries through the Retrofit NetworkService, each call
 * running asynchronously via enqueue. Channel results go to the view's onListChanelResponse, which
 * receives null on any failure. The error paths also cast the view to TvPlayingActivity to show a
 * dialog, so the view must be that activity.
 */
package com.talroza.itvplus.ui.tvplaying;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talroza.itvplus.common.Common;
import com.talroza.itvplus.data.model.LogModel;
import com.talroza.itvplus.data.model.TvChannel;
import com.talroza.itvplus.data.network.NetworkBuilder;
import com.talroza.itvplus.data.network.NetworkService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The type Tv playing presenter. */
public class TvPlayingPresenter implements TvPlayingContract.Presenter {
  TvPlayingContract.View view;
  NetworkService networkService;

  /**
   * Instantiates a new Tv playing presenter.
   *
   * @param view the view
   */
  public TvPlayingPresenter(TvPlayingContract.View view) {
    this.view = view;
    this.networkService = NetworkBuilder.getNetworkService();
  }

  @Override
  public void getListChannel() {

    // Every request in this class sends the headers from Common.getHeaders().
    Call<JsonObject> call = networkService.getListChannel(Common.getHeaders());
    call.enqueue(
        new Callback<JsonObject>() {

          @Override
          public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            if (response.isSuccessful()) {
              // Expects a body shaped like {"data":{"chanels":[...]}}; any other shape throws
              // inside this callback.
              JsonArray jsArr =
                  response
                      .body()
                      .get("data")
                      .getAsJsonObject()
                      .get("chanels")
                      .getAsJsonArray(); // Mapping to model object
              List<TvChannel> tvChannels =
                  new Gson().fromJson(jsArr, new TypeToken<List<TvChannel>>() {}.getType());
              view.onListChanelResponse(tvChannels);
            } else {
              Log.d("onResponse code ", response.code() + "");
              // Null is sent before the dialog, so the view keeps its current channels.
              view.onListChanelResponse(null);
              try {
                // The message is read from the error body at erros.message; if that parse fails,
                // no dialog is shown and the stack trace is printed.
                String errorRes =
                    new Gson()
                        .fromJson(response.errorBody().string(), JsonObject.class)
                        .get("erros")
                        .getAsJsonObject()
                        .get("message")
                        .getAsString();
                ((TvPlayingActivity) view).showDialog(errorRes);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }

          @Override
          public void onFailure(Call<JsonObject> call, Throwable t) {
            Log.d("onFailure", String.valueOf(t.getMessage()));
            // On a network failure the view gets null and a dialog with an empty message.
            view.onListChanelResponse(null);
            ((TvPlayingActivity) view).showDialog("");
          }
        });
  }

  @Override
  public void writeLog(LogModel logModel) {
    // The outcome is only logged and never reported to the view.
    Call<JsonArray> call = networkService.writeLog(Common.getHeaders(), logModel);
    call.enqueue(
        new Callback<JsonArray>() {

          @Override
          public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
            if (response.isSuccessful()) {
              Log.d("binh", "write log succesful");
            } else {
              Log.d("binh", "write log error" + response.message());
            }
          }

          @Override
          public void onFailure(Call<JsonArray> call, Throwable t) {
            Log.d("binh", "write log error" + t.getMessage());
          }
        });
  }
}
