/*
 * Binds the item_playback_time layout: a time label, a start_del view and five views with ids
 * time_10 to time_50, all under a ConstraintLayout root. The five time views and start_del are
 * kept as plain View, so callers get no narrower type for them. bind checks the seven children in
 * declaration order, and both inflate overloads finish by calling it.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class ItemPlaybackTimeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed View, so any widget class with this id passes the lookup without a cast failure.
   */
  @NonNull
  public final View startDel;

  @NonNull
  public final View time10;

  @NonNull
  public final View time20;

  @NonNull
  public final View time30;

  @NonNull
  public final View time40;

  @NonNull
  public final View time50;

  @NonNull
  public final TextView timeTv;

  /**
   * Takes the root and seven children in the same order bind finds them.
   */
  private ItemPlaybackTimeBinding(@NonNull ConstraintLayout rootView, @NonNull View startDel,
      @NonNull View time10, @NonNull View time20, @NonNull View time30, @NonNull View time40,
      @NonNull View time50, @NonNull TextView timeTv) {
    this.rootView = rootView;
    this.startDel = startDel;
    this.time10 = time10;
    this.time20 = time20;
    this.time30 = time30;
    this.time40 = time40;
    this.time50 = time50;
    this.timeTv = timeTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlaybackTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, the root is added as the last child of parent, and the same root,
   * not parent, is wrapped and returned.
   */
  @NonNull
  public static ItemPlaybackTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_playback_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlaybackTimeBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups share the single id variable; e.g. if time_10 through time_40 exist but
    // time_50 is absent, the break leaves id equal to R.id.time_50 and the lookup for time_tv
    // never runs.
    missingId: {
      id = R.id.start_del;
      View startDel = ViewBindings.findChildViewById(rootView, id);
      if (startDel == null) {
        break missingId;
      }

      id = R.id.time_10;
      View time10 = ViewBindings.findChildViewById(rootView, id);
      if (time10 == null) {
        break missingId;
      }

      id = R.id.time_20;
      View time20 = ViewBindings.findChildViewById(rootView, id);
      if (time20 == null) {
        break missingId;
      }

      id = R.id.time_30;
      View time30 = ViewBindings.findChildViewById(rootView, id);
      if (time30 == null) {
        break missingId;
      }

      id = R.id.time_40;
      View time40 = ViewBindings.findChildViewById(rootView, id);
      if (time40 == null) {
        break missingId;
      }

      id = R.id.time_50;
      View time50 = ViewBindings.findChildViewById(rootView, id);
      if (time50 == null) {
        break missingId;
      }

      id = R.id.time_tv;
      TextView timeTv = ViewBindings.findChildViewById(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      return new ItemPlaybackTimeBinding((ConstraintLayout) rootView, startDel, time10, time20,
          time30, time40, time50, timeTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
