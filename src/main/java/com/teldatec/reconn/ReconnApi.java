/*
 * Sends a surveyor email as an HTTP form POST off the main thread. Each call to surveyorEmail
 * starts a new AsyncTask that carries the recipient, subject and message. If a listener is given,
 * its onBefore runs before the request and its onAfter receives the response afterwards. A request
 * that throws is logged and reaches onAfter as a null response.
 */
package com.teldatec.reconn;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.teldatec.http.CFSHttpHelper;
import com.teldatec.http.CFSHttpResponse;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReconnApi {

    private Application mApp;

    public static final String URL_API = "https://outpost.vendor.example";

    public static final String URL_SURVEYOR_EMAIL = URL_API + "/api/surveyor/email";

    /**
     * AsyncTask runs both callbacks on the UI thread: onBefore just before the background POST
     * starts, and onAfter once it ends, possibly with a null response.
     */
    public interface SurveyorEmailListener {
        void onBefore(Context context);
        void onAfter(Context context, CFSHttpResponse response);
    }

    public ReconnApi(Application app) {
        mApp = app;
    }

    /**
     * Same as the five-argument form with a null listener, so the outcome reaches the caller only
     * through the returned task.
     */
    public AsyncTask<?, ?, ?> surveyorEmail(Context cxt, String to, String subject, String message) {
        return surveyorEmail(cxt, to, subject, message, null);
    }

    public AsyncTask<?, ?, ?> surveyorEmail(Context cxt, String to, String subject, String message, SurveyorEmailListener listener) {
        // A fresh task is built per call because an AsyncTask can be executed only once; execute
        // returns that same task, which lets the caller cancel or wait on it.
        SurveyorEmailTask eTask = new SurveyorEmailTask(cxt, listener);
        return eTask.execute(to, subject, message);
    }

    protected class SurveyorEmailTask extends AsyncTask<String, Void, CFSHttpResponse> {

        private Context mContext;
        private SurveyorEmailListener mListener;

        public SurveyorEmailTask(Context context, SurveyorEmailListener listener) {
            mContext = context;
            mListener = listener;
        }

        @Override
        protected CFSHttpResponse doInBackground(String... details) {
            CFSHttpResponse response = null;

            try {
                // details must hold to, subject and message in that order, as surveyorEmail passes
                // them; they are sent as the form fields to, subject and body.
                ArrayList<NameValuePair> vars = new ArrayList<NameValuePair>(1);
                vars.add(new BasicNameValuePair("to", details[0]));
                vars.add(new BasicNameValuePair("subject", details[1]));
                vars.add(new BasicNameValuePair("body", details[2]));

                response = CFSHttpHelper.post(URL_SURVEYOR_EMAIL, vars);
            } catch (Exception e) {
                // Any exception, including one thrown by the POST, leaves response null, and
                // onPostExecute passes that null on unchanged.
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                mListener.onBefore(mContext);
            }
        }

        @Override
        protected void onPostExecute(CFSHttpResponse response) {
            if (mListener != null) {
                mListener.onAfter(mContext, response);
            }
        }

    }
}
