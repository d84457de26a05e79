/*
 * Binds a FavoriteActivity's annotated fields to views in its layout and hooks up its click
 * handling, as a ButterKnife view injector. inject asks the Finder for each view by resource id in
 * the source, casts it into the matching field of the target and, for the back image and the four
 * tab labels, attaches a listener that forwards the click. reset nulls the same seven fields so
 * the activity drops its view references.
 */
package cn.cyronex.iat3.own;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class FavoriteActivity$$ViewInjector {
    /**
     * findRequiredView throws when the id is absent from the source, and the description string
     * names the field and method in that error; each cast must match the field's type or a
     * ClassCastException follows.
     */
    public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.own.FavoriteActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) view;
        // All five listeners call the same onViewClicked, which tells the buttons apart by the
        // clicked view's id.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        target.onViewClicked(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.course, "field 'course' and method 'onViewClicked'");
        target.course = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        target.onViewClicked(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.act, "field 'act' and method 'onViewClicked'");
        target.act = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        target.onViewClicked(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.question, "field 'question' and method 'onViewClicked'");
        target.question = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        target.onViewClicked(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.art, "field 'art' and method 'onViewClicked'");
        target.art = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        target.onViewClicked(v);
                    }
                });
        // The list and its empty view are only bound; the activity sets up their adapters and
        // listeners after injection.
        view = finder.findRequiredView(source, R.id.favorite_list, "field 'favoriteList'");
        target.favoriteList = (ListView) view;
        view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.emptyView = (LinearLayout) view;
    }

    /**
     * Only the field references are cleared; the click listeners attached in inject stay on the
     * views.
     */
    public static void reset(cn.cyronex.iat3.own.FavoriteActivity target) {
        target.imgBack = null;
        target.course = null;
        target.act = null;
        target.question = null;
        target.art = null;
        target.favoriteList = null;
        target.emptyView = null;
    }
}
