/*
 * Wraps the toast_item_layout layout, whose root is a CardView and which exposes no child views,
 * so bind only checks the root and casts it.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.zenveria.android.R;

public final class ToastItemLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  private ToastItemLayoutBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.toast_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastItemLayoutBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so this explicit check turns a null
    // root into a NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a CardView.
    return new ToastItemLayoutBinding((CardView) rootView);
  }
}
