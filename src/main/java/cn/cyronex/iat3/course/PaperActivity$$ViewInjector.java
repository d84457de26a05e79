/*
 * Binds PaperActivity's views to its fields and routes four of them to one click handler. inject
 * finds each view by id through the ButterKnife Finder, casts it and stores it on the target, and
 * reset sets every field back to null. inject has to run once the layout exists and before any
 * field is read.
 */
package cn.cyronex.iat3.course;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.view.MyViewPager;

public class PaperActivity$$ViewInjector {
    /**
     * target is final so the four anonymous listeners can capture it. Every lookup throws if its
     * id is missing, which stops inject partway through.
     */
    public static void inject(ButterKnife.Finder finder, final PaperActivity target, Object source) {
        // imgBack, favorite3, submit and questionBg all call target.onClick with the clicked view,
        // so onClick has to tell them apart, for example by the view's id. A view wired here the
        // same way is handled only if onClick recognises it.
        View view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
        target.imgBack = (ImageView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onClick(p0);
            }
        });
        target.shijuan = (TextView) finder.findRequiredView(source, R.id.shijuan, "field 'shijuan'");
        View view2 = finder.findRequiredView(source, R.id.favorite3, "field 'favorite3' and method 'onClick'");
        target.favorite3 = (ImageView) view2;
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onClick(p0);
            }
        });
        target.presentTop = (RelativeLayout) finder.findRequiredView(source, R.id.present_top, "field 'presentTop'");
        target.paperName = (TextView) finder.findRequiredView(source, R.id.paper_name, "field 'paperName'");
        target.timeTv = (TextView) finder.findRequiredView(source, R.id.time_tv, "field 'timeTv'");
        target.paperTime = (LinearLayout) finder.findRequiredView(source, R.id.paper_time, "field 'paperTime'");
        // testtl is the support-library TabLayout and testvp is the app's MyViewPager. The layout
        // must declare those classes for the casts to hold.
        target.testtl = (TabLayout) finder.findRequiredView(source, R.id.testtl, "field 'testtl'");
        target.testvp = (MyViewPager) finder.findRequiredView(source, R.id.testvp, "field 'testvp'");
        View view3 = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
        target.submit = (TextView) view3;
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onClick(p0);
            }
        });
        View view4 = finder.findRequiredView(source, R.id.question_bg, "field 'questionBg' and method 'onClick'");
        target.questionBg = (RelativeLayout) view4;
        view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onClick(p0);
            }
        });
        target.questionCnt = (TextView) finder.findRequiredView(source, R.id.question_cnt, "field 'questionCnt'");
        target.tishiTv = (TextView) finder.findRequiredView(source, R.id.tishi_tv, "field 'tishiTv'");
    }

    /**
     * reset nulls the same thirteen fields that inject sets, in the same order. The four click
     * listeners stay attached to their views.
     */
    public static void reset(PaperActivity target) {
        target.imgBack = null;
        target.shijuan = null;
        target.favorite3 = null;
        target.presentTop = null;
        target.paperName = null;
        target.timeTv = null;
        target.paperTime = null;
        target.testtl = null;
        target.testvp = null;
        target.submit = null;
        target.questionBg = null;
        target.questionCnt = null;
        target.tishiTv = null;
    }
}
