/*
 * Keeps the app launcher grid in memory as a static list of screens, each a Vector of grid models,
 * where the outer index is the screen number. init must run first so that screens 0 and 1 exist,
 * because update, the level-based getApps and the position-checked adders index into them
 * directly. update rebuilds both screens from their current contents plus newly supplied models,
 * then persists copies on a background thread. The getters flatten or filter across screens. All
 * state is static and shared, so every caller reads and mutates the same grid.
 */
package com.ms.engage.Cache;

import android.content.Context;

import com.ms.engage.utils.Utility;

import java.util.Vector;

import ms.imfusion.exception.MSException;
import ms.imfusion.model.BaseGridModel;

public class GridData {
   /**
    * The outer index is the screen number taken by the add and get methods; init replaces this
    * list wholesale.
    */
   public static Vector<Vector<BaseGridModel>> gridItems = new Vector<>();
   public static int defaultScreen                = 1;

   /**
    * Rebuilds the two screens. Items at level 1 survive on screen 0, ahead of gridModels. Items
    * named Home or Unread survive on screen 1, ahead of homeScreenData. Any other existing item is
    * dropped. Needs at least two screens, and a non-null displayName on items not at level 1.
    * Example: screen 0 holds level 1 app A and screen 1 holds Home and Reorder; with gridModels
    * [B] and homeScreenData [C], the result is screen 0 [A, B] and screen 1 [Home, C, Reorder].
    */
   public static void update(Vector<BaseGridModel> gridModels, Vector<BaseGridModel> homeScreenData, Context context) {
      int actualSize = gridItems.size();
      Vector<BaseGridModel> tempApps = new Vector<>();
      Vector<BaseGridModel> homeScreenApps = new Vector<>();
      BaseGridModel homeGridModel = null;
      for (int count = 0; count < actualSize; count++) {
         Vector<BaseGridModel> innerList = gridItems.get(count);
         for (int i = 0; i < innerList.size(); i++) {
            BaseGridModel baseGridModel = innerList.elementAt(i);
            // Level is tested first, so a level 1 item named Home stays on screen 0 rather than
            // moving to screen 1.
            if (baseGridModel.level == 1) {
               tempApps.add(baseGridModel);
            } else if (baseGridModel.displayName.equalsIgnoreCase("Home") || baseGridModel.displayName.equalsIgnoreCase("Unread")) {
               homeScreenApps.add(baseGridModel);
            } else if (baseGridModel.displayName.equalsIgnoreCase("Reorder")) {
               // If several items are named Reorder, the last one scanned is the one kept.
               homeGridModel = baseGridModel;
            }
         }
      }
      // This appends the Reorder item to the caller's homeScreenData vector, so that argument is
      // modified. When no item is named Reorder, nothing is appended.
      if (homeGridModel != null) {
         homeScreenData.add(homeGridModel);
      }

      // Clearing has to wait until after the scan, which reads these same vectors; the survivors
      // are already held in tempApps and homeScreenApps.
      for (int i = 0; i < gridItems.size(); i++) {
         gridItems.get(i).clear();
      }
      // Order within each screen is kept items first, then the new models, so surviving apps
      // appear ahead of the supplied ones.
      gridItems.get(0).addAll(tempApps);
      gridItems.get(0).addAll(gridModels);
      gridItems.get(1).addAll(homeScreenApps);
      gridItems.get(1).addAll(homeScreenData);

      // Screens are written to storage off the calling thread. The thread writes copies taken
      // here, so changes made after update returns are not written by it.
      final Vector<Vector<BaseGridModel>> screens = new Vector<>();
      for (int i = 0; i < gridItems.size(); i++) {
         screens.add(new Vector<>(gridItems.get(i)));
      }
      new Thread(new Runnable() {
         @Override
         public void run() {
            for (int i = 0; i < screens.size(); i++) {
               Utility.storeAppsInDB(screens.get(i), context);
            }
         }
      }).start();
   }

