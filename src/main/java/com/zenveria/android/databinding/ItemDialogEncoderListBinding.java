/*
 * Holds direct references to the views of the item_dialog_encoder_list layout so callers avoid
 * repeated lookups. Callers either inflate the layout through one of the inflate overloads, which
 * both end in bind, or call bind on a view they already have. bind checks that all four child
 * views exist before the constructor stores them.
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

public final class ItemDialogEncoderListBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; bind casts it to ConstraintLayout, so a root of
   * another type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout disabled;

  @NonNull
  public final TextView encoderTv;

  @NonNull
  public final TextView gpsTv;

  @NonNull
  public final ImageView iconCamera;

  private ItemDialogEncoderListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout disabled, @NonNull TextView encoderTv, @NonNull TextView gpsTv,
      @NonNull ImageView iconCamera) {
    this.rootView = rootView;
    this.disabled = disabled;
    this.encoderTv = encoderTv;
    this.gpsTv = gpsTv;
    this.iconCamera = iconCamera;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDialogEncoderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater build layout params for it while still inflating detached.
   * The view is added by hand only when attachToParent is true, so parent must be non-null in that
   * case or addView throws NullPointerException.
   */
  @NonNull
  public static ItemDialogEncoderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_dialog_encoder_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDialogEncoderListBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the first missing id; e.g. with
    // disabled found but encoder_tv absent, the exception names encoder_tv.
    missingId: {
      id = R.id.disabled;
      ConstraintLayout disabled = ViewBindings.findChildViewById(rootView, id);
      if (disabled == null) {
        break missingId;
      }

      id = R.id.encoder_tv;
      TextView encoderTv = ViewBindings.findChildViewById(rootView, id);
      if (encoderTv == null) {
        break missingId;
      }

      id = R.id.gps_tv;
      TextView gpsTv = ViewBindings.findChildViewById(rootView, id);
      if (gpsTv == null) {
        break missingId;
      }

      id = R.id.icon_camera;
      ImageView iconCamera = ViewBindings.findChildViewById(rootView, id);
      if (iconCamera == null) {
        break missingId;
      }

      return new ItemDialogEncoderListBinding((ConstraintLayout) rootView, disabled, encoderTv,
          gpsTv, iconCamera);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
