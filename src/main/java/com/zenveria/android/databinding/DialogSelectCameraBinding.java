/*
 * Wraps the inflated select-camera dialog layout and holds direct references to twenty-nine of its
 * views, so callers never repeat id lookups. Either inflate method builds the view tree from
 * R.layout.dialog_select_camera and hands it to bind. bind resolves every id, stops at the first
 * one that is absent, and calls the private constructor only when all were found. A binding that
 * exists therefore has every field non-null, and getRoot returns the LinearLayout at the top of
 * the tree.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class DialogSelectCameraBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot; bind fills it by casting the view it is given.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The nine clickable rows. With the ImageView and TextView fields below, they form groups that
   * share a suffix such as Back, Camera2 or Usb. ivClose and tvSelectCamera are the only members
   * outside a group.
   */
  @NonNull
  public final LinearLayout btnBack;

  @NonNull
  public final LinearLayout btnCamera2;

  @NonNull
  public final LinearLayout btnCamera3;

  @NonNull
  public final LinearLayout btnCamera4;

  @NonNull
  public final LinearLayout btnFront;

  @NonNull
  public final LinearLayout btnRtsp1;

  @NonNull
  public final LinearLayout btnRtsp2;

  @NonNull
  public final LinearLayout btnRtsp3;

  @NonNull
  public final LinearLayout btnUsb;

  /**
   * Icons for the row groups, plus ivClose; each is required, so bind throws if any is absent from
   * the layout.
   */
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCamera2;

  @NonNull
  public final ImageView ivCamera3;

  @NonNull
  public final ImageView ivCamera4;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivFront;

  @NonNull
  public final ImageView ivRtsp1;

  @NonNull
  public final ImageView ivRtsp2;

  @NonNull
  public final ImageView ivRtsp3;

  @NonNull
  public final ImageView ivUsb;

  /**
   * Labels for the row groups, plus tvSelectCamera; all are required, like the rows and icons
   * above.
   */
  @NonNull
  public final TextView tvBack;

  @NonNull
  public final TextView tvCamera2;

  @NonNull
  public final TextView tvCamera3;

  @NonNull
  public final TextView tvCamera4;

  @NonNull
  public final TextView tvFront;

  @NonNull
  public final TextView tvRtsp1;

  @NonNull
  public final TextView tvRtsp2;

  @NonNull
  public final TextView tvRtsp3;

  @NonNull
  public final TextView tvSelectCamera;

  @NonNull
  public final TextView tvUsb;

  /**
   * Private, so an instance can only come from bind, which has already checked that every argument
   * was found; the constructor itself only stores the references.
   */
  private DialogSelectCameraBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnBack,
      @NonNull LinearLayout btnCamera2, @NonNull LinearLayout btnCamera3,
      @NonNull LinearLayout btnCamera4, @NonNull LinearLayout btnFront,
      @NonNull LinearLayout btnRtsp1, @NonNull LinearLayout btnRtsp2, @NonNull LinearLayout btnRtsp3,
      @NonNull LinearLayout btnUsb, @NonNull ImageView ivBack, @NonNull ImageView ivCamera2,
      @NonNull ImageView ivCamera3, @NonNull ImageView ivCamera4, @NonNull ImageView ivClose,
      @NonNull ImageView ivFront, @NonNull ImageView ivRtsp1, @NonNull ImageView ivRtsp2,
      @NonNull ImageView ivRtsp3, @NonNull ImageView ivUsb, @NonNull TextView tvBack,
      @NonNull TextView tvCamera2, @NonNull TextView tvCamera3, @NonNull TextView tvCamera4,
      @NonNull TextView tvFront, @NonNull TextView tvRtsp1, @NonNull TextView tvRtsp2,
      @NonNull TextView tvRtsp3, @NonNull TextView tvSelectCamera, @NonNull TextView tvUsb) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCamera2 = btnCamera2;
    this.btnCamera3 = btnCamera3;
    this.btnCamera4 = btnCamera4;
    this.btnFront = btnFront;
    this.btnRtsp1 = btnRtsp1;
    this.btnRtsp2 = btnRtsp2;
    this.btnRtsp3 = btnRtsp3;
    this.btnUsb = btnUsb;
    this.ivBack = ivBack;
    this.ivCamera2 = ivCamera2;
    this.ivCamera3 = ivCamera3;
    this.ivCamera4 = ivCamera4;
    this.ivClose = ivClose;
    this.ivFront = ivFront;
    this.ivRtsp1 = ivRtsp1;
    this.ivRtsp2 = ivRtsp2;
    this.ivRtsp3 = ivRtsp3;
    this.ivUsb = ivUsb;
    this.tvBack = tvBack;
    this.tvCamera2 = tvCamera2;
    this.tvCamera3 = tvCamera3;
    this.tvCamera4 = tvCamera4;
    this.tvFront = tvFront;
    this.tvRtsp1 = tvRtsp1;
    this.tvRtsp2 = tvRtsp2;
    this.tvRtsp3 = tvRtsp3;
    this.tvSelectCamera = tvSelectCamera;
    this.tvUsb = tvUsb;
  }

  /**
   * Returns the same LinearLayout on every call; the narrower return type lets callers use
   * LinearLayout methods without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params derived from a
   * container.
   */
  @NonNull
  public static DialogSelectCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent to the inflater, even with attachToRoot false, lets it build layout params for
   * the root from the parent's type. attachToParent true requires a non-null parent, because
   * addView is then called on it.
   */
  @NonNull
  public static DialogSelectCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_select_camera, parent, false);
    // Attaching here rather than through the inflater keeps the inflated view as the value handed
    // to bind; with attachToRoot true the inflater would return the parent instead.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing, the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Looks up ids in alphabetical order, rows first, then icons, then labels, using
   * ViewBindings.findChildViewById, which searches beneath the root and not the root itself. For
   * example, if both btn_usb and tv_back are missing, the message names btn_usb, because its check
   * runs first and ends the block.
   */
  @NonNull
  public static DialogSelectCameraBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      // id is reassigned before each required lookup, so after a break it still holds the id that
      // failed, for the reporting code below to read.
      id = R.id.btn_back;
      LinearLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_camera2;
      LinearLayout btnCamera2 = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera2 == null) {
        break missingId;
      }

      id = R.id.btn_camera3;
      LinearLayout btnCamera3 = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera3 == null) {
        break missingId;
      }

      id = R.id.btn_camera4;
      LinearLayout btnCamera4 = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera4 == null) {
        break missingId;
      }

      id = R.id.btn_front;
      LinearLayout btnFront = ViewBindings.findChildViewById(rootView, id);
      if (btnFront == null) {
        break missingId;
      }

      id = R.id.btn_rtsp1;
      LinearLayout btnRtsp1 = ViewBindings.findChildViewById(rootView, id);
      if (btnRtsp1 == null) {
        break missingId;
      }

      id = R.id.btn_rtsp2;
      LinearLayout btnRtsp2 = ViewBindings.findChildViewById(rootView, id);
      if (btnRtsp2 == null) {
        break missingId;
      }

      id = R.id.btn_rtsp3;
      LinearLayout btnRtsp3 = ViewBindings.findChildViewById(rootView, id);
      if (btnRtsp3 == null) {
        break missingId;
      }

      id = R.id.btn_usb;
      LinearLayout btnUsb = ViewBindings.findChildViewById(rootView, id);
      if (btnUsb == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_camera2;
      ImageView ivCamera2 = ViewBindings.findChildViewById(rootView, id);
      if (ivCamera2 == null) {
        break missingId;
      }

      id = R.id.iv_camera3;
      ImageView ivCamera3 = ViewBindings.findChildViewById(rootView, id);
      if (ivCamera3 == null) {
        break missingId;
      }

      id = R.id.iv_camera4;
      ImageView ivCamera4 = ViewBindings.findChildViewById(rootView, id);
      if (ivCamera4 == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_front;
      ImageView ivFront = ViewBindings.findChildViewById(rootView, id);
      if (ivFront == null) {
        break missingId;
      }

      id = R.id.iv_rtsp1;
      ImageView ivRtsp1 = ViewBindings.findChildViewById(rootView, id);
      if (ivRtsp1 == null) {
        break missingId;
      }

      id = R.id.iv_rtsp2;
      ImageView ivRtsp2 = ViewBindings.findChildViewById(rootView, id);
      if (ivRtsp2 == null) {
        break missingId;
      }

      id = R.id.iv_rtsp3;
      ImageView ivRtsp3 = ViewBindings.findChildViewById(rootView, id);
      if (ivRtsp3 == null) {
        break missingId;
      }

      id = R.id.iv_usb;
      ImageView ivUsb = ViewBindings.findChildViewById(rootView, id);
      if (ivUsb == null) {
        break missingId;
      }

      id = R.id.tv_back;
      TextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.tv_camera2;
      TextView tvCamera2 = ViewBindings.findChildViewById(rootView, id);
      if (tvCamera2 == null) {
        break missingId;
      }

      id = R.id.tv_camera3;
      TextView tvCamera3 = ViewBindings.findChildViewById(rootView, id);
      if (tvCamera3 == null) {
        break missingId;
      }

      id = R.id.tv_camera4;
      TextView tvCamera4 = ViewBindings.findChildViewById(rootView, id);
      if (tvCamera4 == null) {
        break missingId;
      }

      id = R.id.tv_front;
      TextView tvFront = ViewBindings.findChildViewById(rootView, id);
      if (tvFront == null) {
        break missingId;
      }

      id = R.id.tv_rtsp1;
      TextView tvRtsp1 = ViewBindings.findChildViewById(rootView, id);
      if (tvRtsp1 == null) {
        break missingId;
      }

      id = R.id.tv_rtsp2;
      TextView tvRtsp2 = ViewBindings.findChildViewById(rootView, id);
      if (tvRtsp2 == null) {
        break missingId;
      }

      id = R.id.tv_rtsp3;
      TextView tvRtsp3 = ViewBindings.findChildViewById(rootView, id);
      if (tvRtsp3 == null) {
        break missingId;
      }

      id = R.id.tv_select_camera;
      TextView tvSelectCamera = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectCamera == null) {
        break missingId;
      }

      id = R.id.tv_usb;
      TextView tvUsb = ViewBindings.findChildViewById(rootView, id);
      if (tvUsb == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException, not the
      // missing-view error, if the root is not a LinearLayout.
      return new DialogSelectCameraBinding((LinearLayout) rootView, btnBack, btnCamera2, btnCamera3,
          btnCamera4, btnFront, btnRtsp1, btnRtsp2, btnRtsp3, btnUsb, ivBack, ivCamera2, ivCamera3,
          ivCamera4, ivClose, ivFront, ivRtsp1, ivRtsp2, ivRtsp3, ivUsb, tvBack, tvCamera2, tvCamera3,
          tvCamera4, tvFront, tvRtsp1, tvRtsp2, tvRtsp3, tvSelectCamera, tvUsb);
    }
    // Runs only after a break. getResourceName turns the numeric id into its package:type/entry
    // name, so the message names the view; a NullPointerException is thrown for any missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
