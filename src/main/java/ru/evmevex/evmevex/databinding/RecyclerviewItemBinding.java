/*
 * Binds the recyclerview_item layout: a thumbnail, a CardView point icon, and text views for the
 * point time, cost, description and title, under a ConstraintLayout root. inflate feeds its root
 * to bind, which resolves each child in order and constructs the binding only after all succeed.
 * fullItem is not searched for: it is the root itself, so fullItem and getRoot() return the same
 * object. Any missing child ends bind with a NullPointerException naming that view's id.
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

public final class RecyclerviewItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout fullItem;

  @NonNull
  public final ImageView photoThumb;

  @NonNull
  public final CardView pointIcon;

  @NonNull
  public final TextView pointTimeTextView;

  @NonNull
  public final TextView textCost;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final TextView textView;

  private RecyclerviewItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fullItem, @NonNull ImageView photoThumb,
      @NonNull CardView pointIcon, @NonNull TextView pointTimeTextView,
      @NonNull TextView textCost, @NonNull TextView textDescription, @NonNull TextView textView) {
    this.rootView = rootView;
    this.fullItem = fullItem;
    this.photoThumb = photoThumb;
    this.pointIcon = pointIcon;
    this.pointTimeTextView = pointTimeTextView;
    this.textCost = textCost;
    this.textDescription = textDescription;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null and false leaves the root detached with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's root; with true it would return
    // parent, and bind would cast and search the container instead.
    View root = inflater.inflate(R.layout.recyclerview_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // findChildViewById searches only below rootView, so the root cannot be found by id; it is
      // taken by this cast, which throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout fullItem = (ConstraintLayout) rootView;

      // From here on, the order of these lookups decides which id is reported if several views are
      // missing.
      id = R.id.photo_thumb;
      ImageView photoThumb = ViewBindings.findChildViewById(rootView, id);
      if (photoThumb == null) {
        break missingId;
      }

      id = R.id.pointIcon;
      // The view with the pointIcon id must be a CardView to match this field.
      CardView pointIcon = ViewBindings.findChildViewById(rootView, id);
      if (pointIcon == null) {
        break missingId;
      }

      id = R.id.pointTimeTextView;
      TextView pointTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (pointTimeTextView == null) {
        break missingId;
      }

      id = R.id.textCost;
      TextView textCost = ViewBindings.findChildViewById(rootView, id);
      if (textCost == null) {
        break missingId;
      }

      id = R.id.textDescription;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as fullItem, so both fields refer to one view.
      return new RecyclerviewItemBinding((ConstraintLayout) rootView, fullItem, photoThumb,
          pointIcon, pointTimeTextView, textCost, textDescription, textView);
    }
    // For example, if the thumbnail, icon and time text are found but textCost is not, id stays
    // R.id.textCost and the later textDescription and textView lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
