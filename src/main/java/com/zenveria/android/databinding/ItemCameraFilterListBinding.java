/*
 * Binds a list row rooted at a ConstraintLayout and exposes its CheckBox, name TextView and
 * ImageView as non-null fields. The one-argument inflate calls the full inflate with no parent;
 * that method inflates without attaching, optionally adds the view to the parent, and hands the
 * root to bind. bind checks the three children in order and throws on the first missing one, so a
 * returned binding always has every field set.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class ItemCameraFilterListBinding implements ViewBinding {
  /**
   * Private; getRoot returns it typed as ConstraintLayout so the row can be handed to a list or
   * parent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cameraCb;

  @NonNull
  public final TextView cameraName;

  @NonNull
  public final ImageView icCamera;

  private ItemCameraFilterListBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox cameraCb, @NonNull TextView cameraName, @NonNull ImageView icCamera) {
    this.rootView = rootView;
    this.cameraCb = cameraCb;
    this.cameraName = cameraName;
    this.icCamera = icCamera;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraFilterListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the row's root gets no layout parameters from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraFilterListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false only computes layout parameters; the explicit addView
    // below runs only when requested and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_camera_filter_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCameraFilterListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because id is updated before each search, an early exit reports the missing view: with
    // camera_cb found and camera_name missing, the message names camera_name.
    missingId: {
      id = R.id.camera_cb;
      CheckBox cameraCb = ViewBindings.findChildViewById(rootView, id);
      if (cameraCb == null) {
        break missingId;
      }

      id = R.id.camera_name;
      TextView cameraName = ViewBindings.findChildViewById(rootView, id);
      if (cameraName == null) {
        break missingId;
      }

      id = R.id.ic_camera;
      ImageView icCamera = ViewBindings.findChildViewById(rootView, id);
      if (icCamera == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ItemCameraFilterListBinding((ConstraintLayout) rootView, cameraCb, cameraName,
          icCamera);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
