/*
 * Binds the fragment_viewer_rtsp_list layout: three EditText fields and three ConstraintLayout
 * rows, each group numbered one to three. inflate builds the layout and hands its root to bind,
 * which looks up all six children in order and builds the binding only when each one is found.
 * Otherwise it throws a NullPointerException naming the first missing id.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

@SuppressWarnings("deprecation")
public final class FragmentViewerRtspListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three EditText fields and the three rows are paired only by their number suffix; the
   * binding itself keeps no link between, for example, etRspt1 and rtsp1.
   */
  @NonNull
  public final EditText etRspt1;

  @NonNull
  public final EditText etRspt2;

  @NonNull
  public final EditText etRspt3;

  @NonNull
  public final ConstraintLayout rtsp1;

  @NonNull
  public final ConstraintLayout rtsp2;

  @NonNull
  public final ConstraintLayout rtsp3;

  /**
   * Parameters come in two runs of three same-typed views, so a swap inside either run compiles
   * without error.
   */
  private FragmentViewerRtspListBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etRspt1, @NonNull EditText etRspt2, @NonNull EditText etRspt3,
      @NonNull ConstraintLayout rtsp1, @NonNull ConstraintLayout rtsp2,
      @NonNull ConstraintLayout rtsp3) {
    this.rootView = rootView;
    this.etRspt1 = etRspt1;
    this.etRspt2 = etRspt2;
    this.etRspt3 = etRspt3;
    this.rtsp1 = rtsp1;
    this.rtsp2 = rtsp2;
    this.rtsp3 = rtsp3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerRtspListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerRtspListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; attaching by hand afterwards keeps the returned view as
    // the layout root that bind needs.
    View root = inflater.inflate(R.layout.fragment_viewer_rtsp_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerRtspListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // All three EditText lookups run before any row lookup. So if both et_rspt2 and rtsp1 are
    // missing, the break after et_rspt2 fires first and that is the id reported.
    missingId: {
      id = R.id.et_rspt1;
      EditText etRspt1 = ViewBindings.findChildViewById(rootView, id);
      if (etRspt1 == null) {
        break missingId;
      }

      id = R.id.et_rspt2;
      EditText etRspt2 = ViewBindings.findChildViewById(rootView, id);
      if (etRspt2 == null) {
        break missingId;
      }

      id = R.id.et_rspt3;
      EditText etRspt3 = ViewBindings.findChildViewById(rootView, id);
      if (etRspt3 == null) {
        break missingId;
      }

      id = R.id.rtsp1;
      ConstraintLayout rtsp1 = ViewBindings.findChildViewById(rootView, id);
      if (rtsp1 == null) {
        break missingId;
      }

      id = R.id.rtsp2;
      ConstraintLayout rtsp2 = ViewBindings.findChildViewById(rootView, id);
      if (rtsp2 == null) {
        break missingId;
      }

      id = R.id.rtsp3;
      ConstraintLayout rtsp3 = ViewBindings.findChildViewById(rootView, id);
      if (rtsp3 == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout; a layout whose root is another type fails here with a
      // ClassCastException.
      return new FragmentViewerRtspListBinding((ConstraintLayout) rootView, etRspt1, etRspt2,
          etRspt3, rtsp1, rtsp2, rtsp3);
    }
    // getResourceName turns the numeric id left by the break into a readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
