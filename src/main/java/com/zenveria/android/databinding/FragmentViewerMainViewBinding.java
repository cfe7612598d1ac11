/*
 * Binds the fragment_viewer_main_view layout, whose only required child is a FrameLayout found by
 * the live_frame id. The inflate overloads build the layout and pass its root to bind, which looks
 * up that frame and either returns a binding holding the root and the frame or throws a
 * NullPointerException naming the missing id.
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

import com.zenveria.android.R;

@SuppressWarnings("deprecation")
public final class FragmentViewerMainViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout liveFrame;

  private FragmentViewerMainViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout liveFrame) {
    this.rootView = rootView;
    this.liveFrame = liveFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerMainViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerMainViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that the returned view is the layout root, not the parent; attaching is then
    // done by hand so bind still gets that root.
    View root = inflater.inflate(R.layout.fragment_viewer_main_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerMainViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // With a single lookup, a break here can only leave id equal to R.id.live_frame.
    missingId: {
      id = R.id.live_frame;
      FrameLayout liveFrame = ViewBindings.findChildViewById(rootView, id);
      if (liveFrame == null) {
        break missingId;
      }

      // Requires the layout root to be a ConstraintLayout; any other root type throws a
      // ClassCastException here.
      return new FragmentViewerMainViewBinding((ConstraintLayout) rootView, liveFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
