/*
 * Binds `NoticeDetailActivity`'s five views by id into its fields, and nulls the same five fields
 * in `reset`. Unlike the list screen, it adds no click handler here.
 */
package cn.cyronex.iat3.own;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class NoticeDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.own.NoticeDetailActivity target, Object source) {
    target.noticeTitle = (TextView) finder.findRequiredView(source, R.id.notice_title, "field 'noticeTitle'");
    target.createrName = (TextView) finder.findRequiredView(source, R.id.creater_name, "field 'createrName'");
    target.noticeTime = (TextView) finder.findRequiredView(source, R.id.notice_time, "field 'noticeTime'");
    target.noticeData = (TextView) finder.findRequiredView(source, R.id.notice_data, "field 'noticeData'");
    // Bound as a plain field only; the activity attaches its own click listener to it.
    target.imgBack = (ImageView) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
  }

  public static void reset(cn.cyronex.iat3.own.NoticeDetailActivity target) {
    target.noticeTitle = null;
    target.createrName = null;
    target.noticeTime = null;
    target.noticeData = null;
    target.imgBack = null;
  }
}
