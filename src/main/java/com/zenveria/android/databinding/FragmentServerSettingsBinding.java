/*
 * Binds the server settings screen's layout to typed fields. inflate loads
 * R.layout.fragment_server_settings and hands the root to bind, which looks up each required child
 * view by id and passes the views to the private constructor. The binding holds a spinner, six
 * text inputs, seven LinearLayout rows and a nested toolbar binding in final fields that are set
 * once, so a built instance never holds a null view. bind stops at the first absent view and
 * throws NullPointerException naming its resource id, and getRoot returns the root for the
 * fragment to display.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentServerSettingsBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the view it receives to ConstraintLayout, so the
   * layout's top-level element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Spinner encSpinner;

  @NonNull
  public final EditText etHostname;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etServeport;

  @NonNull
  public final EditText etServername;

  @NonNull
  public final EditText etStreamID;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final LinearLayout hostName;

  @NonNull
  public final LinearLayout serverEncryption;

  @NonNull
  public final LinearLayout serverName;

  @NonNull
  public final LinearLayout serverPass;

  @NonNull
  public final LinearLayout serverPort;

  /**
   * Holds a binding for the included toolbar rather than a View, so the toolbar's own children are
   * reached through it.
   */
  @NonNull
  public final AppToolbarBinding serverToolbar;

  @NonNull
  public final LinearLayout serverUsername;

  @NonNull
  public final LinearLayout streamId;

  /**
   * Private so that instances only come from bind, which has already checked every argument for
   * null.
   */
  private FragmentServerSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Spinner encSpinner, @NonNull EditText etHostname, @NonNull EditText etPassword,
      @NonNull EditText etServeport, @NonNull EditText etServername, @NonNull EditText etStreamID,
      @NonNull EditText etUsername, @NonNull LinearLayout hostName,
      @NonNull LinearLayout serverEncryption, @NonNull LinearLayout serverName,
      @NonNull LinearLayout serverPass, @NonNull LinearLayout serverPort,
      @NonNull AppToolbarBinding serverToolbar, @NonNull LinearLayout serverUsername,
      @NonNull LinearLayout streamId) {
    this.rootView = rootView;
    this.encSpinner = encSpinner;
    this.etHostname = etHostname;
    this.etPassword = etPassword;
    this.etServeport = etServeport;
    this.etServername = etServername;
    this.etStreamID = etStreamID;
    this.etUsername = etUsername;
    this.hostName = hostName;
    this.serverEncryption = serverEncryption;
    this.serverName = serverName;
    this.serverPass = serverPass;
    this.serverPort = serverPort;
    this.serverToolbar = serverToolbar;
    this.serverUsername = serverUsername;
    this.streamId = streamId;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no LayoutParams from a container and is not
   * attached; the caller adds it where needed.
   */
  @NonNull
  public static FragmentServerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's LayoutParams, while attachToParent false
    // makes inflate return the layout root itself rather than parent, which is what bind must
    // search; the root is added by hand below only when requested.
    View root = inflater.inflate(R.layout.fragment_server_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails fast on a layout that lacks any expected id instead of returning a binding with null
   * fields.
   */
  @NonNull
  public static FragmentServerSettingsBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be named in the error.
    int id;
    // The lookups stop at the first failure: if et_password is absent, only encSpinner and
    // etHostname are found before the break, the message names et_password, and later views are
    // never searched.
    missingId: {
      id = R.id.enc_spinner;
      Spinner encSpinner = ViewBindings.findChildViewById(rootView, id);
      if (encSpinner == null) {
        break missingId;
      }

      id = R.id.et_hostname;
      EditText etHostname = ViewBindings.findChildViewById(rootView, id);
      if (etHostname == null) {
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

      id = R.id.et_streamID;
      EditText etStreamID = ViewBindings.findChildViewById(rootView, id);
      if (etStreamID == null) {
        break missingId;
      }

      id = R.id.et_username;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.host_name;
      LinearLayout hostName = ViewBindings.findChildViewById(rootView, id);
      if (hostName == null) {
        break missingId;
      }

      id = R.id.server_encryption;
      LinearLayout serverEncryption = ViewBindings.findChildViewById(rootView, id);
      if (serverEncryption == null) {
        break missingId;
      }

      id = R.id.server_name;
      LinearLayout serverName = ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      id = R.id.server_pass;
      LinearLayout serverPass = ViewBindings.findChildViewById(rootView, id);
      if (serverPass == null) {
        break missingId;
      }

      id = R.id.server_port;
      LinearLayout serverPort = ViewBindings.findChildViewById(rootView, id);
      if (serverPort == null) {
        break missingId;
      }

      id = R.id.server_toolbar;
      // Looked up as a plain View because only the nested binding is stored;
      // AppToolbarBinding.bind then resolves the toolbar's own children.
      View serverToolbar = ViewBindings.findChildViewById(rootView, id);
      if (serverToolbar == null) {
        break missingId;
      }
      AppToolbarBinding binding_serverToolbar = AppToolbarBinding.bind(serverToolbar);

      id = R.id.server_username;
      LinearLayout serverUsername = ViewBindings.findChildViewById(rootView, id);
      if (serverUsername == null) {
        break missingId;
      }

      id = R.id.stream_id;
      LinearLayout streamId = ViewBindings.findChildViewById(rootView, id);
      if (streamId == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new FragmentServerSettingsBinding((ConstraintLayout) rootView, encSpinner, etHostname,
          etPassword, etServeport, etServername, etStreamID, etUsername, hostName,
          serverEncryption, serverName, serverPass, serverPort, binding_serverToolbar,
          serverUsername, streamId);
    }
    // getResourceName returns the full package:type/entry form, so the message identifies the
    // exact view id that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
