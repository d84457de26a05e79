/*
 * Binds the views of the member layout to the fields of a MemberFragment, and clears them again.
 * inject looks up each view by its resource id in source through the ButterKnife Finder, casts it
 * to the field's widget type and stores it on the target. For the clickable entries it also
 * installs a listener that forwards every click to the one target.onViewClicked, which then
 * dispatches on the view id. reset nulls the same fields, so the fragment no longer holds views
 * after its view is torn down.
 */
package cn.cyronex.iat3.own;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MemberFragment$$ViewInjector
{
  /**
   * Holds no state; both methods are static and take the fragment explicitly.
   */
  public MemberFragment$$ViewInjector()
  {
  }

  /**
   * Must run after the layout is inflated into source, because every lookup is required. The
   * quoted description names the field and method for the error ButterKnife raises when the id is
   * absent. A view of another widget class fails on the cast. Fields are assigned in this order,
   * so a failure part way leaves earlier fields set and later ones untouched.
   */
  public static void inject(ButterKnife.Finder finder, final MemberFragment target, Object source)
  {
    // Reused for each view that is both stored in a field and given a click listener, so the one
    // found instance gets both.
    View view;
    target.imghead = ((CircleImageView)finder.findRequiredView(source, R.id.imghead, "field 'imghead'"));
    target.truename = ((TextView)finder.findRequiredView(source, R.id.truename, "field 'truename'"));
    target.majorClazz = ((TextView)finder.findRequiredView(source, R.id.major_clazz, "field 'majorClazz'"));
    view = finder.findRequiredView(source, R.id.head_layout, "field 'headLayout' and method 'onViewClicked'");
    target.headLayout = ((LinearLayout)view);
    // Captures the final target, so the listener keeps forwarding to this fragment instance while
    // the view lives; the clicked view's id is what onViewClicked switches on.
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        target.onViewClicked(clicked);
      }
    });
    target.actNum = ((TextView)finder.findRequiredView(source, R.id.act_num, "field 'actNum'"));
    target.actNumLayout = ((LinearLayout)finder.findRequiredView(source, R.id.act_num_layout, "field 'actNumLayout'"));
    target.starNum = ((TextView)finder.findRequiredView(source, R.id.star_num, "field 'starNum'"));
    target.starNumLayout = ((LinearLayout)finder.findRequiredView(source, R.id.star_num_layout, "field 'starNumLayout'"));
    target.meiliNum = ((TextView)finder.findRequiredView(source, R.id.meili_num, "field 'meiliNum'"));
    target.meiliNumLayout = ((LinearLayout)finder.findRequiredView(source, R.id.meili_num_layout, "field 'meiliNumLayout'"));
    view = finder.findRequiredView(source, R.id.score, "field 'score' and method 'onViewClicked'");
    target.score = ((LinearLayout)view);
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.notice, "field 'notice' and method 'onViewClicked'");
    target.notice = ((LinearLayout)view);
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.favorite, "field 'favorite' and method 'onViewClicked'");
    target.favorite = ((LinearLayout)view);
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.pingjiao, "field 'pingjiao' and method 'onViewClicked'");
    target.pingjiao = ((LinearLayout)view);
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.duiyou, "field 'duiyou' and method 'onViewClicked'");
    target.duiyou = ((LinearLayout)view);
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.kefu, "field 'kefu' and method 'onViewClicked'");
    target.kefu = ((LinearLayout)view);
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.set, "field 'set' and method 'onViewClicked'");
    target.set = ((LinearLayout)view);
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        target.onViewClicked(clicked);
      }
    });
    // layout1, topLayout and layout2 are only stored, with no listener; MemberFragment switches
    // the visibility of layout1 and layout2 itself.
    target.layout1 = ((LinearLayout)finder.findRequiredView(source, R.id.layout1, "field 'layout1'"));
    view = finder.findRequiredView(source, R.id.about, "field 'about' and method 'onViewClicked'");
    target.about = ((TextView)view);
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        target.onViewClicked(clicked);
      }
    });
    target.topLayout = ((RelativeLayout)finder.findRequiredView(source, R.id.top_layout, "field 'topLayout'"));
    view = finder.findRequiredView(source, R.id.login, "field 'login' and method 'onViewClicked'");
    target.login = ((TextView)view);
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        target.onViewClicked(clicked);
      }
    });
    target.layout2 = ((RelativeLayout)finder.findRequiredView(source, R.id.layout2, "field 'layout2'"));
    target.num1 = ((TextView)finder.findRequiredView(source, R.id.num1, "field 'num1'"));
    target.num2 = ((TextView)finder.findRequiredView(source, R.id.num2, "field 'num2'"));
    view = finder.findRequiredView(source, R.id.wenjuan, "field 'wenjuan' and method 'onViewClicked'");
    target.wenjuan = ((LinearLayout)view);
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        target.onViewClicked(clicked);
      }
    });
    target.evaluateNum = ((TextView)finder.findRequiredView(source, R.id.evaluate_num, "field 'evaluateNum'"));
  }

  /**
   * Nulls the same 26 fields that inject assigns. The null checks on layout1 and num1 in
   * MemberFragment depend on this to skip UI work once the view is gone.
   */
  public static void reset(MemberFragment target)
  {
    target.imghead = null;
    target.truename = null;
    target.majorClazz = null;
    target.headLayout = null;
    target.actNum = null;
    target.actNumLayout = null;
    target.starNum = null;
    target.starNumLayout = null;
    target.meiliNum = null;
    target.meiliNumLayout = null;
    target.score = null;
    target.notice = null;
    target.favorite = null;
    target.pingjiao = null;
    target.duiyou = null;
    target.kefu = null;
    target.set = null;
    target.layout1 = null;
    target.about = null;
    target.topLayout = null;
    target.login = null;
    target.layout2 = null;
    target.num1 = null;
    target.num2 = null;
    target.wenjuan = null;
    target.evaluateNum = null;
  }
}
