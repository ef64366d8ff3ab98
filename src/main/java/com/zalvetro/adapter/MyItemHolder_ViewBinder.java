package com.zalvetro.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MyItemHolder_ViewBinder implements ViewBinder<MyItemHolder> {
  /**
   * Creates the binding that fills MyItemHolder's fields.
   */
  @Override public Unbinder bind(Finder finder, MyItemHolder target, Object source) {
    return new MyItemHolder_ViewBinding<>(target, finder, source);
  }
}
