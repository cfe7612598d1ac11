/*
 * Binds the fragment_encoder_settings_cameras layout, a ScrollView holding three entries that each
 * use the same item layout. bind finds each entry by ID and wraps it at once with
 * ItemEncoderRtspServerBinding.bind. The resulting three nested bindings are then stored. A
 * missing entry stops the process with an exception naming its ID. Both inflate overloads go
 * through bind, so they behave the same way.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentEncoderSettingsCamerasBinding implements ViewBinding {
  /**
   * ScrollView root returned by getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each of rtsp1 to rtsp3 is a binding for one entry, not a View, so callers reach an entry's
   * controls through these objects.
   */
  @NonNull
  public final ItemEncoderRtspServerBinding rtsp1;

  @NonNull
  public final ItemEncoderRtspServerBinding rtsp2;

  @NonNull
  public final ItemEncoderRtspServerBinding rtsp3;

  private FragmentEncoderSettingsCamerasBinding(@NonNull ScrollView rootView,
      @NonNull ItemEncoderRtspServerBinding rtsp1, @NonNull ItemEncoderRtspServerBinding rtsp2,
      @NonNull ItemEncoderRtspServerBinding rtsp3) {
    this.rootView = rootView;
    this.rtsp1 = rtsp1;
    this.rtsp2 = rtsp2;
    this.rtsp3 = rtsp3;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEncoderSettingsCamerasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEncoderSettingsCamerasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the layout root as the return value for bind; attaching to parent, when asked
    // for, happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_encoder_settings_cameras, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEncoderSettingsCamerasBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The three entries are handled one after another. Each one is looked up, null-checked and
    // wrapped before the next lookup starts.
    missingId: {
      id = R.id.rtsp1;
      // Found as a plain View because only the nested binding is kept.
      View rtsp1 = ViewBindings.findChildViewById(rootView, id);
      if (rtsp1 == null) {
        break missingId;
      }
      ItemEncoderRtspServerBinding binding_rtsp1 = ItemEncoderRtspServerBinding.bind(rtsp1);

      id = R.id.rtsp2;
      View rtsp2 = ViewBindings.findChildViewById(rootView, id);
      if (rtsp2 == null) {
        break missingId;
      }
      ItemEncoderRtspServerBinding binding_rtsp2 = ItemEncoderRtspServerBinding.bind(rtsp2);

      id = R.id.rtsp3;
      View rtsp3 = ViewBindings.findChildViewById(rootView, id);
      if (rtsp3 == null) {
        break missingId;
      }
      ItemEncoderRtspServerBinding binding_rtsp3 = ItemEncoderRtspServerBinding.bind(rtsp3);

      // Casting to ScrollView requires that type at the layout root.
      return new FragmentEncoderSettingsCamerasBinding((ScrollView) rootView, binding_rtsp1,
          binding_rtsp2, binding_rtsp3);
    }
    // id holds the ID of whichever entry was missing, e.g. R.id.rtsp2 if the first entry was found
    // but the second was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
