/*
 * Retrofit endpoints of the back-end. Every call except activation takes the map from
 * Common.getHeaders. Answers come back as raw Gson trees, so callers pick fields out of data
 * themselves. getBroadcast asks for one day's schedule, while getBroadcastCustom asks for the same
 * path with a from and to pair.
 */
package com.talroza.itvplus.data.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talroza.itvplus.data.model.ActiveAppModel;
import com.talroza.itvplus.data.model.LogModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The IPTV back-end. Answers are {"data":{...}}; errors are {"erros":{"message":...}}.
 */
public interface NetworkService {
    @GET("api/channels")
    Call<JsonObject> getListChannel(@HeaderMap Map<String, String> headers);

    @POST("api/active")
    Call<JsonObject> activeTvMax(@Body ActiveAppModel activeAppModel);

    @GET("api/info")
    Call<JsonObject> getInfo(@HeaderMap Map<String, String> headers);

    @GET("api/update")
    Call<JsonObject> getUpdateApp(@HeaderMap Map<String, String> headers);

    /**
     * Retrofit adds the queries in parameter order, so the tests can match a prefix such as
     * /api/broadcasts?channel_id=2&date=.
     */
    @GET("api/broadcasts")
    Call<JsonObject> getBroadcast(@HeaderMap Map<String, String> headers, @Query("channel_id") String channelId, @Query("date") String date);

    @GET("api/broadcasts")
    Call<JsonObject> getBroadcastCustom(@HeaderMap Map<String, String> headers, @Query("channel_id") String channelId, @Query("from") String from, @Query("to") String to);

    @GET("api/images")
    Call<JsonObject> getImages(@HeaderMap Map<String, String> headers);

    /**
     * The only endpoint whose answer is read as a JSON array instead of an object.
     */
    @POST("api/logs")
    Call<JsonArray> writeLog(@HeaderMap Map<String, String> headers, @Body LogModel logModel);
}
