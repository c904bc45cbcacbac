/*
 * Renders a colleague's profile as expandable sections. Each ProfileData is a parent row showing a
 * label, and its children (addresses, single key/value fields, experience or education entries)
 * are all bound into one shared child layout by switching which views are visible. The constructor
 * hands the list to the base adapter and decides edit mode from the caller's flag and a stored
 * server version string. In edit mode every header shows a tinted edit icon and opens
 * EditProfileScreen for that section's key; otherwise a header is hidden when its section holds no
 * non-empty value. Because holders are recycled across item types, child binding first resets
 * every optional view to a default state and then shows only what the current item fills.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Education;
import com.ms.engage.Cache.Experience;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.NewAddress;
import com.ms.engage.Cache.ProfileData;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ColleagueInfoRecyclerAdapter extends ExpandableRecyclerAdapter<ColleagueInfoRecyclerAdapter.ColleagueInfoParentViewHolder, ColleagueInfoRecyclerAdapter.ColleagueInfoChildViewHolder>
{
    public static final String TAG = ColleagueInfoRecyclerAdapter.class.getSimpleName();

    public Context context;
    public ArrayList<ProfileData> fullProfile;
    /**
     * Read on every parent bind; can later be overwritten through setInEditMode, which skips the
     * version check made in the constructor.
     */
    boolean inEditMode = false;

    public ColleagueInfoRecyclerAdapter(@NonNull List<? extends ParentListItem> itemList)
    {
        super(itemList);
    }

    public ColleagueInfoRecyclerAdapter(ArrayList<ProfileData> fullProfile, Context context, boolean inEditMode)
    {
        // Passes the same list to the base adapter as its parent items, so each ProfileData
        // becomes one expandable section and its children come from the base class.
        this(fullProfile);

        this.fullProfile = fullProfile;
        this.context = context;
        // Clears the header flag inherited from the base adapter; the header and footer holder
        // factories below return null.
        isHeader = false;
        // Editing is only offered when the server version is 12.6 or newer
        this.inEditMode = (Utility.compareVersion(PulsePreferencesUtility.INSTANCE.get(context).getString("mangoapps_current_version", "0.0"), "12.6") > -1)
                && inEditMode;
        Log.d(TAG, "ColleagueInfoRecyclerAdapter: " + this.fullProfile.size());
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder headerViewHolder, int i)
    {

    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder footerViewHolder, int i)
    {

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderHolder(ViewGroup parentViewGroup)
    {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterHolder(ViewGroup parentViewGroup)
    {
        return null;
    }

    @Override
    public ColleagueInfoParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.colleague_info_expandable_header_layout, parentViewGroup, false);
        return new ColleagueInfoParentViewHolder(view);
    }

    @Override
    public ColleagueInfoChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.colleague_info_expandable_child_layout, childViewGroup, false);
        return new ColleagueInfoChildViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(ColleagueInfoParentViewHolder parentViewHolder, int position, ParentListItem parentListItem)
    {
        // Parent items are always the ProfileData entries given to the constructor, so the cast
        // holds for this adapter's own data.
        final ProfileData profile = (ProfileData) parentListItem;

        Log.d(TAG, "position: " +position);
        parentViewHolder.headerLabel.setText(profile.label);
        // Outside edit mode the header's visibility depends on whether the section has any
        // content; the edit icon is always hidden.
        if (!inEditMode)
        {
            parentViewHolder.editIcon.setVisibility(View.GONE);
            // addResFound is set only for address sections and expEduFound for every other kind;
            // they are only ever tested together, so either one marks the section as non-empty.
            boolean expEduFound = false, addResFound = false;
            if (profile.isExperience)
            {
                // The labelled break leaves both loops at the first non-null, non-empty value, so
                // the scan stops as soon as one filled field is found.
                searching:
                for (Experience exp : profile.experience)
                {
                    for (KeyValue kval : exp.experience)
                    {
                        if (kval.value != null && !kval.value.isEmpty())
                        {
                            expEduFound = true;
                            break searching;
                        }
                    }
                }
            } else if (profile.isEducation)
            {
                searching:
                for (Education ed : profile.education)
                {
                    for (KeyValue edVal : ed.education)
                    {
                        if (edVal.value != null && !edVal.value.isEmpty())
                        {
                            expEduFound = true;
                            break searching;
                        }
                    }
                }
            } else if (profile.isAddress)
            {
                searching:
                for (NewAddress ad : profile.newAddresses)
                {
                    for (KeyValue add : ad.addresslist)
                    {
                        if (add.value != null && !add.value.isEmpty())
                        {
                            addResFound = true;
                            break searching;
                        }
                    }
                }
            } else
            {
                // Sections that are not experience, education or address keep flat key/value
                // fields, so a single loop is enough.
                searching:
                for (KeyValue v : profile.other)
                {
                    if (v.value != null && !v.value.isEmpty())
                    {
                        expEduFound = true;
                        break searching;
                    }
                }
            }
            // Hide the header when the section has no filled-in value
            if (!expEduFound && !addResFound)
            {
                // Only the label and divider are hidden; the row itself is still bound. For
                // example, an education section whose entries all hold null or "" values leaves
                // both flags false and gets no visible header.
                parentViewHolder.headerLabel.setVisibility(View.GONE);
                parentViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
            } else
            {
                // Both views must be made visible again because a recycled holder may have been
                // hidden for an empty section.
                parentViewHolder.headerLabel.setVisibility(View.VISIBLE);
                parentViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
        } else
        {
            // In edit mode every header is shown, empty or not, so empty sections can still be
            // opened for editing.
            parentViewHolder.headerLabel.setVisibility(View.VISIBLE);
            parentViewHolder.editIcon.setVisibility(View.VISIBLE);
            // SRC_IN keeps the icon's shape (its alpha) and paints it entirely in the theme color.
            Drawable d = context.getResources().getDrawable(R.drawable.editinfo);
            d.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN));
            ((ImageView) parentViewHolder.editIcon).setImageDrawable(d);

            // The listener is set on the whole row, so tapping anywhere on the header opens the
            // editor, not only the icon.
            parentViewHolder.itemView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    // The section key tells the editor which section to open; the context must be
                    // a BaseActivity or the casts below throw, and 1515 is the request code its
                    // onActivityResult will receive.
                    Intent in = new Intent(context, EditProfileScreen.class);
                    in.putExtra("key", profile.key);
                    ((BaseActivity) context).isActivityPerformed = true;
                    ((BaseActivity) context).startActivityForResult(in, 1515);
                }

            });
        }
    }

    /**
     * Child items are NewAddress, KeyValue or Experience; anything else falls to the last branch
     * and is cast to Education, which throws for any other type.
     */
    @Override
    public void onBindChildViewHolder(ColleagueInfoChildViewHolder childViewHolder, int position, Object childListItem)
    {
        // Reset block: a recycled holder may still show views from a different item type, so every
        // optional view is hidden, slot 1 shown, and the default padding and divider restored
        // before the type-specific code runs.
        childViewHolder.parentLayout.setVisibility(View.GONE);
        childViewHolder.addressLayout.setVisibility(View.GONE);
        childViewHolder.expEdu2.setVisibility(View.GONE);
        childViewHolder.expEdu3.setVisibility(View.GONE);
        childViewHolder.expEdu4.setVisibility(View.GONE);
        childViewHolder.expEdu5.setVisibility(View.GONE);
        childViewHolder.expEduLabel2.setVisibility(View.GONE);
        childViewHolder.expEduLabel3.setVisibility(View.GONE);
        childViewHolder.expEduLabel4.setVisibility(View.GONE);
        childViewHolder.expEduLabel5.setVisibility(View.GONE);
        childViewHolder.expEdu1.setVisibility(View.VISIBLE);
        childViewHolder.expEduLabel1.setVisibility(View.VISIBLE);
        childViewHolder.addressType.setVisibility(View.GONE);
        childViewHolder.addressLine3.setVisibility(View.GONE);
        childViewHolder.addressCountry.setVisibility(View.GONE);
        childViewHolder.addressPrimary.setVisibility(View.GONE);
        // setPadding takes pixels; 10 px top padding is the default, and empty items drop it to 0
        // to collapse.
        childViewHolder.itemView.setPadding(0, 10, 0, 0);
        childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        // Address fields are positional: index 0 fills addressType, 1 addressLine1, 2
        // addressLine2, 3 to 5 are joined into addressLine3, 6 gives the country and 7 the primary
        // flag. Each step checks both the list size and that the value is non-empty.
        if (childListItem instanceof NewAddress)
        {
            NewAddress newAddress = (NewAddress) childListItem;
            childViewHolder.parentLayout.setVisibility(View.GONE);
            childViewHolder.addressLayout.setVisibility(View.VISIBLE);
            if (newAddress.addresslist.size() >= 1 && !newAddress.addresslist.get(0).value.isEmpty())
            {
                childViewHolder.addressType.setText(newAddress.addresslist.get(0).value);
                childViewHolder.addressType.setVisibility(View.VISIBLE);
            }
            if (newAddress.addresslist.size() >= 2 && !newAddress.addresslist.get(1).value.isEmpty())
            {
                childViewHolder.addressLine1.setText(newAddress.addresslist.get(1).value);
                childViewHolder.addressLine1.setVisibility(View.VISIBLE);
            } else
            {
                childViewHolder.addressType.setVisibility(View.GONE);
                childViewHolder.addressLine1.setVisibility(View.GONE);
                childViewHolder.itemView.setPadding(0, 0, 0, 0);
                childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
                return;
            }
            if (newAddress.addresslist.size() >= 3 && !newAddress.addresslist.get(2).value.isEmpty())
            {
                childViewHolder.addressLine2.setText(newAddress.addresslist.get(2).value);
                childViewHolder.addressLine2.setVisibility(View.VISIBLE);
            } else
            {
                childViewHolder.addressLine2.setVisibility(View.GONE);
            }
            if (newAddress.addresslist.size() >= 4 && !newAddress.addresslist.get(3).value.isEmpty())
            {
                // addressLine3 joins index 3, a state name and index 5. With values A, B and C it
                // becomes "A, " + getStateName(B, country) + " " + "C"; with index 4 empty it
                // becomes "A, C". The state lookup needs size >= 7 because it also reads the
                // country at index 6.
                String addr = newAddress.addresslist.get(3).value + ", ";
                if (newAddress.addresslist.size() >= 7 && !newAddress.addresslist.get(4).value.isEmpty())
                {
                    addr += Utility.getStateName(newAddress.addresslist.get(4).value, newAddress.addresslist.get(6).value) + " ";
                }
                if (newAddress.addresslist.size() >= 6 && !newAddress.addresslist.get(5).value.isEmpty())
                {
                    addr += newAddress.addresslist.get(5).value;
                }
                childViewHolder.addressLine3.setText(addr);
                childViewHolder.addressLine3.setVisibility(View.VISIBLE);
            }
            if (newAddress.addresslist.size() >= 7 && !newAddress.addresslist.get(6).value.isEmpty())
            {
                // Index 6 is passed to Utility.getCountryName, and its result is what is
                // displayed, not the raw value.
                childViewHolder.addressCountry.setText(Utility.getCountryName(newAddress.addresslist.get(6).value));
                childViewHolder.addressCountry.setVisibility(View.VISIBLE);
            }
            if (newAddress.addresslist.size() >= 8 && !newAddress.addresslist.get(7).value.isEmpty())
            {
                // Only the exact string "1" shows the primary label; any other non-empty value
                // clears and hides it, and an empty or missing value leaves it hidden from the
                // reset.
                if (newAddress.addresslist.get(7).value.equals("1"))
                {
                    childViewHolder.addressPrimary.setText(context.getString(R.string.str_primary_address));
                    childViewHolder.addressPrimary.setVisibility(View.VISIBLE);
                } else
                {
                    childViewHolder.addressPrimary.setText("");
                    childViewHolder.addressPrimary.setVisibility(View.GONE);
                }
            }
        } else if (childListItem instanceof KeyValue)
        {
            // A single labelled field shown in slot 1 of parentLayout.
            KeyValue kVal = (KeyValue) childListItem;
            childViewHolder.parentLayout.setVisibility(View.VISIBLE);
            childViewHolder.addressLayout.setVisibility(View.GONE);
            // An empty value collapses the row, except for the "kid" key, whose content lives in
            // subFields and is handled below even when its own value is empty.
            if ((kVal.value == null || kVal.value.isEmpty()) && !kVal.key.equals("kid"))
            {
                childViewHolder.expEdu1.setVisibility(View.GONE);
                childViewHolder.expEduLabel1.setVisibility(View.GONE);
                childViewHolder.itemView.setPadding(0, 0, 0, 0);
                childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
                return;
            }
            // The value "0" is handled like an empty date and collapses the row.
            if (kVal.type.equals("date"))
            {
                if (kVal.value.equals("0"))
                {
                    childViewHolder.expEdu1.setVisibility(View.GONE);
                    childViewHolder.expEduLabel1.setVisibility(View.GONE);
                    childViewHolder.itemView.setPadding(0, 0, 0, 0);
                    childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
                    return;
                }
                // Seconds are turned into milliseconds
                if (kVal.value.length() <= 10)
                {
                    // This mutates the cached KeyValue, so later binds see 13 digits and do not
                    // append again; for example "1600000000" becomes "1600000000000" once.
                    kVal.value = kVal.value + "000";
                }
                try
                {
                    // A value that is not a number makes parseLong throw; the catch then shows the
                    // raw value, which may already carry the appended zeros.
                    String val = TimeUtility.getFormatForEventDate(Long.parseLong(kVal.value));
                    if (val.contains(", 1910"))
                    {
                        val = val.replace(", 1910", "");
                    }
                    childViewHolder.expEdu1.setText(val);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    childViewHolder.expEdu1.setText(kVal.value);
                }
            } else if (kVal.key.equals("kid"))
            {
                // Builds HTML from the non-blank subfields, each as a bold label, a break and the
                // value. For fields (L1, V1) and (L2, V2) the result, after the final "<br>" is
                // cut off, is "<b>L1 </b> <br> V1<br><b>L2 </b> <br> V2".
                String kidsHtml = "";
                if (kVal.subFields.size() > 0)
                {
                    for (KeyValue v : kVal.subFields)
                    {
                        if (!v.value.trim().isEmpty())
                            kidsHtml += "<b>" + v.label + " </b> <br> " + v.value + "<br>";
                    }
                    if (!kidsHtml.isEmpty())
                    {
                        kidsHtml = kidsHtml.substring(0, kidsHtml.length() - "<br>".length());
                        childViewHolder.expEdu1.setText(KUtility.INSTANCE.fromHtml(kidsHtml));
                        // The row label is hidden because the HTML already carries each subfield's
                        // label.
                        childViewHolder.expEduLabel1.setVisibility(View.GONE);
                        return;
                    }
                }
                // No subfield had text, so the row collapses; unlike the other empty cases the
                // divider stays visible.
                childViewHolder.expEdu1.setVisibility(View.GONE);
                childViewHolder.expEduLabel1.setVisibility(View.GONE);
                childViewHolder.itemView.setPadding(0, 0, 0, 0);
                childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                return;
            } else
            {
                childViewHolder.expEdu1.setText(kVal.value);
            }

            // Reached only by date and plain fields; the kid and empty cases return before this.
            childViewHolder.expEduLabel1.setText(kVal.label);
            childViewHolder.expEdu1.setVisibility(View.VISIBLE);
            childViewHolder.expEduLabel1.setVisibility(View.VISIBLE);
        } else if (childListItem instanceof Experience)
        {
            // An experience entry fills up to five label/value slots from positions 0 to 4;
            // further fields are not shown.
            Experience exp = (Experience) childListItem;
            childViewHolder.parentLayout.setVisibility(View.VISIBLE);
            childViewHolder.addressLayout.setVisibility(View.GONE);
            if (exp.experience.size() >= 1 && !exp.experience.get(0).value.isEmpty())
            {
                childViewHolder.expEduLabel1.setText(exp.experience.get(0).label);
                childViewHolder.expEdu1.setText(exp.experience.get(0).value);
            } else
            {
                // An empty first field hides only slot 1; later slots are still filled, and the
                // divider stays visible.
                childViewHolder.expEdu1.setVisibility(View.GONE);
                childViewHolder.expEduLabel1.setVisibility(View.GONE);
                childViewHolder.itemView.setPadding(0, 0, 0, 0);
                childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
            if (exp.experience.size() >= 2 && !exp.experience.get(1).value.isEmpty())
            {
                childViewHolder.expEduLabel2.setText(exp.experience.get(1).label);
                childViewHolder.expEdu2.setText(exp.experience.get(1).value);
                childViewHolder.expEduLabel2.setVisibility(View.VISIBLE);
                childViewHolder.expEdu2.setVisibility(View.VISIBLE);
            }
            if (exp.experience.size() >= 3 && !exp.experience.get(2).value.isEmpty())
            {
                childViewHolder.expEduLabel3.setText(exp.experience.get(2).label);
                childViewHolder.expEdu3.setText(exp.experience.get(2).value);
                childViewHolder.expEduLabel3.setVisibility(View.VISIBLE);
                childViewHolder.expEdu3.setVisibility(View.VISIBLE);
            }
            if (exp.experience.size() >= 4 && !exp.experience.get(3).value.isEmpty())
            {
                childViewHolder.expEduLabel4.setText(exp.experience.get(3).label);
                childViewHolder.expEdu4.setText(exp.experience.get(3).value);
                childViewHolder.expEduLabel4.setVisibility(View.VISIBLE);
                childViewHolder.expEdu4.setVisibility(View.VISIBLE);
            }
            if (exp.experience.size() >= 5 && !exp.experience.get(4).value.isEmpty())
            {
                childViewHolder.expEduLabel5.setText(exp.experience.get(4).label);
                childViewHolder.expEdu5.setText(exp.experience.get(4).value);
                childViewHolder.expEduLabel5.setVisibility(View.VISIBLE);
                childViewHolder.expEdu5.setVisibility(View.VISIBLE);
            }
        } else
        {
            // An education entry fills up to four slots from positions 0 to 3; slot 5 stays hidden
            // from the reset above.
            Education edu = (Education) childListItem;
            childViewHolder.parentLayout.setVisibility(View.VISIBLE);
            childViewHolder.addressLayout.setVisibility(View.GONE);
            if (edu.education.size() >= 1 && !edu.education.get(0).value.isEmpty())
            {
                childViewHolder.expEduLabel1.setText(edu.education.get(0).label);
                childViewHolder.expEdu1.setText(edu.education.get(0).value);
            } else
            {
                childViewHolder.expEdu1.setVisibility(View.GONE);
                childViewHolder.expEduLabel1.setVisibility(View.GONE);
                childViewHolder.itemView.setPadding(0, 0, 0, 0);
                childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
            if (edu.education.size() >= 2 && !edu.education.get(1).value.isEmpty())
            {
                childViewHolder.expEduLabel2.setText(edu.education.get(1).label);
                childViewHolder.expEdu2.setText(edu.education.get(1).value);
                childViewHolder.expEduLabel2.setVisibility(View.VISIBLE);
                childViewHolder.expEdu2.setVisibility(View.VISIBLE);
            }
            if (edu.education.size() >= 3 && !edu.education.get(2).value.isEmpty())
            {
                childViewHolder.expEduLabel3.setText(edu.education.get(2).label);
                childViewHolder.expEdu3.setText(edu.education.get(2).value);
                childViewHolder.expEduLabel3.setVisibility(View.VISIBLE);
                childViewHolder.expEdu3.setVisibility(View.VISIBLE);
            }
            if (edu.education.size() >= 4 && !edu.education.get(3).value.isEmpty())
            {
                childViewHolder.expEduLabel4.setText(edu.education.get(3).label);
                childViewHolder.expEdu4.setText(edu.education.get(3).value);
                childViewHolder.expEduLabel4.setVisibility(View.VISIBLE);
                childViewHolder.expEdu4.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the header label and the edit icon looked up from the header layout.
     */
    class ColleagueInfoParentViewHolder extends ParentViewHolder
    {
        View editIcon;
        TextView headerLabel;

        public ColleagueInfoParentViewHolder(View itemView)
        {
            super(itemView);
            editIcon = itemView.findViewById(R.id.edit);
            headerLabel = (TextView) itemView.findViewById(R.id.header_label);
        }
    }

    /**
     * One layout serves every child type: parentLayout holds the five label/value slots, and
     * addressLayout holds the address lines.
     */
    class ColleagueInfoChildViewHolder extends ChildViewHolder
    {
        View parentLayout, addressLayout;
        TextView expEdu1, expEdu2, expEdu3, expEdu4, expEdu5, expEduLabel1, expEduLabel2, expEduLabel3, expEduLabel4, expEduLabel5;
        TextView addressType, addressLine1, addressLine2, addressLine3, addressCountry, addressPrimary;

        public ColleagueInfoChildViewHolder(View itemView)
        {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            addressLayout = itemView.findViewById(R.id.address_layout);
            expEduLabel1 = (TextView) itemView.findViewById(R.id.exp_edu_label_1);
            expEduLabel2 = (TextView) itemView.findViewById(R.id.exp_edu_label_2);
            expEduLabel3 = (TextView) itemView.findViewById(R.id.exp_edu_label_3);
            expEduLabel4 = (TextView) itemView.findViewById(R.id.exp_edu_label_4);
            expEduLabel5 = (TextView) itemView.findViewById(R.id.exp_edu_label_5);
            expEdu1 = (TextView) itemView.findViewById(R.id.exp_edu_1);
            expEdu2 = (TextView) itemView.findViewById(R.id.exp_edu_2);
            expEdu3 = (TextView) itemView.findViewById(R.id.exp_edu_3);
            expEdu4 = (TextView) itemView.findViewById(R.id.exp_edu_4);
            expEdu5 = (TextView) itemView.findViewById(R.id.exp_edu_5);
            addressType = (TextView) itemView.findViewById(R.id.address_type);
            addressPrimary = (TextView) itemView.findViewById(R.id.address_primary);
            addressLine1 = (TextView) itemView.findViewById(R.id.address_line1);
            addressLine2 = (TextView) itemView.findViewById(R.id.address_line2);
            addressLine3 = (TextView) itemView.findViewById(R.id.address_line3);
            addressCountry = (TextView) itemView.findViewById(R.id.address_country);
            // Slots 2 to 4 start hidden; onBindChildViewHolder resets all optional views again on
            // each bind, so these defaults only matter before the first bind.
            expEduLabel2.setVisibility(View.GONE);
            expEduLabel3.setVisibility(View.GONE);
            expEduLabel4.setVisibility(View.GONE);
            expEdu2.setVisibility(View.GONE);
            expEdu3.setVisibility(View.GONE);
            expEdu4.setVisibility(View.GONE);
            itemView.setPadding(0, 10, 0, 0);
            itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The new value applies only to rows bound afterwards, since onBindParentViewHolder reads the
     * flag when it runs.
     */
    public void setInEditMode(boolean inEditMode)
    {
        this.inEditMode = inEditMode;
    }
}
