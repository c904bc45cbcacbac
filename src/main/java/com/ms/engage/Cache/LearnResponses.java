/*
 * Turns parsed learning answers (maps and lists) into shared Cache models, with store choosing the
 * work by the transaction's request type. Every course passes through course(), which keeps one
 * LearnModel per id in Cache.learnMasterMap and overwrites its fields on each sighting, so
 * sections, categories, the catalog and curriculum steps all hold the same objects. The paged
 * cases read the page number from transaction.extraInfo and clear their list only on the first
 * page, then replace extraInfo with a Boolean for the caller. Other cases read a course or vote
 * model from extraInfo, or put parsed models back into the response. Missing or unparsable values
 * come out as "" from str and 0 from num.
 */
package com.ms.engage.Cache;

import com.ms.engage.model.AnswersModel;
import com.google.gson.Gson;
import com.ms.engage.model.CertificateModel;
import com.ms.engage.model.ChaptersModel;
import com.ms.engage.model.CourseQuestionsModel;
import com.ms.engage.model.CourseCategoryModel;
import com.ms.engage.model.CurriculumStepsModel;
import com.ms.engage.model.Image;
import com.ms.engage.model.ILTSessionModel;
import com.ms.engage.model.LearnModel;
import com.ms.engage.model.LearnSectionModel;
import com.ms.engage.model.LearnUserModel;
import com.ms.engage.model.MyStaffLearningModel;
import com.ms.engage.model.PreRequisiteModel;
import com.ms.engage.model.ReviewsModel;
import com.ms.engage.model.SessionLocationFilterModel;
import com.ms.engage.model.ShareUser;
import com.ms.engage.model.TranscriptTemplateModel;
import com.ms.engage.model.TranscriptsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MTransaction;

/**
 * The learning answers of ResponseHandler: courses (kept once each in Cache.learnMasterMap), the
 * sections of my and team learning, the catalog and its categories, search results and staff
 * learning, into the caches the learning screens read.
 */
final class LearnResponses {
    /**
     * Only the static methods are used; no instance is made.
     */
    private LearnResponses() {
    }

