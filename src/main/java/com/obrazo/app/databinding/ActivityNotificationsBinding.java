/*
 * Binds the notifications screen's three buttons, list and empty label under a LinearLayout root.
 * inflate creates activity_notifications without attaching, adds it to a parent when asked, then
 * bind looks up the five ids in turn and throws a NullPointerException naming the first missing
 * one.
 */
package com.obrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrazo.app.R;

/**
 * Typed references to the views of activity_notifications, whose root is a LinearLayout.
 */
public final class ActivityNotificationsBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, which getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final Button btnPushSettings;

  @NonNull
  public final ListView lvNotifications;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Called only from bind, with all five views found.
   */
  private ActivityNotificationsBinding(@NonNull LinearLayout rootView, @NonNull Button btnClear,
      @NonNull Button btnHome, @NonNull Button btnPushSettings, @NonNull ListView lvNotifications,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnHome = btnHome;
    this.btnPushSettings = btnPushSettings;
    this.lvNotifications = lvNotifications;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater; a true attachToParent with no parent makes addView throw.
    View root = inflater.inflate(R.layout.activity_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotificationsBinding bind(@NonNull View rootView) {
    // Tracks the current id so a failed lookup can be named after the break.
    int id;
    missingId: {
      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnHome;
      Button btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btnPushSettings;
      Button btnPushSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnPushSettings == null) {
        break missingId;
      }

      id = R.id.lvNotifications;
      // Null here means no view under rootView has this id, which breaks out to the throw.
      ListView lvNotifications = ViewBindings.findChildViewById(rootView, id);
      if (lvNotifications == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root given to bind is not a LinearLayout.
      return new ActivityNotificationsBinding((LinearLayout) rootView, btnClear, btnHome,
          btnPushSettings, lvNotifications, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name, not the numeric id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
