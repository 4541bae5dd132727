/*
 * Binds the team_item layout: a divider, text views for paid people, team number, team place and a
 * title, and a nested LinearLayout for team stats, all under a LinearLayout root. inflate produces
 * the view tree and passes it to bind, which looks up the six children in sequence. The binding is
 * constructed only if all are present, so every public field is non-null, and the first absent
 * child triggers a NullPointerException with its resource name.
 */
package ru.evmevex.evmevex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evmevex.evmevex.R;

public final class TeamItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so the divider id may sit on any view class.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView paidPeople;

  @NonNull
  public final TextView teamNumber;

  @NonNull
  public final TextView teamPlace;

  @NonNull
  public final LinearLayout teamStat;

  @NonNull
  public final TextView textView;

  private TeamItemBinding(@NonNull LinearLayout rootView, @NonNull View divider,
      @NonNull TextView paidPeople, @NonNull TextView teamNumber, @NonNull TextView teamPlace,
      @NonNull LinearLayout teamStat, @NonNull TextView textView) {
    this.rootView = rootView;
    this.divider = divider;
    this.paidPeople = paidPeople;
    this.teamNumber = teamNumber;
    this.teamPlace = teamPlace;
    this.teamStat = teamStat;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeamItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach; the caller adds getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeamItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate with attachToRoot true would return parent, so attaching is left to the separate
    // addView below and bind receives the team_item root.
    View root = inflater.inflate(R.layout.team_item, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeamItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // The lookup order divider, paid_people, team_number, team_place, team_stat, textView fixes
      // which id the error reports first.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.paid_people;
      TextView paidPeople = ViewBindings.findChildViewById(rootView, id);
      if (paidPeople == null) {
        break missingId;
      }

      id = R.id.team_number;
      TextView teamNumber = ViewBindings.findChildViewById(rootView, id);
      if (teamNumber == null) {
        break missingId;
      }

      id = R.id.team_place;
      TextView teamPlace = ViewBindings.findChildViewById(rootView, id);
      if (teamPlace == null) {
        break missingId;
      }

      id = R.id.team_stat;
      // team_stat must be a LinearLayout; it is a child layout, distinct from the root.
      LinearLayout teamStat = ViewBindings.findChildViewById(rootView, id);
      if (teamStat == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; any other root type throws ClassCastException.
      return new TeamItemBinding((LinearLayout) rootView, divider, paidPeople, teamNumber,
          teamPlace, teamStat, textView);
    }
    // For example, if divider and paid_people exist but team_number is missing, id holds
    // R.id.team_number and the message names it; the remaining three ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
