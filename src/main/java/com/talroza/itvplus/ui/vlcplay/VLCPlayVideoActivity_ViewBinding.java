/*
 * Assigns VLCPlayVideoActivity's surfaceView and loading fields from its layout and clears them on
 * unbind. The one-argument constructor searches the window's decor view, which is the constructor
 * ButterKnife.bind(this) in the activity uses. A missing or wrongly typed view makes the lookup
 * throw.
 */
package com.talroza.itvplus.ui.vlcplay;

import android.view.SurfaceView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talroza.itvplus.R;
import com.talroza.itvplus.custom.Loader;

public class VLCPlayVideoActivity_ViewBinding implements Unbinder {
  private VLCPlayVideoActivity target;

  public VLCPlayVideoActivity_ViewBinding(VLCPlayVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VLCPlayVideoActivity_ViewBinding(VLCPlayVideoActivity target, View source) {
    this.target = target;

    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", SurfaceView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", Loader.class);
  }

  @Override
  public void unbind() {
    VLCPlayVideoActivity target = this.target;
    // unbind may run only once. A second call throws because target was set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceView = null;
    target.loading = null;
  }
}
