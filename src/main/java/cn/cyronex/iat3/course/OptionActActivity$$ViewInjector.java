/*
 * Binds the views of OptionActActivity's layout to the activity's fields and wires one click
 * handler. inject finds each view by resource id through a ButterKnife Finder, casts it to the
 * field's type and stores it on the target. reset sets the same fields back to null. The two
 * methods share only the target's fields, so inject must run once the layout exists and before any
 * field is read, and reset undoes it. Besides header, text, media and container views, the layout
 * holds twelve lettered groups, a to l, each with four views plus one CBoximg image.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.view.MyWebView;

import com.dueeeke.videoplayer.player.VideoView;

/**
 * The class keeps no state of its own. Both methods are static and take the activity as a
 * parameter, so one class serves every OptionActActivity instance.
 */
public class OptionActActivity$$ViewInjector {
    /**
     * target is final because the anonymous click listener below captures it. The finder decides
     * how source is searched, for example an activity's content or a view subtree. Each
     * findRequiredView call throws when its id is absent, and its last argument names the field,
     * or the field and method, in that error. A missing view therefore stops inject at that line
     * and leaves every later field unset.
     */
    public static void inject(ButterKnife.Finder finder, final OptionActActivity target, Object source) {
        // Each cast relies on the layout: if the view with this id is of another class, a
        // ClassCastException is thrown on that line. Changing a view's type in the XML means
        // changing the field type and this cast together.
        target.imgBack = (ImageView) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
        target.inputName = (TextView) finder.findRequiredView(source, R.id.input_name, "field 'inputName'");
        target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
        target.clazzChat = (ImageView) finder.findRequiredView(source, R.id.clazz_chat, "field 'clazzChat'");
        target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
        target.clock = (ImageView) finder.findRequiredView(source, R.id.clock, "field 'clock'");
        target.limitTime = (TextView) finder.findRequiredView(source, R.id.limit_time, "field 'limitTime'");
        target.actDataText = (TextView) finder.findRequiredView(source, R.id.act_data_text, "field 'actDataText'");
        target.actDataIv = (ImageView) finder.findRequiredView(source, R.id.act_data_iv, "field 'actDataIv'");
        target.upDown = (ImageView) finder.findRequiredView(source, R.id.up_down, "field 'upDown'");
        // From here the same pattern repeats for letters a to f: an ImageView imgX, a TextView
        // imgXTv, an ImageView imgXIv and a RelativeLayout layoutX. Each letter needs all four ids
        // in the layout.
        target.imga = (ImageView) finder.findRequiredView(source, R.id.imga, "field 'imga'");
        target.imgaTv = (TextView) finder.findRequiredView(source, R.id.imga_tv, "field 'imgaTv'");
        target.imgaIv = (ImageView) finder.findRequiredView(source, R.id.imga_iv, "field 'imgaIv'");
        target.layoutA = (RelativeLayout) finder.findRequiredView(source, R.id.layout_a, "field 'layoutA'");
        target.imgb = (ImageView) finder.findRequiredView(source, R.id.imgb, "field 'imgb'");
        target.imgbTv = (TextView) finder.findRequiredView(source, R.id.imgb_tv, "field 'imgbTv'");
        target.imgbIv = (ImageView) finder.findRequiredView(source, R.id.imgb_iv, "field 'imgbIv'");
        target.layoutB = (RelativeLayout) finder.findRequiredView(source, R.id.layout_b, "field 'layoutB'");
        target.imgc = (ImageView) finder.findRequiredView(source, R.id.imgc, "field 'imgc'");
        target.imgcTv = (TextView) finder.findRequiredView(source, R.id.imgc_tv, "field 'imgcTv'");
        target.imgcIv = (ImageView) finder.findRequiredView(source, R.id.imgc_iv, "field 'imgcIv'");
        target.layoutC = (RelativeLayout) finder.findRequiredView(source, R.id.layout_c, "field 'layoutC'");
        target.imgd = (ImageView) finder.findRequiredView(source, R.id.imgd, "field 'imgd'");
        target.imgdTv = (TextView) finder.findRequiredView(source, R.id.imgd_tv, "field 'imgdTv'");
        target.imgdIv = (ImageView) finder.findRequiredView(source, R.id.imgd_iv, "field 'imgdIv'");
        target.layoutD = (RelativeLayout) finder.findRequiredView(source, R.id.layout_d, "field 'layoutD'");
        target.imge = (ImageView) finder.findRequiredView(source, R.id.imge, "field 'imge'");
        target.imgeTv = (TextView) finder.findRequiredView(source, R.id.imge_tv, "field 'imgeTv'");
        target.imgeIv = (ImageView) finder.findRequiredView(source, R.id.imge_iv, "field 'imgeIv'");
        target.layoutE = (RelativeLayout) finder.findRequiredView(source, R.id.layout_e, "field 'layoutE'");
        target.imgf = (ImageView) finder.findRequiredView(source, R.id.imgf, "field 'imgf'");
        target.imgfTv = (TextView) finder.findRequiredView(source, R.id.imgf_tv, "field 'imgfTv'");
        target.imgfIv = (ImageView) finder.findRequiredView(source, R.id.imgf_iv, "field 'imgfIv'");
        target.layoutF = (RelativeLayout) finder.findRequiredView(source, R.id.layout_f, "field 'layoutF'");
        // optionView is cast to ScrollView, while optionView2 below is a LinearLayout. Each id
        // must keep its class in the layout.
        target.optionView = (ScrollView) finder.findRequiredView(source, R.id.option_view, "field 'optionView'");
        // The six CBoximg images for A to F are bound apart from their lettered groups, and those
        // for G to L come after the second run of groups. Adding a letter means adding its group,
        // its CBoximg line and the matching lines in reset.
        target.optionACBoximg = (ImageView) finder.findRequiredView(source, R.id.optionACBoximg, "field 'optionACBoximg'");
        target.optionBCBoximg = (ImageView) finder.findRequiredView(source, R.id.optionBCBoximg, "field 'optionBCBoximg'");
        target.optionCCBoximg = (ImageView) finder.findRequiredView(source, R.id.optionCCBoximg, "field 'optionCCBoximg'");
        target.optionDCBoximg = (ImageView) finder.findRequiredView(source, R.id.optionDCBoximg, "field 'optionDCBoximg'");
        target.optionECBoximg = (ImageView) finder.findRequiredView(source, R.id.optionECBoximg, "field 'optionECBoximg'");
        target.optionFCBoximg = (ImageView) finder.findRequiredView(source, R.id.optionFCBoximg, "field 'optionFCBoximg'");
        target.submit2 = (TextView) finder.findRequiredView(source, R.id.submit2, "field 'submit2'");
        target.optionView2 = (LinearLayout) finder.findRequiredView(source, R.id.option_view2, "field 'optionView2'");
        target.answerIcon = (ImageView) finder.findRequiredView(source, R.id.answer_icon, "field 'answerIcon'");
        target.score = (TextView) finder.findRequiredView(source, R.id.score, "field 'score'");
        target.correctTv = (TextView) finder.findRequiredView(source, R.id.correct_tv, "field 'correctTv'");
        target.correctAnswer = (TextView) finder.findRequiredView(source, R.id.correct_answer, "field 'correctAnswer'");
        target.allLv = (TextView) finder.findRequiredView(source, R.id.all_lv, "field 'allLv'");
        target.optionAnswer = (LinearLayout) finder.findRequiredView(source, R.id.option_answer, "field 'optionAnswer'");
        // actDataVideo is cast to the VideoView from the com.dueeeke.videoplayer package, so the
        // layout must declare that class or a subclass.
        target.actDataVideo = (VideoView) finder.findRequiredView(source, R.id.act_data_video, "field 'actDataVideo'");
        // questionBg is the only view in this file that gets a listener. Its description string
        // names both the field and the method, so a missing view reports both.
        View view = finder.findRequiredView(source, R.id.question_bg, "field 'questionBg' and method 'onViewClicked'");
        target.questionBg = (RelativeLayout) view;
        // The anonymous listener keeps a reference to target for as long as the view holds the
        // listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                // onViewClicked takes no argument, so the activity cannot learn from the call
                // which view was tapped. That works here because questionBg is the only view
                // routed to it.
                target.onViewClicked();
            }
        });
        target.questionCnt = (TextView) finder.findRequiredView(source, R.id.question_cnt, "field 'questionCnt'");
        // dataWv is cast to the app's own MyWebView from cn.cyronex.iat3.view, so the layout must
        // declare that class.
        target.dataWv = (MyWebView) finder.findRequiredView(source, R.id.data_wv, "field 'dataWv'");
        // A second run of the lettered pattern covers g to l, with the same four views per letter
        // as a to f.
        target.imgg = (ImageView) finder.findRequiredView(source, R.id.imgg, "field 'imgg'");
        target.imggTv = (TextView) finder.findRequiredView(source, R.id.imgg_tv, "field 'imggTv'");
        target.imggIv = (ImageView) finder.findRequiredView(source, R.id.imgg_iv, "field 'imggIv'");
        target.layoutG = (RelativeLayout) finder.findRequiredView(source, R.id.layout_g, "field 'layoutG'");
        target.imgh = (ImageView) finder.findRequiredView(source, R.id.imgh, "field 'imgh'");
        target.imghTv = (TextView) finder.findRequiredView(source, R.id.imgh_tv, "field 'imghTv'");
        target.imghIv = (ImageView) finder.findRequiredView(source, R.id.imgh_iv, "field 'imghIv'");
        target.layoutH = (RelativeLayout) finder.findRequiredView(source, R.id.layout_h, "field 'layoutH'");
        target.imgi = (ImageView) finder.findRequiredView(source, R.id.imgi, "field 'imgi'");
        target.imgiTv = (TextView) finder.findRequiredView(source, R.id.imgi_tv, "field 'imgiTv'");
        target.imgiIv = (ImageView) finder.findRequiredView(source, R.id.imgi_iv, "field 'imgiIv'");
        target.layoutI = (RelativeLayout) finder.findRequiredView(source, R.id.layout_i, "field 'layoutI'");
        target.imgj = (ImageView) finder.findRequiredView(source, R.id.imgj, "field 'imgj'");
        target.imgjTv = (TextView) finder.findRequiredView(source, R.id.imgj_tv, "field 'imgjTv'");
        target.imgjIv = (ImageView) finder.findRequiredView(source, R.id.imgj_iv, "field 'imgjIv'");
        target.layoutJ = (RelativeLayout) finder.findRequiredView(source, R.id.layout_j, "field 'layoutJ'");
        target.imgk = (ImageView) finder.findRequiredView(source, R.id.imgk, "field 'imgk'");
        target.imgkTv = (TextView) finder.findRequiredView(source, R.id.imgk_tv, "field 'imgkTv'");
        target.imgkIv = (ImageView) finder.findRequiredView(source, R.id.imgk_iv, "field 'imgkIv'");
        target.layoutK = (RelativeLayout) finder.findRequiredView(source, R.id.layout_k, "field 'layoutK'");
        target.imgl = (ImageView) finder.findRequiredView(source, R.id.imgl, "field 'imgl'");
        target.imglTv = (TextView) finder.findRequiredView(source, R.id.imgl_tv, "field 'imglTv'");
        target.imglIv = (ImageView) finder.findRequiredView(source, R.id.imgl_iv, "field 'imglIv'");
        target.layoutL = (RelativeLayout) finder.findRequiredView(source, R.id.layout_l, "field 'layoutL'");
        // These CBoximg images for G to L match the second run of groups.
        target.optionGCBoximg = (ImageView) finder.findRequiredView(source, R.id.optionGCBoximg, "field 'optionGCBoximg'");
        target.optionHCBoximg = (ImageView) finder.findRequiredView(source, R.id.optionHCBoximg, "field 'optionHCBoximg'");
        target.optionICBoximg = (ImageView) finder.findRequiredView(source, R.id.optionICBoximg, "field 'optionICBoximg'");
        target.optionJCBoximg = (ImageView) finder.findRequiredView(source, R.id.optionJCBoximg, "field 'optionJCBoximg'");
        target.optionKCBoximg = (ImageView) finder.findRequiredView(source, R.id.optionKCBoximg, "field 'optionKCBoximg'");
        target.optionLCBoximg = (ImageView) finder.findRequiredView(source, R.id.optionLCBoximg, "field 'optionLCBoximg'");
        // Apart from the lookups that stop early on a missing id, the order of these assignments
        // affects nothing except how easily they compare with reset.
        target.opView = (LinearLayout) finder.findRequiredView(source, R.id.op_view, "field 'opView'");
        target.optionMore = (ImageView) finder.findRequiredView(source, R.id.option_more, "field 'optionMore'");
        target.analysis = (TextView) finder.findRequiredView(source, R.id.analysis, "field 'analysis'");
    }

    /**
     * reset nulls each field that inject assigned, in the same order, so the activity no longer
     * holds the view objects. It does not remove the listener that inject set on questionBg.
     * Afterwards every one of these fields reads as null, so reset belongs after the last use of
     * the views.
     */
    public static void reset(OptionActActivity target) {
        target.imgBack = null;
        target.inputName = null;
        target.favorite = null;
        target.clazzChat = null;
        target.numTitle = null;
        target.clock = null;
        target.limitTime = null;
        target.actDataText = null;
        target.actDataIv = null;
        target.upDown = null;
        target.imga = null;
        target.imgaTv = null;
        target.imgaIv = null;
        target.layoutA = null;
        target.imgb = null;
        target.imgbTv = null;
        target.imgbIv = null;
        target.layoutB = null;
        target.imgc = null;
        target.imgcTv = null;
        target.imgcIv = null;
        target.layoutC = null;
        target.imgd = null;
        target.imgdTv = null;
        target.imgdIv = null;
        target.layoutD = null;
        target.imge = null;
        target.imgeTv = null;
        target.imgeIv = null;
        target.layoutE = null;
        target.imgf = null;
        target.imgfTv = null;
        target.imgfIv = null;
        target.layoutF = null;
        // Keeping inject's order here makes the two lists easy to compare when a binding is added
        // or removed.
        target.optionView = null;
        target.optionACBoximg = null;
        target.optionBCBoximg = null;
        target.optionCCBoximg = null;
        target.optionDCBoximg = null;
        target.optionECBoximg = null;
        target.optionFCBoximg = null;
        target.submit2 = null;
        target.optionView2 = null;
        target.answerIcon = null;
        target.score = null;
        target.correctTv = null;
        target.correctAnswer = null;
        target.allLv = null;
        target.optionAnswer = null;
        target.actDataVideo = null;
        target.questionBg = null;
        target.questionCnt = null;
        target.dataWv = null;
        target.imgg = null;
        target.imggTv = null;
        target.imggIv = null;
        target.layoutG = null;
        target.imgh = null;
        target.imghTv = null;
        target.imghIv = null;
        target.layoutH = null;
        target.imgi = null;
        target.imgiTv = null;
        target.imgiIv = null;
        target.layoutI = null;
        target.imgj = null;
        target.imgjTv = null;
        target.imgjIv = null;
        target.layoutJ = null;
        target.imgk = null;
        target.imgkTv = null;
        target.imgkIv = null;
        target.layoutK = null;
        target.imgl = null;
        target.imglTv = null;
        target.imglIv = null;
        target.layoutL = null;
        target.optionGCBoximg = null;
        target.optionHCBoximg = null;
        target.optionICBoximg = null;
        target.optionJCBoximg = null;
        target.optionKCBoximg = null;
        target.optionLCBoximg = null;
        target.opView = null;
        target.optionMore = null;
        // A field added to inject without a matching line here keeps its view after reset.
        target.analysis = null;
    }
}
