/*
 * Binds a layout rooted at a ConstraintLayout that holds four LinearLayout rows and a title
 * TextView, exposing each as a public non-null field. inflate and its one-argument shortcut always
 * end in bind, which walks the five ids in a fixed order and either constructs the binding from
 * all of them or throws on the first one it cannot find. Callers that already hold the root view
 * can call bind directly; either path yields the same fully populated object.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class ItemBottomDialogSettingsBinding implements ViewBinding {
  /**
   * Exposed through getRoot so the layout can be added to a dialog or other container.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout autoFocus;

  @NonNull
  public final LinearLayout focus;

  @NonNull
  public final LinearLayout macro;

  /**
   * Of the five children, only this one is a TextView; the others are all LinearLayout rows.
   */
  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout torch;

  private ItemBottomDialogSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout autoFocus, @NonNull LinearLayout focus, @NonNull LinearLayout macro,
      @NonNull TextView title, @NonNull LinearLayout torch) {
    this.rootView = rootView;
    this.autoFocus = autoFocus;
    this.focus = focus;
    this.macro = macro;
    this.title = title;
    this.torch = torch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBottomDialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with a null parent and no attaching, so the root gets no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBottomDialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; when attachToParent is true the view is added below, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_bottom_dialog_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBottomDialogSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run auto_focus, focus, macro, title, torch; id is set before each, so if macro is
    // absent the block exits with id naming macro and title and torch are never searched.
    missingId: {
      id = R.id.auto_focus;
      LinearLayout autoFocus = ViewBindings.findChildViewById(rootView, id);
      if (autoFocus == null) {
        break missingId;
      }

      id = R.id.focus;
      LinearLayout focus = ViewBindings.findChildViewById(rootView, id);
      if (focus == null) {
        break missingId;
      }

      id = R.id.macro;
      LinearLayout macro = ViewBindings.findChildViewById(rootView, id);
      if (macro == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.torch;
      LinearLayout torch = ViewBindings.findChildViewById(rootView, id);
      if (torch == null) {
        break missingId;
      }

      // Reaching here means all five lookups succeeded; the cast still throws ClassCastException
      // if the root is not a ConstraintLayout.
      return new ItemBottomDialogSettingsBinding((ConstraintLayout) rootView, autoFocus, focus,
          macro, title, torch);
    }
    // Converts the failing numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
