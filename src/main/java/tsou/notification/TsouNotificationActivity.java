/*
 * Shows a notification screen filled from intent extras: a message from a serialized bean and an
 * app name. onCreate runs initData before initView, because the views read the fields initData
 * sets. The exit button only closes the screen. The enter button closes it if a process named by
 * the package extra is running; otherwise it first starts the home activity class passed in the
 * extras.
 */
package tsou.notification;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class TsouNotificationActivity extends Activity {
    public static final String EXTRA_NOTIFICATION = "Notification";
    private String appName;
    private NotificationBean bean;
    private Class<? extends Activity> mHomeActivity;
    private String packagename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.activity_notification);
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        this.bean = (NotificationBean) intent.getSerializableExtra(EXTRA_NOTIFICATION);
        this.appName = intent.getStringExtra("ExtraAppname");
        this.packagename = intent.getStringExtra("Packagename");
        // Unchecked cast of the extra; if it is absent, mHomeActivity stays null on a fresh
        // instance.
        Class<? extends Activity> clzz = (Class) intent.getSerializableExtra("ExtraHomeActivity");
        if (clzz != null) {
            this.mHomeActivity = clzz;
        }
    }

    private void initView() {
        TextView message = (TextView) findViewById(R.id.message);
        message.setText(this.bean.getMessage());
        TextView AppName = (TextView) findViewById(R.id.AppText);
        AppName.setText(this.appName);
        View exit = findViewById(R.id.btnExit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsouNotificationActivity.this.finish();
            }
        });
        View enterApp = findViewById(R.id.btnEnterApp);
        enterApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.i("packagename=" + TsouNotificationActivity.this.packagename);
                // When the app process is already alive, this screen just closes and nothing is
                // brought to the front.
                if (TsouNotificationActivity.this.isRunning(TsouNotificationActivity.this, TsouNotificationActivity.this.packagename)) {
                    TsouNotificationActivity.this.finish();
                    return;
                }
                Intent intent = new Intent(TsouNotificationActivity.this, TsouNotificationActivity.this.mHomeActivity);
                // With NEW_TASK the home activity gets a task of its own, and CLEAR_TOP removes
                // activities above an instance of it already in that task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TsouNotificationActivity.this.startActivity(intent);
                TsouNotificationActivity.this.finish();
            }
        });
    }

    /**
     * Matches on process name, which for an app's default process is its package name; a null
     * packageName never matches, so the result is false.
     */
    public boolean isRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rapi : infos) {
            if (rapi.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