    /**
     * Request types not listed fall to default and change nothing, not even the data map.
     */
    @SuppressWarnings("unchecked")
    static void store(MTransaction transaction, HashMap<String, Object> data) {
        switch (transaction.requestType) {
            case 593:
                sections(data, Cache.myLearningList);
                // The three counts go through num, so a missing count is stored as 0.
                Cache.assignedCourseCount = num(data.get("assigned_count"));
                Cache.ongoingCourseCount = num(data.get("ongoing_count"));
                Cache.completedCourseCount = num(data.get("completed_count"));
                // the list is fresh from the server: the screen shows it without asking again
                Cache.forceRefreshLearnList = true;
                break;
            case 598:
                // a colleague's courses, as his profile's learning tab shows them
                sections(data, Cache.otherCourse);
                break;
            case 597:
                sections(data, Cache.recommandedCourse);
                break;
            case 599:
                sections(data, Cache.teamLearningList);
                Cache.forceRefreshLearnList = true;
                break;
            case 594: {
                ArrayList<LearnModel> found = courses(data.get("courses"));
                // The category id comes from the request URL's "category" parameter; when no
                // cached category matches it, the results go to the catalog of all courses
                // instead.
                CourseCategoryModel category = Cache.courseCategoriesMaster.get(ResponseHandler.param(transaction.url, "category"));
                ArrayList<LearnModel> into = category != null ? category.getCourseCatalogList() : Cache.allCatalogCourses;
                // The list is emptied and refilled in place, so screens that hold a reference to
                // it see the new courses without fetching the list again.
                into.clear();
                into.addAll(found);
                // every course comes in one page
                transaction.extraInfo = true;
                break;
            }
            case 673:
                // The raw course maps in data are swapped for parsed LearnModels, so whoever reads
                // the same map afterwards gets models.
                data.put("courses", courses(data.get("courses")));
                break;
            case 595:
                // categories() also registers each category by id in courseCategoriesMaster, which
                // is where case 594 later looks up the list to fill.
                Cache.courseCategoriesHashMap.put("all_categories", categories(data.get("all_categories"), "all_categories"));
                Cache.courseCategoriesHashMap.put("recommended_categories", categories(data.get("recommended_categories"), "recommended_categories"));
                Cache.isCatlogParse = true;
                break;
            case 684: {
                // extraInfo carries the page number: anything that is not an Integer, or exactly
                // 1, starts over. For example, null or 1 clears the list, while 2 appends to it;
                // unlike the other paged cases, 0 appends here.
                if (!(transaction.extraInfo instanceof Integer) || (Integer) transaction.extraInfo == 1)
                    Cache.myStaffLearningArrayList.clear();
                List<Object> staff = (List<Object>) data.get("staff");
                for (Object o : staff) {
                    HashMap<String, Object> s = (HashMap<String, Object>) o;
                    // The flag argument is true when no courses are assigned; the two zeros are
                    // passed as they stand.
                    Cache.myStaffLearningArrayList.add(new MyStaffLearningModel(str(s, "id"), str(s, "name"), str(s, "photo"), 0, 0,
                            num(s.get("assigned_courses")) == 0, num(s.get("assigned_courses")), num(s.get("completed_courses")),
                            num(s.get("overdue_courses")), num(s.get("inprogress_courses")), num(s.get("certificates_earned"))));
                }
                // The page number is replaced by a Boolean that is true when this page held fewer
                // than 50 staff.
                transaction.extraInfo = staff.size() < 50;
                break;
            }
            case 600:
            case 624:
                // detail updates the course's shared model in learnMasterMap, so its returned
                // value is not needed here.
                detail((HashMap<String, Object>) data.get("course"));
                break;
            case 621: {
                // extraInfo holds the course id, turned into the map key by String.valueOf (an
                // Integer 7 gives "7"); an unknown id leaves everything unchanged.
                LearnModel course = Cache.learnMasterMap.get(String.valueOf(transaction.extraInfo));
                if (course != null) {
                    course.preRequisiteList.clear();
                    for (LearnModel pre : courses(data.get("courses")))
                        course.preRequisiteList.add(new PreRequisiteModel(pre.id, pre.name));
                    // The flag follows the list: an empty answer clears it.
                    course.isPreRequisite = !course.preRequisiteList.isEmpty();
                }
                break;
            }
            case 659:
            case 660: {
                // The curriculum id is the number after "courses/" in the URL; without a cached
                // curriculum for it, the steps are ignored.
                LearnModel curriculum = Cache.learnMasterMap.get(idAfter(transaction.url, "courses/"));
                if (curriculum == null)
                    break;
                curriculum.curriculumStepsList.clear();
                for (Object o : (List<Object>) data.get("steps")) {
                    HashMap<String, Object> s = (HashMap<String, Object>) o;
                    CurriculumStepsModel step = new CurriculumStepsModel(str(s, "id"), str(s, "name"), "");
                    // Boolean.TRUE.equals counts a missing or non-Boolean value as false, here and
                    // throughout.
                    step.isStepComplete = Boolean.TRUE.equals(s.get("is_complete"));
                    for (Object c : (List<Object>) s.get("courses"))
                        step.courses.add(detail((HashMap<String, Object>) c));
                    // The count is the number of courses listed in this step.
                    step.takeCourseCount = step.courses.size();
                    curriculum.curriculumStepsList.add(step);
                }
                break;
            }
            case 668: {
                LearnModel course = Cache.learnMasterMap.get(String.valueOf(transaction.extraInfo));
                if (course != null)
                    sessions(course, data.get("sessions"));
                break;
            }
            case 670:
                Cache.sessionOfficeLocationModelArrayList.clear();
                for (Object o : (List<Object>) data.get("office_locations")) {
                    HashMap<String, Object> place = (HashMap<String, Object>) o;
                    Cache.sessionOfficeLocationModelArrayList.add(new SessionLocationFilterModel(str(place, "id"), str(place, "name")));
                }
                break;
            case 602:
                // the pin the server keeps; the pinned section shows it when my learning is asked for next
                ((LearnModel) transaction.extraInfo).isPinned = Boolean.TRUE.equals(data.get("is_pinned"));
                Cache.forceRefreshLearnList = false;
                break;
            case 601:
                // Same paging rule as case 684, except that here a page of 0 or 1 both clear the
                // list.
                if (!(transaction.extraInfo instanceof Integer) || (Integer) transaction.extraInfo <= 1)
                    Cache.tempReviewsList.clear();
                for (Object o : list(data.get("reviews")))
                    Cache.tempReviewsList.add(review((HashMap<String, Object>) o));
                // Once a page is stored, the page number gives way to true.
                transaction.extraInfo = true;
                break;
            case 603:
                if (!(transaction.extraInfo instanceof Integer) || (Integer) transaction.extraInfo <= 1)
                    Cache.tempCourseQuestionList.clear();
                for (Object o : list(data.get("questions")))
                    Cache.tempCourseQuestionList.add(question((HashMap<String, Object>) o));
                transaction.extraInfo = true;
                break;
            case 604:
                // the question asked: the course page puts it first in its list
                transaction.mResponse.response.put("question", question((HashMap<String, Object>) data.get("question")));
                break;
            case 605:
                // the answer given: the question's screen puts it into the cached question
                transaction.mResponse.response.put("answer", answer((HashMap<String, Object>) data.get("answer")));
                break;
            case 643: {
                // the question edited: the cached question (its screen and the course page) takes the kept text
                CourseQuestionsModel question = Cache.questionMaster.get(idAfter(transaction.url, "course_questions/"));
                if (question != null)
                    question.setMsgComment(str((HashMap<String, Object>) data.get("question"), "message_comment"));
                break;
            }
            case 622:
                // An empty or missing average becomes "0" before parsing, so a course with no
                // ratings shows 0.0.
                Cache.averageRating = Double.parseDouble(str(data, "average_rating").isEmpty() ? "0" : str(data, "average_rating"));
                Cache.totalUserRatings = num(data.get("total_user_ratings"));
                Cache.myRating = num(data.get("my_rating"));
                break;
            case 626: case 627: case 628: case 629: case 635: case 636: case 637: case 638: {
                // the counts the server keeps after the vote
                Object model = transaction.extraInfo instanceof HashMap ? ((HashMap<String, Object>) transaction.extraInfo).get("model") : transaction.extraInfo;
                if (model instanceof ReviewsModel) {
                    ((ReviewsModel) model).setUpvoteCount(num(data.get("upvote_count")));
                    ((ReviewsModel) model).setDownvoteCount(num(data.get("downvote_count")));
                } else if (model instanceof AnswersModel) {
                    ((AnswersModel) model).setUpvoteCount(num(data.get("upvote_count")));
                    ((AnswersModel) model).setDownvoteCount(num(data.get("downvote_count")));
                }
                break;
            }
            case 631: case 632: case 641: case 642: {
                // Types 631 and 641 fill the upvoters list, and 632 and 642 fill the downvoters
                // list; each list is replaced, not merged.
                ArrayList<ShareUser> into = transaction.requestType == 631 || transaction.requestType == 641 ? Cache.upvoteList : Cache.downvoteList;
                into.clear();
                for (Object o : list(data.get("users"))) {
                    HashMap<String, Object> u = (HashMap<String, Object>) o;
                    into.add(new ShareUser(str(u, "id"), str(u, "name"), "", ""));
                }
                break;
            }
            case 651: {
                // extraInfo true: another profile's certificates
                ArrayList<CertificateModel> into = Boolean.TRUE.equals(transaction.extraInfo) ? Cache.profileCertificateModelArrayList : Cache.certificateModelArrayList;
                into.clear();
                for (Object o : list(data.get("certificates"))) {
                    HashMap<String, Object> c = (HashMap<String, Object>) o;
                    into.add(new CertificateModel(str(c, "id"), str(c, "course_id"), str(c, "course_name"), str(c, "download_url"),
                            str(c, "preview_url"), str(c, "obtained_at"), "", 0, ""));
                }
                break;
            }
            case 662: {
                if (!(transaction.extraInfo instanceof Integer) || (Integer) transaction.extraInfo <= 1)
                    Cache.transcriptsModelArrayList.clear();
                Gson gson = new Gson();
                for (Object o : list(data.get("transcripts"))) {
                    HashMap<String, Object> t = (HashMap<String, Object>) o;
                    Cache.transcriptsModelArrayList.add(new TranscriptsModel(str(t, "id"), str(t, "name"), str(t, "start_date"), str(t, "end_date"),
                            str(t, "generated_at"), gson.fromJson(gson.toJson(t.get("attachment")), Image.class)));
                }
                transaction.extraInfo = true;
                // The list now matches the server, so the transcripts screen need not force
                // another fetch.
                Cache.forceRefreshTranscript = false;
                break;
            }
            case 663:
                // Templates are not paged: each answer replaces the whole list.
                Cache.transcriptTemplateModelArrayList.clear();
                for (Object o : list(data.get("templates"))) {
                    HashMap<String, Object> t = (HashMap<String, Object>) o;
                    Cache.transcriptTemplateModelArrayList.add(new TranscriptTemplateModel(str(t, "id"), str(t, "name"), str(t, "description"), ""));
                }
                break;
            default:
                break;
        }
    }

