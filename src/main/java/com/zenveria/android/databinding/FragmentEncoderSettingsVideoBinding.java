/*
 * Gives typed access to the eighteen required child views of one inflated layout and to its
 * ScrollView root. Either inflate overload inflates the layout and passes the root to bind, which
 * looks up each view by id in a fixed order and builds the object through the private constructor
 * only if all are found. The first missing id ends the lookups and is named in a thrown
 * NullPointerException, so a returned object never has a null field. The references are all the
 * state it keeps.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentEncoderSettingsVideoBinding implements ViewBinding {
  /**
   * Set only from the view bind received, after its cast, so getRoot returns that same object.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * bind fills each public field from the id whose snake-case name matches it, as h264Rb from
   * h264_rb; each Rb field and its Tv partner come from two separate ids, and both are required.
   */
  @NonNull
  public final RadioButton h264Rb;

  @NonNull
  public final TextView h264Tv;

  @NonNull
  public final RadioButton h265Rb;

  @NonNull
  public final TextView h265Tv;

  @NonNull
  public final LinearLayout liveVideo;

  @NonNull
  public final SwitchCompat liveVideoSw;

  @NonNull
  public final LinearLayout overlay;

  @NonNull
  public final SwitchCompat overlaySw;

  @NonNull
  public final RadioButton r0Rb;

  @NonNull
  public final TextView r0Tv;

  @NonNull
  public final RadioButton r180Rb;

  @NonNull
  public final TextView r180Tv;

  @NonNull
  public final RadioButton r270Rb;

  @NonNull
  public final TextView r270Tv;

  @NonNull
  public final RadioButton r90Rb;

  @NonNull
  public final TextView r90Tv;

  @NonNull
  public final TextView videoEncoding;

  @NonNull
  public final TextView videoRotation;

  /**
   * Private, so bind is the only caller, and only after all eighteen lookups have returned views.
   */
  private FragmentEncoderSettingsVideoBinding(@NonNull ScrollView rootView,
      @NonNull RadioButton h264Rb, @NonNull TextView h264Tv, @NonNull RadioButton h265Rb,
      @NonNull TextView h265Tv, @NonNull LinearLayout liveVideo, @NonNull SwitchCompat liveVideoSw,
      @NonNull LinearLayout overlay, @NonNull SwitchCompat overlaySw, @NonNull RadioButton r0Rb,
      @NonNull TextView r0Tv, @NonNull RadioButton r180Rb, @NonNull TextView r180Tv,
      @NonNull RadioButton r270Rb, @NonNull TextView r270Tv, @NonNull RadioButton r90Rb,
      @NonNull TextView r90Tv, @NonNull TextView videoEncoding, @NonNull TextView videoRotation) {
    this.rootView = rootView;
    this.h264Rb = h264Rb;
    this.h264Tv = h264Tv;
    this.h265Rb = h265Rb;
    this.h265Tv = h265Tv;
    this.liveVideo = liveVideo;
    this.liveVideoSw = liveVideoSw;
    this.overlay = overlay;
    this.overlaySw = overlaySw;
    this.r0Rb = r0Rb;
    this.r0Tv = r0Tv;
    this.r180Rb = r180Rb;
    this.r180Tv = r180Tv;
    this.r270Rb = r270Rb;
    this.r270Tv = r270Tv;
    this.r90Rb = r90Rb;
    this.r90Tv = r90Tv;
    this.videoEncoding = videoEncoding;
    this.videoRotation = videoRotation;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEncoderSettingsVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout root's layout_ attributes have no parent to build layout
    // params from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEncoderSettingsVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the inflater returns the layout root, not the parent, which
    // bind must receive; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_encoder_settings_video, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly; the view is
    // attached before bind runs, so it stays attached even if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEncoderSettingsVideoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The order of the checks below decides which id is reported; the r-ids go r0, r180, r270,
    // r90, so with both r90_rb and r180_rb absent the message names r180_rb, the eleventh check,
    // not r90_rb, the fifteenth.
    missingId: {
      id = R.id.h264_rb;
      // findChildViewById searches the views under rootView and returns null when none has the id;
      // a view of another class with this id fails here with ClassCastException instead of a
      // missing-view error.
      RadioButton h264Rb = ViewBindings.findChildViewById(rootView, id);
      if (h264Rb == null) {
        break missingId;
      }

      id = R.id.h264_tv;
      TextView h264Tv = ViewBindings.findChildViewById(rootView, id);
      if (h264Tv == null) {
        break missingId;
      }

      id = R.id.h265_rb;
      RadioButton h265Rb = ViewBindings.findChildViewById(rootView, id);
      if (h265Rb == null) {
        break missingId;
      }

      id = R.id.h265_tv;
      TextView h265Tv = ViewBindings.findChildViewById(rootView, id);
      if (h265Tv == null) {
        break missingId;
      }

      id = R.id.live_video;
      LinearLayout liveVideo = ViewBindings.findChildViewById(rootView, id);
      if (liveVideo == null) {
        break missingId;
      }

      id = R.id.live_video_sw;
      SwitchCompat liveVideoSw = ViewBindings.findChildViewById(rootView, id);
      if (liveVideoSw == null) {
        break missingId;
      }

      id = R.id.overlay;
      LinearLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.overlay_sw;
      SwitchCompat overlaySw = ViewBindings.findChildViewById(rootView, id);
      if (overlaySw == null) {
        break missingId;
      }

      id = R.id.r0_rb;
      RadioButton r0Rb = ViewBindings.findChildViewById(rootView, id);
      if (r0Rb == null) {
        break missingId;
      }

      id = R.id.r0_tv;
      TextView r0Tv = ViewBindings.findChildViewById(rootView, id);
      if (r0Tv == null) {
        break missingId;
      }

      id = R.id.r180_rb;
      RadioButton r180Rb = ViewBindings.findChildViewById(rootView, id);
      if (r180Rb == null) {
        break missingId;
      }

      id = R.id.r180_tv;
      TextView r180Tv = ViewBindings.findChildViewById(rootView, id);
      if (r180Tv == null) {
        break missingId;
      }

      id = R.id.r270_rb;
      RadioButton r270Rb = ViewBindings.findChildViewById(rootView, id);
      if (r270Rb == null) {
        break missingId;
      }

      id = R.id.r270_tv;
      TextView r270Tv = ViewBindings.findChildViewById(rootView, id);
      if (r270Tv == null) {
        break missingId;
      }

      id = R.id.r90_rb;
      RadioButton r90Rb = ViewBindings.findChildViewById(rootView, id);
      if (r90Rb == null) {
        break missingId;
      }

      id = R.id.r90_tv;
      TextView r90Tv = ViewBindings.findChildViewById(rootView, id);
      if (r90Tv == null) {
        break missingId;
      }

      id = R.id.video_encoding;
      TextView videoEncoding = ViewBindings.findChildViewById(rootView, id);
      if (videoEncoding == null) {
        break missingId;
      }

      id = R.id.video_rotation;
      TextView videoRotation = ViewBindings.findChildViewById(rootView, id);
      if (videoRotation == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; the cast then requires the root itself to
      // be a ScrollView.
      return new FragmentEncoderSettingsVideoBinding((ScrollView) rootView, h264Rb, h264Tv,
          h265Rb, h265Tv, liveVideo, liveVideoSw, overlay, overlaySw, r0Rb, r0Tv, r180Rb, r180Tv,
          r270Rb, r270Tv, r90Rb, r90Tv, videoEncoding, videoRotation);
    }
    // Reached only through a break, with id still holding the failed lookup; getResourceName
    // expands it to its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
