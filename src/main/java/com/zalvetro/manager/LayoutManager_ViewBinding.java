/*
 * Fills LayoutManager's three bound view fields by resource id through the ButterKnife finder, and
 * sets them back to null on unbind.
 */
package com.zalvetro.manager;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zalvetro.catrecoder.lite.R;

public class LayoutManager_ViewBinding<T extends LayoutManager> implements Unbinder {
  protected T target;

  public LayoutManager_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws when the view is missing or has another type, so the layout
    // must hold all three ids.
    target.noDataTextView = finder.findRequiredViewAsType(source, R.id.textView1, "field 'noDataTextView'", TextView.class);
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.textCount = finder.findRequiredViewAsType(source, R.id.textCount, "field 'textCount'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind(), so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.noDataTextView = null;
    target.recyclerView = null;
    target.textCount = null;

    this.target = null;
  }
}
