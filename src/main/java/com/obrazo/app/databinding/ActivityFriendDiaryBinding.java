/*
 * Binds the activity_friend_diary layout, whose root is a ScrollView. inflate builds the tree, and
 * bind collects ten required views into final fields: four buttons, an ImageView, two
 * LinearLayouts and three TextViews. If any is missing, bind throws with the first missing ID
 * instead of returning a partial binding. getRoot returns that ScrollView for the caller to attach
 * or set as content.
 */
package com.obrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrazo.app.R;

public final class ActivityFriendDiaryBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnPrev;

  @NonNull
  public final Button btnToday;

  @NonNull
  public final ImageView ivFriendPhoto;

  /**
   * A second LinearLayout container, separate from llEntries; each is looked up by its own ID, and
   * both must be present.
   */
  @NonNull
  public final LinearLayout llCalendar;

  @NonNull
  public final LinearLayout llEntries;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvMonthYear;

  @NonNull
  public final TextView tvTitle;

  /**
   * No checks here; the non-null promise on each field rests on bind having tested every view
   * first.
   */
  private ActivityFriendDiaryBinding(@NonNull ScrollView rootView, @NonNull Button btnHome,
      @NonNull Button btnNext, @NonNull Button btnPrev, @NonNull Button btnToday,
      @NonNull ImageView ivFriendPhoto, @NonNull LinearLayout llCalendar,
      @NonNull LinearLayout llEntries, @NonNull TextView tvEmpty, @NonNull TextView tvMonthYear,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnHome = btnHome;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.btnToday = btnToday;
    this.ivFriendPhoto = ivFriendPhoto;
    this.llCalendar = llCalendar;
    this.llEntries = llEntries;
    this.tvEmpty = tvEmpty;
    this.tvMonthYear = tvMonthYear;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the ScrollView given to bind, not any parent it may have been added to.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFriendDiaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFriendDiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the result is the layout's own root; attaching is left to the next
    // step.
    View root = inflater.inflate(R.layout.activity_friend_diary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFriendDiaryBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block on a missing view so the ID can be reported.
    int id;
    // Lookups run from btnHome through tvTitle in name order; if ivFriendPhoto and tvTitle were
    // both absent, the message would name ivFriendPhoto.
    missingId: {
      id = R.id.btnHome;
      Button btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      Button btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.btnToday;
      Button btnToday = ViewBindings.findChildViewById(rootView, id);
      if (btnToday == null) {
        break missingId;
      }

      id = R.id.ivFriendPhoto;
      ImageView ivFriendPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivFriendPhoto == null) {
        break missingId;
      }

      id = R.id.llCalendar;
      LinearLayout llCalendar = ViewBindings.findChildViewById(rootView, id);
      if (llCalendar == null) {
        break missingId;
      }

      id = R.id.llEntries;
      LinearLayout llEntries = ViewBindings.findChildViewById(rootView, id);
      if (llEntries == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvMonthYear;
      TextView tvMonthYear = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthYear == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The ScrollView cast comes after the ten checks, so a wrong root type shows up as
      // ClassCastException, not as a missing view.
      return new ActivityFriendDiaryBinding((ScrollView) rootView, btnHome, btnNext, btnPrev,
          btnToday, ivFriendPhoto, llCalendar, llEntries, tvEmpty, tvMonthYear, tvTitle);
    }
    // Built only on the failure path, after a break has left the labelled block with id set to the
    // failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
