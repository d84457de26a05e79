/*
 * Binds SetActivity's views by id. The back button and six rows each forward clicks to
 * onViewClicked, which tells them apart by view id. nickTv and banbenTv are bound without
 * listeners, and reset nulls all nine fields.
 */
package cn.cyronex.iat3.own;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class SetActivity$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, which fails with the given description when the id is
   * absent, then casts the view; the six rows are cast to LinearLayout.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.own.SetActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.set_nickname, "field 'setNickname' and method 'onViewClicked'");
    target.setNickname = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.set_pwd, "field 'setPwd' and method 'onViewClicked'");
    target.setPwd = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.sync, "field 'sync' and method 'onViewClicked'");
    target.sync = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.exit, "field 'exit' and method 'onViewClicked'");
    target.exit = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.about, "field 'about' and method 'onViewClicked'");
    target.about = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.log, "field 'log' and method 'onViewClicked'");
    target.log = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    // nickTv and banbenTv are display-only; SetActivity fills them in onResume.
    view = finder.findRequiredView(source, R.id.nick_tv, "field 'nickTv'");
    target.nickTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.banben_tv, "field 'banbenTv'");
    target.banbenTv = (TextView) view;
  }

  /**
   * Clears each of the nine fields that inject assigned, releasing the views from the target.
   */
  public static void reset(cn.cyronex.iat3.own.SetActivity target) {
    target.imgBack = null;
    target.setNickname = null;
    target.setPwd = null;
    target.sync = null;
    target.exit = null;
    target.about = null;
    target.log = null;
    target.nickTv = null;
    target.banbenTv = null;
  }
}
