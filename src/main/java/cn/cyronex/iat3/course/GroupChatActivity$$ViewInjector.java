/*
 * Binds the views of GroupChatActivity's layout to its fields and routes four of them to its one
 * click handler. inject needs the content view to exist, since it looks each id up in source, and
 * reset clears the same seventeen fields again.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

import com.haibuzou.library.PullToRefreshListView;

public class GroupChatActivity$$ViewInjector {
  /**
   * finder resolves ids against source. For ButterKnife.inject(this) that is the activity's own
   * content view. Every lookup here is findRequiredView, so a layout missing any of these ids
   * makes binding fail with the quoted field description rather than leaving a null field.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.course.GroupChatActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    // The four clickable views share one listener shape that passes the tapped view to
    // onViewClicked. That method tells them apart by view.getId(), so a new clickable id needs
    // both a listener here and a case there.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // Views without a click binding are only looked up, cast to the field's declared type and
    // stored. A type mismatch with the layout throws ClassCastException here.
    target.chatListView = (PullToRefreshListView) finder.findRequiredView(source, R.id.chat_listView, "field 'chatListView'");
    view = finder.findRequiredView(source, R.id.yuyinwenben_qiehuan, "field 'yuyinwenbenQiehuan' and method 'onViewClicked'");
    target.yuyinwenbenQiehuan = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.msgEdittext = (EditText) finder.findRequiredView(source, R.id.msg_edittext, "field 'msgEdittext'");
    view = finder.findRequiredView(source, R.id.msg_send, "field 'msgSend' and method 'onViewClicked'");
    target.msgSend = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.choosepic, "field 'choosepic' and method 'onViewClicked'");
    target.choosepic = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.luyinBtn = (TextView) finder.findRequiredView(source, R.id.luyin_btn, "field 'luyinBtn'");
    target.msgLayout = (LinearLayout) finder.findRequiredView(source, R.id.msg_layout, "field 'msgLayout'");
    target.imageView1 = (ImageView) finder.findRequiredView(source, R.id.imageView1, "field 'imageView1'");
    target.voiceRcdHintRcding = (RelativeLayout) finder.findRequiredView(source, R.id.voice_rcd_hint_rcding, "field 'voiceRcdHintRcding'");
    target.rcChatPopup = (LinearLayout) finder.findRequiredView(source, R.id.rcChat_popup, "field 'rcChatPopup'");
    target.shanghua = (TextView) finder.findRequiredView(source, R.id.shanghua, "field 'shanghua'");
    target.imageView2 = (ImageView) finder.findRequiredView(source, R.id.imageView2, "field 'imageView2'");
    target.shanghua2 = (TextView) finder.findRequiredView(source, R.id.shanghua2, "field 'shanghua2'");
    target.cancelShort = (RelativeLayout) finder.findRequiredView(source, R.id.cancel_short, "field 'cancelShort'");
    target.teamName = (TextView) finder.findRequiredView(source, R.id.team_name, "field 'teamName'");
    target.sendLayout = (LinearLayout) finder.findRequiredView(source, R.id.send_layout, "field 'sendLayout'");
  }

  /**
   * Nulls the same seventeen fields inject assigned, dropping the view references. The listeners
   * set in inject stay attached to the views themselves.
   */
  public static void reset(cn.cyronex.iat3.course.GroupChatActivity target) {
    target.imgBack = null;
    target.chatListView = null;
    target.yuyinwenbenQiehuan = null;
    target.msgEdittext = null;
    target.msgSend = null;
    target.choosepic = null;
    target.luyinBtn = null;
    target.msgLayout = null;
    target.imageView1 = null;
    target.voiceRcdHintRcding = null;
    target.rcChatPopup = null;
    target.shanghua = null;
    target.imageView2 = null;
    target.shanghua2 = null;
    target.cancelShort = null;
    target.teamName = null;
    target.sendLayout = null;
  }
}
