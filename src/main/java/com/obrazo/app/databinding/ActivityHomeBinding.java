/*
 * Looks up each of the ten views the home screen needs, by id, under a given root and keeps them
 * in final fields. Both inflate overloads inflate activity_home without attaching it, add it to
 * the parent only when asked, and hand the root to bind. bind checks the ids in a fixed order and
 * stops at the first one missing, throwing a NullPointerException that names it, so a caller gets
 * either every view or none.
 */
package com.obrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obrazo.app.R;

/**
 * Typed references to the views of activity_home, whose root is a ScrollView.
 */
public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Kept private and handed out by getRoot, typed as ScrollView rather than View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView badgeJoy;

  @NonNull
  public final TextView badgeNotif;

  @NonNull
  public final MaterialButton btnAddEntries;

  @NonNull
  public final MaterialButton btnEntries;

  @NonNull
  public final MaterialButton btnFriends;

  @NonNull
  public final MaterialButton btnJoyOfDay;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnNotifications;

  @NonNull
  public final TextView tvGreeting;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private, so the only instances are the ones bind builds after all ten lookups have succeeded.
   */
  private ActivityHomeBinding(@NonNull ScrollView rootView, @NonNull TextView badgeJoy,
      @NonNull TextView badgeNotif, @NonNull MaterialButton btnAddEntries,
      @NonNull MaterialButton btnEntries, @NonNull MaterialButton btnFriends,
      @NonNull MaterialButton btnJoyOfDay, @NonNull MaterialButton btnLogout,
      @NonNull MaterialButton btnNotifications, @NonNull TextView tvGreeting,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.badgeJoy = badgeJoy;
    this.badgeNotif = badgeNotif;
    this.btnAddEntries = btnAddEntries;
    this.btnEntries = btnEntries;
    this.btnFriends = btnFriends;
    this.btnJoyOfDay = btnJoyOfDay;
    this.btnLogout = btnLogout;
    this.btnNotifications = btnNotifications;
    this.tvGreeting = tvGreeting;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root comes back detached, and the caller must attach it, for example
    // through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with false and added by hand below; attachToParent true needs a non-null
    // parent, or addView throws.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Any break leaves this labelled block and falls through to the throw below; only a full pass
    // reaches the return.
    missingId: {
      id = R.id.badgeJoy;
      // Returns null when no view under rootView has this id.
      TextView badgeJoy = ViewBindings.findChildViewById(rootView, id);
      if (badgeJoy == null) {
        break missingId;
      }

      id = R.id.badgeNotif;
      TextView badgeNotif = ViewBindings.findChildViewById(rootView, id);
      if (badgeNotif == null) {
        break missingId;
      }

      id = R.id.btnAddEntries;
      MaterialButton btnAddEntries = ViewBindings.findChildViewById(rootView, id);
      if (btnAddEntries == null) {
        break missingId;
      }

      id = R.id.btnEntries;
      MaterialButton btnEntries = ViewBindings.findChildViewById(rootView, id);
      if (btnEntries == null) {
        break missingId;
      }

      id = R.id.btnFriends;
      MaterialButton btnFriends = ViewBindings.findChildViewById(rootView, id);
      if (btnFriends == null) {
        break missingId;
      }

      id = R.id.btnJoyOfDay;
      MaterialButton btnJoyOfDay = ViewBindings.findChildViewById(rootView, id);
      if (btnJoyOfDay == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnNotifications;
      MaterialButton btnNotifications = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifications == null) {
        break missingId;
      }

      id = R.id.tvGreeting;
      TextView tvGreeting = ViewBindings.findChildViewById(rootView, id);
      if (tvGreeting == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a ScrollView.
      return new ActivityHomeBinding((ScrollView) rootView, badgeJoy, badgeNotif, btnAddEntries,
          btnEntries, btnFriends, btnJoyOfDay, btnLogout, btnNotifications, tvGreeting, tvVersion);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
