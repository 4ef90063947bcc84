/*
 * Holds the eight views of the login form: the submit button, three text inputs, a progress bar,
 * the layout around the confirm field and two text views. inflate creates activity_login without
 * attaching, adds it to a parent only on request, and passes the root to bind. bind finds each id
 * in a fixed order and throws on the first one not found, so every field of a returned binding is
 * set.
 */
package com.obrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obrazo.app.R;

/**
 * Typed references to the views of activity_login, whose root is a ScrollView.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Exposed through getRoot with its ScrollView type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnSubmit;

  @NonNull
  public final TextInputEditText etConfirmPassword;

  @NonNull
  public final TextInputEditText etLogin;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextInputLayout tilConfirmPassword;

  @NonNull
  public final TextView tvModeTitle;

  @NonNull
  public final TextView tvSwitchMode;

  /**
   * Private; bind is the only caller and passes views it has already checked for null.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnSubmit,
      @NonNull TextInputEditText etConfirmPassword, @NonNull TextInputEditText etLogin,
      @NonNull TextInputEditText etPassword, @NonNull ProgressBar progress,
      @NonNull TextInputLayout tilConfirmPassword, @NonNull TextView tvModeTitle,
      @NonNull TextView tvSwitchMode) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.etConfirmPassword = etConfirmPassword;
    this.etLogin = etLogin;
    this.etPassword = etPassword;
    this.progress = progress;
    this.tilConfirmPassword = tilConfirmPassword;
    this.tvModeTitle = tvModeTitle;
    this.tvSwitchMode = tvSwitchMode;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root; the caller attaches it, for instance with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the root is added at most once; when
    // attachToParent is true the parent must not be null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Set before every lookup so the throw after the block names the view that failed.
    int id;
    missingId: {
      id = R.id.btnSubmit;
      MaterialButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      // Both the confirm input and its TextInputLayout are looked up, and either one absent ends
      // binding.
      id = R.id.etConfirmPassword;
      TextInputEditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = R.id.etLogin;
      TextInputEditText etLogin = ViewBindings.findChildViewById(rootView, id);
      if (etLogin == null) {
        break missingId;
      }

      id = R.id.etPassword;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tilConfirmPassword;
      TextInputLayout tilConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilConfirmPassword == null) {
        break missingId;
      }

      id = R.id.tvModeTitle;
      TextView tvModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvModeTitle == null) {
        break missingId;
      }

      id = R.id.tvSwitchMode;
      TextView tvSwitchMode = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchMode == null) {
        break missingId;
      }

      // Reached only after all eight lookups; the cast fails if the root is not a ScrollView.
      return new ActivityLoginBinding((ScrollView) rootView, btnSubmit, etConfirmPassword, etLogin,
          etPassword, progress, tilConfirmPassword, tvModeTitle, tvSwitchMode);
    }
    // Resources.getResourceName turns the int id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
