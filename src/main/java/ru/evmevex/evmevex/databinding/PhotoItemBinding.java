/*
 * Binds the photo_item layout: a logo, photoKP, a thumbnail, a CardView point icon, a sync label
 * image and a text view, all under a ConstraintLayout root. inflate creates the view tree and
 * always hands it to bind, which resolves the six children in a fixed sequence. The constructor
 * runs only after every lookup succeeds, so all public fields are non-null. When a child is
 * absent, bind stops at it and throws a NullPointerException naming that id.
 */
package ru.evmevex.evmevex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evmevex.evmevex.R;

public final class PhotoItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView photoKP;

  @NonNull
  public final ImageView photoThumb;

  @NonNull
  public final CardView pointIcon;

  @NonNull
  public final ImageView syncLabel;

  @NonNull
  public final TextView textView;

  private PhotoItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView logo,
      @NonNull ImageView photoKP, @NonNull ImageView photoThumb, @NonNull CardView pointIcon,
      @NonNull ImageView syncLabel, @NonNull TextView textView) {
    this.rootView = rootView;
    this.logo = logo;
    this.photoKP = photoKP;
    this.photoThumb = photoThumb;
    this.pointIcon = pointIcon;
    this.syncLabel = syncLabel;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attach false, leaving the caller to place the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here because inflate with attachToRoot true returns parent, not the inflated
    // root that bind needs; parent still shapes the root's layout params.
    View root = inflater.inflate(R.layout.photo_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // Six lookups follow in order; only the first failure is reported, so a layout missing
      // several views names only the earliest of logo, photoKP, photo_thumb, pointIcon, syncLabel,
      // textView.
      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.photoKP;
      ImageView photoKP = ViewBindings.findChildViewById(rootView, id);
      if (photoKP == null) {
        break missingId;
      }

      id = R.id.photo_thumb;
      ImageView photoThumb = ViewBindings.findChildViewById(rootView, id);
      if (photoThumb == null) {
        break missingId;
      }

      id = R.id.pointIcon;
      // pointIcon is typed as CardView, so the view with this id must be a CardView for the
      // binding to hold it.
      CardView pointIcon = ViewBindings.findChildViewById(rootView, id);
      if (pointIcon == null) {
        break missingId;
      }

      id = R.id.syncLabel;
      ImageView syncLabel = ViewBindings.findChildViewById(rootView, id);
      if (syncLabel == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Reached only when all six children were found; the root must be a ConstraintLayout, or the
      // cast throws ClassCastException.
      return new PhotoItemBinding((ConstraintLayout) rootView, logo, photoKP, photoThumb, pointIcon,
          syncLabel, textView);
    }
    // For example, with logo and photoKP present but photo_thumb missing, the break leaves id at
    // R.id.photo_thumb, which is the name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
