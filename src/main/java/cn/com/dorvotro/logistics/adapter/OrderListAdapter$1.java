/*
 * Click listener that passes its stored position to the owner's firstListener; owner must be set
 * before any click.
 */
package cn.com.dorvotro.logistics.adapter;

import android.view.View;

class OrderListAdapter$1 implements View.OnClickListener {

    int position;

    OrderItemAdapter owner;


    @Override
    public void onClick(View v) {
        owner.firstListener.onItemClick(position);
    }
}
