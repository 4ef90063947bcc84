/*
 * Binds the joy-of-day screen's seven views, two buttons, one image and four text views, to final
 * fields. inflate creates the layout detached, optionally adds it to a parent, then calls bind,
 * which looks up each id in turn and throws at the first one absent, so a returned binding holds
 * all seven.
 */
package com.obrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrazo.app.R;

/**
 * Typed references to the views of activity_joy_of_day, whose root is a ScrollView.
 */
public final class ActivityJoyOfDayBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final Button btnSettings;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final TextView tvCaption;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, once every lookup has returned a view.
   */
  private ActivityJoyOfDayBinding(@NonNull ScrollView rootView, @NonNull Button btnHome,
      @NonNull Button btnSettings, @NonNull ImageView ivPhoto, @NonNull TextView tvCaption,
      @NonNull TextView tvEmpty, @NonNull TextView tvMessage, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnHome = btnHome;
    this.btnSettings = btnSettings;
    this.ivPhoto = ivPhoto;
    this.tvCaption = tvCaption;
    this.tvEmpty = tvEmpty;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityJoyOfDayBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityJoyOfDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attaching happens in the next
    // step.
    View root = inflater.inflate(R.layout.activity_joy_of_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJoyOfDayBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the throw below reports the right id.
    int id;
    missingId: {
      // The checks run in field order, so when several ids are missing the first in this list is
      // reported.
      id = R.id.btnHome;
      Button btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      Button btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.ivPhoto;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.tvCaption;
      TextView tvCaption = ViewBindings.findChildViewById(rootView, id);
      if (tvCaption == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only if none of the seven lookups broke out of the block.
      return new ActivityJoyOfDayBinding((ScrollView) rootView, btnHome, btnSettings, ivPhoto,
          tvCaption, tvEmpty, tvMessage, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends binding with a NullPointerException naming the resource; bind never
    // returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
