/*
 * Binds the video view screen's layout, which exposes no child views, only its ConstraintLayout
 * root: inflate loads R.layout.fragment_video_view and bind wraps the root in a binding.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zenveria.android.R;

public final class FragmentVideoViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentVideoViewBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoViewBinding bind(@NonNull View rootView) {
    // Needed because no child lookup touches rootView first and casting null succeeds, so without
    // this check a binding with a null root could be returned.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentVideoViewBinding((ConstraintLayout) rootView);
  }
}
