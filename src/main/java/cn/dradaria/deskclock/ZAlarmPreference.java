/*
 * A ringtone preference for an alarm sound that shows the chosen tone's title as its summary.
 * setAlert stores the URI and looks up the title in a background task, showing a loading text
 * until it arrives, or the silent text for a null URI. A newer setAlert cancels the older lookup.
 * The summary view found at bind time is shown or hidden depending on whether the summary has
 * text.
 */
package cn.dradaria.deskclock;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ZAlarmPreference extends RingtonePreference {
    /**
     * Null means no sound, shown with the silent summary.
     */
    private Uri mAlert;
    /**
     * The lookup still in flight, kept so the next setAlert can cancel it.
     */
    private AsyncTask mRingtoneTask;
    private TextView mSummaryView = null;

    public ZAlarmPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Kept so setSummary can show or hide the view; it is null before the first bind, and then
        // only the superclass summary changes.
        mSummaryView = (TextView) view.findViewById(android.R.id.summary);
    }

    @Override
    protected void onSaveRingtone(Uri ringtoneUri) {
        setAlert(ringtoneUri);
    }

    @Override
    protected Uri onRestoreRingtone() {
        // A URI naming the default alarm is resolved to the tone currently set as default before
        // it goes to the picker.
        return RingtoneManager.isDefault(mAlert) ?
                RingtoneManager.getActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_ALARM) :
                mAlert;
    }

    public void setAlert(Uri alert) {
        mAlert = alert;
        if (alert != null) {
            setSummary(R.string.loading_ringtone);
            // Cancelling the older lookup, together with the isCancelled check in onPostExecute,
            // stops a slow earlier lookup from overwriting the newer title.
            if (mRingtoneTask != null) {
                mRingtoneTask.cancel(true);
            }

            mRingtoneTask = new AsyncTask<Uri, Void, String>() {
                @Override
                protected String doInBackground(Uri...params) {
                    // If the stored URI gives no ringtone, the title of the system default alarm
                    // is used; if that also fails the summary becomes null and its view is hidden.
                    Ringtone r = RingtoneManager.getRingtone(getContext(), params[0]);
                    if (r == null){
                        r = RingtoneManager.getRingtone(getContext(), Settings.System.DEFAULT_ALARM_ALERT_URI);
                    }
                    return (r != null) ? r.getTitle(getContext()) : null;
                }

                @Override
                protected void onPostExecute(String title) {
                    if (!isCancelled()) {
                        setSummary(title);
                        mRingtoneTask = null;
                    }
                }
            }.execute(alert);
        } else {
            setSummary(R.string.silent_alarm_summary);
        }
    }

    public Uri getAlert() {
        return mAlert;
    }

    /**
     * Lets outside code run the same click handling as a tap, which for a RingtonePreference opens
     * its ringtone chooser.
     */
    public void OnItemClick() {
        onClick();
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        if (mSummaryView != null) {
            if (summary != null && summary.length() > 0) {
                mSummaryView.setVisibility(View.VISIBLE);
                mSummaryView.setText(summary);
            } else {
                mSummaryView.setText("");
                mSummaryView.setVisibility(View.GONE);
            }
        }
    }
}