    private static List<?> list(Object value) {
        // A missing or non-list value becomes an empty list, so the loops that use it run zero
        // times.
        return value instanceof List ? (List<?>) value : List.of();
    }

    /** A question with its answers, kept in Cache.questionMaster. */
    @SuppressWarnings("unchecked")
    private static CourseQuestionsModel question(HashMap<String, Object> q) {
        ArrayList<AnswersModel> answers = new ArrayList<>();
        for (Object o : list(q.get("answers")))
            answers.add(answer((HashMap<String, Object>) o));
        // The answer count is the number of answers in this payload. Registering by id means a
        // later copy of the same question replaces the earlier one in questionMaster.
        CourseQuestionsModel question = new CourseQuestionsModel(str(q, "id"), str(q, "message_comment"), answers.size(), answers, str(q, "author_id"));
        Cache.questionMaster.put(question.getId(), question);
        return question;
    }

    private static AnswersModel answer(HashMap<String, Object> a) {
        // The single can_edit flag is passed for both permission arguments.
        boolean mine = Boolean.TRUE.equals(a.get("can_edit"));
        return new AnswersModel(str(a, "id"), str(a, "message_comment"), str(a, "author"), str(a, "author_id"), str(a, "created_at"),
                Boolean.TRUE.equals(a.get("is_accepted")), Boolean.TRUE.equals(a.get("can_accept")), mine, mine,
                num(a.get("upvote_count")), num(a.get("downvote_count")), str(a, "self_vote"));
    }

