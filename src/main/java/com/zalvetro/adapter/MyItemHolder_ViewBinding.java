package com.zalvetro.adapter;

import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zalvetro.catrecoder.lite.R;

public class MyItemHolder_ViewBinding<T extends MyItemHolder> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws if the id is missing or has the wrong type. The string names the field in
   * that error. title and time use design library ids, so the row layout must contain views with
   * those ids.
   */
  public MyItemHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.view = finder.findRequiredView(source, R.id.layout, "field 'view'");
    target.title = finder.findRequiredViewAsType(source, android.support.design.R.id.title, "field 'title'", TextView.class);
    target.sub = finder.findRequiredViewAsType(source, R.id.sub, "field 'sub'", TextView.class);
    target.time = finder.findRequiredViewAsType(source, android.support.design.R.id.time, "field 'time'", TextView.class);
    target.mark = finder.findRequiredViewAsType(source, R.id.mark, "field 'mark'", TextView.class);
    target.type = finder.findRequiredViewAsType(source, R.id.imageView2, "field 'type'", ImageView.class);
    target.storeImageView = finder.findRequiredViewAsType(source, R.id.imageView3, "field 'storeImageView'", ImageView.class);
    target.cloudImageView = finder.findRequiredViewAsType(source, R.id.imageView4, "field 'cloudImageView'", ImageView.class);
    target.badgeMedium = finder.findRequiredViewAsType(source, R.id.quickcontact, "field 'badgeMedium'", QuickContactBadge.class);
    target.imageContact = finder.findRequiredViewAsType(source, R.id.imagecontact, "field 'imageContact'", ImageView.class);
  }

  /**
   * Nulls every bound field. A second call throws because target is already null.
   */
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.view = null;
    target.title = null;
    target.sub = null;
    target.time = null;
    target.mark = null;
    target.type = null;
    target.storeImageView = null;
    target.cloudImageView = null;
    target.badgeMedium = null;
    target.imageContact = null;

    this.target = null;
  }
}
