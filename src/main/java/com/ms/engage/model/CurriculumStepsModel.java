package com.ms.engage.model;

import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A step of a curriculum with its courses. takeCourseCount is how many of them must be taken, 0
 * for all; a sequential step is taken in order.
 */
public class CurriculumStepsModel implements ParentListItem {
    public String stepId;
    public String stepName;
    public String stepDesc;
    public boolean isStepComplete;
    public boolean isStepDisable;
    public boolean isSequential;
    public int takeCourseCount;
    public ArrayList<LearnModel> courses = new ArrayList<>();

    public CurriculumStepsModel(String stepId, String stepName, String stepDesc) {
        this.stepId = stepId;
        this.stepName = stepName;
        this.stepDesc = stepDesc;
    }

    public String getStepName() {
        return stepName;
    }

    public ArrayList<LearnModel> getCourses() {
        return courses;
    }

    @Override
    public List<?> getChildItemList() {
        return courses;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
