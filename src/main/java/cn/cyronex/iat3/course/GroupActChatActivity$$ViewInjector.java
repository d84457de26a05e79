/*
 * Binds the chat screen's layout views to the fields of GroupActChatActivity and connects their
 * click handling. inject looks up each id through the ButterKnife Finder, casts the view to the
 * field's declared type and stores it on the target. Six of the views (back, more, up_down, the
 * voice/text switch, send and choosepic) also get a listener that passes every click to
 * target.onViewClicked, which tells them apart by view id. reset clears the same 25 fields. inject
 * has to run after the layout is set, because findRequiredView searches the given source.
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
import cn.cyronex.iat3.view.MyWebView;

import com.dueeeke.videoplayer.player.VideoView;
import com.haibuzou.library.PullToRefreshListView;

public class GroupActChatActivity$$ViewInjector {
    /**
     * The single local `view` is reused for each lookup that also needs a listener, so each
     * listener must be attached before `view` is reassigned by the next lookup.
     */
    public static void inject(final ButterKnife.Finder finder, final cn.cyronex.iat3.course.GroupActChatActivity target, Object source) {
        // The quoted description names the field and the method that depend on this id, and
        // ButterKnife puts it in the error it raises when the id is missing from the layout.
        View view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        // The listener captures the final `target` and forwards the clicked view
                        // unchanged, so the shared onViewClicked switch sees the real view id.
                        target.onViewClicked(p0);
                    }
                });
        // Plain lookups like this one only assign the field and attach no listener.
        target.teamName = (TextView) finder.findRequiredView(source, R.id.team_name, "field 'teamName'");
        view = finder.findRequiredView(source, R.id.more, "field 'more' and method 'onViewClicked'");
        target.more = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        target.presentTop = (RelativeLayout) finder.findRequiredView(source, R.id.present_top, "field 'presentTop'");
        view = finder.findRequiredView(source, R.id.up_down, "field 'upDown' and method 'onViewClicked'");
        target.upDown = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        target.actDataText = (TextView) finder.findRequiredView(source, R.id.act_data_text, "field 'actDataText'");
        target.actDataIv = (ImageView) finder.findRequiredView(source, R.id.act_data_iv, "field 'actDataIv'");
        // The cast must match the view class declared in the layout; a mismatch throws
        // ClassCastException during injection.
        target.actDataVideo = (VideoView) finder.findRequiredView(source, R.id.act_data_video, "field 'actDataVideo'");
        target.dataWv = (MyWebView) finder.findRequiredView(source, R.id.data_wv, "field 'dataWv'");
        target.dataLayout = (LinearLayout) finder.findRequiredView(source, R.id.data_layout, "field 'dataLayout'");
        target.chatListView = (PullToRefreshListView) finder.findRequiredView(source, R.id.chat_listView, "field 'chatListView'");
        target.imageView1 = (ImageView) finder.findRequiredView(source, R.id.imageView1, "field 'imageView1'");
        target.shanghua = (TextView) finder.findRequiredView(source, R.id.shanghua, "field 'shanghua'");
        target.voiceRcdHintRcding = (RelativeLayout) finder.findRequiredView(source, R.id.voice_rcd_hint_rcding, "field 'voiceRcdHintRcding'");
        target.imageView2 = (ImageView) finder.findRequiredView(source, R.id.imageView2, "field 'imageView2'");
        target.shanghua2 = (TextView) finder.findRequiredView(source, R.id.shanghua2, "field 'shanghua2'");
        target.cancelShort = (RelativeLayout) finder.findRequiredView(source, R.id.cancel_short, "field 'cancelShort'");
        target.rcChatPopup = (LinearLayout) finder.findRequiredView(source, R.id.rcChat_popup, "field 'rcChatPopup'");
        view = finder.findRequiredView(source, R.id.yuyinwenben_qiehuan, "field 'yuyinwenbenQiehuan' and method 'onViewClicked'");
        target.yuyinwenbenQiehuan = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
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
                            android.view.View p0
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
                            android.view.View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        target.msgLayout = (LinearLayout) finder.findRequiredView(source, R.id.msg_layout, "field 'msgLayout'");
        target.luyinBtn = (TextView) finder.findRequiredView(source, R.id.luyin_btn, "field 'luyinBtn'");
        target.sendLayout = (LinearLayout) finder.findRequiredView(source, R.id.send_layout, "field 'sendLayout'");
    }

    /**
     * Nulls every field that inject set, so the activity no longer holds references to views from
     * a torn-down layout.
     */
    public static void reset(cn.cyronex.iat3.course.GroupActChatActivity target) {
        target.imgBack = null;
        target.teamName = null;
        target.more = null;
        target.presentTop = null;
        target.upDown = null;
        target.actDataText = null;
        target.actDataIv = null;
        target.actDataVideo = null;
        target.dataWv = null;
        target.dataLayout = null;
        target.chatListView = null;
        target.imageView1 = null;
        target.shanghua = null;
        target.voiceRcdHintRcding = null;
        target.imageView2 = null;
        target.shanghua2 = null;
        target.cancelShort = null;
        target.rcChatPopup = null;
        target.yuyinwenbenQiehuan = null;
        target.msgEdittext = null;
        target.msgSend = null;
        target.choosepic = null;
        target.msgLayout = null;
        target.luyinBtn = null;
        target.sendLayout = null;
    }
}
