/*
 * Binds a list row rooted at a ConstraintLayout holding a name TextView and an ImageView. inflate
 * produces the row, optionally adds it to a parent, and calls bind; bind resolves both children
 * and returns a binding only if both exist, otherwise it throws naming the missing id.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class ItemCameraListBinding implements ViewBinding {
  /**
   * Returned by getRoot for placing the row in a container.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cameraName;

  @NonNull
  public final ImageView icCamera;

  private ItemCameraListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cameraName,
      @NonNull ImageView icCamera) {
    this.rootView = rootView;
    this.cameraName = cameraName;
    this.icCamera = icCamera;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so no parent layout parameters are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached during inflation; addView below handles that when attachToParent
    // is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_camera_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCameraListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Two lookups in order; if camera_name is missing the block exits at once with id still
    // holding camera_name, and ic_camera is not searched.
    missingId: {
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

      return new ItemCameraListBinding((ConstraintLayout) rootView, cameraName, icCamera);
    }
    // The id is turned into its resource name so the thrown message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
