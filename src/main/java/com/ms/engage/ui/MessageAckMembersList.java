package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.DebugLogger;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.SectionedAdapter;
import com.ms.engage.widget.TextAwesome;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * Shows the acknowledgement report for one message: the message bubble at the top, then sections
 * for who has and has not acknowledged it. The data comes from cached conversation members or from
 * a server request.
 */
public class MessageAckMembersList extends EngageBaseActivity implements AdapterView.OnItemClickListener {
	private String tag = "MessageAckMembersList";
	private MAToolBar toolBar;
	private SectionedAdapter sectionedAdapter;
	private ListView membersListView;
	private SoftReference<MessageAckMembersList> activityRef;
	/**
	 * Index 0 holds users who have acknowledged and index 1 those who have not. Every filler adds
	 * both lists together, because buildColleaguesListView reads get(0) and get(1) once the list
	 * is non-empty.
	 */
	private ArrayList<ArrayList<AckModel>> ackUserLists=new ArrayList<>();
	private String messageId,conversationId;
	private MConversation conversation;
	EngageMMessage message;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ack_members_list_layout);
		// Context for views, dialogs and requests is taken from this soft reference throughout the
		// screen.
		activityRef=new SoftReference<>(this);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			messageId = bundle.getString("msgId");
			conversationId = bundle.getString("convId");
			Toolbar header_bar = findViewById(R.ViewIds.headerBar);
			// The toolbar is set up whenever extras are present, before the conversation and
			// message lookups.
			toolBar = new MAToolBar(activityRef.get(),header_bar);
			String title=getString(R.string.str_ack_report);
			// App type 6 uses the shared header helper; every other type configures the toolbar
			// directly.
			if(EngageApp.getAppType() == 6){
				Utility.setOCHeaderBar(toolBar,title, activityRef.get());			
			}else {
				toolBar.removeAllActionViews();
				toolBar.setActivityName(title, activityRef.get(), true);
				toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
			}
			// The conversation lookup order is the active cache, then the master cache, then team
			// projects. It is repeated identically in the block below.
			conversation=MAConversationCache.getInstance().getConversation(conversationId);
			if(conversation==null)
				conversation=MAConversationCache.getInstance().getConversationFromMaster(conversationId);
			if(conversation==null)
				conversation= MATeamsCache.getProject(conversationId);
			if(conversation != null){
				// Messages in this conversation are expected to be EngageMMessage; any other type
				// fails the cast.
				message= (EngageMMessage) conversation.getMessageById(messageId);
				if(message!=null) {
					// Ack types 3 and 5 render the right-hand bubble. Type 1 renders the important
					// layout instead.
					if (message.messageAckType == 3) {
						findViewById(R.ViewIds.right_bubble_main_layout).setVisibility(View.VISIBLE);
						findViewById(R.ViewIds.important_layout).setVisibility(View.GONE);
						// The next-delete text is shown for a group only when every member has
						// acknowledged, and for one-to-one as soon as any acknowledgement exists.
						if (conversation.isGroup ? (message.messageAckCount == conversation.memberTotalCount) : (message.messageAckCount != 0))
							findViewById(R.ViewIds.txt_next_delete).setVisibility(View.VISIBLE);
						else findViewById(R.ViewIds.txt_next_delete).setVisibility(View.GONE);
						View attachLayout = null;
						CustomImageView attachment_preview = null;
						BitmapDrawable placeholderDrawable = null;
						Drawable heroDrawable = null;

						// Exactly one of the three bubble layouts is made visible. The other two
						// are hidden so a reused layout shows no stale content.
						if (message.bubbleUIFileType == 9 || message.bubbleUIFileType == 18) {
							attachLayout = findViewById(R.ViewIds.with_image_attachment);
							findViewById(R.ViewIds.with_file_attach_layout).setVisibility(View.GONE);
							findViewById(R.ViewIds.without_attach_layout).setVisibility(View.GONE);
							attachLayout.setVisibility(View.VISIBLE);
							attachment_preview = attachLayout.findViewById(R.ViewIds.attachment_preview);
							placeholderDrawable = new BitmapDrawable(activityRef.get().getResources(), Cache.getAttachementPlaceHolder(activityRef.get()));
							attachLayout.findViewById(R.ViewIds.play_image).setVisibility(View.GONE);
							attachment_preview.setVisibility(View.VISIBLE);
							((TextView) attachLayout.findViewById(R.ViewIds.time_txt)).setText(TimeUtility.formatMessegeTime(message.dateTime));
							String msg = message.toString();
							msg = Utility.decodeTags(msg);
							if (message.type == 2) {
								((TextView) attachLayout.findViewById(R.ViewIds.msg_txt)).setText(msg);
							} else if (message.type == 16) {
								((TextView) attachLayout.findViewById(R.ViewIds.msg_txt)).setText("");

							}
							// These file types read mfile without a null check, so the message
							// must carry a file.
							if (message.mfile.contentType != null && message.mfile.contentType.startsWith("video")) {
								// A video with no preview URL shows the conversion text and no
								// play button.
								if (message.mfile.docPreviewUrl.length() != 0) {
									attachLayout.findViewById(R.ViewIds.video_conversion_txt_view).setVisibility(View.GONE);
									attachLayout.findViewById(R.ViewIds.play_image).setVisibility(View.VISIBLE);
									heroDrawable = message.mfile.previewImage;
									attachment_preview.setImageDrawable(heroDrawable);
								} else {
									attachLayout.findViewById(R.ViewIds.video_conversion_txt_view).setVisibility(View.VISIBLE);
									attachLayout.findViewById(R.ViewIds.play_image).setVisibility(View.GONE);
									heroDrawable = message.mfile.previewImage;
									attachment_preview.setImageDrawable(heroDrawable);
								}
							} else {
                                attachLayout.findViewById(R.ViewIds.play_image).setVisibility(View.GONE);
                                attachLayout.findViewById(R.ViewIds.video_conversion_txt_view).setVisibility(View.GONE);
                                // The placeholder is used only when no preview image has been
                                // loaded yet.
                                if ((heroDrawable = message.mfile.previewImage) != null) {
                                    attachment_preview.setImageDrawable(heroDrawable);
                                }else attachment_preview.setImageDrawable(placeholderDrawable);
                            }
						}else if (message.bubbleUIFileType == 14 || message.bubbleUIFileType == 16) {
							attachLayout = findViewById(R.ViewIds.with_file_attach_layout);
							findViewById(R.ViewIds.with_image_attachment).setVisibility(View.GONE);
							findViewById(R.ViewIds.without_attach_layout).setVisibility(View.GONE);
							attachLayout.setVisibility(View.VISIBLE);
							String msg = message.toString();
							msg = Utility.decodeTags(msg);
							if (message.type == 2) {
								((TextView) attachLayout.findViewById(R.ViewIds.msg_txt)).setText(msg);
							} else if (message.type == 16) {
								((TextView) attachLayout.findViewById(R.ViewIds.msg_txt)).setText("");
							}

                            ((TextView) attachLayout.findViewById(R.ViewIds.time_txt)).setText(TimeUtility.formatMessegeTime(message.dateTime));
                            attachment_preview = attachLayout.findViewById(R.ViewIds.attachment_preview);
                            // Non-audio files show the name, size and an icon chosen from the
                            // extension. Audio shows a fixed waveform sized 180 x 50 dp with a
                            // play button.
                            if(message.mfile==null || message.mfile.contentType==null || !message.mfile.contentType.contains("audio")) {
                            	String fileSize = message.mfile != null ? FileUtility.getFileSize(message.mfile.size) : "";
                            	((TextView) attachLayout.findViewById(R.ViewIds.file_name_txt)).setText(message.mfile != null ? message.mfile.name : "");
                            	((TextView) attachLayout.findViewById(R.ViewIds.file_size_txt)).setText("(" + fileSize + ")");
                            	attachLayout.findViewById(R.ViewIds.file_layout).setVisibility(View.VISIBLE);
                            	attachment_preview.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            	attachment_preview.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            	attachment_preview.setPadding(60, 0, 60, 0);
                                attachLayout.findViewById(R.ViewIds.audio_play_btn).setVisibility(View.GONE);
                                // An extension with no matching drawable leaves the preview
                                // without its icon instead of failing the screen.
                                try {
                                	if (message.mfile != null) attachment_preview.setImageDrawable(getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name)));
                                } catch(Resources.NotFoundException Ex) {
                                	Ex.printStackTrace();
                                }
                            } else {
                                attachment_preview.setImageResource(R.drawable.small_wave);
                                attachment_preview.getLayoutParams().height = UiUtility.dpToPx(activityRef.get(),50);
                                attachment_preview.getLayoutParams().width = UiUtility.dpToPx(activityRef.get(),180);
                                attachLayout.findViewById(R.ViewIds.audio_play_btn).setVisibility(View.VISIBLE);
                                attachLayout.findViewById(R.ViewIds.file_layout).setVisibility(View.GONE);
                                attachment_preview.setPadding(0,0,0,0);
                            }
						} else {
							attachLayout = findViewById(R.ViewIds.without_attach_layout);
							findViewById(R.ViewIds.with_file_attach_layout).setVisibility(View.GONE);
							findViewById(R.ViewIds.with_image_attachment).setVisibility(View.GONE);
							attachLayout.setVisibility(View.VISIBLE);
							String msg = message.toString();
							msg = Utility.decodeTags(msg);
							TextView txt_file_name = findViewById(R.ViewIds.txt_file_name);
							((TextView) attachLayout.findViewById(R.ViewIds.msg_txt)).setText(KUtility.INSTANCE.fromHtml(msg));
							((TextView) attachLayout.findViewById(R.ViewIds.time_txt)).setText(TimeUtility.formatMessegeTime(message.dateTime));
						}
					} else if (message.messageAckType == 1) {
						findViewById(R.ViewIds.right_bubble_main_layout).setVisibility(View.GONE);
						findViewById(R.ViewIds.important_layout).setVisibility(View.VISIBLE);
						String msg = message.toString();
						msg = Utility.decodeTags(msg);
						ImageView image = (ImageView) findViewById(R.ViewIds.acknowledge);
						if (message.ackStatus == 3) {
							image.setImageDrawable(activityRef.get().getResources().getDrawable(R.drawable.delivered));
						} else if (message.ackStatus == 2) {
							boolean isGroup = conversation.isGroup;
							image.setImageDrawable(activityRef.get().getResources().getDrawable(R.drawable.sent));
						}
						TextView txt_file_name = findViewById(R.ViewIds.txt_file_name);
						TextView txt_msg = findViewById(R.ViewIds.txt_msg);

						// For these message types the attachment name is shown and the whole
						// layout becomes clickable. Other types get linkified text with no file
						// row.
						if (message.type == 2 || message.type == 16) {
							txt_file_name.setText(message.mfile.name);
							txt_file_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attach, 0, 0, 0);
							txt_file_name.setVisibility(View.VISIBLE);
							findViewById(R.ViewIds.important_layout).setOnClickListener(new MessageAckLinkClickListener(MessageAckMembersList.this));
							txt_msg.setText(KUtility.INSTANCE.fromHtml(msg));
						} else {
							txt_msg.setText(KUtility.INSTANCE.fromHtml(msg));
							txt_file_name.setVisibility(View.GONE);
							Linkify.addLinks(txt_msg, Linkify.ALL);
						}
						((TextView)findViewById(R.ViewIds.important_time_txt)).setText(TimeUtility.formatMessegeTime(message.dateTime));
					} else if (message.messageAckType == 5) {
						findViewById(R.ViewIds.right_bubble_main_layout).setVisibility(View.VISIBLE);
						findViewById(R.ViewIds.important_layout).setVisibility(View.GONE);
						findViewById(R.ViewIds.txt_next_delete).setVisibility(View.GONE);
						View attachLayout = null;
						CustomImageView attachment_preview = null;
						BitmapDrawable placeholderDrawable = null;
						Drawable heroDrawable = null;

						if (message.bubbleUIFileType == 9 || message.bubbleUIFileType == 18) {
							attachLayout = findViewById(R.ViewIds.with_image_attachment);
							findViewById(R.ViewIds.with_file_attach_layout).setVisibility(View.GONE);
							findViewById(R.ViewIds.without_attach_layout).setVisibility(View.GONE);
							attachLayout.setVisibility(View.VISIBLE);
							attachment_preview = attachLayout.findViewById(R.ViewIds.attachment_preview);
							placeholderDrawable = new BitmapDrawable(activityRef.get().getResources(), Cache.getAttachementPlaceHolder(activityRef.get()));
							attachLayout.findViewById(R.ViewIds.play_image).setVisibility(View.GONE);
							attachment_preview.setVisibility(View.VISIBLE);
							((TextView) attachLayout.findViewById(R.ViewIds.time_txt)).setText(TimeUtility.formatMessegeTime(message.dateTime));
							String msg = message.toString();
							msg = Utility.decodeTags(msg);
							if (message.type == 2) {
								((TextView) attachLayout.findViewById(R.ViewIds.msg_txt)).setText(msg);
							} else if (message.type == 16) {
								((TextView) attachLayout.findViewById(R.ViewIds.msg_txt)).setText("");
							}
							if (message.mfile.contentType != null && message.mfile.contentType.startsWith("video")) {
								if (message.mfile.docPreviewUrl.length() != 0) {
									attachLayout.findViewById(R.ViewIds.video_conversion_txt_view).setVisibility(View.GONE);
									attachLayout.findViewById(R.ViewIds.play_image).setVisibility(View.VISIBLE);
									heroDrawable = message.mfile.previewImage;
									attachment_preview.setImageDrawable(heroDrawable);
								} else {
									attachLayout.findViewById(R.ViewIds.video_conversion_txt_view).setVisibility(View.VISIBLE);
									attachLayout.findViewById(R.ViewIds.play_image).setVisibility(View.GONE);
									heroDrawable = message.mfile.previewImage;
									attachment_preview.setImageDrawable(heroDrawable);
								}
							} else {
								attachLayout.findViewById(R.ViewIds.play_image).setVisibility(View.GONE);
								attachLayout.findViewById(R.ViewIds.video_conversion_txt_view).setVisibility(View.GONE);
								if ((heroDrawable = message.mfile.previewImage) != null) {
									attachment_preview.setImageDrawable(heroDrawable);
								}else attachment_preview.setImageDrawable(placeholderDrawable);
							}

						}else if (message.bubbleUIFileType == 14 || message.bubbleUIFileType == 16) {
							attachLayout = findViewById(R.ViewIds.with_file_attach_layout);
							findViewById(R.ViewIds.with_image_attachment).setVisibility(View.GONE);
							findViewById(R.ViewIds.without_attach_layout).setVisibility(View.GONE);
							attachLayout.setVisibility(View.VISIBLE);
							String msg = message.toString();
							msg = Utility.decodeTags(msg);
							if (message.type == 2) {
								((TextView) attachLayout.findViewById(R.ViewIds.msg_txt)).setText(msg);
							} else if (message.type == 16) {
								((TextView) attachLayout.findViewById(R.ViewIds.msg_txt)).setText("");
							}
							((TextView) attachLayout.findViewById(R.ViewIds.time_txt)).setText(TimeUtility.formatMessegeTime(message.dateTime));
							attachment_preview = attachLayout.findViewById(R.ViewIds.attachment_preview);
							if(message.mfile==null || message.mfile.contentType==null || !message.mfile.contentType.contains("audio")) {
								String fileSize = message.mfile != null ? FileUtility.getFileSize(message.mfile.size) : "";
								((TextView) attachLayout.findViewById(R.ViewIds.file_name_txt)).setText(message.mfile != null ? message.mfile.name : "");
								((TextView) attachLayout.findViewById(R.ViewIds.file_size_txt)).setText("(" + fileSize + ")");
								attachLayout.findViewById(R.ViewIds.file_layout).setVisibility(View.VISIBLE);
								attachment_preview.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
								attachment_preview.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
								attachment_preview.setPadding(60, 0, 60, 0);
								attachLayout.findViewById(R.ViewIds.audio_play_btn).setVisibility(View.GONE);
								try {
									if (message.mfile != null) attachment_preview.setImageDrawable(getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name)));
								} catch(Resources.NotFoundException Ex) {
									Ex.printStackTrace();
								}
							} else {
								attachment_preview.setImageResource(R.drawable.small_wave);
								attachment_preview.getLayoutParams().height = UiUtility.dpToPx(activityRef.get(),50);
								attachment_preview.getLayoutParams().width = UiUtility.dpToPx(activityRef.get(),180);
								attachLayout.findViewById(R.ViewIds.audio_play_btn).setVisibility(View.VISIBLE);
								attachLayout.findViewById(R.ViewIds.file_layout).setVisibility(View.GONE);
								attachment_preview.setPadding(0,0,0,0);
							}
						} else {
							attachLayout = findViewById(R.ViewIds.without_attach_layout);
							findViewById(R.ViewIds.with_file_attach_layout).setVisibility(View.GONE);
							findViewById(R.ViewIds.with_image_attachment).setVisibility(View.GONE);
							attachLayout.setVisibility(View.VISIBLE);
							String msg = message.toString();
							msg = Utility.decodeTags(msg);
							TextView txt_file_name = (TextView) findViewById(R.ViewIds.txt_file_name);
							((TextView) attachLayout.findViewById(R.ViewIds.msg_txt)).setText(KUtility.INSTANCE.fromHtml(msg));
							((TextView) attachLayout.findViewById(R.ViewIds.time_txt)).setText(TimeUtility.formatMessegeTime(message.dateTime));
						}

					}
				}
			}
			// This block only chooses where the member lists come from. The bubble rendering above
			// does not depend on it.
			MMessage ackMessage=message;
			if(ackMessage!=null) {
				if(ackMessage.messageAckType==3){
					// The conversation is looked up again in the same order; if it is found, the
					// message is fetched again only when it is still null.
					conversation=MAConversationCache.getInstance().getConversation(conversationId);
					if(conversation==null)
						conversation=MAConversationCache.getInstance().getConversationFromMaster(conversationId);
					if(conversation==null)
						conversation= MATeamsCache.getProject(conversationId);
					if(conversation!=null) {
						if(message==null){
							message =(EngageMMessage)conversation.getMessageById(messageId);
						}
						if(message!=null) {
							if (conversation.isGroup) {
								// Every member has acknowledged, so no server request is made. The
								// read list is built from the cached members, leaving out the
								// current user. Each entry gets updateAt 0, so its row shows the
								// sent label instead of a read time.
								if (message.messageAckCount == conversation.memberTotalCount) {
									if (conversation.members != null && !conversation.members.isEmpty()) {
										ArrayList<MMember> memberList = new ArrayList<MMember>(conversation.members);
										ArrayList<AckModel> readList = new ArrayList<>();
										for (int i = 0; i < memberList.size(); i++) {
											if (!(((MModel) memberList.get(i).user).id.equals(com.ms.engage.Engage.felixId))) {
												readList.add(new AckModel(((EngageUser) memberList.get(i).user).id, ((EngageUser) memberList.get(i).user).imageUrl, " ", ((EngageUser) memberList.get(i).user).name, 0));
											}
										}
										ArrayList<AckModel> unreadList = new ArrayList<>();
										ackUserLists.add(readList);
										ackUserLists.add(unreadList);
									} else {
										// Members are not loaded yet. The team-members response
										// (268) reaches handleUI, which builds the list there.
										findViewById(R.ViewIds.progress_large).setVisibility(View.VISIBLE);
										findViewById(R.ViewIds.members_list).setVisibility(View.GONE);
										RequestUtility.sendOCGetTeamMembersRequest(activityRef.get(),activityRef.get(),conversation, Cache.responseHandler);
									}
								} else {
									sendRequest();
								}
							} else {
								// In a one-to-one conversation any non-zero count means the other
								// person acknowledged. If fewer than two members are cached,
								// nothing is added and the list stays empty.
								if (!(message.messageAckCount == 0)) {//one to one
									if (conversation.members != null && !conversation.members.isEmpty() && conversation.members.size() >= 2) {
										MMember firstMember = conversation.members.get(0);
										// the other member of the conversation, not the current user
										MMember otherMember = ((MModel) firstMember.user).id.equals(com.ms.engage.Engage.felixId) ? conversation.members.get(1) : firstMember;
										AckModel otherAckUser = new AckModel(((EngageUser) otherMember.user).id, ((EngageUser) otherMember.user).imageUrl, " ", ((EngageUser) otherMember.user).name, 0);
										ArrayList<AckModel> readList = new ArrayList<>();
										readList.add(otherAckUser);
										ArrayList<AckModel> unreadList = new ArrayList<>();
										ackUserLists.add(readList);
										ackUserLists.add(unreadList);
									}
								} else {
									sendRequest();
								}

							}
						}
					}
				}else {
					sendRequest();
				}
			}else {
				sendRequest();
			}
			// When a request was sent above, ackUserLists is still empty and this call does
			// nothing. It runs again from handleUI once the response arrives.
			buildColleaguesListView();
		}
		else{
			// Without extras there is nothing to report, so the screen closes right away.
			isActivityPerformed = true;
			finish();
		}
		// This runs even after finish(), so the icon must exist in the layout.
		TextAwesome ack_important_icon = findViewById(R.ViewIds.ack_important_icon);
		ack_important_icon.setTypeface(ResourcesCompat.getFont(activityRef.get(), R.font.fa_solid_900));
	}

	/**
	 * Sorts by name ignoring case. Names must be non-null; the sort helpers catch any exception
	 * and only log it.
	 */
	public class AckModelNameComparer implements Comparator<AckModel>{

		@Override
		public int compare(AckModel first, AckModel second) {
			String firstName=first.name,secondName=second.name;
			return firstName.toLowerCase().compareTo(secondName.toLowerCase());
		}
	}

	/**
	 * Newest acknowledgement first: a larger updateAt sorts earlier, so 2000 comes before 1000.
	 * The explicit comparison avoids casting a long difference to int, which could overflow and
	 * flip the sign.
	 */
	public class AckModelTimeComparer implements Comparator<AckModel> {
		@Override
		public int compare(AckModel first, AckModel second) {
			long firstUpdatedAt=first.updateAt,secondUpdatedAt=second.updateAt;
			int result=0;
			if(firstUpdatedAt == secondUpdatedAt)
				result = 0;
			else
				result = firstUpdatedAt > secondUpdatedAt ? -1 : 1;
			return result;
		}
	}

	/**
	 * One row of the report. An updateAt of 0 means no read time is known.
	 */
	public static class AckModel {
		public String id;
		public String name;
		public String initials;
		public String imageUrl;
		public long updateAt;

		public AckModel(String id, String imageUrl, String initials,String name,long updateAt) {
			this.id = id;
			this.name = name;
			this.initials = initials;
			this.imageUrl = imageUrl;
			this.updateAt = updateAt;
		}
	}

	/**
	 * Builds the sectioned list: the read section is sorted newest first and the unread section by
	 * name. It does nothing until ackUserLists has been filled.
	 */
	private void buildColleaguesListView(){
        Log.d(tag , "buildColleaguesListView() - BEGIN");
		if(ackUserLists!=null&&ackUserLists.size()>0) {
			membersListView = findViewById(R.ViewIds.members_list);
			try {
				// The headers switch to their plural form for more than one user; a section is
				// added only when its list is non-empty.
				String headerArray[]=null;
				if (ackUserLists.get(0).size() > 0 && ackUserLists.get(1).size() > 0)
					headerArray = new String[]{getReadIt(ackUserLists.get(0)), getNotReadIt(ackUserLists.get(1))};
				else if ((ackUserLists.get(0).size() > 0 && ackUserLists.get(1).size() == 0))
					headerArray = new String[]{getReadIt(ackUserLists.get(0))};
				else if ((ackUserLists.get(0).size() == 0 && ackUserLists.get(1).size() > 0))
					headerArray = new String[]{getNotReadIt(ackUserLists.get(1))};
				else headerArray = new String[]{};

				final String arrayListItems[] = headerArray;
				sectionedAdapter = new SectionedAdapter() {
					@Override
					protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent, Integer type) {
						HeaderHolder holder;
						if (convertView == null) {
							holder = new HeaderHolder();
							convertView = (LinearLayout) getLayoutInflater().inflate(R.layout.header_item, null);
							holder.headerTitle = convertView.findViewById(R.ViewIds.headerTitle);
						} else {
							holder = (HeaderHolder) convertView.getTag();
						}
						// The holder is stored on the view in both paths, so a recycled header
						// always carries one.
						convertView.setTag(holder);
						holder.headerTitle.setPadding(10, 10, 0, 10);
						convertView.findViewById(R.ViewIds.select_all_btn).setVisibility(View.GONE);
						Section section = (Section) this.sections.get(index);
						// The caption is the header text followed by the section's row count in
						// parentheses, e.g. a header with 3 rows gets " (3)" appended. It is
						// recomputed on every bind.
						String tempCaption = arrayListItems[index].equals(getResources().getString(R.string.have_read_it)) || arrayListItems[index].equals(getResources().getString(R.string.has_read_it)) ? arrayListItems[index] + " (" + section.getAdapter().getCount() + ")" : arrayListItems[index] + " (" + section.getAdapter().getCount() + ")";
						section.setCaption(tempCaption);
						holder.headerTitle.setText(tempCaption);
						convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						convertView.setVisibility(View.VISIBLE);
						return convertView;
					}
				};
				if (ackUserLists.get(0).size() > 0 && ackUserLists.get(1).size() > 0) {
					sortAckMemberByTime(ackUserLists.get(0));
					sectionedAdapter.addSection(" " + headerArray[0], new MessageAckMembersSubListAdapter(activityRef.get(), activityRef.get(), ackUserLists.get(0), sectionedAdapter), 1);
					sortAckMemberByName(ackUserLists.get(1));
					sectionedAdapter.addSection(" " + headerArray[1], new MessageAckMembersSubListAdapter(activityRef.get(), activityRef.get(), ackUserLists.get(1), sectionedAdapter), 2);
				} else {
					if (ackUserLists.get(0).size() > 0 && ackUserLists.get(1).size() == 0) {
						sortAckMemberByTime(ackUserLists.get(0));
						sectionedAdapter.addSection(" " + headerArray[0], new MessageAckMembersSubListAdapter(activityRef.get(), activityRef.get(), ackUserLists.get(0), sectionedAdapter), 1);
					} else if ((ackUserLists.get(0).size() == 0 && ackUserLists.get(1).size() > 0)) {
						sortAckMemberByName(ackUserLists.get(1));
						sectionedAdapter.addSection(" " + headerArray[0], new MessageAckMembersSubListAdapter(activityRef.get(), activityRef.get(), ackUserLists.get(1), sectionedAdapter), 1);
					}
				}
				findViewById(R.ViewIds.members_list).setVisibility(View.VISIBLE);
				membersListView.setAdapter(sectionedAdapter);
				membersListView.setOnItemClickListener(activityRef.get());
			} catch(Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Adapter for one section. It keeps only a soft reference to the context and shows the list it
	 * was given without copying it.
	 */
	public class MessageAckMembersSubListAdapter extends BaseAdapter{
		private SoftReference<Context> contextRef;
		private ArrayList items;
		private View rootView=null;

		public MessageAckMembersSubListAdapter(Activity activityRef,Context mContext, ArrayList<AckModel> itemList, SectionedAdapter mSectionedAdapter) {
			contextRef = new SoftReference<>(mContext);
			this.items = itemList;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		/**
		 * Always reports non-empty, even for a section with no rows.
		 */
		@Override
		public boolean isEmpty() {
			return false;
		}

		/**
		 * Observers are never registered, so notifyDataSetChanged reaches nothing. Changed data is
		 * shown only by building and setting a new adapter, as buildColleaguesListView does.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(tag, "getView() - BIGIN ");
			rootView=convertView;
			AckModel item = (AckModel) getItem(position);
			// Only a newly inflated view can return early for a null item. A recycled view still
			// reaches item.initials with a null item.
			if (convertView==null) {
				LayoutInflater inflater  = (LayoutInflater)contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rootView = inflater.inflate(R.layout.msg_ack_member_item_layout, parent, false);
				if(item==null){
					return rootView;
				}
				
			}else {
				rootView = convertView;
			}
			
			final SimpleDraweeView picView = rootView.findViewById(R.ViewIds.rprofile_img);
			TextView name_txt=rootView.findViewById(R.ViewIds.name);
			TextView timeText = rootView.findViewById(R.ViewIds.time);
			TextView rInitialText=rootView.findViewById(R.ViewIds.initials);

			String tempLabel="";
			if(item!=null)  {
				tempLabel=item.name;
				if (item.updateAt != 0) {
					timeText.setVisibility(View.VISIBLE);
					// Ack types 1, 5 and 3 prefix the time with the read label on its own line;
					// other types show the time alone.
					if (message != null && (message.messageAckType == 1 ||
							message.messageAckType == 5 ||
							message.messageAckType == 3)) {
						String readTime = contextRef.get().getString(R.string.str_read);
						readTime += " \n" + TimeUtility.getAckFormatTime(item.updateAt);
						timeText.setText(readTime);
					} else {
						timeText.setText(TimeUtility.getAckFormatTime(item.updateAt));
					}
				} else {
					// With no read time, those same ack types show the sent label and others hide
					// the time.
					if (message != null && (message.messageAckType == 1 ||
							message.messageAckType == 5 ||
							message.messageAckType == 3)) {
						timeText.setText(contextRef.get().getString(R.string.str_sent_msg));
						timeText.setVisibility(View.VISIBLE);
					} else {
						timeText.setVisibility(View.GONE);
					}
				}
				
			
				processView(picView,item);
				// The click handler reads the item back from the tag, so a recycled row always
				// opens the user it currently shows.
				rootView.setTag(item);
				rootView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AckModel item = (AckModel) v.getTag();
						showComposeScreen(item);
					}
				});
			}
			name_txt.setText(tempLabel);
			// The initials are kept on the name view's tag.
			name_txt.setTag(item.initials);
			return rootView;
		}
		
		/**
		 * Sets the avatar: the placeholder is drawn from the colleague, or from the name alone
		 * when the user is not cached.
		 */
		public void processView(SimpleDraweeView contactImage,Object item){
			if(contactImage != null){
				AckModel ackUser = (AckModel)item;
				MAColleaguesCache.getInstance();
				EngageUser colleague = MAColleaguesCache.getColleague(ackUser.id);

				// Photo shape 2 rounds the avatar into a circle, but only if rounding params
				// already exist.
				if(Utility.getPhotoShape(activityRef.get()) == 2){
					RoundingParams roundingParams = contactImage.getHierarchy().getRoundingParams();
					if(roundingParams != null){
						roundingParams.setRoundAsCircle(true);
						contactImage.getHierarchy().setRoundingParams(roundingParams);
					}
				}
				Uri displayUri = null;
				// The remote photo is used when the user is not a cached colleague or the
				// colleague has no default photo. The colleague's own imageUrl takes priority over
				// the one in the model.
				if(ackUser.imageUrl != null && (colleague == null || colleague.hasDefaultPhoto == false)){
					contactImage.setVisibility(View.VISIBLE);
					String imageUrl = ackUser.imageUrl;
					if(colleague != null){
						// This writes the acknowledgement name onto the cached colleague object,
						// so the change is seen outside this screen.
						colleague.name = ackUser.name;
						imageUrl = colleague.imageUrl;
						Cache.getInstance();
						contactImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(),colleague));
					}else{
						Cache.getInstance();
						contactImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(),ackUser.name));
					}
					if(imageUrl!=null && imageUrl.length() != 0){
						// Spaces are encoded as %20 before parsing; other characters are passed
						// through unchanged. Uri.EMPTY leaves only the placeholder drawable
						// showing.
						displayUri = Uri.parse(imageUrl.replaceAll(" ", "%20"));
					}else{
						displayUri = Uri.EMPTY;
					}
				}else{
					contactImage.setVisibility(View.VISIBLE);
					Cache.getInstance();
					contactImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), colleague));
					displayUri = Uri.EMPTY;
				}
				contactImage.setImageURI(displayUri);
			}
			
		}
		
	}
	
	/**
	 * Opens the compose screen for the tapped user with request code 100. conv_id is added only
	 * when that user is a cached colleague with a conversation.
	 */
	public void showComposeScreen(AckModel item) {
		Log.d(tag ,"showComposeScreen() : BEGIN");
		isActivityPerformed = true;
		Intent resultIntent = getIntent(activityRef.get());
		resultIntent.putExtra("isNewConversation", false);//conversation already exist.
		resultIntent.putExtra("fromInfo", false);
		resultIntent.putExtra("colleague_felix_id", item.id);
		EngageUser colleague = MAColleaguesCache.getInstance().getColleague(item.id);
		if (colleague != null) {
			if (colleague.conversationId != null) {
				resultIntent.putExtra("conv_id", colleague.conversationId);
			}
		}
		// FROM_NOTIFICATION is sent whenever the conversation's data is not stale.
		if(conversation != null && !conversation.isDataStale){
			resultIntent.putExtra("FROM_NOTIFICATION", true);
		}
		startActivityForResult(resultIntent, 100);
		UiUtility.startActivityTransition(activityRef.get());
		Log.d(tag ,"showComposeScreen() : END");

	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
	
	}
			
	/**
	 * Takes a Context, unlike Activity.getIntent(), and always targets the compose screen.
	 */
	protected Intent getIntent(Context context) {
		return new Intent(context, MAComposeScreen.class);
	}

	/**
	 * A result is set only when isDataUpdated is true; otherwise the caller receives the default
	 * result.
	 */
	private void finishWithResult(boolean isDataUpdated, int resultCode, Intent resultIntent) {
		isActivityPerformed = true;
		if (isDataUpdated) {
			setResult(resultCode, resultIntent);
		}
		finish();
		UiUtility.endActivityTransition(activityRef.get());		
	}

	private void showErrorDialog(String message) {
		// The dialog is built on the current base activity, which may differ from this screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.baseIntsance.get(), R.style.customMaterialDialogNoTiitle);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				finishWithResult(false,-1,null);
			}
		});
		// The dialog cannot be dismissed without OK, so the screen always closes through
		// finishWithResult.
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		UiUtility.showThemeAlertDialog(alert, activityRef.get(),null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without setting a result.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishWithResult(false, -1, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
    protected void onPause() {
        super.onPause();
    }
	
	@Override
    protected void onResume() {
       super.onResume();
       
    }
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	public void onClick(View v) {
		isActivityPerformed = true;
		int viewId = v.getId();
		if (viewId == R.ViewIds.activity_title_logo || viewId == R.ViewIds.app_header_logo) {
			finishWithResult(false, -1, null);
		}
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(tag ,"cacheModified() - BEGIN ");
		MResponse  mResponse = super.cacheModified(transaction);
		Log.d(tag ,"cacheModified() - transaction.mResponse.isHandled "+transaction.mResponse.isHandled);
		// The spinner is cleared for every response, including errors and unrelated request types,
		// before the type is checked.
		findViewById(R.ViewIds.progress_large).setVisibility(View.GONE);
		findViewById(R.ViewIds.members_list).setVisibility(View.VISIBLE);
		if(!transaction.mResponse.isHandled){
			if(!transaction.mResponse.isError){
				int requestCategory = transaction .requestType;
				switch (requestCategory) {
					// Hands the member list building to handleUI on the handler, with arg1 holding
					// the request type.
					case 268:{// team members response
						Message msg = mHandler.obtainMessage(2);
						msg.arg1 = requestCategory;
						msg.arg2 = 3;
						mHandler.sendMessage(msg);
					}
						break;
					case 280:{// acknowledgement members response
						// The server result replaces any list built earlier. The counts are then
						// taken from it: 4 acknowledged and 2 not gives messageAckCount 4 and
						// memberTotalCount 6.
						ackUserLists=new ArrayList<>();
						HashMap<String,Object> responseObj=mResponse.response;
						HashMap<String, ArrayList<AckModel>> temp=(HashMap<String, ArrayList<AckModel>>)responseObj.get("data");
						DebugLogger.logMap("cacheModified() - data ",temp,tag);
						ackUserLists.add(temp.get("acknowledge_users"));
						ackUserLists.add(temp.get("not_acknowledge_users"));
						// Counts are updated only when the message was found in the cache. The
						// total is updated only when the conversation was found too.
						if(message!=null && !ackUserLists.isEmpty()){
							message.messageAckCount=ackUserLists.get(0).size();
							if(conversation!=null){
								conversation.memberTotalCount=message.messageAckCount+ackUserLists.get(1).size();
							}
						}
						Message msg=mHandler.obtainMessage(2);
						mHandler
								.sendMessage(msg);
					}
						break;

					default:
						break;

				}

			}else{
				HashMap<String,Object> responseObj=mResponse.response;
				if(responseObj!=null){
					if(responseObj.get("error")!=null) {
						int requestCategory = transaction.requestType;
						switch (requestCategory) {
							case 280:{
								StringBuilder buff = new StringBuilder("");
								buff.append(((HashMap<String, Object>) responseObj.get("error")).get("status"));
								String errorCode = buff.toString();
								// An empty status leaves the screen as it is. MSG_DELETED closes
								// it with result code 10 and the error text; INVALID_MESSAGE shows
								// a dialog that closes it on OK; any other code does nothing.
								if (errorCode == null || errorCode.trim().length() == 0) {
									return mResponse;
								}
								if (errorCode.equals("MSG_DELETED")) {
									finishWithResult(true,10,new Intent().putExtra("error", mResponse.errorString));
								} else if (errorCode.equals("INVALID_MESSAGE")) {
									showErrorDialog(getString(R.string.str_no_ack_report));
								}
								break;
							}
							case 268:{
								showErrorDialog(getString(R.string.str_no_ack_report));
								break;
							}

							default:
								break;
						}
					}
				}
			}
		}
		return mResponse;
	}

	@Override
	public void handleUI(Message msg) {
		switch (msg.what) {
			case 2:{
				if (msg.arg1 == 268) {
					if (conversation.members.isEmpty() || conversation.members.size()==0) {
						showErrorDialog(getString(R.string.str_no_ack_report));
						return;
					}
					ArrayList<MMember> memberList = new ArrayList<>(conversation.members);
					ArrayList<AckModel> readList = new ArrayList<>();
					for (int i = 0; i < memberList.size(); i++) {
						if (!(((MModel) memberList.get(i).user).id.equals(Engage.felixId)))
							readList.add(new AckModel(((EngageUser) memberList.get(i).user).id, ((EngageUser) memberList.get(i).user).imageUrl, " ", ((EngageUser) memberList.get(i).user).name, 0));
					}
					ArrayList<AckModel> unreadList = new ArrayList<>();
					ackUserLists.add(readList);
					ackUserLists.add(unreadList);
				}
				// Both the 268 path and the 280 path end here. The 280 path uses the lists that
				// cacheModified already stored.
				buildColleaguesListView();
				break;
			}
			default:
				break;
		}
	}

	public void sortAckMemberByTime(ArrayList<AckModel> items ){
		try {
			Collections.sort(items,new AckModelTimeComparer());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public void sortAckMemberByName(ArrayList<AckModel> items ){
		try {
			Collections.sort(items,new AckModelNameComparer());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The plural header is used for more than one user; 0 or 1 gets the singular.
	 */
	public String getReadIt(ArrayList<AckModel> ackMembers){
		if(ackMembers.size()>1){
			return getResources().getString(R.string.have_read_it);
		}else{
			return getResources().getString(R.string.has_read_it);
		}
	}
	public String getNotReadIt(ArrayList<AckModel> ackMembers){
		if(ackMembers.size()>1){
			return getResources().getString(R.string.have_not_read_it_yet);
		}else{
			return getResources().getString(R.string.has_not_read_it_yet);
		}
	}

	/**
	 * Hides the list behind the spinner until cacheModified receives the acknowledgement members
	 * response (280).
	 */
	private void sendRequest(){
		findViewById(R.ViewIds.progress_large).setVisibility(View.VISIBLE);
		findViewById(R.ViewIds.members_list).setVisibility(View.GONE);
		RequestUtility.sendGetMsgAckMembersRequest(conversationId,messageId, activityRef.get());
	}
}
