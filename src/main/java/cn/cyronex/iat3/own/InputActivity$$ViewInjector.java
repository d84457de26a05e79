/*
 * Binds InputActivity's view fields to the views found by id in a source and forwards clicks on
 * the back image and the save text to the activity's onViewClicked. reset undoes the binding by
 * clearing every field. inject has to run once the layout exists, which InputActivity.onCreate
 * does by calling ButterKnife.inject right after setContentView.
 */
package cn.cyronex.iat3.own;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class InputActivity$$ViewInjector {
    /**
     * Each findRequiredView call looks up one id in source, and its quoted text names the field
     * and method so that a missing view can be reported by name. Both listeners pass the clicked
     * view on unchanged, and onViewClicked tells them apart by id.
     */
    public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.own.InputActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                });
        target.inputName = (TextView) finder.findRequiredView(source, R.id.input_name, "field 'inputName'");
        view = finder.findRequiredView(source, R.id.input_save, "field 'inputSave' and method 'onViewClicked'");
        target.inputSave = (TextView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View clicked
                    ) {
                        target.onViewClicked(clicked);
                    }
                });
        target.nickorpwd = (EditText) finder.findRequiredView(source, R.id.nickorpwd, "field 'nickorpwd'");
        target.newpwd = (EditText) finder.findRequiredView(source, R.id.new_pwd, "field 'newpwd'");
        target.qrpwd = (EditText) finder.findRequiredView(source, R.id.qr_pwd, "field 'qrpwd'");
        target.pwdLayout = (LinearLayout) finder.findRequiredView(source, R.id.pwd_layout, "field 'pwdLayout'");
        target.pwdStr = (TextView) finder.findRequiredView(source, R.id.pwd_str, "field 'pwdStr'");
    }

    /**
     * Nulls every bound field so the activity keeps no view references; any use of those fields
     * afterwards, before another inject, meets null.
     */
    public static void reset(cn.cyronex.iat3.own.InputActivity target) {
        target.imgBack = null;
        target.inputName = null;
        target.inputSave = null;
        target.nickorpwd = null;
        target.newpwd = null;
        target.qrpwd = null;
        target.pwdLayout = null;
        target.pwdStr = null;
    }
}