   /**
    * Appends to the end of the screen and stamps the model with that screen number; a screen
    * number equal to or above the screen count is rejected with MSException.
    */
   public static void addGridItem(BaseGridModel model, int screenNumber) throws MSException {
      if (screenNumber >= GridData.gridItems.size()) {
         throw new MSException("Given screen position is greater than defined screen size " + screenNumber + " > " + GridData.gridItems.size());
      }
      model.screenNumber = screenNumber;
      GridData.gridItems.get(screenNumber).add(model);
   }

   public static void addGridItemAt(BaseGridModel model, int screenNumber, int position) throws MSException {
      if (screenNumber >= GridData.gridItems.size()) {
         throw new MSException("Given screen position is greater than defined screen size " + screenNumber + " > " + GridData.gridItems.size());
      }
      // The position must name an existing slot. On a screen of 3 items, positions 0 to 2 are
      // accepted and 3 is rejected, so appending at the end goes through addGridItem instead.
      if (GridData.gridItems.get(screenNumber).size() <= position) {
         throw new MSException("Given position is greater than defined grid size " + position + " > " + GridData.gridItems.get(screenNumber).size());
      }
      model.screenNumber = screenNumber;
      GridData.gridItems.get(screenNumber).insertElementAt(model, position);
   }

   /**
    * Flattens all screens in order, screen 0 first, into a new vector that holds the same model
    * references.
    */
   public static Vector<BaseGridModel> getAllApps(){
      int screenSize = gridItems.size();
      Vector<BaseGridModel> gridModels = new Vector<>();
      for (int screenNumber = 0; screenNumber < screenSize; screenNumber++) {
         Vector<BaseGridModel> grid = gridItems.get(screenNumber);
         for (int count = 0; count < grid.size(); count++) {
            BaseGridModel baseGridModel = grid.elementAt(count);
            gridModels.add(baseGridModel);
         }
      }
      return gridModels;
   }

   /**
    * Same flattening, but keeps only models whose type equals the given value.
    */
   public static Vector<BaseGridModel> getAllApps(int type) {
      int screenSize = gridItems.size();
      Vector<BaseGridModel> gridModels = new Vector<>();
      for (int count = 0; count < screenSize; count++) {
         Vector<BaseGridModel> grid = gridItems.get(count);
         for (int i = 0; i < grid.size(); i++) {
            BaseGridModel baseGridModel = grid.elementAt(i);
            if (baseGridModel.type == type) {
               gridModels.add(baseGridModel);
            }
         }
      }
      return gridModels;
   }

   /**
    * Appends to model's child list every scanned entry of gridModels whose modelParentID equals
    * parentId. The child list is not cleared first, so repeated calls add the same children again;
    * modelParentID must be non-null on the scanned entries.
    */
   public static void getAllChildApps(Vector<BaseGridModel> gridModels, BaseGridModel model, String parentId) {
      int size = gridModels.size();
      for (int count = 1; count < size; count++) {
         BaseGridModel baseGridModel = gridModels.elementAt(count);
         if (baseGridModel.modelParentID.equals(parentId)) {
            model.childGridModels.add(baseGridModel);
         }
      }
   }

   /**
    * Total number of models across all screens.
    */
   public static int getAllSize(){
      int size = 0;
      for (int i=0; i<GridData.gridItems.size(); i++) {
         size += GridData.gridItems.get(i).size();
      }

      return size;
   }

   /**
    * Collects, from every screen, the models that either have an action class or have at least one
    * child.
    */
   public static Vector<BaseGridModel> getApps(int screenNumber, int type) {
      int screenSize = gridItems.size();
      Vector<BaseGridModel> gridModels = new Vector<>();
      for (int count = 0; count < screenSize; count++) {
         Vector<BaseGridModel> grid = gridItems.get(count);
         for (int i = 0; i < grid.size(); i++) {
            BaseGridModel baseGridModel = grid.elementAt(i);
            if (baseGridModel.actionClass != null || (baseGridModel.hasChild && !baseGridModel.childGridModels.isEmpty())) {
               gridModels.add(baseGridModel);
            }
         }
      }
      return gridModels;
   }

