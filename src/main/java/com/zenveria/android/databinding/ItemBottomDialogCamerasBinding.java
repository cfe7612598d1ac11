/*
 * Binds a dialog layout rooted at a ConstraintLayout and exposes its RecyclerView, CardView and
 * title TextView as non-null fields. The no-parent inflate delegates to the full inflate, which
 * inflates without attaching, adds the view to the parent if asked, and calls bind. bind checks
 * the three children in order and builds the binding only when every one is present, throwing on
 * the first absent id so callers never see a null field.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class ItemBottomDialogCamerasBinding implements ViewBinding {
  /**
   * Private; getRoot returns it so the caller can place the whole layout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView cameraRv;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView title;

  private ItemBottomDialogCamerasBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView cameraRv, @NonNull CardView cardView, @NonNull TextView title) {
    this.rootView = rootView;
    this.cameraRv = cameraRv;
    this.cardView = cardView;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBottomDialogCamerasBinding inflate(@NonNull LayoutInflater inflater) {
    // The root inflates with no parent, so it gets no layout parameters from one and remains
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBottomDialogCamerasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only to build layout parameters; adding it is a separate step, and
    // asking to attach with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_bottom_dialog_cameras, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBottomDialogCamerasBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Setting id before each search means an early exit reports the right view: with camera_rv
    // present and cardView missing, the message names cardView and title is never searched.
    missingId: {
      id = R.id.camera_rv;
      RecyclerView cameraRv = ViewBindings.findChildViewById(rootView, id);
      if (cameraRv == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new ItemBottomDialogCamerasBinding((ConstraintLayout) rootView, cameraRv, cardView,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
