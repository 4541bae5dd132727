/*
 * Binds the fragment_teams_category layout: a RecyclerView of teams, a SwipeRefreshLayout and a
 * text view for the no-teams case, under a ConstraintLayout root. Callers inflate through one of
 * the inflate overloads, or hand an existing root to bind. bind finds the three children one after
 * another, and only when all are present does it build the binding, so no field is ever null. The
 * first absent child ends the search with a NullPointerException carrying that view's resource
 * name.
 */
package ru.evmevex.evmevex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evmevex.evmevex.R;

public final class FragmentTeamsCategoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerTeams;

  @NonNull
  public final SwipeRefreshLayout swipeToRefresh;

  @NonNull
  public final TextView textNoTeams;

  private FragmentTeamsCategoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerTeams, @NonNull SwipeRefreshLayout swipeToRefresh,
      @NonNull TextView textNoTeams) {
    this.rootView = rootView;
    this.recyclerTeams = recyclerTeams;
    this.swipeToRefresh = swipeToRefresh;
    this.textNoTeams = textNoTeams;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTeamsCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTeamsCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching inside inflate would make it return parent
    // instead of this layout's root, which bind needs.
    View root = inflater.inflate(R.layout.fragment_teams_category, parent, false);
    if (attachToParent) {
      // Throws when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTeamsCategoryBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in this order, so when several children are missing the error names
      // recycler_teams before swipeToRefresh or text_no_teams.
      id = R.id.recycler_teams;
      RecyclerView recyclerTeams = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTeams == null) {
        break missingId;
      }

      id = R.id.swipeToRefresh;
      SwipeRefreshLayout swipeToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeToRefresh == null) {
        break missingId;
      }

      id = R.id.text_no_teams;
      TextView textNoTeams = ViewBindings.findChildViewById(rootView, id);
      if (textNoTeams == null) {
        break missingId;
      }

      // A non-ConstraintLayout root fails this cast with ClassCastException instead of the
      // missing-view error.
      return new FragmentTeamsCategoryBinding((ConstraintLayout) rootView, recyclerTeams,
          swipeToRefresh, textNoTeams);
    }
    // id still holds the value set just before the failed lookup, e.g. R.id.swipeToRefresh if the
    // recycler exists but the refresh layout does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
