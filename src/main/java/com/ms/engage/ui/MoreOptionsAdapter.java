/*
 * Supplies the rows of an options list from an array of string resource ids, one row per id.
 * getView reuses a row through a ViewHolder, resets its colours, builds the label from the id
 * (some labels substitute names from ConfigurationCache or TaskCache), then applies the optional
 * link-sharing switch, checkmark, leading icon and, in paused-until mode, a summary with the time
 * a mute would end. The setters only change fields that getView reads, so their effect shows on
 * the next bind.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;

import org.jetbrains.annotations.NotNull;

public class MoreOptionsAdapter extends ArrayAdapter<Integer>
{
    /**
     * Row views found once at inflation, plus the row's own background so the cancel row's styling
     * can be undone when the row is reused.
     */
    private static class ViewHolder
    {
        TextView titleView, summaryView;
        SwitchCompat switchView;
        Drawable defaultBackground;
        TextAwesome iconView;
    }

    private final LayoutInflater    inflater;
    private final Context           context;
    /**
     * String resource ids, one per row; each id picks the label, styling and icon, and becomes the
     * row's plain view tag.
     */
    private final int[]             options;
    /**
     * 14 dp in pixels, rounded: at density 2.0, 14 * 2 + 0.5 = 28.5, cast to 28.
     */
    private final int               paddingDp;
    /**
     * Colour state list resource for labels; 0 centres the label instead, and -1 leaves the
     * default colour and gravity.
     */
    private int textColorRes            = -1;
    private int horizontalPadding, verticalPadding;
    private boolean showPausedUntil = false;

    /**
     * Row to mark with a checkmark; -1 means the checkmark drawables are not touched at all.
     */
    private Integer selPosition 			= -1;
    private boolean showIcon 				= false;
    private boolean switchIconState			= false;

    public MoreOptionsAdapter(Context ctx, int[] items,int resource)
    {
        super(ctx, R.layout.more_option_list_item);
        context         = ctx;
        options         = items;
        textColorRes 	= resource;

        final float scale = context.getResources().getDisplayMetrics().density;
        paddingDp = (int) (14 * scale + 0.5f);
        inflater        = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        horizontalPadding = Utility.convertPixelsToDP(20, ctx);
        verticalPadding = Utility.convertPixelsToDP(15, ctx);
    }

    public MoreOptionsAdapter(Context ctx, int[] items,int resource, boolean showPausedUntil)
    {
        this(ctx, items, resource);
        this.showPausedUntil = showPausedUntil;
    }

    @Override
    public int getCount() {
        // The count comes from options, not from ArrayAdapter's own list, which the constructor
        // leaves empty.
        return options.length;
    }

    @Override
    public Integer getItem(int position) {
        return options[position];
    }

    @Override
    public View getView(int position, View convertView, @NotNull ViewGroup parent)
    {
        View v = convertView;
        ViewHolder mViewHolder;
        if (v == null)
        {
            v = inflater.inflate(R.layout.mute_option_list_item, parent, false);

            mViewHolder = new ViewHolder();
            mViewHolder.titleView = v.findViewById(R.ViewIds.option_item);
            mViewHolder.iconView = v.findViewById(R.ViewIds.icon);
            mViewHolder.summaryView = v.findViewById(R.ViewIds.summary_item);
            mViewHolder.switchView = v.findViewById(R.ViewIds.switch_btn);
            mViewHolder.defaultBackground = v.getBackground();

            MAThemeUtil.INSTANCE.setSwitchColor(mViewHolder.switchView);
            mViewHolder.titleView.setBackgroundTintList(MAThemeUtil.INSTANCE.getLastBtnColorState(ContextCompat.getColor(context, R.color.theme_color),ContextCompat.getColor(context, R.color.theme_color)));
            // The holder goes under a keyed tag because the plain tag is overwritten with the
            // option id on every bind.
            v.setTag(R.string.fa_tag,mViewHolder);
        }
        else
        {
            mViewHolder = (ViewHolder) v.getTag(R.string.fa_tag);
        }
        // Reset on every bind, because a recycled row may still carry the delete or cancel text
        // colour or the cancel background.
        mViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        v.setBackground(mViewHolder.defaultBackground);
        // The default label is the resource's own text; the branches below replace it, append to
        // it or only restyle the row.
        String optionName 		= context.getResources().getString(options[position]);

        if (options[position] == R.string.str_pages)
            optionName 			= context.getString(options[position]);
        else if (options[position] == R.string.str_delete)
            mViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.delete_txt_color));
        else if (options[position] == R.string.str_tasks)
            optionName 			= TaskCache.taskNamePlural;
        else if (options[position] == R.string.str_invite)
            optionName         += " " + ConfigurationCache.ColleaguePluralName;
        else if (options[position] == R.string.invite_colleague_str)
            optionName 			= ConfigurationCache.InviteColleagueLable;
        else if (options[position] == R.string.cancel_txt) {
            mViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.white));
            v.setBackgroundColor(context.getResources().getColor(R.color.cancel_txt_bg_color));
        } else if (options[position] == R.string.str_add_a_task)
            optionName = context.getResources().getString(R.string.menu_add_as_task).concat(" ").concat(TaskCache.taskNameSingular);
        else if (options[position] == R.string.view_task)
            optionName = String.format(context.getResources().getString(R.string.str_format_view), new Object[]{TaskCache.taskNameSingular});
        else if (options[position] == R.string.str_all_questions)
            optionName = String.format(context.getResources().getString(R.string.str_all_questions), new Object[]{ConfigurationCache.QuestionLabel});
        else if (options[position] == R.string.str_answered_questions)
            optionName = String.format(context.getResources().getString(R.string.str_answered_questions), new Object[]{ConfigurationCache.QuestionLabel});
        else if (options[position] == R.string.str_unanswered_questions)
            optionName = String.format(context.getResources().getString(R.string.str_unanswered_questions), new Object[]{ConfigurationCache.QuestionLabel});
        else if (options[position] == R.string.str_pinned_questions)
            optionName = String.format(context.getResources().getString(R.string.str_pinned_questions), new Object[]{ConfigurationCache.QuestionLabel});

        // Separate ifs rather than part of the chain above, so they are checked for every id.
        if(options[position] == R.string.send_direct_messages)
            optionName = Utility.getDirectMessageName(context);

        if(options[position] == R.string.str_news_setting_title_format)
            optionName = String.format(context.getResources().getString(R.string.str_news_setting_title_format), new Object[]{ConfigurationCache.InboxLabel});

        // Only the link-sharing row shows the switch, and its checked state comes from one
        // adapter-wide flag.
        if (options[position] == R.string.str_link_sharing)
        {
            mViewHolder.switchView.setVisibility(View.VISIBLE);
            mViewHolder.switchView.setChecked(this.switchIconState);
        }
        else
            mViewHolder.switchView.setVisibility(View.GONE);

        if(textColorRes!=-1 && textColorRes!=0)
        {
            mViewHolder.titleView.setTextColor(context.getResources().getColorStateList(textColorRes));
            mViewHolder.titleView.setPadding(paddingDp, paddingDp, 0, paddingDp);
            mViewHolder.titleView.setGravity(Gravity.START);
        }
        else if(textColorRes == 0)
            mViewHolder.titleView.setGravity(Gravity.CENTER);

        // With showIcon the left inset is a fixed 10 px; the other sides always use the converted
        // paddings.
        mViewHolder.titleView.setPadding(showIcon ? 10 : horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        mViewHolder.titleView.setText(optionName);
        v.setTag(options[position]);

        // Only when a row is selected does binding add the checkmark on that row and remove it
        // from the rest.
        if(selPosition != -1)
        {
            if(selPosition == position)
                mViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkmark, 0);
            else
                mViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Three option ids have an icon; any other row hides the icon view even in icon mode.
        if(showIcon)
        {
            TextView iconView = mViewHolder.iconView;
            int option = options[position];
            iconView.setVisibility(View.VISIBLE);
            if(option == R.string.str_view_holidays)
                iconView.setText(R.string.far_fa_calendar);
            else if(option == R.string.str_view_ppl_at_location)
                iconView.setText(R.string.far_fa_user);
            else if(option == R.string.str_go_to_location_grp)
                iconView.setText(R.string.far_fa_users);
            else
                iconView.setVisibility(View.GONE);
        }
        else
            mViewHolder.iconView.setVisibility(View.GONE);

        // Paused-until mode: every row except the last gets a summary with the end time of its
        // mute.
        if(showPausedUntil)
        {
            MAThemeUtil.INSTANCE.setTextViewThemeColor(mViewHolder.titleView);
            mViewHolder.titleView.setGravity(Gravity.CENTER);

            if(position != options.length - 1)
            {
                mViewHolder.summaryView.setVisibility(View.VISIBLE);
                TextView summaryView = mViewHolder.summaryView;
                String text = context.getString(R.string.str_notif_paused_until_format);
                // Mute duration in milliseconds for each option row; 0 means no end time
                long millis = -1;
                // The duration is chosen by position, not option id, so the rows must come in this
                // order; position 2 gives 28,800,000 ms, eight hours, added to the current time.
                switch (position)
                {
                    case 0:
                        millis = 1_800_000;
                        break;
                    case 1:
                        millis = 3_600_000;
                        break;
                    case 2:
                        millis = 28_800_000;
                        break;
                    case 3:
                        millis = 86400_000;
                        break;
                    case 4:
                        // 7 * 86,400,000 = 604,800,000 still fits in an int, so the product does
                        // not overflow before it widens to long.
                        millis = 7 * 86400_000;
                        break;
                    case 5:
                        millis = 0;
                        break;
                }

                // The end time is formatted with the current time zone offset; with millis 0 the
                // format receives an empty string instead.
                summaryView.setText(String.format(text, millis != 0 ? TimeUtility.formatTimeForMuteNotification(TimeUtility.formatTimeForMute(System.currentTimeMillis() + millis), new StringBuilder("").append(TimeUtility.getTimeZoneOffset()).toString())  : ""));
                // Returning here keeps the summary visible; every other path reaches the line that
                // hides it.
                return v;
            }
        }

        mViewHolder.summaryView.setVisibility(View.GONE);
        return v;

    }

    /**
     * Setters take effect on the next getView; nothing here refreshes the list.
     */
    public void setSelPosition(Integer selectedPosition)
    {
        this.selPosition = selectedPosition;
    }

    public void setShowIcon(boolean showIcon)
    {
        this.showIcon = showIcon;
    }

    public void setSwitchIconState(boolean switchIconState)
    {
        this.switchIconState = switchIconState;
    }
}
