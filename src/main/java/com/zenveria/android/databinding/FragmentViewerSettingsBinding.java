/*
 * Binds the fragment_viewer_settings layout: a FrameLayout, a Material TabLayout and an included
 * toolbar under a ConstraintLayout root. inflate builds the layout and hands its root to bind.
 * bind looks up the three children, wraps the toolbar view in its own AppToolbarBinding and stores
 * that nested binding instead of the view. Any missing child ends binding with a
 * NullPointerException naming its id.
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

@SuppressWarnings("deprecation")
public final class FragmentViewerSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout settingsFrame;

  @NonNull
  public final TabLayout settingsTabs;

  /**
   * Holds the toolbar's nested binding, so its inner views are reached through this field rather
   * than by another lookup.
   */
  @NonNull
  public final AppToolbarBinding settingsToolbar;

  private FragmentViewerSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout settingsFrame, @NonNull TabLayout settingsTabs,
      @NonNull AppToolbarBinding settingsToolbar) {
    this.rootView = rootView;
    this.settingsFrame = settingsFrame;
    this.settingsTabs = settingsTabs;
    this.settingsToolbar = settingsToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root instead of the parent; attaching by hand keeps that
    // root for bind.
    View root = inflater.inflate(R.layout.fragment_viewer_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.settings_frame;
      FrameLayout settingsFrame = ViewBindings.findChildViewById(rootView, id);
      if (settingsFrame == null) {
        break missingId;
      }

      id = R.id.settings_tabs;
      TabLayout settingsTabs = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabs == null) {
        break missingId;
      }

      id = R.id.settings_toolbar;
      // Found as a plain View because only the nested binding is kept; AppToolbarBinding.bind
      // resolves the toolbar's own children from it.
      View settingsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (settingsToolbar == null) {
        break missingId;
      }
      AppToolbarBinding binding_settingsToolbar = AppToolbarBinding.bind(settingsToolbar);

      // The root must be a ConstraintLayout for this cast to succeed, and the toolbar binding has
      // already been built before it runs.
      return new FragmentViewerSettingsBinding((ConstraintLayout) rootView, settingsFrame,
          settingsTabs, binding_settingsToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
