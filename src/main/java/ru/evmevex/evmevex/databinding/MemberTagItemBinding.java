/*
 * Binds the member_tag_item layout, exposing three TextViews for an id, a number and a tag under a
 * ConstraintLayout root. inflate builds the view tree and passes it to bind, and bind checks each
 * child in turn before constructing the binding. Therefore all three fields are non-null once an
 * instance is returned, and a layout lacking any of them fails with a NullPointerException naming
 * the first missing one.
 */
package ru.evmevex.evmevex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evmevex.evmevex.R;

public final class MemberTagItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView idTextView;

  @NonNull
  public final TextView numberTextView;

  @NonNull
  public final TextView tagTextView;

  private MemberTagItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView idTextView,
      @NonNull TextView numberTextView, @NonNull TextView tagTextView) {
    this.rootView = rootView;
    this.idTextView = idTextView;
    this.numberTextView = numberTextView;
    this.tagTextView = tagTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberTagItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the returned root is detached and carries default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemberTagItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is this layout's root; with attachToRoot
    // true inflate would return parent and bind would look in the wrong tree.
    View root = inflater.inflate(R.layout.member_tag_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberTagItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // The order idTextView, numberTextView, tagTextView decides which id the error reports when
      // more than one is missing.
      id = R.id.idTextView;
      TextView idTextView = ViewBindings.findChildViewById(rootView, id);
      if (idTextView == null) {
        break missingId;
      }

      id = R.id.numberTextView;
      TextView numberTextView = ViewBindings.findChildViewById(rootView, id);
      if (numberTextView == null) {
        break missingId;
      }

      id = R.id.tagTextView;
      TextView tagTextView = ViewBindings.findChildViewById(rootView, id);
      if (tagTextView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new MemberTagItemBinding((ConstraintLayout) rootView, idTextView, numberTextView,
          tagTextView);
    }
    // Only reached after a break, with id naming the failed lookup, for example numberTextView
    // when idTextView was found but numberTextView was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
