// Stand-in for rvtools: a small replacement written from the app's callers.
package com.olmur.rvtools.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.olmur.rvtools.components.RvtSwipeContextMenu;
import com.olmur.rvtools.property.OnItemClickListener;
import com.olmur.rvtools.property.OnSwipeLeftAction;
import com.olmur.rvtools.property.OnSwipeRightAction;
import com.olmur.rvtools.property.OnViewHolderEventListener;

/** RecyclerView with row clicks, left and right swipe actions and view-holder events by id. */
public class RvtRecyclerView extends RecyclerView {
    private SparseArray<OnViewHolderEventListener> eventListeners = new SparseArray<>();
    private OnSwipeLeftAction swipeLeft;
    private OnSwipeRightAction swipeRight;

    public RvtRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Rows attached from now on report clicks with their adapter position. */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        final View.OnClickListener rowClick = v -> {
            int position = getChildAdapterPosition(v);
            if (position != NO_POSITION) {
                listener.onItemClick(position);
            }
        };
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(rowClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /** A swiped row runs its action (null: no swipe that way), then is rebound so it comes back. */
    public void setSwipeActions(final OnSwipeLeftAction left, final OnSwipeRightAction right,
                                final RvtSwipeContextMenu menu) {
        swipeLeft = left;
        swipeRight = right;
        int directions = (left != null ? ItemTouchHelper.LEFT : 0) | (right != null ? ItemTouchHelper.RIGHT : 0);
        if (directions == 0) {
            return;
        }
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, directions) {
            @Override
            public boolean onMove(RecyclerView rv, ViewHolder holder, ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(ViewHolder holder, int direction) {
                swipe(holder.getAdapterPosition(), direction);
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView rv, ViewHolder holder, float dX, float dY,
                                    int actionState, boolean isCurrentlyActive) {
                if (menu != null) {
                    menu.draw(canvas, holder.itemView, dX);
                }
                super.onChildDraw(canvas, rv, holder, dX, dY, actionState, isCurrentlyActive);
            }
        }).attachToRecyclerView(this);
    }

    /**
     * The row at this adapter position swiped that way (ItemTouchHelper.LEFT or RIGHT): what a
     * finished swipe gesture calls; it also stands for one where no touch screen is at hand.
     */
    public void swipe(int position, int direction) {
        if (position == NO_POSITION) {
            return;
        }
        if (direction == ItemTouchHelper.LEFT && swipeLeft != null) {
            swipeLeft.onSwipeLeft(position);
        } else if (direction == ItemTouchHelper.RIGHT && swipeRight != null) {
            swipeRight.onSwipeRight(position);
        }
        Adapter<?> adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    /** Listeners by view-holder event id. */
    public void setViewHolderEventListeners(SparseArray<OnViewHolderEventListener> listeners) {
        eventListeners = listeners;
    }

    /** Called by a row's view holder: runs the listener registered for the event id, if any. */
    public void delegateViewHolderEvent(int eventId, int position) {
        OnViewHolderEventListener listener = eventListeners.get(eventId);
        if (listener != null) {
            listener.onViewHolderEvent(position);
        }
    }
}
