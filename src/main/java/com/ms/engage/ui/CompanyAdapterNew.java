package com.ms.engage.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.ui.autoVideo.BaseViewHolder;

import java.util.ArrayList;

/**
 * The pages of the company (or team) site: one CompanyPageViewHolder card per page, which opens
 * the page or unfolds its subpages.
 */
public class CompanyAdapterNew extends RecyclerView.Adapter<BaseViewHolder> {
    final CompanyInfoActivity context;
    final CompanyInfoActivity activity;
    final int layout;
    final int mode;
    /** Pages of a team's site, whose first entry leads back to the team. */
    boolean isProjectPage;
    private ArrayList<CompanyInfoModel> pages;

    public CompanyAdapterNew(CompanyInfoActivity context, ArrayList<CompanyInfoModel> pages, int layout, CompanyInfoActivity activity, int mode) {
        this.context = context;
        this.pages = pages;
        this.layout = layout;
        this.activity = activity;
        this.mode = mode;
    }

    public void isProjectPage(boolean isProjectPage) {
        this.isProjectPage = isProjectPage;
    }

    public void setData(ArrayList<CompanyInfoModel> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CompanyPageViewHolder(LayoutInflater.from(context).inflate(CompanyPageViewHolder.layoutRes, parent, false), activity, this);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(holder, pages.get(position), position);
    }
}
