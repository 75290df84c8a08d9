/*
 * Feeds a list of Pozycja rows through the RvtAdapter base. updateTowarList swaps in new rows,
 * stamps each with a Date parsed from its local time text and sorts them newest first, and
 * removeAll empties the list. createViewHolder inflates item_small into a PozycjaItemView for each
 * row.
 */
package com.galvador.mdocdemo.Data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvador.mdocdemo.R;

import com.olmur.rvtools.adapter.RvtAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PositionAdapter extends RvtAdapter<Pozycja, PozycjaItemView> {
    public Context context;

    /**
     * Clears before adding, so the result holds exactly the rows of newTowarList, including any
     * duplicates it contains.
     */
    public void updateTowarList(List<Pozycja> newTowarList, Context context) {
        this.context = context;
        adapterItems.clear();
        adapterItems.addAll(newTowarList);
        // A fresh formatter is made on each call. The pattern expects year-month-day, a space,
        // then 24-hour hours, minutes and seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Pozycja item : (List<Pozycja>) adapterItems) {
            try {
                // When parsing fails, the stack trace is printed and the row keeps whatever date
                // it held before, or the earliest date if it held none, so it sorts last.
                item.setData(formatter.parse(item.getLocalTime()));
            } catch (ParseException e) {
                e.printStackTrace();
                if (item.getData() == null) item.setData(new Date(0));
            }
        }
        Collections.sort((List<Pozycja>) adapterItems, new Comparator<Pozycja>() {
            @Override
            public int compare(Pozycja o1, Pozycja o2) {
                // The arguments are reversed so the later Date comes first: a row stamped 10:00
                // sorts ahead of one stamped 09:00.
                return o2.getData().compareTo(o1.getData());
            }
            //comparing two timestamps

        });
        notifyDataSetChanged();
    }

    public void removeAll() {
        adapterItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy; changing it does not call
     * notifyDataSetChanged.
     */
    public List<Pozycja> getAll() {
        return (List<Pozycja>) adapterItems;
    }


    @Override
    public PozycjaItemView createViewHolder(int viewType, ViewGroup parent) {
        return new PozycjaItemView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_small, parent, false));
    }

    @Override
    public List<Pozycja> initItemsCollection() {
        return new ArrayList<>();
    }
}
