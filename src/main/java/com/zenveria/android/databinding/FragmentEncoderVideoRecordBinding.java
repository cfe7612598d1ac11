/*
 * Holds typed references to the views of the fragment_encoder_video_record layout, so callers do
 * not repeat id lookups. Either inflate overload creates the view tree and hands its root to bind.
 * bind looks up eighteen required children by id, one after another, and passes them with the root
 * to the private constructor. If any lookup returns null, bind stops at that view and throws
 * instead of returning a partly filled binding. Every field is final and set once, so an instance
 * keeps pointing at the views it was built from.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentEncoderVideoRecordBinding implements ViewBinding {
  /**
   * The layout's top view, kept private and exposed only through getRoot; bind gets it by casting
   * the view it is given rather than by an id lookup.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icDisconnect;

  @NonNull
  public final ImageView icScreenShare;

  @NonNull
  public final ImageView ivCam;

  @NonNull
  public final ImageView ivCameraSettings;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivFlash;

  @NonNull
  public final ImageView ivHide;

  @NonNull
  public final ImageView ivProfile;

  @NonNull
  public final ImageView ivPtt;

  @NonNull
  public final ImageView ivRec;

  @NonNull
  public final ImageView ivSelectCamera;

  @NonNull
  public final ImageView ivSettings;

  @NonNull
  public final LinearLayout llDown;

  @NonNull
  public final FrameLayout pnlFlash;

  @NonNull
  public final FrameLayout previewLayout;

  @NonNull
  public final TextView screenShare;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvSending;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument is null here;
   * the argument order must match the constructor call in bind.
   */
  private FragmentEncoderVideoRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icDisconnect, @NonNull ImageView icScreenShare, @NonNull ImageView ivCam,
      @NonNull ImageView ivCameraSettings, @NonNull ImageView ivClose, @NonNull ImageView ivFlash,
      @NonNull ImageView ivHide, @NonNull ImageView ivProfile, @NonNull ImageView ivPtt,
      @NonNull ImageView ivRec, @NonNull ImageView ivSelectCamera, @NonNull ImageView ivSettings,
      @NonNull LinearLayout llDown, @NonNull FrameLayout pnlFlash,
      @NonNull FrameLayout previewLayout, @NonNull TextView screenShare, @NonNull TextView tvLabel,
      @NonNull TextView tvSending) {
    this.rootView = rootView;
    this.icDisconnect = icDisconnect;
    this.icScreenShare = icScreenShare;
    this.ivCam = ivCam;
    this.ivCameraSettings = ivCameraSettings;
    this.ivClose = ivClose;
    this.ivFlash = ivFlash;
    this.ivHide = ivHide;
    this.ivProfile = ivProfile;
    this.ivPtt = ivPtt;
    this.ivRec = ivRec;
    this.ivSelectCamera = ivSelectCamera;
    this.ivSettings = ivSettings;
    this.llDown = llDown;
    this.pnlFlash = pnlFlash;
    this.previewLayout = previewLayout;
    this.screenShare = screenShare;
    this.tvLabel = tvLabel;
    this.tvSending = tvSending;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's own layout attributes get no container to resolve
   * against and the root is not attached anywhere; the caller must add getRoot() to a view tree
   * itself.
   */
  @NonNull
  public static FragmentEncoderVideoRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent lets the inflater build the root's layout parameters, but attaching is always done
   * here with addView rather than by the inflater. When attachToParent is true, parent must be
   * non-null or addView throws NullPointerException.
   */
  @NonNull
  public static FragmentEncoderVideoRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_encoder_video_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Attached or not, the root goes through the same bind pass that checks and wraps it.
    return bind(root);
  }

  /**
   * Use when the view tree already exists, for example a fragment's inflated view; rootView must
   * be the ConstraintLayout at the top of this layout, or the cast in the return throws
   * ClassCastException.
   */
  @NonNull
  public static FragmentEncoderVideoRecordBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are missing only the first one in this
      // order is reported; with iv_cam and iv_rec both absent, the message names iv_cam and iv_rec
      // is never searched.
      id = R.id.ic_disconnect;
      ImageView icDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (icDisconnect == null) {
        break missingId;
      }

      id = R.id.ic_screen_share;
      ImageView icScreenShare = ViewBindings.findChildViewById(rootView, id);
      if (icScreenShare == null) {
        break missingId;
      }

      id = R.id.iv_cam;
      ImageView ivCam = ViewBindings.findChildViewById(rootView, id);
      if (ivCam == null) {
        break missingId;
      }

      id = R.id.iv_camera_settings;
      ImageView ivCameraSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraSettings == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_flash;
      ImageView ivFlash = ViewBindings.findChildViewById(rootView, id);
      if (ivFlash == null) {
        break missingId;
      }

      id = R.id.iv_hide;
      ImageView ivHide = ViewBindings.findChildViewById(rootView, id);
      if (ivHide == null) {
        break missingId;
      }

      id = R.id.iv_profile;
      ImageView ivProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivProfile == null) {
        break missingId;
      }

      id = R.id.iv_ptt;
      ImageView ivPtt = ViewBindings.findChildViewById(rootView, id);
      if (ivPtt == null) {
        break missingId;
      }

      id = R.id.iv_rec;
      ImageView ivRec = ViewBindings.findChildViewById(rootView, id);
      if (ivRec == null) {
        break missingId;
      }

      id = R.id.iv_select_camera;
      ImageView ivSelectCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectCamera == null) {
        break missingId;
      }

      id = R.id.iv_settings;
      ImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      id = R.id.ll_down;
      LinearLayout llDown = ViewBindings.findChildViewById(rootView, id);
      if (llDown == null) {
        break missingId;
      }

      id = R.id.pnlFlash;
      FrameLayout pnlFlash = ViewBindings.findChildViewById(rootView, id);
      if (pnlFlash == null) {
        break missingId;
      }

      id = R.id.previewLayout;
      FrameLayout previewLayout = ViewBindings.findChildViewById(rootView, id);
      if (previewLayout == null) {
        break missingId;
      }

      id = R.id.screen_share;
      TextView screenShare = ViewBindings.findChildViewById(rootView, id);
      if (screenShare == null) {
        break missingId;
      }

      id = R.id.tv_label;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.tv_sending;
      TextView tvSending = ViewBindings.findChildViewById(rootView, id);
      if (tvSending == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups found a view; the root itself is cast here, not
      // looked up.
      return new FragmentEncoderVideoRecordBinding((ConstraintLayout) rootView, icDisconnect,
          icScreenShare, ivCam, ivCameraSettings, ivClose, ivFlash, ivHide, ivProfile, ivPtt,
          ivRec, ivSelectCamera, ivSettings, llDown, pnlFlash, previewLayout, screenShare, tvLabel,
          tvSending);
    }
    // id still holds the lookup that failed, so the message names it, for example
    // "com.zenveria.android:id/iv_flash" if only the flash icon is gone. Callers see
    // NullPointerException, not a checked exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
