/*
 * Binds the filter sheet layout, whose LinearLayout root holds a RecyclerView and a close icon.
 * inflate inflates the layout detached, adds it to parent only when attachToParent is set, and
 * passes the root to bind. bind looks up camera_list, then icon_close, and either returns the
 * binding or throws NullPointerException naming the first missing id.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

/**
 * Binding for dialog_bottom_camera_filter: the camera list of the recordings filter sheet and its
 * close icon.
 */
public final class DialogBottomCameraFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView cameraList;

  @NonNull
  public final ImageView iconClose;

  private DialogBottomCameraFilterBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView cameraList, @NonNull ImageView iconClose) {
    this.rootView = rootView;
    this.cameraList = cameraList;
    this.iconClose = iconClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomCameraFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomCameraFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_bottom_camera_filter, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomCameraFilterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // camera_list is looked up first, so when both views are missing the message names
      // camera_list.
      id = R.id.camera_list;
      RecyclerView cameraList = ViewBindings.findChildViewById(rootView, id);
      if (cameraList == null) {
        break missingId;
      }

      id = R.id.icon_close;
      ImageView iconClose = ViewBindings.findChildViewById(rootView, id);
      if (iconClose == null) {
        break missingId;
      }

      // The root is cast to LinearLayout without a check; another root type throws
      // ClassCastException.
      return new DialogBottomCameraFilterBinding((LinearLayout) rootView, cameraList, iconClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
