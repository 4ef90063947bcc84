/*
 * Resolves activity_photo_viewer's zoomable image, progress bar and caption text once, so callers
 * use typed fields instead of repeated lookups. inflate produces the view tree and passes it to
 * bind. bind checks the three ids in field order and constructs the binding only when all three
 * exist; otherwise it throws with the first missing id's resource name. getRoot returns the
 * FrameLayout the binding was built on.
 */
package com.obrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrazo.app.R;
import com.obrazo.app.ZoomImageView;

/**
 * Typed references to the views of activity_photo_viewer, whose root is a FrameLayout.
 */
public final class ActivityPhotoViewerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ZoomImageView ivFullPhoto;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvCaption;

  private ActivityPhotoViewerBinding(@NonNull FrameLayout rootView,
      @NonNull ZoomImageView ivFullPhoto, @NonNull ProgressBar progress,
      @NonNull TextView tvCaption) {
    this.rootView = rootView;
    this.ivFullPhoto = ivFullPhoto;
    this.progress = progress;
    this.tvCaption = tvCaption;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; it is added to only when attachToParent is
    // true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_photo_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoViewerBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the throw with id still set; for
    // example, a layout lacking progress fails at the second check, after ivFullPhoto was found.
    missingId: {
      id = R.id.ivFullPhoto;
      ZoomImageView ivFullPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivFullPhoto == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tvCaption;
      TextView tvCaption = ViewBindings.findChildViewById(rootView, id);
      if (tvCaption == null) {
        break missingId;
      }

      // The cast requires rootView to be a FrameLayout; any other view type throws
      // ClassCastException.
      return new ActivityPhotoViewerBinding((FrameLayout) rootView, ivFullPhoto, progress,
          tvCaption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
