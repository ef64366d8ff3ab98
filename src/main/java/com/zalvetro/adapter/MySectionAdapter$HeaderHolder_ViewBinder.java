package com.zalvetro.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MySectionAdapter$HeaderHolder_ViewBinder implements ViewBinder<MySectionAdapter.HeaderHolder> {
  /**
   * Creates the binding that fills HeaderHolder's title and layout fields.
   */
  @Override public Unbinder bind(Finder finder, MySectionAdapter.HeaderHolder target, Object source) {
    return new MySectionAdapter$HeaderHolder_ViewBinding<>(target, finder, source);
  }
}
