/*
 * Binds the views of FileDisplayActivity's layout to its fields and routes their clicks. inject
 * looks up each required view by id and casts it into the matching target field; for the back,
 * favorite, open-elsewhere and question views it also installs a listener that forwards the
 * clicked view to target.onViewClicked. reset nulls the same five fields so the activity stops
 * holding the views.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class FileDisplayActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FileDisplayActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is not in the layout; the description string names the
    // field and method for that error message.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.reader_favorite, "field 'readerFavorite' and method 'onViewClicked'");
    target.readerFavorite = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.otherOpen, "field 'otherOpen' and method 'onViewClicked'");
    target.otherOpen = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.question_bg, "field 'questionBg' and method 'onViewClicked'");
    target.questionBg = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // questionCnt gets no listener; it is only a display field whose text is set later.
    view = finder.findRequiredView(source, R.id.question_cnt, "field 'questionCnt'");
    target.questionCnt = (TextView) view;
  }

  public static void reset(FileDisplayActivity target) {
    target.imgBack = null;
    target.readerFavorite = null;
    target.otherOpen = null;
    target.questionBg = null;
    target.questionCnt = null;
  }
}
