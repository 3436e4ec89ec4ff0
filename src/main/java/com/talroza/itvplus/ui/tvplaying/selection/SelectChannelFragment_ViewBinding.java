/*
 * Connects SelectChannelFragment's annotated fields to views in the fragment layout and routes
 * clicks on the four language TextViews to target.onViewClicked. The constructor looks up each
 * view, stores it both on the target and in a private field, and attaches a
 * DebouncingOnClickListener. unbind later uses those private fields to detach the listeners, and
 * it nulls the target's fields. ButterKnife.bind(this, v) in the fragment creates this object and
 * returns it as the Unbinder.
 */
package com.talroza.itvplus.ui.tvplaying.selection;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talroza.itvplus.R;

public class SelectChannelFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. A null value means the bindings were already cleared.
   */
  private SelectChannelFragment target;

  /**
   * Kept so that unbind can remove the click listener even after target.tvEnglish has been nulled.
   */
  private View tvEnglishView;

  private View tvVietNamView;

  private View tvJapanView;

  private View tvKoreanView;

  public SelectChannelFragment_ViewBinding(final SelectChannelFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field and method if the id is missing from
    // source.
    view = Utils.findRequiredView(source, R.id.tvEnglish, "field 'tvEnglish' and method 'onViewClicked'");
    target.tvEnglish = Utils.castView(view, R.id.tvEnglish, "field 'tvEnglish'", TextView.class);
    tvEnglishView = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap
    // reaches onViewClicked once.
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
    view = Utils.findRequiredView(source, R.id.tvJapan, "field 'tvJapan' and method 'onViewClicked'");
    target.tvJapan = Utils.castView(view, R.id.tvJapan, "field 'tvJapan'", TextView.class);
    tvJapanView = view;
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
    // view_language has no click handler, so it is only looked up and cast.
    target.view_language = Utils.findRequiredViewAsType(source, R.id.view_language, "field 'view_language'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SelectChannelFragment target = this.target;
    // The target is cleared first, so a second call to unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEnglish = null;
    target.tvVietNam = null;
    target.tvJapan = null;
    target.tvKorean = null;
    target.view_language = null;

    tvEnglishView.setOnClickListener(null);
    tvEnglishView = null;
    tvVietNamView.setOnClickListener(null);
    tvVietNamView = null;
    tvJapanView.setOnClickListener(null);
    tvJapanView = null;
    tvKoreanView.setOnClickListener(null);
    tvKoreanView = null;
  }
}
