/*
 * Stand-in for UltimateRecyclerView's adapter base (com.marshalchen), which no registry here
 * serves, in the form the app's adapters extend it: n() makes a row's holder, l() binds it and
 * z() counts the rows; RecyclerView's own calls are handed to them. g() tells the list that the
 * data changed, i(start, count) that rows were removed.
 */
package com.marshalchen.ultimaterecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class d_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RecyclerView.ViewHolder n(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("the adapter makes its holders in onCreateViewHolder");
    }

    public abstract void l(RecyclerView.ViewHolder holder, int position);

    public abstract int z();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return n(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        l(holder, position);
    }

    @Override
    public int getItemCount() {
        return z();
    }

    public void g() {
        notifyDataSetChanged();
    }

    public void i(int start, int count) {
        notifyItemRangeRemoved(start, count);
    }
}
