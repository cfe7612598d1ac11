/*
 * Binds the fragment_encoder_settings_gps layout, a ConstraintLayout root holding a LinearLayout
 * row and a SwitchCompat. bind looks up both children, throws naming the first one missing, and
 * otherwise builds an instance holding both. The two inflate overloads inflate the layout and go
 * through bind.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentEncoderSettingsGpsBinding implements ViewBinding {
  /**
   * ConstraintLayout root, returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout enableRec;

  /**
   * The field name sendLocationSw comes from the ID sendLocation_sw. Its mixed case is kept in the
   * field name.
   */
  @NonNull
  public final SwitchCompat sendLocationSw;

  private FragmentEncoderSettingsGpsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout enableRec, @NonNull SwitchCompat sendLocationSw) {
    this.rootView = rootView;
    this.enableRec = enableRec;
    this.sendLocationSw = sendLocationSw;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEncoderSettingsGpsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEncoderSettingsGpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by inflate itself, so bind always gets the layout root;
    // attaching, when asked for, is done by addView.
    View root = inflater.inflate(R.layout.fragment_encoder_settings_gps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEncoderSettingsGpsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Two lookups in order. After a break, id holds the ID of the one that returned null.
    missingId: {
      id = R.id.enable_rec;
      LinearLayout enableRec = ViewBindings.findChildViewById(rootView, id);
      if (enableRec == null) {
        break missingId;
      }

      id = R.id.sendLocation_sw;
      SwitchCompat sendLocationSw = ViewBindings.findChildViewById(rootView, id);
      if (sendLocationSw == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentEncoderSettingsGpsBinding((ConstraintLayout) rootView, enableRec,
          sendLocationSw);
    }
    // Builds the message from the full resource name of the missing ID rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
