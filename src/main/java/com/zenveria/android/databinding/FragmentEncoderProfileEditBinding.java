/*
 * Binds the views of the fragment_encoder_profile_edit layout to typed fields so a screen can read
 * and fill them without looking each one up itself. Callers either use one of the inflate
 * overloads, both of which end in bind, or hand an already inflated root straight to bind. bind
 * finds each required child by resource ID in a fixed order and wraps the toolbar view in an
 * AppToolbarBinding. It throws on the first missing view, so every field of a returned instance is
 * non-null. The instance holds only these references, and its root must be a ConstraintLayout.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentEncoderProfileEditBinding implements ViewBinding {
  /**
   * Root of the inflated layout; callers reach it only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The five EditText fields come from the et_profile_* IDs and are separate views from the
   * profile_* LinearLayout rows declared below them.
   */
  @NonNull
  public final EditText etProfileBitrate;

  @NonNull
  public final EditText etProfileFps;

  @NonNull
  public final EditText etProfileHeight;

  @NonNull
  public final EditText etProfileName;

  @NonNull
  public final EditText etProfileWidth;

  @NonNull
  public final LinearLayout profileBitrate;

  @NonNull
  public final LinearLayout profileFps;

  @NonNull
  public final LinearLayout profileHeight;

  @NonNull
  public final LinearLayout profileName;

  /**
   * Stored as a wrapping binding rather than a raw View, so callers reach the toolbar's children
   * through this object.
   */
  @NonNull
  public final AppToolbarBinding profileToolbar;

  @NonNull
  public final LinearLayout profileWidth;

  /**
   * Private, so bind is the only way to get an instance, and bind checks every view first; the
   * constructor itself only stores references.
   */
  private FragmentEncoderProfileEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etProfileBitrate, @NonNull EditText etProfileFps,
      @NonNull EditText etProfileHeight, @NonNull EditText etProfileName,
      @NonNull EditText etProfileWidth, @NonNull LinearLayout profileBitrate,
      @NonNull LinearLayout profileFps, @NonNull LinearLayout profileHeight,
      @NonNull LinearLayout profileName, @NonNull AppToolbarBinding profileToolbar,
      @NonNull LinearLayout profileWidth) {
    this.rootView = rootView;
    this.etProfileBitrate = etProfileBitrate;
    this.etProfileFps = etProfileFps;
    this.etProfileHeight = etProfileHeight;
    this.etProfileName = etProfileName;
    this.etProfileWidth = etProfileWidth;
    this.profileBitrate = profileBitrate;
    this.profileFps = profileFps;
    this.profileHeight = profileHeight;
    this.profileName = profileName;
    this.profileToolbar = profileToolbar;
    this.profileWidth = profileWidth;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEncoderProfileEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEncoderProfileEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the parent only supplies layout params for the root. With
    // true, inflate would return the parent instead of the layout root, and bind would then search
    // the wrong view.
    View root = inflater.inflate(R.layout.fragment_encoder_profile_edit, parent, false);
    // If attachToParent is true and parent is null, addView throws a NullPointerException before
    // bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEncoderProfileEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes its ID into id before searching, so when a view is missing, the break
    // leaves id holding the ID that failed; later lookups are skipped.
    missingId: {
      id = R.id.et_profile_bitrate;
      EditText etProfileBitrate = ViewBindings.findChildViewById(rootView, id);
      if (etProfileBitrate == null) {
        break missingId;
      }

      id = R.id.et_profile_fps;
      EditText etProfileFps = ViewBindings.findChildViewById(rootView, id);
      if (etProfileFps == null) {
        break missingId;
      }

      id = R.id.et_profile_height;
      EditText etProfileHeight = ViewBindings.findChildViewById(rootView, id);
      if (etProfileHeight == null) {
        break missingId;
      }

      id = R.id.et_profile_name;
      EditText etProfileName = ViewBindings.findChildViewById(rootView, id);
      if (etProfileName == null) {
        break missingId;
      }

      id = R.id.et_profile_width;
      EditText etProfileWidth = ViewBindings.findChildViewById(rootView, id);
      if (etProfileWidth == null) {
        break missingId;
      }

      id = R.id.profile_bitrate;
      LinearLayout profileBitrate = ViewBindings.findChildViewById(rootView, id);
      if (profileBitrate == null) {
        break missingId;
      }

      id = R.id.profile_fps;
      LinearLayout profileFps = ViewBindings.findChildViewById(rootView, id);
      if (profileFps == null) {
        break missingId;
      }

      id = R.id.profile_height;
      LinearLayout profileHeight = ViewBindings.findChildViewById(rootView, id);
      if (profileHeight == null) {
        break missingId;
      }

      id = R.id.profile_name;
      LinearLayout profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.profile_toolbar;
      // Looked up as a plain View because it is passed to AppToolbarBinding.bind instead of being
      // stored directly.
      View profileToolbar = ViewBindings.findChildViewById(rootView, id);
      if (profileToolbar == null) {
        break missingId;
      }
      AppToolbarBinding binding_profileToolbar = AppToolbarBinding.bind(profileToolbar);

      id = R.id.profile_width;
      LinearLayout profileWidth = ViewBindings.findChildViewById(rootView, id);
      if (profileWidth == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type fails here
      // with a ClassCastException even when all children exist.
      return new FragmentEncoderProfileEditBinding((ConstraintLayout) rootView, etProfileBitrate,
          etProfileFps, etProfileHeight, etProfileName, etProfileWidth, profileBitrate, profileFps,
          profileHeight, profileName, binding_profileToolbar, profileWidth);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full name, of
    // the form package:id/name, for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
