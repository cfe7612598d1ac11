/*
 * Binds one row layout rooted at a ConstraintLayout and exposes its name TextView, ImageView and
 * two Buttons as public non-null fields. The one-argument inflate forwards to the three-argument
 * form with no parent, which inflates, optionally attaches and then calls bind. bind finds each
 * child under the root in a fixed order and either builds the binding from all four or throws on
 * the first one that is absent. Because the fields are final and set only from bind, a binding
 * cannot change which views it points at.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class ItemAuxListBinding implements ViewBinding {
  /**
   * Returned by getRoot; holding it lets a caller attach the row or hand it to a list without
   * looking it up again.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView auxName;

  @NonNull
  public final ImageView iconAux;

  @NonNull
  public final Button toggleOff;

  @NonNull
  public final Button toggleOn;

  private ItemAuxListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView auxName,
      @NonNull ImageView iconAux, @NonNull Button toggleOff, @NonNull Button toggleOn) {
    this.rootView = rootView;
    this.auxName = auxName;
    this.iconAux = iconAux;
    this.toggleOff = toggleOff;
    this.toggleOn = toggleOn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAuxListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAuxListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; the view is added to it separately, and
    // only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_aux_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAuxListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in declaration order; id is overwritten before each search, so after an early
    // exit it names exactly the view that was not found, for example toggle_on when the other
    // three exist.
    missingId: {
      id = R.id.aux_name;
      TextView auxName = ViewBindings.findChildViewById(rootView, id);
      if (auxName == null) {
        break missingId;
      }

      id = R.id.icon_aux;
      ImageView iconAux = ViewBindings.findChildViewById(rootView, id);
      if (iconAux == null) {
        break missingId;
      }

      id = R.id.toggle_off;
      Button toggleOff = ViewBindings.findChildViewById(rootView, id);
      if (toggleOff == null) {
        break missingId;
      }

      id = R.id.toggle_on;
      Button toggleOn = ViewBindings.findChildViewById(rootView, id);
      if (toggleOn == null) {
        break missingId;
      }

      // Fails with ClassCastException if the inflated root is not a ConstraintLayout.
      return new ItemAuxListBinding((ConstraintLayout) rootView, auxName, iconAux, toggleOff,
          toggleOn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
