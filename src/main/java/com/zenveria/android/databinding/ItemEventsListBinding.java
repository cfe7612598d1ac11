/*
 * Gives typed access to the five TextViews of an item_events_list row inside a ConstraintLayout
 * root. Instances come only from bind, which inflate calls after inflating the layout. A caller
 * that already holds an inflated root can call bind directly and reuse the returned references
 * instead of searching the tree again.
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

public final class ItemEventsListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateTv;

  @NonNull
  public final TextView lowerTv;

  @NonNull
  public final TextView rightBot;

  @NonNull
  public final TextView rightTop;

  @NonNull
  public final TextView upperTv;

  private ItemEventsListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView dateTv,
      @NonNull TextView lowerTv, @NonNull TextView rightBot, @NonNull TextView rightTop,
      @NonNull TextView upperTv) {
    this.rootView = rootView;
    this.dateTv = dateTv;
    this.lowerTv = lowerTv;
    this.rightBot = rightBot;
    this.rightTop = rightTop;
    this.upperTv = upperTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEventsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is told not to attach so that the addView call below is the only attach path.
   * With attachToParent false, the returned root has no parent, even though parent was used to
   * build its layout params.
   */
  @NonNull
  public static ItemEventsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_events_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEventsListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup searches the children below rootView for the id; a missing view ends the block
    // early with id still naming it.
    missingId: {
      id = R.id.date_tv;
      TextView dateTv = ViewBindings.findChildViewById(rootView, id);
      if (dateTv == null) {
        break missingId;
      }

      id = R.id.lower_tv;
      TextView lowerTv = ViewBindings.findChildViewById(rootView, id);
      if (lowerTv == null) {
        break missingId;
      }

      id = R.id.right_bot;
      TextView rightBot = ViewBindings.findChildViewById(rootView, id);
      if (rightBot == null) {
        break missingId;
      }

      id = R.id.right_top;
      TextView rightTop = ViewBindings.findChildViewById(rootView, id);
      if (rightTop == null) {
        break missingId;
      }

      id = R.id.upper_tv;
      TextView upperTv = ViewBindings.findChildViewById(rootView, id);
      if (upperTv == null) {
        break missingId;
      }

      return new ItemEventsListBinding((ConstraintLayout) rootView, dateTv, lowerTv, rightBot,
          rightTop, upperTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
