/*
 * Lists every alarm in a multi-select screen, starting with the alarm passed in the launching
 * intent already selected, and lets the user delete the selected alarms or run the cancel action
 * on one enabled repeating alarm. The selection lives in mSelected, keyed by alarm id. The
 * action-bar select-all checkbox, each row checkbox and row taps all change it, then refresh the
 * count text and the enabled state of the cancel and delete buttons. Rows come from a
 * CursorAdapter over the same cursor that initAllAlarmSet copies into mAllAlarm, which select-all
 * walks and row handlers compare sizes against. A receiver, registered only between onResume and
 * onPause, redraws the date header on time, timezone, locale and alarm broadcasts.
 */
package cn.dradaria.deskclock;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlarmClockDelete extends Activity implements View.OnClickListener {
    
    private LayoutInflater mInflater;
    private ListView mAlarmList;
    private Cursor mCursor;
    private AlarmAdapter mAdapter;
    private TextView mWeek, mLunar, mSolar, mSelectedNum;
    private Button mCancelAlarm, mDeleteAlarm;
    /**
     * Copy of every cursor row, taken once in initView and not rebuilt afterwards, so select-all
     * and the "everything checked" test use the rows as they were at creation.
     */
    private List<Alarm> mAllAlarm;
    private CheckBox mSelectedAll;
    /**
     * Keyed by alarm id, so selecting the same alarm twice keeps one entry; its size drives the
     * count text and both button states.
     */
    private Map<Integer, Alarm> mSelected;
    private ImageView mBackUp;
    
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDay();
        }
    };
    
    /**
     * After adding or removing every alarm, notifyDataSetChanged rebinds the visible rows so their
     * checkboxes redraw from mSelected.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
     @Override
     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         if(isChecked){            
             selectedAll();
         }else{             
             unSelectedAll();
         }
         
         mSelectedNum.setText(String.format(getString(R.string.worldtime_selected), mSelected.size()));
         mAdapter.notifyDataSetChanged();
     }    
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAllAlarm = new ArrayList<Alarm>();
        mSelected = new HashMap<Integer, Alarm>();
        
        
        final Intent intent = getIntent();
        // Without the alarm extra the screen closes at once; with it, that alarm seeds the
        // selection that initView later reads.
        if (intent != null) {
            final Alarm alarm = intent.getParcelableExtra(Alarms.ALARM_INTENT_EXTRA);
            if (alarm == null) {
                finishActivity();
                return;
            }
            mSelected.put(alarm.id, alarm);
        }
        
        ScreenOrientationUtil.setOnlyPortraitOrientation(this);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.alarm_clock_delete);
        initView();
    }
    
    /**
     * Finishes with no exit animation; used both after deletion and by the action-bar up icon.
     */
    private void finishActivity(){
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();

        filter.addAction(AlarmAlert.ALARM_DONE_ACTION);
        filter.addAction(AlarmAlert.ALARM_SNOOZE_CANCELLED_ACTION);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Registration here is paired with unregistration in onPause, so the receiver is only
        // active while the screen is in the foreground.
        registerReceiver(mIntentReceiver, filter);       
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mIntentReceiver);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }
    
    private void initView(){
        initActionBar();
        mAlarmList = (ListView)findViewById(R.id.alarms);
        mWeek = (TextView)findViewById(R.id.week);
        mLunar = (TextView)findViewById(R.id.lunar);
        mSolar = (TextView)findViewById(R.id.solar);
        mCancelAlarm = (Button)findViewById(R.id.cancel_current_alarm);
        mDeleteAlarm = (Button)findViewById(R.id.delete_current_alarm);
        mCancelAlarm.setOnClickListener(this);
        mDeleteAlarm.setOnClickListener(this);
        updateDay();
        mCursor = Alarms.getAlarmsCursor(getContentResolver());
        mAdapter = new AlarmAdapter(this, mCursor);
        mAlarmList.setAdapter(mAdapter);
        mAlarmList.setVerticalScrollBarEnabled(true);
        // The first map entry is the seeded alarm, since only one is selected at this point;
        // cancel starts enabled only if that alarm is enabled and repeats.
        Alarm tmpAlarm = mSelected.entrySet().iterator().next().getValue();
        if(tmpAlarm.enabled && tmpAlarm.daysOfWeek.isRepeatSet() && mSelected.size() == 1){
            mCancelAlarm.setEnabled(true);
        }else {
            mCancelAlarm.setEnabled(false);
        }
        
        // Reads the same cursor the adapter uses, which is why the cursor is rewound afterwards.
        initAllAlarmSet();
    }
    
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View customActionBarView = LayoutInflater.from(this).inflate(R.layout.alarm_clock_delete_actionbar, null);
        actionBar.setCustomView(customActionBarView);
        
        mSelectedNum = (TextView)customActionBarView.findViewById(R.id.selected_num);
        // Starts at 1 to match the single alarm seeded from the intent.
        mSelectedNum.setText(String.format(getString(R.string.worldtime_selected), 1));
        
        mSelectedAll = (CheckBox)customActionBarView.findViewById(R.id.selected_all);
        mSelectedAll.setOnCheckedChangeListener(mCheckedChangeListener);
        
        mBackUp = (ImageView) customActionBarView.findViewById(R.id.actionbar_up);
        mBackUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(); 
            }
        });
        
        actionBar.show();
    }
    
    private void initAllAlarmSet(){
        if(mCursor != null){            
            mCursor.moveToFirst();
            // Builds one Alarm per row from the current cursor position; an empty cursor leaves
            // mAllAlarm empty.
            for (; !mCursor.isAfterLast(); mCursor.moveToNext()) {

                Alarm alarm = new Alarm(mCursor);
                mAllAlarm.add(alarm);
            }
            mCursor.moveToFirst();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_current_alarm:
                cancelAlarm();
                break;
            case R.id.delete_current_alarm:
                deleteAlarm();
                break;
        }
    }
    
    /**
     * Cancel is always disabled after select-all, even when only one alarm exists; delete stays
     * disabled only when there are no alarms at all.
     */
    private void selectedAll(){
        for(Alarm alarm : mAllAlarm){
            mSelected.put(alarm.id, alarm);
        }
        mCancelAlarm.setEnabled(false);
        if(mSelected.size() == 0){
            mDeleteAlarm.setEnabled(false);
        }else{
            mDeleteAlarm.setEnabled(true);
        }        
    }
    
    /**
     * Removes every known id, so the selection normally ends empty and delete is disabled.
     */
    private void unSelectedAll(){
        for(Alarm alarm : mAllAlarm){
            mSelected.remove(alarm.id);
        }
        mCancelAlarm.setEnabled(false);
        if(mSelected.size() == 0){
            mDeleteAlarm.setEnabled(false);
        }else{
            mDeleteAlarm.setEnabled(true);
        } 
    }

    /**
     * Nothing is deleted until the positive button is pressed; the negative button leaves the
     * selection and screen unchanged.
     */
    private void deleteAlarm(){
        new AlertDialog.Builder(this)
        .setIcon(R.drawable.ic_dialog_time)
        .setTitle(getString(R.string.delete_alarm_title))
        .setMessage(getString(R.string.delete_alarm_confirm))
        .setPositiveButton(R.string.delete_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {

                        Set<Map.Entry<Integer, Alarm>> entrySet = mSelected.entrySet();
                        Iterator<Map.Entry<Integer, Alarm>> it = entrySet.iterator();
                        Map.Entry<Integer, Alarm> entry = null;
                        while (it != null && it.hasNext()) {
                            entry = it.next();
                            // Deletes by id, the map key, then the screen closes once every
                            // selected alarm has been handled.
                            Alarms.deleteAlarm(AlarmClockDelete.this, entry.getKey());
                        }
                        
                        finishActivity();
                    }
                })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
    }
    
    private void cancelAlarm(){
        // The cancel button is enabled only while exactly one alarm is selected, so the first
        // entry is that alarm.
        Map.Entry<Integer, Alarm> entry = mSelected.entrySet().iterator().next();
        Alarm alarm = entry.getValue();
        // The enabled and repeating checks are repeated here before saving the cancel state;
        // setNextAlert then reschedules and a toast reports the alarm's time and repeat days.
        if(alarm != null && alarm.enabled && alarm.daysOfWeek.isRepeatSet()){
            Alarms.saveCancelAlarm(this, alarm.id , 0);
            Alarms.setNextAlert(this);
            AlarmUtils.popAlarmSetToast(this, alarm.hour, alarm.minutes,
                    alarm.daysOfWeek, alarm.id);
        }
    }

    /**
     * Header shows the locale's short date, the weekday from the " E" pattern (with a leading
     * space) and the lunar date from ChineseCalendar, all for the current moment.
     */
    private void updateDay(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
        Date todate = new Date();
        String date = dateFormat.format(todate);
        mSolar.setText(date != null? date : "");
        CharSequence weekday = android.text.format.DateFormat.format(" E",calendar);
        mWeek.setText(weekday != null? weekday : "");
        final Time time = new Time();
        time.set(System.currentTimeMillis());
        ChineseCalendar calendar_chinese = new ChineseCalendar(this,time);
        mLunar.setText(getString(R.string.lunar)+" "+calendar_chinese.getChineseDisplay());
    }
    
    private class AlarmAdapter extends CursorAdapter{

        public AlarmAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            // Each row's Alarm is built from the cursor position the adapter has moved to for this
            // view.
            final Alarm alarm = new Alarm(cursor);
            Calendar calendar = Calendar.getInstance();
            DigitalClock digitalClock = (DigitalClock) view.findViewById(R.id.digitalClock);
            digitalClock.setLive(false);
            // Only hour and minute are set, so the clock shows the alarm time on today's date.
            calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
            calendar.set(Calendar.MINUTE, alarm.minutes);
            digitalClock.updateTime(calendar);
            AlarmLeftTime alarmLeftTime = (AlarmLeftTime)view.findViewById(R.id.leftTime);
            alarmLeftTime.setVisibility(alarm.enabled ? View.VISIBLE : View.GONE);
            alarmLeftTime.setAlarmEnable(alarm.enabled);
            if (alarm.enabled) {
                long timeInMillis = 0;
                // When a positive cancelled-days count is stored, the shown time moves later by
                // whole days, e.g. a count of 2 adds 2 × 86,400,000 = 172,800,000 ms; the long
                // literals keep the product from overflowing int.
                int cancelAlarmDaysCount = Alarms.calculateCancelAlarmDays(context, alarm.id);
                if (cancelAlarmDaysCount > 0) {
                    timeInMillis = Alarms.calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek)
                            .getTimeInMillis() + (cancelAlarmDaysCount * 24L * 60L * 60L * 1000L);
                } else {

                    timeInMillis = Alarms.calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek)
                            .getTimeInMillis();
                }
                alarmLeftTime.setAlarmTime(timeInMillis);
            }
            final CheckBox selected = (CheckBox) view.findViewById(R.id.selected);
            // Recycled row views still hold the previous row's listener, so it is cleared before
            // setChecked; otherwise restoring the state would add or remove some other alarm.
            selected.setOnCheckedChangeListener(null);
            // A row is checked exactly when its id is in mSelected, which keeps checks correct
            // after scrolling or select-all.
            selected.setChecked(mSelected.get(alarm.id) != null);
            
            selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        mSelected.put(alarm.id, alarm);
                    }else {
                        mSelected.remove(alarm.id);
                    }
                    mSelectedNum.setText(String.format(getString(R.string.worldtime_selected), mSelected.size()));

                    if(mSelected.size() == 0){
                        mDeleteAlarm.setEnabled(false);
                    }else{
                        mDeleteAlarm.setEnabled(true);
                    }
                    
                    // The select-all listener is detached while its state is synced, because
                    // firing it would select or clear every alarm rather than just reflect this
                    // row's change.
                    if(mSelected.size() == mAllAlarm.size()){
                        mSelectedAll.setOnCheckedChangeListener(null);
                        mSelectedAll.setChecked(true);
                        mSelectedAll.setOnCheckedChangeListener(mCheckedChangeListener);
                    }else{
                        mSelectedAll.setOnCheckedChangeListener(null);
                        mSelectedAll.setChecked(false);
                        mSelectedAll.setOnCheckedChangeListener(mCheckedChangeListener);
                    }
                    
                    // True only for a size of exactly one; cancel then follows whether that one
                    // alarm is enabled and repeating.
                    if(mSelected.size() <= 1 && mSelected.size() != 0){
                        Alarm tmpAlarm = mSelected.entrySet().iterator().next().getValue();
                        if(tmpAlarm.enabled && tmpAlarm.daysOfWeek.isRepeatSet()){
                            mCancelAlarm.setEnabled(true);
                        }else {
                            mCancelAlarm.setEnabled(false);
                        }                        
                    }else{
                        mCancelAlarm.setEnabled(false);
                    }
                }
            });
            AlarmRepeatLabel alarmRepeat = (AlarmRepeatLabel) view.findViewById(R.id.alarmRepeate);
            if (alarm.daysOfWeek.isRepeatSet()) {
                alarmRepeat.setRepeat(alarm.daysOfWeek);
                alarmRepeat.setVisibility(View.VISIBLE);
            } else {
                alarmRepeat.setVisibility(View.GONE);
            }
            TextView alarmLabel = (TextView)view.findViewById(R.id.alarmLabel);
            if(alarm.label != null && alarm.label.length() > 0){
                alarmLabel.setText(alarm.label);
                alarmLabel.setVisibility(View.VISIBLE);
            }else{
                alarmLabel.setVisibility(View.GONE);
            }
            // Tapping anywhere on the row toggles the checkbox, which runs the checkbox listener
            // above, so both paths update the selection the same way.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(selected.isChecked()){
                        selected.setChecked(false);
                    }else{
                        selected.setChecked(true);
                    }
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Only inflates the row layout; bindView fills in every field and listener for each
            // row.
            return mInflater.inflate(R.layout.alarm_clock_delete_item, parent, false);
        }

    }
}
