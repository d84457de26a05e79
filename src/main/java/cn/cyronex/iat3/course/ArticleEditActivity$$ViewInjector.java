/*
 * Binds the views of ArticleEditActivity's layout to its fields and routes their clicks. inject
 * looks up each id in source through ButterKnife.Finder, casts the view to the field's type and
 * stores it on target. The back, submit and add-picture views also get a listener that forwards to
 * target.onViewClicked. reset nulls the same seven fields so the activity no longer holds its
 * views.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.html2.XCRichEditor;

public class ArticleEditActivity$$ViewInjector {
    /**
     * Every lookup is required: the string names the field, and where relevant the method, for the
     * error raised when the id is absent from the layout.
     */
    public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.course.ArticleEditActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = (ImageView) view;
        // All three listeners call the same onViewClicked, which tells the views apart by their
        // id.
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    public void onClick(android.view.View clicked) {
                        target.onViewClicked(clicked);
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onViewClicked'");
        target.submit = (TextView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    public void onClick(android.view.View clicked) {
                        target.onViewClicked(clicked);
                    }
                }
        );
        // These four views are only stored; they get no click handling.
        target.questionTitle = (EditText) finder.findRequiredView(source, R.id.question_title, "field 'questionTitle'");
        target.questionLabel = (EditText) finder.findRequiredView(source, R.id.question_label, "field 'questionLabel'");
        target.questionSummary = (EditText) finder.findRequiredView(source, R.id.question_summary, "field 'questionSummary'");
        target.richEdit = (XCRichEditor) finder.findRequiredView(source, R.id.richEdit, "field 'richEdit'");
        view = finder.findRequiredView(source, R.id.add_pic, "field 'addPic' and method 'onViewClicked'");
        target.addPic = (ImageView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    public void onClick(android.view.View clicked) {
                        target.onViewClicked(clicked);
                    }
                }
        );
    }

    /**
     * Must clear exactly the fields that inject set, so it has to change whenever a binding is
     * added or removed.
     */
    public static void reset(cn.cyronex.iat3.course.ArticleEditActivity target) {
        target.imgBack = null;
        target.submit = null;
        target.questionTitle = null;
        target.questionLabel = null;
        target.questionSummary = null;
        target.richEdit = null;
        target.addPic = null;
    }
}
