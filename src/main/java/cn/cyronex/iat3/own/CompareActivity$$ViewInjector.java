/*
 * Binds CompareActivity's view fields to views found in a source by id, and wires four of them to
 * the activity's onViewClicked handler. inject looks up each id through the ButterKnife Finder,
 * casts the result to the field's declared type and stores it on the target. reset sets those same
 * fields back to null. inject needs the layout holding these ids to already exist in the source,
 * and reset clears exactly the fields that inject fills.
 */
package cn.cyronex.iat3.own;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class CompareActivity$$ViewInjector {
    /**
     * Every lookup here is required. The description string is what ButterKnife puts in its error
     * when an id is absent, so a layout missing any of these ids fails at this point instead of
     * leaving a null field. A widget of the wrong type under an id fails at the cast.
     */
    public static void inject(ButterKnife.Finder finder, final CompareActivity target, Object source) {
        target.topBgIv = (ImageView) finder.findRequiredView(source, R.id.top_bg_iv, "field 'topBgIv'");
        // For clickable views, the found View is kept in a local so it can be both cast into the
        // field and given a listener. The same local is reused for each later clickable view.
        View view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) view;
        // The listener passes the clicked View through, so onViewClicked can tell the four sources
        // apart by id.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.set, "field 'set' and method 'onViewClicked'");
        target.set = (TextView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Display-only fields are looked up and cast in one step, with no listener attached.
        target.com = (TextView) finder.findRequiredView(source, R.id.com, "field 'com'");
        target.courseClazz = (TextView) finder.findRequiredView(source, R.id.course_clazz, "field 'courseClazz'");
        target.myHead = (ImageView) finder.findRequiredView(source, R.id.my_head, "field 'myHead'");
        target.myScore = (TextView) finder.findRequiredView(source, R.id.my_score, "field 'myScore'");
        target.otherScore = (TextView) finder.findRequiredView(source, R.id.other_score, "field 'otherScore'");
        target.otherName = (TextView) finder.findRequiredView(source, R.id.other_name, "field 'otherName'");
        target.otherHead = (ImageView) finder.findRequiredView(source, R.id.other_head, "field 'otherHead'");
        view = finder.findRequiredView(source, R.id.add_compare, "field 'addCompare' and method 'onViewClicked'");
        target.addCompare = (LinearLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.add_btn, "field 'addBtn' and method 'onViewClicked'");
        target.addBtn = (ImageView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.addLayout = (LinearLayout) finder.findRequiredView(source, R.id.add_layout, "field 'addLayout'");
        target.compareList = (HorizontalScrollView) finder.findRequiredView(source, R.id.compare_list, "field 'compareList'");
        target.scoreTv1 = (TextView) finder.findRequiredView(source, R.id.score_tv1, "field 'scoreTv1'");
        target.scoreTv2 = (TextView) finder.findRequiredView(source, R.id.score_tv2, "field 'scoreTv2'");
        target.zanTv1 = (TextView) finder.findRequiredView(source, R.id.zan_tv1, "field 'zanTv1'");
        target.zanTv2 = (TextView) finder.findRequiredView(source, R.id.zan_tv2, "field 'zanTv2'");
        target.flowerTv1 = (TextView) finder.findRequiredView(source, R.id.flower_tv1, "field 'flowerTv1'");
        target.flowerTv2 = (TextView) finder.findRequiredView(source, R.id.flower_tv2, "field 'flowerTv2'");
        target.signTv1 = (TextView) finder.findRequiredView(source, R.id.sign_tv1, "field 'signTv1'");
        target.signTv2 = (TextView) finder.findRequiredView(source, R.id.sign_tv2, "field 'signTv2'");
    }

    /**
     * Clears all twenty-two fields that inject fills. The click listeners set on the views
     * themselves are left in place.
     */
    public static void reset(CompareActivity target) {
        target.topBgIv = null;
        target.imgBack = null;
        target.set = null;
        target.com = null;
        target.courseClazz = null;
        target.myHead = null;
        target.myScore = null;
        target.otherScore = null;
        target.otherName = null;
        target.otherHead = null;
        target.addCompare = null;
        target.addBtn = null;
        target.addLayout = null;
        target.compareList = null;
        target.scoreTv1 = null;
        target.scoreTv2 = null;
        target.zanTv1 = null;
        target.zanTv2 = null;
        target.flowerTv1 = null;
        target.flowerTv2 = null;
        target.signTv1 = null;
        target.signTv2 = null;
    }
}
