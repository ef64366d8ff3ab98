/*
 * ButterKnife binder that creates a LayoutManager_ViewBinding to fill a LayoutManager's views from
 * a source.
 */
package com.zalvetro.manager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LayoutManager_ViewBinder implements ViewBinder<LayoutManager> {
  @Override public Unbinder bind(Finder finder, LayoutManager target, Object source) {
    return new LayoutManager_ViewBinding<>(target, finder, source);
  }
}
