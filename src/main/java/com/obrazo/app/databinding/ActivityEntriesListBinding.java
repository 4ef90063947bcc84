/*
 * Binds the activity_entries_list layout, which has a ScrollView root. Both inflate overloads end
 * in bind, which finds ten required children in name order: five buttons, an ImageView, a
 * LinearLayout and three TextViews. It stores them in final public fields, and the first missing
 * child aborts with a NullPointerException that names it. getRoot hands back the same ScrollView
 * for the caller to place on screen.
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

public final class ActivityEntriesListBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAddEntries;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final Button btnNextDay;

  @NonNull
  public final Button btnPrevDay;

  @NonNull
  public final Button btnUploadPhoto;

  @NonNull
  public final ImageView ivPhotoDay;

  /**
   * Held as its LinearLayout type, so callers can add or remove child views through this field
   * directly.
   */
  @NonNull
  public final LinearLayout llEntries;

  @NonNull
  public final TextView tvDateTitle;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvPhotoHint;

  /**
   * Private, so the only way to get an instance is through bind or inflate, which pass only views
   * that were found.
   */
  private ActivityEntriesListBinding(@NonNull ScrollView rootView,
      @NonNull Button btnAddEntries, @NonNull Button btnHome, @NonNull Button btnNextDay,
      @NonNull Button btnPrevDay, @NonNull Button btnUploadPhoto, @NonNull ImageView ivPhotoDay,
      @NonNull LinearLayout llEntries, @NonNull TextView tvDateTitle, @NonNull TextView tvEmpty,
      @NonNull TextView tvPhotoHint) {
    this.rootView = rootView;
    this.btnAddEntries = btnAddEntries;
    this.btnHome = btnHome;
    this.btnNextDay = btnNextDay;
    this.btnPrevDay = btnPrevDay;
    this.btnUploadPhoto = btnUploadPhoto;
    this.ivPhotoDay = ivPhotoDay;
    this.llEntries = llEntries;
    this.tvDateTitle = tvDateTitle;
    this.tvEmpty = tvEmpty;
    this.tvPhotoHint = tvPhotoHint;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the root comes back detached and without layout params from a parent.
   */
  @NonNull
  public static ActivityEntriesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEntriesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because an attached inflate returns parent instead of
    // the ScrollView root that bind expects.
    View root = inflater.inflate(R.layout.activity_entries_list, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent has to be non-null; this step runs before bind checks any
      // child.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEntriesListBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block on a missing view so the ID can be reported.
    int id;
    // Same pattern as the other lookups: id is set before each search, so after a break it names
    // the failed view; with tvEmpty and tvPhotoHint both missing, only tvEmpty is reported.
    missingId: {
      id = R.id.btnAddEntries;
      Button btnAddEntries = ViewBindings.findChildViewById(rootView, id);
      if (btnAddEntries == null) {
        break missingId;
      }

      id = R.id.btnHome;
      Button btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btnNextDay;
      Button btnNextDay = ViewBindings.findChildViewById(rootView, id);
      if (btnNextDay == null) {
        break missingId;
      }

      id = R.id.btnPrevDay;
      Button btnPrevDay = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevDay == null) {
        break missingId;
      }

      id = R.id.btnUploadPhoto;
      Button btnUploadPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadPhoto == null) {
        break missingId;
      }

      id = R.id.ivPhotoDay;
      ImageView ivPhotoDay = ViewBindings.findChildViewById(rootView, id);
      if (ivPhotoDay == null) {
        break missingId;
      }

      id = R.id.llEntries;
      LinearLayout llEntries = ViewBindings.findChildViewById(rootView, id);
      if (llEntries == null) {
        break missingId;
      }

      id = R.id.tvDateTitle;
      TextView tvDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDateTitle == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvPhotoHint;
      TextView tvPhotoHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoHint == null) {
        break missingId;
      }

      // The root cast happens only after all ten children were found, so a non-ScrollView root
      // throws ClassCastException rather than the missing-view error.
      return new ActivityEntriesListBinding((ScrollView) rootView, btnAddEntries, btnHome,
          btnNextDay, btnPrevDay, btnUploadPhoto, ivPhotoDay, llEntries, tvDateTitle, tvEmpty,
          tvPhotoHint);
    }
    // getResourceName maps the numeric id back to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
