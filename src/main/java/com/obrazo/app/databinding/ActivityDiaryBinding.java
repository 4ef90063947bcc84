/*
 * Binds the activity_diary layout, whose root must be a LinearLayout. inflate builds the tree from
 * that layout and passes it to bind, which looks up seven required children by ID and either
 * returns a binding holding them or throws, naming the first one absent. The fields are final and
 * set once, so a binding stays tied to the views it was built from.
 */
package com.obrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrazo.app.R;

public final class ActivityDiaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnPrev;

  @NonNull
  public final Button btnToday;

  @NonNull
  public final GridView gvCalendar;

  @NonNull
  public final TextView tvMonthYear;

  @NonNull
  public final TextView tvNoEntries;

  /**
   * Only bind calls this, after every child was found, so no field is ever null.
   */
  private ActivityDiaryBinding(@NonNull LinearLayout rootView, @NonNull Button btnHome,
      @NonNull Button btnNext, @NonNull Button btnPrev, @NonNull Button btnToday,
      @NonNull GridView gvCalendar, @NonNull TextView tvMonthYear, @NonNull TextView tvNoEntries) {
    this.rootView = rootView;
    this.btnHome = btnHome;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.btnToday = btnToday;
    this.gvCalendar = gvCalendar;
    this.tvMonthYear = tvMonthYear;
    this.tvNoEntries = tvNoEntries;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout root rather than parent, which bind
    // needs; parent is still used for layout params.
    View root = inflater.inflate(R.layout.activity_diary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiaryBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block on a missing view so the ID can be reported.
    int id;
    // The order here is btnHome, btnNext, btnPrev, btnToday, gvCalendar, tvMonthYear, tvNoEntries;
    // when several views are absent, only the earliest in this order is named.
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

      id = R.id.gvCalendar;
      GridView gvCalendar = ViewBindings.findChildViewById(rootView, id);
      if (gvCalendar == null) {
        break missingId;
      }

      id = R.id.tvMonthYear;
      TextView tvMonthYear = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthYear == null) {
        break missingId;
      }

      id = R.id.tvNoEntries;
      TextView tvNoEntries = ViewBindings.findChildViewById(rootView, id);
      if (tvNoEntries == null) {
        break missingId;
      }

      // The LinearLayout cast is checked last, so a wrong root type surfaces as ClassCastException
      // only after all seven children were found.
      return new ActivityDiaryBinding((LinearLayout) rootView, btnHome, btnNext, btnPrev, btnToday,
          gvCalendar, tvMonthYear, tvNoEntries);
    }
    // id still holds the ID whose lookup failed, since each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
