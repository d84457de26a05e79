/*
 * Binds the views of RegActivity's layout to its fields and routes their clicks to one handler.
 * inject looks up each view by id through the finder in the given source, casts it to the field's
 * type and stores it on the target. For the six clickable views it also sets a listener that
 * passes the clicked view to onViewClicked, which switches on the view's id. reset drops every
 * field reference again. inject needs the layout inflated first, as RegActivity does by calling
 * setContentView before ButterKnife.inject.
 */
package cn.cyronex.iat3;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.view.LetterView;

public class RegActivity$$ViewInjector {
    /**
     * findRequiredView gets a description naming the field, and the method when a click is bound,
     * which ButterKnife puts into the error it raises when the id is missing from the layout.
     */
    public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.RegActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) view;
        // Each clickable view gets an identical listener that keeps the target and forwards the
        // view, so one onViewClicked serves all six ids.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.school_tv, "field 'schoolTv' and method 'onViewClicked'");
        target.schoolTv = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // Views with no click binding are assigned straight from the cast lookup without going
        // through the shared view variable.
        target.nameTd = (EditText) finder.findRequiredView(source, R.id.name_td, "field 'nameTd'");
        view = finder.findRequiredView(source, R.id.name_del_iv, "field 'nameDelIv' and method 'onViewClicked'");
        target.nameDelIv = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        target.accountEd = (EditText) finder.findRequiredView(source, R.id.account_ed, "field 'accountEd'");
        target.pwdEd = (EditText) finder.findRequiredView(source, R.id.pwd_ed, "field 'pwdEd'");
        target.pwdStr = (TextView) finder.findRequiredView(source, R.id.pwd_str, "field 'pwdStr'");
        target.pwdEd2 = (EditText) finder.findRequiredView(source, R.id.pwd_ed2, "field 'pwdEd2'");
        view = finder.findRequiredView(source, R.id.reg_btn, "field 'regBtn' and method 'onViewClicked'");
        target.regBtn = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.login_layout, "field 'loginLayout' and method 'onViewClicked'");
        target.loginLayout = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        target.searchExid = (EditText) finder.findRequiredView(source, R.id.search_exid, "field 'searchExid'");
        view = finder.findRequiredView(source, R.id.search_btn, "field 'searchBtn' and method 'onViewClicked'");
        target.searchBtn = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.onViewClicked(p0);
                    }
                });
        // The contact list, letter index and drawer are only looked up here, and RegActivity
        // attaches their adapters and listeners itself.
        target.contactList = (RecyclerView) finder.findRequiredView(source, R.id.contact_list, "field 'contactList'");
        target.letterView = (LetterView) finder.findRequiredView(source, R.id.letter_view, "field 'letterView'");
        target.loginTop = (DrawerLayout) finder.findRequiredView(source, R.id.login_top, "field 'loginTop'");
    }

    /**
     * reset only nulls the fields; the click listeners set in inject stay on the view objects.
     */
    public static void reset(cn.cyronex.iat3.RegActivity target) {
        target.imgBack = null;
        target.schoolTv = null;
        target.nameTd = null;
        target.nameDelIv = null;
        target.accountEd = null;
        target.pwdEd = null;
        target.pwdStr = null;
        target.pwdEd2 = null;
        target.regBtn = null;
        target.loginLayout = null;
        target.searchExid = null;
        target.searchBtn = null;
        target.contactList = null;
        target.letterView = null;
        target.loginTop = null;
    }
}
