package com.zalvetro.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zalvetro.catrecoder.lite.R;

public class MySectionAdapter$HeaderHolder_ViewBinding<T extends MySectionAdapter.HeaderHolder> implements Unbinder {
  protected T target;

  /**
   * Both views are required. A missing id or wrong type throws during binding.
   */
  public MySectionAdapter$HeaderHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.txtViewTitle = finder.findRequiredViewAsType(source, R.id.header_title, "field 'txtViewTitle'", TextView.class);
    target.view = finder.findRequiredView(source, R.id.layout, "field 'view'");
  }

  /**
   * Nulls both fields. Calling it again throws.
   */
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtViewTitle = null;
    target.view = null;

    this.target = null;
  }
}
