/*
 * Represents a folder node in a document tree: child files and folders, plus upload, permission
 * and sorting flags, on top of the shared document fields. Instances are built from positional
 * strings, from an existing document, or from a server map with short keys. merge refreshes an
 * existing node from a newer copy of the same folder.
 */
package com.ms.engage.Cache;

import java.text.Collator;
import java.util.HashMap;
import java.util.Vector;

public class MFolder extends AdvancedDocument {
   /**
    * The child lists are filled elsewhere; the constructors leave them empty and merge leaves them
    * untouched.
    */
   public Vector<MFile>   files      = new Vector<>();
   public Vector<MFolder> folders    = new Vector<>();
   public Vector<MFolder> uploadFolders    = new Vector<>();
   public int             fileCount;
   public int             folderCount;
   /**
    * Stays -1 until a status is assigned.
    */
   public int             requestStatus = -1;
   public boolean         isExplored;
   public String convId;
   public String          folderType;
   public boolean         isFileNameSorting = false;
   public boolean         isAscSorting      = false;
   public boolean         canUpload;
   public boolean         canShowPermission;
   public boolean         canShowApplyParent;
   public String          folderRel;

   public MFolder(AdvancedDocument document) {
      super(document.id, document.name, document.message, document.updatedAt, document.size, document.fromUserId, document.fromUserId, document.isFolder ? "Y" : "N", document.description, document.docType);
   }

   public MFolder(String id, String name, String isFolder) {
      this(id, name, "", "", "", "", "", "", "", "", "", "", "", "", "", "", isFolder, "", "");
   }

   /**
    * fileCount and folderCount are parsed only when non-blank, so null or "" leaves them at 0,
    * while non-numeric text throws NumberFormatException. The folderType field is filled from the
    * parentFolderType argument.
    */
   public MFolder(String id, String name, String message, String createdBy, String folderType, String sortByUpdateDate, String size, String userID, String userName, String imageID, String imagePath, String fileCount, String folderCount, String convId, String parentFolderType, String updatedBy, String isFolder, String docType, String description) {
      super(id, name, message, sortByUpdateDate, size, userName, updatedBy, isFolder, description, docType);
      if (fileCount != null && fileCount.trim().length() > 0) {
         this.fileCount = Integer.parseInt(fileCount);
      }
      if (folderCount != null && folderCount.trim().length() > 0) {
         this.folderCount = Integer.parseInt(folderCount);
      }
      this.convId = convId;
      this.folderType = parentFolderType;
   }

   /**
    * Delegates with empty strings for every text field, so both counts stay 0 before the
    * permission flags are set.
    */
   public MFolder(String id, String name, String isFolder, boolean uploadable, boolean showPermission, boolean applyParent, String folderRel, String convId) {
      this(id, name, "", "", "", "", "", "", "", "", "", "", "", convId, "", "", isFolder, "", "");
      this.canUpload = uploadable;
      this.canShowPermission = showPermission;
      this.canShowApplyParent = applyParent;
      this.folderRel = folderRel;
   }

   /**
    * Maps each short key to the matching positional parameter of the long constructor. A missing
    * key passes null, which leaves the corresponding count at 0.
    */
   public MFolder(HashMap hashmap) {
      // @formatter:off
      this((String) hashmap.get("IN"),
            (String) hashmap.get("FQ"),
            (String) hashmap.get("MX"),
            (String) hashmap.get("AU"),
            (String) hashmap.get("SL"),
            (String) hashmap.get("SB"),
            (String) hashmap.get("SZ"),
            (String) hashmap.get("OU"),
            (String) hashmap.get("FD"),
            (String) hashmap.get("AID"),
            (String) hashmap.get("URL"),
            (String) hashmap.get("FC"),
            (String) hashmap.get("FOC"),
            (String) hashmap.get("OI"),
            (String) hashmap.get("FOT"),
            (String) hashmap.get("LUB"),
            (String) hashmap.get("IF"),
            (String) hashmap.get("DK"),
            (String) hashmap.get("FOT")
            );
      // @formatter:on
   }

   @Override
   public boolean equals(Object o) {
      AdvancedDocument otherMFolder = (AdvancedDocument) o;
      if (Collator.getInstance().equals(this.id, otherMFolder.id)) return true;
      return false;
   }

   /**
    * Copies conversation, type, explored and permission fields after the superclass merge; child
    * lists and counts keep their current values. Always returns true.
    */
   public boolean merge(MFolder other) {
      super.merge(other);
      this.convId = other.convId;
      this.folderType = other.folderType;
      this.isExplored = other.isExplored;
      this.canUpload = other.canUpload;
      this.canShowPermission = other.canShowPermission;
      this.canShowApplyParent = other.canShowApplyParent;
      this.folderRel = other.folderRel;
      this.isPinned = other.isPinned;
      return true;
   }

   @Override
   public String toString() {
      return "" + name + " " + this.folders + this.files;
   }
}
