/*
 * A list preference that maps three choices (ring, vibrate, ring and vibrate) onto two flags,
 * silent and vibrate. Picking a value in the dialog sets the flags, and setting the flags from
 * code selects the matching value. Both paths show the chosen entry as the summary. setSummary
 * also writes it into the summary view captured in onBindView.
 */
package cn.dradaria.deskclock;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AlarmTypePreference extends ListPreference {
    /**
     * These list values pair with the flags: "0" is neither, "1" is silent and vibrate, "2" is
     * vibrate only.
     */
    private final String RING = "0";
    private final String VIBRATE = "1";
    private final String RINGANDVIBRATE = "2";

    private boolean mIsSilent = false;
    private boolean mIsVibrate = false;
    private TextView mSummaryView = null;

    public AlarmTypePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mSummaryView = (TextView) view.findViewById(android.R.id.summary);
        // Re-applies the flags on every bind so the selection matches flags set before the view
        // existed.
        resetListSelect();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // A cancelled dialog leaves the flags and summary unchanged.
        if (positiveResult) {
            String value = getValue().toString();
            if(value.equals(RING)) {
                mIsSilent = false;
                mIsVibrate = false;
            } else if(value.equals(VIBRATE)) {
                mIsSilent = true;
                mIsVibrate = true;
            } else if(value.equals(RINGANDVIBRATE)) {
                mIsSilent = false;
                mIsVibrate = true;
            }
            setSummary(getEntry());
        }
    }

    public void setSilent(boolean silent){
        mIsSilent = silent;
        resetListSelect();
    }

    public boolean isSlient(){
        return mIsSilent;
    }

    public void setVibrate(boolean vibrate){
        mIsVibrate = vibrate;
        resetListSelect();
    }

    public boolean isVibrate(){
        return mIsVibrate;
    }

    private void resetListSelect() {
        // Silent without vibrate matches no branch, so the list value keeps what it had.
        if(!mIsVibrate && !mIsSilent){
            setValue(RING);
        }else if(mIsVibrate && mIsSilent){
            setValue(VIBRATE);
        }else if(mIsVibrate && !mIsSilent){
            setValue(RINGANDVIBRATE);
        }

        setSummary(getEntry());
    }

    /**
     * Lets code outside the class open the choice dialog through onClick.
     */
    public void OnItemClick() {
        onClick();
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        // The view is null until onBindView runs; before that, only the stored summary changes.
        if (mSummaryView != null) {
            mSummaryView.setText(summary);
            if(summary != null && summary.length() > 0) {
                mSummaryView.setVisibility(TextView.VISIBLE);
            } else {
                mSummaryView.setVisibility(TextView.GONE);
            }
        }
    }
}
