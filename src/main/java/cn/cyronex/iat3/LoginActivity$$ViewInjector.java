/*
 * Binds the login screen's views from the inflated layout into the matching fields of
 * LoginActivity, and clears them again. ButterKnife calls inject once the content view exists, and
 * reset when the bindings are released, so each field declared with @InjectView in LoginActivity
 * needs one line in each method.
 */
package cn.cyronex.iat3;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.view.LetterView;

public class LoginActivity$$ViewInjector
{
  /**
   * Each findRequiredView looks up an id in the source object and throws if that view is absent,
   * so a layout missing any of these ids fails here rather than later with a null field; the
   * quoted string only names the field in that error. idImg and pwdImg are stored uncast because
   * their fields are declared as plain View.
   */
  public static void inject(ButterKnife.Finder paramFinder, final LoginActivity paramLoginActivity, Object paramObject)
  {
    paramLoginActivity.cancel = ((ImageView)paramFinder.findRequiredView(paramObject, R.id.cancel, "field 'cancel'"));
    paramLoginActivity.etIp = ((EditText)paramFinder.findRequiredView(paramObject, R.id.et_ip, "field 'etIp'"));
    paramLoginActivity.schoolOpen = ((ImageView)paramFinder.findRequiredView(paramObject, R.id.school_open, "field 'schoolOpen'"));
    paramLoginActivity.etId = ((EditText)paramFinder.findRequiredView(paramObject, R.id.et_id, "field 'etId'"));
    paramLoginActivity.idImg = paramFinder.findRequiredView(paramObject, R.id.id_img, "field 'idImg'");
    paramLoginActivity.etPwd = ((EditText)paramFinder.findRequiredView(paramObject, R.id.et_pwd, "field 'etPwd'"));
    paramLoginActivity.pwdImg = paramFinder.findRequiredView(paramObject, R.id.pwd_img, "field 'pwdImg'");
    paramLoginActivity.login = ((Button)paramFinder.findRequiredView(paramObject, R.id.login, "field 'login'"));
    paramLoginActivity.zhuce = ((TextView)paramFinder.findRequiredView(paramObject, R.id.zhuce, "field 'zhuce'"));
    paramLoginActivity.searchExid = ((EditText)paramFinder.findRequiredView(paramObject, R.id.search_exid, "field 'searchExid'"));
    paramLoginActivity.searchBtn = ((ImageView)paramFinder.findRequiredView(paramObject, R.id.search_btn, "field 'searchBtn'"));
    paramLoginActivity.contactList = ((RecyclerView)paramFinder.findRequiredView(paramObject, R.id.contact_list, "field 'contactList'"));
    paramLoginActivity.letterView = ((LetterView)paramFinder.findRequiredView(paramObject, R.id.letter_view, "field 'letterView'"));
    paramLoginActivity.loginTop = ((DrawerLayout)paramFinder.findRequiredView(paramObject, R.id.login_top, "field 'loginTop'"));
  }
  
  /**
   * Nulls every bound field so the activity stops holding view references; any use of these fields
   * after reset sees null.
   */
  public static void reset(LoginActivity paramLoginActivity)
  {
    paramLoginActivity.cancel = null;
    paramLoginActivity.etIp = null;
    paramLoginActivity.schoolOpen = null;
    paramLoginActivity.etId = null;
    paramLoginActivity.idImg = null;
    paramLoginActivity.etPwd = null;
    paramLoginActivity.pwdImg = null;
    paramLoginActivity.login = null;
    paramLoginActivity.zhuce = null;
    paramLoginActivity.searchExid = null;
    paramLoginActivity.searchBtn = null;
    paramLoginActivity.contactList = null;
    paramLoginActivity.letterView = null;
    paramLoginActivity.loginTop = null;
  }
}
