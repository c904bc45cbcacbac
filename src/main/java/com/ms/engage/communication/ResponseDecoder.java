/*
 * Pull-parses an XML server response into one HashMap of lists and attribute maps keyed by fixed
 * strings, and turns feeds, colleagues, conversations and documents into model objects. decode
 * walks the stream once. Start tags create a list or attribute map, and end tags attach it to its
 * parent or to the result. Closing FJ, NU, CV and DOC elements hand their maps to parseFeed,
 * parseColleague, parseProject and parseDocument. Those helpers build Feed, EngageUser, Project
 * and MFile objects and update MAColleaguesCache, DocsCache and the static user state in Engage.
 * All parse state lives in locals of decode that are reused across elements, so child elements
 * must arrive inside the container that set up their list or map.
 */
package com.ms.engage.communication;

import android.util.Log;
import android.util.Xml;

import com.ms.engage.Cache.Address;
import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EmailAddress;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Fax;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Phone;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.model.MUser;
import ms.imfusion.protocol.MXmlPullDecoder;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds no fields. The overridden decode keeps all parse state in its locals and passes it to the
 * private helpers as arguments.
 */
public class ResponseDecoder extends MXmlPullDecoder {

    /**
     * Turns one colleague attribute map into either presence updates or a full EngageUser. The map
     * comes from an NU element, with PHONE_LIST, FAX_LIST, ADDRESS_LIST and EM lists attached by
     * decode. Channel 51 only refreshes presence on the cached colleague and on Engage.myUser, and
     * adds nothing to colleagueList. Other channels build a new EngageUser, merge it into any
     * cached copy and append it. Any exception, such as a non-numeric value reaching
     * Byte.parseByte, is printed and the colleague is dropped.
     */
    private void parseColleague(HashMap hashMap, ArrayList colleagueList, int channelId) {
        try {

            // ME is trimmed here and run through decodeTags when the EngageUser is built; it stays
            // empty when the key is missing.
            String meval = "";
            if (hashMap.get("ME") != null) {
                meval = ((String) hashMap.get("ME")).trim();
            }
            String userId = (String) hashMap.get("FD");
            String val = (String) hashMap.get("UU");
            // A missing or blank UU is kept as it is; only a non-blank URL is converted to its HD
            // form.
            if (val != null && val.trim().length() != 0) {
                val = Utility.convertToHDImage(val);
            }

            // The presence code defaults to "2" when ZV is missing. It is kept as text and parsed
            // where it is used.
            String mval = "2";
            if (hashMap.containsKey("ZV")) {
                mval = hashMap.get("ZV") + "";
            }

            long lastActiveAt = 0;

            // active_at must be a decimal long when present; otherwise the last-active time stays
            // 0.
            if (hashMap.containsKey("active_at")) {
                lastActiveAt = Long.parseLong(hashMap.get("active_at") + "");
            }
            String activeStatus = "Offline";
            // An explicit ZT wins unless it is null or the text "null". Otherwise the status comes
            // from the presence code, and an unparsable code maps to 1 for this string only.
            // Example: with no ZT and no ZV, mval is "2", so the status is
            // getPresenceStringFromValue(2).
            if (hashMap.containsKey("ZT") && hashMap.get("ZT") != null &&
                    !(hashMap.get("ZT") + "").equalsIgnoreCase("null")) {
                activeStatus = hashMap.get("ZT") + "";
            } else if (mval != null) {
                int presenceValue;
                try {
                    presenceValue = Integer.parseInt(mval);
                } catch (NumberFormatException e) {
                    presenceValue = 1;
                }
                activeStatus = Utility.getPresenceStringFromValue(presenceValue);
            }
            if (channelId == 51) {
                MAColleaguesCache.getInstance();
                // Only presence, status text and last-active time change on the cached colleague.
                // A colleague that is not in the cache is skipped here.
                MUser muser = MAColleaguesCache.getColleague(userId);
                if (muser != null) {
                    muser.setPresence(Byte.parseByte(mval));
                    muser.setPresenceString(activeStatus);
                    muser.setActiveAt(lastActiveAt);
                }
                // For Engage.felixId the status text is recomputed from the numeric presence with
                // the "my presence" wording, replacing the text just set.
                if (muser != null && Engage.felixId.equalsIgnoreCase(userId)) {
                    muser.setPresence(Byte.parseByte(mval));
                    muser.setPresenceString(Utility.getMyPresenceStringFromValue(muser.presence));
                }
                // For the signed-in user, presence is copied from the cached colleague if one was
                // found, otherwise parsed from mval. A UT of "S" (any case) sets Engage.isAdmin;
                // no value here clears it.
                if (Engage.myUser != null && Engage.myUser.id.equalsIgnoreCase(userId)) {
                    Log.d("ResponseDecoder", "createColleague() " + activeStatus + " -- " + mval);
                    Engage.myUser.presence = muser != null ? muser.presence : Byte.parseByte(mval);
                    Engage.myUser.presenceStr = muser != null ? muser.presenceStr
                            : Utility.getMyPresenceStringFromValue(Byte.parseByte(mval));
                    if (hashMap.containsKey("UT")) {
                        Engage.myUser.userType = (String) hashMap.get("UT");
                        if (Engage.myUser.userType.equalsIgnoreCase("S"))
                            Engage.isAdmin = true;
                    }
                }


            } else {
                // Each optional field starts as an empty string, or null for the contact lists,
                // and is read from the map only when its key exists.
                String availableplatform = "";
                if (hashMap.containsKey("PF")) {
                    availableplatform = (String) hashMap.get("PF");
                }

                String aka = "";
                if (hashMap.containsKey("NM")) {
                    aka = (String) hashMap.get("NM");
                }

                String followerCount = "";
                if (hashMap.containsKey("FH")) {
                    followerCount = (String) hashMap.get("FH");
                }

                String followingCount;
                followingCount = "";
                if (hashMap.containsKey("FK")) {
                    followingCount = (String) hashMap.get("FK");
                }

                ArrayList phoneList = null;
                if (hashMap.containsKey("PHONE_LIST")) {
                    phoneList = (ArrayList) hashMap.get("PHONE_LIST");
                }
                ArrayList faxList = null;
                if (hashMap.containsKey("FAX_LIST")) {
                    faxList = (ArrayList) hashMap.get("FAX_LIST");
                }
                ArrayList addressList = null;
                if (hashMap.containsKey("ADDRESS_LIST")) {
                    addressList = (ArrayList) hashMap.get("ADDRESS_LIST");
                }
                ArrayList emailList = null;
                if (hashMap.containsKey("EM")) {
                    emailList = (ArrayList) hashMap.get("EM");
                }
                String contactId = "";
                if (hashMap.containsKey("ND")) {
                    contactId = (String) hashMap.get("ND");
                }
                String emailId = "";
                if (hashMap.containsKey("EI")) {
                    emailId = (String) hashMap.get("EI");
                }
                String aboutMe = "";
                if (hashMap.containsKey("BM")) {
                    aboutMe = Utility.decodeTags((String) hashMap.get("BM"));
                }
                String title = "";
                // JT is kept only when it has non-space text, so a JT of "  " leaves the title
                // empty.
                if (hashMap.containsKey("JT") && ((String) hashMap.get("JT")).trim().length() > 0) {
                    title = (String) hashMap.get("JT");
                }

                // The raw PF value is replaced by the result of getActivePlatform; it can only be
                // null when PF maps to null.
                if (availableplatform != null) {
                    availableplatform = Utility.getActivePlatform(availableplatform);
                }

                // Must exist before the loops below, which append to its phone, fax and address
                // collections.
                EngageUser tempColleague = new EngageUser(userId, Utility.decodeTags(meval));

                // Each phone entry is the attribute map of one FO element: FN is the number and YE
                // the type.
                if (phoneList != null) {
                    for (int i = 0; i < phoneList.size(); i++) {
                        String number = (String) ((HashMap) phoneList.get(i)).get("FN");
                        String type = (String) ((HashMap) phoneList.get(i)).get("YE");
                        Phone phone = new Phone(number, type);
                        tempColleague.phone.add(phone);
                    }
                }

                // Fax entries come from XO elements, using XN for the number and YX for the type.
                if (faxList != null) {
                    for (int i = 0; i < faxList.size(); i++) {
                        String number = (String) ((HashMap) faxList.get(i)).get("XN");
                        String type = (String) ((HashMap) faxList.get(i)).get("YX");
                        Fax fax = new Fax(number, type);
                        tempColleague.fax.add(fax);
                    }
                }
                // Address entries come from DD elements; the OS text is Unicode-decoded and DP
                // gives the type.
                if (addressList != null) {
                    for (int i = 0; i < addressList.size(); i++) {
                        String addressText = Utility.decodeUnicode((String) ((HashMap) addressList.get(i)).get("OS"));
                        String type = (String) ((HashMap) addressList.get(i)).get("DP");
                        Address address = new Address(addressText, type);
                        tempColleague.address.add(address);
                    }
                }

                tempColleague.imageUrl = val;
                if (hashMap.containsKey("FW")) {
                    tempColleague.followingMe = (String) hashMap.get("FW");
                }
                if (hashMap.containsKey("IC")) {
                    tempColleague.IAmFollowing = (String) hashMap.get("IC");
                }
                if (hashMap.containsKey("UT")) {
                    tempColleague.userType = (String) hashMap.get("UT");
                }
                if (hashMap.containsKey("UM")) {
                    // A mention name "abc" becomes "@abc" before decodeUnicode. A blank UM leaves
                    // userMentionName unset.
                    String mentionName = (String) hashMap.get("UM");
                    if (mentionName != null && mentionName.trim().length() != 0) {
                        tempColleague.userMentionName = Utility.decodeUnicode("@" + mentionName);
                    }
                }
                tempColleague.platform = availableplatform;
                // Counts are stored as display text: FH "12" and FK "3" give "12 Followers, " and
                // "3 Following ". With no FH the value is " Followers, ".
                tempColleague.followerCount = followerCount + " Followers, ";
                tempColleague.followingCount = followingCount + " Following ";
                tempColleague.aka = aka;

                if (hashMap.containsKey("OI")) {
                    // conversationId is set only for a non-empty value other than the text "null".
                    String conversationId = (String) hashMap.get("OI");
                    if (conversationId != null && conversationId.length() != 0
                            && !conversationId.equalsIgnoreCase("null")) {
                        tempColleague.conversationId = (String) hashMap.get("OI");
                    }
                }

                tempColleague.contactId = contactId;
                tempColleague.emailId = emailId;

                if (emailList != null) {
                    // Email entries come from EE elements; the ML address is Unicode-decoded and
                    // DP gives the type.
                    for (int i = 0; i < emailList.size(); i++) {
                        String emailText = Utility.decodeUnicode((String) ((HashMap) emailList.get(i)).get("ML"));
                        String type = (String) ((HashMap) emailList.get(i)).get("DP");
                        EmailAddress emailAddress = new EmailAddress(emailText, type);
                        tempColleague.email.add(emailAddress);
                    }
                }
                tempColleague.aboutMe = aboutMe;
                tempColleague.title = title;
                // Marks this object as a full profile, unlike the presence-only updates on channel
                // 51.
                tempColleague.isDetailsAvailable = true;
                // A ZV of "" skips setPresence. A ZV like "x" still throws in Byte.parseByte, and
                // the outer catch drops the colleague.
                if (mval.trim().length() > 0)
                    tempColleague.setPresence(Byte.parseByte(mval));
                tempColleague.setPresenceString(activeStatus);


                // Same rule as the channel 51 path: felixId's own status text is derived from its
                // numeric presence.
                if (Engage.felixId.equalsIgnoreCase(userId)) {
                    tempColleague.setPresenceString(Utility.getMyPresenceStringFromValue(tempColleague.presence));
                }
                // hasDefaultPhoto is computed only for a non-empty image URL; otherwise it keeps
                // the value EngageUser starts with.
                if (tempColleague.imageUrl != null && tempColleague.imageUrl.length() > 0)
                    tempColleague.hasDefaultPhoto = Utility.isDefaultPhoto(tempColleague.imageUrl);

                MAColleaguesCache.getInstance();
                // The cached colleague absorbs the new details through merge. The list receives
                // tempColleague itself, not the cached instance.
                EngageUser libraryColleague = MAColleaguesCache.getColleague(tempColleague.id);
                if (libraryColleague != null) {
                    libraryColleague.merge(tempColleague);
                }
                colleagueList.add(tempColleague);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Classifies one DOC attribute map, which may carry the COMMENT_LIST and FOLLOWERS_LIST that
     * decode attached before DOC closed. IF equal to "Y" yields an MFolder. Otherwise an IN id
     * yields an MFile, either newly built or the cached one merged with the new attributes. A map
     * without IF but with VN is appended as the raw map when AG names a document already in
     * masterDocsList. A map whose IF is not "Y" and that has no IN adds nothing.
     */
    private void parseDocument(HashMap hashMap, ArrayList docList) {
        if ((hashMap.containsKey("IF")) && (hashMap.get("IF").equals("Y"))) {
            MFolder folder = new MFolder(hashMap);
            docList.add(folder);


        } else if (hashMap.containsKey("IN")) {
            String docId = (String) hashMap.get("IN");
            // A cached entry under this id that is not an MFile, such as a folder, counts as
            // missing, so a fresh MFile with its comments and followers is built.
            if (DocsCache.getInstance().masterDocsList.get(docId) == null ||
                    !(DocsCache.getInstance().masterDocsList.get(docId) instanceof MFile)) {
                MFile file = new MFile(hashMap);
                DocsCache.getInstance().addComments(file.comments, hashMap);
                DocsCache.getInstance().addFollowers(file.followers, hashMap);
                if (docList == null)
                    docList = new ArrayList();
                docList.add(file);
            } else {
                // The cached file is merged in place and read back, so docList gets the same
                // instance DocsCache holds.
                MFile file = (MFile) DocsCache.getInstance().masterDocsList.get(docId);
                file.merge(hashMap);
                file = (MFile) DocsCache.getInstance().masterDocsList.get(docId);


                docList.add(file);
            }

        } else if (!(hashMap.containsKey("IF")) && (hashMap.containsKey("VN"))) {
            if ((hashMap.get("AG") != null) && (DocsCache.masterDocsList.get((String) hashMap.get("AG"))) != null) {
                MFile file = (MFile) DocsCache.masterDocsList.get((String) hashMap.get("AG"));
                docList.add(hashMap);
            }

        }
    }

    /**
     * Builds one feed model per FJ element and appends it. The class depends on channelId and on
     * whether the map has a TU key, which decode fills with the tagged-user list. Channels 43 and
     * 38 give a DirectMessage with TU and a Feed without it. Channels 41 and 49 give a
     * DirectMessage. Every other channel gives an AppMessage with TU and a Feed without it.
     */
    private void parseFeed(HashMap hashmap, ArrayList feedsList, int channelId) {
        // processFeedTitle runs first so every branch below sees the processed title fields; its
        // returned map replaces the argument.
        hashmap = Utility.processFeedTitle(hashmap);
        Feed feed;
        switch (channelId) {
            case 43:
            case 38:
                if (hashmap.containsKey("TU")) {
                    feed = new DirectMessage(hashmap);
                } else {
                    // Only a TE of "Z" (any case) rewrites MX. A missing MX or any failure while
                    // decoding is swallowed, and the feed is still built from the map as it
                    // stands.
                    try {
                        String mx = (String) hashmap.get("MX");
                        String te = (String) hashmap.get("TE");
                        if (te != null && te.trim().length() != 0 && te.equalsIgnoreCase("Z")) {
                            // The two appended newlines become two escaped breaks: "hi" becomes
                            // "hi&lt;br&gt;&lt;br&gt;" before decodeUnicode.
                            mx = Utility.decodeTags(mx + "\n\n");
                            if (mx.contains("\n")) {
                                mx = mx.replaceAll("\n", "&lt;br&gt;");
                            }
                            hashmap.put("MX", (Utility.decodeUnicode(mx)));
                        }
                    } catch (Exception ignored) {

                    }
                    feed = new Feed(hashmap);
                }
                break;
            case 41:
            case 49:
                feed = new DirectMessage(hashmap);
                break;
            default:
                if (hashmap.containsKey("TU")) {
                    feed = new AppMessage(hashmap);
                } else {
                    feed = new Feed(hashmap);
                }
                break;
        }
        // Each call appends exactly one object, so feedsList grows by one per closed FJ.
        feedsList.add(feed);
    }

    /**
     * Builds a Project from a CV attribute map and appends it. A non-blank UU is upgraded to its
     * HD form. hasDefaultPhoto is first taken from has_default_photo, where only the text "true"
     * counts, and is then replaced by Utility.isDefaultPhoto whenever the URL is non-empty. The
     * attribute therefore matters only when UU is missing or empty.
     */
    private void parseProject(HashMap mapConversation, ArrayList conversationList) {
        Project project = new Project(mapConversation);
        String val = (String) mapConversation.get("UU");
        if (val != null && val.trim().length() != 0) {
            val = Utility.convertToHDImage(val);
        }
        project.profileImageUrl = val;
        if (mapConversation.containsKey("has_default_photo"))
            project.hasDefaultPhoto = ("" + mapConversation.get("has_default_photo")).equals("true");
        if (project.profileImageUrl != null && project.profileImageUrl.length() > 0)
            project.hasDefaultPhoto = Utility.isDefaultPhoto(project.profileImageUrl);
        conversationList.add(project);
    }

    /**
     * Keys each attribute by tag and attribute name, so id="7" on a TA1 element lands as "TA1_id"
     * -> "7". This lets TA1 and MIL attributes share one map without overwriting each other.
     */
    private void putPrefixedAttributes(String prefix, HashMap hashMap, XmlPullParser xmlPullParser) {
        int j = xmlPullParser.getAttributeCount();
        String st;
        for (int i = 0; i < j; i++) {
            st = prefix + "_" + xmlPullParser.getAttributeName(i);
            hashMap.put(st, xmlPullParser.getAttributeValue(i));
        }
    }

    /**
     * Stores every attribute value under the same key, so only the last survives: <CTA a="1"
     * b="2"/> leaves "CTA" -> "2". An element with no attributes leaves the map unchanged.
     */
    private void putAttributeValues(String key, XmlPullParser xmlPullParser, HashMap hashMap) {
        int j = xmlPullParser.getAttributeCount();
        for (int i = 0; i < j; i++) {
            hashMap.put(key, xmlPullParser.getAttributeValue(i));
        }
    }

    /**
     * Copies each attribute name to its value. A name already in the map is overwritten, which is
     * also how attributes of unrecognised tags pile up in the result.
     */
    private void putAttributes(XmlPullParser xmlPullParser, HashMap hashMap) {
        int j = xmlPullParser.getAttributeCount();
        for (int i = 0; i < j; i++) {
            hashMap.put(xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
        }
    }

    /**
     * Parses the whole stream into finalTable. Its keys include FEED_LIST, COLLEAGUE_LIST,
     * CONVERSATION_LIST, CHAT_MESSAGE_LIST, TASK_LIST, APPS_LIST, DOCS_LIST, OF and
     * task_bucket_info, plus raw attributes of tags not matched below. Any Throwable stops
     * parsing, and the partly filled table is still returned, so callers must cope with missing
     * keys.
     */
    @SuppressWarnings({"unchecked", "unused", "deprecation"})
    @Override
    public HashMap decode(InputStream inputStream, int channelId) {
        // hashMap is the current FJ feed, chatMessageDictionary whichever per-item map is open,
        // hashmapConversation the last CV and appDocDictionary the last DOC. None is cleared when
        // its element closes, so a later child tag writes into the most recent map of that kind.
        HashMap hashMap = null, chatMessageDictionary = null, hashmapConversation = null,
                appDocDictionary = null, attachmentRefDictionary = null, hashtagsDictionary = null;
        // itemList is shared by comments, likes, colleagues, chat messages, tasks and apps
        ArrayList feedsList = new ArrayList(), itemList = null, appDocsList = null, selfAttachmentsList = new ArrayList(),
                attachmentRefLIst = new ArrayList(), blockedUsersList = null, hashtagsList = new ArrayList(),
                fileArr = null, phoneList = null, faxList = null, addressList = null, emailList = null,
                conversationList = new ArrayList(), taggedUsersList = new ArrayList();
        // Result map returned to the caller; it also collects the attributes of every unmatched
        // start tag.
        HashMap finalTable = new HashMap();

        // isCommentEnabled is true between FOL tags and sends FD text to the follower list.
        // isInComment is true inside CW and sends MX, AB and ARL to the comment. isTaggedUsers is
        // true inside TU and sends FD text to taggedUsersList.
        boolean isCommentEnabled = false, isInComment = false, isTaggedUsers = false;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            // A null encoding lets the parser detect the encoding from the stream itself.
            xmlPullParser.setInput(inputStream, null);
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParser.getName();
                        // FU restarts the feed list, which is published as FEED_LIST when FU
                        // closes.
                        if (tag.equalsIgnoreCase("FU")) {
                            feedsList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("FJ")) {
                            // A new feed map from FJ's attributes. Child MX text and the comment,
                            // like, attachment and tagged-user lists are added to it before FJ
                            // closes and parseFeed runs.
                            hashMap = new HashMap();
                            putAttributes(xmlPullParser, hashMap);

                            // The MX attribute is tag-decoded only when ME is also present.
                            if (hashMap.containsKey("ME") && hashMap.containsKey("MX")) {
                                String eval = (String) hashMap.get("MX");
                                hashMap.put("MX", Utility.decodeTags(eval));
                            }

                            if (hashMap.containsKey("TG")) {
                                hashMap.put("TG", Utility.decodeTags((String) hashMap.get("TG")));
                            }
                            // For an HT of GRP or LST, a non-blank ON is also copied to ONT.
                            if ("GRP".equalsIgnoreCase((String) hashMap.get("HT")) || "LST".equalsIgnoreCase((String) hashMap.get("HT"))) {
                                if (hashMap.get("ON") != null && ((String) hashMap.get("ON")).trim().length() > 0) {
                                    hashMap.put("ONT", hashMap.get("ON"));
                                }

                            }
                        } else if (tag.equalsIgnoreCase("MX")) {
                            // MX text inside a CW goes to the comment map, otherwise to the
                            // current feed. nextText consumes up to MX's end tag, so no END_TAG
                            // event for MX reaches the loop.
                            if (!(isInComment)) {
                                String MX = xmlPullParser.nextText();
                                // Newlines become the escaped text "&lt;br&gt;", so "a\nb" becomes
                                // "a&lt;br&gt;b".
                                if (MX.contains("\n")) {
                                    MX = MX.replaceAll("\n", "&lt;br&gt;");
                                }
                                hashMap.put(tag, MX);
                            } else {
                                String MX = xmlPullParser.nextText();
                                if (MX.contains("\n")) {
                                    MX = MX.replaceAll("\n", "&lt;br&gt;");
                                }
                                chatMessageDictionary.put(tag, MX);
                            }
                        } else if (tag.equalsIgnoreCase("CJ")) {
                            // CJ must precede its CW children, because each CW is inserted into
                            // the itemList created here.
                            itemList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("CW")) {
                            chatMessageDictionary = new HashMap();
                            putAttributes(xmlPullParser, chatMessageDictionary);
                            if (chatMessageDictionary.containsKey("ME") && chatMessageDictionary.containsKey("MX")) {
                                String temp = UiUtility.formatMessage((String) chatMessageDictionary.get("ME"), "");
                                chatMessageDictionary.put("CMX", temp);
                            }
                            // Insertion at index 0 reverses document order: comments c1 then c2
                            // end up as [c2, c1].
                            itemList.add(0, chatMessageDictionary);
                            isInComment = true;
                        } else if (tag.equalsIgnoreCase("LT")) {
                            // LT opens the like list; its FD children are appended as plain text.
                            itemList = new ArrayList<>();
                        } else if (tag.equalsIgnoreCase("FD")) {
                            // FD text goes to the first list whose flag is set, checked in order:
                            // followers under FOL, tagged users under TU, then itemList.
                            if (isCommentEnabled) {
                                String temp = xmlPullParser.nextText();
                                appDocsList.add(temp);
                            } else if (isTaggedUsers) {
                                String temp = xmlPullParser.nextText();
                                taggedUsersList.add(temp);
                            } else {
                                String temp = xmlPullParser.nextText();
                                itemList.add(temp);
                            }
                        } else if (tag.equalsIgnoreCase("NS")) {
                            // NS opens the colleague list. Each NU map is turned into an
                            // EngageUser by parseColleague when NU closes.
                            itemList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("NU")) {
                            chatMessageDictionary = new HashMap();
                            putAttributes(xmlPullParser, chatMessageDictionary);
                        } else if (tag.equalsIgnoreCase("FI")) {
                            // The phone, fax, address and email lists are attached to the open NU
                            // map at their end tags, so they only work inside an NU element.
                            phoneList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("FO")) {
                            HashMap entryMap = new HashMap();
                            putAttributes(xmlPullParser, entryMap);
                            phoneList.add(entryMap);
                        } else if (tag.equalsIgnoreCase("XI")) {
                            faxList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("XO")) {
                            HashMap entryMap = new HashMap();
                            putAttributes(xmlPullParser, entryMap);
                            faxList.add(entryMap);
                        } else if (tag.equalsIgnoreCase("AS")) {
                            addressList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("DD")) {
                            HashMap entryMap = new HashMap();
                            putAttributes(xmlPullParser, entryMap);
                            addressList.add(entryMap);
                        } else if (tag.equalsIgnoreCase("EM")) {
                            emailList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("EE")) {
                            HashMap entryMap = new HashMap();
                            putAttributes(xmlPullParser, entryMap);
                            emailList.add(entryMap);
                        } else if (tag.equalsIgnoreCase("OL")) {
                            conversationList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("CV")) {
                            hashmapConversation = new HashMap();
                            putAttributes(xmlPullParser, hashmapConversation);
                        } else if (tag.equalsIgnoreCase("OL")) {
                            conversationList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("CV")) {
                            hashmapConversation = new HashMap();
                            putAttributes(xmlPullParser, hashmapConversation);
                        } else if (tag.equalsIgnoreCase("AB")) {
                            // AB restarts the attachment list; each AE child adds its attribute
                            // map.
                            selfAttachmentsList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("AE")) {
                            HashMap entryMap = new HashMap();
                            putAttributes(xmlPullParser, entryMap);
                            selfAttachmentsList.add(entryMap);
                        } else if (tag.equalsIgnoreCase("ARL")) {
                            // ARL restarts the attachment reference list; each ARF child adds its
                            // attribute map.
                            attachmentRefLIst = new ArrayList();
                        } else if (tag.equalsIgnoreCase("ARF")) {
                            attachmentRefDictionary = new HashMap();
                            putAttributes(xmlPullParser, attachmentRefDictionary);
                            attachmentRefLIst.add(attachmentRefDictionary);
                        } else if (tag.equalsIgnoreCase("PB")) {
                            HashMap entryMap = new HashMap();
                            putAttributes(xmlPullParser, entryMap);
                            // Only the PJ attribute of PB is used, copied onto the current feed.
                            if (entryMap.containsKey("PJ"))
                                hashMap.put("PJ", (String) entryMap.get("PJ"));
                        } else if (tag.equalsIgnoreCase("PK")) {
                            // PK restarts the hashtag list; each PP child adds a map and may also
                            // set a label on the current feed.
                            hashtagsList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("PP")) {
                            hashtagsDictionary = new HashMap();
                            putAttributes(xmlPullParser, hashtagsDictionary);
                            hashtagsList.add(hashtagsDictionary);
                            // OZ 1, 2 or 3 fills label1, label2 or label3 from LA, unescaping
                            // &#39; and &#47;: "Q&#39;s" becomes "Q's".
                            if (hashtagsDictionary.containsKey("OZ")) {
                                String v = (String) hashtagsDictionary.get("OZ");
                                if (v != null && v.equals("1"))
                                    hashMap.put("label1", (Object) ((String) hashtagsDictionary.get("LA")).replace("&#39;", "'").replace("&#47;", "/"));
                                if (v != null && v.equals("2"))
                                    hashMap.put("label2", (Object) ((String) hashtagsDictionary.get("LA")).replace("&#39;", "'").replace("&#47;", "/"));
                                if (v != null && v.equals("3"))
                                    hashMap.put("label3", (Object) ((String) hashtagsDictionary.get("LA")).replace("&#39;", "'").replace("&#47;", "/"));
                            }
                        } else if (tag.equalsIgnoreCase("ML")) {
                            // ML opens the chat message list; each MG adds one attribute map in
                            // document order.
                            itemList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("MG")) {
                            chatMessageDictionary = new HashMap();
                            putAttributes(xmlPullParser, chatMessageDictionary);
                            itemList.add(chatMessageDictionary);
                        } else if (tag.equalsIgnoreCase("OF")) {
                            // OF is a standalone map published under "OF" when it closes.
                            chatMessageDictionary = new HashMap();
                            putAttributes(xmlPullParser, chatMessageDictionary);
                        } else if (tag.equalsIgnoreCase("TJ")) {
                            // TJ and MSA each open itemList for task (TA) and app (APP) entries,
                            // published as TASK_LIST and APPS_LIST.
                            itemList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("TA")) {
                            chatMessageDictionary = new HashMap();
                            putAttributes(xmlPullParser, chatMessageDictionary);
                            itemList.add(chatMessageDictionary);
                        } else if (tag.equalsIgnoreCase("MSA")) {
                            itemList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("APP")) {
                            chatMessageDictionary = new HashMap();
                            putAttributes(xmlPullParser, chatMessageDictionary);
                            itemList.add(chatMessageDictionary);
                        } else if (tag.equalsIgnoreCase("BL")) {
                            blockedUsersList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("MB")) {
                            // MB entries are kept only after a BL has created the list; without it
                            // they are ignored.
                            if (blockedUsersList != null) {
                                HashMap blockedUsersHashMap = new HashMap();
                                putAttributes(xmlPullParser, blockedUsersHashMap);
                                blockedUsersList.add(blockedUsersHashMap);
                            }
                        } else if (tag.equalsIgnoreCase("DLI") || tag.equalsIgnoreCase("DGD")) {
                            // DLI and DGD both open the document list, published as DOCS_LIST.
                            fileArr = new ArrayList();
                        } else if (tag.equalsIgnoreCase("DOC")) {
                            appDocDictionary = new HashMap();
                            // DOC attributes stay here until the DOC end tag passes them to
                            // parseDocument. CJ and FOL lists nested in the DOC are attached
                            // first.
                            putAttributes(xmlPullParser, appDocDictionary);

                        } else if (tag.equalsIgnoreCase("FOL")) {
                            // FOL opens the follower list of the current DOC and diverts FD text
                            // into it until FOL closes.
                            appDocsList = new ArrayList();
                            isCommentEnabled = true;
                        } else if (tag.equalsIgnoreCase("DSR")) {
                            // DSR restarts conversationList; its CV children are added by
                            // parseProject.
                            conversationList = new ArrayList();
                        } else if (tag.equalsIgnoreCase("TAC")) {
                            // TAC starts an empty task bucket map that the tags below fill in.
                            chatMessageDictionary = new HashMap();
                        } else if (tag.equalsIgnoreCase("TA1") || tag.equalsIgnoreCase("MIL")) {

                            // Needs an open TAC, since chatMessageDictionary receives the prefixed
                            // TA1 and MIL attributes.
                            putPrefixedAttributes(tag, chatMessageDictionary, xmlPullParser);
                        } else if (tag.equalsIgnoreCase("CTA") || tag.equalsIgnoreCase("BTA") ||
                                tag.equalsIgnoreCase("ITA") || tag.equalsIgnoreCase("OTA") ||
                                tag.equalsIgnoreCase("TTF") || tag.equalsIgnoreCase("TTD") ||
                                tag.equalsIgnoreCase("TTO") || tag.equalsIgnoreCase("TTT") ||
                                tag.equalsIgnoreCase("TTC")) {
                            // Each of these tags contributes one value stored under its own tag
                            // name.
                            putAttributeValues(tag, xmlPullParser, chatMessageDictionary);
                        } else if (tag.equalsIgnoreCase("TU")) {
                            // TU starts the tagged-user list for the current feed and routes FD
                            // text into it.
                            taggedUsersList = new ArrayList();
                            isTaggedUsers = true;

                        } else {
                            // Attributes of any other tag go to the top level of the result; later
                            // tags overwrite equal names.
                            putAttributes(xmlPullParser, finalTable);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = xmlPullParser.getName();

                        if (tag.equalsIgnoreCase("CW")) {
                            // Leaving CW sends later MX, AB and ARL back to the feed.
                            isInComment = false;
                        } else if (tag.equalsIgnoreCase("FU")) {
                            finalTable.put("FEED_LIST", feedsList);
                        } else if (tag.equalsIgnoreCase("CJ")) {
                            // The comment list goes to the feed once any FJ has been opened,
                            // otherwise to the current DOC. COMMENT_SIZE is the number of entries.
                            if (hashMap != null) {
                                hashMap.put("COMMENT_LIST", itemList);
                                hashMap.put("COMMENT_SIZE", itemList.size());
                            } else if (appDocDictionary != null) {
                                appDocDictionary.put("COMMENT_LIST", itemList);
                                appDocDictionary.put("COMMENT_SIZE", itemList.size());
                            }

                        } else if (tag.equalsIgnoreCase("LT")) {

                            // Assumes an FJ is open; the like list and its size are stored on that
                            // feed.
                            hashMap.put("LIKE_LIST", itemList);
                            hashMap.put("LIKE_SIZE", itemList.size());
                        } else if (tag.equalsIgnoreCase("FJ")) {
                            // likesCount counts which of LIKE_SIZE and COMMENT_SIZE are present,
                            // from 0 to 2. A feed with both lists stores "2" under key "0".
                            int likesCount = 0;
                            if (hashMap.containsKey("LIKE_SIZE")) {
                                likesCount++;
                            }
                            if (hashMap.containsKey("COMMENT_SIZE")) {
                                likesCount++;
                            }

                            hashMap.put("0", "" + likesCount);
                            // parseFeed runs only after all of FJ's children, so the feed object
                            // sees its comments, likes, attachments and tagged users.
                            parseFeed(hashMap, feedsList, channelId);
                        } else if (tag.equalsIgnoreCase("NS")) {
                            finalTable.put("COLLEAGUE_LIST", itemList);
                        } else if (tag.equalsIgnoreCase("OL")) {
                            finalTable.put("CONVERSATION_LIST", conversationList);
                        } else if (tag.equalsIgnoreCase("CV")) {
                            // The first CV also publishes conversationList, so a response without
                            // an OL or DSR end still returns it. Later CVs add to the same list
                            // object.
                            parseProject(hashmapConversation, conversationList);
                            if (conversationList.size() == 1)
                                finalTable.put("CONVERSATION_LIST", conversationList);
                        } else if (tag.equalsIgnoreCase("AB")) {
                            // Attachments go to the open comment while inside CW, otherwise to the
                            // feed.
                            if (isInComment)
                                chatMessageDictionary.put("ATTACHMENT_LIST", selfAttachmentsList);
                            else
                                hashMap.put("ATTACHMENT_LIST", selfAttachmentsList);
                        } else if (tag.equalsIgnoreCase("ARL")) {
                            if (isInComment)
                                chatMessageDictionary.put("ATTACHMENT_REFERENCE_LIST", attachmentRefLIst);
                            else
                                hashMap.put("ATTACHMENT_REFERENCE_LIST", attachmentRefLIst);
                        } else if (tag.equalsIgnoreCase("NU")) {
                            // parseColleague reads the phone, fax, address and email lists
                            // attached while the NU element was open.
                            parseColleague(chatMessageDictionary, itemList, channelId);
                        } else if (tag.equalsIgnoreCase("ML")) {
                            finalTable.put("CHAT_MESSAGE_LIST", itemList);
                            // The messages are also stored on the last CV map, so a CV must have
                            // been parsed before ML closes.
                            hashmapConversation.put("CHAT_MESSAGE_LIST", itemList);
                        } else if (tag.equalsIgnoreCase("DSR")) {
                            finalTable.put("CONVERSATION_LIST", conversationList);
                        } else if (tag.equalsIgnoreCase("FI")) {
                            // Phone, fax, address and email lists are attached to the colleague
                            // map opened by NU.
                            chatMessageDictionary.put("PHONE_LIST", phoneList);
                        } else if (tag.equalsIgnoreCase("XI")) {
                            chatMessageDictionary.put("FAX_LIST", faxList);

                        } else if (tag.equalsIgnoreCase("AS")) {
                            chatMessageDictionary.put("ADDRESS_LIST", addressList);
                        } else if (tag.equalsIgnoreCase("EM")) {
                            chatMessageDictionary.put("EM", emailList);
                        } else if (tag.equalsIgnoreCase("OF")) {
                            // Publishes the OF map; a later OF replaces it.
                            finalTable.put("OF", chatMessageDictionary);
                        } else if (tag.equalsIgnoreCase("TJ")) {
                            finalTable.put("TASK_LIST", itemList);
                        } else if (tag.equalsIgnoreCase("MSA")) {
                            finalTable.put("APPS_LIST", itemList);
                        } else if (tag.equalsIgnoreCase("TAC")) {
                            // Publishes the task bucket map filled by TA1, MIL and the
                            // single-value tags.
                            finalTable.put("task_bucket_info", chatMessageDictionary);
                        } else if (tag.equalsIgnoreCase("DLI") || tag.equalsIgnoreCase("DGD")) {
                            finalTable.put("DOCS_LIST", fileArr);
                        } else if (tag.equalsIgnoreCase("DOC")) {
                            // The DOC must sit inside DLI or DGD so fileArr exists for
                            // parseDocument to append to.
                            parseDocument(appDocDictionary, fileArr);
                        } else if (tag.equalsIgnoreCase("FOL")) {
                            // Attaches followers to the current DOC and clears the flag so FD text
                            // returns to the other lists.
                            appDocDictionary.put("FOLLOWERS_LIST", appDocsList);
                            isCommentEnabled = false;
                        } else if (tag.equalsIgnoreCase("TU")) {
                            // TU holds the tagged-user list, and parseFeed uses the presence of
                            // this key to choose the message class.
                            hashMap.put("TU", taggedUsersList);
                            isTaggedUsers = false;

                        }
                        break;
                }
                // next moves past whitespace and text between tags; MX and FD have already moved
                // to their end tags through nextText.
                eventType = xmlPullParser.next();
            }
        } catch (Throwable t) {
            // Keys stored before the failure stay in finalTable and are returned below.
            Log.e("ResponseDecoder", "Throwable:: " + t.getMessage(), t);
            t.printStackTrace();
        }
        // Logs the whole result, including every list it holds.
        Log.d("ResponseDecoder", "finalTable:: " + finalTable);
        return finalTable;
    }
}
