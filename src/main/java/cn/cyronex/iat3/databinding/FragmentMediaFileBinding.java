/*
 * Binding type for the fragment_media_file layout, exposing its RecyclerView as the final recycler
 * field. Every inflate overload ends in DataBindingUtil.inflate with that layout id, and every
 * bind overload goes through ViewDataBinding.bind. The overloads without a component argument pass
 * DataBindingUtil's default component.
 */
package cn.cyronex.iat3.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.cyronex.iat3.R;

/**
 * Abstract: a concrete subclass supplies the binding logic and hands the constructor the views
 * mapped from the layout.
 */
public abstract class FragmentMediaFileBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recycler;

  protected FragmentMediaFileBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recycler = recycler;
  }

  @NonNull
  public static FragmentMediaFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps root and attachToRoot, so the caller decides whether the inflated view joins the
    // parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentMediaFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return DataBindingUtil.<FragmentMediaFileBinding>inflate(inflater, cn.cyronex.iat3.R.layout.fragment_media_file, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMediaFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentMediaFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Inflates with no parent and attachToRoot false, so the caller must add the returned root
    // view itself.
    return DataBindingUtil.<FragmentMediaFileBinding>inflate(inflater, cn.cyronex.iat3.R.layout.fragment_media_file, null, false, component);
  }

  public static FragmentMediaFileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentMediaFileBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // The cast assumes the view is the root of an inflated fragment_media_file layout.
    return (FragmentMediaFileBinding)bind(component, view, cn.cyronex.iat3.R.layout.fragment_media_file);
  }
}
