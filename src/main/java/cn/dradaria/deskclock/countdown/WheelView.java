package cn.dradaria.deskclock.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import cn.dradaria.deskclock.R;

import java.util.LinkedList;
import java.util.List;

/**
 * The adapter-driven wheel of the time pickers: a Z7WheelView whose items come from a
 * WheelAdapter. The current item is the index in the centre row; a tap, or a drag or fling coming
 * to rest, that centres another item tells the changing listeners the old and new index.
 */
public class WheelView extends Z7WheelView {

    private boolean mCyclic;

    private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The id in time_picker_preference tells the kind of value, and so the unit label drawn.
        if (getId() == R.id.minute_view) {
            setType(TYPE_MINITUE);
        } else if (getId() == R.id.ampm_view) {
            setType(TYPE_AMPM);
        }
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(Z7AbsDateView view, int scrollState) {
                if (SCROLL_STATE_IDLE == scrollState) {
                    changeCurrentItem(getCenterViewPos());
                }
            }

            @Override
            public void onScroll(Z7AbsDateView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Z7AbsDateView parent, int position) {
                changeCurrentItem(getCenterViewPos());
            }
        });
    }

    /**
     * Z7WheelView draws the centre row 240 px plus three item heights down; the wheel moves it to
     * its middle, so wheels of other item heights side by side show their values on one line.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(0, getCentreShift());
        super.onDraw(canvas);
    }

    @Override
    protected int getMotionIndex(int y) {
        return super.getMotionIndex(y - getCentreShift());
    }

    private int getCentreShift() {
        return getHeight() / 2 - 240 - (VISIBLE_COUNT - 1) / 2 * ITEM_HEIGHT;
    }

    public void setAdapter(WheelAdapter adapter) {
        String[] items = new String[adapter.getItemsCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getItem(i);
        }
        initDateTime(0, items.length - 1, items);
        setCenterItem(0, true);
    }

    /**
     * The list always wraps as Z7WheelView draws and scrolls it; a cyclic wheel also wraps an
     * index given to setCurrentItem from outside the adapter, which other wheels ignore.
     */
    public void setCyclic(boolean isCyclic) {
        mCyclic = isCyclic;
    }

    public void setCurrentItem(int index) {
        int count = mString.length;
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        int old = mCurrent;
        setCenterItem(index, true);
        if (old != index) {
            notifyChangingListeners(old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    /**
     * Text size in dp; the item keeps the height it had above the text.
     */
    public void setTEXT_SIZE(int size) {
        int additional = ITEM_HEIGHT - TEXT_SIZE;
        TEXT_SIZE = (int) (size * getResources().getDisplayMetrics().density);
        ITEM_HEIGHT = TEXT_SIZE + additional;
        invalidate();
    }

    /**
     * Height in dp added to the text size to make an item's height.
     */
    public void setADDITIONAL_ITEM_HEIGHT(int height) {
        ITEM_HEIGHT = TEXT_SIZE + (int) (height * getResources().getDisplayMetrics().density);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        int old = mCurrent;
        if (old != index) {
            mCurrent = index;
            notifyChangingListeners(old, index);
        }
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
