/*
 * Inflates activity_main or wraps an already-inflated root, and resolves its single required child
 * by id. Both inflate overloads inflate the layout detached and add the root to parent only when
 * asked. They then defer to bind, which either returns a binding or throws naming the missing
 * view.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

/**
 * Binding for activity_main: a FrameLayout root whose FragmentContainerView hosts the combine
 * fragment (fragment_combine).
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView combineFragment;

  private ActivityMainBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView combineFragment) {
    this.rootView = rootView;
    this.combineFragment = combineFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater must be the activity's, so the FragmentContainerView can add its fragment.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of the block leaves id at the
    // view that was missing.
    missingId: {
      id = R.id.combine_fragment;
      FragmentContainerView combineFragment = ViewBindings.findChildViewById(rootView, id);
      if (combineFragment == null) {
        break missingId;
      }

      // The root is cast unchecked; a layout whose root is not a FrameLayout throws
      // ClassCastException here.
      return new ActivityMainBinding((FrameLayout) rootView, combineFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
