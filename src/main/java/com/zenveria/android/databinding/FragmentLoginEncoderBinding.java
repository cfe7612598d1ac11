/*
 * Gives direct typed access to the twelve required views of the fragment_login_encoder layout
 * under its ConstraintLayout root. Callers get an instance from an inflate overload, which builds
 * the tree and passes it on, or from bind when the view already exists. bind resolves each id in
 * turn, and the first miss ends in a NullPointerException carrying that view's resource name, so a
 * returned binding never holds a null field. The instance only stores references and adds no
 * behaviour to the views.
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
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentLoginEncoderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Button in this layout, whereas the viewer login binding maps the same id name to a CardView;
   * each binding class fixes the type for its own layout only.
   */
  @NonNull
  public final Button buttonTryToConnect;

  @NonNull
  public final CheckBox cbRemember;

  @NonNull
  public final LinearLayout encList;

  @NonNull
  public final EditText etEncoderID;

  @NonNull
  public final EditText etServeport;

  @NonNull
  public final EditText etServername;

  @NonNull
  public final ImageView iconServer;

  @NonNull
  public final Spinner loginServers;

  @NonNull
  public final LinearLayout serverDetails;

  /**
   * Typed as a Spinner here; the viewer login binding's field of the same name is a LinearLayout.
   */
  @NonNull
  public final Spinner serverEncryption;

  @NonNull
  public final LinearLayout serverList;

  @NonNull
  public final CardView signButton;

  /**
   * Called only from bind, with every view already checked for null; the fields are final, so the
   * references cannot be swapped after construction.
   */
  private FragmentLoginEncoderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonTryToConnect, @NonNull CheckBox cbRemember,
      @NonNull LinearLayout encList, @NonNull EditText etEncoderID, @NonNull EditText etServeport,
      @NonNull EditText etServername, @NonNull ImageView iconServer,
      @NonNull Spinner loginServers, @NonNull LinearLayout serverDetails,
      @NonNull Spinner serverEncryption, @NonNull LinearLayout serverList,
      @NonNull CardView signButton) {
    this.rootView = rootView;
    this.buttonTryToConnect = buttonTryToConnect;
    this.cbRemember = cbRemember;
    this.encList = encList;
    this.etEncoderID = etEncoderID;
    this.etServeport = etServeport;
    this.etServername = etServername;
    this.iconServer = iconServer;
    this.loginServers = loginServers;
    this.serverDetails = serverDetails;
    this.serverEncryption = serverEncryption;
    this.serverList = serverList;
    this.signButton = signButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginEncoderBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root is left unattached and gets no layout
    // parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginEncoderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because with attach true it would return the parent
    // instead of this layout's root; the explicit addView below keeps bind receiving the layout
    // root it must cast.
    View root = inflater.inflate(R.layout.fragment_login_encoder, parent, false);
    // With attachToParent true and a null parent, this fails with NullPointerException before bind
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginEncoderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The generic lookup returns whatever type the assignment asks for; if the view with this id
      // has another class, the assignment throws ClassCastException rather than reaching the
      // missing-view path.
      id = R.id.button_try_to_connect;
      Button buttonTryToConnect = ViewBindings.findChildViewById(rootView, id);
      if (buttonTryToConnect == null) {
        break missingId;
      }

      id = R.id.cb_remember;
      CheckBox cbRemember = ViewBindings.findChildViewById(rootView, id);
      if (cbRemember == null) {
        break missingId;
      }

      id = R.id.enc_list;
      LinearLayout encList = ViewBindings.findChildViewById(rootView, id);
      if (encList == null) {
        break missingId;
      }

      id = R.id.et_encoderID;
      EditText etEncoderID = ViewBindings.findChildViewById(rootView, id);
      if (etEncoderID == null) {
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

      id = R.id.icon_server;
      ImageView iconServer = ViewBindings.findChildViewById(rootView, id);
      if (iconServer == null) {
        break missingId;
      }

      id = R.id.login_servers;
      Spinner loginServers = ViewBindings.findChildViewById(rootView, id);
      if (loginServers == null) {
        break missingId;
      }

      id = R.id.server_details;
      LinearLayout serverDetails = ViewBindings.findChildViewById(rootView, id);
      if (serverDetails == null) {
        break missingId;
      }

      id = R.id.server_encryption;
      Spinner serverEncryption = ViewBindings.findChildViewById(rootView, id);
      if (serverEncryption == null) {
        break missingId;
      }

      id = R.id.server_list;
      LinearLayout serverList = ViewBindings.findChildViewById(rootView, id);
      if (serverList == null) {
        break missingId;
      }

      id = R.id.sign_button;
      CardView signButton = ViewBindings.findChildViewById(rootView, id);
      if (signButton == null) {
        break missingId;
      }

      return new FragmentLoginEncoderBinding((ConstraintLayout) rootView, buttonTryToConnect,
          cbRemember, encList, etEncoderID, etServeport, etServername, iconServer, loginServers,
          serverDetails, serverEncryption, serverList, signButton);
    }
    // Reachable only through a break, so id is always the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
