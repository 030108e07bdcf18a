/*
 * Feeds a RecyclerView from a list of CountryRevenue entries, inflating country_revenue_list_row
 * for each row and showing the country name and its total SV. The holder looks up its views once,
 * and binding reads the entry at the given position and sets their text.
 */
package id.compro.compass;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CountryRevenueAdapter extends RecyclerView.Adapter<CountryRevenueAdapter.CountryRevenueViewHolder> {

    /**
     * Held by reference and read live, so any change to it must be followed by a notify call on
     * the adapter.
     */
    private List<CountryRevenue> countryRevenueList;

    public class CountryRevenueViewHolder extends RecyclerView.ViewHolder {
        public TextView total_revenue, name, total_sv;

        public CountryRevenueViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.country_name);
            total_sv = (TextView) view.findViewById(R.id.country_total_sv);
        }
    }


    public CountryRevenueAdapter(List<CountryRevenue> countryRevenueList) {
        this.countryRevenueList = countryRevenueList;
    }

    @NonNull
    @Override
    public CountryRevenueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is given for layout params only; RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.country_revenue_list_row, parent, false);

        return new CountryRevenueViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryRevenueViewHolder holder, int position) {
        CountryRevenue cr = countryRevenueList.get(position);
        holder.name.setText(cr.getName());
        // Total SV gets a label in front, so a value "120" shows as "Total SV: 120", and a null
        // value shows as "Total SV: null" because string concatenation turns null into that text.
        holder.total_sv.setText("Total SV: " + cr.getTotal_sv());
    }

    @Override
    public int getItemCount() {
        return countryRevenueList.size();
    }
}
