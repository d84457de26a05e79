/*
 * Binds the login screen's fifteen view fields to the views of its layout, and clears them again.
 * inject looks up each view by its resource id through the supplied finder and stores it in the
 * matching field of the activity, cast to that field's declared type. reset sets the same fields
 * back to null, so the views no longer reach the activity through them. ButterKnife.inject calls
 * inject, and that call must come after the layout has been set.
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

public class LoginActivity2$$ViewInjector {
    /**
     * findRequiredView fails when the id is absent from source, naming the field from the quoted
     * text. The fields run in layout order, and each cast must match the view class in the layout.
     * idImg and pwdImg stay plain View, so their layout elements may be of any view class.
     */
    public static void inject(ButterKnife.Finder finder, final LoginActivity2 target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.cancel, "field 'cancel'");
        target.cancel = (ImageView) view;
        view = finder.findRequiredView(source, R.id.et_ip, "field 'etIp'");
        target.etIp = (EditText) view;
        view = finder.findRequiredView(source, R.id.school_open, "field 'schoolOpen'");
        target.schoolOpen = (ImageView) view;
        view = finder.findRequiredView(source, R.id.et_id, "field 'etId'");
        target.etId = (EditText) view;
        view = finder.findRequiredView(source, R.id.id_img, "field 'idImg'");
        target.idImg = view;
        view = finder.findRequiredView(source, R.id.et_pwd, "field 'etPwd'");
        target.etPwd = (EditText) view;
        view = finder.findRequiredView(source, R.id.pwd_img, "field 'pwdImg'");
        target.pwdImg = view;
        view = finder.findRequiredView(source, R.id.login, "field 'login'");
        target.login = (Button) view;
        view = finder.findRequiredView(source, R.id.login_type_change, "field 'loginTypeChange'");
        target.loginTypeChange = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.search_exid, "field 'searchExid'");
        target.searchExid = (EditText) view;
        view = finder.findRequiredView(source, R.id.search_btn, "field 'searchBtn'");
        target.searchBtn = (ImageView) view;
        view = finder.findRequiredView(source, R.id.contact_list, "field 'contactList'");
        target.contactList = (RecyclerView) view;
        view = finder.findRequiredView(source, R.id.letter_view, "field 'letterView'");
        target.letterView = (LetterView) view;
        view = finder.findRequiredView(source, R.id.login_top, "field 'loginTop'");
        target.loginTop = (DrawerLayout) view;
        view = finder.findRequiredView(source, R.id.zhuce, "field 'zhuce'");
        target.zhuce = (TextView) view;
    }

    /**
     * Nulls the same fifteen fields that inject sets. A field added to inject needs a matching
     * line here.
     */
    public static void reset(LoginActivity2 target) {
        target.cancel = null;
        target.etIp = null;
        target.schoolOpen = null;
        target.etId = null;
        target.idImg = null;
        target.etPwd = null;
        target.pwdImg = null;
        target.login = null;
        target.loginTypeChange = null;
        target.searchExid = null;
        target.searchBtn = null;
        target.contactList = null;
        target.letterView = null;
        target.loginTop = null;
        target.zhuce = null;
    }
}
