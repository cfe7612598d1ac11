/*
 * Wraps the server-cell layout, a LinearLayout root with one TextView, so callers get that view as
 * a field; inflate builds the view tree and bind resolves and checks the child.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class ViewerItemServerCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView serverName;

  private ViewerItemServerCellBinding(@NonNull LinearLayout rootView,
      @NonNull TextView serverName) {
    this.rootView = rootView;
    this.serverName = serverName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerItemServerCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerItemServerCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; parent only supplies layout params, so attachToParent true
    // requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.viewer_item_server_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerItemServerCellBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup break out to the shared error path, which turns the
    // ID into its resource name for the message.
    missingId: {
      id = R.id.server_name;
      TextView serverName = ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      // The cast is unchecked, so a root that is not a LinearLayout throws ClassCastException.
      return new ViewerItemServerCellBinding((LinearLayout) rootView, serverName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
