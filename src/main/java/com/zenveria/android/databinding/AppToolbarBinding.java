/*
 * Binds the shared toolbar layout, resolving its five child views by id in a fixed order and
 * reusing the root as layout. inflate inflates the layout detached, optionally adds the root to
 * parent and hands it to bind. bind returns the binding once every child is found, or throws
 * NullPointerException naming the first id it could not find.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

/**
 * Binding for app_toolbar, which other layouts include (their include's id replaces the root's
 * own id). layout is the root itself.
 */
public final class AppToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icBack;

  @NonNull
  public final ImageView icReset;

  @NonNull
  public final ImageView icSettings;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView logo;

  @NonNull
  public final TextView text;

  private AppToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icBack,
      @NonNull ImageView icReset, @NonNull ImageView icSettings, @NonNull ConstraintLayout layout,
      @NonNull TextView logo, @NonNull TextView text) {
    this.rootView = rootView;
    this.icBack = icBack;
    this.icReset = icReset;
    this.icSettings = icSettings;
    this.layout = layout;
    this.logo = logo;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_toolbar, parent, false);
    // A null parent with attachToParent true throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run ic_back, ic_reset, ic_settings, logo, then text, and the first missing one
      // wins; with logo and text both absent, the error names logo.
      id = R.id.ic_back;
      ImageView icBack = ViewBindings.findChildViewById(rootView, id);
      if (icBack == null) {
        break missingId;
      }

      id = R.id.ic_reset;
      ImageView icReset = ViewBindings.findChildViewById(rootView, id);
      if (icReset == null) {
        break missingId;
      }

      id = R.id.ic_settings;
      ImageView icSettings = ViewBindings.findChildViewById(rootView, id);
      if (icSettings == null) {
        break missingId;
      }

      // The root carries the id layout, which an include overrides, so it is taken as is.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.logo;
      TextView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // rootView and layout are the same ConstraintLayout passed twice, so getRoot and layout
      // return one object.
      return new AppToolbarBinding((ConstraintLayout) rootView, icBack, icReset, icSettings, layout,
          logo, text);
    }
    // id still holds the last id assigned, which is the one whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
