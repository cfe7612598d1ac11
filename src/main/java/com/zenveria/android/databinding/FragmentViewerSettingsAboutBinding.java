/*
 * Binds the fragment_viewer_settings_about layout, whose root is a ScrollView, unlike the other
 * layouts in this package. It exposes a LinearLayout and four TextViews. inflate builds the layout
 * and hands its root to bind, which looks up the five children in order and builds the binding
 * only when all are found. Otherwise it throws a NullPointerException naming the first missing id.
 * No text is set here; filling the labels is left to the caller.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

@SuppressWarnings("deprecation")
public final class FragmentViewerSettingsAboutBinding implements ViewBinding {
  /**
   * Typed as ScrollView to match this layout's root, so getRoot returns a ScrollView rather than a
   * ConstraintLayout.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout about;

  @NonNull
  public final TextView buildLabel;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final TextView versionLabel;

  /**
   * Bound like the other labels; this binding sets neither its text nor any click handling on it.
   */
  @NonNull
  public final TextView webaddress;

  private FragmentViewerSettingsAboutBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout about, @NonNull TextView buildLabel, @NonNull TextView dateLabel,
      @NonNull TextView versionLabel, @NonNull TextView webaddress) {
    this.rootView = rootView;
    this.about = about;
    this.buildLabel = buildLabel;
    this.dateLabel = dateLabel;
    this.versionLabel = versionLabel;
    this.webaddress = webaddress;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerSettingsAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerSettingsAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that the inflater returns the ScrollView root itself; attaching by hand then
    // leaves bind with that root.
    View root = inflater.inflate(R.layout.fragment_viewer_settings_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerSettingsAboutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The about container is looked up first, so if it is missing no label lookup runs and the
    // message names about.
    missingId: {
      id = R.id.about;
      LinearLayout about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.build_label;
      TextView buildLabel = ViewBindings.findChildViewById(rootView, id);
      if (buildLabel == null) {
        break missingId;
      }

      id = R.id.date_label;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.version_label;
      TextView versionLabel = ViewBindings.findChildViewById(rootView, id);
      if (versionLabel == null) {
        break missingId;
      }

      id = R.id.webaddress;
      TextView webaddress = ViewBindings.findChildViewById(rootView, id);
      if (webaddress == null) {
        break missingId;
      }

      // Requires the layout root to be a ScrollView; a different root type fails here with a
      // ClassCastException.
      return new FragmentViewerSettingsAboutBinding((ScrollView) rootView, about, buildLabel,
          dateLabel, versionLabel, webaddress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
