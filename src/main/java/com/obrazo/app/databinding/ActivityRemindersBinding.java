/*
 * Binds activity_reminders: a ScrollView holding two buttons, a time field, a progress bar, five
 * interval radio buttons with their RadioGroup, and an enable switch. inflate builds the tree
 * without attaching and passes it to bind, the only caller of the constructor. bind looks up the
 * eleven child views by id in the same order as the fields and returns a binding only when every
 * one is found. The first absent id stops the search and is reported by resource name in a
 * NullPointerException.
 */
package com.obrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.obrazo.app.R;

/**
 * Typed references to the views of activity_reminders, whose root is a ScrollView.
 */
public final class ActivityRemindersBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final TextInputEditText etTime;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialRadioButton rb12h;

  @NonNull
  public final MaterialRadioButton rb3h;

  @NonNull
  public final MaterialRadioButton rb6h;

  @NonNull
  public final MaterialRadioButton rbDaily;

  @NonNull
  public final MaterialRadioButton rbHourly;

  @NonNull
  public final RadioGroup rgInterval;

  @NonNull
  public final SwitchMaterial swEnabled;

  /**
   * The five MaterialRadioButton parameters share one type and are matched by position; passing
   * them in another order compiles but attaches each field to the wrong button.
   */
  private ActivityRemindersBinding(@NonNull ScrollView rootView, @NonNull Button btnHome,
      @NonNull MaterialButton btnSave, @NonNull TextInputEditText etTime,
      @NonNull ProgressBar progress, @NonNull MaterialRadioButton rb12h,
      @NonNull MaterialRadioButton rb3h, @NonNull MaterialRadioButton rb6h,
      @NonNull MaterialRadioButton rbDaily, @NonNull MaterialRadioButton rbHourly,
      @NonNull RadioGroup rgInterval, @NonNull SwitchMaterial swEnabled) {
    this.rootView = rootView;
    this.btnHome = btnHome;
    this.btnSave = btnSave;
    this.etTime = etTime;
    this.progress = progress;
    this.rb12h = rb12h;
    this.rb3h = rb3h;
    this.rb6h = rb6h;
    this.rbDaily = rbDaily;
    this.rbHourly = rbHourly;
    this.rgInterval = rgInterval;
    this.swEnabled = swEnabled;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemindersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemindersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so that inflate returns the layout root rather than parent;
    // parent is then added to by hand and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_reminders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemindersBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in field order, so when several views are absent the error names the earliest;
    // for example, if etTime and rbDaily are both gone, the block breaks on the third lookup and
    // the message names etTime.
    missingId: {
      id = R.id.btnHome;
      Button btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etTime;
      // The found view is cast to the declared type on assignment, so an etTime of another class
      // throws ClassCastException instead of being reported as a missing id.
      TextInputEditText etTime = ViewBindings.findChildViewById(rootView, id);
      if (etTime == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rb12h;
      MaterialRadioButton rb12h = ViewBindings.findChildViewById(rootView, id);
      if (rb12h == null) {
        break missingId;
      }

      id = R.id.rb3h;
      MaterialRadioButton rb3h = ViewBindings.findChildViewById(rootView, id);
      if (rb3h == null) {
        break missingId;
      }

      id = R.id.rb6h;
      MaterialRadioButton rb6h = ViewBindings.findChildViewById(rootView, id);
      if (rb6h == null) {
        break missingId;
      }

      id = R.id.rbDaily;
      MaterialRadioButton rbDaily = ViewBindings.findChildViewById(rootView, id);
      if (rbDaily == null) {
        break missingId;
      }

      id = R.id.rbHourly;
      MaterialRadioButton rbHourly = ViewBindings.findChildViewById(rootView, id);
      if (rbHourly == null) {
        break missingId;
      }

      id = R.id.rgInterval;
      RadioGroup rgInterval = ViewBindings.findChildViewById(rootView, id);
      if (rgInterval == null) {
        break missingId;
      }

      id = R.id.swEnabled;
      SwitchMaterial swEnabled = ViewBindings.findChildViewById(rootView, id);
      if (swEnabled == null) {
        break missingId;
      }

      // The root must itself be a ScrollView for this cast to succeed.
      return new ActivityRemindersBinding((ScrollView) rootView, btnHome, btnSave, etTime, progress,
          rb12h, rb3h, rb6h, rbDaily, rbHourly, rgInterval, swEnabled);
    }
    // Only reached through a break, so id holds the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
