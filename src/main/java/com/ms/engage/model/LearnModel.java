/*
 * Holds one course or curriculum as plain public fields that callers read and write directly, with
 * only a few getters and setters around them. The constructor sets id and name, and every other
 * field keeps its initializer: empty text, false, zero, an empty ILT session or an empty list.
 * LearnTypeConverter turns lists of these objects into JSON and back with Gson.
 */
package com.ms.engage.model;

import java.util.ArrayList;

/**
 * A course or curriculum of the learning module. stage is the learner's progress (0 in
 * progress, 1 completed). deliveryMode is empty or
 * "lms_online_learning" for online courses and "lms_instructor_led_training" for sessions.
 * Dates (assignedOn, completedOn, pastDueDate) are epoch milliseconds as text, empty when unset;
 * credits may carry the session filter as "credits::location|time".
 */
public class LearnModel {
    public String id;
    public String name;
    /**
     * The text fields from here on start empty rather than null. A copy that Gson rebuilds from
     * JSON skips the constructor and these initializers, so any field missing from the JSON comes
     * back null.
     */
    public String description = "";
    public String mLink = "";
    public String courseType = "";
    public String deliveryMode = "";
    public int stage;
    public int courseProgress;
    public String imageUrl = "";
    public String iconProperty = "";
    public String estimatedDuration = "";
    public String credits = "";
    public String dueIn = "";
    public String pastDueDate = "";
    public String assignedOn = "";
    public String completedOn = "";
    public String assignedBy = "";
    public String selfEnrollInstructions = "";
    public String startCourseUrl = "";
    public String gotoCourseUrl = "";
    public String learnerCourseUrl = "";
    public String videoSrc = "";
    public String courseActionId = "";
    public String courseActionName = "";
    public boolean isCurriculum;
    public boolean isSequential;
    public boolean isMandatory;
    public boolean isElective;
    public boolean isInstructor;
    public boolean isInstructorEnabled;
    public boolean isAutomation;
    public boolean isSelfEnroll;
    public boolean isPinned;
    public boolean isRated;
    public boolean isPreRequisite;
    public boolean isCourseComplete;
    public boolean isStepCourseDisable;
    public boolean isVideoSectionEnabled;
    public boolean isCertificateAttachRefresh;
    public boolean myAnonymousRating;
    public float myRating;
    public double averageRating;
    public int reviewsCount;
    public int totalUserRatings;
    public int totalQuestions;
    public int totalAnsweredQuestions;
    public int totalReadCount;
    public int ongoingCount;
    public int completedCount;
    public boolean govEnabled;
    /**
     * This field and the next have no initializer, so they stay null until a caller assigns them
     * and readers must check for null.
     */
    public GovernanceModel governanceModel;
    public CertificateDetails certificateDetails;
    /**
     * Starts as a blank session object rather than null.
     */
    public ILTSessionModel iltSessionModel = new ILTSessionModel();
    /**
     * The lists start empty, and the getters return these same objects, so adding to a returned
     * list changes this course.
     */
    public ArrayList<ILTSessionModel> iltSessionModelList = new ArrayList<>();
    public ArrayList<LearnUserModel> categoryNames = new ArrayList<>();
    public ArrayList<LearnUserModel> instructors = new ArrayList<>();
    public ArrayList<PreRequisiteModel> preRequisiteList = new ArrayList<>();
    public ArrayList<ReviewsModel> reviews = new ArrayList<>();
    public ArrayList<CourseQuestionsModel> questions = new ArrayList<>();
    public ArrayList<ChaptersModel> chapters = new ArrayList<>();
    public ArrayList<FieldsModel> fields = new ArrayList<>();
    public ArrayList<CurriculumStepsModel> curriculumStepsList = new ArrayList<>();

    /**
     * Takes only id and name. Every other field is assigned one by one after construction.
     */
    public LearnModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCurriculum() {
        return isCurriculum;
    }

    public ArrayList<ReviewsModel> getReviews() {
        return reviews;
    }

    public ArrayList<CurriculumStepsModel> getCurriculumStepsList() {
        return curriculumStepsList;
    }

    public void setMyAnonymousRating(boolean myAnonymousRating) {
        this.myAnonymousRating = myAnonymousRating;
    }

    public void setMyRating(float myRating) {
        this.myRating = myRating;
    }
}
