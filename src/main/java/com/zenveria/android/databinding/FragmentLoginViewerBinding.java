/*
 * Maps the fragment_login_viewer layout onto seventeen final fields, each a required view found
 * under the ConstraintLayout root. The inflate overloads create the tree, optionally add it to a
 * parent, and then call bind, so inflate and bind share one validation path. bind checks ids in
 * the order the fields are declared, stops at the first one absent and reports it by resource name
 * in a NullPointerException; otherwise it casts the root and calls the private constructor.
 * Several ids also appear in the encoder login layout, sometimes with other view classes, so a
 * field's type holds for this layout alone.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentLoginViewerBinding implements ViewBinding {
  /**
   * Top of the layout; bind casts the incoming view to this type and getRoot hands it back
   * unchanged.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a CardView, unlike the encoder login binding, where the same id is a Button.
   */
  @NonNull
  public final CardView buttonTryToConnect;

  @NonNull
  public final CheckBox cbRemember;

  @NonNull
  public final Button connectButton;

  @NonNull
  public final ScrollView containerLogsSv;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etServeport;

  @NonNull
  public final EditText etServername;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final ImageView iconSettings;

  @NonNull
  public final Spinner loginEncryption;

  @NonNull
  public final Spinner loginServers;

  @NonNull
  public final TextView portHint;

  /**
   * Bound as a LinearLayout container; loginEncryption is the Spinner in this layout.
   */
  @NonNull
  public final LinearLayout serverEncryption;

  @NonNull
  public final LinearLayout serverList;

  /**
   * serverName and serverPort are ConstraintLayout children, separate from the EditTexts
   * etServername and etServeport that bind also looks up.
   */
  @NonNull
  public final ConstraintLayout serverName;

  @NonNull
  public final ConstraintLayout serverPort;

  @NonNull
  public final TextView tvLabel;

  /**
   * The argument order mirrors the call in bind; many parameters share a type (four EditTexts and
   * two each of Spinner, LinearLayout, ConstraintLayout and TextView), so swapping two would still
   * compile but bind the wrong views.
   */
  private FragmentLoginViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView buttonTryToConnect, @NonNull CheckBox cbRemember,
      @NonNull Button connectButton, @NonNull ScrollView containerLogsSv,
      @NonNull EditText etPassword, @NonNull EditText etServeport, @NonNull EditText etServername,
      @NonNull EditText etUsername, @NonNull ImageView iconSettings,
      @NonNull Spinner loginEncryption, @NonNull Spinner loginServers, @NonNull TextView portHint,
      @NonNull LinearLayout serverEncryption, @NonNull LinearLayout serverList,
      @NonNull ConstraintLayout serverName, @NonNull ConstraintLayout serverPort,
      @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.buttonTryToConnect = buttonTryToConnect;
    this.cbRemember = cbRemember;
    this.connectButton = connectButton;
    this.containerLogsSv = containerLogsSv;
    this.etPassword = etPassword;
    this.etServeport = etServeport;
    this.etServername = etServername;
    this.etUsername = etUsername;
    this.iconSettings = iconSettings;
    this.loginEncryption = loginEncryption;
    this.loginServers = loginServers;
    this.portHint = portHint;
    this.serverEncryption = serverEncryption;
    this.serverList = serverList;
    this.serverName = serverName;
    this.serverPort = serverPort;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the caller must place getRoot() into a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns this layout's own root, which bind needs for its
    // ConstraintLayout cast; attaching through the inflater would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_login_viewer, parent, false);
    // Requires a non-null parent when true; the root is added after the parent's existing
    // children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginViewerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step stores the id before the lookup, so when the block ends early id names exactly
      // the view not found; if et_password and tv_label are both missing, only et_password is
      // reported.
      id = R.id.button_try_to_connect;
      CardView buttonTryToConnect = ViewBindings.findChildViewById(rootView, id);
      if (buttonTryToConnect == null) {
        break missingId;
      }

      id = R.id.cb_remember;
      CheckBox cbRemember = ViewBindings.findChildViewById(rootView, id);
      if (cbRemember == null) {
        break missingId;
      }

      id = R.id.connect_button;
      Button connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.container_logs_sv;
      ScrollView containerLogsSv = ViewBindings.findChildViewById(rootView, id);
      if (containerLogsSv == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_serveport;
      EditText etServeport = ViewBindings.findChildViewById(rootView, id);
      if (etServeport == null) {
        break missingId;
      }

      id = R.id.et_servername;
      EditText etServername = ViewBindings.findChildViewById(rootView, id);
      if (etServername == null) {
        break missingId;
      }

      id = R.id.et_username;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.icon_settings;
      ImageView iconSettings = ViewBindings.findChildViewById(rootView, id);
      if (iconSettings == null) {
        break missingId;
      }

      id = R.id.login_encryption;
      Spinner loginEncryption = ViewBindings.findChildViewById(rootView, id);
      if (loginEncryption == null) {
        break missingId;
      }

      id = R.id.login_servers;
      Spinner loginServers = ViewBindings.findChildViewById(rootView, id);
      if (loginServers == null) {
        break missingId;
      }

      id = R.id.port_hint;
      TextView portHint = ViewBindings.findChildViewById(rootView, id);
      if (portHint == null) {
        break missingId;
      }

      id = R.id.server_encryption;
      LinearLayout serverEncryption = ViewBindings.findChildViewById(rootView, id);
      if (serverEncryption == null) {
        break missingId;
      }

      id = R.id.server_list;
      LinearLayout serverList = ViewBindings.findChildViewById(rootView, id);
      if (serverList == null) {
        break missingId;
      }

      id = R.id.server_name;
      ConstraintLayout serverName = ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      id = R.id.server_port;
      ConstraintLayout serverPort = ViewBindings.findChildViewById(rootView, id);
      if (serverPort == null) {
        break missingId;
      }

      // Last check; once it passes, every argument of the constructor call below is non-null.
      id = R.id.tv_label;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      return new FragmentLoginViewerBinding((ConstraintLayout) rootView, buttonTryToConnect,
          cbRemember, connectButton, containerLogsSv, etPassword, etServeport, etServername,
          etUsername, iconSettings, loginEncryption, loginServers, portHint, serverEncryption,
          serverList, serverName, serverPort, tvLabel);
    }
    // The message uses the id's resource name rather than its number, so a missing password field
    // reads "Missing required view with ID: com.zenveria.android:id/et_password".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
