/*
 * Shows a task's detail screen: onCreate inflates the layout, keeps references to the content
 * container and description text, then reads the current task from the application-wide session
 * object. A click on the back icon closes the screen.
 */
package com.soldario.out;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldario.MyApplication;
import com.soldario.app.R;
import com.soldario.entity.Task;

public class MainTaskDetailActivity extends Activity implements View.OnClickListener {

    private Task task;
    private LinearLayout contentLayout;
    private TextView describeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_task_detail);
        contentLayout = (LinearLayout) super.findViewById(R.id.contentLL);
        describeView = (TextView) super.findViewById(R.id.describeTV);
        loadTask();
    }

    private void loadTask() {
        // The cast assumes the session object is a Task; any other non-null type throws
        // ClassCastException here.
        task = (Task) MyApplication.getSessionObject();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back icon has behaviour; every other view id falls through and does
            // nothing.
            case R.id.backIV:
                finish();
                break;
            default:
                break;
        }
    }
}
