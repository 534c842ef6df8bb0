package com.valdelix.fragment;

import android.os.AsyncTask;

import androidx.fragment.app.DialogFragment;

import app.client.ApiTasks;

import java.util.ArrayList;
import java.util.List;

/** The base of the app's dialogs: it stops the requests it started when it closes. */
public class MyBlurDialogFragment extends DialogFragment {
    private final List<AsyncTask> tasks = new ArrayList<>();

    public void registerTask(AsyncTask task) {
        tasks.add(task);
    }

    @Override
    public void onDestroy() {
        for (AsyncTask task : tasks)
            ApiTasks.cancelTask(task);
        super.onDestroy();
    }
}
