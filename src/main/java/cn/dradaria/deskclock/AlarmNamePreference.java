/*
 * A preference row that shows its title and an editable name. mAlarmName holds the name whether or
 * not a view is bound, and typing in the field updates it.
 */
package cn.dradaria.deskclock;

import android.content.Context;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The alarm's name, edited in place in the row's own EditText.
 */
public class AlarmNamePreference extends Preference {

    private String mAlarmName;
    /**
     * Null until onBindView runs; setAlarmName checks for that.
     */
    private EditText mNameEdit;

    public AlarmNamePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((TextView) view.findViewById(R.id.nameTitle)).setText(getTitle());
        mNameEdit = (EditText) view.findViewById(R.id.nameEdit);
        mNameEdit.setText(mAlarmName);
        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mAlarmName = s.toString();
            }
        });
    }

    /**
     * The last text typed or set; null when neither has happened.
     */
    public String getAlarmName() {
        return mAlarmName;
    }

    /**
     * Shows the name in the EditText once it is bound.
     */
    public void setAlarmName(String alarmName) {
        mAlarmName = alarmName;
        if (mNameEdit != null) {
            mNameEdit.setText(alarmName);
        }
    }
}
