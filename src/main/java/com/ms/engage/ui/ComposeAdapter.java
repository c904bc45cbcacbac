/*
 * Supplies a list of compose-option rows, each a string label shown as a title beside a font-icon
 * glyph picked by matching the label against localized strings. The caller's click listener is
 * attached to the row container, the title and the icon. The title and icon carry the row's label
 * as their tag, so the listener can tell which option was tapped. getView inflates and styles a
 * row once and keeps its views in a holder stored as the row's tag. It then rebinds text, icon and
 * tags on every call, so recycled rows show the current item. setData replaces the contents of the
 * held list in place and does not call notifyDataSetChanged, so callers must do that afterwards.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;

import java.util.ArrayList;

public class ComposeAdapter extends BaseAdapter {

    /**
     * Backing list. The constructor keeps the caller's list reference rather than a copy, so
     * outside changes to that list show through. A null list is replaced by an empty one so
     * getCount never sees null.
     */
    private ArrayList<String> data;
    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;
    private final Context context;

    public ComposeAdapter(Context context, ArrayList<String> data, View.OnClickListener clickListener) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
        this.data = data;

        if (this.data == null) {
            this.data = new ArrayList<>();
        }

        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so the same id can name a different label after setData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ComposeViewHolder viewHolder;

        // Styling and listener wiring happen only when a new row is inflated; recycled rows keep
        // that setup and reach their views through the holder.
        if (convertView == null) {

            viewHolder = new ComposeViewHolder();
            convertView = inflater.inflate(R.layout.compose_item, parent, false);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.compose_item_container);
            viewHolder.title = (TextView) convertView.findViewById(R.id.compose_title);
            viewHolder.title.setOnClickListener(clickListener);
            viewHolder.title.setTag(data.get(position));
            viewHolder.image = (TextAwesome) convertView.findViewById(R.id.compose_image);

            // The icon background follows resource flags. For portal builds or the app's base
            // package, the icon gets either a tinted copy of compose_item_bg or the shared compose
            // button color. Otherwise a list background color is applied only when
            // useDifferentComposeBGListColor is set, and if it is not set the layout's own look
            // stays.
            if (context.getResources().getBoolean(R.bool.isPortalApp) || context.getPackageName().equals("com.ms.engage")) {

                if (context.getResources().getBoolean(R.bool.useDifferentComposeIConBGColor)) {
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.compose_item_bg);

                    // SRC_IN keeps the drawable's shape and fills its pixels with the option
                    // color.
                    ColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.compose_option_bg_color), PorterDuff.Mode.SRC_IN);
                    drawable.setColorFilter(filter);

                    viewHolder.image.setBackground(drawable);
                } else {
                    Utility.setComposeBtnColor(context, viewHolder.image);
                }

            } else if (context.getResources().getBoolean(R.bool.useDifferentComposeBGListColor)) {
                int color = ContextCompat.getColor(context, R.color.compose_icon_list_bg_color);
                MAThemeUtil.INSTANCE.setViewBackgroundColor(viewHolder.image, color);
            }

            viewHolder.image.setOnClickListener(clickListener);
            viewHolder.image.setTag(data.get(position));
            viewHolder.container.setOnClickListener(clickListener);

            // Storing the holder as the row tag is what lets the else branch below retrieve it
            // when the row is recycled.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ComposeViewHolder) convertView.getTag();
        }

        final String item = data.get(position);

        // Visibility is reset on every bind so that a recycled row always shows all three views.
        viewHolder.container.setVisibility(View.VISIBLE);
        viewHolder.image.setVisibility(View.VISIBLE);
        viewHolder.title.setVisibility(View.VISIBLE);

        String todataVal = data.get(position);

        // Labels that match nothing fall back to the question-circle icon. Matching is exact
        // equals against the current locale's strings, so a label with different spacing or case
        // also gets the fallback. The task entry must equal the create-a prefix, one space and
        // TaskCache.taskNameSingular; with a prefix "Create a" and singular "Task", only "Create a
        // Task" matches.
        int icon = R.string.far_fa_question_circle;
        if (item.equals(context.getString(R.string.str_ask_a_question))) {
            icon = R.string.far_fa_question_circle;
        } else if (item.equals(context.getString(R.string.post_an_idea))) {
            icon = R.string.far_fa_lightbulb;
        } else if (item.equals(context.getString(R.string.send_direct_messages))) {
            icon = R.string.far_fa_envelope;
        } else if (item.equals(context.getString(R.string.start_chat))) {
            icon = R.string.far_fa_comments;
        } else if (item.equals(context.getString(R.string.str_create_a) + " " + TaskCache.taskNameSingular)) {
            icon = R.string.far_fa_tasks;
        } else if (item.equals(context.getString(R.string.str_create_a_poll))) {
            icon = R.string.far_fa_chart_bar;
        } else if (item.equals(context.getString(R.string.share_an_update))) {
            icon = R.string.far_fa_newspaper;
        } else if (item.equals(context.getString(R.string.str_write_a_post))) {
            icon = R.string.far_fa_quote_left;
        } else if (item.equals(context.getString(R.string.str_update_team))) {
            icon = R.string.far_fa_users;
        } else if (item.equals(context.getString(R.string.str_post_photo_video))) {
            icon = R.string.far_fa_file_upload;
        } else if (item.equals(context.getString(R.string.str_give_an_award))) {
            icon = R.string.far_fa_trophy;
        } else if (item.equals(context.getString(R.string.str_plan_an_event))) {
            icon = R.string.far_fa_calendar_check;
        } else if (item.equals(context.getString(R.string.str_greeting))) {
            icon = R.string.far_fa_gift_card;
        } else if (item.equals(context.getString(R.string.str_more))) {
            icon = R.string.far_fa_arrow_alt_circle_up;
        } else if (item.equals(context.getString(R.string.start_an_idea_compaign))) {
            icon = R.string.far_fa_lightbulb_exclamation;
        } else if (item.equals(context.getString(R.string.create_a_wiki)) || item.equals(context.getString(R.string.create_a_wiki))) {
            icon = R.string.far_fa_file_word;
        } else if (item.equals(context.getString(R.string.str_set_reminder))) {
            icon = R.string.far_fa_alarm_clock;
        } else if (item.equals(context.getString(R.string.create_a_note))) {
            icon = R.string.far_fa_pencil_alt;
        } else if (item.equals(context.getString(R.string.add_a_todo))) {
            icon = R.string.far_fa_list;
        } else if (item.equals(context.getString(R.string.add_to_media_lib))) {
            icon = R.string.far_fa_image;
        } else if (item.startsWith(context.getString(R.string.str_more))) {
            icon =  R.string.far_fa_arrow_alt_circle_up;
        }

        // TextView.setText(int) loads the chosen string resource, and its text is what the icon
        // view draws as the glyph.
        viewHolder.image.setText(icon);

        viewHolder.title.setText(todataVal);

        // Tags are refreshed on every bind, because after recycling the tags set at inflation
        // would still name the item the row was first built for.
        viewHolder.image.setTag(todataVal);
        viewHolder.title.setTag(todataVal);

        // The shown title can differ from the label kept in the tags: direct-message, greeting and
        // media-library rows show a substituted title, while the listener still receives the raw
        // label. These checks ignore case, unlike the icon matching above.
        if (todataVal.equalsIgnoreCase(context.getString(R.string.send_direct_messages))) {
            viewHolder.title.setText(Utility.getDirectMessageName(context));
        } else if (todataVal.equalsIgnoreCase(context.getString(R.string.str_greeting))) {
            viewHolder.title.setText(context.getString(R.string.send_a_greeting));
        } else if(todataVal.equalsIgnoreCase(context.getString(R.string.add_to_media_lib))) {
            // add_to_per is a format string whose placeholder takes the configured media gallery
            // label.
            viewHolder.title.setText(String.format(context.getString(R.string.add_to_per), ConfigurationCache.mediaGalleryLabel));
        }

        return convertView;
    }

    /**
     * Holds a row's views so getView can skip findViewById on recycled rows.
     */
    class ComposeViewHolder {

        RelativeLayout container;
        TextView title;
        TextAwesome image;
    }

    /**
     * A null list is ignored and the current items stay. The incoming list is copied before
     * clearing, so setData(data) on the adapter's own list keeps its items. For example, with
     * three items the result is still three items, where clearing first would leave zero.
     */
    public void setData(ArrayList<String> list) {

        if (list != null) {
            if (data == null) {
                data = new ArrayList<String>();
            }

            ArrayList<String> copy = new ArrayList<String>(list);
            data.clear();
            data.addAll(copy);
        }
    }
}
