/*
 * Supplies rows for a list of group members, held in a private copy of the given Vector. getView
 * reuses or inflates a row and fills in the member's name, avatar, role badge and row background.
 * setData swaps the contents. The activity is held through a WeakReference and is read for
 * strings, the photo shape setting and the placeholder image.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.Vector;

import ms.imfusion.model.MMember;

public class AllMembersAdapter extends BaseAdapter  {
 
	private final LayoutInflater inflater;
	private WeakReference<Activity> activityRef = null;
	private Vector<MMember> members ;

 
	public AllMembersAdapter(Vector<MMember> members,Activity activityRef) {

		this.activityRef = new WeakReference<>(activityRef);
		// Copies the caller's vector, so later changes to it do not reach the list until setData
		// is called.
		this.members = new Vector<>();
		this.members.addAll(members);

 
		inflater = (LayoutInflater) activityRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
	}
	@Override
	public int getCount() {
		return members.size();
	}
 
	@Override
	public Object getItem(int position) {

			return members.get(position) ;

	}
 
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// Reuses the recycled row when one is given; otherwise inflates a new row with no parent.
		if(convertView==null) 
			vi = inflater.inflate(R.layout.plain_member_item, null);
		
		SimpleDraweeView img_profile= vi.findViewById(R.id.member_image);
		ImageView imgViewRole=vi.findViewById(R.id.img_role);
		TextView txtViewRole=vi.findViewById(R.id.txt_user_role);

			final MMember member=(MMember) getItem(position);
			EngageUser user = (EngageUser) member.user;
			// The row whose user id matches Engage.felixId, ignoring case, gets no background;
			// every other row gets the custom_selector background.
			if (user != null && user.id.equalsIgnoreCase(Engage.felixId)) {
				vi.findViewById(R.id.main_layout).setBackgroundResource(0);
			}else{
				vi.findViewById(R.id.main_layout).setBackgroundResource(R.drawable.custom_selector);
				
			}
			
			TextView txtName = vi.findViewById(R.id.member_name_txt);
			txtName.setText(user != null ? user.name : "");

			// When Utility.getPhotoShape returns 2, the existing rounding params are turned into a
			// circle; if there are none, the avatar is left as it is.
			if (Utility.getPhotoShape(activityRef.get()) == 2) {
				RoundingParams roundingParams = img_profile.getHierarchy().getRoundingParams();
				if (roundingParams != null) {
					roundingParams.setRoundAsCircle(true);
					img_profile.getHierarchy().setRoundingParams(roundingParams);
				}
			}
			if (user != null)
				img_profile.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activityRef.get(), user));
			if(member.user!=null)
		    {
			   // Role codes decide the badge: "S", or "C" with userType "S", gives the
			   // domain-admin badge; otherwise "G" or "C" gives the group-admin badge. Any other
			   // role hides and clears both views, so a recycled row does not keep an old badge.
			   if(((EngageUser)member.user).userRole.equalsIgnoreCase("S") || (((EngageUser)member.user).userRole.equalsIgnoreCase("C") && ((EngageUser)member.user).userType.equalsIgnoreCase("S")))
			   {
				   imgViewRole.setVisibility(View.VISIBLE);
				   txtViewRole.setVisibility(View.VISIBLE);
				   imgViewRole.setImageResource(R.drawable.ic_domainadmin);
				   txtViewRole.setText(activityRef.get().getString(R.string.str_domain_admin_cap));
			   }
			   else if(((EngageUser)member.user).userRole.equalsIgnoreCase("G") || ((EngageUser)member.user).userRole.equalsIgnoreCase("C"))
			   {
				   imgViewRole.setVisibility(View.VISIBLE);
				   txtViewRole.setVisibility(View.VISIBLE);
				   txtViewRole.setText(activityRef.get().getString(R.string.str_group_admin));
				   imgViewRole.setImageResource(R.drawable.ic_groupadmin);
			   }
			   else
			   {
				   imgViewRole.setVisibility(View.GONE);
				   txtViewRole.setVisibility(View.GONE);
				   imgViewRole.setImageResource(0);
				   txtViewRole.setText("");
			   }
		    }
			Uri uri;
			
			// Spaces in the URL are encoded; for example, "a b.png" becomes "a%20b.png". Users
			// with a default photo, or with no URL, get Uri.EMPTY instead.
			if (user != null && !user.hasDefaultPhoto && user.imageUrl != null && user.imageUrl.length() != 0) {
				uri = Uri.parse(user.imageUrl.replaceAll(" ", "%20"));
			} else {
				uri = Uri.EMPTY;
			}
			img_profile.setImageURI(uri);

		 

		return vi;
	}

	/**
	 * Replaces the contents in place; the caller still has to call notifyDataSetChanged for the
	 * list to redraw.
	 */
	public void setData(Vector<MMember> members) {
		if (this.members == null) {
			this.members = new Vector<>();
		}
		this.members.clear();
		this.members.addAll(members);
	}
}