   /**
    * Returns models on one screen at the given level, skipping Home and Reorder by display name;
    * at level 0 the type filter no longer applies. It can also change the grid itself, as
    * described below.
    */
   public static Vector<BaseGridModel> getApps(int screenNumber, int type, int level) {
      Vector<BaseGridModel> grid = gridItems.get(screenNumber);
      int screenSize = grid.size();
      Vector<BaseGridModel> gridModels = new Vector<>();
      for (int count = 0; count < screenSize; count++) {
         BaseGridModel baseGridModel = gridItems.get(screenNumber).elementAt(count);

         if (!baseGridModel.displayName.equalsIgnoreCase("Home") && !baseGridModel.displayName.equalsIgnoreCase("Reorder")) {
            if (baseGridModel.type == type && baseGridModel.level == level) {
               gridModels.add(baseGridModel);
            } else if (level == 0 && baseGridModel.level == level) {
               gridModels.add(baseGridModel);
            }
         }
      }

      // When screen 0 at level 0 yields fewer than 9 models, the first screen 1 item that is not
      // Home or Reorder is moved to the end of screen 0 and added to the result. Only one item
      // moves per call, so 7 matches give a result of 8.
      if (level == 0 && screenNumber == 0 && gridModels.size() < 9) {
         for (int screen1Count = 0; screen1Count < gridItems.get(1).size(); screen1Count++) {
            BaseGridModel grid1BaseGridModel = gridItems.get(1).get(screen1Count);
            if (!grid1BaseGridModel.displayName.equalsIgnoreCase("Home") && !grid1BaseGridModel.displayName.equalsIgnoreCase("Reorder")) {
               gridItems.get(0).add(gridItems.get(1).get(screen1Count));
               gridModels.add(gridItems.get(1).remove(screen1Count));
               break;
            }
         }
      }
      return gridModels;
   }

   /**
    * Case-insensitive linear search by name; returns the first match in screen order, or null.
    */
   public static BaseGridModel getTaskModel() {
      int screenSize = gridItems.size();
      for (int count = 0; count < screenSize; count++) {
         Vector<BaseGridModel> grid = gridItems.get(count);
         for (int i = 0; i < grid.size(); i++) {
            BaseGridModel baseGridModel = grid.elementAt(i);
            if (baseGridModel.name.equalsIgnoreCase("MangoTasks")) {
               return baseGridModel;
            }
         }
      }
      return null;
   }

   /**
    * Discards the previous grid and creates exactly two empty screens, which update and the
    * level-based getApps use as indexes 0 and 1.
    */
   public static void init() {
      gridItems = new Vector<Vector<BaseGridModel>>();
      gridItems.add(new Vector<>());
      gridItems.add(new Vector<>());
   }

   /**
    * Removes only the first model whose name matches refAppModel's name, ignoring case, and then
    * stops; no match leaves the grid unchanged.
    */
   public static void removeApp(BaseGridModel refAppModel) {
      int screenSize = gridItems.size();
      for (int count = 0; count < screenSize; count++) {
         Vector<BaseGridModel> grid = gridItems.get(count);

         for (int i = 0; i < grid.size(); i++) {
            BaseGridModel baseGridModel = grid.elementAt(i);
            if (baseGridModel.name.equalsIgnoreCase(refAppModel.name)) {
               grid.remove(i);
               return;
            }
         }
      }
   }

   /**
    * Replaces the model at position. Only the screen is checked here, so Vector.setElementAt
    * throws ArrayIndexOutOfBoundsException when position is not below that screen's size.
    */
   public static void setGridItem(BaseGridModel model, int screenNumber, int position) throws MSException {
      if (screenNumber >= GridData.gridItems.size()) {
         throw new MSException("Given screen position is greater than defined screen size " + screenNumber + " > " + GridData.gridItems.size());
      }
      model.screenNumber = screenNumber;
      GridData.gridItems.get(screenNumber).setElementAt(model, position);
   }
}
