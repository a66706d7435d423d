// Stand-in for the cropper demo's aspect-ratio list adapter (not in cropper 1.0.1): 自由, 1:1, 3:4, 4:3, 9:16, 16:9.
package com.edmodo.cropper.g;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

public class b extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface a { void a(com.edmodo.cropper.i.a item); }

    private final com.edmodo.cropper.i.a[] items = {
            new com.edmodo.cropper.i.a(0, 0, false), new com.edmodo.cropper.i.a(1, 1, true),
            new com.edmodo.cropper.i.a(3, 4, true), new com.edmodo.cropper.i.a(4, 3, true),
            new com.edmodo.cropper.i.a(9, 16, true), new com.edmodo.cropper.i.a(16, 9, true)};
    private int selected, selectedColor = Color.RED;
    private a listener;

    public b() {}

    public void g(int selectedColor) { this.selectedColor = selectedColor; notifyDataSetChanged(); }

    public void h(a listener) { this.listener = listener; }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(parent.getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        tv.setGravity(Gravity.CENTER);
        return new RecyclerView.ViewHolder(tv) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        com.edmodo.cropper.i.a item = items[position];
        TextView tv = (TextView) holder.itemView;
        tv.setText(item.e() ? item.a() + ":" + item.b() : "自由");
        tv.setTextColor(position == selected ? selectedColor : Color.GRAY);
        tv.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            selected = pos;
            notifyDataSetChanged();
            if (listener != null) listener.a(items[pos]);
        });
    }

    @Override
    public int getItemCount() { return items.length; }
}
