/*
 * Shows the sections of a downloaded JSON feed as an outer vertical list driven by a
 * TwoSnapAdapter. While no adapter has been loaded and MyHelper.getIsMore() is on, onResume starts
 * a RequestJsonTask, which fetches and parses on a background thread. Its onPostExecute either
 * keeps the adapter in products and shows it, or turns txtStatus2 into a tap-to-reload prompt with
 * a toast. onPause cancels a running task, so the next onResume asks again while products is still
 * null. The static activity set in onCreate serves the layout manager, task creation, reLoad and
 * makeToast.
 */
package kr.talrero.zyraqw.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;

import kr.talrero.zyraqw.R;
import kr.talrero.zyraqw.adapter.TwoSnapAdapter;
import kr.talrero.zyraqw.helper.MyHelper;
import kr.talrero.zyraqw.util.JSONParser;

import org.json.JSONObject;

public class FragTwo extends Fragment {
    public static final String ORIENTATION = "orientation";
    /**
     * Static, so one value is shared by every instance and replaced by each onCreate.
     */
    private static FragmentActivity activity;
    /**
     * Null until a load succeeds; set only in onPostExecute and kept across view recreation.
     */
    TwoSnapAdapter products;
    RequestJsonTask task;
    private boolean mHorizontal;

    private RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_two, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setHasFixedSize(true);

        // First creation defaults to true; a restored fragment takes the value saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            mHorizontal = true;
        } else {
            mHorizontal = savedInstanceState.getBoolean(ORIENTATION);
        }

        // With the feature off no load starts, so the status text is hidden.
        if (MyHelper.getIsMore() == false) {
            TextView txt = (TextView) view.findViewById(R.id.txtStatus2);
            txt.setVisibility(View.GONE);
        }
        // A view made anew after the sections came shows them again; onResume asks only while
        // there are none.
        if (products != null) {
            view.findViewById(R.id.txtStatus2).setVisibility(View.GONE);
            mRecyclerView.setAdapter(products);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ORIENTATION, mHorizontal);
    }

    @Override
    public void onResume() {
        if (products == null && MyHelper.getIsMore()) {
            task = new RequestJsonTask(activity);
            task.execute(MyHelper.getMore(activity.getPackageName()));
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // cancel(true) may interrupt the background thread, and a cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so a late result is not shown.
        if (task != null) task.cancel(true);

        super.onPause();
    }

    private void reLoad() {
        // Found through the activity, so it needs the fragment's view attached to the activity's
        // current layout.
        final TextView txt = (TextView) activity.findViewById(R.id.txtStatus2);
        txt.setText("Tap here to reload");
        // One tap starts a new request, and clearing the listener stops further taps from starting
        // another while it runs.
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt.setText("Loading, Please wait...");
                txt.setOnClickListener(null);
                task = new RequestJsonTask(activity);
                task.execute(MyHelper.getMore(activity.getPackageName()));
            }
        });
    }

    private void makeToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    private class RequestJsonTask extends AsyncTask<String, Void, TwoSnapAdapter> {

        private final WeakReference<Activity> activityWeakRef;
        private Context ctx;
        Throwable error;

        public RequestJsonTask(Activity context) {
            this.activityWeakRef = new WeakReference<Activity>(context);
            ctx = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected TwoSnapAdapter doInBackground(String... urls) {
            // Any exception is kept in error and gives a null result, as does a null JSON object.
            TwoSnapAdapter mProducts = null;
            try {
                JSONObject jsonObject = JSONParser.getJSONObject(urls[0], null);

                if (jsonObject != null) {
                    mProducts = JSONParser.getJsonDataTwo(jsonObject);
                }
            } catch (Exception e) {
                error = e;
                e.printStackTrace();
            }

            return mProducts;
        }

        @Override
        protected void onPostExecute(TwoSnapAdapter result) {
            super.onPostExecute(result);

            if (activityWeakRef != null && activityWeakRef.get().isFinishing() == false) {
                // An IOException gets the time-out message, and any other error or a null result
                // gets the generic one; both turn the status text into a reload prompt.
                if (error != null && error instanceof IOException) {
                    reLoad();
                    makeToast(getResources().getString(R.string.time_out));
                } else if (error != null || result == null) {
                    reLoad();
                    makeToast(getResources().getString(R.string.error_occured));
                } else {
                    products = result;
                    TextView txt = (TextView) activity.findViewById(R.id.txtStatus2);
                    txt.setVisibility(View.GONE);

                    if (result != null) {
                        mRecyclerView.setAdapter(products);
                    }
                }
            }
        }

    }
}