    private static ReviewsModel review(HashMap<String, Object> r) {
        // As in answer(), can_edit sets both permission arguments.
        boolean mine = Boolean.TRUE.equals(r.get("can_edit"));
        return new ReviewsModel(str(r, "id"), new LearnUserModel(str(r, "user_id"), str(r, "user_name"), "", ""), num(r.get("rating")),
                str(r, "comment"), str(r, "created_at"), mine, mine, num(r.get("upvote_count")), num(r.get("downvote_count")), str(r, "self_vote"));
    }

    /** A course with its details: chapters, start URLs, prerequisite and sessions. */
    @SuppressWarnings("unchecked")
    private static LearnModel detail(HashMap<String, Object> c) {
        // Starting from course() means these detail fields land on the shared model in
        // learnMasterMap, and the list fields set there are refreshed too.
        LearnModel model = course(c);
        model.startCourseUrl = str(c, "start_course_url");
        model.gotoCourseUrl = str(c, "goto_course_url");
        model.mLink = str(c, "m_link");
        model.isPreRequisite = Boolean.TRUE.equals(c.get("is_prerequisite"));
        model.courseActionId = str(c, "course_action_id");
        model.courseActionName = str(c, "course_action_name");
        // Chapters, sessions, questions and reviews are all rebuilt from this payload, so any
        // entry it lacks disappears from the model.
        model.chapters.clear();
        for (Object o : c.get("chapters") == null ? List.of() : (List<?>) c.get("chapters")) {
            HashMap<String, Object> k = (HashMap<String, Object>) o;
            model.chapters.add(new ChaptersModel(str(k, "id"), str(k, "title"), str(k, "progress"), ""));
        }
        sessions(model, c.get("sessions"));
        model.questions.clear();
        for (Object o : list(c.get("questions")))
            model.questions.add(question((HashMap<String, Object>) o));
        model.totalQuestions = model.questions.size();
        model.totalAnsweredQuestions = 0;
        for (CourseQuestionsModel q : model.questions)
            model.totalAnsweredQuestions += q.getAnsCount() > 0 ? 1 : 0;
        model.reviews.clear();
        for (Object o : list(c.get("reviews")))
            model.reviews.add(review((HashMap<String, Object>) o));
        // Both counts are the number of reviews in this payload.
        model.totalUserRatings = model.reviews.size();
        model.reviewsCount = model.reviews.size();
        model.averageRating = Double.parseDouble(str(c, "average_rating").isEmpty() ? "0" : str(c, "average_rating"));
        // A rating of 0 that is present still counts as rated; when the key is missing, myRating
        // becomes 0 and isRated false.
        model.isRated = c.get("my_rating") != null;
        model.myRating = num(c.get("my_rating"));
        return model;
    }

