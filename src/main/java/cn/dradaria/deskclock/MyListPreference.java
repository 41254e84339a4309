package cn.dradaria.deskclock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A ListPreference holding a second value, value1, picked in the same dialog from the same
 * entries: entries whose value is below 100 give value, the others value1. The dialog checks one
 * entry of each kind, the one clicked last, and OK stores both.
 */
public class MyListPreference extends ListPreference {

    private String mValue1;
    private boolean[] mChecked;
    private int mClickedIndex;
    private int mClickedIndex1;

    public MyListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue1(String value1) {
        mValue1 = value1;
    }

    public String getValue1() {
        return mValue1;
    }

    public CharSequence getEntry1() {
        int index = findIndexOfValue(mValue1);
        return index >= 0 && getEntries() != null ? getEntries()[index] : null;
    }

    private boolean isValue1(int index) {
        return Integer.parseInt(getEntryValues()[index].toString()) >= 100;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        mClickedIndex = findIndexOfValue(getValue());
        mClickedIndex1 = findIndexOfValue(mValue1);
        mChecked = new boolean[getEntries().length];
        if (mClickedIndex >= 0) {
            mChecked[mClickedIndex] = true;
        }
        if (mClickedIndex1 >= 0) {
            mChecked[mClickedIndex1] = true;
        }
        builder.setMultiChoiceItems(getEntries(), mChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                int old = isValue1(which) ? mClickedIndex1 : mClickedIndex;
                if (old >= 0 && old != which) {
                    mChecked[old] = false;
                    ((AlertDialog) dialog).getListView().setItemChecked(old, false);
                }
                // A click on the checked entry keeps it checked.
                mChecked[which] = true;
                ((AlertDialog) dialog).getListView().setItemChecked(which, true);
                if (isValue1(which)) {
                    mClickedIndex1 = which;
                } else {
                    mClickedIndex = which;
                }
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // ListPreference's own handling knows a single clicked entry, so it is not called.
        if (positiveResult && mClickedIndex >= 0 && mClickedIndex1 >= 0) {
            String value = getEntryValues()[mClickedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
                setValue1(getEntryValues()[mClickedIndex1].toString());
            }
        }
    }
}
