/*
 * Binds the fragment_encoder_settings_main layout, a ConstraintLayout holding a FrameLayout, a
 * TabLayout and an included toolbar. bind finds the three in order and wraps the toolbar view with
 * AppToolbarBinding.bind. It throws on the first missing ID. The inflate overloads produce the
 * same result from a LayoutInflater, so every instance has all three references set.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.zenveria.android.R;

public final class FragmentEncoderSettingsMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The FrameLayout container, found by the encoder_settings_frame ID.
   */
  @NonNull
  public final FrameLayout encoderSettingsFrame;

  /**
   * Material TabLayout found by the settings_tabs ID; this class only stores it and adds no tabs
   * or listeners.
   */
  @NonNull
  public final TabLayout settingsTabs;

  /**
   * Nested binding for the view with ID toolbar_sett, kept instead of the raw View.
   */
  @NonNull
  public final AppToolbarBinding toolbarSett;

  private FragmentEncoderSettingsMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout encoderSettingsFrame, @NonNull TabLayout settingsTabs,
      @NonNull AppToolbarBinding toolbarSett) {
    this.rootView = rootView;
    this.encoderSettingsFrame = encoderSettingsFrame;
    this.settingsTabs = settingsTabs;
    this.toolbarSett = toolbarSett;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEncoderSettingsMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEncoderSettingsMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false means inflate returns the layout root itself, which bind requires; if attachToParent
    // is true, a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_encoder_settings_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEncoderSettingsMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so the exception below can name the view that was missing.
    missingId: {
      id = R.id.encoder_settings_frame;
      FrameLayout encoderSettingsFrame = ViewBindings.findChildViewById(rootView, id);
      if (encoderSettingsFrame == null) {
        break missingId;
      }

      id = R.id.settings_tabs;
      TabLayout settingsTabs = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabs == null) {
        break missingId;
      }

      id = R.id.toolbar_sett;
      // A plain View is enough here, since it only goes to AppToolbarBinding.bind.
      View toolbarSett = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSett == null) {
        break missingId;
      }
      AppToolbarBinding binding_toolbarSett = AppToolbarBinding.bind(toolbarSett);

      // The root must be a ConstraintLayout, or this cast throws.
      return new FragmentEncoderSettingsMainBinding((ConstraintLayout) rootView,
          encoderSettingsFrame, settingsTabs, binding_toolbarSett);
    }
    // Reached only after a break; the resource name of id makes the message show a readable ID
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
