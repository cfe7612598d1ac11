/*
 * Wraps an inflated settings layout whose root is a ScrollView and holds typed references to two
 * LinearLayout rows and the SwitchCompat paired with each. Callers get an instance either from
 * inflate, which inflates the layout resource and hands the root to bind, or from bind directly
 * when they already hold the inflated root. bind resolves every child once, so later code reads
 * the public fields instead of repeating lookups, and an instance exists only when all four
 * children were found.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentViewerSettingsDisplayBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as a ScrollView rather
   * than a plain View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout bandwith;

  @NonNull
  public final SwitchCompat bandwithSw;

  @NonNull
  public final LinearLayout ptt;

  @NonNull
  public final SwitchCompat pttSw;

  private FragmentViewerSettingsDisplayBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout bandwith, @NonNull SwitchCompat bandwithSw, @NonNull LinearLayout ptt,
      @NonNull SwitchCompat pttSw) {
    this.rootView = rootView;
    this.bandwith = bandwith;
    this.bandwithSw = bandwithSw;
    this.ptt = ptt;
    this.pttSw = pttSw;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerSettingsDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the inflated root gets no layout parameters from a parent and is
    // never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerSettingsDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout parameters without adding the
    // view; it is added below only on request, so attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.fragment_viewer_settings_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerSettingsDisplayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so on an early exit id names the missing view:
    // if bandwith is found but bandwith_sw is not, the exception reports bandwith_sw.
    missingId: {
      id = R.id.bandwith;
      LinearLayout bandwith = ViewBindings.findChildViewById(rootView, id);
      if (bandwith == null) {
        break missingId;
      }

      id = R.id.bandwith_sw;
      SwitchCompat bandwithSw = ViewBindings.findChildViewById(rootView, id);
      if (bandwithSw == null) {
        break missingId;
      }

      id = R.id.ptt;
      LinearLayout ptt = ViewBindings.findChildViewById(rootView, id);
      if (ptt == null) {
        break missingId;
      }

      id = R.id.ptt_sw;
      SwitchCompat pttSw = ViewBindings.findChildViewById(rootView, id);
      if (pttSw == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a ScrollView.
      return new FragmentViewerSettingsDisplayBinding((ScrollView) rootView, bandwith, bandwithSw,
          ptt, pttSw);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
