/*
 * Wires ArticleListActivity's annotated fields to views found by id in a source. inject looks up
 * the back image, list and progress bar, stores them in the target's fields, and forwards
 * back-image clicks to onViewClicked. reset nulls the same three fields.
 */
package cn.cyronex.iat3.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

import com.haibuzou.library.PullToRefreshListView;

public class ArticleListActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ArticleListActivity target, Object source) {
        View view;
        // The description string is what the finder reports if no view has this id.
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View view
                    ) {
                        target.onViewClicked(view);
                    }
                });
        // Cast without a check, so the layout's view types must match these fields.
        target.articleListview = (PullToRefreshListView) finder.findRequiredView(source, R.id.article_listview, "field 'articleListview'");
        target.articleProgressBar = (ProgressBar) finder.findRequiredView(source, R.id.article_progressBar, "field 'articleProgressBar'");
    }

    public static void reset(ArticleListActivity target) {
        target.imgBack = null;
        target.articleListview = null;
        target.articleProgressBar = null;
    }
}
