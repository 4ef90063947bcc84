/*
 * Binds the activity_friends layout, rooted in a LinearLayout, to ten typed fields: two
 * MaterialButtons and a plain Button, three ListViews and four TextViews. Both inflate overloads
 * funnel into bind, which checks each ID in order. It either builds the binding through the
 * private constructor or throws a NullPointerException naming the first absent view.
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

import com.google.android.material.button.MaterialButton;
import com.obrazo.app.R;

public final class ActivityFriendsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as MaterialButton while btnHome is a plain Button; bind assigns each lookup to its
   * declared type, so the widget classes in the layout must match these.
   */
  @NonNull
  public final MaterialButton btnCreateInvite;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final MaterialButton btnUseInvite;

  /**
   * Each ListView is held separately, and nothing here sets an adapter, so their contents come
   * from the caller.
   */
  @NonNull
  public final ListView lvFriends;

  @NonNull
  public final ListView lvReceived;

  @NonNull
  public final ListView lvSent;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvFriendsTitle;

  @NonNull
  public final TextView tvReceivedTitle;

  @NonNull
  public final TextView tvSentTitle;

  /**
   * Private; instances come only from bind, which has already null-checked each argument.
   */
  private ActivityFriendsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCreateInvite, @NonNull Button btnHome,
      @NonNull MaterialButton btnUseInvite, @NonNull ListView lvFriends,
      @NonNull ListView lvReceived, @NonNull ListView lvSent, @NonNull TextView tvEmpty,
      @NonNull TextView tvFriendsTitle, @NonNull TextView tvReceivedTitle,
      @NonNull TextView tvSentTitle) {
    this.rootView = rootView;
    this.btnCreateInvite = btnCreateInvite;
    this.btnHome = btnHome;
    this.btnUseInvite = btnUseInvite;
    this.lvFriends = lvFriends;
    this.lvReceived = lvReceived;
    this.lvSent = lvSent;
    this.tvEmpty = tvEmpty;
    this.tvFriendsTitle = tvFriendsTitle;
    this.tvReceivedTitle = tvReceivedTitle;
    this.tvSentTitle = tvSentTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent, so the root is returned unattached.
   */
  @NonNull
  public static ActivityFriendsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFriendsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the LinearLayout root, not parent; parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_friends, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFriendsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block on a missing view so the ID can be reported.
    int id;
    // id is reassigned before each search, so after a break it identifies the failed view; if
    // lvReceived and lvSent are both missing, lvReceived is reported.
    missingId: {
      id = R.id.btnCreateInvite;
      MaterialButton btnCreateInvite = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateInvite == null) {
        break missingId;
      }

      id = R.id.btnHome;
      Button btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btnUseInvite;
      MaterialButton btnUseInvite = ViewBindings.findChildViewById(rootView, id);
      if (btnUseInvite == null) {
        break missingId;
      }

      id = R.id.lvFriends;
      ListView lvFriends = ViewBindings.findChildViewById(rootView, id);
      if (lvFriends == null) {
        break missingId;
      }

      id = R.id.lvReceived;
      ListView lvReceived = ViewBindings.findChildViewById(rootView, id);
      if (lvReceived == null) {
        break missingId;
      }

      id = R.id.lvSent;
      ListView lvSent = ViewBindings.findChildViewById(rootView, id);
      if (lvSent == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvFriendsTitle;
      TextView tvFriendsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFriendsTitle == null) {
        break missingId;
      }

      id = R.id.tvReceivedTitle;
      TextView tvReceivedTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvReceivedTitle == null) {
        break missingId;
      }

      id = R.id.tvSentTitle;
      TextView tvSentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSentTitle == null) {
        break missingId;
      }

      // Reached only when all ten views exist; the cast fails with ClassCastException if the root
      // is not a LinearLayout.
      return new ActivityFriendsBinding((LinearLayout) rootView, btnCreateInvite, btnHome,
          btnUseInvite, lvFriends, lvReceived, lvSent, tvEmpty, tvFriendsTitle, tvReceivedTitle,
          tvSentTitle);
    }
    // Resolves the failed id to its resource name for the message; no binding object is created on
    // this path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