    /** The course's sessions; the one the user is enrolled in becomes its iltSessionModel. */
    @SuppressWarnings("unchecked")
    private static void sessions(LearnModel course, Object list) {
        course.iltSessionModelList.clear();
        // A blank model replaces the previous choice, so a course with no enrolled session never
        // keeps an old one.
        course.iltSessionModel = new ILTSessionModel();
        for (Object o : list == null ? List.of() : (List<Object>) list) {
            HashMap<String, Object> s = (HashMap<String, Object>) o;
            ILTSessionModel session = new ILTSessionModel();
            session.setIltSessionId(str(s, "id"));
            session.setIltSessionTitle(str(s, "title"));
            session.setIltSessionType(str(s, "type"));
            session.setIltSessionLocation(str(s, "location"));
            session.setIltStartDate(str(s, "start"));
            session.setIltEndDate(str(s, "end"));
            session.setSessionEnrolled(Boolean.TRUE.equals(s.get("is_enrolled")));
            course.iltSessionModelList.add(session);
            if (session.isSessionEnrolled())
                course.iltSessionModel = session;
        }
    }

    @SuppressWarnings("unchecked")
    private static void sections(HashMap<String, Object> data, ArrayList<LearnSectionModel> into) {
        // The target list is replaced, and each section is also registered by key in
        // learnSectionMasterMap, where a section of the same key from another list replaces the
        // earlier one.
        into.clear();
        for (Object o : (List<Object>) data.get("sections")) {
            HashMap<String, Object> s = (HashMap<String, Object>) o;
            LearnSectionModel section = new LearnSectionModel(str(s, "key"), str(s, "name"), num(s.get("count")));
            section.setCourses(courses(s.get("courses")));
            Cache.learnSectionMasterMap.put(section.getKeyName(), section);
            into.add(section);
        }
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<CourseCategoryModel> categories(Object list, String type) {
        ArrayList<CourseCategoryModel> found = new ArrayList<>();
        for (Object o : list == null ? List.of() : (List<Object>) list) {
            HashMap<String, Object> c = (HashMap<String, Object>) o;
            // Each category gets its own list of shared course models, and setType records which
            // group it came from.
            CourseCategoryModel category = new CourseCategoryModel(str(c, "id"), str(c, "name"), "", "", courses(c.get("courses")));
            category.setType(type);
            Cache.courseCategoriesMaster.put(category.getId(), category);
            found.add(category);
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    static ArrayList<LearnModel> courses(Object list) {
        ArrayList<LearnModel> found = new ArrayList<>();
        // A null list gives an empty result; each course map is routed through course() and so
        // into learnMasterMap.
        for (Object o : list == null ? List.of() : (List<Object>) list)
            found.add(course((HashMap<String, Object>) o));
        return found;
    }

    /** A course into its model of Cache.learnMasterMap (made on first sight, updated after). */
    @SuppressWarnings("unchecked")
    static LearnModel course(HashMap<String, Object> c) {
        String id = str(c, "id");
        // A course without an id is kept under the key "", because str turns a missing value into
        // an empty string.
        LearnModel model = Cache.learnMasterMap.get(id);
        if (model == null) {
            model = new LearnModel(id, str(c, "name"));
            Cache.learnMasterMap.put(id, model);
        }
        // Every field is overwritten from this map, so a field absent from a short listing resets
        // the shared model: a missing is_pinned unpins it, and a missing progress sets it to 0.
        model.name = str(c, "name");
        model.description = str(c, "description");
        model.deliveryMode = str(c, "delivery_mode");
        model.isCurriculum = Boolean.TRUE.equals(c.get("is_curriculum"));
        model.estimatedDuration = str(c, "estimated_duration");
        model.credits = str(c, "credits");
        model.courseProgress = num(c.get("progress"));
        model.stage = num(c.get("stage"));
        // Only stage 1 counts as complete.
        model.isCourseComplete = model.stage == 1;
        model.isPinned = Boolean.TRUE.equals(c.get("is_pinned"));
        model.isSelfEnroll = Boolean.TRUE.equals(c.get("is_self_enroll"));
        model.assignedOn = str(c, "assigned_on");
        model.completedOn = str(c, "completed_on");
        // Category names are rebuilt, so a listing without categories clears them.
        model.categoryNames.clear();
        for (Object o : c.get("categories") == null ? List.of() : (List<Object>) c.get("categories")) {
            HashMap<String, Object> category = (HashMap<String, Object>) o;
            model.categoryNames.add(new LearnUserModel(str(category, "id"), str(category, "name"), "", ""));
        }
        return model;
    }

    /** The number that follows the part of the URL ("courses/7/…" gives 7). */
    private static String idAfter(String url, String part) {
        String rest = url.substring(url.indexOf(part) + part.length());
        // For "api/courses/7/steps" and "courses/", the remainder "7/steps" gives "7". A remainder
        // that does not start with a digit is returned unchanged, since the pattern then does not
        // match.
        return rest.replaceAll("^(\\d+).*$", "$1");
    }

    static String str(HashMap<String, Object> map, String key) {
        Object value = map.get(key);
        // Any non-null value is turned into text with toString, so numbers and Booleans read as
        // text too.
        return value == null ? "" : value.toString();
    }

    static int num(Object value) {
        try {
            // The value is parsed as a double and cut toward zero: "3.9" gives 3 and "-2.5" gives
            // -2. Values beyond the int range clamp to its limits by the Java cast.
            return value == null ? 0 : (int) Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            // Text that is not a number becomes 0 rather than failing the whole answer.
            return 0;
        }
    }
}
