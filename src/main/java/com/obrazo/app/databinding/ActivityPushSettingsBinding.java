/*
 * Binds activity_push_settings: a save button and three switches inside a ScrollView root. Callers
 * use inflate, which creates the tree unattached and forwards it to bind. bind resolves the four
 * views in the order btnSave, swFriends, swJoyOfDay, swMaster and stops at the first absent one. A
 * binding therefore exists only when all four were found.
 */
package com.obrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.obrazo.app.R;

/**
 * Typed references to the views of activity_push_settings, whose root is a ScrollView.
 */
public final class ActivityPushSettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final SwitchMaterial swFriends;

  @NonNull
  public final SwitchMaterial swJoyOfDay;

  @NonNull
  public final SwitchMaterial swMaster;

  /**
   * swFriends, swJoyOfDay and swMaster share one type and are matched by position, so swapping two
   * of them in a call would still compile.
   */
  private ActivityPushSettingsBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnSave,
      @NonNull SwitchMaterial swFriends, @NonNull SwitchMaterial swJoyOfDay,
      @NonNull SwitchMaterial swMaster) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.swFriends = swFriends;
    this.swJoyOfDay = swJoyOfDay;
    this.swMaster = swMaster;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPushSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPushSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so that the returned view is this layout's root; attaching
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_push_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPushSettingsBinding bind(@NonNull View rootView) {
    int id;
    // A missing view leaves id at its own value, so the message carries that view's resource name,
    // in the package:type/entry form that getResourceName returns.
    missingId: {
      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.swFriends;
      SwitchMaterial swFriends = ViewBindings.findChildViewById(rootView, id);
      if (swFriends == null) {
        break missingId;
      }

      id = R.id.swJoyOfDay;
      SwitchMaterial swJoyOfDay = ViewBindings.findChildViewById(rootView, id);
      if (swJoyOfDay == null) {
        break missingId;
      }

      id = R.id.swMaster;
      SwitchMaterial swMaster = ViewBindings.findChildViewById(rootView, id);
      if (swMaster == null) {
        break missingId;
      }

      // Requires the root to be a ScrollView, or the cast throws.
      return new ActivityPushSettingsBinding((ScrollView) rootView, btnSave, swFriends, swJoyOfDay,
          swMaster);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
