/*
 * Looks up each view by id in source, casts it to the type of its field and stores it on the
 * target. A missing or wrongly typed view fails at construction, and the message quotes the field.
 * The four language tabs and mainSetting each get a debouncing listener, and all of them forward
 * to the same onViewClicked, which must tell them apart by the view it receives. unbind undoes
 * this once: it clears every field and listener, and a second call throws.
 */
package com.talroza.itvplus.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talroza.itvplus.R;

/**
 * Binds MainActivity's views and routes clicks on the language tabs and mainSetting to
 * onViewClicked. The clicked views are kept so unbind can detach their listeners.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View tvJapanView;

  private View tvVietNamView;

  private View tvKoreanView;

  private View tvEnglishView;

  private View mainSettingView;

  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the whole window, so this constructor has to run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The target's fields are assigned directly, so they can't be private.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type. The quoted
    // text names the field in that error.
    target.svLogo = Utils.findRequiredViewAsType(source, R.id.svLogo, "field 'svLogo'", SimpleDraweeView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.imageView2 = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imageView2'", ImageView.class);
    // Field names differ from ids here: recyclerChannel comes from recycleSelectChannel, and
    // recyclerDate from rvDate.
    target.recyclerChannel = Utils.findRequiredViewAsType(source, R.id.recycleSelectChannel, "field 'recyclerChannel'", RecyclerView.class);
    target.recyclerDate = Utils.findRequiredViewAsType(source, R.id.rvDate, "field 'recyclerDate'", RecyclerView.class);
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tvDateTime, "field 'tvDateTime'", TextView.class);
    // Found first as a plain View so that the same view gets both the field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.tvJapan, "field 'tvJapan' and method 'onViewClicked'");
    target.tvJapan = Utils.castView(view, R.id.tvJapan, "field 'tvJapan'", TextView.class);
    // Kept separately because unbind clears the target's field but still needs this view to remove
    // its listener.
    tvJapanView = view;
    // DebouncingOnClickListener ignores a click that comes before the main thread has handled the
    // previous one, so a double press reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvVietNam, "field 'tvVietNam' and method 'onViewClicked'");
    target.tvVietNam = Utils.castView(view, R.id.tvVietNam, "field 'tvVietNam'", TextView.class);
    tvVietNamView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEnglish, "field 'tvEnglish' and method 'onViewClicked'");
    target.tvEnglish = Utils.castView(view, R.id.tvEnglish, "field 'tvEnglish'", TextView.class);
    tvEnglishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvKorean, "field 'tvKorean' and method 'onViewClicked'");
    target.tvKorean = Utils.castView(view, R.id.tvKorean, "field 'tvKorean'", TextView.class);
    tvKoreanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvChannelTitle = Utils.findRequiredViewAsType(source, R.id.tvChannelTitle, "field 'tvChannelTitle'", TextView.class);
    target.tvChannelPlaying = Utils.findRequiredViewAsType(source, R.id.tvChannelPlaying, "field 'tvChannelPlaying'", TextView.class);
    target.txtMacid = Utils.findRequiredViewAsType(source, R.id.txtMacid, "field 'txtMacid'", TextView.class);
    target.rvChannelDate = Utils.findRequiredViewAsType(source, R.id.rvChannelDate, "field 'rvChannelDate'", RecyclerView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    // view_infor is bound from the id linearLayout. The tests click it to open the activation
    // dialog.
    target.view_infor = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'view_infor'", LinearLayout.class);
    // mainSetting gets only a listener: the activity keeps no field for it, so the error text
    // names just the method.
    view = Utils.findRequiredView(source, R.id.mainSetting, "method 'onViewClicked'");
    mainSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Makes unbind one-shot. A second call throws instead of working on views that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so even an unbind that fails partway can't run twice.
    this.target = null;

    target.svLogo = null;
    target.imageView = null;
    target.imageView2 = null;
    target.recyclerChannel = null;
    target.recyclerDate = null;
    target.tvDateTime = null;
    target.tvJapan = null;
    target.tvVietNam = null;
    target.tvEnglish = null;
    target.tvKorean = null;
    target.tvChannelTitle = null;
    target.tvChannelPlaying = null;
    target.txtMacid = null;
    target.rvChannelDate = null;
    target.tvTime = null;
    target.view_infor = null;

    // Each listener is removed before its view is dropped, so a view that outlives the activity no
    // longer calls into it.
    tvJapanView.setOnClickListener(null);
    tvJapanView = null;
    tvVietNamView.setOnClickListener(null);
    tvVietNamView = null;
    tvKoreanView.setOnClickListener(null);
    tvKoreanView = null;
    tvEnglishView.setOnClickListener(null);
    tvEnglishView = null;
    mainSettingView.setOnClickListener(null);
    mainSettingView = null;
  }
}
