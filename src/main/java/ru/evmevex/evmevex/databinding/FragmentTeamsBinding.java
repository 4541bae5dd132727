/*
 * Holds typed references to the fab_qr button, the tab_teams strip and the view_pager_teams pager
 * inside the fragment_teams layout, whose root is a ConstraintLayout. Both inflate overloads end
 * in bind, which finds the three children in a fixed order and only then calls the private
 * constructor. As a result every public field is non-null once an instance exists, and a missing
 * child aborts with a NullPointerException that names its id.
 */
package ru.evmevex.evmevex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import ru.evmevex.evmevex.R;

public final class FragmentTeamsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fabQr;

  @NonNull
  public final TabLayout tabTeams;

  @NonNull
  public final ViewPager2 viewPagerTeams;

  private FragmentTeamsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabQr, @NonNull TabLayout tabTeams,
      @NonNull ViewPager2 viewPagerTeams) {
    this.rootView = rootView;
    this.fabQr = fabQr;
    this.tabTeams = tabTeams;
    this.viewPagerTeams = viewPagerTeams;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTeamsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is left detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTeamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true inflate would return parent rather than the new
    // root, and bind would then search the wrong view. parent is still passed so the root's layout
    // params are built for it.
    View root = inflater.inflate(R.layout.fragment_teams, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTeamsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.fab_qr;
      FloatingActionButton fabQr = ViewBindings.findChildViewById(rootView, id);
      if (fabQr == null) {
        break missingId;
      }

      id = R.id.tab_teams;
      TabLayout tabTeams = ViewBindings.findChildViewById(rootView, id);
      if (tabTeams == null) {
        break missingId;
      }

      id = R.id.view_pager_teams;
      ViewPager2 viewPagerTeams = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerTeams == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new FragmentTeamsBinding((ConstraintLayout) rootView, fabQr, tabTeams,
          viewPagerTeams);
    }
    // Reached only through a break, so id is the first lookup that failed, and later ids are never
    // checked; the name comes back as package:id/entry, for example ending in id/tab_teams when
    // fab_qr exists but the tab strip does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
