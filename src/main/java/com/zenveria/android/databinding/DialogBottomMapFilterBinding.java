/*
 * Binds the map filter sheet layout: its LinearLayout root, a RecyclerView and a SwitchCompat.
 * Both inflate overloads inflate without attaching, add the root to parent only on request and
 * defer to bind. bind finds camera_rv and hide_sw by id, or throws NullPointerException with the
 * resource name of the first missing id.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

/**
 * Binding for dialog_bottom_map_filter: the encoder list of the map filter sheet and its
 * online-only switch.
 */
public final class DialogBottomMapFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView cameraRv;

  @NonNull
  public final SwitchCompat hideSw;

  private DialogBottomMapFilterBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView cameraRv, @NonNull SwitchCompat hideSw) {
    this.rootView = rootView;
    this.cameraRv = cameraRv;
    this.hideSw = hideSw;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomMapFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomMapFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_bottom_map_filter, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when parent is null and attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomMapFilterBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so a break leaves id naming the view that was not
    // found; camera_rv is checked before hide_sw.
    missingId: {
      id = R.id.camera_rv;
      RecyclerView cameraRv = ViewBindings.findChildViewById(rootView, id);
      if (cameraRv == null) {
        break missingId;
      }

      id = R.id.hide_sw;
      SwitchCompat hideSw = ViewBindings.findChildViewById(rootView, id);
      if (hideSw == null) {
        break missingId;
      }

      // This is an unchecked cast, so a root other than LinearLayout throws ClassCastException.
      return new DialogBottomMapFilterBinding((LinearLayout) rootView, cameraRv, hideSw);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
