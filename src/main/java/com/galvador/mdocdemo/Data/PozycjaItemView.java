/*
 * Binds one Pozycja to a list row with two text views, showing its symbol and quantity text and
 * colouring the symbol by status. The constructor looks up both views once and wires a long-click
 * that passes event code 1 on through delegateEvent; bindViewHolder then runs for each item shown.
 */
package com.galvador.mdocdemo.Data;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.galvador.mdocdemo.R;

import com.olmur.rvtools.adapter.RvtViewHolder;

public class PozycjaItemView extends RvtViewHolder<Pozycja> {
    public TextView ilosc;
    public TextView nazwa;

    public PozycjaItemView(View view) {
        super(view);
        this.nazwa = (TextView) view.findViewById(R.id.tvNazwa);
        this.ilosc = (TextView) view.findViewById(R.id.tvIlosc);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view2) {
                // Returning true marks the long press as consumed, so Android does not also
                // deliver a normal click for it.
                PozycjaItemView.this.delegateEvent(1);
                return true;
            }
        });
    }

    @Override
    public void bindViewHolder(Pozycja pozycja) {
        // Shows the item symbol rather than TowrNazwa.
        this.nazwa.setText(pozycja.getTowrSymb());
        this.ilosc.setText(pozycja.getIlosc_str());
        // red below status 100, green otherwise
        if (pozycja.getStatus_Poz() < 100) {
            // Status 99 falls here and shows red, while exactly 100 takes the else branch and
            // shows green.
            this.nazwa.setTextColor(Color.RED);
        } else {
            this.nazwa.setTextColor(Color.GREEN);
        }
    }
}
