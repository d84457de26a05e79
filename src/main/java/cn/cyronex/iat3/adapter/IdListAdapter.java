/*
 * Lists account strings, each with a delete control that opens a centred confirmation dialog.
 * Tapping the close view removes that account's data directory and database directory, deletes its
 * rows from the student table and then sends message 6 to the caller's handler. Tapping the ziliao
 * view only closes the dialog.
 */
package cn.cyronex.iat3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.utils.Utils;

import java.io.File;
import java.util.List;

public class IdListAdapter extends CommonAdapter<String> {

    /**
     * Replaced on every delete tap; the inner listeners dismiss whatever dialog this field holds
     * when they are clicked.
     */
    private Dialog ddialog;
    private IatApplication iApp;
    private Handler handler;

    public IdListAdapter(Context context, List<String> datas, int loayoutIiId, IatApplication iApp, Handler handler) {
        super(context, datas, loayoutIiId);
        this.iApp = iApp;
        this.handler = handler;
    }

    @Override
    public void convert(ViewHolder helper, final String item, final Context context) {
        helper.setText(R.id.id_item_tv, item);
        helper.getView(R.id.id_item_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ddialog = new Dialog(context, R.style.Dialog_FS);
                View dialogView = LayoutInflater.from(context).inflate(R.layout.s_delete_dialog, null);
                TextView tv01 = (TextView) dialogView.findViewById(R.id.ziliao);
                TextView tv02 = (TextView) dialogView.findViewById(R.id.close);

                tv01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ddialog.dismiss();
                    }
                });

                tv02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Paths are the base directories with the item appended, e.g. item "abc"
                        // gives dataPath/abc and dbPath/abc.
                        String path = Utils.getDataPath(context) + "/" + item;
                        String dbPath = Utils.getDbPath(context) + "/" + item;
                        File file = new File(path);
                        File file2 = new File(dbPath);
                        Utils.deleteDir(file);
                        Utils.deleteDir(file2);
                        iApp.getComDBManager().deleteTable("student", "account = ?", new String[]{item});
                        // Sent only after the files and table rows are gone, so the handler sees
                        // the state after deletion.
                        handler.sendEmptyMessage(6);
                        ddialog.dismiss();
                    }
                });

                ddialog.setContentView(dialogView);
                ddialog.setCanceledOnTouchOutside(true);
                Window dialogWindow = ddialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.gravity = Gravity.CENTER;
                // Width is the screen width minus 250, e.g. 1080 gives 830; height follows the
                // content.
                lp.width = iApp.getScreenWidth() - 250;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                ddialog.getWindow().setAttributes(lp);
                ddialog.show();
            }
        });

    }
}
