/*
 * Binds the fragment_list_servers_settings layout, whose root is a ScrollView, to five typed child
 * view fields. inflate creates the tree and delegates to bind. bind finds each child by id in a
 * fixed order and throws NullPointerException naming the first id not found; the binding is built
 * only when all five exist.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentListServersSettingsBinding implements ViewBinding {
  /**
   * Scrolling root of the layout, returned by getRoot; bind casts the given view to ScrollView, so
   * any other root type fails with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout autoConnect;

  @NonNull
  public final SwitchCompat autoConnectSw;

  @NonNull
  public final TextView editServerTv;

  @NonNull
  public final ImageView icBack;

  @NonNull
  public final RecyclerView serverRecycler;

  private FragmentListServersSettingsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout autoConnect, @NonNull SwitchCompat autoConnectSw,
      @NonNull TextView editServerTv, @NonNull ImageView icBack,
      @NonNull RecyclerView serverRecycler) {
    this.rootView = rootView;
    this.autoConnect = autoConnect;
    this.autoConnectSw = autoConnectSw;
    this.editServerTv = editServerTv;
    this.icBack = icBack;
    this.serverRecycler = serverRecycler;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListServersSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListServersSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout parameters; attaching
    // happens below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_list_servers_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListServersSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // A missing view ends the block at once and leaves id at the failed lookup; later views are
      // not searched.
      id = R.id.auto_connect;
      LinearLayout autoConnect = ViewBindings.findChildViewById(rootView, id);
      if (autoConnect == null) {
        break missingId;
      }

      id = R.id.auto_connect_sw;
      SwitchCompat autoConnectSw = ViewBindings.findChildViewById(rootView, id);
      if (autoConnectSw == null) {
        break missingId;
      }

      id = R.id.edit_server_tv;
      TextView editServerTv = ViewBindings.findChildViewById(rootView, id);
      if (editServerTv == null) {
        break missingId;
      }

      id = R.id.ic_back;
      ImageView icBack = ViewBindings.findChildViewById(rootView, id);
      if (icBack == null) {
        break missingId;
      }

      id = R.id.server_recycler;
      RecyclerView serverRecycler = ViewBindings.findChildViewById(rootView, id);
      if (serverRecycler == null) {
        break missingId;
      }

      return new FragmentListServersSettingsBinding((ScrollView) rootView, autoConnect,
          autoConnectSw, editServerTv, icBack, serverRecycler);
    }
    // Turns the numeric id into its full resource name for the message, so a missing back icon
    // reads "Missing required view with ID: com.zenveria.android:id/ic_back".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
