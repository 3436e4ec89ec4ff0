package com.talroza.itvplus.ui.tvplaying;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talroza.itvplus.R;
import com.talroza.itvplus.data.model.TvChannel;
import com.talroza.itvplus.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TvPlayingActivityTest {

    @Test
    public void numberKeysSwitchToThatChannel() {
        ArrayList<TvChannel> channels = new Gson().fromJson("[" +
                "{\"id\":1,\"name\":\"One\",\"streams\":[{\"id\":11,\"link\":\"http://127.0.0.1:8765/s/11.m3u8\",\"type\":\"A\"}],\"countries\":[{\"id\":239}]}," +
                "{\"id\":2,\"name\":\"Two\",\"streams\":[{\"id\":21,\"link\":\"http://127.0.0.1:8765/s/21.m3u8\",\"type\":\"A\"}],\"countries\":[{\"id\":239}]}," +
                "{\"id\":3,\"name\":\"Three\",\"streams\":[{\"id\":31,\"link\":\"http://127.0.0.1:8765/s/31.m3u8\",\"type\":\"A\"}],\"countries\":[{\"id\":245}]}]",
                new TypeToken<ArrayList<TvChannel>>() {}.getType());
        Tools.setContext(RuntimeEnvironment.getApplication());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TvPlayingActivity.start(home, 0, channels);
        Intent intent = shadowOf(home).getNextStartedActivity();

        TvPlayingActivity activity = Robolectric.buildActivity(TvPlayingActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tvTileChannel);
        assertEquals("One", title.getText().toString());

        activity.onKeyDown(KeyEvent.KEYCODE_0, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
        activity.onKeyDown(KeyEvent.KEYCODE_3, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        assertEquals("Three", title.getText().toString());
        assertEquals(2, activity.currentChannelNumber);
    }
}
