/*
 * Feeds a RecyclerView from a caller-supplied list of Announcements, one row per entry showing its
 * title and date. Rows are inflated from announcement_list_row, and the holder looks up their two
 * TextViews once, so binding only sets text.
 */
package id.compro.compass;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.AnnouncementViewHolder> {

    /**
     * Held by reference, not copied, and read on every call, so after changing it the caller must
     * notify the adapter for the rows to match.
     */
    private List<Announcements> announcementsList;

    public class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        public TextView title, date;

        public AnnouncementViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.announcement_title);
            date = (TextView) view.findViewById(R.id.announcement_date);
        }
    }


    public AnnouncementAdapter(List<Announcements> announcementsList) {
        this.announcementsList = announcementsList;
    }

    @NonNull
    @Override
    public AnnouncementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.announcement_list_row, parent, false);

        return new AnnouncementViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AnnouncementViewHolder holder, int position) {
        // RecyclerView supplies a position below getItemCount, which is the list's current size.
        Announcements an = announcementsList.get(position);
        holder.title.setText(an.getTitle());
        holder.date.setText(an.getDate());
    }

    @Override
    public int getItemCount() {
        return announcementsList.size();
    }
}
