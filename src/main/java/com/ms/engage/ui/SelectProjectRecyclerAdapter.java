/*
 * Shows teams to pick from. allProjects is the base list, and projects is what is shown: either
 * the same vector or the filter's last result. Each bind reads the tick state from
 * Cache.selectedProjects. A tap is handed to the host activity according to its type, and then
 * every row is redrawn so the ticks follow the new selection. ProjectFilter always matches against
 * allProjects. When it publishes, an empty query fires Cache.onFilterTextChange, and a query with
 * fewer than three local matches also asks the server, limited to teamType.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;

import java.util.Locale;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;

/**
 * The team picker's list: name and picture per team, ticked when in Cache.selectedProjects (a
 * radio for single choice, a check box for actionType 100). A tap goes to the picking screen.
 * Filtering narrows the list by name; with few matches the server is searched too.
 */
public class SelectProjectRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Context context;
    final int layout;
    final int actionType;
    private ICacheModifiedListener cacheModifiedListener;
    private String teamType = "";
    /**
     * The unfiltered base that every filter pass searches.
     */
    private Vector<Project> allProjects = new Vector<>();
    /**
     * The rows shown. It is the same vector as allProjects until a filter result replaces it.
     */
    private Vector<Project> projects = new Vector<>();
    private final ProjectFilter filter = new ProjectFilter();

    public SelectProjectRecyclerAdapter(Context context, int layout, Vector<Project> projects, int actionType) {
        this.context = context;
        this.layout = layout;
        this.actionType = actionType;
        setData(projects);
    }

    public void setCacheModifiedListener(ICacheModifiedListener listener) {
        cacheModifiedListener = listener;
    }

    /** The team type the server search is limited to. */
    public void setTeamType(String teamType) {
        this.teamType = teamType;
    }

    public void setData(Vector<Project> list) {
        // The incoming vector is copied, so the caller's later changes do not reach the adapter.
        // Neither this method nor change notifies, so notifyData must follow.
        allProjects = new Vector<>(list);
        projects = allProjects;
    }

    /** New search results: shown as they are, and kept as the list further filtering starts from. */
    public void change(Vector<Project> list) {
        setData(list);
    }

    public void notifyData() {
        notifyDataSetChanged();
    }

    public Project getItem(int position) {
        return projects.get(position);
    }

    public ProjectFilter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass. Views are looked up again on
        // each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Project project = projects.get(position);
        // Selection is keyed by project.id, so a team stays ticked across filtering and reloads.
        boolean selected = Cache.selectedProjects.containsKey(project.id);
        ((TextView) view.findViewById(R.id.project_name)).setText(project.name);
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        RadioButton radio = view.findViewById(R.id.radio_btn);
        // actionType 100 shows the check box for multiple choice; any other value shows the radio.
        checkBox.setVisibility(actionType == 100 ? View.VISIBLE : View.GONE);
        radio.setVisibility(actionType == 100 ? View.GONE : View.VISIBLE);
        checkBox.setChecked(selected);
        radio.setChecked(selected);
        // Both controls are made unclickable so the row's click listener is the only input. Their
        // checked state only mirrors the cache.
        checkBox.setClickable(false);
        radio.setClickable(false);
        SimpleDraweeView image = view.findViewById(R.id.project_img);
        image.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(context, project));
        // Spaces become %20 before parsing. With a default photo or no URL, Uri.EMPTY is set and
        // the placeholder from Cache.getDefaultDrawableFromConvName stays visible.
        image.setImageURI(!project.hasDefaultPhoto && project.profileImageUrl != null ? Uri.parse(project.profileImageUrl.replace(" ", "%20")) : Uri.EMPTY);
        // The divider is hidden under the last row only.
        view.findViewById(R.id.separator).setVisibility(position < projects.size() - 1 ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> {
            // The position is read when the tap happens, not from bind time, because filtering can
            // move rows. NO_POSITION means the row is being removed, so the tap is ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION)
                return;
            // SelectProjects receives the index, while MAColleagueTeamShare receives the project
            // itself. Any other host gets no call, but the list is still redrawn.
            if (context instanceof SelectProjects)
                ((SelectProjects) context).onItemClick(adapterPosition);
            else if (context instanceof MAColleagueTeamShare)
                ((MAColleagueTeamShare) context).onItemClick(projects.get(adapterPosition));
            // A full redraw is needed because a single choice can untick a different row.
            notifyDataSetChanged();
        });
    }

    /** Narrows the list by team name; filterText is the last text filtered with. */
    public class ProjectFilter extends Filter {
        public CharSequence filterText = "";

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is trimmed and lowercased in the default locale, and null becomes an empty
            // query that matches every team. For example, "  Dev " becomes "dev", which matches
            // "DevOps".
            String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
            Vector<Project> matches = new Vector<>();
            for (Project project : allProjects)
                if (query.isEmpty() || (project.name != null && project.name.toLowerCase(Locale.getDefault()).contains(query)))
                    matches.add(project);
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // filterText keeps the text as typed, untrimmed; only the checks below trim it.
            filterText = constraint == null ? "" : constraint;
            projects = (Vector<Project>) results.values;
            notifyDataSetChanged();
            String query = filterText.toString().trim();
            // For a non-empty query, the server is asked when there are 0, 1 or 2 local matches
            // and a listener is set. For example, "ab" matching two local teams sends a request,
            // but three matches do not.
            if (query.isEmpty()) {
                if (Cache.onFilterTextChange != null)
                    Cache.onFilterTextChange.onFilterTextChange();
            } else if (results.count < 3 && cacheModifiedListener != null) {
                RequestUtility.sendSearchProjectRequest(teamType, query, cacheModifiedListener, context, false);
            }
        }
    }
}
