/*
 * Binds a list row rooted at a ConstraintLayout and exposes its name TextView, CheckBox and
 * ImageView as non-null fields. Both inflate overloads end in bind, which searches for each child
 * under the root in a fixed order. bind either builds the binding from all three views or throws
 * on the first one missing, so callers can use every field without null checks.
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

public final class ItemCameraMapFilterListBinding implements ViewBinding {
  /**
   * Private; callers reach it through getRoot, which keeps the ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cameraName;

  @NonNull
  public final CheckBox filterCb;

  @NonNull
  public final ImageView icCamera;

  private ItemCameraMapFilterListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cameraName, @NonNull CheckBox filterCb, @NonNull ImageView icCamera) {
    this.rootView = rootView;
    this.cameraName = cameraName;
    this.filterCb = filterCb;
    this.icCamera = icCamera;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraMapFilterListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraMapFilterListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; attaching happens below only if asked, and attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_camera_map_filter_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCameraMapFilterListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is written before each search, so the exception names the view that stopped the chain;
    // for example, a missing filter_cb is reported even though ic_camera was never looked up.
    missingId: {
      id = R.id.camera_name;
      TextView cameraName = ViewBindings.findChildViewById(rootView, id);
      if (cameraName == null) {
        break missingId;
      }

      id = R.id.filter_cb;
      CheckBox filterCb = ViewBindings.findChildViewById(rootView, id);
      if (filterCb == null) {
        break missingId;
      }

      id = R.id.ic_camera;
      ImageView icCamera = ViewBindings.findChildViewById(rootView, id);
      if (icCamera == null) {
        break missingId;
      }

      // All three lookups passed; the cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new ItemCameraMapFilterListBinding((ConstraintLayout) rootView, cameraName, filterCb,
          icCamera);
    }
    // Converts the numeric id to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
