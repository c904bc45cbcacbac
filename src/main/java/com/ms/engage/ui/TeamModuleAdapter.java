/*
 * Lists team modules as rows with switches, built from a copy of Cache.tempTeamModule's entries
 * taken when the adapter is created. Modules enabled at domain level get a switch row, and the
 * rest get an unbound hidden row. Each switch shows enabledAtTeamLevel, except that the "CHAT"
 * module is forced off and disabled with a message unless canEnableChatModule(true) has been
 * called. User changes go to TeamModuleCheckedListener.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.TeamModule;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.recycler.ItemTouchHelperViewHolder;

import java.util.ArrayList;

public class TeamModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Filled once in the constructor, so later changes to Cache.tempTeamModule do not reach this
     * list.
     */
    public ArrayList<TeamModule> list = new ArrayList<>();
    TeamModuleListFragment listFragment;

    public static final int NORAMAL = 1;
    public static final int HIDDEN = 2;
    /**
     * Defaults to false, so chat stays locked until canEnableChatModule(true) is called.
     */
    boolean chatModuleEnabled;


    protected TeamModuleAdapter(Context context, TeamModuleListFragment listFragment) {
        this.context = context;
        list.clear();
        list.addAll(Cache.tempTeamModule);
        this.listFragment = listFragment;
    }

    /**
     * Does not notify the adapter, so rows already bound keep their old chat state until they are
     * rebound.
     */
    public void canEnableChatModule(boolean chatModuleEnabled){
        this.chatModuleEnabled = chatModuleEnabled;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        TeamModule team = list.get(position);
        // Rows not enabled at domain level use the hidden layout.
        return team.enabledAtDomainLevel? NORAMAL : HIDDEN;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TeamModule module = list.get(position);

        if (holder.getItemViewType() == NORAMAL) {
            ModuleViewHolder moduleViewHolder = (ModuleViewHolder) holder;
            moduleViewHolder.name.setText(module.title);
            moduleViewHolder.description.setText(module.description);
            // The old listener is removed before setChecked, so a recycled row does not report its
            // programmatic state to the previous module's listener.
            moduleViewHolder.switchButton.setOnCheckedChangeListener(null);
            MAThemeUtil.INSTANCE.setSwitchColor(moduleViewHolder.switchButton);

            if (module.enabledAtTeamLevel) moduleViewHolder.switchButton.setChecked(true);
            else moduleViewHolder.switchButton.setChecked(false);

            // The key match ignores case, so "chat" is locked as well.
            if(module.moduleKey.equalsIgnoreCase("CHAT") && !chatModuleEnabled){
                moduleViewHolder.switchButton.setChecked(false);
                moduleViewHolder.switchButton.setEnabled(false);
                moduleViewHolder.message.setVisibility(View.VISIBLE);
            }else{
                // The listener is attached only after the checked state is set, so binding does
                // not report a change. Enabled and message are reset because a recycled view may
                // have been a locked chat row.
                moduleViewHolder.switchButton.setOnCheckedChangeListener(new TeamModuleCheckedListener(this, module));
                moduleViewHolder.switchButton.setEnabled(true);
                moduleViewHolder.message.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NORAMAL)
            return new ModuleViewHolder(LayoutInflater.from(context).inflate(R.layout.team_module_item, parent, false));
        else
            return new HiddenModuleViewHolder(LayoutInflater.from(context).inflate(R.layout.team_module_item_hind, parent, false));
    }


    /**
     * Implements ItemTouchHelperViewHolder: when selected, the name and icon take the theme
     * colour; when cleared, they go back to black.
     */
    class ModuleViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        ImageView icon;
        TextView name;
        TextView description;
        SwitchCompat switchButton;
        TextView message;

        public ModuleViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            message = itemView.findViewById(R.id.message);
            description = itemView.findViewById(R.id.description);
            switchButton = itemView.findViewById(R.id.switchBtn);
            icon.setImageTintList(ContextCompat.getColorStateList(context, R.color.black));
        }

        @Override
        public void onItemSelected() {
            name.setTextColor(context.getResources().getColor(R.color.theme_color));
            icon.setImageTintList(ContextCompat.getColorStateList(context, R.color.theme_color));
        }

        @Override
        public void onItemClear() {
            name.setTextColor(context.getResources().getColor(R.color.black));
            icon.setImageTintList(ContextCompat.getColorStateList(context, R.color.black));
        }
    }

    /**
     * Has no fields, and onBindViewHolder binds nothing for it.
     */
    class HiddenModuleViewHolder extends RecyclerView.ViewHolder {
        public HiddenModuleViewHolder(View itemView) {
            super(itemView);
        }
    }

}
