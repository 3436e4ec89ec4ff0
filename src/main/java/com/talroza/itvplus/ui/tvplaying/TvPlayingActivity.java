/*
 * Runs the full-screen channel player: it reads a channel list and a start index from its intent,
 * groups the channels into four lists by the id of each channel's first country, and shows a
 * playing fragment with a channel-list fragment pushed over it on demand. Remote keys, touch
 * swipes and fragment callbacks all branch on currentFragment and move currentChannelNumber, so
 * both must stay in step with the fragment back stack. A 10-second Timer closes an open list. A
 * four-hour CountDownTimer, restarted on user activity, sends the app back to MainActivity. A
 * time-tick receiver reboots the device at 03:00.
 */
package com.talroza.itvplus.ui.tvplaying;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.talroza.itvplus.Constant;
import com.talroza.itvplus.R;
import com.talroza.itvplus.base.BaseActivity;
import com.talroza.itvplus.data.model.TvChannel;
import com.talroza.itvplus.ui.MainActivity;
import com.talroza.itvplus.ui.tvplaying.selection.SelectChannelAdapter;
import com.talroza.itvplus.ui.tvplaying.selection.SelectChannelFragment;
import com.talroza.itvplus.util.SharePreferencesManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** The type Tv playing activity. */
public class TvPlayingActivity extends BaseActivity
    implements SelectChannelAdapter.ItemClickListener,
        TvPlayingFragment.TVPlayingClickListener,
        SelectChannelFragment.SelectChannelListioner,
        TvPlayingContract.View {

  /** Start. */
  public static void start(Activity activity, int numberChannel, List<TvChannel> tvChannels) {
    // The index goes under "pos" and the channels under "data", the keys onCreate reads back. The
    // cast requires the caller's list to be an ArrayList. Request code 1 lets the caller match the
    // result set in onBackPressed.
    Intent intent = new Intent(activity, TvPlayingActivity.class);
    intent.putExtra("pos", numberChannel);
    intent.putParcelableArrayListExtra("data", (ArrayList<TvChannel>) tvChannels);
    Log.e("CheckChannel1", "pos:" + numberChannel);
    activity.startActivityForResult(intent, 1);
  }

  /**
   * Player fragment, created once in initListChannel and reused for every channel change.
   */
  TvPlayingFragment tvPlayingFragment;
  SelectChannelFragment selectChannelFragment;
  /**
   * Fragment on top of the container; every key, touch and callback branch tests its type, so each
   * push or pop must update it.
   */
  Fragment currentFragment;
  String noInternet;
  /**
   * Fires once, 10 seconds after the latest list interaction, to close the channel list.
   */
  Timer timer;
  /**
   * Index into tvChannels of the channel now playing.
   */
  int currentChannelNumber;
  /**
   * List that every index refers to; callSelecChannel swaps it for one of the four grouped lists.
   */
  List<TvChannel> tvChannels;
  /**
   * Four-hour timer that returns the app to MainActivity; resetCountDown restarts it.
   */
  CountDownTimer countDownTimer;

  TvPlayingContract.Presenter presenter;

  private String url;
  BroadcastReceiver broadcastReceiver;
  /**
   * Digits typed so far for a direct channel jump; holds zero to two characters.
   */
  String inputNumberChannel = "";
  private String TAG = "TvPlayingActivity";
  /**
   * Channels grouped by the id of their first country, rebuilt each time onListChanelResponse gets
   * a list.
   */
  List<TvChannel> listVi = new ArrayList<>();
  List<TvChannel> listJA = new ArrayList<>();
  List<TvChannel> listEN = new ArrayList<>();
  List<TvChannel> listKO = new ArrayList<>();

  /**
   * Starts the playing screen.
   *
   * @param savedInstanceState the saved instance state
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The fragments are built again below from the intent, so none is restored from the saved
    // state: they take their channels and listeners in their constructors.
    super.onCreate(null);

    setContentView(R.layout.activity_playing);
    Fresco.initialize(this);
    Log.e("" + this.getPackageName(), "start");
    noInternet = getResources().getString(R.string.no_internet);
    // Hides the status and navigation bars; with IMMERSIVE they stay hidden while the user touches
    // the screen.
    getWindow()
        .getDecorView()
        .setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    // Defaults to index 0 when no "pos" extra is sent.
    currentChannelNumber = getIntent().getIntExtra("pos", 0);
    Log.e("CheckChannel1", "currentChannelNumber:" + currentChannelNumber);
    // May be null; onListChanelResponse then returns early and no player fragment is added.
    tvChannels = getIntent().getParcelableArrayListExtra("data");
    broadcastReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            // TIME_TICK arrives once a minute, so the "03:00" match below fires in at most one
            // tick per day.
            if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {

              Date date = new Date();
              SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
              String newDateString = sdf.format(date);
              Log.e("Time current", newDateString);

              if (newDateString != null && newDateString.equals("03:00")) {

                // restart here
                try {
                  // Runs reboot through su, which needs a rooted device; a failure is only logged
                  // and playback goes on.
                  Runtime.getRuntime().exec(new String[] {"/system/bin/su", "-c", "reboot now"});
                } catch (Exception e) {
                  Log.e("Error restart", e.getMessage());
                  e.printStackTrace();
                }
              }
            }
          }
        };
    // TIME_TICK reaches only receivers registered in code; onDestroy unregisters this one.
    registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

    // The presenter must exist before onListChanelResponse, because initListChannel passes it to
    // the player fragment.
    presenter = new TvPlayingPresenter(this);
    onListChanelResponse(tvChannels);

    // 4 * 60 * 60 * 1000 = 14,400,000 ms, four hours, ticking each second; onTick does nothing and
    // only onFinish acts.
    countDownTimer =
        new CountDownTimer(4 * 60 * 60 * 1000, 1000) {

          @Override
          public void onTick(long millisUntilFinished) {}

          @Override
          public void onFinish() {
            // Opens MainActivity with "msg" = "reset_app", then finishes this screen.
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.putExtra("msg", "reset_app");
            startActivity(i);
            finish();
          }
        };
    startCountDownTime();
  }

  /**
   * Visable list channel
   */
  public void visableListChannel() {

    // The list is popped only when it is the top fragment. This keeps currentFragment in step with
    // the back stack. Once the state is saved, the list stays open.
    if (currentFragment instanceof SelectChannelFragment && !getSupportFragmentManager().isStateSaved()) {
      Log.e(TAG, "visableListChannel");
      getSupportFragmentManager().popBackStack();
      // The player under the list is on top again once the pop runs.
      currentFragment = tvPlayingFragment;
    }
  }

  /** Start timer cancel list channel */
  private void startTimerCancelListChannel() {
    // Each call counts as user activity: it restarts the four-hour countdown and replaces any
    // pending close task, so the list closes 10 seconds after the latest call.
    resetCountDown();
    if (timer != null) {
      timer.cancel();
    }
    timer = new Timer();
    timer.schedule(
        new TimerTask() {
          @Override
          public void run() {

            // TimerTask runs on the Timer's own thread, and fragment transactions must run on the
            // UI thread.
            runOnUiThread(() -> visableListChannel());
          }
        },
        10 * 1000);
  }

  /** Open select chanel. */
  public void openSelecChannel() {
    // Works as a toggle: from the player it pushes a new list opened at the current channel, and
    // from the list it closes it.
    if (currentFragment instanceof TvPlayingFragment) {
      selectChannelFragment =
          new SelectChannelFragment(tvChannels, this, currentChannelNumber, this);
      addFragment(selectChannelFragment);
      startTimerCancelListChannel();
      currentFragment = selectChannelFragment;
    } else {
      visableListChannel();
    }
  }

  /**
   * On key down boolean.
   *
   * @param keyCode the key code
   * @param event the event
   * @return the boolean
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Every key press, handled here or not, restarts both timers.
    startTimerCancelListChannel();
    Log.e("keyCode", "code" + keyCode);

    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP: // Dpad up
        // select previous channel
        Log.d("binh", " KEYCODE_DPAD_UP");
        // Up and down change channel only in the player; with the list open they only restart the
        // countdown, leaving navigation to the list. At index 0, up does nothing and there is no
        // wrap.
        if (currentFragment instanceof TvPlayingFragment) {
          if (currentChannelNumber - 1 >= 0) {
            tvPlayingFragment.setChanel(
                tvChannels.get(currentChannelNumber - 1), currentChannelNumber - 1);
            currentFragment = tvPlayingFragment;
            currentChannelNumber -= 1;
            Log.d("binh", "currentChannelNumber = " + currentChannelNumber);
          }
        }
        else {
          resetCountDown();
        }
        break;

      case KeyEvent.KEYCODE_DPAD_CENTER: // Dpad center
        Log.d("binh", " KEYCODE_DPAD_CENTER");
        openSelecChannel();
        break;
      case KeyEvent.KEYCODE_ENTER:
        Log.d("binh", " KEYCODE_DPAD_CENTER");
        openSelecChannel();
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN: // Dpad down
        Log.d("binh", " KEYCODE_DPAD_DOWN");
        if (currentFragment instanceof TvPlayingFragment) {
          // Down stops at the last index, unlike theNextChanel, which wraps to 0.
          if (currentChannelNumber + 1 < tvChannels.size()) {
            tvPlayingFragment.setChanel(
                tvChannels.get(currentChannelNumber + 1), currentChannelNumber + 1);
            currentFragment = tvPlayingFragment;
            currentChannelNumber += 1;
            Log.d("binh", "currentChannelNumber = " + currentChannelNumber);
          }
        }
        else {
          resetCountDown();
        }
        break;
      case KeyEvent.KEYCODE_DPAD_LEFT: // Dpad Left
        Log.d("binh", " KEYCODE_DPAD_LEFT");
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT: // Dpad Right
        Log.d("binh", " KEYCODE_DPAD_RIGHT");
        break;
      // Each digit feeds the two-digit entry in selectChannelByNumber.
      case KeyEvent.KEYCODE_0: // 0
        selectChannelByNumber(String.valueOf(0));
        break;
      case KeyEvent.KEYCODE_1: // 1
        selectChannelByNumber(String.valueOf(1));
        break;
      case KeyEvent.KEYCODE_2: // 2
        selectChannelByNumber(String.valueOf(2));
        break;
      case KeyEvent.KEYCODE_3: // 3
        selectChannelByNumber(String.valueOf(3));
        break;
      case KeyEvent.KEYCODE_4: // 4
        selectChannelByNumber(String.valueOf(4));
        break;
      case KeyEvent.KEYCODE_5: // 5
        selectChannelByNumber(String.valueOf(5));
        break;
      case KeyEvent.KEYCODE_6: // 6
        selectChannelByNumber(String.valueOf(6));
        break;
      case KeyEvent.KEYCODE_7: // 7
        selectChannelByNumber(String.valueOf(7));
        break;
      case KeyEvent.KEYCODE_8: // 8
        selectChannelByNumber(String.valueOf(8));
        break;
      case KeyEvent.KEYCODE_9: // 9
        selectChannelByNumber(String.valueOf(9));
        break;
      case KeyEvent.KEYCODE_MENU: // menu button
        Log.d("binh", " KEYCODE_MENU");
        openSelecChannel();
        break;
    }
    // The base result is always returned, so every key still reaches the framework's default
    // handling.
    return super.onKeyDown(keyCode, event);
  }
  /** Add fragment. */
  public void addFragment(Fragment fragment) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // The fragment is added rather than replaced, so the player stays beneath the list and keeps
    // playing; the back-stack entry lets popBackStack remove just the top fragment.
    transaction.add(R.id.playingContainer, fragment);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @Override
  public void onBackPressed() {
    // The base call pops the top back-stack entry first. If the list was on top, the player is
    // left showing; otherwise the current index is returned under "pos" with result code 2 and the
    // screen closes.
    super.onBackPressed();
    if (currentFragment instanceof SelectChannelFragment) {
      currentFragment = tvPlayingFragment;
    } else {
      Intent intent = new Intent();
      intent.putExtra("pos", currentChannelNumber);
      setResult(2, intent);
      finish();
    }
  }

  /**
   * Select chanel when tap into chanel in list chanel
   *
   * @param channel the selected channel
   * @param position the index of the selected channel
   */
  @Override
  public void onItemClicked(TvChannel channel, int position) {
    Log.d("onItemClicked", channel.getName());

    // The channel is saved as JSON along with its index, so initListChannel can reopen it on the
    // next launch.
    SharePreferencesManager.getInstance().setValue(Constant.LAST_CHANNEL, new Gson().toJson(channel));
    SharePreferencesManager.getInstance().setValue(Constant.LAST_CHANNEL_NUMBER, position);
    // Pops the list so the player is on top before it switches channel.
    getSupportFragmentManager().popBackStack();
    tvPlayingFragment.setChanel(channel, position);
    currentFragment = tvPlayingFragment;
    currentChannelNumber = position;
  }

  /** Hide system ui. */
  private void hideSystemUI() {
    getWindow()
        .getDecorView()
        .setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
  }

  /** The next chanel. */
  public void theNextChanel() {
    // Wraps around: with 5 channels, index 4 goes to 0. Otherwise the pre-increment moves to the
    // next index before the list is read.
    if (currentChannelNumber == tvChannels.size() - 1) {
      currentChannelNumber = 0;
      tvPlayingFragment.setChanel(tvChannels.get(currentChannelNumber), currentChannelNumber);
    } else
      tvPlayingFragment.setChanel(tvChannels.get(++currentChannelNumber), currentChannelNumber);
    Log.e("binh", "Change channel number " + currentChannelNumber);
  }

  /**
   * On clickTvPlaying
   */
  @Override
  public void onClickTvPlaying() {
    Log.d("binh", " KEYCODE_DPAD_CENTER");
    // Same push as openSelecChannel without the toggle, so a click while the list is open does
    // nothing.
    if (currentFragment instanceof TvPlayingFragment) {
      selectChannelFragment =
          new SelectChannelFragment(tvChannels, this, currentChannelNumber, this);
      addFragment(selectChannelFragment);
      startTimerCancelListChannel();
      currentFragment = selectChannelFragment;
    }
  }

  @Override
  public void onListChanelResponse(List<TvChannel> tvChannels) {
    // Null or empty input leaves tvChannels, the grouped lists and the fragments unchanged.
    if (tvChannels == null || tvChannels.size() == 0) {
      return;
    } else {
      Log.d("onListChanelResponse", "list size = " + tvChannels.size());
      this.tvChannels = tvChannels;
      // The lists are cleared first so a repeated response does not add duplicates.
      listJA.clear();
      listVi.clear();
      listEN.clear();
      listKO.clear();

      for(TvChannel cn:tvChannels){
        // Only the first country of each channel is checked; a channel matching none of the four
        // ids stays only in tvChannels.
        if (cn.getCountries().get(0).getId() == 112)
        {
          listJA.add(cn);
        }
        if (cn.getCountries().get(0).getId() == 245)
        {
          listVi.add(cn);
        }

        if (cn.getCountries().get(0).getId() == 239)
        {
          listEN.add(cn);
        }

        if (cn.getCountries().get(0).getId() == 209)
        {
          listKO.add(cn);
        }
      }
      // Only the first list starts a player; a later one refreshes the lists.
      if (tvPlayingFragment == null) {
        initListChannel(tvChannels);
      }
    }
  }

  /**
   * Restores the last channel chosen in onItemClicked, or starts at index 0 when none is saved.
   */
  private void initListChannel(List<TvChannel> tvChannels) {
    SharedPreferences sharedPrefs =
        getSharedPreferences(
            Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE);
    String channel_json = sharedPrefs.getString(Constant.LAST_CHANNEL, "");

    int position = SharePreferencesManager.getInstance().getValueInt(Constant.LAST_CHANNEL_NUMBER, 0);
    // The saved channel object is what plays, not tvChannels.get(position); the saved index only
    // seeds currentChannelNumber.
    if (!channel_json.isEmpty() && position != -1) {
      TvChannel channel = new Gson().fromJson(channel_json, TvChannel.class);
      tvPlayingFragment = new TvPlayingFragment(channel, position, this, presenter);
      currentChannelNumber = position;
    } else {
      // tvChannels is non-empty here because the caller returns early on an empty list.
      tvPlayingFragment = new TvPlayingFragment(tvChannels.get(0), 0, this, presenter);
      currentChannelNumber = 0;
    }
    addFragment(tvPlayingFragment);
    currentFragment = tvPlayingFragment;
  }

  /**
   * Numbers are 1-based and take two digits: "0" then "7" plays index 6, while "4" alone waits for
   * a second digit. "00", or any number above the list size, shows a toast and clears the input.
   * Digits pressed while the list is open are ignored.
   */
  public void selectChannelByNumber(String numberChannel) {
    // collect up to two digits, then jump to that channel
    if (currentFragment instanceof TvPlayingFragment) {
      if (inputNumberChannel.length() < 2) {
        inputNumberChannel += numberChannel;
      }
      ((TvPlayingFragment) currentFragment).inputChannel(inputNumberChannel);
      if (inputNumberChannel.length() == 2) {
        int channel_id = Integer.parseInt(inputNumberChannel);

        if (channel_id == 0 || channel_id > tvChannels.size()) {
          Toast.makeText(getApplicationContext(), R.string.channel_not_exis, Toast.LENGTH_LONG)
              .show();
          inputNumberChannel = "";
        } else {
          ((TvPlayingFragment) currentFragment).setChanel(tvChannels.get(channel_id - 1), channel_id - 1);
          currentChannelNumber = channel_id - 1;
          inputNumberChannel = "";
        }
      }
    }
  }

  /**
   * Minimum horizontal travel, in pixels, for a touch to count as a swipe.
   */
  private static final float MIN_DISTANCE = 500;

  // x position where the current touch started
  private float downX;

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        break;
      case MotionEvent.ACTION_UP:
        float upX = event.getX();

        // Positive when the finger moved left. Down at 100 and up at 700 gives -600, past 500, a
        // left-to-right swipe that opens the list.
        float deltaX = downX - upX;

        // swipe horizontal?
        if (Math.abs(deltaX) > MIN_DISTANCE) {
          // left or right
          if (deltaX < 0) {
            Log.d("binh", " Left to right");
            if (currentFragment instanceof TvPlayingFragment) {
              selectChannelFragment =
                  new SelectChannelFragment(tvChannels, this, currentChannelNumber, this);
              addFragment(selectChannelFragment);
              startTimerCancelListChannel();
              currentFragment = selectChannelFragment;
            }

            break;
          }
          if (deltaX > 0) {
            // A right-to-left swipe only shows a toast.
            Toast.makeText(this, "Right to Left swipe [Previous]", Toast.LENGTH_SHORT).show();
            break;
          }
          break;
        }
      // A move of 500 pixels or less falls through to here and does nothing.
      default:
    }

    return super.onTouchEvent(event);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (broadcastReceiver != null) {
      unregisterReceiver(broadcastReceiver);
    }
    // Both timers are stopped here; otherwise the countdown could still start MainActivity after
    // this screen is gone.
    countDownTimer.cancel();
    if (timer != null) {
      timer.cancel();
    }
  }

  private void startCountDownTime() {
    countDownTimer.start();
  }

  private void resetCountDown() {
    Log.e(TAG, "resetCountDown");
    // Cancel followed by start runs the full four hours again.
    countDownTimer.cancel();
    countDownTimer.start();
  }

  @Override
  public void callSelecChannel(int pos) {
    // Tab 0 to 3 maps to listEN, listVi, listJA and listKO; any other pos keeps the current list.
    // The index resets to 0 because the old index may not exist in the new list.
    if(pos==0){
      tvChannels = listEN;
    }else if(pos==1) tvChannels = listVi;
    else if(pos==2) tvChannels = listJA;
    else if(pos==3) tvChannels = listKO;
    currentChannelNumber = 0;
    // Any open list is popped first, so only one list ever sits over the player.
    if(currentFragment instanceof SelectChannelFragment){
      getSupportFragmentManager().popBackStack();
    }
    selectChannelFragment =
            new SelectChannelFragment(tvChannels, this, 0, this);
    addFragment(selectChannelFragment);
    startTimerCancelListChannel();
    currentFragment = selectChannelFragment;
  }
}
