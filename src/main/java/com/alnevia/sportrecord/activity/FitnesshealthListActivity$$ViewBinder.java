/*
 * Generated binder that looks up the list and the menu icon of FitnesshealthListActivity by id and
 * makes a click on the icon call addFitnesshealth. Both views are fetched with findRequiredView,
 * so a layout missing either id fails at bind time.
 */
package com.alnevia.sportrecord.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.view.XListView;

public class FitnesshealthListActivity$$ViewBinder<T extends FitnesshealthListActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fh_list, "field 'mfhlist'");
    target.mfhlist = finder.<XListView>castView(view, R.id.fh_list, "field 'mfhlist'");
    view = finder.findRequiredView(source, R.id.include_iv_menu, "field 'mMenu' and method 'addFitnesshealth'");
    target.mMenu = finder.<ImageView>castView(view, R.id.include_iv_menu, "field 'mMenu'");
    // The debouncing listener ignores rapid repeat clicks on the icon.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addFitnesshealth();
      }
    });
  }

  /**
   * Clears the two bound fields; the click listener set on the icon is left in place.
   */
  @Override public void unbind(T target) {
    target.mfhlist = null;
    target.mMenu = null;
  }
}
