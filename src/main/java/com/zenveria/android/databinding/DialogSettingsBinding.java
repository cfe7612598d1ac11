/*
 * Binds the settings dialog layout, holding its RelativeLayout root and six required views: four
 * LinearLayout rows, one ImageView and one TextView. inflate builds the tree from
 * R.layout.dialog_settings and passes it to bind. bind looks up each id in turn and throws on the
 * first that is absent. The private constructor only stores what bind found, so every public field
 * of an instance is non-null.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class DialogSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The first of four clickable rows; besides these rows, only the ImageView and TextView with the
   * disconnect ids are bound.
   */
  @NonNull
  public final LinearLayout btnDisconnect;

  @NonNull
  public final LinearLayout btnResetSettings;

  @NonNull
  public final LinearLayout btnServerSettings;

  @NonNull
  public final LinearLayout btnSignOut;

  @NonNull
  public final ImageView ivDisconnect;

  @NonNull
  public final TextView tvDisconnect;

  private DialogSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout btnDisconnect, @NonNull LinearLayout btnResetSettings,
      @NonNull LinearLayout btnServerSettings, @NonNull LinearLayout btnSignOut,
      @NonNull ImageView ivDisconnect, @NonNull TextView tvDisconnect) {
    this.rootView = rootView;
    this.btnDisconnect = btnDisconnect;
    this.btnResetSettings = btnResetSettings;
    this.btnServerSettings = btnServerSettings;
    this.btnSignOut = btnSignOut;
    this.ivDisconnect = ivDisconnect;
    this.tvDisconnect = tvDisconnect;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params derived from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_settings, parent, false);
    // Attaching after inflation keeps the layout root as the view passed to bind; attachToParent
    // true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // Checks run in the order btn_disconnect, btn_reset_settings, btn_server_settings,
    // btn_sign_out, iv_disconnect, tv_disconnect. So if both btn_sign_out and tv_disconnect are
    // missing, the message names btn_sign_out.
    missingId: {
      id = R.id.btn_disconnect;
      LinearLayout btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.btn_reset_settings;
      LinearLayout btnResetSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnResetSettings == null) {
        break missingId;
      }

      id = R.id.btn_server_settings;
      LinearLayout btnServerSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnServerSettings == null) {
        break missingId;
      }

      id = R.id.btn_sign_out;
      LinearLayout btnSignOut = ViewBindings.findChildViewById(rootView, id);
      if (btnSignOut == null) {
        break missingId;
      }

      id = R.id.iv_disconnect;
      ImageView ivDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (ivDisconnect == null) {
        break missingId;
      }

      id = R.id.tv_disconnect;
      TextView tvDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (tvDisconnect == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast requires a RelativeLayout root.
      return new DialogSettingsBinding((RelativeLayout) rootView, btnDisconnect, btnResetSettings,
          btnServerSettings, btnSignOut, ivDisconnect, tvDisconnect);
    }
    // getResourceName gives the full resource name of the failing id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
