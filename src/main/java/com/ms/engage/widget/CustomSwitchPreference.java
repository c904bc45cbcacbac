/*
 * A preference row that, on each bind, hides its switch and shows a text line saying whether the
 * system allows this app's notifications. Setters store the checked state, the enabled flag and
 * the visibilities of the icon, warning and important-message views, and most call notifyChanged
 * so the next bind applies them. When the switch changes, its listener writes the value to shared
 * preferences under "push_notification_pref" and then passes it to dispatchCheckedChange. That
 * method updates the stored state and calls the registered listener, but only when a listener is
 * set.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;

public class CustomSwitchPreference extends Preference
{
	/**
	 * Reassigned from the bound row on every onBindViewHolder call.
	 */
	TextView notificationStatusView;
	Context context;
	/**
	 * Cleared by clearDrawbles; it only controls whether the arrow appears in the
	 * notifications-enabled state.
	 */
	boolean showDrawables = true;
	/**
	 * All three start as GONE and are applied to their views during onBindViewHolder.
	 */
	private int iconVisibility = View.GONE, warningVisibility = View.GONE, importantMessageVisibility = View.GONE;
	private OnCheckedChangeListener checkChangeListener = null;
	/**
	 * checkedState is pushed into the switch on each bind; switchEnabled controls both its enabled
	 * and clickable flags.
	 */
	private boolean checkedState, switchEnabled = true;
	/**
	 * Some constructors set this from the caller, but each bind replaces it with the switch from
	 * the row's layout, and isChecked reads it.
	 */
	private Switch switchView;


	public CustomSwitchPreference(Context context)
	{
		super(context, null);
		this.context = context;
		setWidgetLayoutResource(R.layout.preference_header_switch_item);
	}

	public CustomSwitchPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		setWidgetLayoutResource(R.layout.preference_header_switch_item);
	}

	public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		setWidgetLayoutResource(R.layout.preference_header_switch_item);
	}

	/**
	 * Any switch passed here is used only until the first bind swaps in the layout's own switch.
	 */
	public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Switch switchView)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		this.switchView = switchView;
		setWidgetLayoutResource(R.layout.preference_header_switch_item);
	}

	public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, Switch switchView)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		this.switchView = switchView;
		setWidgetLayoutResource(R.layout.preference_header_switch_item);
	}

	public CustomSwitchPreference(Context context, AttributeSet attrs, Switch switchView)
	{
		super(context, attrs);
		this.context = context;
		this.switchView = switchView;
		setWidgetLayoutResource(R.layout.preference_header_switch_item);
	}

	public CustomSwitchPreference(Context context, Switch switchView)
	{
		super(context);
		this.context = context;
		this.switchView = switchView;
		setWidgetLayoutResource(R.layout.preference_header_switch_item);
	}

	/**
	 * When no listener is registered, nothing happens here, so checkedState is not updated. When
	 * one is, setChecked runs first, which stores the value and requests a rebind, and only then
	 * is the listener called.
	 */
	static void dispatchCheckedChange(CustomSwitchPreference pref, CompoundButton view, boolean checked)
	{
		if(pref.checkChangeListener != null)
		{
			pref.setChecked(checked);
			pref.checkChangeListener.onCheckedChanged(view, checked);
		}

	}
	/**
	 * It affects only binds that happen after it is called.
	 */
	public void clearDrawbles()
	{
		showDrawables = false;
	}
	/**
	 * Reads the live switch rather than checkedState, so it returns false until a switch exists.
	 */
	public boolean isChecked()
	{
		return switchView != null && switchView.isChecked();
	}

	/**
	 * Empty, so this class adds no action of its own when the row is clicked.
	 */
	@Override
	protected void onClick() {
		
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder)
	{
		super.onBindViewHolder(holder);
		// The standard icon frame is always hidden; only the separate icon view follows
		// iconVisibility.
		View image = holder.findViewById(R.id.icon_frame);
		image.setVisibility(View.GONE);
		ImageView imageView = (ImageView) holder.findViewById(R.id.icon);
		if (imageView != null) imageView.setVisibility(iconVisibility);
		TextView warningTextView = (TextView) holder.findViewById(R.id.warning);
		if (warningTextView != null) {
			warningTextView.setVisibility(warningVisibility);
			// The warning text is rebuilt on every bind by formatting the warning string resource
			// with the application name.
			warningTextView.setText(String.format(context.getResources().getString(R.string.warning_notification), Utility.getApplicationName(context)));
		}
		TextView importantMessageWarning = (TextView) holder.findViewById(R.id.important_message_warning);
		if (importantMessageWarning != null) importantMessageWarning.setVisibility(importantMessageVisibility);
		TextView titleView = (TextView) holder.findViewById(android.R.id.title);
		if (titleView != null) {
			// The single-argument setTextSize is in scaled pixels, giving an 18sp title and a 14sp
			// summary.
			titleView.setTextSize(18);
		}
		TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
		if (summaryView != null) {
			summaryView.setTextSize(14);
		}
		notificationStatusView = (TextView) holder.findViewById(R.id.notif_status);
		switchView = (Switch) holder.findViewById(R.id.switchWidget);
		// The Firebase app is initialized before getInstance so the Crashlytics instance is
		// available for the status logs below.
		FirebaseApp.initializeApp(context);
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		// The switch stays in the layout so its state can still be set, but the row shows only the
		// status text.
		switchView.setVisibility(View.GONE);
		notificationStatusView.setVisibility(View.VISIBLE);
		notificationStatusView.setEnabled(true);
		if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
			crashlytics.log("Notification Status ===>Enabled");
			notificationStatusView.setText(R.string.notifications_enabled_str);
			if (showDrawables) {
				notificationStatusView.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(context, R.drawable.messenger_arrow),null);
				notificationStatusView.setCompoundDrawablePadding(12);
			}
		} else {
			crashlytics.log("Notification Status ===>Disabled");
			notificationStatusView.setText(R.string.notifications_disabled_str);
			// Clears drawables in the disabled case so a reused row does not keep an arrow from an
			// earlier enabled bind.
			notificationStatusView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

		}
		// The old listener is detached before restoring checkedState, so the restore itself does
		// not write preferences or dispatch a change.
		switchView.setOnCheckedChangeListener(null);
		switchView.setChecked(checkedState);
		switchView.setEnabled(switchEnabled);
		switchView.setClickable(switchEnabled);
		switchView.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					// Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously before the
					// change is dispatched.
					SharedPreferences.Editor settingsEditor = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, 0).edit();
					settingsEditor.putBoolean("push_notification_pref", isChecked);
					settingsEditor.commit();
					crashlytics.log("Notification Status ===>" +isChecked);
					CustomSwitchPreference.dispatchCheckedChange(CustomSwitchPreference.this, buttonView, isChecked);
				}catch (Throwable throwable){
					throwable.printStackTrace();
				}
			}
		});
	}


	/**
	 * Sets the callback to be invoked when this view is checked.
	 * 
	 * @param listener
	 *            The callback that will run
	 */
	public void setCheckChangeListener(OnCheckedChangeListener listener)
	{
		this.checkChangeListener = listener;
	}

	/**
	 * Changes the checked state of this view
	 * 
	 * @param checked
	 *            true to check the view, false to uncheck it
	 */
	public void setChecked(boolean checked)
	{
		// notifyChanged triggers a rebind, which applies this value to the switch while its
		// listener is detached.
		this.checkedState = checked;
		notifyChanged();
	}

	public void setSwitchEnable(boolean enabled)
	{
		this.switchEnabled = enabled;
		notifyChanged();
	}

	public void setVisibility(int visibility){
		// Unlike the other visibility setters, this one does not call notifyChanged, so the icon
		// only changes at the next bind.
		this.iconVisibility = visibility;
	}

	public void visibleImportantMessageWaringString(int visibility){
		this.importantMessageVisibility = visibility;
		notifyChanged();
	}

	public void visibleWaringString(int visibility){
		this.warningVisibility = visibility;
		notifyChanged();
	}
}
