/*
 * A list preference that carries a snooze interval and a maximum snooze count, plus a checkbox in
 * its layout that turns snoozing on or off. The summary reads "interval, count" while snooze is on
 * and shows a fixed "no snooze" text when it is off. The row's checkbox and summary views are
 * looked up again on every bind. Until the first bind they are null, so the setters only store
 * state.
 */
package cn.dradaria.deskclock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class SnoozePreference extends MyListPreference implements CompoundButton.OnCheckedChangeListener{
	
	private CheckBox mSnoozeCheckBox;
	private TextView mSnoozeSummary;
	private boolean mIsSnooze = true;	
    private Context mContext;
	
    public SnoozePreference(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        // Clears the widget layout, because the row's own layout supplies the checkbox.
        setWidgetLayoutResource(0);
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    	mSnoozeCheckBox = (CheckBox) view.findViewById(R.id.snoozeCheckbox);
    	// The listener is attached before setSnooze runs. If the restored state differs from the
    	// checkbox, the change then also refreshes the summary.
    	mSnoozeCheckBox.setOnCheckedChangeListener(this);
    	mSnoozeSummary = (TextView) view.findViewById(R.id.snoozeSummary);
    	setSummary(getEntry() + ", " + getEntry1());
    	setSnooze(mIsSnooze);
    }
    
    public boolean getSnooze(){
    	return mIsSnooze;
    }
    
    public void setSnooze(boolean isSnooze){
    	mIsSnooze = isSnooze;
    	if (mSnoozeCheckBox != null)
    		mSnoozeCheckBox.setChecked(isSnooze);
    }
    
    public void setSnoozeTime(int snoozeTime){
    	setValue(snoozeTime + "");
    }
    
    public void setSnoozeMaxCount(int snoozeMaxCount){
    	// The count is stored offset by 100 in the second value. For example, a count of 3 is
    	// saved as "103", and getSnoozeMaxCount reads it back as 103 - 100 = 3.
    	setValue1((snoozeMaxCount+100) + "");
    }
    
    /**
     * Parses the entry value that matches the stored interval. If no entry matches, it falls back
     * to 10.
     */
    public int getSnoozeTime(){
    	int index = findIndexOfValue(getValue());
    	if(index != -1)
    		return Integer.parseInt(getEntryValues()[index].toString());
    	else
    		return 10;
    }
    
    /**
     * Looks up the stored second value and removes the 100 offset. If no entry matches, it returns
     * 0.
     */
    public int getSnoozeMaxCount(){
    	int index = findIndexOfValue(getValue1());
    	if(index == -1)
    		return 0;
    	else
    		return (Integer.parseInt(getEntryValues()[index].toString())-100);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Confirming the dialog always turns snooze back on and shows the new choices in the
        // summary. Cancelling changes nothing.
        if (positiveResult){
        	setSnooze(true);
    		setSummary(getEntry() + ", " + getEntry1());
        }
    }
    
    @Override
    public void setSummary(CharSequence summary) {
    	Log.e("setSummary summary:"+summary);
        super.setSummary(summary);
        Log.e("mSnoozeSummary:"+mSnoozeSummary);
        // Copies the text into the custom summary view once it has been bound. Before the first
        // bind only the standard summary is set.
        if (mSnoozeSummary != null){
        	mSnoozeSummary.setText(summary);
        }
    }
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mIsSnooze = isChecked;
		if(mIsSnooze == false){
			Log.e("mIsSnooze = false");
			setSummary(mContext.getResources().getString(R.string.no_snooze));
		} else {
			Log.e("mIsSnooze = true");
        	setSummary(getEntry() + ", " + getEntry1());
		}
	}
	public void OnItemClick() {
		this.onClick();
	}

}
