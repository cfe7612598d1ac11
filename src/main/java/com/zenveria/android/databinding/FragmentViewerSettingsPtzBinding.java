/*
 * Holds typed references into an inflated layout rooted at a ScrollView: one Spinner, one
 * LinearLayout and one TextView. inflate always inflates without attaching, optionally adds the
 * result to the parent, then delegates to bind, which searches the root for each required child in
 * a fixed order. Either every child resolves and a binding is built, or the first missing one
 * aborts with an exception naming it, so no partly filled binding is ever returned.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentViewerSettingsPtzBinding implements ViewBinding {
  /**
   * Private so that callers reach the root only through getRoot, which keeps the ScrollView type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Spinner ptzLockSpinner;

  @NonNull
  public final LinearLayout ptzTime;

  @NonNull
  public final TextView tvEnableRecording;

  private FragmentViewerSettingsPtzBinding(@NonNull ScrollView rootView,
      @NonNull Spinner ptzLockSpinner, @NonNull LinearLayout ptzTime,
      @NonNull TextView tvEnableRecording) {
    this.rootView = rootView;
    this.ptzLockSpinner = ptzLockSpinner;
    this.ptzTime = ptzTime;
    this.tvEnableRecording = tvEnableRecording;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerSettingsPtzBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root view is inflated without parent layout parameters and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerSettingsPtzBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching is done separately below so the binding is
    // built the same way in both cases, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_viewer_settings_ptz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerSettingsPtzBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first lookup that yields null leaves this block with id still set to that view's id,
    // e.g. a missing ptz_time reports ptz_time, never ptz_lock_spinner.
    missingId: {
      id = R.id.ptz_lock_spinner;
      Spinner ptzLockSpinner = ViewBindings.findChildViewById(rootView, id);
      if (ptzLockSpinner == null) {
        break missingId;
      }

      id = R.id.ptz_time;
      LinearLayout ptzTime = ViewBindings.findChildViewById(rootView, id);
      if (ptzTime == null) {
        break missingId;
      }

      id = R.id.tv_enable_recording;
      TextView tvEnableRecording = ViewBindings.findChildViewById(rootView, id);
      if (tvEnableRecording == null) {
        break missingId;
      }

      return new FragmentViewerSettingsPtzBinding((ScrollView) rootView, ptzLockSpinner, ptzTime,
          tvEnableRecording);
    }
    // The numeric id is turned into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
