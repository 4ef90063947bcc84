/*
 * Wraps the activity_add_entries layout: the static factories either inflate it or take a view
 * tree that already exists, look up each required child by ID, and hand the widgets to a private
 * constructor that stores them in final fields. Both inflate overloads end in bind, so they share
 * its checks. A binding exists only when every listed view was found and the root is a ScrollView.
 * Callers reach the widgets through the public fields and place getRoot on screen themselves.
 */
package com.obrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obrazo.app.R;

public final class ActivityAddEntriesBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object that was passed to bind,
   * cast to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnAddPhotoDay;

  @NonNull
  public final MaterialButton btnEvent;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final MaterialButton btnJoy;

  @NonNull
  public final MaterialButton btnParse;

  @NonNull
  public final MaterialButton btnPride;

  @NonNull
  public final MaterialButton btnPrivate;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final MaterialButton btnThought;

  @NonNull
  public final MaterialCheckBox cbAllPrivate;

  @NonNull
  public final TextInputEditText etDate;

  @NonNull
  public final TextInputEditText etText;

  @NonNull
  public final ImageView ivPhotoPreview;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextInputLayout tilDate;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvPreview;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; the constructor itself does no checks and just copies references.
   */
  private ActivityAddEntriesBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnAddPhotoDay, @NonNull MaterialButton btnEvent,
      @NonNull Button btnHome, @NonNull MaterialButton btnJoy, @NonNull MaterialButton btnParse,
      @NonNull MaterialButton btnPride, @NonNull MaterialButton btnPrivate,
      @NonNull MaterialButton btnSave, @NonNull MaterialButton btnThought,
      @NonNull MaterialCheckBox cbAllPrivate, @NonNull TextInputEditText etDate,
      @NonNull TextInputEditText etText, @NonNull ImageView ivPhotoPreview,
      @NonNull ProgressBar progress, @NonNull TextInputLayout tilDate, @NonNull TextView tvHint,
      @NonNull TextView tvPreview) {
    this.rootView = rootView;
    this.btnAddPhotoDay = btnAddPhotoDay;
    this.btnEvent = btnEvent;
    this.btnHome = btnHome;
    this.btnJoy = btnJoy;
    this.btnParse = btnParse;
    this.btnPride = btnPride;
    this.btnPrivate = btnPrivate;
    this.btnSave = btnSave;
    this.btnThought = btnThought;
    this.cbAllPrivate = cbAllPrivate;
    this.etDate = etDate;
    this.etText = etText;
    this.ivPhotoPreview = ivPhotoPreview;
    this.progress = progress;
    this.tilDate = tilDate;
    this.tvHint = tvHint;
    this.tvPreview = tvPreview;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, so callers can use scrolling methods
   * without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as calling inflate with a null parent and attachToParent false, so the returned root has
   * no parent and no layout params taken from one.
   */
  @NonNull
  public static ActivityAddEntriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddEntriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because LayoutInflater would otherwise return the parent
    // rather than the layout root, and bind needs the root; passing parent still lets the inflater
    // build layout params from it.
    View root = inflater.inflate(R.layout.activity_add_entries, parent, false);
    // Attaching is done by hand after inflation, so with attachToParent true the parent argument
    // has to be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws only after root has already been added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAddEntriesBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block on a missing view so the ID can be reported.
    int id;
    // Lookups run in a fixed order and id always holds the one being tried, so the first missing
    // view is the one reported; for example, if both btnEvent and btnHome are absent, the break
    // happens at btnEvent and the message names only btnEvent.
    missingId: {
      id = R.id.btnAddPhotoDay;
      // findChildViewById returns null when no view with this ID is found under rootView, which is
      // what every null check below relies on.
      MaterialButton btnAddPhotoDay = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPhotoDay == null) {
        break missingId;
      }

      id = R.id.btnEvent;
      MaterialButton btnEvent = ViewBindings.findChildViewById(rootView, id);
      if (btnEvent == null) {
        break missingId;
      }

      id = R.id.btnHome;
      Button btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btnJoy;
      MaterialButton btnJoy = ViewBindings.findChildViewById(rootView, id);
      if (btnJoy == null) {
        break missingId;
      }

      id = R.id.btnParse;
      MaterialButton btnParse = ViewBindings.findChildViewById(rootView, id);
      if (btnParse == null) {
        break missingId;
      }

      id = R.id.btnPride;
      MaterialButton btnPride = ViewBindings.findChildViewById(rootView, id);
      if (btnPride == null) {
        break missingId;
      }

      id = R.id.btnPrivate;
      MaterialButton btnPrivate = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivate == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnThought;
      MaterialButton btnThought = ViewBindings.findChildViewById(rootView, id);
      if (btnThought == null) {
        break missingId;
      }

      id = R.id.cbAllPrivate;
      MaterialCheckBox cbAllPrivate = ViewBindings.findChildViewById(rootView, id);
      if (cbAllPrivate == null) {
        break missingId;
      }

      id = R.id.etDate;
      TextInputEditText etDate = ViewBindings.findChildViewById(rootView, id);
      if (etDate == null) {
        break missingId;
      }

      id = R.id.etText;
      TextInputEditText etText = ViewBindings.findChildViewById(rootView, id);
      if (etText == null) {
        break missingId;
      }

      id = R.id.ivPhotoPreview;
      ImageView ivPhotoPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPhotoPreview == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tilDate;
      TextInputLayout tilDate = ViewBindings.findChildViewById(rootView, id);
      if (tilDate == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvPreview;
      TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPreview == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; the cast throws ClassCastException if
      // the layout root is not a ScrollView, even though every child was found.
      return new ActivityAddEntriesBinding((ScrollView) rootView, btnAddPhotoDay, btnEvent, btnHome,
          btnJoy, btnParse, btnPride, btnPrivate, btnSave, btnThought, cbAllPrivate, etDate, etText,
          ivPhotoPreview, progress, tilDate, tvHint, tvPreview);
    }
    // Turns the numeric ID left in id into its full resource name in package:type/entry form, so
    // the message points at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Absence of any required view ends bind with this exception, so a binding is never partly
    // filled.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
