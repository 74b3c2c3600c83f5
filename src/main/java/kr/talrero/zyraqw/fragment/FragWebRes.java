/*
 * Shows one HTML page, given by mUrl, in a NonLeakingWebView, with a local copy when caching is
 * on. mUrl must be set before the view is created, and it and mVid are saved and restored across
 * recreation. onViewCreated derives a file name from the URL's last segment; if that file exists
 * in the app's files directory and MyHelper.isCache() holds, ReadFileTask reads it, otherwise
 * RequestHTMLTask downloads the page and stores it. Both hand the text to setupContent, which
 * passes it to WebViewSetup with a link callback and a runnable that fades out the progress bar.
 * Missing content ends the activity.
 */
package kr.talrero.zyraqw.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tallatia.ezwebview.Util.WebViewSetup;
import com.tallatia.ezwebview.webviewclients.HClient;
import com.tallatia.ezwebview.webviewleakfix.NonLeakingWebView;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.fenroro.webviewer.ui.WebViewerActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import kr.talrero.zyraqw.R;
import kr.talrero.zyraqw.helper.MyHelper;
import kr.talrero.zyraqw.util.FileUtils;
import kr.talrero.zyraqw.util.MyParser;

public class FragWebRes extends Fragment {
    /**
     * Must be non-null before onViewCreated runs, which reads it without a check.
     */
    public String mUrl = null;
    /**
     * Passed to WebViewSetup with the content; saved and restored with mUrl.
     */
    public boolean mVid = false;

    private CircleProgressBar betterCircleBar;
    private NonLeakingWebView block;
    private RelativeLayout framer;

    private RequestHTMLTask task;
    private ReadFileTask mtask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored after a rotation gets its page back.
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString("URL");
            mVid = savedInstanceState.getBoolean("VID");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("URL", mUrl);
        outState.putBoolean("VID", mVid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web_res, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initBinding(view);

        String file = null;
        // Dropbox links drop a "?dl=1" suffix from the last segment, so "page.html?dl=1" is stored
        // as "page.html"; other URLs keep the whole last segment, query included.
        if (mUrl.contains("https://www.dropbox.com")) {
            file = mUrl.substring(mUrl.lastIndexOf('/') + 1)
                    .replace("?dl=1", "");
        } else file = mUrl.substring(mUrl.lastIndexOf('/') + 1);

        // The cached copy is read only if it exists and caching is still on; otherwise the page is
        // downloaded, which also refreshes the copy.
        if (new File(getActivity().getFilesDir().getAbsolutePath() + "/" + file)
                .exists() && MyHelper.isCache()) {
            mtask = new ReadFileTask();
            mtask.execute(file);
        } else {
            task = new RequestHTMLTask(getActivity(), file);
            task.execute(mUrl);
        }
    }

    /**
     * Must run before setupContent and the lifecycle methods touch the web view, frame and
     * progress bar.
     */
    protected void initBinding(View v) {
        betterCircleBar = (CircleProgressBar) v.findViewById(R.id.progressloadingbarpx);
        block = (NonLeakingWebView) v.findViewById(R.id.videoplayer);
        framer = (RelativeLayout) v.findViewById(R.id.framevideoplayer);
    }

    /**
     * Opens the given address in WebViewerActivity, passed as the "url" extra.
     */
    private void goToURL(String murl) {
        Intent intent = new Intent(getActivity(), WebViewerActivity.class);
        intent.putExtra("url", murl);
        startActivity(intent);
    }

    private void setupContent(String content) {
        try {
            WebViewSetup.setup_content_block_wb(this, framer, block, content, mVid,
                    new HClient.Callback() {
                        @Override
                        public void retrieveCookie(String cookie_string) {
                        }

                        @Override
                        public boolean overridedefaultlogic(String url,
                                                            Activity activity) {
                            // A link ending in "#app" loses that marker and opens in
                            // WebViewerActivity; returning true stops the web view's own handling,
                            // while false lets it load the link as usual.
                            if (url.endsWith("#app")) {
                                String s = url.replace("#app", "");
                                goToURL(s);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }, new Runnable() {

                        @Override
                        public void run() {
                            // Fades the progress bar out and only then removes it from layout, so
                            // it vanishes smoothly and then takes no space.
                            ViewCompat.animate(betterCircleBar).alpha(0.0F)
                                    .withEndAction(new Runnable() {

                                        @Override
                                        public void run() {
                                            betterCircleBar.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    });
        } catch (Exception e) {
            // A setup failure is only logged, and the fragment stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view is null before onViewCreated, so the pause and resume calls are skipped
        // then.
        if (block != null) {
            block.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (block != null) {
            block.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // A page still being read or downloaded is dropped with the view it was for; a new view
        // starts it again in onViewCreated.
        if (mtask != null) mtask.cancel(true);
        if (task != null) task.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A blank page is loaded first to stop the current page before the web view is destroyed.
        block.loadUrl("about:blank");
        block.destroy();
        super.onDestroy();
    }

    /**
     * Not cancelable, so only OK closes it; with close set, OK also ends the activity, on Lollipop
     * and later removing its task from recents too.
     */
    public void showAlertDialog(String message, final boolean close) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (close) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().finishAndRemoveTask();
                    } else getActivity().finish();
                }
            }
        });

        alertDialog.show();
    }

    ///////////////////////////////////////////////////////////////////////////
    //////////////////////// ASYNCTASK ///////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    private class ReadFileTask extends AsyncTask<String, Void, String> {
        Throwable error;

        public ReadFileTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            // Reads the named file through FileUtils on a background thread.
            return FileUtils.readFromFile(getActivity(), urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (error != null && error instanceof IOException) {
            } else if (error != null) {
            } else {
                // Cached text goes through MyHelper.getCache before display; a null read closes
                // the activity without a message.
                if (result != null) {
                    setupContent(MyHelper.getCache(result, getActivity().getPackageName()));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().finishAndRemoveTask();
                    } else getActivity().finish();
                }
            }
        }
    }

    private class RequestHTMLTask extends AsyncTask<String, Void, String> {

        private final WeakReference<Activity> activityWeakRef;
        private Context ctx;
        Throwable error;
        private String file;

        public RequestHTMLTask(Activity context, String file) {
            this.activityWeakRef = new WeakReference<Activity>(context);
            ctx = context;
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            String content = null;
            try {
                // Any download exception is swallowed and leaves content null, which onPostExecute
                // reports as "Content NULL" before closing the activity.
                content = MyParser.getHTML(urls[0], null);
            } catch (Exception e) {
            }

            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Results that arrive while the activity is finishing are dropped.
            if (activityWeakRef != null && activityWeakRef.get().isFinishing() == false) {
                if (error != null && error instanceof IOException) {
                    String message = getResources().getString(R.string.time_out);
                    showAlertDialog(message, true);
                } else if (error != null) {
                    String message = getResources().getString(R.string.error_occured);
                    showAlertDialog(message, true);
                } else {
                    if (result != null) {
                        // The page is shown first and then stored under the derived file name, so
                        // the next view with caching on reads it locally.
                        setupContent(result);
                        if (MyHelper.isCache())
                            MyHelper.createCache(ctx, file, result, ctx.getPackageName());
                    } else showAlertDialog("Content NULL", true);
                }
            }
        }

    }
}
