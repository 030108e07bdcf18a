/*
 * Binds a list of ZoneRevenue items to RecyclerView rows: each row inflates zone_revenue_list_row,
 * the holder caches its three text views, and binding writes the zone name and the two labelled
 * totals.
 */
package id.compro.compass;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ZoneRevenueAdapter extends RecyclerView.Adapter<ZoneRevenueAdapter.ZoneRevenueViewHolder> {

    private List<ZoneRevenue> zoneRevenueList;

    public class ZoneRevenueViewHolder extends RecyclerView.ViewHolder {
        public TextView name, total_revenue, total_sv;

        public ZoneRevenueViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.zone_name);
            total_revenue = v.findViewById(R.id.total_revenue);
            total_sv = v.findViewById(R.id.total_sv);
        }
    }

    public ZoneRevenueAdapter(List<ZoneRevenue> zoneRevenueList) {
        // The list is kept as passed, not copied, so its size sets the row count, and later
        // changes to it show only after the owner notifies the adapter.
        this.zoneRevenueList = zoneRevenueList;
    }

    @NonNull
    @Override
    public ZoneRevenueViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.zone_revenue_list_row, viewGroup, false);

        return new ZoneRevenueViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ZoneRevenueViewHolder holder, int i) {
        ZoneRevenue zone = zoneRevenueList.get(i);
        holder.name.setText(zone.getName());
        // Values appear after fixed labels; a null total shows as Total Revenue: null.
        holder.total_revenue.setText("Total Revenue: "+zone.getTotal_revenue());
        holder.total_sv.setText("Total SV: "+zone.getTotal_sv());
    }

    @Override
    public int getItemCount() {
        return zoneRevenueList.size();
    }
}
