/*
 * Feeds a RecyclerView from a list of Commission entries, each row showing the total and the
 * period it covers. Row views come from commission_list_row, and the holder caches their TextViews
 * so binding only sets text.
 */
package id.compro.compass;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CommissionAdapter extends RecyclerView.Adapter<CommissionAdapter.CommissionViewHolder> {

    /**
     * Kept by reference, and its size and items are read live, so the adapter must be notified
     * after the list changes.
     */
    private List<Commission> commissionList;

    public class CommissionViewHolder extends RecyclerView.ViewHolder {
        public TextView total, date;

        public CommissionViewHolder(View view) {
            super(view);
            total = (TextView) view.findViewById(R.id.commission_total);
            date = (TextView) view.findViewById(R.id.commission_date);
        }
    }


    public CommissionAdapter(List<Commission> commissionList) {
        this.commissionList = commissionList;
    }

    @NonNull
    @Override
    public CommissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached here because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.commission_list_row, parent, false);

        return new CommissionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CommissionViewHolder holder, int position) {
        Commission cm = commissionList.get(position);
        holder.total.setText(cm.getTotal());
        // The period is start and end joined by a spaced hyphen, so start A and end B show as "A -
        // B".
        holder.date.setText(cm.getStartDate() + " - " + cm.getEndDate());
    }

    @Override
    public int getItemCount() {
        return commissionList.size();
    }
}
